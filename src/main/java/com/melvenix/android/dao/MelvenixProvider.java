/*
 * Binds paths under the main authority to integer codes, then maps those codes to table names for
 * BaseProvider's operations and to MIME types for getType. Its static block fills the shared
 * matcher when the class is initialized, and the public Uri constants give callers ready-made URIs
 * for those paths. The two switches cover different sets of codes, so a registered URI can have a
 * type and still fail every query and write.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.net.Uri;

public class MelvenixProvider extends BaseProvider {

    @Override
    protected String getTableName(Uri uri) {
        String tablename = "";
        // Matching is exact by path segments, and no "#" id pattern is registered, so the URI that
        // insert returns, with its row id appended, does not match and throws here.
        switch (uriMatcher.match(uri)) {
            case 5:
                tablename = "todo";
                break;
            // Table names differ in case from their paths, e.g. path "mycompany" maps to table
            // "MyCompany".
            case 14:
                tablename = "MyCompany";
                break;
            case 15:
                tablename = "PhonePeople";
                break;
            case 16:
                tablename = "AppCenter";
                break;
            case 17:
                tablename = "AppCategory";
                break;
            case 13:
                tablename = "SearchHistory";
                break;
            // Codes 18 to 22 map the out_ paths onto cache-item tables, e.g. out_msglist, code 19,
            // maps to MsgCacheItem.
            case 18:
                tablename = "GroupCacheItem";
                break;
            case 19:
                tablename = "MsgCacheItem";
                break;
            case 20:
                tablename = "MsgUnreadCacheItem";
                break;
            case 21:
                tablename = "ParticipantCacheItem";
                break;
            case 22:
                tablename = "PersonCacheItem";
                break;
            case 23:
                tablename = "Emotion";
                break;
            // Code 24 is registered under the path contact_person.
            case 24:
                tablename = "XTContactExtPersonCacheItem";
                break;
            // These five codes are registered and typed but do not throw; they return tablename
            // still empty.
            case 6:
                break;
            case 10:
                break;
            case 11:
                break;
            case 7:
                break;
            case 9:
                break;
            // Covers NO_MATCH and codes 0 to 4, 8 and 12; queryStore logs this exception before
            // rethrowing it.
            default:
                throw new IllegalArgumentException("Unknown URI "
                        + uri);
        }
        return tablename;
    }

    /**
     * Each of the codes 0 to 24 has a case, built as CURSOR_DIR_BASE_TYPE plus "/vnd.melvenix."
     * and a suffix; e.g. MYCOMPANY_URI gives "vnd.android.cursor.dir/vnd.melvenix.MyCompany". This
     * covers codes that getTableName rejects, so a type does not mean the URI can be queried.
     */
    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (uriMatcher.match(uri)) {
            case 0:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.status");
                break;
            case 1:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.groupstatus");
                break;
            case 2:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.groups");
                break;
            case 3:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.user");
                break;
            case 4:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.inbox");
                break;
            case 5:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.todo");
                break;
            case 14:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.MyCompany");
                break;
            case 15:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.PhonePeople");
                break;
            case 16:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.AppCenter");
                break;
            case 17:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.AppCategory");
                break;
            // The suffix does not follow the path's case: path searchhistory gives SEARCHHISTORY.
            case 13:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.SEARCHHISTORY");
                break;
            // Out_ suffixes use mixed case, e.g. out_grouplist gives Out_GroupList.
            case 18:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.Out_GroupList");
                break;
            case 19:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.Out_MsgList");
                break;
            case 20:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.Out_MsgUnread");
                break;
            case 21:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.Out_Participant");
                break;
            case 22:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.Out_Person");
                break;
            case 23:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.Emotion");
                break;
            // The suffix for code 24 matches its path, contact_person, not the table name.
            case 24:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.contact_person");
                break;
            case 6:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.draft");
                break;
            case 10:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.dm");
                break;
            case 11:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.sign");
                break;
            case 12:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.DirectMessageLion");
                break;
            case 7:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.topic");
                break;
            case 8:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.network");
                break;
            case 9:
                type = (ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.dmthread");
                break;
            // Reached only for paths that were never registered, since every code from 0 to 24 has
            // a case above.
            default:
                throw new IllegalArgumentException("Unknown URI "
                        + uri);
        }
        return type;
    }

    static {
        // Runs once at class initialization, so nothing is matched until MelvenixProvider is
        // loaded. Paths are compared exactly: "Emotion" matches only with a capital E, as in
        // EMOTION_URI. Because each path is distinct, registration order has no effect, and
        // contact_person can be added before code 18.
        registerUri("status", 0);
        registerUri("groupstatus", 1);
        registerUri("groups", 2);
        registerUri("user", 3);
        registerUri("inbox", 4);
        registerUri("todo", 5);
        registerUri("draft", 6);
        registerUri("topic", 7);
        registerUri("network", 8);
        registerUri("dmthread", 9);
        registerUri("dm", 10);
        registerUri("sign", 11);
        registerUri("directmessagelion", 12);
        registerUri("searchhistory", 13);
        registerUri("mycompany", 14);
        registerUri("phonepeople", 15);
        registerUri("appcenter", 16);
        registerUri("appcategory", 17);
        // Code 24 is registered here, ahead of 18 to 22.
        registerUri("contact_person", 24);
        registerUri("out_grouplist", 18);
        registerUri("out_msglist", 19);
        registerUri("out_msgunread", 20);
        registerUri("out_participant", 21);
        registerUri("out_person", 22);
        registerUri("Emotion", 23);
    }

    public static final Uri TODO_URI = Uri.parse("content://com.tellhow.yzj/todo");
    public static final Uri MYCOMPANY_URI = Uri.parse("content://com.tellhow.yzj/mycompany");
    public static final Uri PHONEPEOPLE_URI = Uri.parse("content://com.tellhow.yzj/phonepeople");
    public static final Uri APPCENTER_URI = Uri.parse("content://com.tellhow.yzj/appcenter");
    public static final Uri APPCATEGORY_URI = Uri.parse("content://com.tellhow.yzj/appcategory");

    /**
     * out_ constants resolve to codes 18 to 22; searchhistory has a table, code 13, but no
     * constant here.
     */
    public static final Uri OUT_GROUPLIST_URI = Uri.parse("content://com.tellhow.yzj/out_grouplist");
    public static final Uri OUT_MSGLIST_URI = Uri.parse("content://com.tellhow.yzj/out_msglist");
    public static final Uri OUT_MSGUNREAD_URI = Uri.parse("content://com.tellhow.yzj/out_msgunread");
    public static final Uri OUT_PARTICIPANT_URI = Uri.parse("content://com.tellhow.yzj/out_participant");
    public static final Uri OUT_PERSON_URI = Uri.parse("content://com.tellhow.yzj/out_person");
    /**
     * The path keeps its capital E, so the URI matches the registration "Emotion".
     */
    public static final Uri EMOTION_URI = Uri.parse("content://com.tellhow.yzj/Emotion");
    public static final Uri CONTACT_PERSON_URI = Uri.parse("content://com.tellhow.yzj/contact_person");
}
