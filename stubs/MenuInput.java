/*
 * Stand-in for the maker's start-up module, which is not part of this program and cannot be had.
 * It never takes over the screen: every question it is asked answers "not active".
 */
import javax.microedition.lcdui.Graphics;

public final class MenuInput {
   public static GameScreen canvas;
   public static TextRenderer font;

   public static void init(GameScreen screen, TextRenderer renderer) {
      canvas = screen;
      font = renderer;
   }

   public static boolean updateFlag(boolean flag) {
      return flag;
   }

   public static boolean shouldExit() {
      return false;
   }

   public static boolean shouldRestart(boolean allowed) {
      return false;
   }

   public static boolean isActive() {
      return false;
   }

   public static boolean draw(Graphics g) {
      return false;
   }

   public static boolean handleKey(int keyCode) {
      return false;
   }

   public static boolean handleKeyRelease() {
      return false;
   }

   // The link the title menu offers, from the JAD.
   public static String getInfo() {
      return NET_Lizard.instance.getAppProperty("MIDlet-Info-URL");
   }

   public static boolean isEnabled() {
      return false;
   }
}
