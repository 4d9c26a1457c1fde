/*
 * Opens the "vip_card.db" SQLite database through one shared helper instance and creates the door
 * card table from DbConsts on first open. The version is 1, and onUpgrade does nothing.
 */
package cn.ixlalor.wallet.activity.mifarecard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DoorCardDatabaseHelper extends SQLiteOpenHelper {
    private final String TAG = DoorCardDatabaseHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "vip_card.db";
    private Context mContext;
    private static final int DATABASE_VERSION = 1;
    private static DoorCardDatabaseHelper instance;

    private DoorCardDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }


    /**
     * Synchronized, so concurrent first calls build only one helper. A null context before any
     * instance exists returns null. Once an instance exists, the context passed in is ignored.
     */
    public static synchronized DoorCardDatabaseHelper getInstance(Context context) {
        if (instance == null && null != context) {
            instance = new DoorCardDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d(TAG, "vipcard database onCreate");
        sqLiteDatabase.execSQL(DbConsts.UserDoorCard.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
