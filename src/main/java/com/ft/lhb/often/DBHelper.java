/*
 * Keeps the logged-in user in a one-row user table of the lhds.db SQLite database and loads that
 * user into MyApplication. Writes, deletes and refreshUser are posted to a static Handler, so they
 * run later and in order. queryUser and resetAndLoad read at once on the caller's thread. Each
 * operation opens the writable database through the shared instance and closes that helper when
 * done. Schema upgrades copy the old columns into a freshly created table.
 */
package com.ft.lhb.often;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.ft.lhb.MyApplication;
import com.ft.lhb.push.PushAccount;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.UpLoadCarsh;

import java.util.Arrays;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Created at class load with the no-argument constructor, so it uses the Looper of the thread
     * that loads DBHelper. Every posted database task runs on that thread.
     */
    private static final Handler handler = new Handler();
    private static DBHelper instance;
    /**
     * Set by openDatabase and cleared by closeDatabase; tableExists and the posted tasks need it
     * open.
     */
    private SQLiteDatabase database;

    public DBHelper(Context context){
        // Schema version 6: a database file at an older version triggers onUpgrade, and one at a
        // newer version triggers onDowngrade.
        super(context, "lhds.db", null, 6);
    }

    /**
     * Lazy singleton: the context given on the first call is the one kept, and resetAndLoad
     * replaces the instance.
     */
    public static synchronized DBHelper getInstance(Context ctx) {
        if (DBHelper.instance == null)
            DBHelper.instance = new DBHelper(ctx);
        return DBHelper.instance;
    }

    /**
     * 获取指定表中的字段名，用 PRAGMA table_info 查出
     * @return 以逗号分隔（末尾带逗号）的字段名
     */
    private String getColumnNames(SQLiteDatabase db, String tableName) {
        String columnNames = null;
        Cursor mCursor = null;
        StringBuffer mStringBuffer = null;
        int colIndex;
        try {
            mCursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null != mCursor) {
                colIndex = mCursor.getColumnIndex("name");
                // Without a name column the method returns null. Otherwise the names are joined
                // with a trailing comma, so id and phone give "id,phone,".
                if (-1 != colIndex) {
                    mStringBuffer = new StringBuffer(mCursor.getCount());
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        mStringBuffer.append(mCursor.getString(colIndex)).append(",");
                        mCursor.moveToNext();
                    }
                } else {
                    return columnNames;
                }
            }
        } catch (Exception e) {
            UpLoadCarsh.reportCrash(e, "DBHelper_getColumnNames");
            e.printStackTrace();
        } finally {
            if (null != mCursor)
                mCursor.close();
        }
        columnNames = mStringBuffer.toString();
        return columnNames;
    }

    /**
     * 更新已存在的指定表，保存原先的数据
     */
    private void updateTable(SQLiteDatabase db, String tableName, String columns) {
        try {
            db.beginTransaction();
            // Drops the trailing comma left by getColumnNames, so "id,phone," becomes "id,phone".
            columns = columns.substring(0, columns.length() - 1);

            String tempTableName = "temp_" + tableName;
            // 将表名改为临时表
            String rename = "alter table " + tableName + " rename to " + tempTableName;
            String dropTemp = "drop table if exists " + tempTableName;
            String dropOld = "drop table if exists " + tableName;

            // 创建新表
            String createTableSql = createUserTableSql();
            // 导入数据
            String insertToNew = "insert into " + tableName + " (" + columns + ") select "
                    + columns + "  from " + tempTableName;

            // The order matters. A leftover temp table is dropped first so the rename cannot
            // collide. The old table is then renamed, the current schema is created under the old
            // name, and the shared columns are copied before the temp table is dropped. Every old
            // column must exist in the new schema, and columns only the new schema has stay null.
            // If any step throws, no success mark is set and endTransaction rolls everything back,
            // leaving the old table as it was.
            db.execSQL(dropTemp);
            // 将表名改为临时表
            db.execSQL(rename);

            // 删除旧表
            db.execSQL(dropOld);

            // 创建新表
            db.execSQL(createTableSql);
            // 导入数据
            db.execSQL(insertToNew);
            // 删除临时表
            db.execSQL(dropTemp);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            UpLoadCarsh.reportCrash(e, "DBHelper_updateTable");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 判断给定名字的表是否存在
     * @return true table exist,false table not exist
     */
    private boolean tableExists(String strTableName) {
        // Matches any sqlite_master entry with that name, table or otherwise. The database field
        // must already be open.
        String strSQL = "select * from sqlite_master where name='" + strTableName + "'";
        Cursor mCursor = database.rawQuery(strSQL, null);
        boolean blnHasTable = mCursor.getCount() != 0;
        mCursor.close();
        return blnHasTable;
    }

    public static synchronized UserEntriy resetAndLoad(Context ctx) {
        // Discards every task still queued on the handler, including inserts and updates not yet
        // written, before a new instance reads the user synchronously.
        handler.removeCallbacksAndMessages(null);
        if (DBHelper.instance != null)
            DBHelper.instance = null;
        DBHelper.instance = new DBHelper(ctx);
        return DBHelper.instance.queryUser();
    }

    /**
     * 创建用户表格的SQL
     * @return sql
     */
    private String createUserTableSql(){
        // The column order here must match the positions queryUser reads, 0 to 23. Because of "if
        // not exists", this is a no-op on an existing table.
        String createTableSql = "create table if not exists user ("
                + "id text primary key not null, "
                + "phone text, "
                + "name text,"
                + "token text,"
                + "end_time text,"
                + "noRemind text,"
                + "voice text,"
                + "icon text,"
                + "remind_time text,"
                + "shock text,"
                + "lrenew text,"
                + "yrenew text,"
                + "lhb text,"
                + "reg_time text,"
                + "today_pointed text,"
                + "coin_invite_counted text," //酷币邀请是否
                + "coin_invite_count text," //酷币邀请次数
                + "invite_user text," //邀请人
                + "invite_code text," //我的邀请码
                + "invite_num text,"
                + "SignPoint text,"
                + "SignCount text,"
                + "SignTomorrowPoint text,"
                + "Desn text"
                + ");";
        return createTableSql;
    }

    private void endTransactionSafely() {
        try {
            // Ends a transaction only on an open database and swallows any error, so finally
            // blocks can call it whatever state the work stopped in.
            if (this.database != null && this.database.isOpen())
                this.database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void openDatabase() {
        LogUtils.debug(TAG, "-->openSqlite");
        // Uses the shared instance's writable database.
        this.database = DBHelper.instance.getWritableDatabase();
    }

    private void closeDatabase() {
        LogUtils.debug(TAG, "-->closeSqlite");
        try {
            // Closing the shared helper also closes its database; database is set to null even if
            // close throws.
            if (DBHelper.instance != null)
                DBHelper.instance.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.info("DBManager", "com.ft.lhb.often.DBManager. closeSqlite():" + e);
        } finally {
            this.database = null;
        }
    }

    public synchronized void refreshUser() {
        // Runs later on the handler and replaces the application's user with the row read at that
        // time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.info(TAG, "-->initDBEntriy");
                MyApplication.getInstance().setUser(DBHelper.this.queryUser());
            }
        });
    }

    /**
     * queryUser reads the columns back by position in the same order, so both must change
     * together.
     */
    public synchronized void insertUser(final UserEntriy entriy) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.info(TAG, "-->insert");
                    DBHelper.this.openDatabase();
                    // Creating a missing table, clearing the table and writing the new row share
                    // one transaction, so either all of them take effect or none do.
                    DBHelper.this.database.beginTransaction();
                    if (!DBHelper.this.tableExists("user"))
                        DBHelper.this.database.execSQL(DBHelper.this.createUserTableSql());
                    ContentValues recorder = new ContentValues();
                    recorder.put("id", entriy.getUserId());
                    recorder.put("phone", entriy.getPhone());
                    recorder.put("name", entriy.getName());
                    recorder.put("token", entriy.getToken());
                    recorder.put("noRemind", entriy.getNoRemind());
                    recorder.put("end_time", entriy.getEndTime());
                    recorder.put("voice", entriy.getVoice());
                    recorder.put("icon", entriy.getIconUrl());
                    recorder.put("remind_time", entriy.getRemindTime());
                    recorder.put("shock", entriy.getShock());
                    recorder.put("lrenew", entriy.getLRenew());
                    recorder.put("yrenew", entriy.getYRenew());
                    recorder.put("lhb", entriy.getLongHuB());
                    recorder.put("reg_time", entriy.getRegTime());
                    recorder.put("today_pointed", entriy.getTodayPointed());
                    recorder.put("coin_invite_counted", entriy.getCoinInviteCounted());
                    recorder.put("coin_invite_count", entriy.getCoinInviteCount());
                    recorder.put("invite_user", entriy.getInviteUser());
                    recorder.put("invite_code", entriy.getInviteCode());
                    recorder.put("invite_num", entriy.getInviteNum());
                    recorder.put("SignPoint", entriy.getSignPoint());
                    recorder.put("SignCount", entriy.getSignCount());
                    recorder.put("SignTomorrowPoint", entriy.getSignTomorrowPoint());
                    recorder.put("Desn", entriy.getIntro());
                    // The table holds one user: the one saved last replaces any other.
                    DBHelper.this.database.delete("user", null, null);
                    DBHelper.this.database.replace("user", null, recorder);
                    DBHelper.this.database.setTransactionSuccessful();
                } catch (Exception e) {
                    UpLoadCarsh.reportCrash(e, "DBHelper_insert");
                    e.printStackTrace();
                } finally {
                    DBHelper.this.endTransactionSafely();
                    DBHelper.this.closeDatabase();
                }
            }
        });
    }

    public synchronized void updateUserField(final String key, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.info(TAG, "-->updata " + key + "->" + value);
                    DBHelper.this.openDatabase();
                    ContentValues recorder = new ContentValues();
                    recorder.put(key, value);
                    // There is no where clause, so every row is updated; that is the single saved
                    // user, and with no row nothing changes.
                    DBHelper.this.database.update("user", recorder, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DBHelper.this.closeDatabase();
                }
            }
        });
    }

    public synchronized void updateUserFields(final String... key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.info(TAG, "-->updatas " + Arrays.toString(key));
                    DBHelper.this.openDatabase();
                    ContentValues recorder = new ContentValues();
                    // Arguments are key/value pairs: ("voice", "1", "shock", "0") sets voice to 1
                    // and shock to 0. With an odd count the last key has no value: the array read
                    // throws, the exception is caught, and no field is updated.
                    for (int i = 0, j = i + 1; i < key.length; i = i + 2, j = i + 1)
                        recorder.put(key[i], key[j]);
                    DBHelper.this.database.update("user", recorder, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DBHelper.this.closeDatabase();
                }
            }
        });
    }

    public synchronized UserEntriy queryUser() {
        UserEntriy entriy = new UserEntriy();
        try {
            this.openDatabase();
            // The finally block ends this transaction on every path.
            this.database.beginTransaction();
            // With no user table the application gets a fresh empty user. The finally block still
            // ends the transaction and closes the database.
            if (!this.tableExists("user")) {
                LogUtils.d(TAG, "SQLite no table name:user");
                MyApplication.getInstance().setUser(new UserEntriy());
                return entriy;
            }
            Cursor cursor = this.database.query("user", null, null, null, null, null, null);
            // Only the first row is read, by column position in createUserTableSql order.
            if (cursor.moveToFirst()) {
                entriy.setUserId(cursor.getString(0));
                entriy.setPhone(cursor.getString(1));
                entriy.setName(cursor.getString(2));
                entriy.setToken(cursor.getString(3));
                entriy.setEndTime(cursor.getString(4));
                entriy.setNoRemind(cursor.getString(5));
                entriy.setVoice(cursor.getString(6));
                entriy.setIconUrl(cursor.getString(7));
                entriy.setRemindTime(cursor.getString(8));
                entriy.setShock(cursor.getString(9));
                entriy.setLRenew(cursor.getString(10));
                entriy.setYRenew(cursor.getString(11));
                entriy.setLongHuB(cursor.getString(12));
                entriy.setRegTime(cursor.getString(13));
                entriy.setTodayPointed(cursor.getString(14));
                entriy.setCoinInviteCounted(cursor.getString(15));
                entriy.setCoinInviteCount(cursor.getString(16));
                entriy.setInviteUser(cursor.getString(17));
                entriy.setInviteCode(cursor.getString(18));
                entriy.setInviteNum(cursor.getString(19));
                entriy.setSignPoint(cursor.getString(20));
                entriy.setSignCount(cursor.getString(21));
                entriy.setSignTomorrowPoint(cursor.getString(22));
                // Column 23 is Desn, the user's intro, which the entity keeps as email.
                if (cursor.getColumnCount() > 23)
                    entriy.setIntro(cursor.getString(23));
                // The read is marked successful only when a row was found. With no row, the entity
                // returned is empty and the application user is left unchanged.
                this.database.setTransactionSuccessful();
                MyApplication.getInstance().setUser(entriy);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read error queues a delete of the saved user; the empty or partly filled entity
            // is still returned.
            this.deleteUser();
        } finally {
            this.endTransactionSafely();
            this.closeDatabase();
        }
        return entriy;
    }

    /**
     * 旧版通知轮询(push.PushService)的推送账号，取自保存的用户
     */
    public PushAccount getPushAccount() {
        // Built from the application's current user, not read from the database.
        return new PushAccount(MyApplication.getInstance().getUserInfo());
    }

    public synchronized void deleteUser() {
        // Queued like the other writes; a later resetAndLoad discards it if it has not run yet.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.info(TAG, "-->delete");
                try {
                    DBHelper.this.openDatabase();
                    DBHelper.this.database.delete("user", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DBHelper.this.closeDatabase();
                }
            }
        });
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        // Table creation is deferred to the handler rather than run inside the open call, so the
        // table can be missing right afterwards. insertUser and queryUser both check for it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DBHelper.this.openDatabase();
                    database.execSQL(DBHelper.this.createUserTableSql());
                    DBHelper.this.closeDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onDowngrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.info(TAG, "onDowngrade: oldVersion->" + oldVersion + " newVersion-> " + newVersion);
                try {
                    DBHelper.this.openDatabase();
                    // A downgrade drops the saved user and recreates an empty table.
                    String delete_user_table = "DROP TABLE IF EXISTS " + "user";
                    database.execSQL(delete_user_table);
                    onCreate(database);
                    DBHelper.this.closeDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.info(TAG, "onUpgrade: oldVersion->" + oldVersion + " newVersion-> " + newVersion);
                try {
                    DBHelper.this.openDatabase();
                    // Copies every existing column into the current schema, so a saved user
                    // survives an upgrade. For example, a table without Desn keeps its other
                    // fields and gets a null Desn.
                    String oldColumns = DBHelper.this.getColumnNames(DBHelper.this.database, "user");
                    DBHelper.this.updateTable(DBHelper.this.database, "user", oldColumns);
                    DBHelper.this.closeDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
