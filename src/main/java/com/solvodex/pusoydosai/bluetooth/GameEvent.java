/*
 * Lists the kinds of UI notifications a game session sends to its listener.
 */
package com.solvodex.pusoydosai.bluetooth;

public enum GameEvent {
	REFRESHUI, VIBRATE, PLAYSOUND, DISCONNECTED, NEWGAME, INCOMPATIBLEVERSION, AD
}
