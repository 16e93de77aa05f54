/*
 * Stand-in for the Youku player SDK's play list item (com.youku.player.entity.PlayItemBuilder):
 * one video of the list, named by its Youku vid.
 */
package com.youku.player.entity;

public class PlayItemBuilder {
	private String vid;

	public PlayItemBuilder(String vid) {
		this.vid = vid;
	}

	public String getVid() {
		return vid;
	}
}
