/*
 * Lists the kinds of message on the wire. Each string is the type prefix written before the
 * asterisk, and UNKNOWN marks unrecognised input.
 */
package com.solvodex.pusoydosai;

public enum MessageType{
	GAME("GAME"),
	NAME("NAME"),
	MOVE("MOVE"),
	 VIBRATE("VIBRATE"),
	 SOUND("SOUND"),
	 PLAYERINDEX("PLAYERINDEX"),
	 PASS("PASS"),
	 DISCONNECT("DISCONNECT"),
	 NEWGAME("NEWGAME"),
	 DONE("DONE"),
	VERSIONRQ("VERSIONRQ"),
	VERSIONACK("VERSIONACK"),
	UNKNOWN("UNKNOWN");
	
	private String s;
	
	private MessageType(String s){
		this.s = s;
	}
	
	@Override
	public String toString(){
		return s;
	}
	
}
