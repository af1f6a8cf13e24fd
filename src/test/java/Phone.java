/*
 * Boots the MIDlet once in a headless MicroEmulator on a background thread, then drives it by
 * calling key and pointer handlers on NET_Lizard.canvas from the test thread. Every helper syncs
 * with the game thread by polling static fields of GameScreen and MenuScreen through waitFor, then
 * sleeping briefly to let the game settle. boot must run before press, tap, drag or choose, since
 * they dereference the canvas it waits for; toTitle calls boot itself.
 */
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator inside the test JVM, once, and presses its keys.
 */
public final class Phone {
   /**
    * Negative codes go straight to keyPressed, while type sends digit keys as their character
    * codes.
    */
   public static final int UP = -1;
   public static final int DOWN = -2;
   public static final int LEFT = -3;
   public static final int RIGHT = -4;
   public static final int FIRE = -5;
   public static final int SOFT_LEFT = -6;
   public static final int SOFT_RIGHT = -7;

   // The MIDlet up to its first screen, the sound question.
   public static synchronized void boot() throws Exception {
      // Repeat calls return here, and synchronized keeps two callers from starting two emulators.
      if(NET_Lizard.canvas != null) {
         return;
      }

      // The emulator runs on its own thread so this thread is free to poll the game's state.
      new Thread(new Runnable() {
         public void run() {
            // With the system class loader, the MIDlet classes are the same ones whose static
            // fields the tests read; record stores live in memory only.
            Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "--rms", "memory", "--propertiesjad", "src/main/resources/NET_Lizard.jad", "NET_Lizard"});
         }
      }).start();
      waitFor("the title prompt", new Condition() {
         public boolean holds() {
            return GameScreen.loadStage == 3;
         }
      });
      // 53 is the character code of '5', pressed to answer the title prompt before the sound
      // question (screen 0) appears.
      NET_Lizard.canvas.keyPressed(53);
      NET_Lizard.canvas.keyReleased(53);
      waitForScreen(0);
   }

   public interface Condition {
      boolean holds();
   }

   public static void waitFor(String what, Condition condition) throws Exception {
      long end = System.currentTimeMillis() + 30000L;
      // Polls every 20 ms for up to 30 s; the timeout message reports the current screen id.
      while(!condition.holds()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " on screen " + MenuScreen.screenId);
         }

         Thread.sleep(20L);
      }
   }

   public static void waitForScreen(final int screen) throws Exception {
      waitFor("screen " + screen, new Condition() {
         public boolean holds() {
            // Both the menu's and the game's screen ids must match, and a running menu must have
            // finished its cooldown.
            return MenuScreen.screenId == screen && GameScreen.lastScreen == screen && (MenuScreen.cooldown == 0 || !MenuScreen.menuActive);
         }
      });
      Thread.sleep(100L);
   }

   // One press and release, handled once by the game thread.
   public static void press(int code) throws Exception {
      // The game thread clears currentKey once it handles the key, which is what the wait below
      // detects; the 250 ms pause lets redraws and state changes finish.
      NET_Lizard.canvas.keyPressed(code);
      NET_Lizard.canvas.keyReleased(code);
      waitFor("the key to be handled", new Condition() {
         public boolean holds() {
            return GameScreen.currentKey == 0;
         }
      });
      Thread.sleep(250L);
   }

   /**
    * Each character's code is pressed as a key, so "12" sends 49 then 50.
    */
   public static void type(String keys) throws Exception {
      for(int i = 0; i < keys.length(); ++i) {
         press(keys.charAt(i));
      }
   }

   // Moves the cursor down to the row showing strings[text] and confirms it.
   public static void choose(int text) throws Exception {
      // At most itemCount + 1 DOWN presses, stopping as soon as the cursor row's text matches; no
      // press at all if it already does.
      for(int i = 0; i <= MenuScreen.itemCount && !GameScreen.strings[text].equals(MenuScreen.lines[MenuScreen.cursor]); ++i) {
         press(DOWN);
      }

      // Reached when the loop ran out of presses without finding the row.
      if(!GameScreen.strings[text].equals(MenuScreen.lines[MenuScreen.cursor])) {
         throw new AssertionError("no row " + GameScreen.strings[text] + " on screen " + MenuScreen.screenId);
      }

      press(FIRE);
   }

   public static void tap(int x, int y) throws Exception {
      NET_Lizard.canvas.pointerPressed(x, y);
      Thread.sleep(60L);
      NET_Lizard.canvas.pointerReleased(x, y);
      Thread.sleep(300L);
   }

   /**
    * The pointer moves from fromY to toY in a single dragged event at a fixed x.
    */
   public static void drag(int x, int fromY, int toY) throws Exception {
      NET_Lizard.canvas.pointerPressed(x, fromY);
      Thread.sleep(200L);
      NET_Lizard.canvas.pointerDragged(x, toY);
      Thread.sleep(200L);
      NET_Lizard.canvas.pointerReleased(x, toY);
      Thread.sleep(300L);
   }

   // Back to the title menu from any menu, as the tests' common start.
   public static void toTitle() throws Exception {
      boot();
      // Screen 0 is the sound question, answered with the strings[0] row.
      if(MenuScreen.screenId == 0) {
         choose(0);
      }

      // Ends any running game and forces the menu straight onto screen 1 instead of navigating
      // there.
      Game.endGame();
      MenuScreen.menuActive = true;
      MenuScreen.screenId = 1;
      waitForScreen(1);
   }
}
