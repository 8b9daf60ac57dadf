/*
 * Callback that a menu item runs when pressed, receiving that item's target.
 */
package com.solvodex.pusoydosai.view;

public interface ClickListener {
	public void onClick(Object target);
}
