package com.tencent.wcdb;

/**
 * Stand-in for WCDB's SQLException.
 */
public class SQLException extends android.database.SQLException {

    public SQLException(String error) {
        super(error);
    }
}
