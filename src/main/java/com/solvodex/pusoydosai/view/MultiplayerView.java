/*
 * Draws the multiplayer menu with the same scheme as the main menu. Images are decoded, resized to
 * the screen against a 480 by 800 design and stored in a map, then turned into a list of MenuItem
 * objects. onDraw paints the list in order, and onTouchEvent sends a press to the last item that
 * contains it. The listeners here start the Bluetooth activity, close this screen, or post a toast
 * through a Handler on the main looper.
 */
package com.solvodex.pusoydosai.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.solvodex.pusoydosai.activity.BluetoothActivity;
import com.solvodex.pusoydosaiclassic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiplayerView extends View {
	HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private volatile List<MenuItem> menuItems;

	private int designWidth = 480;
	private int designHeight = 800;
	private float scaleX = 0;
	private float scaleY = 0;

	Context context;

	/**
	 * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
	 * posts them.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	
	private ClickListener bluetoothListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			// Started without finishing, so this menu is still on the back stack when the
			// Bluetooth screen closes.
			Intent i = new Intent(context, BluetoothActivity.class);
			context.startActivity(i);
		}
	};
	
	private ClickListener toastListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "Coming Soon!", Toast.LENGTH_SHORT).show();	
				}
			});
		}
	};
	
	/**
	 * Finishing the host activity returns to whatever activity lies below it on the back stack;
	 * the cast requires the context to be an Activity.
	 */
	ClickListener backListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			((Activity) context).finish();
		}
	};

	ClickListener emptyListener = new ClickListener() {
		
		@Override
		public void onClick(Object target) {
		
		}
	};
	
	public MultiplayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		// These are the same ratios as in the main menu; a 720 by 1280 display gives 1.5 and 1.6.
		scaleX = width / (float)designWidth;
		scaleY = height / (float)designHeight;

		Log.i("CanvasView", "width:" + width);
		Log.i("CanvasView", "height:" + height);
		Log.i("CanvasView", "width_ratio:" + scaleX);
		Log.i("CanvasView", "height_ratio:" + scaleY);
		
		// Buttons are enlarged by the same factor the main menu uses, truncated to int, before
		// screen scaling.
		float multiply = 1.50f;
		
		Bitmap bluetooth = BitmapFactory.decodeResource(getResources(),
				R.drawable.bluetooth);
		Bitmap bluetoothScaled = Bitmap.createScaledBitmap(bluetooth, scaleWidth((int)(bluetooth.getWidth() * multiply)), 				scaleHeight((int)(bluetooth.getHeight() * multiply)), true);
		bitmaps.put("bluetooth", bluetoothScaled);
		
		Bitmap online = BitmapFactory.decodeResource(getResources(),
				R.drawable.online);
		Bitmap onlineScaled = Bitmap.createScaledBitmap(online, scaleWidth((int)(online.getWidth() * multiply)), scaleHeight((int)(online.getHeight() * multiply)), true);
		bitmaps.put("online", onlineScaled);
		
		Bitmap back = BitmapFactory.decodeResource(getResources(),
				R.drawable.back);
		Bitmap backbmp = Bitmap.createScaledBitmap(back, scaleWidth((int)(back.getWidth() * multiply)), scaleHeight((int)(back.getHeight() * multiply)), true);
		bitmaps.put("back", backbmp);

		// This must follow the decoding above, because initMenuItems reads every bitmap from the
		// map.
		initMenuItems();
	}
	
	private void initMenuItems() {
		menuItems = new ArrayList<MenuItem>();

		Bitmap bluetoothbmp = bitmaps.get("bluetooth");
		Bitmap onlinebmp = bitmaps.get("online");
		Bitmap backbmp = bitmaps.get("back");

		// offsetX collects the screen-pixel heights of the items above and is added after
		// scaleHeight, so those heights are not scaled again.
		int offsetX = 0, offsetY = 275;

		MenuItem bluetooth = new MenuItem(scaleWidth(designWidth / 2) - bluetoothbmp.getWidth() / 2, scaleHeight(offsetY)
				+ offsetX, bluetoothbmp, null, bluetoothListener, context);
		menuItems.add(bluetooth);
		offsetX += bluetoothbmp.getHeight();

		// the online item is built but not added to the menu
		new MenuItem(scaleWidth(designWidth / 2) - onlinebmp.getWidth() / 2, scaleHeight(offsetY + 20)
				+ offsetX, onlinebmp, null, toastListener, context);
		offsetX += onlinebmp.getHeight();
		
		// Back's y adds both earlier bitmaps' heights plus a 40-unit design gap; with scaleY 1.6
		// and two 96-pixel images, that is round(315 * 1.6) + 192 = 696.
		MenuItem back = new MenuItem(scaleWidth(designWidth / 2) - backbmp.getWidth() / 2, scaleHeight(offsetY + 40) + offsetX,
				backbmp, null, backListener, context);
		menuItems.add(back);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#DCDCDC"));
		
		// Items are painted in list order after the background fill, so later items cover earlier
		// ones.
		for (int i = 0; i < menuItems.size(); i++) {
			canvas.drawBitmap(menuItems.get(i).getBitmap(), menuItems.get(i).getX(), menuItems.get(i).getY(), null);
		}
	}

	private int scaleWidth(int x) {
		return Math.round(x * scaleX);
	}
	
	private int scaleHeight(int y) {
		return Math.round(y * scaleY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int X = (int) e.getX();
		int Y = (int) e.getY();
		
		switch (e.getAction()) {
			// Clicks fire on the press, not on release; scanning from the end picks the topmost
			// item, and the break limits each press to one click.
			case MotionEvent.ACTION_DOWN:
				// topmost item first
				for (int i = menuItems.size() - 1; i >= 0; i--) {
					if (menuItems.get(i).hitTest(X, Y)) {
						menuItems.get(i).performClick();
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				invalidate();
				break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture,
		// including the release that requests the redraw.
		return true;
	}
}
