/*
 * Backs every URI with one table in teaaccount.db, version 1; query and insert ignore the URI.
 * query passes the caller's projection, selection, arguments and sort order straight to SQLite,
 * and insert adds the row and returns the URI with its new id appended. delete and update change
 * nothing and return 0, so rows are only ever added through this provider.
 */
package com.norveren.tv.room.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.evvidor.teamateservice.env.ProviderUtils.TEAAccount;

/**
 * The TV room's accounts (content://com.norveren.tv.room.provider.TEAAccountProvider/): one SQLite
 * table with ProviderUtils.TEAAccount's columns. The purchase screens and the repack SDK query it
 * for a row with islogin 1; a login or register inserts the account.
 */
public class TEAAccountProvider extends ContentProvider {
	private static final String TABLE = "account";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// The helper opens the database on the first getReadableDatabase or getWritableDatabase
		// call, so the table is created then rather than in this onCreate.
		mHelper = new SQLiteOpenHelper(getContext(), "teaaccount.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ TEAAccount.COLUMN_ISLOGIN + " INTEGER, " + TEAAccount.COLUMN_USERID + " TEXT, "
						+ TEAAccount.COLUMN_TOKENID + " TEXT, " + TEAAccount.COLUMN_USERNAME + " TEXT, "
						+ TEAAccount.COLUMN_EMAIL + " TEXT, " + TEAAccount.COLUMN_TEAMONEY + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping or having clause is applied; results come back in the caller's sort order,
		// or SQLite's when it is null.
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLite's insert returns -1 on failure, which becomes null; an id of 5 yields the given
		// URI with /5 appended.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
