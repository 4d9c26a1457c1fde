/*
 * Holds the content URI, the two match codes, the query projection and the table schema for stored
 * door cards, so the SQLite helper that creates the table and code that queries it share one set
 * of column names.
 */
package cn.ixlalor.wallet.activity.mifarecard.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库字段
 */
public class DbConsts {

    public static final String AUTHORITY_DOORCARD = "com.oneplus.doorcard.database.DoorControlProvider";
    /**
     * The base URI is built from the authority string, and URI_USER_CARD appends the path segment
     * "user_vipcard", which is the same text as TABLE_NAME.
     */
    private static final Uri AUTHORITY_URI_VIPCARD = Uri.parse("content://" + AUTHORITY_DOORCARD);
    public static final int CODE_USER_CARD = 200;
    public static final int CODE_USER_CARD_ID = 201;
    public static Uri URI_USER_CARD = Uri.withAppendedPath(AUTHORITY_URI_VIPCARD, "user_vipcard");
    /**
     * The projection lists seven columns. COLUMN_USER_ID is in the table but not in this list, so
     * queries that use this projection don't return it.
     */
    public static String[] USER_CARD_PROJECTIONS = new String[]{
            UserDoorCard._ID,
            UserDoorCard.COLUMN_NAME,
            UserDoorCard.COLUMN_NUMBER,
            UserDoorCard.COLUMN_BG_COLOR,
            UserDoorCard.COLUMN_STATE,
            UserDoorCard.COLUMN_CREATE_TIME,
            UserDoorCard.COLUMN_UPDATE_TIME};

    /**
     * 用户门禁卡信息表
     */
    public static final class UserDoorCard implements BaseColumns {

        public static final String TABLE_NAME = "user_vipcard";
        /**
         * 用户Id
         */
        public static final String COLUMN_USER_ID = "user_id";
        /**
         * 卡名
         */
        public static final String COLUMN_NAME = "card_name";
        /**
         * 卡号
         */
        public static final String COLUMN_NUMBER = "appCode";
        /**
         * 背景色
         */
        public static final String COLUMN_BG_COLOR = "coverNo";

        /**
         * 卡状态
         */
        public static final String COLUMN_STATE = "state";
        /**
         * 更新时间
         */
        public static final String COLUMN_UPDATE_TIME = "update_time";
        /**
         * 创建时间
         */
        public static final String COLUMN_CREATE_TIME = "create_time";

        /**
         * _ID is an autoincrement key, and COLUMN_NUMBER ("appCode") is the only NOT NULL column,
         * so an insert without it fails. Background color and state are INTEGER, and both times
         * are TEXT. "if not exists" makes a repeat run on an existing database do nothing.
         */
        public static final String CREATE_SQL = "create table if not exists " +
                TABLE_NAME +
                " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_USER_ID + " TEXT," +
                COLUMN_NAME + " TEXT," +
                COLUMN_NUMBER + " TEXT NOT NULL," +
                COLUMN_BG_COLOR + " INTEGER ," +
                COLUMN_STATE + " INTEGER ," +
                COLUMN_UPDATE_TIME + " TEXT," +
                COLUMN_CREATE_TIME + " TEXT);";

    }
}
