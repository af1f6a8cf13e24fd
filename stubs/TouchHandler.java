/*
 * Stand-in for the maker's online module, which is not part of this program and cannot be had.
 * openMain/openOptions show the given picture over the game until a key is pressed; connection
 * talks to the score service (ScoreConnection).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchHandler {
   public static ScoreConnection connection = new ScoreConnection();
   public static GameScreen canvas;
   public static TextRenderer font;
   public static Image shown;
   public static int top = 0;
   public static int bottom = 320;

   public static void init(GameScreen screen, TextRenderer renderer) {
      canvas = screen;
      font = renderer;
   }

   public static void setRange(int from, int to) {
      top = from;
      bottom = to;
   }

   public static void openMain(Image image) {
      shown = image;
   }

   public static void openOptions(Image image) {
      shown = image;
   }

   public static boolean draw(Graphics g) {
      if(shown == null) {
         return false;
      }

      g.setClip(0, top, 240, bottom - top);
      g.drawImage(shown, 0, top, 20);
      return true;
   }

   public static boolean handleKey(int keyCode) {
      if(shown == null) {
         return false;
      }

      shown = null;
      return true;
   }

   public static boolean handleKeyRelease() {
      return shown != null;
   }
}
