/*
 * Chooses how the session sorts the player's hand for display.
 */
package com.solvodex.pusoydosai;

public enum SortOrder{
		BYSUITE, BYVALUE
}
