package com.norveren.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norveren.sdk.model.HistoryVideo;
import com.norveren.sdk.model.Video;

/**
 * The TV room's SQLite database: the position each video was left at (table video, by id) and
 * the rooms watched (table historyvideo, by roomid).
 */
public class LocalDB {
	private static final String CREATE_TABLE_VIDEO = "create table if not exists video (id text primary key, duration integer);";
	private static final String CREATE_TABLE_HISTORY = "create table if not exists historyvideo (roomid text primary key, roomname text, bgimage text, time integer, ctype text, gtypeid text);";
	private SQLiteDatabase db;

	public LocalDB(Context context) {
		db = context.openOrCreateDatabase("teasdk.db", Context.MODE_PRIVATE, null);
		db.execSQL(CREATE_TABLE_VIDEO);
		db.execSQL(CREATE_TABLE_HISTORY);
	}

	/** The saved position of the video, or null if none is saved. */
	public Video getVideoById(String id) {
		Video video = null;
		Cursor cursor = db.rawQuery("select duration from video where id=?", new String[]{id});
		if (cursor.moveToFirst()) {
			video = new Video(id, cursor.getInt(0));
		}
		cursor.close();
		return video;
	}

	public void deleteVideoById(String id) {
		db.execSQL("delete from video where id=?", new Object[]{id});
	}

	public void saveVideo(Video video) {
		db.execSQL("replace into video (id, duration) values (?, ?)", new Object[]{video.getId(), video.getDuration()});
	}

	public void saveHistoryVideo(HistoryVideo hv) {
		db.execSQL("replace into historyvideo (roomid, roomname, bgimage, time, ctype, gtypeid) values (?, ?, ?, ?, ?, ?)",
				new Object[]{hv.getRoomid(), hv.getRoomname(), hv.getBgimage(), hv.getTime(), hv.getSavectype(),
						hv.getSavegtypeid()});
	}
}
