/*
 * Opens the ticket database at schema version 17 through SQLiteOpenHelper and caches one writable
 * handle for the store code. Table creation uses CREATE TABLE IF NOT EXISTS and runs on both
 * create and open, so a missing table is recreated whenever a writable database is opened.
 * Upgrades from below version 6 drop and rebuild the account tables. Later versions add columns
 * step by step, and any SQL failure during upgrade falls back to a full rebuild. Downgrades drop
 * and rebuild, so stored tickets are lost.
 */
package ralraro.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ralraro.log.TraceLogger;

public class TicketDbHelper extends SQLiteOpenHelper {

	/**
	 * Read only by the constructor, so changing it affects only helpers created afterwards.
	 */
	public static String databaseName = "WnsDBHelper";
	/**
	 * Set both by getDatabase and by createAllTables during open callbacks.
	 */
	private SQLiteDatabase database;
	
	public TicketDbHelper(Context context) {
		// Raising the version number makes SQLiteOpenHelper call onUpgrade for existing files with
		// a lower stored version.
		super(context, databaseName, null, 17);
	}

	public SQLiteDatabase getDatabase() {
		if (database == null) {
			synchronized (this) {
				try {
					if (database == null) {
						// getWritableDatabase can throw. The Throwable is logged and null is
						// returned, and because database stays null the next call retries.
						database = getWritableDatabase();
					}
				} catch (Throwable e) {
					TraceLogger.autoTrace(16, "Ticket/Account", "Database getWritableDatabase exception", e);
				}
			}
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAllTables(db);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		// Repeating creation on each open is harmless because every statement uses IF NOT EXISTS.
		createAllTables(db);
	}

	private void createAllTables(SQLiteDatabase db) {
		if (db == null)
			return;
		// Read-only handles cannot run CREATE TABLE, so they are neither cached nor used.
		if (db.isReadOnly())
			return;
		// Caches the handle during the open callback, before getWritableDatabase returns.
		database = db;
		createLoginInfoTable(database);
		createUserInfoTable(database);
		createA2TicketsTable(database);
		createIpInfoTable(database);
	}

	protected void createLoginInfoTable(SQLiteDatabase database) {
		if (database == null) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
			return;
		}
		try {
			// There is no unique constraint on account and LOGIN_TYPE. One row per pair depends on
			// SqliteTicketStore updating before it inserts.
			database.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "LoginInfo"
					+ "(_id INTEGER PRIMARY KEY autoincrement,"
					+ "account TEXT , "
					+ "UID BLOB , "
					+ "B2_KEY BLOB , "
					+ "GTKEY_B2 BLOB , " 
					+ "VERSION INTEGER , " 
					+ "A2Hash INTEGER , " 
					+ "LOGIN_TYPE INTEGER " 
					+ ");");
		} catch (SQLException e) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database createB2TicketListTable exception",
					e);
		}
	}


	protected void createUserInfoTable(SQLiteDatabase database) {
		if (database == null) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
			return;
		}
		try {
			// Includes every column the upgrade path adds, so fresh installs and upgraded files
			// end with the same UserInfo columns.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + "UserInfo" + "("
					+ "_id INTEGER PRIMARY KEY autoincrement,"
					+ "account TEXT," 
					+"uin TEXT,"
					+ "loginType INTEGER,"
					+ "age INTEGER," 
					+ "faceId INTEGER," 
					+ "gender INTEGER," 
					+ "sig BLOB," 
					+ "skey BLOB,"
					+ "longinTime INTEGER," 
					+ "nickName TEXT,"
					+"uid  TEXT," 
					+ " local_loginType  INTEGER," 
					+ "REGISTER INTEGER,"
					+ "CITY TEXT,"
					+ "COUNTRY TEXT,"
					+ "CLOSED INTEGER,"
					+ "LOGO TEXT,"
					+ "PROVINCE TEXT,"
					+ "OPEN_ID TEXT "
					+ ");");
		} catch (SQLException e) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database createUserInfoTable exception",
					e);
		}
	}
	

	protected void createIpInfoTable(SQLiteDatabase database) {
		if (database == null) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
			return;
		}
		try {
			// dropAllTables does not drop IpInfo, so its rows survive rebuilds.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + "IpInfo" + "("
					+ "_id INTEGER PRIMARY KEY autoincrement,"
					+ "ip BLOB," 
					+ "port INTEGER,"
					+ "type INTEGER," 
					+ "mccmnc INTEGER " 
					+ ");");
		} catch (SQLException e) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database createIpInfoTable exception",
					e);
		}
	}

	protected void createA2TicketsTable(SQLiteDatabase database) {
		if (database == null) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
			return;
		}
		try {
			database.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "A2Tickets"
					+ "("
					+ "_id INTEGER PRIMARY KEY autoincrement,"
					+ "account TEXT,"
					+ "a2 BLOB,"
					+ "skey BLOB,"
					+ "vkey BLOB,"
					+ "openid BLOB,"
					+ "version TEXT,"
					+ "openkey BLOB"
					+ ");");
		} catch (SQLException e) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database createA2InfoTable exception",
					e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		TraceLogger.autoTrace(16, "Ticket/Account", "Upgrading database from version "
				+ oldVersion + " to " + newVersion, null);
		if (database == null) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
			return;
		}
		// Hands a lower target version to onDowngrade, which rebuilds instead of migrating.
		if (oldVersion > newVersion) {
			onDowngrade(database, newVersion, oldVersion);
			return;
		}
		try {
            // Files older than version 6 are not migrated; their account data is discarded.
            if (oldVersion < 6) {
                dropAllTables(database);
                onCreate(database);
            } else {
                // Steps are cumulative. For example, an oldVersion of 9 skips the VERSION step (9
                // is at least 7) but adds A2Hash, the UserInfo columns and LOGIN_TYPE.
                if (oldVersion < 7) {
                    database.execSQL("ALTER TABLE LoginInfo ADD COLUMN VERSION INTEGER(6)");
                }
                if (oldVersion < 10) {
        			database.execSQL("ALTER TABLE LoginInfo ADD COLUMN A2Hash INTEGER");
        		}
        		if (oldVersion < 15) {
        			database.execSQL("ALTER TABLE UserInfo ADD COLUMN REGISTER INTEGER ");
        			database.execSQL("ALTER TABLE UserInfo ADD COLUMN CITY TEXT ");
        			database.execSQL("ALTER TABLE UserInfo ADD COLUMN COUNTRY TEXT ");
        			database.execSQL("ALTER TABLE UserInfo ADD COLUMN CLOSED INTEGER ");
        			database.execSQL("ALTER TABLE UserInfo ADD COLUMN LOGO TEXT ");
        			database.execSQL("ALTER TABLE UserInfo ADD COLUMN PROVINCE TEXT ");
        			database.execSQL("ALTER TABLE UserInfo ADD COLUMN OPEN_ID TEXT ");
        			// ALTER TABLE ADD COLUMN fails on an existing column, so columns that may
        			// already be present are checked first.
        			if(!hasColumn(database, "UserInfo", "uid")){
        				database.execSQL("ALTER TABLE UserInfo ADD COLUMN uid  TEXT");
        			}
        			if(!hasColumn(database, "UserInfo", "local_loginType")){
        				database.execSQL("ALTER TABLE UserInfo ADD COLUMN local_loginType  INTEGER");
        			}
        		}
        		if (oldVersion < 17) {
        			if(!hasColumn(database, "LoginInfo", "LOGIN_TYPE")){
        				database.execSQL("ALTER TABLE LoginInfo ADD COLUMN LOGIN_TYPE   INTEGER");
        			}
        		}
            }
		} catch (SQLException e) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database Exception : ", e);
			// Any failed migration step leads to a full rebuild, which loses the stored tickets
			// and user rows.
			try {
				dropAllTables(database);
				onCreate(database);
			} catch (SQLException ex) {
				TraceLogger.autoTrace(16, "Ticket/Account", "WTF...", ex);
			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		TraceLogger.autoTrace(16, "Ticket/Account", "Downgrade database from version "
				+ oldVersion + " to " + newVersion, null);
		if (database == null) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
			return;
		}
		try {
			dropAllTables(database);
			onCreate(database);
		} catch (SQLException e) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database onDowngrade exception", e);
		}
	}

	private void dropAllTables(SQLiteDatabase database) {
		if (database == null) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
			return;
		}
		try {
			// The drops commit together. If one fails, setTransactionSuccessful is skipped and
			// endTransaction rolls all of them back.
			database.beginTransaction();
			database.execSQL("DROP TABLE IF EXISTS UserInfo");
			database.execSQL("DROP TABLE IF EXISTS LoginInfo");
			database.execSQL("DROP TABLE IF EXISTS A2Tickets");
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			TraceLogger.autoTrace(16, "Ticket/Account", "Database deleteAllTable exception", e);
		} finally {
			database.endTransaction();
		}
	}
	
	 private boolean hasColumn(SQLiteDatabase db,String TableName, String columnName) {    
         // LIMIT 0 returns no rows but still exposes the column names, and getColumnIndex gives -1
         // for a missing column.
         Cursor cursor = db.rawQuery("SELECT * FROM "+TableName + " LIMIT 0", null);    
         if (cursor != null) {    
             return cursor.getColumnIndex(columnName) != -1;    
         }
         return false;    
     } 
}
