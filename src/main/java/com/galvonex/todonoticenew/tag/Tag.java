/*
 * Represents a filter tag with an id, a name, a selection flag and a sort index. Tags are built
 * from JSON entries with appid and appname keys and passed between components as a Parcelable.
 * parseTags turns a JSON array into a list and drops tags that have no id.
 */
package com.galvonex.todonoticenew.tag;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tag implements Parcelable {

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    private String tagId = "";
    private String tagName = "";

    private int sortIndex = 0;

    private boolean select = false;

    public Tag() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, name, select as an int,
     * then sortIndex. Changing one side alone misreads the parcel.
     */
    protected Tag(Parcel in) {
        this.tagId = in.readString();
        this.tagName = in.readString();
        this.select = in.readInt() != 0;
        this.sortIndex = in.readInt();
    }

    /**
     * A null object leaves id and name as "", so parseTags drops the tag.
     */
    public Tag(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.tagId = jsonObject.optString("appid");
        this.tagName = jsonObject.optString("appname");
    }

    public static List<Tag> parseTags(JSONArray jsonArray) {
        // Returns null, not an empty list, for a null or empty array. A non-empty array whose
        // entries all lack appid gives an empty list.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<Tag> tags = new ArrayList<>();
        Tag tag;
        for (int i = 0; i < jsonArray.length(); i++) {
            tag = new Tag(jsonArray.optJSONObject(i));
            if (tag.getTagId() != null && !TextUtils.isEmpty(tag.getTagId())) {
                tags.add(tag);
            }
        }
        return tags;
    }

    public String getTagId() {
        // The setters accept null, so the getters map null back to "" for callers.
        return tagId == null ? "" : tagId;
    }

    public boolean isSelected() {
        return select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses object identity, so two Tags with the same id are not equal.
        return super.equals(obj);
    }

    public String getTagName() {
        return tagName == null ? "" : tagName;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String toString() {
        return " tagId: " + tagId + " tagName: " + tagName;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tagId);
        dest.writeString(this.tagName);
        dest.writeInt(this.select ? 1 : 0);
        dest.writeInt(this.sortIndex);
    }
}
