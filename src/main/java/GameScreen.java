/*
 * Runs the game's MIDP canvas and its own thread, which shows a three-stage loading sequence,
 * initializes Game, and then loops until running turns false. Each loop pass routes pointer input,
 * handles the pending key and ticks the game, and each tick repaints synchronously and then sleeps
 * out the rest of frameDelay. Platform key and pointer callbacks only store codes, coordinates,
 * times and flags in static fields. The game thread consumes those fields later, and the one-frame
 * touch flags are cleared after each drawn game frame. paint picks a rotation warning, an overlay,
 * the loading screen or the menu or game scene, drawing through an off-screen image where
 * bufferMode asks for it. The online score reply is split into columns of names and values, and
 * audio and vibration calls are wrapped so they are skipped while paused or disabled.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends CanvasBase implements Runnable {

   public static boolean firstLaunch;
   public static int keyRepeat;
   /**
    * Both fonts are created lazily by run or loadAssets, whichever comes first. The small one
    * serves menus, prompts and overlays, and the large one serves the black full-screen message.
    */
   public static TextRenderer smallFont;
   public static TextRenderer largeFont;
   public static int frameCount;
   /**
    * Holds the key code of '#'; keyPressed maps the -7 key onto it, so both count as the same key.
    */
   public int poundKey;
   /**
    * Filled from MenuInput.getInfo once loading has finished.
    */
   public static String linkUrl;
   /**
    * Set by checkPointerSupport at the start of loadAssets; it chooses the stage-3 prompt text and
    * lets a tap leave that prompt.
    */
   public static boolean hasPointer;
   /**
    * True only inside repaintNow, so the paint it forces draws the strings[13] dialog instead of
    * the scene.
    */
   public static boolean repaintingScreen;
   /**
    * Set for the single frame painted between the loading prompt and initGame, which draws
    * drawStatus.
    */
   public static boolean transitioning;
   /**
    * Copied from scrollBase on each press and added to the screen y when pointerY and Game.touchY
    * are recorded.
    */
   public static int scrollOffset;
   public static boolean touchHeld;
   public static int savedValue;
   /**
    * When it is 1, drawGame shows only the black message; playMusic sets it to 1 while the audio
    * player is being created and to -1 afterwards.
    */
   public static int screenMode;
   /**
    * Collects the keys typed on screen 21 and is emptied once it reaches six characters.
    */
   public static String enteredCode;
   public static boolean okPressed;
   public static boolean showFps;
   public static boolean rightSoftDown;
   public static boolean leftSoftDown;
   /**
    * True when currentKey was produced by remapping a navigation or soft key, so screen 21 does
    * not append it to enteredCode.
    */
   public static boolean syntheticKey;
   /**
    * The main loop in run repeats while this is true; once it turns false, settings are saved and
    * the app exits.
    */
   public static boolean running;
   public static boolean forcePauseCheck;
   /**
    * 0 means no error, 1 to 4 come from "ERROR:" replies, and 5 means the request got no reply; on
    * screen 70 any non-zero value turns a press into a move to screen 62.
    */
   public static int errorCode;
   public Graphics offGraphics;
   public static int modeIndex;
   public static boolean inMenu;
   public static boolean tutorialShown;
   /**
    * '*', '#' and '0' set keyWasDigit and are handled once per press; every other key sets keyHeld
    * and is handled again on each loop pass while it stays in currentKey.
    */
   public static boolean keyWasDigit;
   public static boolean keyHeld;
   /**
    * Holds the mapped key code waiting for the game thread, or 0 when there is none.
    */
   public static int currentKey;
   /**
    * False from keyPressed until handleKey has taken the key, which tells keyReleased whether the
    * key was already acted on.
    */
   public boolean noKeyPending;
   /**
    * When set, processKey clears currentKey right after handling it. keyReleased sets it for a key
    * that has not been handled yet, and handleKey sets it after fire, screen-21 digits and
    * clearing a selection.
    */
   public static boolean redrawNeeded;
   /**
    * Music tracks at or above this index are dropped unless playMusic is forced, in which case
    * track levelLimit itself plays.
    */
   public static int levelLimit;
   public static Image logoImage;
   public static int splashDelay;
   public static String[] textTable;
   public static boolean loadingScreen;
   /**
    * Gives the length of levelData; it is 1 unless changed before initGame.
    */
   public static int levelTotal;
   /**
    * Stage 1 of loading lasts fadeSteps / 2 frames and stage 2 lasts fadeSteps frames; with 10
    * that is 5 frames 2 s apart, then 10 frames 100 ms apart.
    */
   public static int fadeSteps;
   /**
    * Holds the screen id last passed to MenuScreen.setScreen; -1 forces a new call on the next
    * tick.
    */
   public static int lastScreen;
   public static boolean paused;
   public static Random random = new Random();
   public static String bgName;
   /**
    * Selects what drawLoading shows: 1 is the logo over the first image, 2 is the fade-in of the
    * title image, and 3 is the title with the blinking prompt.
    */
   public static byte loadStage;
   public static boolean touchHandled;
   /**
    * Number of '+'-separated columns in the last parsed score reply.
    */
   public static int scoreColumnCount;
   /**
    * Row of onlineName in the shown column, or -1 when it is not found.
    */
   public static int ownRank;
   public static Image loadBackground;
   /**
    * Indexed [column][entry] and filled together with scoreValues by parseScores.
    */
   public static String[][] scoreNames;
   public static int[][] scoreValues;
   public static String onlineName;
   /**
    * True from the first press or drag of a touch until resetInput runs after its release.
    */
   public static boolean dragging;
   /**
    * tapPending and releasePending last one drawn game frame: set by a press or a release in
    * handlePointer, then cleared in resetInput.
    */
   public static boolean tapPending;
   public static boolean releasePending;
   public static boolean soundOn;
   public static int dragStart;
   public static String[] currentNames;
   /**
    * Set when a release arrives before any frame has handled the touch, so touchHeld survives for
    * one more frame and the queries can still see it.
    */
   public static boolean pressPending;
   /**
    * Cached lines of the rotation warning, wrapped once at three quarters of the screen width.
    */
   public String[] wrappedText;
   /**
    * pointerX and pointerY are content coordinates (screen y plus scrollOffset) of the last
    * recorded press, drag or release; routeInput and isInside read them.
    */
   public static int pointerX;
   public static int pointerY;
   /**
    * Allocated by initGame with levelTotal entries; getLevelValue rewrites slot 0 on every read.
    */
   public static short[] levelData;
   public Image offImage;
   /**
    * -1 means not decided yet, 0 means paint directly, and 1 means draw into offImage first and
    * then copy it to the screen.
    */
   public int bufferMode;
   /**
    * Counts down the loading frames; in stage 2 its value also sets the darkness of the overlay.
    */
   public static int fadeCounter;
   public static boolean onlineMenuEnabled;
   /**
    * Vertical shift added to raw pointer y; handlePointer moves it so rawY stays within 0..319.
    */
   public static int scrollBase;
   public static String[] strings;
   public static boolean audioEnabled;
   /**
    * 0 in normal play, 1 after hideNotify, and 2 after showNotify; checkPause turns 2 back into 0
    * on the next key or touch.
    */
   public static int pauseState;
   public static boolean quitRequested;
   /**
    * Target length of one tick in milliseconds; tick sleeps whatever part of it the work did not
    * use.
    */
   public static int frameDelay;
   /**
    * paint draws nothing until run clears this flag.
    */
   public boolean notStarted;
   /**
    * Work time of the last tick, without its sleep, shown in the top bar when showFps is set.
    */
   public long lastFrameMs;
   public Thread gameThread;
   public static long pressTime;
   public static long releaseTime;
   /**
    * Set by the first press and consumed by routeInput, which passes that press to the menu or the
    * game once.
    */
   public static boolean pressed;
   /**
    * tapDone and dragDone let only the first release and the first drag after the last routing
    * write pointerX and pointerY.
    */
   public static boolean tapDone;
   public static boolean dragDone;
   /**
    * deferredRelease, deferredX and deferredY hold a release that came before handleInput had run
    * for its press; handleInput replays it afterwards.
    */
   public static boolean deferredRelease;
   public static int deferredX;
   public static int deferredY;
   /**
    * Cleared by each pointer callback and set by handleInput after routing; a release seen while
    * it is false is deferred.
    */
   public static boolean frameStarted;
   /**
    * -1 means not checked yet, 0 means no and 1 means yes; it is filled once by isSamsungScreen.
    */
   public int isSamsung;
   /**
    * -1 means not probed yet, 0 means no alpha blending and 1 means blending works; supportsAlpha
    * fills it once.
    */
   public static int alphaSupported;
   /**
    * True while a scroll drag on screen 70 is in progress: set by the first handleMenuDrag call of
    * a press and cleared by the release.
    */
   public static boolean dragActive;
   /**
    * These four flags are vibration requests; playPendingVibration turns them into one vibration
    * on the next tick.
    */
   public boolean mediumVibration;
   public boolean shortVibration;
   public boolean touchVibration;
   public boolean longVibration;
   public static boolean vibrationEnabled;
   /**
    * rawX and rawY are the latest touch point in screen coordinates shifted by scrollBase; pressX
    * and pressY keep where the current touch began.
    */
   public static int rawX;
   public static int pressX;
   public static int rawY;
   public static int pressY;
   public static boolean multiplayerEnabled = true;
   public static boolean extraItemEnabled = false;
   public static boolean settingsChanged;
   public static boolean linkPending;

   /**
    * The -1 values mean "not decided yet" and are resolved on first use. The thread is only
    * created here; start() launches it.
    */
   public GameScreen() {
      this.isSamsung = -1;
      this.bufferMode = -1;
      this.offImage = null;
      this.offGraphics = null;
      this.notStarted = true;
      this.poundKey = 35;
      this.noKeyPending = true;
      this.gameThread = new Thread(this);
   }

   /**
    * serviceRepaints blocks until paint has returned, so the flag is cleared only after the
    * strings[13] dialog is on screen, for example before a long map load.
    */
   public static void repaintNow() {
      repaintingScreen = true;
      NET_Lizard.canvas.repaint();
      NET_Lizard.canvas.serviceRepaints();
      repaintingScreen = false;
   }

   private static void updateLogic() {
      Game.update();
   }

   /**
    * Resets selectedColumn and errorCode, then sends onlineName, the create flag and the value
    * through TouchHandler.connection.request.
    */
   public static final void requestScores(int value, boolean create) {
      MenuScreen.selectedColumn = 0;
      errorCode = 0;
      String response;
      if((response = TouchHandler.connection.request(onlineName, create, value)) == null) {
         errorCode = 5;
      } else {
         // Replies under 150 characters that start with "ERROR:" are errors, and the message is
         // read from index 7 (empty when the reply ends before it). The codes are 1 for user
         // exists, 2 for creating user, 3 for not all data and 4 for cannot get user data; an
         // unknown message leaves 0. Longer replies always go to parseScores.
         if(response.length() < 150 && response.substring(0, Math.min(6, response.length())).equals("ERROR:")) {
            String message;
            if((message = response.substring(Math.min(7, response.length()), response.length())).equals("USER EXISTS")) {
               errorCode = 1;
            }

            if(message.equals("CREATING USER")) {
               errorCode = 2;
            }

            if(message.equals("NOT ALL DATA EXISTS")) {
               errorCode = 3;
            }

            if(message.equals("CANNOT GET USER DATA")) {
               errorCode = 4;
            }

         } else {
            parseScores(response);
         }
      }
   }

   public static final int randomInt(int bound) {
      // Keeps the result in 0..bound-1; for example nextInt -7 with bound 4 gives remainder -3,
      // which becomes 3. A bound of 0 throws ArithmeticException.
      return Math.abs(random.nextInt() % bound);
   }

   /**
    * One game frame: sleeps 33 ms while paused; otherwise it vibrates if asked, updates, syncs the
    * screen, repaints and sleeps out frameDelay.
    */
   private void tick() {
      long start = System.currentTimeMillis();
      if(paused) {
         try {
            Thread.sleep(33L);
         } catch (Exception ex) {
            ;
         }
      } else {
         this.playPendingVibration();
         // Game advances only while MenuScreen.menuActive is false.
         if(!MenuScreen.menuActive) {
            updateLogic();
         }

         if(lastScreen != MenuScreen.screenId) {
            syncScreen();
         }

         if(MenuScreen.menuActive) {
            MenuScreen.waitForConnection();
         }

         // serviceRepaints makes the paint finish inside the timed span. For example, work taking
         // 30 ms with a delay of 77 sleeps 47 ms, and 90 ms of work sleeps nothing.
         this.repaint();
         this.serviceRepaints();
         long elapsed = System.currentTimeMillis() - start;
         this.lastFrameMs = elapsed;
         long delay = frameDelay;
         ++frameCount;
         if(elapsed < delay) {
            try {
               Thread.sleep(delay - elapsed);
            } catch (Exception ex) {
               ;
            }
         }

      }
   }

   /**
    * TouchHandler's range is set to 0..320 with any error ignored, and then its main screen opens
    * over Game.background; showOptions does the same for the options screen.
    */
   public static final void showMainMenu() {
      try {
         TouchHandler.setRange(0, 320);
      } catch (Exception ex) {
         ;
      }

      if(quitRequested) {
         ;
      }

      TouchHandler.openMain(Game.background);
   }

   public static final void showOptions() {
      try {
         TouchHandler.setRange(0, 320);
      } catch (Exception ex) {
         ;
      }

      if(quitRequested) {
         ;
      }

      TouchHandler.openOptions(Game.background);
   }

   /**
    * Shifts bind looser than subtraction, so 320 - boxHeight >> 1 means (320 - boxHeight) / 2. A
    * font 16 pixels tall gives a white band from y 144 to 176 with black lines on its edges.
    */
   private static void drawDialog(Graphics graphics) {
      String text = strings[13];
      int boxHeight = smallFont.getHeight() * 2;
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.fillRect(0, 320 - boxHeight >> 1, 240, boxHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 320 - boxHeight >> 1, 240, 1);
      graphics.fillRect(0, (320 - boxHeight >> 1) + boxHeight, 240, 1);
      smallFont.drawString(graphics, text, 240 - smallFont.stringWidth(text) >> 1, 320 - smallFont.getHeight() >> 1, 20);
   }

   private static boolean isInside(int x, int y, int width, int height) {
      // The inequalities are strict, so a point exactly on the rectangle's edge is outside.
      return pointerX > x && pointerX < x + width && pointerY > y && pointerY < y + height;
   }

   private static void syncScreen() {
      if(lastScreen != MenuScreen.screenId) {
         // lastScreen is updated before setScreen is called, so if setScreen changes screenId
         // again, the mismatch is caught on the next tick.
         lastScreen = MenuScreen.screenId;
         MenuScreen.setScreen((byte)MenuScreen.screenId);
      }

   }

   // Compares two characters, optionally ignoring Latin and Cyrillic case.
   private static boolean charMatch(char first, char second, boolean ignoreCase) {
      // For example, 'a' (97) and 'A' (65) match only when ignoreCase is set; the Cyrillic upper
      // range 1040-1071 pairs with 1072-1103 at the same offset of 32.
      return first == second?true:(ignoreCase?(first >= 65 && first <= 90 && second >= 97 && second <= 122 && first - 65 == second - 97?true:(first >= 97 && first <= 122 && second >= 65 && second <= 90 && first - 97 == second - 65?true:(first >= 1040 && first <= 1071 && second >= 1072 && second <= 1103 && first - 1040 == second - 1072?true:first >= 1072 && first <= 1103 && second >= 1040 && second <= 1071 && first - 1072 == second - 1040))):false);
   }

   /**
    * Fills the whole 240x320 screen black and centers strings[13] in the large font; it is drawn
    * while screenMode is 1.
    */
   private static void drawBlackMessage(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      largeFont.drawString(graphics, strings[13], 240 - largeFont.stringWidth(strings[13]) >> 1, 320 - largeFont.getHeight() >> 1, 20);
   }

   public final void start() {
      // Thread.start may run only once per thread, so start must be called a single time.
      Display.getDisplay(NET_Lizard.instance).setCurrent(this);
      this.gameThread.start();
   }

   /**
    * Clears the pending key so a key held while the canvas was hidden is not replayed, and stops
    * audio; pauseState 1 waits for showNotify.
    */
   public final void hideNotify() {
      paused = true;

      try {
         pauseState = 1;
         currentKey = 0;
         this.noKeyPending = true;
         redrawNeeded = false;
         stopAudio();
      } catch (Exception ex) {
         ;
      }

      super.hideNotify();
   }

   public static final String getLabel() {
      return "aa";
   }

   public static final int getLevelValue(int index) {
      // Slot 0 is refreshed on every call as episodeNumber * 10 + levelNumber (3 and 4 give 34).
      // levelData exists only after initGame and has levelTotal entries.
      levelData[0] = (short)(Game.episodeNumber * 10 + Game.levelNumber);
      return levelData[index];
   }

   /**
    * Runs on the platform event thread and only stores the mapped key for the game thread. If
    * mapKeyCode fails, the raw code is kept; MenuInput and TouchHandler may consume the key first.
    */
   public final void keyPressed(int keyCode) {
      try {
         keyCode = CanvasBase.mapKeyCode(keyCode);
      } catch (Exception ex) {
         ;
      }

      checkPause();
      if(MenuInput.handleKey(keyCode)) {
         return;
      }

      if(TouchHandler.handleKey(keyCode)) {
         return;
      }

      // -1 becomes 50 ('2'), -2 becomes 56 ('8'), -3 becomes 52 ('4'), -4 becomes 54 ('6'), -5 and
      // -6 become 53 ('5') and -7 becomes '#'. -5 alone leaves syntheticKey false, so on screen 21
      // it still types a 5.
      syntheticKey = false;
      // map the navigation and soft keys onto the digit keys
      if(keyCode == -1) {
         keyCode = 50;
         syntheticKey = true;
      }

      if(keyCode == -2) {
         keyCode = 56;
         syntheticKey = true;
      }

      if(keyCode == -3) {
         keyCode = 52;
         syntheticKey = true;
      }

      if(keyCode == -4) {
         keyCode = 54;
         syntheticKey = true;
      }

      if(keyCode == -6) {
         syntheticKey = true;
      }

      if(keyCode == -6 || keyCode == -5) {
         keyCode = 53;
      }

      if(keyCode == -7) {
         keyCode = this.poundKey;
         syntheticKey = true;
      }

      // '*' (42), '#' and '0' (48) are one-shot keys; every other key repeats while held.
      if(keyCode != 42 && keyCode != this.poundKey && keyCode != 48) {
         keyHeld = true;
         keyWasDigit = false;
      } else {
         keyWasDigit = true;
         keyHeld = false;
      }

      this.noKeyPending = false;
      currentKey = keyCode;
   }

   /**
    * If the key was already handled, it is cleared at once. Otherwise redrawNeeded makes
    * processKey clear it after its single handling, so a press shorter than one loop pass still
    * acts once.
    */
   public final void keyReleased(int keyCode) {
      if(MenuInput.handleKeyRelease()) {
         return;
      }

      if(TouchHandler.handleKeyRelease()) {
         return;
      }

      if(this.noKeyPending) {
         currentKey = 0;
         return;
      }

      redrawNeeded = true;
   }

   private final void handleKey() {
      // Marking the key as taken first lets a release that arrives during handling clear
      // currentKey directly.
      this.noKeyPending = true;
      boolean left = false;
      boolean right = false;
      boolean up = false;
      boolean down = false;
      boolean fire = false;
      // On screen 21 a real '#' appends "#", and any other real key appends currentKey - 48, so
      // '7' (55) adds "7". Six or more characters empty the code again; for example "12345"
      // followed by '6' resets it to "".
      if(MenuScreen.screenId == 21) {
         okPressed = false;
         if(currentKey == 35 && !syntheticKey) {
            enteredCode = (new StringBuffer()).append(enteredCode).append("#").toString();
         } else if(!syntheticKey) {
            enteredCode = (new StringBuffer()).append(enteredCode).append(currentKey - 48).toString();
            redrawNeeded = true;
         }

         if(enteredCode.length() >= 6) {
            enteredCode = "";
         }
      }

      // '2', '4', '6' and '8' set directions and '5' sets fire. '7' runs the left soft action only
      // while a soft key is down, and '9' calls onBack while a soft key is down and refreshes the
      // map in every case.
      switch(currentKey) {
      case 50:
         up = true;
         break;
      case 52:
         left = true;
         break;
      case 53:
         okPressed = true;
         fire = true;
         break;
      case 54:
         right = true;
         break;
      case 55:
         if(!leftSoftDown && !rightSoftDown) {
            break;
         }

         MenuScreen.onSoftLeft();
         break;
      case 56:
         down = true;
         break;
      case 57:
         if(leftSoftDown || rightSoftDown) {
            MenuScreen.onBack();
         }

         Game.refreshMap();
         break;
      default:
         break;
      }

      // '0' on screen 2 steps mapIndex through 0..mapCount-1, wrapping back to 0. repaintNow
      // first puts the strings[13] dialog on screen while the reload runs.
      if(currentKey == 48 && MenuScreen.screenId == 2) {
         Game.mapIndex++;
         if(Game.mapIndex >= Game.mapCount) {
            Game.mapIndex = 0;
         }

         repaintNow();
         Game.loadMap();
         Game.resetRound();
         Game.refreshMap();
      } else {
         // '#' closes an open popup and then falls through to the handling below. Otherwise it
         // clears a selection during play, or on screen 2 toggles MenuScreen.menuActive; both of
         // those cases return at once.
         if(currentKey == 35) {
            if(Game.popupActive) {
               Game.setPopupActive(false);
               Game.closePopup();
               MenuScreen.screenId = 2;
            } else {
               if(!MenuScreen.menuActive && Game.selectedItem != -1) {
                  Game.selectedItem = -1;
                  redrawNeeded = true;
                  return;
               }

               if(MenuScreen.screenId == 2) {
                  MenuScreen.menuActive = !MenuScreen.menuActive;
                  return;
               }
            }
         }

         // In the menu, directions and fire go to MenuScreen; '#' also reaches onBack here,
         // including after it has closed a popup.
         if(MenuScreen.menuActive) {
            if(up) {
               MenuScreen.onKeyUp();
            }

            if(down) {
               MenuScreen.onKeyDown();
            }

            if(left) {
               MenuScreen.onKeyLeft();
            }

            if(right) {
               MenuScreen.onKeyRight();
            }

            if(fire) {
               MenuScreen.onSoftLeft();
               redrawNeeded = true;
            }

            if(currentKey == 35) {
               MenuScreen.onBack();
            }

         } else {
            // Movement and fire are ignored while Game.inputLock is non-zero.
            if(Game.inputLock == 0) {
               if(up) {
                  Game.moveUp();
               }

               if(down) {
                  Game.moveDown();
               }

               if(left) {
                  Game.moveLeft();
               }

               if(right) {
                  Game.moveRight();
               }

               if(fire) {
                  Game.fire();
                  redrawNeeded = true;
               }
            }

         }
      }
   }

   /**
    * Unless redrawNeeded is set, currentKey survives handling, so a held key is handled again on
    * the next loop pass.
    */
   private final void processKey() {
      this.handleKey();
      if(redrawNeeded) {
         currentKey = 0;
         redrawNeeded = false;
      }

   }

   public static final int getLevelTotal() {
      return levelTotal;
   }

   /**
    * levelData must exist before the Game initializers run. Game.menuState is then restored from
    * previousMenuState.
    */
   private static void initGame() {
      levelData = new short[levelTotal];
      Game.initTables();
      Game.initGraphics();
      Game.initSounds();
      Game.initLevels();
      Game.initMenus();
      Game.initState();
      Game.menuState = Game.previousMenuState;
   }

   /**
    * Three timed stages drawn by drawLoading, then a wait for input, then initGame. Pointer
    * support is checked first because stage 3 picks its prompt by hasPointer.
    */
   private static void loadAssets() {
      checkPointerSupport();
      fadeCounter = fadeSteps >> 1;
      loadingScreen = true;

      // A failed load leaves the image null; drawing it then throws inside paint, whose catch
      // drops that frame.
      try {
         loadBackground = Storage.loadImage("lz");
         logoImage = Storage.loadImage("ld");
      } catch (Exception ex) {
         ;
      }

      loadStage = 1;

      // show the logo for a few slow frames
      while(--fadeCounter >= 0) {
         NET_Lizard.canvas.repaint();
         NET_Lizard.canvas.serviceRepaints();

         try {
            Thread.sleep(2000L);
         } catch (Exception ex) {
            ;
         }
      }

      try {
         loadBackground = Storage.loadImage("or1");
      } catch (Exception ex) {
         ;
      }

      loadStage = 2;
      fadeCounter = fadeSteps;

      // fade the title picture in
      while(--fadeCounter >= 0) {
         NET_Lizard.canvas.repaint();
         NET_Lizard.canvas.serviceRepaints();

         try {
            Thread.sleep(100L);
         } catch (Exception ex) {
            ;
         }
      }

      if(smallFont == null) {
         smallFont = TextRenderer.create();
      }

      if(largeFont == null) {
         largeFont = TextRenderer.create("0");
      }

      // strings becomes the text table used elsewhere: 13 for the status message, and 80 and 81
      // for the key and touch prompts.
      String text = Storage.textUtil.loadResource("tm");
      strings = Storage.textUtil.wrapText(text, smallFont, 0, false);
      MenuScreen.font = smallFont;
      loadStage = 3;
      // Input is cleared before the wait, so an earlier key or tap cannot skip the prompt.
      currentKey = 0;
      pressed = false;

      // wait for a tap or the fire key
      while((!hasPointer || !pressed) && currentKey != 53) {
         ++frameCount;
         NET_Lizard.canvas.repaint();
         NET_Lizard.canvas.serviceRepaints();

         try {
            Thread.sleep(100L);
         } catch (Exception ex) {
            ;
         }
      }

      // One frame of drawStatus is shown before the images are released and initGame runs.
      transitioning = true;
      NET_Lizard.canvas.repaint();
      NET_Lizard.canvas.serviceRepaints();
      transitioning = false;
      logoImage = null;
      loadBackground = null;
      loadingScreen = false;
      Game.background = null;
      initGame();

      System.gc();

      // Cleared again so the tap or key that ended the prompt is not passed on to the game.
      currentKey = 0;
      pressed = false;
   }

   public static final void playRandomSound() {
      // Picks one of sounds 0..3, only while running and not between a hide and the first input
      // after a show.
      if(!paused && pauseState == 0) {
         try {
            playSound(Math.abs(random.nextInt() % 4));
         } catch (Exception ex) {
            ;
         }

      }
   }

   public static void playLose() {
      if(audioEnabled) {
         AudioPlayer.playEffect("lose");
      }
   }

   public static void playWin() {
      if(audioEnabled) {
         AudioPlayer.playEffect("win");
      }
   }

   public static final String getText(int index) {
      // Returns "" while no table is loaded.
      return textTable == null?"":textTable[index];
   }

   /**
    * Runs after each drawn game frame. Touch flags last one frame: a release ends dragging, and
    * touchHandled lets a later release drop touchHeld at once. An unhandled release that has now
    * been seen ends the hold.
    */
   private static void resetInput() {
      if(releasePending) {
         dragging = false;
      }

      tapPending = false;
      releasePending = false;
      touchHandled = true;
      if(pressPending) {
         touchHeld = false;
      }

   }

   /**
    * menuState is set to 16 during endGame and saveSettings and restored at the end. In game mode
    * 2 the network is closed instead of calling returnToMenu.
    */
   private static void returnToTitle() {
      MenuScreen.menuActive = true;
      MenuScreen.screenId = 1;
      Game.menuState = 16;
      Game.endGame();
      Game.saveSettings(173);
      if(Game.gameMode != 2) {
         Game.returnToMenu(true, (byte)1);
      }

      MenuScreen.screenId = 1;
      if(Game.gameMode == 2) {
         Game.network.close();
      }

      Game.menuState = Game.previousMenuState;
   }

   public final void paint(Graphics graphics) {
      if(!this.notStarted) {
         try {
            // The buffer mode is decided on the first paint: off-screen drawing is used only when
            // isSamsungScreen is true and the canvas is not double buffered.
            if(this.bufferMode < 0) {
               this.bufferMode = 0;
               if(this.isSamsungScreen() && !this.isDoubleBuffered()) {
                  this.bufferMode = 1;
               }
            }

            if(this.bufferMode > 0) {
               if(this.offImage == null) {
                  // The off-screen image is a fixed 240x320, matching the layout constants used
                  // throughout the drawing code.
                  this.offImage = Image.createImage(240, 320);
               }

               if(this.offGraphics == null) {
                  this.offGraphics = this.offImage.getGraphics();
               }

               this.drawFrame(this.offGraphics);
               graphics.drawImage(this.offImage, 0, 0, 20);
               return;
            }

            this.drawFrame(graphics);
         } catch (Exception ex) {
            ;
         }

      }
   }

   /**
    * Priority: rotation warning, then transition, dialog, loading and finally the game. Only the
    * game branch calls resetInput, so touch flags survive loading and overlay frames.
    */
   private void drawFrame(Graphics graphics) {
      if(!this.drawRotationWarning(graphics, 16777215, smallFont)) {
         if(transitioning) {
            drawStatus(graphics);
         } else if(repaintingScreen) {
            drawDialog(graphics);
         } else if(loadingScreen) {
            drawLoading(graphics);
         } else {
            this.drawGame(graphics);
            resetInput();
         }
      }
   }

   private void drawGame(Graphics graphics) {
      try {
         // MenuInput and TouchHandler screens take over the whole frame when they draw.
         if(MenuInput.draw(graphics)) {
            return;
         }

         if(TouchHandler.draw(graphics)) {
            return;
         }

         if(screenMode == 1) {
            drawBlackMessage(graphics);
            return;
         }

         if(MenuScreen.menuActive) {
            MenuScreen.render(graphics);
         } else {
            Game.drawScene(graphics);
         }

         // The top bar shows the last tick's work time in milliseconds.
         if(showFps) {
            graphics.setClip(0, 0, 240, 320);
            int barHeight = smallFont.getHeight() + 5;
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, barHeight);
            smallFont.drawString(graphics, (new StringBuffer()).append(" ").append(this.lastFrameMs).toString(), 2, barHeight - smallFont.getHeight() >> 1, 20);
         }
      } catch (Exception ex) {
         System.out.println("ss");
      }

   }

   private static void drawLoading(Graphics graphics) {
      int boxHeight;
      if(loadStage == 3) {
         graphics.drawImage(loadBackground, 240 - loadBackground.getWidth() >> 1, 160 - (loadBackground.getHeight() >> 1), 20);
         // The prompt band is hidden when frameCount is a multiple of 8, so it shows on 7 of every
         // 8 frames; for example, frames 8 and 16 are blank.
         if((frameCount & 7) != 0) {
            boxHeight = smallFont.getHeight() + (smallFont.getHeight() >> 1);
            CanvasBase.fillTransparent(graphics, 0, 320 - boxHeight >> 1, 240, boxHeight, 16777215, 200);
            String prompt = strings[hasPointer?81:80];
            smallFont.drawString(graphics, prompt, 240 - smallFont.stringWidth(prompt) >> 1, 320 - smallFont.getHeight() >> 1, 20);
         }
      }

      if(loadStage == 1) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(loadBackground, 240 - loadBackground.getWidth() >> 1, 160 - (loadBackground.getHeight() >> 1), 20);
         // The logo's top sits three logo heights above the bottom; for example, a logo 20 pixels
         // tall is drawn at y 260.
         graphics.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 320 - logoImage.getHeight() * 3, 20);
      }

      if(loadStage == 2) {
         graphics.drawImage(loadBackground, 0, 0, 20);
         // The darkening overlay needs working alpha, so without it the title image appears at
         // once.
         if(supportsAlpha() && fadeCounter > 0) {
            CanvasBase.fillTransparent(graphics, 0, 0, 240, 320, 0, fadeCounter * 256 / fadeSteps);
         }
      }

   }

   // Splits one '/'-separated column; each entry holds a label after '.' and a value after '*'.
   private static void parseScoreColumn(String source, String[][] labels, int[][] values, int column) {
      String label = "";
      int length = source.length();
      int start = 0;
      int index = 0;
      int value = 0;
      int count = 0;

      // The first pass counts entries as each '/' plus the final character; "1. A *5/2. B *7" has
      // a '/' at index 7 and ends at index 14, giving 2 entries.
      for(int pos = 0; pos < length; ++pos) {
         if(source.charAt(pos) == 47 || pos == length - 1) {
            ++count;
         }
      }

      labels[column] = new String[count];
      values[column] = new int[count];

      for(int pos = 0; pos < length; ++pos) {
         if(source.charAt(pos) == 47 || pos == length - 1) {
            // For a final entry without a trailing '/', pos moves to the end so that entry's last
            // digit is kept; this also ends the loop.
            if(pos == length - 1 && source.charAt(pos) != 47) {
               pos = length;
            }

            int scan;
            // Scans back to '*' and parses the digits after it. In "1. A *5", '*' is at 5 and the
            // value is 5, and labelEnd becomes 4, the space before '*'.
            for(scan = pos - 1; scan > start; --scan) {
               if(source.charAt(scan) == 42) {
                  value = Integer.parseInt(source.substring(scan + 1, pos));
                  --scan;
                  break;
               }
            }

            int labelEnd = scan;

            // The label starts two characters after '.', so "1. A *5" gives substring(3, 4), which
            // is "A". An entry without '*' or '.' keeps the value or label of the entry before it.
            for(; scan > start; --scan) {
               if(source.charAt(scan) == 46) {
                  label = source.substring(scan + 2, labelEnd);
                  break;
               }
            }

            labels[column][index] = label;
            values[column][index] = value;
            start = pos + 1;
            ++index;
         }
      }

   }

   /**
    * On first use the player is created and the sounds are loaded; nothing plays while audio is
    * off or paused.
    */
   private static void playSound(int sound) {
      if(!audioEnabled) {
         return;
      }

      if(!paused && pauseState == 0) {
         if(AudioPlayer.player == null) {
            AudioPlayer.init(NET_Lizard.canvas);
            if(AudioPlayer.sounds == null) {
               AudioPlayer.load();
            }
         }

         AudioPlayer.playSound(sound);
      }

   }

   public final void pointerDragged(int x, int y) {
      handleDrag(x, y);
      handlePointer(x, y, false, false, true);
   }

   /**
    * Only the first drag since the last routing records its position, except on screen 70 or in a
    * popup during play, where every drag updates it.
    */
   private static void handleDrag(int x, int y) {
      int shiftedY = y + scrollOffset;
      frameStarted = false;
      if(!dragDone) {
         pointerX = x;
         pointerY = shiftedY;
         Game.touchX = x;
         Game.touchY = shiftedY;
         dragDone = true;
      }

      if(MenuScreen.screenId == 70 || Game.popupActive && !MenuScreen.menuActive) {
         pointerX = x;
         pointerY = shiftedY;
         Game.touchX = x;
         Game.touchY = shiftedY;
      }

   }

   public final void pointerPressed(int x, int y) {
      handlePress(x, y);
      handlePointer(x, y, true, false, false);
   }

   /**
    * scrollOffset is synced from scrollBase before the y is shifted. Only the first press before
    * routeInput consumes pressed is recorded.
    */
   private static void handlePress(int x, int y) {
      scrollOffset = scrollBase;
      int shiftedY = y + scrollOffset;
      frameStarted = false;
      if(!pressed) {
         pointerX = x;
         pointerY = shiftedY;
         Game.touchX = x;
         Game.touchY = shiftedY;
         pressed = true;
      }

   }

   public final void pointerReleased(int x, int y) {
      handleRelease(x, y);
      handlePointer(x, y, false, true, false);
   }

   private static void handleRelease(int x, int y) {
      // a release arriving before the frame has handled the press is replayed later
      if(!frameStarted) {
         deferredX = x;
         deferredY = y;
         deferredRelease = true;
      } else {
         // The release position is written once per routing; the press and any scroll drag end
         // here.
         int shiftedY = y + scrollOffset;
         if(!tapDone) {
            pointerX = x;
            pointerY = shiftedY;
            Game.touchX = x;
            Game.touchY = shiftedY;
            tapDone = true;
         }

         dragActive = false;
         pressed = false;
      }

   }

   /**
    * After the canvas comes back (state 2), the first key or touch clears the pause. On screens
    * other than 2, 5, 6 and 8 it then plays a random sound, which needs pauseState to be 0 first.
    */
   private static void checkPause() {
      if(pauseState >= 2) {
         pauseState = 0;

         try {
            if(!inMenu && MenuScreen.screenId != 2 && MenuScreen.screenId != 5 && MenuScreen.screenId != 6 && MenuScreen.screenId != 8) {
               playRandomSound();
            }
         } catch (Exception ex) {
            ;
         }

      }
   }

   private final boolean drawRotationWarning(Graphics graphics, int color, TextRenderer font) {
      int width = this.getWidth();
      int height = this.getHeight();
      // The warning shows when the canvas's width is nearer screenHeight and its height nearer
      // screenWidth. For example, a 240x320 screen with a 320x240 canvas gives 0 < 80 on both
      // tests.
      if(!(Math.abs(screenWidth() - height) < Math.abs(screenWidth() - width) && Math.abs(screenHeight() - width) < Math.abs(screenHeight() - height))) {
         return false;
      } else {
         int screenW = screenWidth();
         int screenH = screenHeight();
         // Text comes from the "rot_scr_err" resource, with a built-in English sentence as the
         // fallback.
         if(this.wrappedText == null || this.wrappedText.length <= 0) {
            try {
               this.wrappedText = Storage.textUtil.wrapText(Storage.textUtil.loadResource("rot_scr_err"), font, screenW * 3 >> 2, true);
            } catch (Exception ex) {
               ;
            }
         }

         if(this.wrappedText == null || this.wrappedText.length <= 0) {
            try {
               this.wrappedText = Storage.textUtil.wrapText("This screen orientation is not supported.  Please adjust your screen position to continue.", font, screenW * 3 >> 2, true);
            } catch (Exception ex) {
               ;
            }
         }

         graphics.setClip(0, 0, screenW, screenH);
         graphics.setColor(color);
         graphics.fillRect(0, 0, screenW, screenH);
         if(this.wrappedText != null) {
            int lineStep = font.getHeight() * 2;
            // The block height is n line steps less the gap after the last line. With a font 16
            // tall, spacing 2 and 3 lines: 96 - 18 = 78, so the first line starts at (320 - 78) /
            // 2 = 121.
            int lineY = screenH - (lineStep * this.wrappedText.length - (lineStep - (font.getHeight() - font.spacing))) >> 1;

            for(int line = 0; line < this.wrappedText.length; ++line) {
               int lineX = screenW - font.stringWidth(this.wrappedText[line]) >> 1;
               font.drawString(graphics, this.wrappedText[line], lineX, lineY, 20);
               lineY += lineStep;
            }

            // True whenever the orientation is wrong, even without text, so drawFrame draws
            // nothing else over the warning.
            return true;
         } else {
            return true;
         }
      }
   }

   public final void run() {
      // Clearing this first lets paint start drawing the loading stages.
      this.notStarted = false;
      if(smallFont == null) {
         smallFont = TextRenderer.create();
      }

      if(largeFont == null) {
         largeFont = TextRenderer.create("0");
      }

      MenuInput.init(this, largeFont);
      forcePauseCheck = MenuInput.updateFlag(forcePauseCheck);
      if(MenuInput.shouldExit()) {
         NET_Lizard.exit();
      } else {
         loadAssets();
         linkUrl = MenuInput.getInfo();
         onlineMenuEnabled = MenuInput.isEnabled();

         try {
            if(AudioPlayer.player == null) {
               AudioPlayer.init(NET_Lizard.canvas);
            }

            if(AudioPlayer.sounds == null) {
               AudioPlayer.load();
            }
         } catch (Exception ex) {
            ;
         }

         TouchHandler.init(this, smallFont);
         currentKey = 0;

         while(running) {
            // The argument tells MenuInput whether a gameplay screen is showing. lastScreen -1
            // forces a screen sync on the next tick after returning to the title.
            if(forcePauseCheck && MenuInput.shouldRestart(!inMenu && MenuScreen.screenId != 2 && MenuScreen.screenId != 5 && MenuScreen.screenId != 6 && MenuScreen.screenId != 8)) {
               lastScreen = -1;
               returnToTitle();
               inMenu = false;
            }

            // While a MenuInput screen is active, the loop only repaints at about 77 ms per frame
            // plus 7 ms, with no input handling and no ticks.
            if(MenuInput.isActive()) {
               long start = System.currentTimeMillis();
               this.repaint();
               this.serviceRepaints();
               long elapsed = System.currentTimeMillis() - start;
               long delay = 77L;
               if(elapsed < delay) {
                  try {
                     Thread.sleep(delay - elapsed);
                  } catch (Exception ex) {
                     ;
                  }
               }

               try {
                  Thread.sleep(7L);
               } catch (Exception ex) {
                  ;
               }
               continue;
            }

            // A short sleep on each pass gives the event thread time to deliver key and pointer
            // callbacks.
            try {
               Thread.sleep(7L);
            } catch (Exception ex) {
               ;
            }

            this.handleInput();
            if(currentKey != 0) {
               // One-shot keys are handled once and then lose keyWasDigit; held keys go on through
               // keyHeld until their release clears currentKey.
               if(keyWasDigit || keyHeld) {
                  this.processKey();
                  keyWasDigit = false;
               }
            } else {
               // keyRepeat is cleared whenever no key is pending.
               keyRepeat = 0;
            }

            this.tick();
         }

         // Reached only after running is cleared: settings are saved and storage is released
         // before exit.
         Game.saveSettings(173);
         Storage.closing = true;
         Storage.release();
         NET_Lizard.exit();
      }
   }

   /**
    * Searches for part anywhere in text using charMatch. Null input or an empty part returns
    * false.
    */
   private static boolean containsText(String text, String part, boolean ignoreCase) {
      if(text != null && part != null) {
         if(text.length() < part.length()) {
            return false;
         } else {
            int matched = 0;

            for(int pos = 0; pos < text.length() && matched < part.length(); ++pos) {
               if(charMatch(text.charAt(pos), part.charAt(matched), ignoreCase)) {
                  ++matched;
                  if(matched >= part.length()) {
                     return true;
                  }
               } else {
                  // A mismatch rewinds pos so that matching restarts one past where the failed
                  // partial match began: in "aab" looking for "ab", the 'a' at index 1 gets
                  // matched again.
                  pos -= matched;
                  matched = 0;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   // Splits the '+'-separated server reply into menu columns.
   private static void parseScores(String source) {
      // Example: "1. A *5/2. B *7+1. C *9" gives two columns, the first holding A and B.
      // scoreColumnCount, scoreNames and scoreValues are replaced, then column 0 is searched for
      // onlineName.
      int length = source.length();
      int count = 0;
      int start = 0;

      int pos;
      // Columns are counted as each '+' plus the final character.
      for(pos = 0; pos < length; ++pos) {
         if(source.charAt(pos) == 43 || pos == length - 1) {
            ++count;
         }
      }

      scoreColumnCount = count;
      scoreNames = new String[scoreColumnCount][];
      scoreValues = new int[scoreColumnCount][];
      int column = 0;

      for(pos = 0; pos < length; ++pos) {
         if(source.charAt(pos) == 43 || pos == length - 1) {
            // The final segment keeps its last character unless that character is the '+' itself.
            if(pos == length - 1 && source.charAt(pos) != 43) {
               parseScoreColumn(source.substring(start, pos + 1), scoreNames, scoreValues, column++);
            } else {
               parseScoreColumn(source.substring(start, pos), scoreNames, scoreValues, column++);
            }

            start = pos + 1;
         }
      }

      selectScoreTable(0);
   }

   public static final void selectScoreTable(int column) {
      try {
         if(scoreNames != null && scoreValues != null) {
            if(scoreNames[column] != null && scoreValues[column] != null) {
               currentNames = scoreNames[column];
               // ownRank stays -1 when onlineName matches no name of the column. An
               // out-of-range column is swallowed and leaves currentNames unchanged.
               ownRank = -1;

               for(int i = 0; i < currentNames.length; ++i) {
                  if(onlineName.equals(currentNames[i])) {
                     ownRank = i;
                     return;
                  }
               }
            }
         }
      } catch (Exception ex) {
         ;
      }

   }

   /**
    * Moves pauseState from 1 to 2 so that checkPause acts on the next input, and lets tick run
    * again.
    */
   public final void showNotify() {
      super.showNotify();
      paused = false;

      try {
         if(pauseState == 1) {
            ++pauseState;
         }
      } catch (Exception ex) {
         ;
      }

   }

   /**
    * Draws the same centered band as drawDialog, but without border lines or a clip reset.
    */
   private static void drawStatus(Graphics graphics) {
      String text = strings[13];
      graphics.setColor(16777215);
      graphics.fillRect(0, 320 - smallFont.getHeight() * 2 >> 1, 240, smallFont.getHeight() * 2);
      smallFont.drawString(graphics, text, 240 - smallFont.stringWidth(text) >> 1, 320 - smallFont.getHeight() >> 1, 20);
   }

   private static void playMusic(int track, boolean forceLast) {
      if(paused || pauseState != 0) {
         return;
      }

      // With levelLimit 6, track 7 is dropped unless forceLast is set, which plays track 6
      // instead.
      if(forceLast || track < levelLimit) {
         if(audioEnabled) {
            // While the player is created, the black message is forced on screen, followed by a
            // 300 ms wait.
            if(AudioPlayer.player == null) {
               screenMode = 1;
               NET_Lizard.canvas.repaint();
               NET_Lizard.canvas.serviceRepaints();
               AudioPlayer.init(NET_Lizard.canvas);

               try {
                  Thread.sleep(300L);
               } catch (Exception ex) {
                  ;
               }
            }

            if(soundOn) {
               AudioPlayer.loopCount = 0;
            } else {
               AudioPlayer.loopCount = -1;
            }

            if(forceLast) {
               track = levelLimit;
            }

            AudioPlayer.playMusic(track);
            // -1 hands drawing back to the normal menu or scene.
            screenMode = -1;
         }

      }
   }

   public static final void playMusicIfAllowed(int track) {
      // With soundOn set, only track 0 gets through, since playMusic drops tracks at or above
      // levelLimit.
      if(soundOn && track != 0 && track < levelLimit) {
         return;
      }

      playMusic(track, false);
   }

   public static void stopAudio() {
      AudioPlayer.stop();
   }

   /**
    * Probes once by blending black at alpha 127 over a white pixel. A blue value between 96 and
    * 160 (about 128 when blending works) plus more than 2 alpha levels means alpha is supported,
    * and the answer is cached.
    */
   private static boolean supportsAlpha() {
      if(alphaSupported < 0) {
         alphaSupported = 0;

         try {
            Image image = Image.createImage(1, 1);
            Graphics graphics = image.getGraphics();
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 1, 1);
            CanvasBase.fillTransparent(graphics, 0, 0, 1, 1, 0, 127);
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            int blue = pixel[0] & 255;
            // half-transparent black over white should give a mid grey
            if(blue > 96 && blue < 160) {
               alphaSupported = 1;
            }

            if(alphaSupported > 0 && Display.getDisplay(NET_Lizard.instance).numAlphaLevels() > 2) {
               alphaSupported = 1;
            } else {
               alphaSupported = 0;
            }
         } catch (Exception ex) {
            alphaSupported = 0;
         }
      }

      return alphaSupported > 0;
   }

   /**
    * Decided once by a containsText check on two fixed strings and cached in isSamsung.
    */
   private boolean isSamsungScreen() {
      if(this.isSamsung < 0) {
         this.isSamsung = 0;
         if(containsText("Samsung_Corby_240x320_Touch", "Fly", false)) {
            this.isSamsung = 1;
         }
      }

      return this.isSamsung > 0;
   }

   public static final boolean isTouchIn(int x, int y, int width, int height) {
      // The rectangle is half-open and uses the shifted raw coordinates; it holds while the touch
      // is held.
      return touchHeld && rawX >= x && rawX < x + width && rawY >= y && rawY < y + height;
   }

   // A tap counts when press and release land in the area close together and quickly.
   public static final boolean isTapIn(int x, int y, int width, int height) {
      // For example, a press at (100, 200) and a release at (110, 205) 300 ms later inside the
      // area (80, 180, 60, 40) count; a 20-pixel move or a 500 ms hold does not.
      return releasePending && pressX >= x && pressX < x + width && pressY >= y && pressY < y + height && rawX >= x && rawX < x + width && rawY >= y && rawY < y + height && Math.abs(rawX - pressX) <= 15 && Math.abs(rawY - pressY) <= 15 && releaseTime - pressTime <= 410L;
   }

   public static final boolean isHoldIn(int x, int y, int width, int height) {
      // True only during the frame right after a press that began inside the area, while it is
      // still held.
      return touchHeld && tapPending && pressX >= x && pressX < x + width && pressY >= y && pressY < y + height;
   }

   private static boolean checkPointerSupport() {
      try {
         try {
            hasPointer = NET_Lizard.canvas.hasPointerEvents();
            return hasPointer;
         } catch (Exception ex) {
            hasPointer = false;
            return false;
         }
      } catch (Throwable ex) {
         hasPointer = false;
         return false;
      }
   }

   /**
    * Clears every touch flag and the press time, so the queries report nothing until a new press.
    */
   public static void resetTouchState() {
      touchHeld = false;
      touchHandled = false;
      pressPending = false;
      tapPending = false;
      releasePending = false;
      dragging = false;
      pressTime = 0L;
   }

   /**
    * A drag with no touch in progress is treated as a press. Press and drag update the raw point;
    * a release sets releasePending and ends or defers touchHeld.
    */
   private static final void handlePointer(int x, int y, boolean down, boolean up, boolean drag) {
      if(down || drag) {
         if(!dragging) {
            down = true;
         }

         dragging = true;
         rawX = x;
         rawY = y + scrollBase;
         // keep the touch point inside the 320 pixel tall view by shifting the scroll base
         if(rawY < 0) {
            scrollBase += -rawY;
            rawY = y + scrollBase;
         }

         try {
            if(rawY > 319) {
               scrollBase -= rawY - 319;
               rawY = y + scrollBase;
            }
         } catch (Exception ex) {
            ;
         }

         if(down) {
            touchHeld = true;
            touchHandled = false;
            pressPending = false;
            tapPending = true;
         }

         if(down) {
            pressX = rawX;
            pressY = rawY;
            pressTime = System.currentTimeMillis();
         }

         checkPause();
      }

      if(down) {
         NET_Lizard.canvas.touchVibration = true;
      }

      if(up) {
         releasePending = true;
         releaseTime = System.currentTimeMillis();
         // If a frame has already handled the touch, the hold ends now. Otherwise pressPending
         // keeps it for one frame so the queries can still see it.
         if(touchHandled) {
            touchHeld = false;
            return;
         }

         pressPending = true;
      }
   }

   /**
    * Screen 70 list: the first call of a press hit-tests four tabs and the back button, and later
    * calls scroll. Dragging up 80 pixels raises scrollTop by 80 / 8 = 10, and scrollTop never goes
    * below 0.
    */
   private static void handleMenuDrag(int y) {
      if(pressed) {
         if(!dragActive) {
            dragStart = y;
            dragActive = true;
            savedValue = MenuScreen.scrollTop;
            // With a soft-key frame 20 tall, barHeight is 30, backTop is 320 - 30 + 15 - 10 = 295
            // and backHeight is 25.
            int barHeight = Game.softKeyFrames[0][3] + (Game.softKeyFrames[0][3] >> 1);
            int backTop = 320 - barHeight + (barHeight >> 1) - (Game.softKeyFrames[0][3] >> 1);
            int backHeight = 320 - backTop;
            int areaWidth = Game.screenWidth;
            int tabsWidth = 0;

            for(int tab = 0; tab < 4; ++tab) {
               tabsWidth += Game.tabFrames[0 + tab][2];
            }

            int gap;
            // Tabs share equal gaps of a fifth of the free width; four tabs 50 wide on a width of
            // 240 give a gap of 8 and tabs at x 8, 66, 124 and 182.
            if((gap = (areaWidth - tabsWidth) / 5) < 0) {
               gap = 0;
            }

            int tab0X = gap;
            int tab1X = gap + Game.tabFrames[0][2] + gap;
            int tab2X = tab1X + Game.tabFrames[1][2] + gap;
            int tab3X = tab2X + Game.tabFrames[2][2] + gap;
            if(isInside(tab0X, 320 - Game.tabFrames[0][3], Game.tabFrames[0][2], Game.tabFrames[0][3])) {
               MenuScreen.selectedColumn = 0;
               selectScoreTable(MenuScreen.selectedColumn);
            }

            if(isInside(tab1X, 320 - Game.tabFrames[1][3], Game.tabFrames[1][2], Game.tabFrames[1][3])) {
               MenuScreen.selectedColumn = 1;
               selectScoreTable(MenuScreen.selectedColumn);
            }

            if(isInside(tab2X, 320 - Game.tabFrames[2][3], Game.tabFrames[2][2], Game.tabFrames[2][3])) {
               MenuScreen.selectedColumn = 2;
               selectScoreTable(MenuScreen.selectedColumn);
            }

            if(isInside(tab3X, 320 - Game.tabFrames[3][3], Game.tabFrames[3][2], Game.tabFrames[3][3])) {
               MenuScreen.selectedColumn = 3;
               selectScoreTable(MenuScreen.selectedColumn);
            }

            if(isInside(240 - Game.softKeyFrames[5][2] - (Game.softKeyFrames[1][2] >> 1), backTop, Game.softKeyFrames[5][2] + (Game.softKeyFrames[1][2] >> 1), backHeight)) {
               MenuScreen.onBack();
            }
            return;
         }

         MenuScreen.scrollTop = savedValue - (y - dragStart) / 8;
         if(MenuScreen.scrollTop < 0) {
            MenuScreen.scrollTop = 0;
         }

      }
   }

   /**
    * The deferred release is replayed only after routing, so the press it belongs to is handled
    * first.
    */
   private static void handleInput() {
      routeInput();
      frameStarted = true;
      if(deferredRelease) {
         handleRelease(deferredX, deferredY);
         deferredRelease = false;
      }

   }

   private static void routeInput() {
      if(MenuScreen.screenId == 70) {
         // With an error shown, a press moves to screen 62 and nothing else is routed.
         if(errorCode != 0) {
            if(pressed) {
               MenuScreen.screenId = 62;
            }

            return;
         }

         handleMenuDrag(pointerY);
         return;
      }

      if(MenuScreen.menuActive) {
         // On screen 1 the current release is dropped and tutorialShown is set. The first pass on
         // screen 20 or 21 then drops the release that opened it. After that, a tap above the
         // soft-key bar returns to screen 1.
         if(MenuScreen.screenId != 20 && MenuScreen.screenId != 21) {
            if(MenuScreen.screenId == 1) {
               tutorialShown = true;
               releasePending = false;
            }
         } else if(tutorialShown) {
            releasePending = false;
            tutorialShown = false;
         } else {
            int barHeight = Game.softKeyFrames[0][3] + (Game.softKeyFrames[0][3] >> 1);
            if(isTapIn(0, 0, 240, 320 - barHeight)) {
               pressed = false;
               dragDone = false;
               tapDone = false;
               MenuScreen.screenId = 1;
               return;
            }
         }
      }

      if(Game.popupActive && !MenuScreen.menuActive) {
         Game.onPopupTouch(pointerX, pointerY);
         return;
      }

      // A recorded press goes once to the menu or the game and is then consumed; the first drag in
      // the menu is passed on as another press.
      if(pressed) {
         dragDone = false;
         if(MenuScreen.menuActive) {
            MenuScreen.onPointerPress(pointerX, pointerY);
         } else {
            Game.onTouch(pointerX, pointerY);
         }

         pressed = false;
      }

      if(dragDone) {
         if(MenuScreen.menuActive) {
            MenuScreen.onPointerPress(pointerX, pointerY);
         }

         dragDone = false;
      }

   }

   public static final void vibrate() {
      if(vibrationEnabled) {
         try {
            AudioPlayer.vibrateOnce();
         } catch (Exception ex) {
            ;
         }
      }
   }

   /**
    * Skipped entirely where isSamsungScreen is true, so the request flags stay set there.
    */
   private void playPendingVibration() {
      if(!this.isSamsungScreen()) {
         if(this.touchVibration || this.shortVibration || this.mediumVibration || this.longVibration) {
            // The vibration lasts 36 ms, 77 ms when mediumVibration is set, or 130 ms when
            // longVibration is set (the longest wins). The flags are cleared even when it is off.
            int duration = 36;
            if(this.mediumVibration) {
               duration = 77;
            }

            if(this.longVibration) {
               duration = 130;
            }

            if(vibrationEnabled) {
               try {
                  AudioPlayer.vibrate(duration);
               } catch (Exception ex) {
                  ;
               }
            }

            this.longVibration = false;
            this.mediumVibration = false;
            this.shortVibration = false;
            this.touchVibration = false;
         }

      }
   }

   static {
      // lastScreen -1 forces a screen sync on the first tick, and alphaSupported -1 leaves the
      // alpha probe for first use; audio starts disabled and vibration enabled.
      paused = false;
      splashDelay = 562;
      bgName = "bg2";
      vibrationEnabled = true;
      audioEnabled = false;
      okPressed = false;
      enteredCode = "";
      leftSoftDown = false;
      rightSoftDown = false;
      showFps = false;
      syntheticKey = false;
      lastScreen = -1;
      hasPointer = false;
      firstLaunch = true;
      frameCount = 0;
      loadingScreen = false;
      loadStage = 0;
      fadeCounter = 0;
      fadeSteps = 10;
      textTable = null;
      touchHeld = false;
      touchHandled = false;
      pressPending = false;
      tapPending = false;
      releasePending = false;
      dragging = false;
      repaintingScreen = false;
      transitioning = false;
      levelTotal = 1;
      quitRequested = false;
      modeIndex = 1;
      scoreColumnCount = 4;
      onlineName = "";
      ownRank = 0;
      errorCode = 0;
      forcePauseCheck = false;
      keyRepeat = 0;
      running = true;
      inMenu = false;
      onlineMenuEnabled = false;
      frameDelay = 77;
      dragActive = false;
      tutorialShown = false;
      pressed = false;
      dragDone = false;
      tapDone = false;
      pointerX = 0;
      pointerY = 0;
      deferredRelease = false;
      frameStarted = false;
      alphaSupported = -1;
      levelLimit = 6;
      keyHeld = false;
      keyWasDigit = false;
      currentKey = 0;
      redrawNeeded = false;
      pauseState = 0;
   }
}
