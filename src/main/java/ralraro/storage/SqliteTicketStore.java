/*
 * Keeps B2 tickets in the LoginInfo table, one lookup per account and login type, with three
 * fields encrypted as blobs. Writes encrypt with the version-17 cipher and store 17 in VERSION.
 * Reads pick a cipher from each row's stored VERSION, and rows at version 15 or lower are saved
 * again under version 17. Each public method first gets the handle from TicketDbHelper and returns
 * false or null when the uin is empty or the database could not be opened. Database exceptions are
 * logged rather than thrown to callers.
 */
package ralraro.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ralraro.crypto.AndroidIdCryptor;
import ralraro.crypto.ConfigCryptor;
import ralraro.crypto.Cryptor;
import ralraro.crypto.DefaultKeyCryptor;
import ralraro.crypto.WifiCryptor;
import ralraro.log.WnsLogger;

import com.tencent.base.Global;
import com.tencent.wns.data.B2Ticket;

public class SqliteTicketStore extends TicketStore {

	private TicketDbHelper dbHelper;

	public SqliteTicketStore(Context context) {
		this.dbHelper = new TicketDbHelper(context);
	}

	/**
	 * 检查参数是否为空
	 * 
	 * @return 参数为空时返回true
	 */
	private boolean checkArgs(String args, Object checkMe) {
		// Callers treat true as invalid input and return before touching the database.
		if (checkMe == null || TextUtils.isEmpty(args)) {
			WnsLogger.error("Ticket/Account", "args is null", null);
			return true;
		}
		return false;
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null)
			try {
				cursor.close();
			} catch (Exception execpt) {
				WnsLogger.error("Ticket/Account", "cursor close err", execpt);
			}
	}

	@Override
	public boolean saveB2Ticket(String uin, B2Ticket ticket, int loginType) {
		SQLiteDatabase database = dbHelper.getDatabase();
		if(checkArgs(uin, database))
			return false;
		try {
			ContentValues values = buildContentValues(uin, ticket, loginType);
			// Update-then-insert keeps repeated saves for the same account and login type from
			// adding extra rows.
			atomicUpdateOrInsert("LoginInfo", "account=?   and  LOGIN_TYPE=? "
					, new String[] { uin , String.valueOf(loginType)}, values);
			return true;
		} catch (Exception e) {
			WnsLogger.error("Ticket/Account", "db exception", e);
		}
		return false;
	}

	@Override
	public B2Ticket getB2Ticket(String uin, int loginType) {
		Cursor cursor = null;
		B2Ticket ticket = null;
		WnsLogger.debug("Ticket/Account", "getB2Ticket ,uin=" + uin + ",type=" + loginType, null);
		SQLiteDatabase database = dbHelper.getDatabase();
		if (checkArgs(uin, database))
			return null;

		try {
			cursor = database.rawQuery(
							"select B2_KEY,GTKEY_B2,UID,VERSION,A2Hash from LoginInfo where account=?  and LOGIN_TYPE  =?",
							new String[] {uin, String.valueOf(loginType)});
			// Only the first matching row is read.
			if (cursor != null && cursor.moveToNext()) {
				// Column 3 is VERSION, read before any blob because it decides which cipher can
				// decrypt them.
				int pktVersion = cursor.getInt(3);
				Cryptor cipher = createCipher(pktVersion, uin);
				ticket = new B2Ticket();
				// Columns 0 to 2 are decrypted. A2Hash, the parsed uin and the stored version are
				// set as plain values, and a non-numeric uin makes parseLong throw into the catch
				// below.
				ticket.b(cipher.decrypt(cursor.getBlob(0)));
				ticket.c(cipher.decrypt(cursor.getBlob(1)));
				ticket.a(cipher.decrypt(cursor.getBlob(2)));
				ticket.b(cursor.getInt(4));
				ticket.a(Long.parseLong(uin));
				ticket.a(pktVersion);
				// 旧版本加密的票据按当前版本重新保存
				if (pktVersion <= 15) {
					// The row is rewritten with VERSION 17, but the returned ticket still carries
					// the old version. For example, a row stored at version 8 is read with
					// WifiCryptor and rewritten through AndroidIdCryptor.
					saveB2Ticket(uin, ticket, loginType);
				}
			}
		} catch (Exception e) {
			WnsLogger.error("Ticket/Account", "db exception", e);
			// Drops any partly built ticket so callers get null on failure.
			ticket = null;
		} catch (NoSuchMethodError e) {
			// NoSuchMethodError is an Error, not an Exception, so it needs its own clause; here
			// ticket keeps whatever was assigned before the failure.
			WnsLogger.error("Ticket/Account", "db exception", e);
		} finally {
			// Runs on every path, including early failures where cursor is still null.
			closeCursor(cursor);
		}

		return ticket;
	}

	@Override
	public boolean deleteB2Ticket(String uin, int loginType) {
		SQLiteDatabase database = dbHelper.getDatabase();
		if (checkArgs(uin, database))
			return false;

		try {
			String whereClause = "account=?  and  LOGIN_TYPE=?";
			// True only when at least one row was removed, so deleting a ticket that was never
			// stored returns false.
			return database.delete("LoginInfo", whereClause,
					new String[] { uin, String.valueOf(loginType) }) > 0;
		} catch (Exception execpt) {
			WnsLogger.error("Ticket/Account", "db exception", execpt);
		}
		return false;
	}

	private ContentValues buildContentValues(String uin,
			B2Ticket ticket, int loginType) {

		// A null result makes atomicUpdateOrInsert log and skip the write.
		if (checkArgs(uin, ticket))
			return null;
		ContentValues values = new ContentValues();
		// The fixed version 17 must match the VERSION value written below, because reads choose
		// the cipher from that column.
		Cryptor cipher = createCipher(17, uin);
		values.put("account", uin);
		values.put("B2_KEY", cipher.encrypt(ticket.b()));
		values.put("GTKEY_B2", cipher.encrypt(ticket.c()));
		values.put("UID", cipher.encrypt(ticket.f()));
		values.put("VERSION", Integer.valueOf(17));
		// A2Hash is stored unencrypted as an integer.
		values.put("A2Hash", Integer.valueOf(ticket.e()));
		values.put("LOGIN_TYPE", Integer.valueOf(loginType));
		return values;
	}

	/**
	 * 根据版本号创建加密实例
	 */
	private Cryptor createCipher(int version, String uin) {
		// Version ranges map to ciphers: below 8 DefaultKeyCryptor, exactly 8 WifiCryptor, 9 to 15
		// ConfigCryptor keyed by uin, and 16 or above AndroidIdCryptor. For example, version 12
		// selects ConfigCryptor.
		if (version < 8) {
			return new DefaultKeyCryptor();
		} else if (version == 8) {
			return new WifiCryptor(Global.getContext());
		} else if (version <= 15) {
			return new ConfigCryptor(Global.getContext(), uin);
		} else {
			return new AndroidIdCryptor();
		}
	}

	/**
	 * 自动更新或者插入一条Table记录
	 */
	private void atomicUpdateOrInsert(String table, String whereClause,
			String[] whereArgs, ContentValues values) {
		SQLiteDatabase database = dbHelper.getDatabase();
		if (database == null || TextUtils.isEmpty(table) || values == null) {
			WnsLogger.error("Ticket/Account", "atomicUpdateOrInsert args illegal", null);
			return ;
		}
	    // A row is inserted only when the update matched nothing. insertOrThrow raises
	    // SQLException on failure, which reaches the caller's catch.
	    int num = database.update(table, values, whereClause, whereArgs);
	    if(num <= 0){
	    	database.insertOrThrow(table, null, values);
	    }
	}

}
