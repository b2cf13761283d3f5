package com.tencent.wcdb;

/**
 * Stand-in for WCDB (served only as an AAR of Android-only native code): its cursor is an
 * android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
