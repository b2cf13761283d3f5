/*
 * Registers xt paths under the second authority and maps each code to a table name and a MIME type
 * for XTBaseProvider. Most table names come from getStoreName() on each item class's DUMY
 * instance, and the rest are literals. The codes are private constants used by the static block
 * and both switches, so changing a value keeps all three in step. XT_TODO_NOTICE_CODE has a type
 * but no table, so its URI fails every query and write.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.net.Uri;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TagCacheItem;
import com.galvonex.checkin.data.database.CheckinPointItem;
import com.galvonex.checkin.data.database.CheckinSignConfigOfflineItem;
import com.galvonex.checkin.data.database.CheckinSignItem;
import com.galvonex.checkin.data.database.CheckinSignOfflineItem;

public class XTMelvenixProvider extends XTBaseProvider
{

  /**
   * Example: XT_MSG_CACHE_URI matches code 14 and gives MsgCacheItem.DUMY.getStoreName(). Store
   * names are read on each call, not cached.
   */
  @Override
  protected String getTableName(Uri uri)
  {
    String tablename = "";
    switch(uriMatcher.match(uri))
    {
      case XT_MESSAGE_URI_CODE:
        tablename = GroupCacheItem.DUMY.getStoreName();
        break;
      case XT_MSG_CACHE_CODE:
        tablename = MsgCacheItem.DUMY.getStoreName();
        break;
      case XT_PARTICIPANT_CODE:
        tablename = ParticipantCacheItem.DUMY.getStoreName();
        break;
      case XT_PUBLIC_GROUP_CODE:
        tablename = PublicGroupCacheItem.DUMY.getStoreName();
        break;
      case XT_TAG_CODE:
        tablename = TagCacheItem.DUMY.getStoreName();
        break;
      case XT_HYBRIDSTORAGE_CODE:
        // Literal table names, spelled the same as their paths.
        tablename = "HybridStorage";
        break;
      case XT_TODO_NOTICE_NEW_CODE:
        tablename = "xt_todo_notice_new";
        break;
      case XT_TODO_NOTICE_TAG_CODE:
        tablename = "xt_todo_notice_tag";
        break;
      case XT_CHECKIN_CONFIG_CODE:
        tablename = CheckinSignConfigOfflineItem.DUMY.getStoreName();
        break;
      case XT_CHECKIN_SIGN_CODE:
        tablename = CheckinSignItem.DUMY.getStoreName();
        break;
      case XT_CHECKIN_SIGN_OFFLINE_CODE:
        tablename = CheckinSignOfflineItem.DUMY.getStoreName();
        break;
      case XT_CHECKIN_POINT_CODE:
        tablename = CheckinPointItem.DUMY.getStoreName();
        break;
      // Covers NO_MATCH and XT_TODO_NOTICE_CODE, which is registered but has no table.
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return tablename;
  }


  /**
   * Each of the 13 registered codes gets a directory type, e.g. HYBRIDSTORAGE_URI gives
   * "vnd.android.cursor.dir/vnd.melvenix.HybridStorage".
   */
  @Override
  public String getType(Uri uri)
  {
    String type = "";
    switch(uriMatcher.match(uri))
    {
      case XT_MESSAGE_URI_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_message";
        break;
      case XT_MSG_CACHE_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_msg_cache";
        break;
      case XT_PARTICIPANT_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_participant";
        break;
      case XT_PUBLIC_GROUP_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_public_group";
        break;
      // This code appears only here, not in getTableName.
      case XT_TODO_NOTICE_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_todo_notice";
        break;
      case XT_TODO_NOTICE_NEW_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_todo_notice_new";
        break;
      case XT_TAG_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_tag";
        break;
      case XT_TODO_NOTICE_TAG_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_todo_notice_tag";
        break;
      case XT_HYBRIDSTORAGE_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.HybridStorage";
        break;
      case XT_CHECKIN_CONFIG_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_checkin_config";
        break;
      case XT_CHECKIN_SIGN_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_checkin_sign";
        break;
      case XT_CHECKIN_SIGN_OFFLINE_CODE:
        type =ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_checkin_sign_offline";
        break;
      case XT_CHECKIN_POINT_CODE:
        type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melvenix.xt_checkin_point";
        break;
      // Reached only for unregistered paths, since all 13 codes have a case above.
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return type;
  }

  /**
   * Codes need to be unique only within this provider's matcher, and 16 is unused. Values may
   * repeat MelvenixProvider's, because its matcher and authority are separate.
   */
  private static final int XT_MESSAGE_URI_CODE = 13;
  private static final int XT_MSG_CACHE_CODE = 14;
  private static final int XT_PARTICIPANT_CODE = 15;
  private static final int XT_PUBLIC_GROUP_CODE = 17;
  private static final int XT_TODO_NOTICE_CODE = 18;
  /**
   * Values, not declaration order, matter: this is 21, while the tag codes below are 19 and 20.
   */
  private static final int XT_TODO_NOTICE_NEW_CODE = 21;
  private static final int XT_TAG_CODE = 19;
  private static final int XT_TODO_NOTICE_TAG_CODE = 20;
  private static final int XT_CHECKIN_CONFIG_CODE = 22;
  private static final int XT_CHECKIN_SIGN_CODE = 23;
  private static final int XT_CHECKIN_SIGN_OFFLINE_CODE = 24;
  private static final int XT_HYBRIDSTORAGE_CODE = 25;
  private static final int XT_CHECKIN_POINT_CODE = 26;
  /**
   * Runs at class initialization, after XTBaseProvider's matcher exists, and calls
   * XTBaseProvider.registerUri, so these paths never enter BaseProvider's matcher. The int
   * constants are compile-time constants, so their position in the file does not affect this
   * block.
   */
  static
  {
    registerUri("xt_message", XT_MESSAGE_URI_CODE);
    registerUri("xt_msg_cache", XT_MSG_CACHE_CODE);
    registerUri("xt_participant", XT_PARTICIPANT_CODE);
    registerUri("xt_public_group", XT_PUBLIC_GROUP_CODE);
    registerUri("xt_todo_notice", XT_TODO_NOTICE_CODE);
    registerUri("xt_todo_notice_new", XT_TODO_NOTICE_NEW_CODE);

    registerUri("xt_tag", XT_TAG_CODE);
    registerUri("xt_todo_notice_tag", XT_TODO_NOTICE_TAG_CODE);
    // The path is mixed case and matching is exact, so "hybridstorage" does not match.
    registerUri("HybridStorage", XT_HYBRIDSTORAGE_CODE);

    registerUri("xt_checkin_config", XT_CHECKIN_CONFIG_CODE);
    registerUri("xt_checkin_sign", XT_CHECKIN_SIGN_CODE);
    registerUri("xt_checkin_sign_offline", XT_CHECKIN_SIGN_OFFLINE_CODE);
    registerUri("xt_checkin_point", XT_CHECKIN_POINT_CODE);

  }

  /**
   * Every constant has a table in getTableName, e.g. XT_TAG_URI gives code 19 and TagCacheItem's
   * store name; xt_todo_notice has no constant.
   */
  public static final Uri XT_MESSAGE_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_message");

  public static final Uri XT_MSG_CACHE_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_msg_cache");

  public static final Uri XT_PARTICIPANT_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_participant");

  public static final Uri XT_PUBLIC_GROUP_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_public_group");

  public static final Uri XT_TAG_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_tag");

  public static final Uri XT_TODO_NOTICE_TAG_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_todo_notice_tag");

  public static final Uri XT_TODO_NOTICE_NEW_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_todo_notice_new");

  public static final Uri HYBRIDSTORAGE_URI = Uri.parse("content://com.tellhow.yzj.xt/HybridStorage");

  public static final Uri XT_CHECKIN_CONFIG_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_checkin_config");

  public static final Uri XT_CHECKIN_SIGN_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_checkin_sign");

  public static final Uri XT_CHECKIN_SIGN_OFFLINE_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_checkin_sign_offline");

  /**
   * As with the others, appending a row id to this URI makes it unmatched, because only the bare
   * path is registered.
   */
  public static final Uri XT_CHECKIN_POINT_URI = Uri.parse("content://com.tellhow.yzj.xt/xt_checkin_point");

}
