package com.norveren.tv.room.model;

/** A room of the TV room: its name, owner (uid), HLS stream and background picture. */
public class LiveRoomDetail {
	private String roomid;
	private String roomname;
	private String uid;
	private String hlsurl;
	private String bgimage;

	public LiveRoomDetail(String roomid, String roomname, String uid, String hlsurl, String bgimage) {
		this.roomid = roomid;
		this.roomname = roomname;
		this.uid = uid;
		this.hlsurl = hlsurl;
		this.bgimage = bgimage;
	}

	public String getRoomid() {
		return roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public String getUid() {
		return uid;
	}

	public String getHlsurl() {
		return hlsurl;
	}

	public String getBgimage() {
		return bgimage;
	}
}
