/*
 * A plain row object with public fields matching the table columns, filled by
 * TrajectoryDao.queryAll and read through its getters.
 */
package com.galvonex.yzj_trajectory.database;

/**
 * One stored location row. Two entities are equal when they stand for the same row id.
 */
public class TrajectoryEntity {
    public long id;
    public String openid;
    public String eid;
    public String username;
    public String address;
    public String remake;
    public double latitude;
    public double longitude;
    public String positionTime;
    public int type;
    /**
     * Stored as an int; YZJLocation keeps the same flag as a boolean.
     */
    public int fisexc;

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getRemake() {
        return remake;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPositionTime() {
        return positionTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Entities never read back from the table keep id 0, so all of them compare equal, and a
        // set holding several keeps only one.
        return o instanceof TrajectoryEntity && ((TrajectoryEntity) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay in step with equals.
        return Long.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        return "TrajectoryEntity{id=" + id + ", type=" + type + ", time=" + positionTime + ", address=" + address
                + ", latitude=" + latitude + ", longitude=" + longitude + ", fisexc=" + fisexc + ", remake=" + remake + "}";
    }
}
