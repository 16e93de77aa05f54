package com.norveren.sdk.model;

/** Where a video was left: the position in ms, under its id (a room id or a Youku vid). */
public class Video {
	private String id;
	private int duration;

	public Video(String id, int duration) {
		this.id = id;
		this.duration = duration;
	}

	public String getId() {
		return id;
	}

	public int getDuration() {
		return duration;
	}
}
