/*
 * Draws a four-player card game on one Android view and turns taps into moves for a GameSession
 * supplied through setGameDisplayController. A background thread decodes and scales every card and
 * button image into a static cache, waits for the session to be set, then calls startGame, which
 * attaches gameListener and starts the session. Each REFRESHUI event rebuilds the hand and table
 * sprite lists from the session, and onDraw paints whichever lists are current, so layout and
 * painting share state only through those swapped lists. Taps on buttons play, pass, sort or
 * restart, and interstitial ads are shown on restart and on AD events once a five-second delay has
 * re-armed them.
 */
package com.solvodex.pusoydosai.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solvodex.cards.Candidate;
import com.solvodex.cards.Hand;
import com.solvodex.cards.HandType;
import com.solvodex.cards.Move;
import com.solvodex.cards.MoveResult;
import com.solvodex.pusoydosai.activity.BluetoothClientActivity;
import com.solvodex.pusoydosai.activity.GameActivity;
import com.solvodex.pusoydosai.activity.MainActivity;
import com.solvodex.pusoydosai.activity.util.DebugChecker;
import com.solvodex.pusoydosai.bluetooth.GameEvent;
import com.solvodex.pusoydosai.bluetooth.GameSession;
import com.solvodex.pusoydosai.bluetooth.GameUiListener;
import com.solvodex.pusoydosaiclassic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameView extends View {
    /**
     * Card sizes are kept in unscaled bitmap pixels, a fraction of each decoded image, and are
     * static so a later GameView that reuses the cached bitmaps also reuses these sizes; layout
     * code adds them to design coordinates before calling scaleX or scaleY.
     */
    private volatile static int cardWidth = 0;
    private volatile static int cardHeight = 0;
    private volatile static int hiddenCardHeight = 0;
    private volatile static int hiddenCardWidth = 0;
    private static int sideCardHeight;
    private static int sideCardWidth;

    /**
     * Each list is replaced as a whole rather than edited, so readers copy the reference once and
     * draw a consistent set while another thread builds the next one.
     */
    private volatile List<MenuItem> handSprites = new ArrayList<MenuItem>();
    private volatile List<MenuItem> tableSprites = new ArrayList<MenuItem>();
    private volatile List<MenuItem> buttonSprites = new ArrayList<MenuItem>();

    /**
     * Stays null until setGameDisplayController is called; the loader thread polls for it before
     * starting the game.
     */
    private volatile GameSession gameDisplayController = null;
    private String gameType;
    /**
     * All layout is written in a 480 by 800 coordinate space and mapped to the real screen through
     * the two ratios below.
     */
    private int designWidth = 480;
    private int designHeight = 800;
    private float widthRatio = 0.0f;
    private float heightRatio = 0.0f;
    /**
     * When true, opponents' cards are drawn face up even while the game is active.
     */
    private boolean revealAllCards = false;

    /**
     * Drawn at the bottom left on every frame, even before assets are loaded, which is how
     * "Loading..." becomes visible.
     */
    private volatile String statusText = "";
    /**
     * Set once the bitmap cache is usable; drawing, touches and startGame do nothing with sprites
     * until then.
     */
    final AtomicBoolean assetsLoaded = new AtomicBoolean(false);
    /**
     * Gates interstitial display: cleared when an ad closes and set again five seconds after
     * enableAdsDelayed runs, so after an ad closes another is not shown for at least five seconds.
     */
    final AtomicBoolean adsEnabled = new AtomicBoolean(false);
     public InterstitialAd interstitialAd;
    /**
     * Sets up the screen scaling, sound and preferences, and loads the
     * card images in the background unless they are already cached.
     */
    public GameView(Context context, AttributeSet attributes) {
        super(context, attributes);

        this.context = context;
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        /*
         * Get the viewing dimensions and calculate the ratio from the design
         * dimensions to the actual dimensions.
         */
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Example: a 1080 by 1920 screen gives widthRatio 1080 / 480 = 2.25 and heightRatio 1920 /
        // 800 = 2.4.
        widthRatio = ((float) width / designWidth);
        heightRatio = ((float) height / designHeight);
        Log.i("CanvasView", "width:" + width);
        Log.i("CanvasView", "height:" + height);
        Log.i("CanvasView", "width_ratio:" + widthRatio);
        Log.i("CanvasView", "height_ratio:" + heightRatio);

        /**
         * Initialize sound
         */
        cardFlipSound = MediaPlayer.create(this.context, R.raw.card_flip);
        final float SOUND_VOLUME = 1;
        // SOUND_VOLUME is 1 and log(1) is 0, so volume works out to 1 - 0 = 1, full level on both
        // channels.
        float volume = (float) (1 - (Math.log(SOUND_VOLUME) / Math.log(100)));
        cardFlipSound.setVolume(volume, volume);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        setStatusText("Loading...");
         invalidate();


        // The cache is static, so a view created after an earlier load skips decoding and is
        // marked ready at once; on that path this constructor does not call startGame itself.
        if (bitmapCache == null) {
            loadBitmaps();
        } else {
                assetsLoaded.set(true);
        }
    }

    /**
     * Creates the interstitial once per view, choosing the ad unit by build kind and game type,
     * and registers the close handler before the first ad is requested. gameType is read here, so
     * setGameType must have been called before startGame posts this.
     */
    private void initAds(){
        /**
         *  ADS
         */
        if (interstitialAd == null){
            interstitialAd = new InterstitialAd(context);
            if (!DebugChecker.isDebugBuild(context)) {
                if (gameType.equals("singleplayer")){
                    interstitialAd.setAdUnitId("YOUR_SINGLEPLAYER_AD_UNIT_ID");
                } else {
                    interstitialAd.setAdUnitId("YOUR_MULTIPLAYER_AD_UNIT_ID");
                }

            } else {
                interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
            }
            // After an ad closes, ads are disabled, a fresh ad is requested with the five-second
            // re-arm, and a single-player game starts its new activity here because restartGame
            // leaves that step to the ad when one is shown.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    adsEnabled.set(false);
                    enableAdsDelayed();
                    if (gameType.equals("singleplayer")){
                        startGameActivity();
                    }
                }
            });

            // The first request also starts the five-second delay, so no ad can appear in the
            // first five seconds after initAds runs.
            enableAdsDelayed();
        }

    }

    /**
     * Decodes all 52 faces, the two card backs and four buttons on a new thread so the UI thread
     * is not blocked, then waits for a session and starts the game from that same thread.
     */
    private void loadBitmaps(){
        new Thread(){
            @Override
            public void run(){
                // Filled aside and shared only when whole, since a non-null cache counts as loaded.
                HashMap<String, Bitmap> cache = new HashMap();
                String[] suits = {"c", "d", "h", "s"};
                // Ranks run 1 to 13 and suits c, d, h, s, giving keys from card_1c to card_13s;
                // toCardRank produces the rank half of these keys.
                for (int i = 1; i <= 13; i++) {
                    for (int w = 0; w < 4; w++){
                        String imgName = "card_" + (i) + suits[w];
                        int id = getResources().getIdentifier(imgName, "drawable", context.getPackageName());
                        Bitmap b = BitmapFactory.decodeResource(getResources(), id);
                        // Every face overwrites cardWidth and cardHeight, so they end at the last
                        // decoded card's size divided by 1.2, for example a 120 by 180 image gives
                        // 100 by 150, while the bitmap itself is scaled to screen pixels.
                        cardWidth = (int) (b.getWidth() / 1.2);
                        cardHeight = (int) (b.getHeight() / 1.2);
                        b = Bitmap.createScaledBitmap(b,
                                scaleX(cardWidth),
                                scaleY(cardHeight), true);
                        cache.put(imgName, b);
                    }

                }
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.card_b);
                // The face-down back is sized at 1/1.8 of its image, smaller than face cards, and
                // is used for the top opponent.
                hiddenCardWidth = (int) (b.getWidth() / 1.8);
                hiddenCardHeight = (int) (b.getHeight() / 1.8);
                b = Bitmap.createScaledBitmap(b, scaleX(hiddenCardWidth),
                        scaleY(hiddenCardHeight), true);
                cache.put("card_b", b);

                b = BitmapFactory.decodeResource(getResources(), R.drawable.card_bs);
                // The sideways back is sized the same way and is used for the left and right
                // opponents; its width and height feed the side layout and the name positions in
                // onDraw.
                sideCardWidth = (int) (b.getWidth() / 1.8);
                sideCardHeight = (int) (b.getHeight() / 1.8);
                b = Bitmap.createScaledBitmap(b, scaleX(sideCardWidth),
                        scaleY(sideCardHeight), true);
                cache.put("card_bs", b);

                b = BitmapFactory.decodeResource(getResources(), R.drawable.newgame);
                b = Bitmap.createScaledBitmap(b,
                        scaleX(b.getWidth()),
                        scaleY(b.getHeight()), true);
                cache.put("newgame", b);

                b = BitmapFactory.decodeResource(getResources(), R.drawable.move);
                b = Bitmap.createScaledBitmap(b,
                        scaleX(b.getWidth()),
                        scaleY(b.getHeight()), true);
                cache.put("move", b);

                b = BitmapFactory.decodeResource(getResources(), R.drawable.pass);
                b = Bitmap.createScaledBitmap(b,
                        scaleX(b.getWidth()),
                        scaleY(b.getHeight()), true);
                cache.put("pass", b);

                b = BitmapFactory.decodeResource(getResources(), R.drawable.sort);
                b = Bitmap.createScaledBitmap(b,
                        scaleX(b.getWidth()),
                        scaleY(b.getHeight()), true);
                cache.put("sort", b);
                bitmapCache = cache;

                // startGame needs a session, so the thread sleeps in 100 ms steps until one is
                // set; an interrupt only ends the current sleep.
                while (getGameDisplayController() == null) {
                    try {Thread.sleep(100);  } catch (InterruptedException e) {}
                }

                /*
                 * Short pause before starting the game.
                 */
                try {
                    Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                }

                assetsLoaded.set(true);
                // startGame runs on this background thread; only initAds is posted to the main
                // looper inside it.
                startGame();
            }
        }.start();
    }

    /**
     * Starts a thread that sets adsEnabled after five seconds and, on the calling thread, requests
     * the next ad at once, so the ad can load during the wait.
     */
    private void enableAdsDelayed(){
        new Thread(){
            @Override
            public void run(){
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adsEnabled.set(true);
                Log.i("CanvasView", "Enabled ads.");
            }
        }.start();

        AdRequest adRequest;
        if (!DebugChecker.isDebugBuild(context)) {
            // Create an ad request.
            adRequest = new AdRequest.Builder().build();
        } else {
            adRequest = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        }
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Uses postInvalidate so it may be called from the loader thread or the session's event thread
     * as well as the UI thread.
     */
    private void setStatusText(String text) {
        statusText = text;
        postInvalidate();
    }

    /**
     * Rebuilds the button row 45 design units above the bottom edge: the new-game button sits near
     * the right edge and is left out for Bluetooth clients, while move, sort and pass sit at x 5,
     * 90 and 170. Requires bitmapCache to be filled.
     */
    private void createButtons() {
        buttonSprites = new ArrayList<MenuItem>();

        // Add buttons depending on what type of game is being played. Bluetooth
        // client games won't be able to start new games for example.
        if (!gameType.equals(BluetoothClientActivity.clientGameType)) {
            MenuItem newMenuItem = new MenuItem(scaleX(designWidth - 115),
                    scaleY(designHeight - 45),
                    bitmapCache.get("newgame"), null, newGameAction,
                    context);
            buttonSprites.add(newMenuItem);
        }

        MenuItem moveMenuItem = new MenuItem(scaleX(5),
                scaleY(designHeight - 45),
                bitmapCache.get("move"), null, moveAction, context);
        buttonSprites.add(moveMenuItem);

        MenuItem sortMenuItem = new MenuItem(scaleX(90),
                scaleY(designHeight - 45),
                bitmapCache.get("sort"), null, sortAction, context);
        buttonSprites.add(sortMenuItem);

        MenuItem passMenuItem = new MenuItem(scaleX(170),
                scaleY(designHeight - 45),
                bitmapCache.get("pass"), null, passAction, context);
        buttonSprites.add(passMenuItem);
    }


    /**
     * Does nothing until assetsLoaded is set, since createButtons and the sprite builders read
     * bitmapCache.
     */
    public void startGame() {
        if (assetsLoaded.get()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run() {
                    initAds();
                }});
            createButtons();

            /* Start a new game */
            Log.i("GameView", "newGame()");
            // The listener is attached before start() so that events raised once the session runs
            // reach gameListener.
            getGameDisplayController().setUiListener(gameListener);

            getGameDisplayController().start();

            // Builds the first sprite lists directly so the opening deal is drawn without waiting
            // for a REFRESHUI event.
            updateHandCards();
            updateTableCards();
        }
    }

    /**
     * Only disconnects the session; moving to another screen is left to the caller.
     */
    public void resetGame() {
        getGameDisplayController().disconnect();
    }

    private void restartGame() {
        // A Bluetooth server restarts the same session in place. Other game types disconnect and
        // start a fresh activity, after the ad closes when one is shown.
        if (this.gameType.equals("bluetoothserver")) {
            // The ad is shown only if ads are re-armed and one is already loaded; the server
            // session restarts after this either way.
            if (adsEnabled.get() && interstitialAd.isLoaded()){
                interstitialAd.show();
            }
            this.gameDisplayController.restart();

        } else {
            resetGame();
            // For non-server games, a shown ad defers the new activity to onAdClosed, which starts
            // it only for singleplayer; without an ad the activity starts right away.
            if (adsEnabled.get() && interstitialAd.isLoaded()){
                interstitialAd.show();
            } else {
                startGameActivity();
            }
        }
    }


    /**
     * Disconnects, then relaunches GameActivity with the current game type as an extra and
     * finishes this activity, so the replacement begins with a new view; context must be an
     * Activity for the cast.
     */
    public void startGameActivity() {
        resetGame();
        Intent intent = new Intent(context, GameActivity.class);


        // Pass the game type to use
        intent.putExtra("com.solvodex.pusoydosai.GAMETYPE", getGameType());

        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Can be called from the session's event thread, since openActivity posts the screen switch to
     * the main looper.
     */
    public void returnToMainMenu() {
        resetGame();
        openActivity(MainActivity.class);
    }

    /**
     * The activity start and finish run on the main thread; context must be an Activity for the
     * cast to succeed.
     */
    private void openActivity(final Class c) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {

                Intent intent = new Intent(context, c);
                context.startActivity(intent);
                ((Activity) context).finish();

        }});
    }

    /**
     * Rebuilds every sprite except the player's own hand: the three opponents' hands and the last
     * played hand in the middle. Opponent cards are backs while the game is active and faces
     * otherwise. Does nothing until the session has started.
     */
    private void updateTableCards(){
        if (getGameDisplayController().isStarted()){
            List<MenuItem> temp = new ArrayList();
            Bitmap frontCard;
            Bitmap backCard = bitmapCache.get("card_b");
            Bitmap sideBackCard = bitmapCache.get("card_bs");

            /*
             * Hand of the opponent at the top
             */
            int centreX = designWidth / 2;
            // Opponent 2 sits at the top with cards 25 design units apart. Example: 13 cards with
            // hiddenCardWidth 60 span 12 * 25 + 60 = 360, so startX = 240 - 180 = 60.
            Hand h = getGameDisplayController().getOpponentHand(2);
            int startX = centreX - ((h.size() -1) * 25 + hiddenCardWidth) / 2;

            for (int i = 0; i < h.size(); i++) {
                if (!getGameDisplayController().isGameActive() ||
                        revealAllCards) {
                    Candidate c1 = h.get(i);
                    String imgName = "" + c1.getSuit().toString().toLowerCase().charAt(0);
                    frontCard = bitmapCache.get(
                            "card_" + toCardRank(c1.getScore()) + imgName);

                    // Face-up top cards are shrunk to the card-back size so revealed and hidden
                    // hands occupy the same row.
                    Bitmap b = Bitmap.createScaledBitmap(frontCard,
                            scaleX(hiddenCardWidth),
                            scaleY(hiddenCardHeight), true);
                    temp.add(new MenuItem(scaleX(startX + (i * 25)), scaleY(0),
                            b, null, noOpAction, context));
                } else {
                    temp.add(new MenuItem(scaleX(startX + (i * 25)), scaleY(0),
                            backCard, null, noOpAction, context));
                }

            }


            /*
             * Hands of the opponents at the sides
             */
            int centreY = (designHeight - cardHeight - 50 + hiddenCardHeight) / 2;
            // centreY is the middle of the band between the top row and the player's area, for
            // example (800 - 150 - 50 + 90) / 2 = 345 with cardHeight 150 and hiddenCardHeight 90;
            // it is copied into topOffset while that is still 0 so the side names in onDraw keep a
            // fixed position.
            if (topOffset == 0){
                topOffset = centreY;
            }

            h = getGameDisplayController().getOpponentHand(1);
            // startX is reused as a vertical start: the side hands run down the screen, centred on
            // centreY, 25 units apart, with sideCardHeight as the length of the last card.
            startX = centreY - ((h.size() -1) * 25 + sideCardHeight) / 2;
            for (int i = 0; i < h.size(); i++) {

                if (!getGameDisplayController().isGameActive() || revealAllCards) {
                    // Left-side faces are rotated 270 degrees before scaling to the side-card size
                    // so they lie sideways like sideBackCard.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(270);

                    Candidate c1 = h.get(i);
                    String imgName = "" + c1.getSuit().toString().toLowerCase().charAt(0);
                    frontCard = bitmapCache.get(
                            "card_" + toCardRank(c1.getScore()) + imgName);
                    frontCard = Bitmap.createBitmap(frontCard, 0, 0,
                            frontCard.getWidth(),
                            frontCard.getHeight(), matrix, true);
                    Bitmap b = Bitmap.createScaledBitmap(frontCard,
                            scaleX(sideCardWidth),
                            scaleY(sideCardHeight), true);
                    temp.add(new MenuItem(0, scaleY(startX + (i * 25)), b,
                            null, noOpAction, context));
                } else {
                    temp.add(new MenuItem(0, scaleY(startX + (i * 25)),
                            sideBackCard, null, noOpAction, context));
                }
            }
            h = getGameDisplayController().getOpponentHand(3);
            startX = centreY - ((h.size() -1) * 25 + sideCardHeight) / 2;
            // The right hand is added from last card to first, so lower-index cards are painted
            // later and overlap the higher ones, reversing the stacking used on the left.
            for (int i = h.size() -1; i >= 0; i--) {
                if (!getGameDisplayController().isGameActive() || revealAllCards) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    Candidate c1 = h.get(i);
                    String imgName = "" + c1.getSuit().toString().toLowerCase().charAt(0);
                    frontCard = bitmapCache.get(
                            "card_" + toCardRank(c1.getScore()) + imgName);
                    frontCard = Bitmap.createBitmap(frontCard, 0, 0,
                            frontCard.getWidth(),
                            frontCard.getHeight(), matrix, true);
                    Bitmap b = Bitmap.createScaledBitmap(frontCard,
                            scaleX(sideCardWidth),
                            scaleY(sideCardHeight), true);
                    // designWidth - sideCardWidth puts the column against the right edge.
                    temp.add(new MenuItem(scaleX(designWidth - sideCardWidth), scaleY(startX + (i * 25)),
                            b, null, noOpAction, context));
                } else {
                    temp.add(new MenuItem(scaleX(designWidth - sideCardWidth), scaleY(startX + (i * 25)),
                            sideBackCard, null, noOpAction, context));
                }

            }

            /*
             * Display last hand played.
             */
            h = reorderStraight(getGameDisplayController().getLastPlayed());
            // The last played hand is centred at 31-unit spacing; for 5 cards with cardWidth 100
            // the span is 4 * 31 + 100 = 224 and startX is 240 - 112 = 128.
            startX = (designWidth / 2) -
                    (((h.size() - 1) * 31 + cardWidth) / 2);
            // centreY is reused as the top of the middle row, (800 - cardHeight) / 2.
            centreY = (designHeight - cardHeight) / 2;
            for (int i = 0; i < h.size(); i++) {
                Candidate c1 = h.get(i);
                String imgName = "" + c1.getSuit().toString().toLowerCase().charAt(0);

                frontCard = bitmapCache.get(
                        "card_" + toCardRank(c1.getScore()) + imgName);
                temp.add(new MenuItem(scaleX(startX + i * 31), scaleY(centreY), frontCard, null,
                        noOpAction, context));
            }

            // Swapping in the finished list publishes the whole layout to onDraw at once.
            tableSprites = temp;

            postInvalidate();
        }
    }


    /**
     * Sorts by suit then naturally, and for straights that wrap through the top two scores moves
     * those cards to the front so the run reads in rank order.
     */
    private Hand reorderStraight(Hand h) {
        Hand orderedHand = new Hand(h);
        orderedHand.sortBySuit();
        orderedHand.sortNatural();
        if (orderedHand.getType() != HandType.STRAIGHT && orderedHand.getType() != HandType.STRAIGHTFLUSH) {
            return orderedHand;
        }
        // Scores 0,1,2,3,12 become 12,0,1,2,3, which toCardRank shows as ranks 2,3,4,5,6. Indexes
        // 3 and 4 are read, so a straight is taken to hold at least five cards.
        if (orderedHand.get(0).getScore() == 0 &&
                orderedHand.get(3).getScore() != 11 &&
                orderedHand.get(4).getScore() == 12) {
            Hand temp = new Hand();
            temp.add(orderedHand.get(4));
            temp.add(orderedHand.get(0));
            temp.add(orderedHand.get(1));
            temp.add(orderedHand.get(2));
            temp.add(orderedHand.get(3));
            return temp;
        }
        // Scores 0,1,2,11,12 become 11,12,0,1,2, shown as ranks 1,2,3,4,5.
        if (orderedHand.get(0).getScore() == 0 &&
                orderedHand.get(3).getScore() == 11 &&
                orderedHand.get(4).getScore() == 12) {
            Hand temp = new Hand();
            temp.add(orderedHand.get(3));
            temp.add(orderedHand.get(4));
            temp.add(orderedHand.get(0));
            temp.add(orderedHand.get(1));
            temp.add(orderedHand.get(2));
            return temp;
        }

        return orderedHand;
    }

    /**
     * Lays out the player's own cards, raising the selected ones.
     */
    private void updateHandCards() {
        if (getGameDisplayController().isStarted() ) {
            Hand hand = getGameDisplayController().getHand();

            // Example: 13 cards with cardWidth 100 span 12 * 31 + 100 = 472, so startX = 240 - 236
            // = 4.
            int startX = (designWidth / 2) - (((hand.size() - 1) * 31 + cardWidth) / 2);
            // With startY = 800 - cardHeight - 95, card bottoms land at y 705, the divider drawn
            // in onDraw; flagged cards are raised 20 units above that.
            int startY = designHeight - cardHeight - 95;
            final List<MenuItem> temp = new ArrayList<MenuItem>();

            for (int i = 0; i < hand.size(); i++) {
                Candidate c1 = hand.get(i);
                int yOffset = 0;
                if (c1.isFlagged()) {
                    yOffset = 20;
                }

                // Tapping a card flips the flag on the Candidate itself; the raise is only shown
                // after onTouchEvent calls updateHandCards to rebuild the row.
                ClickListener handListener = new ClickListener() {
                    @Override
                    public void onClick(Object sprite) {
                        Candidate candidate = (Candidate) sprite;
                        candidate.toggleFlag();
                    }
                };

                String imgName = "" + c1.getSuit().toString().toLowerCase().charAt(0);
                Bitmap current= bitmapCache.get(
                        "card_" + toCardRank(c1.getScore()) + imgName);

                temp.add(new MenuItem(scaleX(startX + i * 31), scaleY(startY - yOffset),
                        current, c1, handListener, context));
            }

            handSprites = temp;

            postInvalidate();
        }
    }

    /**
     * Method that does the drawing. Checks if the cards have
     * been loaded and if they have, draw them on the canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set the background color.
        canvas.drawColor(Color.parseColor("#DCDCDC"));
        Paint text = new Paint();
        text.setColor(Color.BLACK);
        text.setTextSize(getPixelSize(R.dimen.gameFontSize));
        canvas.drawText(statusText, 5, scaleY(designHeight - 50), text);

        // Only the status text is drawn until assets are loaded and the session has started.
        if (assetsLoaded.get() && getGameDisplayController().isStarted()) {

            // The sprite lists are read once into locals because other threads may swap them
            // mid-frame.
            final List<MenuItem> handList = handSprites;
            final List<MenuItem> tableList = tableSprites;

            Paint black = new Paint();
            black.setColor(Color.BLACK);

            // Draw dividing line
            canvas.drawLine(0, scaleY(705), scaleX(designWidth), scaleY(705), black);


            // Paint order is hand, table, then buttons, so later items cover earlier ones where
            // they overlap.
            for (int i = 0; i < handList.size(); i++) {
                canvas.drawBitmap(handList.get(i).getBitmap(),
                        handList.get(i).getX(),
                        handList.get(i).getY(), null);
            }


            for (int i = 0; i < tableList.size(); i++) {
                canvas.drawBitmap(tableList.get(i).getBitmap(),
                        tableList.get(i).getX(),
                        tableList.get(i).getY(), null);
            }
            for (int i = 0; i < buttonSprites.size(); i++) {
                canvas.drawBitmap(buttonSprites.get(i).getBitmap(),
                        buttonSprites.get(i).getX(), buttonSprites.get(i).getY(),
                        null);
            }

            Paint topPaint = new Paint();
            topPaint.setColor(Color.BLACK);
            topPaint.setTextSize(getPixelSize(R.dimen.gameFontSize));

            // The top name is centred on the screen's middle at y 120, using the measured text
            // width.
            String topName = getGameDisplayController().getOpponentName(2);
            Rect topBounds = new Rect();

            topPaint.getTextBounds(topName, 0, topName.length(), topBounds);
            canvas.drawText(topName, scaleX(designWidth / 2) - (topBounds.width() / 2), scaleY(120),
                    topPaint);

            Paint leftPaint = new Paint();
            leftPaint.setColor(Color.BLACK);
            leftPaint.setTextSize(getPixelSize(R.dimen.gameFontSize));
            String leftName = getGameDisplayController().getOpponentName(1);
            Rect leftBounds = new Rect();
            leftPaint.getTextBounds(leftName, 0, leftName.length(), leftBounds);
            canvas.save();
            int leftX = scaleX(sideCardWidth + 5);
            int leftY = scaleY(topOffset);
            // The left name is rotated 90 degrees about its anchor, and moving the anchor up by
            // half the text width centres the downward-running text on topOffset.
            leftY = leftY - leftBounds.width() / 2;
            canvas.rotate(90, leftX, leftY);

            canvas.drawText(leftName, leftX, leftY, leftPaint);
            canvas.restore();
            Paint rightPaint = new Paint();
            rightPaint.setColor(Color.BLACK);
            rightPaint.setTextSize(getPixelSize(R.dimen.gameFontSize));
            String rightName = getGameDisplayController().getOpponentName(3);
            Rect rightBounds = new Rect();
            rightPaint.getTextBounds(rightName, 0, rightName.length(), rightBounds);
            canvas.save();
            int rightX = scaleX(designWidth - sideCardWidth - 5);
            int rightY = scaleY(designHeight - topOffset - 25);
            // The right name is rotated -90 so it reads upward; its anchor starts from
            // designHeight - topOffset - 25 and moves up by half the text width.
            rightY = rightY - rightBounds.width() / 2;
            canvas.rotate(-90, rightX, rightY);

            canvas.drawText(rightName, rightX, rightY, rightPaint);
            canvas.restore();
        }
    }


    private int toCardRank(int score){
        // Maps session scores to image ranks: score 0 gives card_3, score 10 gives (12 % 13) + 1 =
        // 13, score 11 gives card_1 and score 12 gives card_2.
        return ((score + 2) % 13) + 1;
    }
    /**
     * Scales a design-space coordinate to screen pixels.
     */
    private int scaleX(int dp) {
        // Example: with widthRatio 2.25, scaleX(170) = round(382.5) = 383.
        return Math.round(dp * widthRatio);
    }

    private int scaleY(int dp) {
        // Same mapping on the vertical axis; every layout y value passes through here.
        return Math.round(dp * heightRatio);
    }

    /**
     * Handles taps on the buttons and on the player's own cards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored before loading, but true is returned either way so the view keeps
        // receiving the gesture.
        if (assetsLoaded.get()) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            final List<MenuItem> handList = handSprites;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Hit tests go from last to first so the sprite painted on top wins; the break
                    // in the button loop does not skip the card loop below, so each ACTION_DOWN
                    // checks both.
                    for (int j = buttonSprites.size() - 1; j >= 0; j--) {
                        if (buttonSprites.get(j).hitTest(x, y) == true) {
                            buttonSprites.get(j).performClick();
                            break;
                        }
                    }

                    for (int i = handList.size() - 1; i >= 0; i--) {
                        if (handList.get(i).hitTest(x, y) == true) {
                            handList.get(
                                    i).performClick();
                            // The row is rebuilt so the toggled card moves up or down at once.
                            updateHandCards();
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP only requests a redraw.
                    invalidate();
                    break;
            }
        }

        return (true);
    }

    private int getPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /** No operation click action */
    ClickListener noOpAction = new ClickListener() {
        @Override
        public void onClick(Object o) {}
    };

    /** Create a new game. */
    private ClickListener newGameAction = new ClickListener() {
        @Override
        public void onClick(Object o) {
            // During an active game, restarting needs confirmation through a dialog; otherwise it
            // happens straight away.
            if (gameDisplayController.isGameActive()) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                restartGame();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setMessage("Start a new game?").
                        setPositiveButton("Yes", listener).
                        setNegativeButton("No", listener).
                        show();
            } else {
                restartGame();
            }
        }
    };

    /** Make the selected move. */
    private ClickListener moveAction = new ClickListener() {
        @Override
        public void onClick(Object o) {
            // Both move and pass are rejected with a toast when it is not this player's turn,
            // without asking the session to play.
            if (!getGameDisplayController().isMyTurn()) {
                Toast.makeText(context, "Not your turn", Toast.LENGTH_SHORT).show();
            } else {
                Hand selectedCards = new Hand();
                Hand cards = getGameDisplayController().getHand();
                // The move is the set of flagged, raised cards, taken in hand order.
                for (Candidate c : cards) {
                    if (c.isFlagged()) {
                        selectedCards.add(c);
                    }
                }

                // Any result other than Success is shown as the enum's text.
                MoveResult r = getGameDisplayController().playMove(Move.playMove(selectedCards));
                if (r != MoveResult.Success) {
                    Toast.makeText(context, r.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /* Sort the hand based on suit or rank */
    ClickListener sortAction = new ClickListener() {
        @Override
        public void onClick(Object o) {
            // Sorting is left to the session; this handler does not rebuild the sprites itself.
            getGameDisplayController().toggleSortOrder();
        }
    };

    /** Pass */
    private ClickListener passAction = new ClickListener() {
        @Override
        public void onClick(Object o) {
            if (!getGameDisplayController().isMyTurn()) {
                Toast.makeText(context, "Not your turn", Toast.LENGTH_SHORT).show();
            } else {
                // Passing sends Move.passMove() and reports failures the same way as a move.
                MoveResult r = getGameDisplayController().playMove(Move.passMove());
                if (r != MoveResult.Success) {
                    Toast.makeText(context, r.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /** UI thread listener of relevant game events */
    GameUiListener gameListener = new GameUiListener() {
        @Override
        public void onUiEvent(GameEvent e) {
            // Events may arrive off the UI thread, so toasts are posted to the main looper and
            // redraws use postInvalidate.
            Handler h = new Handler(Looper.getMainLooper());
            switch (e) {
                // REFRESHUI rebuilds both sprite lists from the session and copies its status
                // line.
                case REFRESHUI:
                    updateHandCards();
                    updateTableCards();
                    setStatusText(getGameDisplayController().getStatusText());
                    postInvalidate();
                    break;
                case DISCONNECTED:
                    h.post(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(GameView.this.context, "Disconnected.", Toast.LENGTH_SHORT).show();
                        }});
                    // returnToMainMenu disconnects and posts the activity switch, so it may run
                    // directly on this thread.
                    returnToMainMenu();
                    break;
                case INCOMPATIBLEVERSION:
                    h.post(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(GameView.this.context, "Incompatible versions detected.",
                                    Toast.LENGTH_SHORT).show();
                        }});
                    returnToMainMenu();
                    break;
                // Sound and vibration follow the "sound" and "vibrate" preferences, both on when
                // unset.
                case PLAYSOUND:
                    if (preferences.getBoolean("sound", true)) {
                        cardFlipSound.start();
                    }
                    break;
                case VIBRATE:
                    if (preferences.getBoolean("vibrate", true)) {
                        vibrator.vibrate(50);
                    }
                    break;
                // An AD event shows the interstitial only if ads are re-armed and one has finished
                // loading; otherwise nothing happens.
                case AD:
                    h.post(new Runnable(){
                        @Override
                        public void run() {
                            if (adsEnabled.get()){
                                if (interstitialAd.isLoaded()){
                                    interstitialAd.show();
                                }
                            }
                        }});
                    break;
            }
        }

    };

    public GameSession getGameDisplayController() {
        return gameDisplayController;
    }

    public void setGameDisplayController(GameSession gameDisplayController) {
        // On the cold-load path the loader thread keeps waiting until this is called, and the game
        // does not start before then.
        this.gameDisplayController = gameDisplayController;
    }
    /**
     * Used for services, dialogs and toasts, and cast to Activity when switching screens.
     */
    Context context;
    private final Vibrator vibrator;
    final MediaPlayer cardFlipSound;
    SharedPreferences preferences;
    public void setGameType(String gameType) {
        this.gameType = gameType;
    }


    public String getGameType() {
        return gameType;
    }
    /**
     * Vertical centre of the side hands in design units, set on the first table layout and used to
     * place the side names.
     */
    int topOffset = 0;

    /**
     * Static so the decoded bitmaps outlive this view; keys are card_<rank><suit letter>, card_b,
     * card_bs, newgame, move, pass and sort.
     */
    static volatile HashMap<String, Bitmap> bitmapCache;

}
