import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The first startApp creates the canvas and its game thread; a later
 * one (after a pause) keeps them.
 */
public final class NET_Lizard extends MIDlet {
   public static NET_Lizard instance;
   public static GameScreen canvas;

   public final void startApp() {
      // Only the first start builds the canvas and its thread. A start after a pause keeps them.
      if(canvas == null) {
         instance = this;
         canvas = new GameScreen();
         canvas.start();
      }
   }

   public final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
      // Clearing running lets the game thread end.
      GameScreen.running = false;
   }

   public static void exit() {
      // notifyDestroyed does not call destroyApp, so it is called here first.
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }
}
