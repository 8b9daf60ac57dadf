package com.solvodex.pusoydosai.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solvodex.pusoydosai.activity.BluetoothClientActivity;
import com.solvodex.pusoydosai.activity.BluetoothServerActivity;
import com.solvodex.pusoydosaiclassic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothView extends View {

	// keys: image names
	// values: corresponding scaled bitmaps
	HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	// buttons: the clickable items in this view
	// a new list is assigned when the buttons are (re)created
	private volatile List<MenuItem> buttons;

	// elements are designed for this size and rescaled
	// according to the actual display size
	private int designWidth = 480;
	private int designHeight = 800;

	// we can rescale our elements using this ratio
	private float widthRatio = 0;
	private float heightRatio = 0;

	// listener to start the bluetooth server activity
	private ClickListener startServerListener = new ClickListener() {
		@Override
		public void onClick(Object clicked) {
			Intent intent = new Intent(context, BluetoothServerActivity.class);
			context.startActivity(intent);
		}
	};

	// listener to start the bluetooth client activity
	private ClickListener startClientListener = new ClickListener() {
		@Override
		public void onClick(Object clicked) {
			Intent intent = new Intent(context, BluetoothClientActivity.class);
			context.startActivity(intent);
		}
	};

	// listener to finish this activity
	ClickListener exitListener = new ClickListener() {
		@Override
		public void onClick(Object clicked) {
			((Activity) context).finish();
		}
	};

	// dummy listener for when no listener needed
	ClickListener noOpListener = new ClickListener() {
		@Override
		public void onClick(Object clicked) {
		}
	};

	Context context;

	public BluetoothView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		WindowManager w = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();

		int width = d.getWidth();
		int height = d.getHeight();

		// Ratios must be set before any scaleWidth/scaleHeight call; while still 0 they would
		// scale every size to 0.
		widthRatio = (float) width / (float) designWidth;
		heightRatio = (float) height / (float) designHeight;

		Log.i("CanvasView", "width:" + width);
		Log.i("CanvasView", "height:" + height);
		Log.i("CanvasView", "width_ratio:" + widthRatio);
		Log.i("CanvasView", "height_ratio:" + heightRatio);

		// resize button bitmaps
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.creategame);
		// Each image is enlarged by 1.5 and then by the display ratio. On a 720x1280 display
		// (ratios 1.5 and 1.6), a 100x40 image becomes 150x60 and then 225x96.
		bm = Bitmap.createScaledBitmap(bm,
				scaleWidth((int) (bm.getWidth() * 1.5F)),
				scaleHeight((int) (bm.getHeight() * 1.5F)), true);
		bitmaps.put("creategame", bm);

		bm = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.joingame);
		bm = Bitmap.createScaledBitmap(bm,
				scaleWidth((int) (bm.getWidth() * 1.5F)),
				scaleHeight((int) (bm.getHeight() * 1.5F)), true);
		bitmaps.put("joingame", bm);

		bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.back);
		bm = Bitmap.createScaledBitmap(bm,
				scaleWidth((int) (bm.getWidth() * 1.5F)),
				scaleHeight((int) (bm.getHeight() * 1.5F)), true);
		bitmaps.put("back", bm);

		// Must run after the bitmaps are stored, because initButtons reads them from the map.
		initButtons();
	}

	private void initButtons() {
		// initialize
		buttons = new ArrayList<MenuItem>();

		// get bitmaps
		Bitmap createGameIcon, joinGameIcon, backIcon;

		createGameIcon = bitmaps.get("creategame");

		joinGameIcon = bitmaps.get("joingame");

		backIcon = bitmaps.get("back");

		int baseY = 0;

		// X centres the icon on the scaled midline: scaleWidth(240) minus half the icon width.
		MenuItem button = new MenuItem(
				scaleWidth(designWidth / 2) - (createGameIcon.getWidth() / 2), baseY
						+ scaleHeight(275), createGameIcon, null, startServerListener,
				context);
		
		buttons.add(button);
		// baseY grows by each icon's height, so each button sits below the previous one's height
		// plus its own scaled gap (275, 295, 315).
		baseY += createGameIcon.getHeight();

		button = new MenuItem(scaleWidth(designWidth / 2) - (joinGameIcon.getWidth() / 2), baseY
				+ scaleHeight(295), joinGameIcon, null, startClientListener, context);
		
		buttons.add(button);
		baseY += joinGameIcon.getHeight();

		button = new MenuItem(scaleWidth(designWidth / 2) - (backIcon.getWidth() / 2), baseY
				+ scaleHeight(315), backIcon, null, exitListener, context);
		
		buttons.add(button);
		// buttons are set

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw background
		canvas.drawColor(Color.parseColor("#DCDCDC"));

		// buttons is never null here because the constructor builds it.
		for (int i = 0; i < buttons.size(); i++) {
			canvas.drawBitmap(buttons.get(i).getBitmap(), buttons.get(i).getX(),
					buttons.get(i).getY(), null);
		}
	}

	private int scaleWidth(int width) {
		return Math.round(width * widthRatio);
	}

	private int scaleHeight(int height) {
		return Math.round(height * heightRatio);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// detect if menu item is hit
			// if so, perform action associated (menu item decides what action
			// to do)

			// go from back to front
			for (int i = buttons.size() - 1; i >= 0; --i) {
				if (buttons.get(i).hitTest(x, y)) {
					buttons.get(i).performClick();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// update view
			this.invalidate();
			break;
		}
		// return false will not catch ACTION_UP
		return true;
	}

}
