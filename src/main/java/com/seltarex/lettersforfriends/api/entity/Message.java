/*
 * A chat message with its text, send time, direction and read flag. The id has no setter, so a
 * message built locally through the setters keeps id 0 until a server copy replaces it.
 */
package com.seltarex.lettersforfriends.api.entity;

/**
 * A chat message.
 */
public class Message {

	/**
	 * Server id, 0 for a message added locally and not yet confirmed.
	 */
	private long id;

	private String text;

	/**
	 * Send time in seconds since epoch.
	 */
	private int time;

	private boolean fromMe;

	private boolean read;

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isFromMe() {
		return fromMe;
	}

	public void setFromMe(boolean fromMe) {
		this.fromMe = fromMe;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
