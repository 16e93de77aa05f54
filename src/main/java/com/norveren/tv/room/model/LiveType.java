package com.norveren.tv.room.model;

/**
 * One item of the TV-room catalogue: a type of the type column, or an entry (a room) of a type.
 * gtypeid and ctype name it to the server (as mrid and ctype).
 */
public class LiveType {
	private String gtypeid;
	private String ctype;
	private String name;

	public LiveType(String gtypeid, String ctype, String name) {
		this.gtypeid = gtypeid;
		this.ctype = ctype;
		this.name = name;
	}

	public String getGtypeid() {
		return gtypeid;
	}

	public String getCtype() {
		return ctype;
	}

	public String getName() {
		return name;
	}
}
