package com.norveren.sdk.model;

/** A room watched: its name and picture, when, and the catalogue item (ctype, gtypeid) it was opened from. */
public class HistoryVideo {
	private String roomid;
	private String roomname;
	private String bgimage;
	private long time;
	private String savectype;
	private String savegtypeid;

	public HistoryVideo(String roomid, String roomname, String bgimage, long time, String savectype,
			String savegtypeid) {
		this.roomid = roomid;
		this.roomname = roomname;
		this.bgimage = bgimage;
		this.time = time;
		this.savectype = savectype;
		this.savegtypeid = savegtypeid;
	}

	public String getRoomid() {
		return roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public String getBgimage() {
		return bgimage;
	}

	public long getTime() {
		return time;
	}

	public String getSavectype() {
		return savectype;
	}

	public String getSavegtypeid() {
		return savegtypeid;
	}
}
