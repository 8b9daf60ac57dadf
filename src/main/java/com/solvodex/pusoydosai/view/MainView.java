/*
 * Draws the game's main menu as a custom view. The constructor decodes each button image and the
 * logo, resizes them by the ratio of the screen to a 480 by 800 design, and stores them in a map
 * by key. initMenuItems reads that map to build positioned MenuItem objects, each tied to a
 * ClickListener that starts another activity, opens a web page or moves the task to the
 * background. onDraw paints the list in order, and onTouchEvent hit-tests it in reverse on a
 * press, so the map must be filled before initMenuItems runs.
 */
package com.solvodex.pusoydosai.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solvodex.pusoydosai.activity.AboutActivity;
import com.solvodex.pusoydosai.activity.GameActivity;
import com.solvodex.pusoydosai.activity.HelpActivity;
import com.solvodex.pusoydosai.activity.MultiplayerActivity;
import com.solvodex.pusoydosai.activity.SettingsActivity;
import com.solvodex.pusoydosaiclassic.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MainView extends View {
	/**
	 * Scaled bitmaps keyed by name. initMenuItems reads these keys, so a key renamed in the
	 * constructor must be renamed there too, or get returns null and building the item fails.
	 */
	HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	/**
	 * Order matters: onDraw paints from first to last and onTouchEvent tests from last to first,
	 * so later entries sit on top and win a shared touch.
	 */
	private volatile List<MenuItem> menuItems;

	/**
	 * Positions in initMenuItems are written for this 480 by 800 layout and turned into screen
	 * pixels through scaleX and scaleY.
	 */
	private int designWidth = 480;
	private int designHeight = 800;
	/**
	 * The screen-to-design ratios are set once in the constructor; they are 0 until then, so
	 * scaleWidth and scaleHeight return 0 if called earlier.
	 */
	private float scaleX = 0;
	private float scaleY = 0;
	
	Context context;

	ClickListener singleplayerListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			startSingleplayer();
		}
	};
	
	ClickListener aboutListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			// Finishing after the start removes the menu from the back stack, unlike the
			// multiplayer and settings listeners, so Back from the new screen does not return
			// here; the cast requires the view's context to be an Activity.
			Intent i = new Intent(context, AboutActivity.class);
			context.startActivity(i);
			((Activity) context).finish();
		}
	};
	
	ClickListener twitterListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			// ACTION_VIEW with an https Uri lets the system choose an app to show the page while
			// the menu stays open; startActivity throws ActivityNotFoundException if no app can
			// handle it.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/example_account"));
			context.startActivity(intent);
		}
	};
	
	ClickListener helpListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			Intent i = new Intent(context, HelpActivity.class);
			context.startActivity(i);
			((Activity) context).finish();
		}
	};
	
	ClickListener multiplayerListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			// Started without finishing this activity, so the main menu stays below the new screen
			// and comes back when that screen closes.
			Intent i = new Intent(context, MultiplayerActivity.class);
			context.startActivity(i);
		}
	};
	
	/**
	 * moveTaskToBack(true) sends the whole task to the background instead of finishing it, so the
	 * menu is still there when the app is resumed.
	 */
	ClickListener exitListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			((Activity) context).moveTaskToBack(true);
		}
	};
	
	ClickListener settingsListener = new ClickListener() {
		@Override
		public void onClick(Object target) {
			Intent i = new Intent(context, SettingsActivity.class);
			context.startActivity(i);
		}
	};
	
	ClickListener emptyListener = new ClickListener() {
		
		@Override
		public void onClick(Object target) {
		
		}
	};
	
	ClickListener logoListener = new ClickListener() {
		private int value = 1;
		
		@Override
		public void onClick(Object target) {
			
		}
	};
	
	/**
	 * Sizes are computed once here from the default display, not from the view's own bounds, so
	 * they do not change if the view is resized later.
	 */
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		// Float division gives the ratio: for a 720 by 1280 display, scaleX = 720 / 480 = 1.5 and
		// scaleY = 1280 / 800 = 1.6.
		scaleX = width / (float)designWidth;
		scaleY = height / (float) designHeight;

		Log.i("CanvasView", "width:" + width);
		Log.i("CanvasView", "height:" + height);
		Log.i("CanvasView", "width_ratio:" + scaleX);
		Log.i("CanvasView", "height_ratio:" + scaleY);
		
		// Each button is enlarged by this factor, truncated to int, and then mapped to the screen:
		// a 100 by 40 image becomes 150 by 60, and then scaleWidth(150) = 225 and scaleHeight(60)
		// = 96 on the display above.
		float multiply = 1.50f;
		
		Bitmap newgame = BitmapFactory.decodeResource(getResources(),
				R.drawable.newgame);
		// The true flag requests filtered scaling, which smooths the resized image.
		Bitmap newgamebmp = Bitmap.createScaledBitmap(newgame, scaleWidth((int)(newgame.getWidth() * multiply)), scaleHeight((int)(newgame.getHeight() * multiply)), true);
		bitmaps.put("newgame", newgamebmp);
		
		Bitmap help = BitmapFactory.decodeResource(getResources(),
				R.drawable.help);
		Bitmap helpbmp = Bitmap.createScaledBitmap(help, scaleWidth((int)(help.getWidth() * multiply)), scaleHeight((int)(help.getHeight() * multiply)), true);
		bitmaps.put("help", helpbmp);
		
		Bitmap about = BitmapFactory.decodeResource(getResources(),
				R.drawable.about);
		Bitmap aboutbmp = Bitmap.createScaledBitmap(about, scaleWidth((int)(about.getWidth() * multiply)), scaleHeight((int)(about.getHeight() * multiply)), true);
		bitmaps.put("about", aboutbmp);
		
		Bitmap exit = BitmapFactory.decodeResource(getResources(),
				R.drawable.exit);
		Bitmap exitbmp = Bitmap.createScaledBitmap(exit, scaleWidth((int)(exit.getWidth() * multiply)), scaleHeight((int)(exit.getHeight() * multiply)), true);
		bitmaps.put("exit", exitbmp);
		
		Bitmap share = BitmapFactory.decodeResource(getResources(),
				R.drawable.share);
		Bitmap sharebmp = Bitmap.createScaledBitmap(share, scaleWidth((int)(share.getWidth() * multiply)), scaleHeight((int)(share.getHeight() * multiply)), true);
		bitmaps.put("share", sharebmp);
		
		Bitmap settings = BitmapFactory.decodeResource(getResources(),
				R.drawable.settings);
		Bitmap settingsbmp = Bitmap.createScaledBitmap(settings, scaleWidth((int)(settings.getWidth() * multiply)), scaleHeight((int)(settings.getHeight() * multiply)), true);
		bitmaps.put("settings", settingsbmp);
		
		Bitmap multiplayer = BitmapFactory.decodeResource(getResources(),
				R.drawable.multiplayer);
		Bitmap multiplayerbmp = Bitmap.createScaledBitmap(multiplayer, scaleWidth((int)(multiplayer.getWidth() * multiply)), scaleHeight((int)(multiplayer.getHeight() * multiply)), true);
		bitmaps.put("multiplayer", multiplayerbmp);
		
		Bitmap singleplayer = BitmapFactory.decodeResource(getResources(),
				R.drawable.singleplayer);
		Bitmap singleplayerbmp = Bitmap.createScaledBitmap(singleplayer, scaleWidth((int)(singleplayer.getWidth() * multiply)), scaleHeight((int)(singleplayer.getHeight() * multiply)), true);
		bitmaps.put("singleplayer", singleplayerbmp);
		
		// Seasonal logo from December 11 on
		Bitmap logo;
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		// Calendar.MONTH counts from zero, so it is compared with the Calendar.DECEMBER constant
		// rather than a literal; Calendar.DATE is the day of the month.
		if (month == Calendar.DECEMBER && day > 10) {
			logo = BitmapFactory.decodeResource(getResources(), R.drawable.pdchristmas);
		} else {
			logo = BitmapFactory.decodeResource(getResources(), R.drawable.pdailogobeta);
		}
		// The logo is halved rather than enlarged before screen scaling, and it is stored under
		// the key that initMenuItems reads.
		Bitmap logobmp = Bitmap.createScaledBitmap(logo, scaleWidth((int)(logo.getWidth() * 0.5f)), scaleHeight((int)(logo.getHeight() * 0.5f)), true);
		bitmaps.put("PDAILogo", logobmp);

		// This must run after the map is filled, because every item reads its bitmap from it.
		initMenuItems();
	}
	
	private void startSingleplayer() {
		// Sets a string extra under a fully qualified key with the value "singleplayer" before
		// launching, then finishes this activity so the menu leaves the back stack.
		Intent i = new Intent(context, GameActivity.class);
		i.putExtra("com.solvodex.pusoydosai.GAMETYPE", "singleplayer");
		context.startActivity(i);
		((Activity) context).finish();
	}
	
	/**
	 * Replaces the list, then appends the buttons top to bottom; each one is centred by
	 * subtracting half its own scaled width from the scaled screen centre.
	 */
	private void initMenuItems() {
		menuItems = new ArrayList<MenuItem>();

		Bitmap singleplayerbmp = bitmaps.get("singleplayer");
		Bitmap multiplayerbmp = bitmaps.get("multiplayer");
		Bitmap helpbmp = bitmaps.get("help");
		Bitmap aboutbmp = bitmaps.get("about");
		Bitmap exitbmp = bitmaps.get("exit");
		Bitmap sharebmp = bitmaps.get("share");
		Bitmap settingsbmp = bitmaps.get("settings");

		// heightsAbove carries heights that are already in screen pixels. It is added after
		// scaleHeight so it is not scaled twice.
		int heightsAbove = 0, offsetY = 275;

		// Centring example: scaleWidth(240) = 360 at scaleX 1.5, and a 225-pixel-wide bitmap gives
		// x = 360 - 112 = 248 after integer division.
		MenuItem singleplayer = new MenuItem(scaleWidth(designWidth / 2) - singleplayerbmp.getWidth() / 2, scaleHeight(offsetY)
				+ heightsAbove, singleplayerbmp, null, singleplayerListener, context);
		menuItems.add(singleplayer);
		heightsAbove += singleplayerbmp.getHeight();

		// Each step adds 10 design units to the base before scaling, which makes a gap on top of
		// the stacked heights; with scaleY 1.6 and 96-pixel buttons, the first item is at 440 and
		// this one at round(285 * 1.6) + 96 = 552, leaving 16 pixels between them.
		MenuItem multiplayer = new MenuItem(scaleWidth(designWidth / 2) - multiplayerbmp.getWidth() / 2, scaleHeight(offsetY + 10)
				+ heightsAbove, multiplayerbmp, null, multiplayerListener, context);
		menuItems.add(multiplayer);
		heightsAbove += multiplayerbmp.getHeight();

		MenuItem settings = new MenuItem(scaleWidth(designWidth / 2) - settingsbmp.getWidth() / 2, scaleHeight(offsetY + 20)
				+ heightsAbove, settingsbmp, null, settingsListener, context);
		menuItems.add(settings);
		heightsAbove += settingsbmp.getHeight();
		
		MenuItem help = new MenuItem(scaleWidth(designWidth / 2) - helpbmp.getWidth() / 2, scaleHeight(offsetY + 30) + heightsAbove,
				helpbmp, null, helpListener, context);
		menuItems.add(help);
		heightsAbove += helpbmp.getHeight();

		MenuItem about = new MenuItem(scaleWidth(designWidth / 2) - aboutbmp.getWidth() / 2, scaleHeight(offsetY + 40) + heightsAbove,
				aboutbmp, null, aboutListener, context);
		menuItems.add(about);
		heightsAbove += aboutbmp.getHeight();
		
		MenuItem twitter = new MenuItem(scaleWidth(designWidth / 2) - sharebmp.getWidth() / 2, scaleHeight(offsetY + 50) + heightsAbove,
				sharebmp, null, twitterListener, context);
		menuItems.add(twitter);
		heightsAbove += sharebmp.getHeight();
		
		// The last button adds nothing to heightsAbove, since nothing is stacked below it.
		MenuItem exit = new MenuItem(scaleWidth(designWidth / 2) - exitbmp.getWidth() / 2, scaleHeight(offsetY + 60) + heightsAbove,
				exitbmp, null, exitListener, context);
		menuItems.add(exit);
		
		Bitmap logobmp = bitmaps.get("PDAILogo");
		
		// The logo is placed at a fixed scaled y near the top, independent of heightsAbove, and
		// added last, so it is drawn over any button it overlaps and is hit-tested before it.
		MenuItem logo = new MenuItem(scaleWidth(designWidth / 2) - logobmp.getWidth() / 2, scaleHeight(30),
				logobmp, null, logoListener, context);
		menuItems.add(logo);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Filling the canvas first clears the previous frame before the items are painted in list
		// order.
		canvas.drawColor(Color.parseColor("#DCDCDC"));
		
		for (int i = 0; i < menuItems.size(); i++) {
			canvas.drawBitmap(menuItems.get(i).getBitmap(), menuItems.get(i).getX(), menuItems.get(i).getY(), null);
		}
	}

	/**
	 * Math.round rounds the float product to the nearest pixel, for example round(275 * 1.6) =
	 * 440.
	 */
	private int scaleWidth(int x) {
		return Math.round(x * scaleX);
	}
	
	private int scaleHeight(int y) {
		return Math.round(y * scaleY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touch coordinates are truncated to whole pixels to match the integer bounds that hitTest
		// uses.
		int X = (int) e.getX();
		int Y = (int) e.getY();
		
		switch (e.getAction()) {
			// Clicks fire on the press rather than on release, and the break stops after the first
			// hit, so one press triggers at most one item.
			case MotionEvent.ACTION_DOWN:
				// topmost item first
				for (int i = menuItems.size() - 1; i >= 0; i--) {
					if (menuItems.get(i).hitTest(X, Y)) {
						menuItems.get(i).performClick();
						break;
					}
				}
				break;
			// A release only requests a redraw.
			case MotionEvent.ACTION_UP:
				invalidate();
				break;
		}
		// Returning true for every action claims the gesture, so this view keeps receiving the
		// events that follow the first press.
		return true;
	}
}
