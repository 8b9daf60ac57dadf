/*
 * Holds one clickable image on a menu screen: its top-left position in screen pixels, its bitmap
 * and the ClickListener it forwards to. The owning view draws it through getBitmap, getX and getY,
 * and on a press it calls hitTest and then performClick, which passes the stored target to the
 * listener.
 */
package com.solvodex.pusoydosai.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class MenuItem {	
	private ClickListener listener;
	private int x;
	private int y;

	private Object target;

	private Bitmap bitmap;

	private Context context;
	
	Vibrator vibrator;
	SharedPreferences preferences;
	
	int width;
	int height;

	public MenuItem(int x, int y, Bitmap bmp, Object target,
			ClickListener listener, Context context) {
		setListener(listener);
		setX(x);
		setY(y);

		// Width and height are copied from the bitmap here, so a later setBitmap with a different
		// size does not change the area that hitTest uses.
		this.width = bmp.getWidth();
		this.height = bmp.getHeight();
		this.target = target;
		this.context = context;

		setBitmap(bmp);

		vibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean hitTest(int X, int Y) {
		// The strict comparisons exclude the edges: an item at x 248 that is 225 wide accepts X
		// only from 249 to 472.
		if (X > getX() && Y > getY() && X < getX() + width && Y < getY() + height)
			return true;
		else
			return false;
	}

	public void performClick() {
		getListener().onClick(target);
	}

	public ClickListener getListener() {
		return listener;
	}

	public void setListener(ClickListener listener) {
		this.listener = listener;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
