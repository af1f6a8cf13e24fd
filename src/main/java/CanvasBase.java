import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas with the layout size, the key mapping and translucent fills that GameScreen
 * and MenuScreen use.
 */
public abstract class CanvasBase extends Canvas {

   public CanvasBase() {
      this.setFullScreenMode(true);
   }

   public static int screenWidth() {
      return 240;
   }

   public static int screenHeight() {
      return 320;
   }

   // Navigation and select become -1..-5 (up, down, left, right, fire); soft keys stay -6/-7.
   public static int mapKeyCode(int keyCode) {
      // Keys already in -1..-7, # and *, and the digits pass through unchanged. getGameAction is
      // never asked about them, so digits such as 2 or 8 keep their own codes instead of turning
      // into directions.
      if(keyCode >= -7 && keyCode < 0 || keyCode == KEY_POUND || keyCode == KEY_STAR || keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         return keyCode;
      }

      switch(NET_Lizard.canvas.getGameAction(keyCode)) {
      case UP:
         return -1;
      case DOWN:
         return -2;
      case LEFT:
         return -3;
      case RIGHT:
         return -4;
      case FIRE:
         return -5;
      default:
         return keyCode;
      }
   }

   // Fills the area with color at the given alpha (0-255), one row of pixels repeated.
   public static void fillTransparent(Graphics g, int x, int y, int width, int height, int color, int alpha) {
      // A zero or negative size draws nothing, which also avoids a negative array length.
      if(width <= 0 || height <= 0) {
         return;
      }

      int[] row = new int[width];
      // Alpha goes in the top byte and the colour in the low 24 bits. Alpha 128 with black gives
      // 0x80000000.
      int pixel = (alpha & 255) << 24 | color & 16777215;

      for(int i = 0; i < width; ++i) {
         row[i] = pixel;
      }

      for(int line = 0; line < height; ++line) {
         // processAlpha is true, so drawRGB blends each row over what is already drawn.
         g.drawRGB(row, 0, width, x, y + line, width, 1, true);
      }
   }
}
