package com.dy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the signed-in user (one row at most) so the session survives a restart.
 */
public class DataHelper extends SQLiteOpenHelper {
	private static final String TB = "userinfo";

	public DataHelper(Context ctx) {
		super(ctx, "dysso.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TB + " (userid INTEGER, token TEXT, attrs TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The new user replaces the stored one. */
	public void SaveUserInfo(UserInfo info) {
		ContentValues v = new ContentValues();
		v.put("userid", info.getUserId());
		v.put("token", info.getToken());
		v.put("attrs", info.getAttrs());
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TB, null, null);
			db.insert(TB, null, v);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored user, or null when nobody is signed in. */
	public UserInfo getUserInfo() {
		Cursor c = getReadableDatabase().query(TB, new String[] { "userid", "token", "attrs" }, null, null, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			UserInfo info = new UserInfo();
			info.setUserId(c.getInt(0));
			info.setToken(c.getString(1));
			info.setAttrs(c.getString(2));
			return info;
		} finally {
			c.close();
		}
	}

	/** Drops the session: the token together with the user it belongs to. */
	public void deleteToken() {
		getWritableDatabase().delete(TB, null, null);
	}
}
