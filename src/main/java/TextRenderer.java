import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font over the system font (the bitmap art is missing): create() is the dark font,
 * create(name) the light one for dark bands.
 */
public final class TextRenderer {
   public int spacing;
   private Font font;
   private int color;

   private TextRenderer(int color) {
      this.color = color;
      this.spacing = 2;
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
   }

   public static TextRenderer create() {
      return new TextRenderer(0);
   }

   public static TextRenderer create(String name) {
      // The name is not used; 16777215 is 0xFFFFFF, white.
      return new TextRenderer(16777215);
   }

   public final int getHeight() {
      // Each line takes the font height plus spacing, 2 pixels by default.
      return this.font.getHeight() + this.spacing;
   }

   public final int stringWidth(String text) {
      return this.font.stringWidth(text);
   }

   public final void drawString(Graphics g, String text, int x, int y, int anchor) {
      g.setFont(this.font);
      g.setColor(this.color);
      g.drawString(text, x, y, anchor);
   }
}
