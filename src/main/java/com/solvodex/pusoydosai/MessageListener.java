/*
 * Callback receiving each decoded message type with its argument text.
 */
package com.solvodex.pusoydosai;

public interface MessageListener {
	public void onMessage(MessageType message, String args);
}
