package com.example.view;

/**
 * One row of the chat: who, when, what, the length of a voice note, and whether it was received.
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String text;
	private String time = "";
	private boolean isComMsg = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getMsgType() {
		return isComMsg;
	}

	public void setMsgType(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}
}
