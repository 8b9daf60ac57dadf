/*
 * Receives the GameEvent notifications the session sends for the UI to act on.
 */
package com.solvodex.pusoydosai.bluetooth;

public interface GameUiListener{
	public void onUiEvent(GameEvent event);
}
