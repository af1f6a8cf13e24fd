/*
 * Builds, draws and drives the game's menu screens, using one set of static fields that every
 * method reads and writes. setScreen rebuilds the item list for a screen number. Each append
 * helper packs three-char entries into textBuffer, and buildItems or buildItemsPlain unpacks them
 * into lines, itemActions and itemKinds. Text screens instead load wrapped text straight into
 * lines and set textMode. Each frame, render draws whatever screenId names: a list, the setup
 * dialog, the character grid, the score table, the results rows or scrolling text. Key and pointer
 * handlers move cursor and scrollTop, and onSoftLeft runs the selected item's action, mostly by
 * changing screenId. onBack steps to a parent screen. The item arrays stay as the last setScreen
 * call built them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
   /**
    * Renderer for list labels and scrolling text. loadText and loadTextWithSuffix also wrap with
    * it, so it must be set before a text screen is built.
    */
   public static TextRenderer font;
   /**
    * Kind of each item. 0 is a plain action row. 1, 2, 3, 7 and 8 make renderList append a live
    * value: volume, vibration, map, player name or online name. Kinds 10 and up encode a level as
    * kind minus 10.
    */
   public static byte[] itemKinds;
   /**
    * Action code of each item, dispatched by the switch in onSoftLeft.
    */
   public static byte[] itemActions;
   /**
    * Index of the highlighted item. On the character grid it is a charset index from 0 to 39, with
    * row cursor / 8 and column cursor % 8.
    */
   public static int cursor;
   /**
    * Index of the first item shown in the list or the score table. renderScoreTable clamps it so
    * the last page stays full.
    */
   public static int scrollTop = 0;
   public static int visibleCount;
   public static int selectedColumn = 0;
   public static String[] lines;
   public static int itemCount;
   /**
    * Position recorded by onSoftLeft just before an action runs. setScreen restores it only when
    * pendingState is negative.
    */
   public static int savedCursor = 0;
   public static int savedScroll = 0;
   /**
    * onSoftLeft sets this to 1 on every press. setScreen tests it to choose between restoring
    * savedCursor and savedScroll or starting at the top.
    */
   public static byte pendingState = 0;
   /**
    * Frames to ignore soft-left presses. onSoftLeft sets it to 2 after running an action, and
    * render counts it down once per frame.
    */
   public static int cooldown = 0;
   /**
    * On the pause screen 2, tells whether the menu overlay is up or play is running. Action 11,
    * onBack and a tap on the pause icon flip it.
    */
   public static boolean menuActive = true;
   /**
    * Current screen number. Handlers write it and render reads it every frame.
    */
   public static int screenId = 0;
   /**
    * Per-item slide amount from 0 to 4, used by renderList to move a label from the left margin
    * toward right alignment.
    */
   public static byte[] itemFlash;
   /**
    * The five result lines built by buildResults and drawn by renderRows.
    */
   public static String[] rows;
   /**
    * How far the end-screen bar may swing, set by initItemList to a sixteenth of the list height.
    */
   public static int swayLimit;
   /**
    * Title-menu position, saved when an item is chosen there and reapplied by setScreen whenever
    * screen 1 is rebuilt.
    */
   public static int lastCursor = 0;
   public static int lastScroll = 0;
   /**
    * Pixel offset of the scrolling text in text screens, clamped in renderScrollList to the range
    * from 0 to maxScroll.
    */
   public static int scrollPos = 0;
   /**
    * Finger y and scrollPos at the start of a drag. onDragStart uses them to turn finger movement
    * into an absolute scroll position.
    */
   public static int dragOriginY = 0;
   public static int dragStartScroll = 0;
   /**
    * Scroll speed in pixels per frame for text screens. Keys add or subtract dragImpulse,
    * renderScrollList caps it at plus or minus scrollLimit and bleeds dragFriction off each frame.
    */
   public static int dragStep = 0;
   public static int dragImpulse = 3;
   /**
    * Score table id sent with score requests, computed as episode * 10 + level.
    */
   public static int scoreValue = 200;
   public static int scrollLimit = 15;
   public static int dragFriction = 1;
   /**
    * Wall-clock time the current level counts from. Action 29 backdates it by the stored play
    * time.
    */
   public static long levelStartMillis = 0L;
   /**
    * One-frame arrow nudges for the setup dialog. The left key decrements shiftLeft or shiftRight
    * and the right key increments shiftX or shiftY, and renderDialog clears all four after
    * drawing.
    */
   public static byte shiftLeft = 0;
   public static byte shiftRight = 0;
   public static byte shiftX = 0;
   public static byte shiftY = 0;
   /**
    * First result row drawn by renderRows. buildResults resets it to 0.
    */
   public static int scrollPage = 0;
   /**
    * Set to 1 by onKeyDown or onKeyUp. renderList pushes the matching scroll arrow inward for one
    * frame, then clears both.
    */
   public static byte pendingDown = 0;
   public static byte pendingUp = 0;
   /**
    * Swing state of the highlight bar on the win and lose screens: offset in pixels, velocity, and
    * an acceleration of plus or minus 2.
    */
   public static int swayOffset = 0;
   public static int swayVelocity = 0;
   public static int swayDirection = 2;
   /**
    * True for screens whose lines come straight from wrapped text, not from packed entries. It
    * switches rendering to renderScrollList and the up and down keys to drag impulses.
    */
   public static boolean textMode;
   /**
    * Packed item entries, three chars each, built by the append helpers and consumed by buildItems
    * or buildItemsPlain.
    */
   public static String textBuffer;
   /**
    * Exactly 40 characters, laid out as the 8 by 5 grid that the cursor handlers wrap at 40. Index
    * 38 is a space, and the last cell, index 39, is treated as delete by onSoftLeft rather than
    * typed.
    */
   public static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ-_0123456789 C";

   static {
      int[] swayBounds = new int[]{41, 41, 41};
   }

   /**
    * initItemList runs first so the bar on the end screen starts its swing from rest, centred,
    * then screen 14 is selected and settings are saved.
    */
   public static void showWinScreen() {
      initItemList();
      GameScreen.playWin();
      screenId = 14;
      Game.saveSettings(173);
      GameScreen.resetTouchState();
   }

   /**
    * Same sequence as showWinScreen, but with the lose sound and screen 13.
    */
   public static void showLoseScreen() {
      initItemList();
      GameScreen.playLose();
      screenId = 13;
      Game.saveSettings(173);
      GameScreen.resetTouchState();
   }

   /**
    * Wraps the "ab" text resource to the panel. itemCount becomes the number of wrapped lines, and
    * textMode makes buildItems skip unpacking and only reset the scroll.
    */
   private static void appendAbout() {
      lines = loadText("ab");
      itemCount = lines.length;
      textMode = true;
   }

   /**
    * Used only for the character grid. The character itself is stored in the text slot, and
    * buildItemsPlain shows it directly instead of looking it up in GameScreen.strings.
    */
   private static void appendDatum(char symbol, int action, int kind) {
      textBuffer = new StringBuffer().append(textBuffer).append(symbol).toString();
      textBuffer = new StringBuffer().append(textBuffer).append((char)action).toString();
      textBuffer = new StringBuffer().append(textBuffer).append((char)kind).toString();
      ++itemCount;
   }

   // Each entry takes three chars in textBuffer: text id, action and kind.
   private static void appendKeyEntry(int textId, int action, int kind) {
      textBuffer = new StringBuffer().append(textBuffer).append((char)textId).toString();
      textBuffer = new StringBuffer().append(textBuffer).append((char)action).toString();
      textBuffer = new StringBuffer().append(textBuffer).append((char)kind).toString();
      ++itemCount;
   }

   /**
    * Placeholder row for the host waiting screen 9. renderList skips drawing labels there and
    * shows status text instead.
    */
   private static void appendBlank() {
      appendKeyEntry(0, 0, 0);
   }

   /**
    * Placeholder row for the client waiting screen 10. Action 33 falls into the no-op cases of
    * onSoftLeft.
    */
   private static void appendJoinWait() {
      appendKeyEntry(0, 33, 0);
   }

   /**
    * Actions 8 and 9 open waiting screens 9 and 10 and start hosting or joining. Action 27 goes
    * back to the network menu.
    */
   private static void appendNetworkGame() {
      appendKeyEntry(43, 8, 0);
      appendKeyEntry(44, 9, 0);
      appendKeyEntry(23, 27, 0);
   }

   /**
    * The steps run in this order: pick the starting position, clear the previous list, let the
    * append helper for the screen fill textBuffer or lines, unpack, then apply position overrides.
    * The overrides must come last so they win over the clamp.
    */
   public static void setScreen(byte screen) {
      if(pendingState < 0) {
         cursor = savedCursor;
         scrollTop = savedScroll;
      } else {
         cursor = 0;
         scrollTop = 0;
      }

      // Clearing here lets each helper append onto an empty buffer and a zero count. A screen
      // number with no case, such as 45, 71 or 72, ends up with an empty item list.
      lines = null;
      itemActions = null;
      itemKinds = null;
      itemCount = 0;
      textBuffer = "";
      textMode = false;
      switch(screen) {
      case 0:
         appendSoundQuestion();
         break;
      case 1:
         Game.onTitleMenu();
         appendTitleMenu();
         break;
      case 2:
         appendPauseMenu();
         break;
      case 3:
         appendDifficulties();
         break;
      case 4:
         appendAudioSettings();
         break;
      case 5:
         appendMainMenuQuestion();
         break;
      case 6:
         appendExitQuestion();
         break;
      case 7:
         appendTitleExitQuestion();
         break;
      case 8:
         appendRestartQuestion();
         break;
      case 9:
         appendBlank();
         break;
      case 10:
         appendJoinWait();
         break;
      case 11:
         appendNetworkGame();
         break;
      case 12:
         appendMessage();
         break;
      case 13:
         // The defeat and victory setup calls run before the single item for the screen is
         // appended.
         Game.prepareDefeatScreen();
         appendLoss();
         break;
      case 14:
         Game.prepareVictoryScreen();
         appendWin();
         break;
      case 15:
         // Fills the five result rows first. The one packed item is the play-on entry with action
         // 6.
         buildResults();
         appendPlayOn();
         break;
      case 20:
         appendHelp();
         break;
      case 21:
         appendAbout();
         break;
      case 22:
         appendGameSetup();
         break;
      case 25:
         appendCharset();
         break;
      case 26:
         appendPlayMenu();
         break;
      case 27:
         appendNetworkMenu();
         break;
      case 29:
         appendProgressReset();
         break;
      case 32:
         appendBackOnly();
         break;
      case 62:
         appendScoreMenu();
         // Entering the score menu clears any earlier status code.
         GameScreen.errorCode = 0;
         break;
      case 63:
         appendResetQuestion();
         break;
      case 70:
         appendScoreTable();
         break;
      case 85:
         appendLinkText();
      }

      // The character grid keeps raw characters. Every other screen turns text ids into strings
      // from GameScreen.strings.
      if(screenId == 25) {
         buildItemsPlain();
      } else {
         buildItems();
      }

      // Restarts at the top when the saved index lies beyond the new list or the scroll window
      // would run past its end. For example, a savedCursor of 5 on a 4-item list gives cursor 0
      // and scrollTop 0.
      if(savedCursor >= itemCount || scrollTop + visibleCount >= itemCount) {
         cursor = 0;
         scrollTop = 0;
      }

      // The title menu ignores the values above and returns to the row last chosen from it, which
      // onSoftLeft records in lastCursor and lastScroll.
      if(screenId == 1) {
         scrollTop = lastScroll;
         cursor = lastCursor;
      }

      // The difficulty list opens on its second row, the entry with kind 11.
      if(screenId == 3) {
         cursor = 1;
      }

   }

   /**
    * Single message row whose action 34 returns to the title menu.
    */
   private static void appendMessage() {
      appendKeyEntry(48, 34, 0);
   }

   // Unpacks the three-char entries of textBuffer into the item arrays.
   private static void buildItems() {
      // A text id is a char index into GameScreen.strings. The action and kind are cast back to byte, so
      // a kind of -1, stored as char 0xFFFF, reads back as -1 again.
      if(!textMode) {
         // Item i reads chars 3i, 3i+1 and 3i+2. For example, appendKeyEntry(19, 5, 10) followed
         // by buildItems gives lines[0] = strings[19], an action of 5 and a kind of 10.
         int length = itemCount * 3;
         int item = 0;
         String[] texts = GameScreen.strings;
         lines = new String[itemCount];
         itemActions = new byte[itemCount];
         itemKinds = new byte[itemCount];
         // itemFlash is allocated only here. The grid screens built by buildItemsPlain draw
         // through renderCharGrid, which does not read it.
         itemFlash = new byte[itemCount];

         for(int index = 0; index < length; index += 3) {
            lines[item] = texts[textBuffer.charAt(index)];
            itemActions[item] = (byte)textBuffer.charAt(index + 1);
            itemKinds[item] = (byte)textBuffer.charAt(index + 2);
            ++item;
         }

      } else {
         // Text screens open scrolled to the top and at rest.
         scrollPos = 0;
         dragStep = 0;
      }
   }

   /**
    * Same three-char unpacking as buildItems, except that each label is the stored character
    * itself, made into a one-character string.
    */
   private static void buildItemsPlain() {
      int length = itemCount * 3;
      int item = 0;
      lines = new String[itemCount];
      itemActions = new byte[itemCount];
      itemKinds = new byte[itemCount];

      for(int index = 0; index < length; index += 3) {
         lines[item] = new StringBuffer().append("").append(textBuffer.charAt(index)).toString();
         itemActions[item] = (byte)textBuffer.charAt(index + 1);
         itemKinds[item] = (byte)textBuffer.charAt(index + 2);
         ++item;
      }

   }

   /**
    * Builds the results screen: rows 1 and 3 are fixed labels, and rows 0, 2 and 4 carry values.
    * renderRows splits even rows at their first space, so row 0 and row 2 hold two values
    * separated by a space.
    */
   private static void buildResults() {
      scrollPage = 0;
      rows = new String[5];
      int seconds;
      // playTime is in milliseconds. Capping the seconds at 99999 bounds the width of the time
      // text.
      if((seconds = (int)(Game.playTime / 1000L)) > 99999) {
         seconds = 99999;
      }

      // Row 0 pairs the player with the network opponent in mode 2, or with the computer
      // otherwise.
      rows[0] = new StringBuffer().append(Game.playerName).append(" ").append(Game.gameMode == 2?Game.opponentName:Game.computerName).toString();
      rows[1] = GameScreen.strings[64];
      rows[2] = new StringBuffer().append(Game.levelTitle).append(" ").append(Game.levelNumber).toString();
      rows[3] = GameScreen.strings[41];
      // Formats minutes and zero-padded seconds. For example, 125 s gives 125 / 60 = 2 and 125 %
      // 60 = 5, and since 5 is not above 9 the separator is ":0", producing "2:05". The cap gives
      // "1666:39".
      rows[4] = new StringBuffer().append(seconds / 60).append(seconds % 60 > 9?":":":0").append(seconds % 60).toString();
   }

   /**
    * Draws one frame of the current screen and ticks the cooldown, so a press is ignored for two
    * frames after an action.
    */
   public static void render(Graphics g) {
      if(cooldown > 0) {
         --cooldown;
      }

      // Layout math throughout assumes a fixed 240 by 320 screen. Anchor 20 is Graphics.TOP |
      // Graphics.LEFT.
      g.setClip(0, 0, 240, 320);
      // The pause, question, results and end screens draw over the live game scene. Every other
      // screen gets the menu background.
      if(screenId != 2 && screenId != 5 && screenId != 6 && screenId != 8 && screenId != 13 && screenId != 14 && screenId != 15) {
         renderBackground(g);
      } else {
         Game.drawScene(g);
      }

      int panelWidth = getPanelWidth();
      int listHeight = getListHeight();
      if(!textMode) {
         if(screenId != 25) {
            // The score table uses the larger grid frame. Grid screens draw their frame inside
            // renderCharGrid, and all other screens get the list-sized board centred on screen.
            if(screenId == 70) {
               renderBoardGrid(g, 240 - getPanelInnerWidth() >> 1, 320 - getPanelHeight() >> 1);
            } else if(screenId != 25 && screenId != 45 && screenId != 71 && screenId != 72) {
               renderBoard(g, 240 - panelWidth >> 1, 320 - listHeight >> 1);
               if(screenId == 2 || screenId == 15) {
                  renderBoard(g, 240 - panelWidth >> 1, 320 - listHeight >> 1);
               }
            }
         }

         switch(screenId) {
         case 15:
            renderRows(g);
            break;
         case 22:
            renderDialog(g);
            break;
         case 25:
         case 45:
         case 71:
         case 72:
            // Grid screens return after the overlay, so neither the soft-key chrome nor the busy
            // indicator is drawn for them.
            renderCharGrid(g);
            Game.drawOverlay(g);
            return;
         case 32:
            renderHelp(g);
            break;
         case 70:
            renderScoreTable(g);
            break;
         default:
            renderList(g);
         }
      } else {
         renderScrollList(g);
      }

      // The score table draws its chrome itself inside renderScoreTable.
      if(screenId != 70) {
         renderChrome(g);
      }

      g.setClip(0, 0, 240, 320);
      // While a network operation is busy on the waiting screens, the busy image is drawn. In
      // blinking mode it is skipped on every frame where frameCount & 3 is 0, one frame in four.
      if((screenId == 9 || screenId == 10) && Game.network.busy) {
         if(Game.network.blinking) {
            if((GameScreen.frameCount & 3) != 0) {
               g.drawImage(Game.busyImage, 0, 0, 20);
            }

            return;
         }

         g.drawImage(Game.busyImage, 0, 0, 20);
      }

   }

   /**
    * Geometry shared with onTouchCell: cells are an eighth of the inner panel width, and the grid
    * is three quarters of the panel height split into 5 rows. For example, a 200 by 160 panel
    * gives cells 25 wide and 120 / 5 = 24 high.
    */
   private static void renderCharGrid(Graphics g) {
      g.setClip(0, 0, 240, 320);
      TextRenderer gridFont = GameScreen.smallFont;
      int panelX = 240 - getPanelInnerWidth() >> 1;
      int panelY = 320 - getPanelHeight() >> 1;
      int cellWidth = getPanelInnerWidth() / 8;
      int gridHeight = (getPanelHeight() >> 1) + (getPanelHeight() >> 2);
      int cellHeight = gridHeight / 5;
      renderBoardGrid(g, panelX, panelY);
      g.setClip(0, 0, 240, 320);
      // The name box is as wide as 11 'W' glyphs and 1.5 font heights tall, centred horizontally
      // and within the top quarter of the panel.
      int nameWidth = gridFont.stringWidth("WWWWWWWWWWW");
      int nameHeight = gridFont.getHeight() + (gridFont.getHeight() >> 1);
      g.setColor(3191536);
      g.fillRect(240 - nameWidth >> 1, panelY + ((getPanelHeight() >> 2) - nameHeight >> 1), nameWidth, nameHeight);
      gridFont.drawString(g, Game.playerName, 240 - gridFont.stringWidth(Game.playerName) >> 1, panelY + ((getPanelHeight() >> 2) - gridFont.getHeight() >> 1), 20);
      // Centres the 8 cells, then shifts right by 3/8 of a cell (1/4 plus 1/8). With cellWidth 25
      // that is (240 - 200) / 2 = 20, plus 6, plus 3, giving 29.
      int gridX = (240 - cellWidth * 8 >> 1) + (cellWidth >> 2) + (cellWidth >> 3);
      int gridY = 320 - 5 * cellHeight >> 1;
      gridY += getPanelHeight() >> 3;
      int row = cursor / 8;
      int column = cursor % 8;
      g.setColor(3191536);
      // The highlight cell is centred on the cursor glyph: half the glyph width forward, half a
      // cell back. onTouchCell uses the same formula for hit testing, so the two must change
      // together.
      g.fillRect(gridX + column * cellWidth + (gridFont.stringWidth(new StringBuffer().append("").append(charset.charAt(cursor)).toString()) >> 1) - (cellWidth >> 1), gridY + row * cellHeight + (gridFont.getHeight() >> 1) - (cellHeight >> 1), cellWidth, cellHeight);

      // Glyph index is gridRow * 8 + gridColumn, which needs charset to hold at least 40
      // characters.
      for(int gridRow = 0; gridRow < 5; ++gridRow) {
         for(int gridColumn = 0; gridColumn < 8; ++gridColumn) {
            gridFont.drawString(g, new StringBuffer().append("").append(charset.charAt(gridRow * 8 + gridColumn)).toString(), gridX + gridColumn * cellWidth, gridY + gridRow * cellHeight, 20);
         }
      }

   }

   /**
    * Tiles menuBars[0] across the given width, clipped to one bar height. One extra tile covers
    * the remainder, so a width of 200 with 48-pixel tiles draws 5 tiles, 240 pixels, clipped to
    * 200.
    */
   private static void renderStripe(Graphics g, int x, int y, int width) {
      g.setClip(x, y, width, Game.menuBars[0].getHeight());
      int count = width / Game.menuBars[0].getWidth() + 1;
      int tileWidth = Game.menuBars[0].getWidth();

      for(int index = 0; index < count; ++index) {
         g.drawImage(Game.menuBars[0], x + index * tileWidth, y, 20);
      }

   }

   /**
    * Falls back to a flat grey fill when no background image is loaded.
    */
   private static void renderBackground(Graphics g) {
      if(Game.background != null) {
         g.drawImage(Game.background, 0, 0, 20);
      } else {
         g.setColor(8355711);
         g.fillRect(0, 0, 240, 320);
      }

   }

   /**
    * Three rows spaced 1.5 row heights apart around the screen centre: map, player, computer. With
    * a row height of 20, rowY is 150 and the rows sit at 120, 150 and 180. The stripe is drawn
    * only under the row matching cursor, before its text.
    */
   private static void renderDialog(Graphics g) {
      TextRenderer dialogFont = GameScreen.smallFont;
      int rowHeight = Game.menuBars[0].getHeight();
      int left = 240 - getPanelWidth() >> 1;
      int rowY = 320 - rowHeight >> 1;
      String computerLabel = "comp";
      String name = Game.playerName;
      if(cursor == 0) {
         renderStripe(g, left, rowY - rowHeight - (rowHeight >> 1), getPanelWidth());
      }

      g.setClip(0, 0, 240, 320);
      String mapName = GameScreen.strings[54 + Game.mapIndex];
      dialogFont.drawString(g, GameScreen.strings[42], left + 7, rowY - rowHeight - (rowHeight >> 1) + (rowHeight - dialogFont.getHeight() >> 1), 20);
      // The map name is right-aligned with 15 extra pixels left for the right arrow. The left
      // arrow is then placed before the name's measured width.
      dialogFont.drawString(g, mapName, left + getPanelWidth() - 7 - dialogFont.stringWidth(mapName) - 15, rowY - rowHeight - (rowHeight >> 1) + (rowHeight - dialogFont.getHeight() >> 1), 20);
      g.setClip(0, 0, 240, 320);
      int arrowX = left + getPanelWidth() - 7 - dialogFont.stringWidth(mapName) - Game.arrowFrames[4][2] - 15 - 7;
      int arrowY = rowY - rowHeight - (Game.arrowFrames[4][3] >> 1);
      Game.drawArrow(g, 4, arrowX, arrowY);
      Game.drawArrow(g, 5, left + getPanelWidth() - 7 - Game.arrowFrames[4][2], arrowY);
      if(cursor == 1) {
         renderStripe(g, left, rowY, getPanelWidth());
      }

      g.setClip(0, 0, 240, 320);
      dialogFont.drawString(g, name, left + 7, rowY + (rowHeight - dialogFont.getHeight() >> 1), 20);
      rowY += rowHeight + (rowHeight >> 1);
      if(cursor == 2) {
         renderStripe(g, left, rowY, getPanelWidth());
      }

      g.setClip(0, 0, 240, 320);
      dialogFont.drawString(g, computerLabel, left + 7, rowY + (rowHeight - dialogFont.getHeight() >> 1), 20);
      // left and rowY are recomputed from scratch to lay out the colour icons and arrows on the
      // player and computer rows.
      left = 240 - getPanelWidth() >> 1;
      rowY = 320 - rowHeight >> 1;
      arrowX = left + (getPanelWidth() - Game.iconFrames[0][2] - 7);
      // The player row shows playerColors[1] and the computer row playerColors[0]. onKeyLeft and
      // onKeyRight use player ^ 1 to match this crossed order.
      Game.drawIcon(g, Game.playerColors[1], arrowX - Game.arrowFrames[4][2] - (Game.arrowFrames[4][2] >> 1), rowY + (rowHeight - Game.iconFrames[0][3] >> 1));
      rowY += rowHeight + (rowHeight >> 1);
      Game.drawIcon(g, Game.playerColors[0], arrowX - Game.arrowFrames[4][2] - (Game.arrowFrames[4][2] >> 1), rowY + (rowHeight - Game.iconFrames[0][3] >> 1));
      left = 240 - getPanelWidth() >> 1;
      rowY = 320 - rowHeight >> 1;
      arrowX = left + (getPanelWidth() - Game.arrowFrames[4][2] - 7);
      // The shift fields offset the arrow pair of the row a key just changed. They are cleared
      // below, so the nudge lasts one frame.
      Game.drawArrow(g, 4, arrowX - shiftLeft - Game.iconFrames[0][2] - Game.arrowFrames[4][2] - Game.arrowFrames[4][2], rowY + (rowHeight - Game.arrowFrames[4][3] >> 1));
      Game.drawArrow(g, 5, arrowX + shiftX, rowY + (rowHeight - Game.arrowFrames[4][3] >> 1));
      rowY += rowHeight + (rowHeight >> 1);
      Game.drawArrow(g, 4, arrowX - shiftRight - Game.iconFrames[0][2] - Game.arrowFrames[4][2] - Game.arrowFrames[4][2], rowY + (rowHeight - Game.arrowFrames[4][3] >> 1));
      Game.drawArrow(g, 5, arrowX + shiftY, rowY + (rowHeight - Game.arrowFrames[4][3] >> 1));
      shiftLeft = 0;
      shiftX = 0;
      shiftRight = 0;
      shiftY = 0;
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Shows strings[74 + errorCode] wrapped to the inner panel width. Lines are 1.5 font heights
    * apart and the block is centred vertically. For example, with font height 12 the line height
    * is 24 - 6 = 18, and 3 lines start at (320 - 54) / 2 = 133.
    */
   private static void renderWrappedText(Graphics g) {
      String message = GameScreen.strings[74 + GameScreen.errorCode];
      String[] wrapped = Storage.textUtil.wrapText(message, font, 240 - (240 - getPanelInnerWidth()), true);
      int lineHeight = font.getHeight() * 2;
      lineHeight -= font.getHeight() >> 1;
      int top = 320 - wrapped.length * lineHeight >> 1;

      for(int index = 0; index < wrapped.length; ++index) {
         font.drawString(g, wrapped[index], 240 - font.stringWidth(wrapped[index]) >> 1, top + index * lineHeight, 20);
      }

   }

   private static void renderHelp(Graphics g) {
      g.setClip(0, 0, 240, 320);
      Game.drawHelpPage(g);
   }

   /**
    * The left soft key is hidden on the waiting screens and the score table. The right key is
    * hidden on screen 32, on the win and lose screens and on text screens.
    */
   private static void renderChrome(Graphics g) {
      boolean showLeft = true;
      boolean showRight = true;
      if(screenId == 9 || screenId == 10 || screenId == 70) {
         showLeft = false;
      }

      if(screenId == 32) {
         showRight = false;
      }

      if(screenId == 13 || screenId == 14) {
         showRight = false;
      }

      if(textMode) {
         showRight = false;
      }

      Game.drawSoftKeys(g, showLeft, showRight, 3);
   }

   /**
    * Draws the highlight bar with its arrows, the item labels with their live values, the sliding
    * animation, and network status text on the waiting screens.
    */
   private static void renderList(Graphics g) {
      g.setClip(0, 0, 240, 320);
      String[] texts = GameScreen.strings;
      int listHeight = getListHeight();
      int rowHeight = Game.menuBars[0].getHeight();
      int visibleRows = listHeight / rowHeight;
      int textOffset = rowHeight - font.getHeight() >> 1;
      // The window shows all items once they nearly fit. For example, a 100-pixel list with
      // 20-pixel rows gives 5 rows: 4 items shrink it to 4, while 6 items keep 5 and scroll.
      if(visibleRows > itemCount - 1) {
         visibleRows = itemCount;
      }

      int top = 320 - visibleRows * rowHeight >> 1;
      int panelX = 240 - getPanelWidth() >> 1;
      int panelY = 320 - getListHeight() >> 1;
      // The bar sits at the cursor's offset within the visible window, not at its absolute index.
      int barY = top + (cursor - scrollTop) * rowHeight;
      if(screenId != 13 && screenId != 14) {
         renderStripe(g, 240 - getPanelWidth() >> 1, barY, getPanelWidth());
      } else {
         // Swing the highlight bar up and down between the sway limits.
         if(swayOffset > swayLimit) {
            swayDirection = -2;
         }

         if(swayOffset < -swayLimit) {
            swayDirection = 2;
         }

         // Velocity is cut by 4 extra per frame while it still opposes the new direction, so the
         // swing turns quickly at each limit and then builds up again.
         if(swayDirection < 0 && swayVelocity > 0) {
            swayVelocity -= 4;
         }

         if(swayDirection > 0 && swayVelocity < 0) {
            swayVelocity += 4;
         }

         swayVelocity += swayDirection;
         swayOffset += swayVelocity;
         renderStripe(g, 240 - getPanelWidth() >> 1, barY + swayOffset, getPanelWidth());
      }

      // Small arrows frame the bar at both panel edges. Scroll arrows appear only when the window
      // is smaller than the list, and a key press pushes the matching arrow inward by half its
      // height for one frame.
      if(screenId != 13 && screenId != 14) {
         Game.drawArrow(g, 0, panelX + 1, barY - Game.arrowFrames[0][3]);
         Game.drawArrow(g, 1, panelX + 1, barY + rowHeight);
         Game.drawArrow(g, 0, panelX + getPanelWidth() - Game.arrowFrames[0][2] - 1, barY - Game.arrowFrames[0][3]);
         Game.drawArrow(g, 1, panelX + getPanelWidth() - Game.arrowFrames[0][2] - 1, barY + rowHeight);
         if(itemCount != visibleRows) {
            Game.drawArrow(g, 2, 240 - Game.arrowFrames[0][2] >> 1, panelY + (Game.arrowFrames[3][3] >> 1) * pendingUp + 2);
            Game.drawArrow(g, 3, 240 - Game.arrowFrames[0][2] >> 1, panelY + getListHeight() - Game.arrowFrames[3][3] - (Game.arrowFrames[3][3] >> 1) * pendingDown - 2);
         }
      }

      pendingDown = 0;
      pendingUp = 0;
      top += textOffset;
      g.setClip(0, 0, 240, 320);
      // The sound question on screen 0 shows its prompt text above the two answers.
      if(screenId == 0) {
         font.drawString(g, GameScreen.strings[15], 240 - font.stringWidth(GameScreen.strings[15]) >> 1, 320 - rowHeight * 4 >> 1, 20);
      }

      g.setClip(0, 0, 240, 320);
      // The waiting screens hold only a placeholder item, so their labels are skipped.
      if(screenId != 9 && screenId != 10) {
         for(int index = scrollTop; index < visibleRows + scrollTop; ++index) {
            String label = new StringBuffer().append(lines[index]).append(" ").toString();
            switch(itemKinds[index]) {
            case 1:
               // Volume 0 shows the same off text as disabled vibration. Any other level shows as
               // a percentage.
               label = new StringBuffer().append(label).append(AudioPlayer.volume == 0?texts[12]:new StringBuffer().append(AudioPlayer.volume).append("%").toString()).toString();
               break;
            case 2:
               label = new StringBuffer().append(label).append(GameScreen.vibrationEnabled?texts[11]:texts[12]).toString();
               break;
            case 3:
               label = new StringBuffer().append(label).append(GameScreen.strings[Game.mapIndex + 54]).toString();
               break;
            case 7:
               label = new StringBuffer().append(label).append(Game.playerName).toString();
               break;
            case 8:
               label = new StringBuffer().append(label).append(GameScreen.onlineName).toString();
            }

            // Labels slide from a 30-pixel left margin toward a right-aligned position by
            // itemFlash / 4. For example, with rightX 150, leftX 50 and a flash of 2, slide is 100
            // * 2 >> 2 = 50 and the label is drawn at x 100.
            int rightX = 240 - getPanelWidth() >> 1;
            rightX += getPanelWidth() - font.stringWidth(label) - 30;
            int leftX = 240 - getPanelWidth() >> 1;
            leftX += 30;
            int slide = (rightX - leftX) * itemFlash[index] >> 2;
            if(screenId != 13 && screenId != 14) {
               font.drawString(g, label, leftX + slide, top + (index - scrollTop) * rowHeight, 20);
            } else {
               font.drawString(g, label, 240 - font.stringWidth(label) >> 1, top + (index - scrollTop) * rowHeight + swayOffset, 20);
            }
         }
      }

      // Every flash decays by 1 per frame, then the cursor's gains 2, capped at 4. The selected
      // label moves right by a net 1 per frame and a deselected one slides back by 1 per frame.
      for(int index = 0; index < itemCount; ++index) {
         if(itemFlash[index] > 0) {
            --itemFlash[index];
         }
      }

      itemFlash[cursor] += 2;
      if(itemFlash[cursor] > 4) {
         itemFlash[cursor] = 4;
      }

      if(screenId == 9 && !Game.network.connected) {
         font.drawString(g, GameScreen.strings[45], 240 - font.stringWidth(GameScreen.strings[45]) >> 1, 320 - font.getHeight() >> 1, 20);
      }

      // Client waiting text: the first peer name once a peer exists, otherwise a searching or idle
      // message depending on busy.
      if(screenId == 10) {
         String message = "";
         if(Game.network.peer == null) {
            if(Game.network.busy) {
               message = GameScreen.strings[46];
            } else {
               message = GameScreen.strings[47];
            }
         } else {
            message = new StringBuffer().append("").append(Game.network.peerNames[0]).toString();
         }

         font.drawString(g, message, 240 - font.stringWidth(message) >> 1, 320 - font.getHeight() >> 1, 20);
      }

   }

   private static void renderScoreTable(Graphics g) {
      g.setClip(0, 0, 240, 320);
      // A non-zero errorCode shows a status message in place of the table, and the tabs are not
      // drawn.
      if(GameScreen.errorCode != 0) {
         renderWrappedText(g);
         return;
      } else {
         TextRenderer menuFont = GameScreen.smallFont;
         // selectedColumn, from 0 to 3, chooses both the values and the names table and the header
         // title strings[71 + selectedColumn].
         int[] values = GameScreen.scoreValues[selectedColumn];
         String[] names = GameScreen.scoreNames[selectedColumn];
         int count = values.length;
         // Lines are 1.5 font heights apart. visible counts how many fit inside the panel after 5
         // pixels of padding at the top and bottom.
         int lineHeight = menuFont.getHeight() * 2;
         lineHeight -= menuFont.getHeight() >> 1;
         int textOffset = lineHeight - menuFont.getHeight() >> 1;
         int panelWidth = getPanelInnerWidth();
         int panelHeight = getPanelHeight();
         int textX = 240 - panelWidth >> 1;
         textX += 3;
         int listY = 320 - panelHeight >> 1;
         listY += 5;
         int visible = (panelHeight - 10) / lineHeight;
         if(count > visible) {
            int shown = visible;
            int margin = panelHeight - 10 - shown * lineHeight >> 1;
            int startY = listY + margin;
            // Keeps the last page full. For example, 30 entries with 8 visible clamp a scrollTop
            // of 25 to 22.
            if(scrollTop + visible > count) {
               scrollTop = count - visible;
            }

            for(int index = scrollTop; index < visible + scrollTop; ++index) {
               int lineY = startY + lineHeight * (index - scrollTop);
               lineY += textOffset;
               // The player's own rank gets a translucent white band behind its line.
               if(index == GameScreen.ownRank) {
                  CanvasBase.fillTransparent(g, 240 - panelWidth >> 1, lineY - textOffset, panelWidth, lineHeight, 16777215, 128);
               }

               menuFont.drawString(g, new StringBuffer().append(index + 1).append(". ").append(names[index]).toString(), textX, lineY, 20);
               String value = new StringBuffer().append("").append(values[index]).toString();
               menuFont.drawString(g, value, textX + panelWidth - 6 - menuFont.stringWidth(value), lineY, 20);
            }
         } else {
            // A table that fits on one page is drawn from the top and scrollTop is pinned to 0.
            scrollTop = 0;

            for(int index = 0; index < count; ++index) {
               int lineY = listY + lineHeight * (index - scrollTop);
               lineY += textOffset;
               if(index == GameScreen.ownRank) {
                  CanvasBase.fillTransparent(g, 240 - panelWidth >> 1, lineY - textOffset, panelWidth, lineHeight, 16777215, 128);
               }

               menuFont.drawString(g, new StringBuffer().append(index + 1).append(". ").append(names[index]).toString(), textX, lineY, 20);
               String value = new StringBuffer().append("").append(values[index]).toString();
               menuFont.drawString(g, value, textX + panelWidth - 6 - menuFont.stringWidth(value), lineY, 20);
            }
         }

         g.setColor(16777215);
         g.fillRect(0, 0, 240, lineHeight);
         CanvasBase.fillTransparent(g, 0, 0, 240, lineHeight, 16777215, 200);
         menuFont.drawString(g, GameScreen.strings[71 + selectedColumn], 240 - menuFont.stringWidth(GameScreen.strings[71 + selectedColumn]) >> 1, textOffset, 20);
         // The thumb size and position are proportional to the scroll. For example, a 160-pixel
         // panel with 30 entries and 8 visible gives a thumb of 8 * 160 / 30 = 42, 22 hidden
         // entries, and at scrollTop 11 an offset of 11 * 118 / 22 = 59.
         if(count > visible) {
            int barY = 320 - panelHeight >> 1;
            g.setColor(16777215);
            g.fillRect(240 - textX + 6, barY, 5, panelHeight);
            int trackHeight = panelHeight;
            int hidden = count - visible;
            int thumbHeight = visible * trackHeight / count;
            int thumbOffset = scrollTop * (trackHeight - thumbHeight) / hidden;
            barY += thumbOffset;
            g.setColor(0);
            g.fillRect(240 - textX + 6, barY, 5, thumbHeight);
         }
      }

      // render skips chrome for this screen, so it is drawn here, before the tabs.
      renderChrome(g);
      int screenWidth = Game.screenWidth;
      int tabsWidth = 0;

      // Spreads the four tabs along the bottom with equal gaps, including both ends. For example,
      // a width of 240 and four 50-pixel tabs give a gap of 40 / 5 = 8, and tabs at x 8, 66, 124
      // and 182.
      for(int index = 0; index < 4; ++index) {
         tabsWidth += Game.tabFrames[0 + index][2];
      }

      int gap;
      if((gap = (screenWidth - tabsWidth) / 5) < 0) {
         gap = 0;
      }

      int firstX = gap;
      int secondX = gap;
      secondX += Game.tabFrames[0][2];
      secondX += gap;
      int thirdX = secondX;
      thirdX += Game.tabFrames[1][2];
      thirdX += gap;
      int fourthX = thirdX;
      fourthX += Game.tabFrames[2][2];
      fourthX += gap;
      // The tab for the selected table is drawn with state 1.
      Game.drawTab(g, 0, firstX, 320 - Game.tabFrames[0][3], selectedColumn == 0?1:0);
      Game.drawTab(g, 1, secondX, 320 - Game.tabFrames[1][3], selectedColumn == 1?1:0);
      Game.drawTab(g, 2, thirdX, 320 - Game.tabFrames[2][3], selectedColumn == 2?1:0);
      Game.drawTab(g, 3, fourthX, 320 - Game.tabFrames[3][3], selectedColumn == 3?1:0);
   }

   /**
    * Draws a 3 by 3 tile frame. Tiles 0 to 2 form the top row, 3 to 5 the middle and 6 to 8 the
    * bottom. frameTiles[i][2] is a tile's width and [3] its height. A large frame is drawn by
    * renderBoardRing instead.
    */
   public static void renderBoard(Graphics g, int x, int y) {
      if(Game.largeFrame) {
         renderBoardRing(g, x, y, 7);
      } else {
         byte cornerWidth = Game.frameTiles[0][2];
         byte cornerHeight = Game.frameTiles[0][3];
         byte edgeWidth = Game.frameTiles[1][2];
         byte topEdgeHeight = Game.frameTiles[1][3];
         byte topRightHeight = Game.frameTiles[2][3];
         byte leftHeight = Game.frameTiles[3][3];
         byte centerHeight = Game.frameTiles[4][3];
         byte rightHeight = Game.frameTiles[5][3];
         Game.drawFrameTile(g, 0, x, y);
         Game.drawFrameTile(g, 1, x + cornerWidth, y);
         Game.drawFrameTile(g, 2, x + cornerWidth + edgeWidth, y);
         Game.drawFrameTile(g, 3, x, y + cornerHeight);
         // Each middle or bottom tile is placed below the tile above it in its own column, so
         // tiles of differing heights still stack without gaps.
         Game.drawFrameTile(g, 4, x + cornerWidth, y + topEdgeHeight);
         Game.drawFrameTile(g, 5, x + cornerWidth + edgeWidth, y + topRightHeight);
         Game.drawFrameTile(g, 6, x, y + cornerHeight + leftHeight);
         Game.drawFrameTile(g, 7, x + cornerWidth, y + cornerHeight + centerHeight);
         Game.drawFrameTile(g, 8, x + cornerWidth + edgeWidth, y + cornerHeight + rightHeight);
      }
   }

   /**
    * Draws the 4-column by 5-row frame that getPanelInnerWidth and getPanelHeight measure,
    * repeating the middle column and middle row tiles. A short frame uses the 4 by 4 version and a
    * large one the ring.
    */
   private static void renderBoardGrid(Graphics g, int x, int y) {
      if(Game.largeFrame) {
         renderBoardRing(g, x, y, 7);
      } else if(!Game.shortFrame) {
         byte cornerWidth = Game.frameTiles[0][2];
         byte cornerHeight = Game.frameTiles[0][3];
         byte edgeWidth = Game.frameTiles[1][2];
         byte topEdgeHeight = Game.frameTiles[1][3];
         byte topRightHeight = Game.frameTiles[2][3];
         byte leftHeight = Game.frameTiles[3][3];
         byte centerHeight = Game.frameTiles[4][3];
         byte rightHeight = Game.frameTiles[5][3];
         Game.drawFrameTile(g, 0, x, y);
         Game.drawFrameTile(g, 1, x + cornerWidth, y);
         Game.drawFrameTile(g, 1, x + cornerWidth + edgeWidth, y);
         Game.drawFrameTile(g, 2, x + cornerWidth + edgeWidth + edgeWidth, y);
         Game.drawFrameTile(g, 3, x, y + cornerHeight);
         Game.drawFrameTile(g, 4, x + cornerWidth, y + topEdgeHeight);
         Game.drawFrameTile(g, 4, x + cornerWidth + edgeWidth, y + topEdgeHeight);
         Game.drawFrameTile(g, 5, x + cornerWidth + edgeWidth + edgeWidth, y + topRightHeight);
         Game.drawFrameTile(g, 3, x, y + cornerHeight + leftHeight);
         Game.drawFrameTile(g, 4, x + cornerWidth, y + topEdgeHeight + centerHeight);
         Game.drawFrameTile(g, 4, x + cornerWidth + edgeWidth, y + topEdgeHeight + centerHeight);
         Game.drawFrameTile(g, 5, x + cornerWidth + edgeWidth + edgeWidth, y + topRightHeight + rightHeight);
         Game.drawFrameTile(g, 3, x, y + cornerHeight + leftHeight + leftHeight);
         Game.drawFrameTile(g, 4, x + cornerWidth, y + cornerHeight + centerHeight + centerHeight);
         Game.drawFrameTile(g, 4, x + cornerWidth + edgeWidth, y + cornerHeight + centerHeight + centerHeight);
         Game.drawFrameTile(g, 5, x + cornerWidth + edgeWidth + edgeWidth, y + cornerHeight + rightHeight + rightHeight);
         Game.drawFrameTile(g, 6, x, y + cornerHeight + leftHeight + leftHeight + leftHeight);
         Game.drawFrameTile(g, 7, x + cornerWidth, y + cornerHeight + centerHeight + centerHeight + centerHeight);
         Game.drawFrameTile(g, 7, x + cornerWidth + edgeWidth, y + cornerHeight + centerHeight + centerHeight + centerHeight);
         Game.drawFrameTile(g, 8, x + cornerWidth + edgeWidth + edgeWidth, y + cornerHeight + rightHeight + rightHeight + rightHeight);
      } else {
         renderBoardCorners(g, x, y);
      }
   }

   // Draws a frame of size tiles: corners, repeated edges and repeated centre tiles.
   private static void renderBoardRing(Graphics g, int x, int y, int size) {
      byte cornerWidth = Game.frameTiles[0][2];
      byte cornerHeight = Game.frameTiles[0][3];
      byte edgeWidth = Game.frameTiles[1][2];
      byte leftHeight = Game.frameTiles[3][3];
      byte centerHeight = Game.frameTiles[4][3];
      int leftTile = 0;
      int middleTile = 1;
      int rightTile = 2;

      for(int row = 0; row < size; ++row) {
         int column;
         if(row == 0) {
            Game.drawFrameTile(g, leftTile, x, y);
         } else if(row > 1) {
            Game.drawFrameTile(g, leftTile, x, y + cornerHeight + (row - 1) * leftHeight);
         } else {
            Game.drawFrameTile(g, leftTile, x, y + cornerHeight);
         }

         for(column = 0; column < size - 1; ++column) {
            if(row == 0) {
               Game.drawFrameTile(g, middleTile, x + cornerWidth + column * edgeWidth, y);
            } else if(row > 1) {
               Game.drawFrameTile(g, middleTile, x + cornerWidth + column * edgeWidth, y + cornerHeight + (row - 1) * centerHeight);
            } else {
               Game.drawFrameTile(g, middleTile, x + cornerWidth + column * edgeWidth, y + cornerHeight);
            }
         }

         if(row == 0) {
            Game.drawFrameTile(g, rightTile, x + cornerWidth + column * edgeWidth, y);
         } else if(row > 1) {
            Game.drawFrameTile(g, rightTile, x + cornerWidth + column * edgeWidth, y + cornerHeight + (row - 1) * centerHeight);
         } else {
            Game.drawFrameTile(g, rightTile, x + cornerWidth + column * edgeWidth, y + cornerHeight);
         }

         if(row == size - 2) {
            if(leftTile == 3) {
               leftTile = 6;
            }

            if(middleTile == 4) {
               middleTile = 7;
            }

            if(rightTile == 5) {
               rightTile = 8;
            }
         }

         if(leftTile == 0) {
            leftTile = 3;
         }

         if(middleTile == 1) {
            middleTile = 4;
         }

         if(rightTile == 2) {
            rightTile = 5;
         }
      }

   }

   /**
    * Same layout as renderBoardGrid with one fewer middle row, giving the 4 by 4 frame measured by
    * getPanelHeight when shortFrame is set.
    */
   private static void renderBoardCorners(Graphics g, int x, int y) {
      byte cornerWidth = Game.frameTiles[0][2];
      byte cornerHeight = Game.frameTiles[0][3];
      byte edgeWidth = Game.frameTiles[1][2];
      byte topEdgeHeight = Game.frameTiles[1][3];
      byte topRightHeight = Game.frameTiles[2][3];
      byte leftHeight = Game.frameTiles[3][3];
      byte centerHeight = Game.frameTiles[4][3];
      byte rightHeight = Game.frameTiles[5][3];
      Game.drawFrameTile(g, 0, x, y);
      Game.drawFrameTile(g, 1, x + cornerWidth, y);
      Game.drawFrameTile(g, 1, x + cornerWidth + edgeWidth, y);
      Game.drawFrameTile(g, 2, x + cornerWidth + edgeWidth + edgeWidth, y);
      Game.drawFrameTile(g, 3, x, y + cornerHeight);
      Game.drawFrameTile(g, 4, x + cornerWidth, y + topEdgeHeight);
      Game.drawFrameTile(g, 4, x + cornerWidth + edgeWidth, y + topEdgeHeight);
      Game.drawFrameTile(g, 5, x + cornerWidth + edgeWidth + edgeWidth, y + topRightHeight);
      Game.drawFrameTile(g, 3, x, y + cornerHeight + leftHeight);
      Game.drawFrameTile(g, 4, x + cornerWidth, y + topEdgeHeight + centerHeight);
      Game.drawFrameTile(g, 4, x + cornerWidth + edgeWidth, y + topEdgeHeight + centerHeight);
      Game.drawFrameTile(g, 5, x + cornerWidth + edgeWidth + edgeWidth, y + topRightHeight + rightHeight);
      Game.drawFrameTile(g, 6, x, y + cornerHeight + leftHeight + leftHeight);
      Game.drawFrameTile(g, 7, x + cornerWidth, y + cornerHeight + centerHeight + centerHeight);
      Game.drawFrameTile(g, 7, x + cornerWidth + edgeWidth, y + cornerHeight + centerHeight + centerHeight);
      Game.drawFrameTile(g, 8, x + cornerWidth + edgeWidth + edgeWidth, y + cornerHeight + rightHeight + rightHeight);
   }

   private static void renderScrollList(Graphics g) {
      // Kinetic scrolling: dragStep is the speed, slowed by dragFriction each frame.
      if(dragStep == 0) {
         dragStep = 3;
      }

      // Caps the speed so held keys, each adding dragImpulse, saturate at scrollLimit pixels per
      // frame.
      if(dragStep > scrollLimit) {
         dragStep = scrollLimit;
      }

      if(dragStep < -scrollLimit) {
         dragStep = -scrollLimit;
      }

      if(dragStep > 0) {
         dragStep -= dragFriction;
         if(dragStep < 0) {
            dragStep = 0;
         }
      }

      if(dragStep < 0) {
         dragStep += dragFriction;
         if(dragStep > 0) {
            dragStep = 0;
         }
      }

      scrollPos += dragStep;
      TextRenderer listFont = GameScreen.smallFont;
      int panelX = 240 - getPanelInnerWidth() >> 1;
      int panelY = 320 - getPanelHeight() >> 1;
      if(Game.shortFrame) {
         panelY = 0;
      }

      // The text area is inset 7 pixels at each side and 10 pixels top and bottom. loadText wraps
      // to the same inner width minus 14.
      int clipWidth = getPanelInnerWidth() - 14;
      int clipHeight = getPanelHeight() - 20;
      int textX = panelX + 7;
      int textY = panelY + 10;
      int lineHeight = listFont.getHeight() + 5;
      // When the text fits, maxScroll is negative and scrollPos is clamped to that negative value.
      // The maxScroll == 0 branch below then ignores scrollPos.
      int maxScroll = itemCount * lineHeight - clipHeight;
      if(scrollPos < 0) {
         scrollPos = 0;
         dragStep = 0;
      }

      if(scrollPos > maxScroll) {
         scrollPos = maxScroll;
         dragStep = 0;
      }

      int textOffset = lineHeight - 5;
      textOffset >>= 1;
      // Two extra lines cover the partly visible lines at the top and bottom edges of the clip.
      int visibleLines = clipHeight / lineHeight + 2;
      if(maxScroll < 0) {
         maxScroll = 0;
      }

      int firstLine = scrollPos / lineHeight;
      int lastLine = firstLine + visibleLines;
      g.setClip(0, 0, 240, 320);
      renderBoardGrid(g, panelX, panelY);
      g.setClip(textX, textY, clipWidth, clipHeight);
      if(firstLine < 0) {
         firstLine = 0;
      }

      // Text that fits is centred vertically on the whole screen instead of starting at the panel
      // top.
      if(maxScroll == 0) {
         int top = 320 - lines.length * lineHeight >> 1;

         for(int index = firstLine; index < lines.length; ++index) {
            int lineX = textX;
            String line;
            // A leading '|' centres the line.
            if((line = lines[index]).length() > 1 && line.charAt(0) == 124) {
               line = line.substring(1);
               lineX = 240 - listFont.stringWidth(line) >> 1;
            }

            int lineY = top + index * lineHeight;
            lineY += textOffset;
            listFont.drawString(g, line, lineX, lineY, 20);
         }

      } else {
         if(lastLine > itemCount) {
            lastLine = itemCount;
         }

         for(int index = firstLine; index < lastLine; ++index) {
            int lineX = textX;
            String line;
            if((line = lines[index]).length() > 1 && line.charAt(0) == 124) {
               line = line.substring(1);
               lineX = 240 - listFont.stringWidth(line) >> 1;
            }

            int lineY = textY + index * lineHeight - scrollPos;
            lineY += textOffset;
            listFont.drawString(g, line, lineX, lineY, 20);
         }

         // Thumb height is visibleLines * panelHeight / itemCount, and its offset grows with
         // scrollPos. For example, 40 lines, 10 visible and a 160-pixel panel give a 40-pixel
         // thumb, placed at 60 when scrolled halfway. Its width is an eighth of the panel margin,
         // at least 1.
         if(maxScroll != 0) {
            int panelHeight = getPanelHeight();
            int thumbHeight = visibleLines * panelHeight / itemCount;
            int thumbY = scrollPos * (panelHeight - thumbHeight) / maxScroll;
            int barWidth = panelX >> 3;
            if(barWidth < 1) {
               barWidth = 1;
            }

            int barX = 240 - barWidth - (barWidth >> 1);
            g.setClip(0, 0, 240, 320);
            g.setColor(16777215);
            g.fillRect(barX, panelY + thumbY, barWidth, thumbHeight);
         }

      }
   }

   /**
    * Draws the results rows 1.5 font heights apart, centring the block when all rows fit. Odd rows
    * are labels in the large font on a translucent band. Even rows containing a space are split at
    * the first space.
    */
   private static void renderRows(Graphics g) {
      TextRenderer rowFont = GameScreen.smallFont;
      g.setClip(0, 0, 240, 320);
      int panelWidth = getPanelWidth();
      int listHeight = getListHeight();
      int left = 240 - panelWidth >> 1;
      int top = 320 - listHeight >> 1;
      int rowHeight = rowFont.getHeight();
      rowHeight += rowFont.getHeight() >> 1;
      int textOffset = rowHeight - rowFont.getHeight() >> 1;
      int visibleRows = listHeight / rowHeight;
      int count = rows.length;
      int startY = top + (listHeight - visibleRows * rowHeight >> 1);
      if(count <= visibleRows) {
         visibleRows = count;
         startY = top + (listHeight - count * rowHeight >> 1);
      }

      for(int index = scrollPage; index < visibleRows + scrollPage; ++index) {
         // The centred x is measured with the font each row parity will use, before rowFont is
         // switched below.
         int centeredX = 240 - ((index & 1) == 1 ? GameScreen.largeFont : GameScreen.smallFont).stringWidth(rows[index]) >> 1;
         int rowY = startY + (index - scrollPage) * rowHeight;
         if((index & 1) == 1) {
            CanvasBase.fillTransparent(g, 240 - panelWidth >> 1, rowY, panelWidth, rowHeight, 5791071, 200);
            rowFont = GameScreen.largeFont;
         } else {
            rowFont = GameScreen.smallFont;
            int space;
            if((space = rows[index].indexOf(" ")) != -1) {
               String head = rows[index].substring(0, space);
               String tail = rows[index].substring(space + 1);
               // Row 0 puts its two parts at the left and right panel edges. Other split rows
               // centre their parts in the left and right halves: the tail formula works out to a
               // centre at three quarters of the panel width.
               if(index == 0) {
                  rowFont.drawString(g, head, left + 7, rowY + textOffset, 20);
                  rowFont.drawString(g, tail, left + panelWidth - 7 - rowFont.stringWidth(tail), rowY + textOffset, 20);
                  continue;
               }

               rowFont.drawString(g, head, left + ((panelWidth >> 1) - rowFont.stringWidth(head) >> 1), rowY + textOffset, 20);
               rowFont.drawString(g, tail, left + (panelWidth * 2 - (panelWidth >> 1) - rowFont.stringWidth(tail) >> 1), rowY + textOffset, 20);
               continue;
            }
         }

         rowFont.drawString(g, rows[index], centeredX, rowY + textOffset, 20);
      }

   }

   /**
    * Question from the pause menu: action 43 returns to the pause screen and action 35 ends the
    * game.
    */
   private static void appendMainMenuQuestion() {
      appendKeyEntry(0, 43, 0);
      appendKeyEntry(1, 35, 0);
   }

   /**
    * Question on the title menu: action 1 stays on the title and action 100 exits.
    */
   private static void appendTitleExitQuestion() {
      appendKeyEntry(0, 1, 0);
      appendKeyEntry(1, 100, 0);
   }

   /**
    * Question from the pause menu: action 43 returns to play and action 100 exits.
    */
   private static void appendExitQuestion() {
      appendKeyEntry(0, 43, 0);
      appendKeyEntry(1, 100, 0);
   }

   /**
    * Confirms the current item. Grid screens skip to the typing branch at the end, text screens
    * return to the title, and list screens either run the item's action or, for setting rows,
    * change the setting.
    */
   public static void onSoftLeft() {
      if(screenId != 25 && screenId != 45 && screenId != 71 && screenId != 72) {
         pendingState = 1;
         if(cooldown != 0) {
            return;
         }

         if(textMode) {
            // On screen 21, after an OK press with at least five typed characters, the first five
            // are compared against three fixed sequences, and each match toggles a different
            // GameScreen flag.
            if(GameScreen.okPressed && screenId == 21 && GameScreen.enteredCode != null && GameScreen.enteredCode.length() >= 5) {
               if(GameScreen.enteredCode.charAt(0) == 35 && GameScreen.enteredCode.charAt(1) == 50 && GameScreen.enteredCode.charAt(2) == 50 && GameScreen.enteredCode.charAt(3) == 50 && GameScreen.enteredCode.charAt(4) == 53) {
                  GameScreen.showFps = !GameScreen.showFps;
               }

               if(GameScreen.enteredCode.charAt(0) == 35 && GameScreen.enteredCode.charAt(1) == 55 && GameScreen.enteredCode.charAt(2) == 55 && GameScreen.enteredCode.charAt(3) == 55 && GameScreen.enteredCode.charAt(4) == 53) {
                  GameScreen.leftSoftDown = !GameScreen.leftSoftDown;
               }

               if(GameScreen.enteredCode.charAt(0) == 35 && GameScreen.enteredCode.charAt(1) == 56 && GameScreen.enteredCode.charAt(2) == 56 && GameScreen.enteredCode.charAt(3) == 56 && GameScreen.enteredCode.charAt(4) == 53) {
                  GameScreen.rightSoftDown = !GameScreen.rightSoftDown;
               }
            }

            screenId = 1;
         } else {
            // On the pause, audio and setup screens only kind-0 rows run their action. Rows of
            // other kinds fall through to the setting branch. All other screens run the action
            // whatever the kind.
            if(screenId != 2 && screenId != 4 && screenId != 22 || itemKinds[cursor] == 0) {
               // The position is saved before the action switches screens, for setScreen to
               // restore.
               savedCursor = cursor;
               savedScroll = scrollTop;
               byte action = itemActions[cursor];
               if(screenId == 1) {
                  lastScroll = scrollTop;
                  lastCursor = cursor;
               }

               // Two frames must pass before the next soft-left press is accepted.
               cooldown = 2;
               switch(action) {
               case 1:
                  screenId = 1;
                  break;
               case 4:
                  screenId = 4;
                  break;
               case 5:
                  // The level is encoded in the kind. For example, the difficulty entry with kind
                  // 11 selects level 1 and then opens the name grid.
                  Game.selectedLevel = itemKinds[cursor] - 10;
                  screenId = 25;
                  break;
               case 6:
                  menuActive = false;
                  // When the network host resumes, it bumps a counter in network.stats.
                  if(Game.gameMode == 2 && Game.network.isHost) {
                     Game.network.stats[8]++;
                  }

                  Game.resumeGame();
                  screenId = 2;
                  break;
               case 7:
                  // Starts a new local game at once. It leaves the menu, then sets up the game and
                  // resets the round.
                  Game.gameMode = 0;
                  screenId = 2;
                  Game.selectedLevel = itemKinds[cursor] - 10;
                  menuActive = false;
                  Game.newGame = true;
                  Game.leaveMenu();
                  Game.setupGame(true);
                  Game.resetRound();
                  break;
               case 8:
                  screenId = 9;
                  Game.startHost();
                  break;
               case 9:
                  screenId = 10;
                  Game.startClient();
                  break;
               case 10:
                  Game.gameMode = 0;
                  screenId = 3;
                  break;
               case 11:
                  menuActive = !menuActive;
                  break;
               case 12:
                  Game.gameMode = 2;
                  screenId = 11;
                  break;
               case 13:
                  Game.gameMode = 3;
                  break;
               case 14:
                  Game.gameMode = 1;
                  break;
               case 20:
                  screenId = 20;
                  break;
               case 21:
                  screenId = 21;
                  GameScreen.enteredCode = "";
                  break;
               case 22:
                  screenId = 22;
                  break;
               case 23:
                  // Starts a fresh game from the setup screen: level scores and the level timer
                  // are cleared before the level starts.
                  Game.inGame = false;
                  levelStartMillis = 0L;
                  clearScores();
                  screenId = 2;
                  menuActive = false;
                  Game.leaveMenu();
                  Game.setupGame(false);
                  Game.startLevel();
                  break;
               case 24:
                  break;
               case 25:
                  screenId = 25;
                  break;
               case 26:
                  screenId = 26;
                  break;
               case 27:
                  screenId = 27;
                  break;
               case 28:
                  screenId = 15;
                  break;
               case 29:
                  screenId = 2;
                  Game.gameMode = 0;
                  menuActive = false;
                  Game.leaveMenu();
                  Game.setupGame(false);
                  Game.resumeLevel();
                  // Backdates the start so the timer continues where it was saved. For example, a
                  // stored 30000 ms puts the start 30 seconds before now.
                  levelStartMillis = System.currentTimeMillis() - Game.storedPlayTime;
                  Game.startLevel();
                  break;
               case 30:
               case 31:
               case 32:
               case 33:
                  break;
               case 34:
                  screenId = 1;
                  break;
               case 35:
                  // Ends the game and saves. Local games return to the menu, network games close
                  // the link, and the previous menu state is restored in both cases.
                  Game.endGame();
                  Game.saveSettings(173);
                  if(Game.gameMode != 2) {
                     Game.returnToMenu(true, (byte)1);
                  }

                  screenId = 1;
                  if(Game.gameMode == 2) {
                     Game.network.close();
                  }

                  Game.menuState = Game.previousMenuState;
                  break;
               case 40:
                  screenId = 5;
                  break;
               case 41:
                  screenId = 6;
                  break;
               case 42:
                  screenId = 7;
                  break;
               case 43:
                  screenId = 2;
                  break;
               case 44:
                  screenId = 8;
                  break;
               case 45:
                  screenId = 45;
                  break;
               case 50:
                  // A stored byte picks the network role: 1 hosts and 2 joins. Any other value
                  // leaves the screen unchanged.
                  if(Storage.data[85] == 1) {
                     Game.networkGame = true;
                     screenId = 9;
                     Game.startHost();
                  }

                  if(Storage.data[85] == 2) {
                     Game.networkGame = true;
                     screenId = 10;
                     Game.startClient();
                  }
                  break;
               case 51:
                  // Erases all stored data and writes it out at once. Case 66 does the same and
                  // also resets in-memory progress.
                  screenId = 29;

                  for(int index = 0; index < Storage.data.length; ++index) {
                     Storage.data[index] = 0;
                  }

                  Storage.dirty = true;
                  Storage.save();
                  break;
               case 52:
                  break;
               case 53:
                  screenId = 32;
                  break;
               case 60:
                  GameScreen.showMainMenu();
                  break;
               case 61:
                  GameScreen.showOptions();
                  break;
               case 62:
                  screenId = 62;
                  break;
               case 63:
                  GameScreen.quitRequested = true;
                  NET_Lizard.exit();
                  break;
               case 64:
                  screenId = 63;
                  break;
               case 65:
                  screenId = 4;
                  break;
               case 66:
                  screenId = 29;
                  Game.resetProgress();

                  for(int index = 0; index < Storage.data.length; ++index) {
                     Storage.data[index] = 0;
                  }

                  Storage.dirty = true;
                  Storage.save();
                  break;
               case 70:
                  // Viewing scores needs an online name. Without one, the player name is cleared
                  // and the name grid 71 opens. For example, episode 2, level 3 gives table 23.
                  if(GameScreen.onlineName != null && GameScreen.onlineName.length() != 0) {
                     screenId = 70;
                     scoreValue = Game.episodeNumber * 10 + Game.levelNumber;
                     GameScreen.requestScores(scoreValue, false);
                  } else {
                     screenId = 71;
                     Game.playerName = "";
                  }
                  break;
               case 71:
                  GameScreen.onlineName = Game.playerName;
                  scoreValue = Game.episodeNumber * 10 + Game.levelNumber;
                  GameScreen.requestScores(scoreValue, true);
                  // An error code other than 0 or 2 drops the online name so the next visit asks
                  // for it again. Otherwise the score counts as sent. The table screen opens
                  // either way.
                  if(GameScreen.errorCode != 2 && GameScreen.errorCode != 0) {
                     GameScreen.onlineName = "";
                  } else {
                     Game.onScoreSent();
                  }

                  screenId = 70;
                  break;
               case 72:
                  screenId = 72;
                  Game.playerName = "";
                  break;
               case 80:
                  break;
               case 81:
                  // Asks the platform to open the link. If that throws, screen 85 shows the link
                  // text with the address appended.
                  try {
                     NET_Lizard.instance.platformRequest(GameScreen.linkUrl);
                     GameScreen.linkPending = false;
                     break;
                  } catch (Exception exception) {
                     screenId = 85;
                     break;
                  }
               case 100:
                  Game.returnToMenu(true, (byte)1);
                  NET_Lizard.exit();
                  GameScreen.linkPending = false;
                  break;
               case 101:
                  // Answers to the sound question: 101 mutes, and 102 turns audio on at 60 and
                  // plays a sample.
                  screenId = 1;
                  GameScreen.audioEnabled = false;
                  AudioPlayer.volume = 0;
                  break;
               case 102:
                  screenId = 1;
                  GameScreen.audioEnabled = true;
                  AudioPlayer.volume = 60;
                  GameScreen.playRandomSound();
               }

            } else {
               // Setting rows: kind 1 raises the volume by one step, kind 2 flips vibration and
               // buzzes when it turns on, and kind 3 cycles the map, wrapping at mapCount. On the
               // pause screen the new map is loaded at once.
               switch(itemKinds[cursor]) {
               case 1:
                  adjustVolumeUp();
                  GameScreen.settingsChanged = true;
                  break;
               case 2:
                  GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
                  if(GameScreen.vibrationEnabled) {
                     GameScreen.vibrate();
                  }

                  GameScreen.settingsChanged = true;
                  break;
               case 3:
                  ++Game.mapIndex;
                  if(Game.mapIndex >= Game.mapCount) {
                     Game.mapIndex = 0;
                  }

                  if(screenId == 2) {
                     GameScreen.repaintNow();
                     Game.loadMap();
                     Game.resetRound();
                     Game.refreshMap();
                  }
               }

            }
         }
      } else if(!checkKeyRepeat()) {
         // Typing goes through key repeat, so a held key enters a character on the first press and
         // then again on each repeat.
         return;
      } else {
         // The last grid cell deletes a character.
         if(cursor == 39) {
            if(Game.playerName.length() != 0) {
               Game.playerName = Game.playerName.substring(0, Game.playerName.length() - 1);
               return;
            }

            return;
         }

         // Names are capped at 12 characters. Further presses are ignored until a character is
         // deleted.
         if(Game.playerName.length() < 12) {
            Game.playerName = new StringBuffer().append(Game.playerName).append(charset.charAt(cursor)).toString();
            return;
         }
      }

   }

   /**
    * Three rows, matching the map, player and computer rows of renderDialog. All three carry
    * action 23 with kind 0, so confirming any row starts the game.
    */
   private static void appendGameSetup() {
      appendKeyEntry(0, 23, 0);
      appendKeyEntry(0, 23, 0);
      appendKeyEntry(0, 23, 0);
   }

   /**
    * Kinds 10 to 12 encode levels 0 to 2 for actions 5 and 7. The last row leads back to the
    * title.
    */
   private static void appendDifficulties() {
      appendKeyEntry(19, 5, 10);
      appendKeyEntry(20, 5, 11);
      appendKeyEntry(21, 5, 12);
      appendKeyEntry(23, 1, 0);
   }

   /**
    * Three tile rows high, or seven via scaledHeight(5) with the large frame.
    */
   public static int getListHeight() {
      return Game.largeFrame?scaledHeight(5):Game.frameTiles[0][3] + Game.frameTiles[3][3] + Game.frameTiles[6][3];
   }

   /**
    * Three tile columns wide, or eight via scaledWidth(6) with the large frame.
    */
   public static int getPanelWidth() {
      return Game.largeFrame?scaledWidth(6):Game.frameTiles[0][2] + Game.frameTiles[1][2] + Game.frameTiles[2][2];
   }

   /**
    * Five tile rows, four with shortFrame or seven with the large frame, matching what
    * renderBoardGrid, renderBoardCorners and renderBoardRing draw.
    */
   private static int getPanelHeight() {
      return Game.largeFrame?scaledHeight(5):(Game.shortFrame?Game.frameTiles[0][3] + Game.frameTiles[3][3] + Game.frameTiles[3][3] + Game.frameTiles[6][3]:Game.frameTiles[0][3] + Game.frameTiles[3][3] + Game.frameTiles[3][3] + Game.frameTiles[3][3] + Game.frameTiles[6][3]);
   }

   /**
    * Top tile height, plus middleRows middle tile heights, plus the bottom tile height.
    */
   private static int scaledHeight(int middleRows) {
      return Game.frameTiles[0][3] + Game.frameTiles[3][3] * middleRows + Game.frameTiles[6][3];
   }

   /**
    * Four tile columns, the width of the grid frame used for text, the character grid and the
    * score table.
    */
   private static int getPanelInnerWidth() {
      return Game.largeFrame?scaledWidth(6):Game.frameTiles[0][2] + Game.frameTiles[1][2] + Game.frameTiles[1][2] + Game.frameTiles[2][2];
   }

   /**
    * Corner width, plus middleColumns edge widths, plus the width of tile 6 as the last column.
    */
   private static int scaledWidth(int middleColumns) {
      return Game.frameTiles[0][2] + Game.frameTiles[1][2] * middleColumns + Game.frameTiles[6][2];
   }

   /**
    * Same as appendAbout, with the "he" text resource.
    */
   private static void appendHelp() {
      lines = loadText("he");
      itemCount = lines.length;
      textMode = true;
   }

   /**
    * Moves from each screen to its parent. Screens without a case, such as the title, the end
    * screens and the questions 5, 29 and 63, ignore the back key here.
    */
   public static void onBack() {
      switch(screenId) {
      case 2:
         // On the pause screen, back flips between the overlay and play.
         menuActive = !menuActive;
         break;
      case 3:
         screenId = 26;
         break;
      case 4:
      case 7:
      case 26:
         screenId = 1;
         break;
      case 6:
      case 8:
         screenId = 2;
         break;
      case 9:
      case 10:
         screenId = 11;
         // Leaving a waiting screen also closes the network link.
         Game.network.close();
         break;
      case 11:
         screenId = 27;
         break;
      case 20:
         screenId = 1;
         break;
      case 21:
         // The code screen is left only by the right soft key, not by a typed '#'.
         if(GameScreen.syntheticKey) {
            screenId = 1;
            GameScreen.enteredCode = "";
         }
         break;
      case 22:
         screenId = 3;
         break;
      case 25:
         screenId = 22;
         if(Game.playerName.length() == 0) {
            Game.playerName = "";
         }
         break;
      case 27:
         screenId = 1;
         break;
      case 45:
         screenId = 27;
         if(Game.playerName.length() == 0) {
            Game.playerName = "";
         }
         break;
      case 62:
         screenId = 1;
         break;
      case 70:
         screenId = 62;
         break;
      // Leaving name entry with back submits the score, just like action 71, and opens the table.
      case 71:
         GameScreen.onlineName = Game.playerName;
         scoreValue = Game.episodeNumber * 10 + Game.levelNumber;
         GameScreen.requestScores(scoreValue, true);
         if(GameScreen.errorCode != 2 && GameScreen.errorCode != 0) {
            GameScreen.onlineName = "";
         } else {
            Game.onScoreSent();
         }

         screenId = 70;
         break;
      case 72:
         GameScreen.onlineName = Game.playerName;
         scoreValue = Game.episodeNumber * 10 + Game.levelNumber;
         GameScreen.requestScores(scoreValue, true);
         if(GameScreen.errorCode != 2 && GameScreen.errorCode != 0) {
            GameScreen.onlineName = "";
         } else {
            Game.onScoreSent();
         }

         screenId = 70;
         break;
      default:
         break;
      }

   }

   /**
    * Blocks the caller, polling every 20 ms, until the connection state becomes 1 (start the game)
    * or -1 (close and return to screen 11). The host branch also resets the round after setup.
    */
   public static void waitForConnection() {
      l1:
      {
         if(screenId == 9 && Game.network.connected) {
            do {
               try {
                  Thread.sleep(20L);
               } catch (Exception exception) {
               }

               if(Game.network.connectionState == 1) {
                  // Host and client both seed GameScreen.random with the same value, 10, before
                  // setup.
                  GameScreen.random.setSeed(10L);
                  screenId = 2;
                  Game.selectedLevel = itemKinds[cursor] - 10;
                  menuActive = false;
                  Game.leaveMenu();
                  Game.setupGame(false);
                  Game.resetRound();
                  // Leaves the host block. The client check below then fails, because screenId is
                  // now 2.
                  break l1;
               }
            } while(Game.network.connectionState != -1);

            Game.network.close();
            screenId = 11;
            return;
         }
      }

      if(screenId == 10 && Game.clientReady()) {
         do {
            try {
               Thread.sleep(20L);
            } catch (Exception exception) {
            }

            if(Game.network.connectionState == 1) {
               GameScreen.random.setSeed(10L);
               screenId = 2;
               Game.selectedLevel = itemKinds[cursor] - 10;
               menuActive = false;
               Game.leaveMenu();
               Game.setupGame(false);
               return;
            }
         } while(Game.network.connectionState != -1);

         Game.network.close();
         screenId = 11;
      }

   }

   /**
    * Single row whose action 28 opens the results screen 15. appendLoss does the same.
    */
   private static void appendWin() {
      appendKeyEntry(50, 28, 0);
   }

   /**
    * One plain entry per charset character, 40 in all, for buildItemsPlain.
    */
   private static void appendCharset() {
      int length = charset.length();

      for(int index = 0; index < length; ++index) {
         appendDatum(charset.charAt(index), 0, 0);
      }

   }

   /**
    * The map row (kind 3) and the volume row (kind 1) adjust in place. Action 11 closes the
    * overlay, and the restart question (action 44) is left out in network games.
    */
   private static void appendPauseMenu() {
      appendKeyEntry(3, 11, 0);
      appendKeyEntry(42, 0, 3);
      if(Game.gameMode != 2) {
         appendKeyEntry(24, 44, 0);
      }

      appendKeyEntry(16, 0, 1);
      appendKeyEntry(25, 40, 0);
      appendKeyEntry(10, 41, 0);
   }

   /**
    * Entries are added in on-screen order, and lastCursor indexes into that order. Flags that add
    * or drop optional rows therefore shift what a remembered position points to.
    */
   private static void appendTitleMenu() {
      if(GameScreen.onlineMenuEnabled) {
         appendKeyEntry(70, 63, 0);
      }

      appendKeyEntry(2, 26, 0);
      // The continue row appears only when stored byte 5 is 1 and the online menu is off.
      if(Storage.data[5] == 1 && !GameScreen.onlineMenuEnabled) {
         appendKeyEntry(3, 29, 0);
      }

      if(GameScreen.multiplayerEnabled) {
         appendKeyEntry(36, 27, 0);
      }

      if(GameScreen.extraItemEnabled) {
         appendKeyEntry(82, 80, 0);
      }

      if(GameScreen.linkUrl != null) {
         appendKeyEntry(18, 81, 0);
      }

      appendKeyEntry(51, 53, 0);
      appendKeyEntry(68, 62, 0);
      appendKeyEntry(67, 4, 0);
      appendKeyEntry(8, 20, 0);
      appendKeyEntry(9, 21, 0);
      appendKeyEntry(10, 42, 0);
   }

   /**
    * Screen 70 draws the table instead of rows. This single item exists so soft left runs action
    * 1, back to the title.
    */
   private static void appendScoreTable() {
      appendKeyEntry(23, 1, 0);
   }

   /**
    * View scores, enter a name (kind 8 shows the online name beside it), or go back.
    */
   private static void appendScoreMenu() {
      appendKeyEntry(68, 70, 0);
      appendKeyEntry(53, 72, 8);
      appendKeyEntry(23, 1, 0);
   }

   /**
    * Lone back row for screen 32, whose page is drawn by Game.drawHelpPage.
    */
   private static void appendBackOnly() {
      appendKeyEntry(23, 1, 0);
   }

   // Fires on the first press, then after a short delay on every call while held.
   public static boolean checkKeyRepeat() {
      // A fresh press sets GameScreen.keyRepeat to 13 and fires. The next three calls count it down
      // to 10 without firing, and from then on it stays at 10 and every call fires.
      if(GameScreen.keyRepeat <= 0) {
         GameScreen.keyRepeat = 13;
      } else {
         if(GameScreen.keyRepeat != 10) {
            --GameScreen.keyRepeat;
            return false;
         }
      }

      return true;
   }

   /**
    * On lists, the cursor moves down and the window follows. For example, with 5 visible rows and
    * scrollTop 0, moving from 4 to 5 makes scrollTop 1. Wrapping past the end returns to the top.
    * Text screens add a downward impulse.
    */
   public static void onKeyDown() {
      if(!textMode) {
         if(!checkKeyRepeat()) {
            return;
         }

         if(screenId == 70) {
            // The score table scrolls without a bound here, because renderScoreTable clamps
            // scrollTop when drawing.
            ++scrollTop;
            return;
         }

         pendingDown = 1;
         if(screenId != 25 && screenId != 45 && screenId != 71 && screenId != 72) {
            int listHeight = getListHeight();
            int rowHeight = Game.menuBars[0].getHeight();
            int visibleRows = listHeight / rowHeight;
            cursor += 1;
            if(cursor >= itemCount) {
               cursor = 0;
               scrollTop = 0;
            }

            if(cursor >= visibleRows + scrollTop) {
               scrollTop = cursor - visibleRows + 1;
            }
         } else {
            // On the grid this moves down one row, wrapping to the top: cursor 35 becomes 43, then
            // 3.
            cursor += 8;
            if(cursor >= 40) {
               cursor -= 40;
            }
         }
      } else {
         dragStep += dragImpulse;
      }

   }

   /**
    * Steps a value down or to the left. It cycles the score tables backward, adjusts volume and
    * vibration rows, and changes the map or a colour on the pause and setup screens. On the grid
    * it moves back one cell.
    */
   public static void onKeyLeft() {
      if(!checkKeyRepeat()) {
         return;
      } else if(screenId == 70) {
         --selectedColumn;
         if(selectedColumn < 0) {
            selectedColumn = 3;
         }

         // Tab order wraps from 0 to 3, and the new table is selected through GameScreen.
         GameScreen.selectScoreTable(selectedColumn);
      } else {
         if(itemKinds != null && itemKinds.length != 0) {
            switch(itemKinds[cursor]) {
            case 1:
               adjustVolumeDown();
               break;
            case 2:
               GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
               if(GameScreen.vibrationEnabled) {
                  GameScreen.vibrate();
               }
            }
         }

         if(screenId != 25 && screenId != 45 && screenId != 71 && screenId != 72) {
            if(screenId == 2 && itemKinds[cursor] == 3) {
               --Game.mapIndex;
               if(Game.mapIndex < 0) {
                  // On the pause screen the map index wraps to 7.
                  Game.mapIndex = 7;
               }

               GameScreen.repaintNow();
               Game.loadMap();
               Game.refreshMap();
            }

            if(screenId == 22) {
               int player;
               // Rows 1 and 2 pick a colour, never the same as the other player's.
               if((player = cursor - 1) >= 0) {
                  --Game.playerColors[player ^ 1];
                  if(Game.playerColors[player ^ 1] < 0) {
                     Game.playerColors[player ^ 1] = 5;
                  }

                  if(Game.playerColors[player ^ 1] == Game.playerColors[player]) {
                     --Game.playerColors[player ^ 1];
                     if(Game.playerColors[player ^ 1] < 0) {
                        Game.playerColors[player ^ 1] = 5;
                     }
                  }
               } else {
                  --Game.mapIndex;
                  if(Game.mapIndex < 0) {
                     Game.mapIndex = 7;
                  }
               }

               if(cursor == 1) {
                  --shiftLeft;
               }

               if(cursor == 2) {
                  --shiftRight;
               }
            }

         } else {
            --cursor;
            if(cursor < 0) {
               // The grid cursor wraps from the first cell to the last, index 39.
               cursor = 39;
            }
         }
      }
   }

   /**
    * Mirror of onKeyLeft. Colours advance modulo 6 and skip the other player's colour: 5 becomes
    * 0, or 1 if 0 is taken. On the setup screen the map wraps at mapCount.
    */
   public static void onKeyRight() {
      if(!checkKeyRepeat()) {
         return;
      } else if(screenId == 70) {
         ++selectedColumn;
         if(selectedColumn > 3) {
            selectedColumn = 0;
         }

         GameScreen.selectScoreTable(selectedColumn);
      } else {
         if(itemKinds != null && itemKinds.length != 0) {
            switch(itemKinds[cursor]) {
            case 1:
               adjustVolumeUp();
               break;
            case 2:
               GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
               if(GameScreen.vibrationEnabled) {
                  GameScreen.vibrate();
               }
            }
         }

         if(screenId != 25 && screenId != 45 && screenId != 71 && screenId != 72) {
            if(screenId == 2 && itemKinds[cursor] == 3) {
               ++Game.mapIndex;
               if(Game.mapIndex > 7) {
                  Game.mapIndex = 0;
               }

               GameScreen.repaintNow();
               Game.loadMap();
               Game.refreshMap();
            }

            if(screenId == 22) {
               int player;
               if((player = cursor - 1) >= 0) {
                  ++Game.playerColors[player ^ 1];
                  Game.playerColors[player ^ 1] %= 6;
                  if(Game.playerColors[player ^ 1] == Game.playerColors[player]) {
                     ++Game.playerColors[player ^ 1];
                     Game.playerColors[player ^ 1] %= 6;
                  }
               } else {
                  ++Game.mapIndex;
                  if(Game.mapIndex >= Game.mapCount) {
                     Game.mapIndex = 0;
                  }
               }

               if(cursor == 1) {
                  ++shiftX;
               }

               if(cursor == 2) {
                  ++shiftY;
               }
            }

         } else {
            ++cursor;
            if(cursor > 39) {
               cursor = 0;
            }
         }
      }
   }

   /**
    * Moves the cursor up. Wrapping above the first item lands on the last with the window at the
    * end: 8 items and 5 visible rows give scrollTop 3. Text screens get an upward impulse.
    */
   public static void onKeyUp() {
      if(!textMode) {
         if(!checkKeyRepeat()) {
            return;
         }

         if(screenId == 70) {
            --scrollTop;
            if(scrollTop < 0) {
               scrollTop = 0;
            }

            return;
         }

         pendingUp = 1;
         if(screenId != 25 && screenId != 45 && screenId != 71 && screenId != 72) {
            int listHeight = getListHeight();
            int rowHeight = Game.menuBars[0].getHeight();
            int visibleRows = listHeight / rowHeight;
            cursor -= 1;
            if(cursor < 0) {
               cursor = itemCount - 1;
               scrollTop = itemCount - visibleRows;
               if(scrollTop < 0) {
                  scrollTop = 0;
               }
            }

            if(cursor < scrollTop) {
               --scrollTop;
            }
         } else {
            // On the grid this moves up one row, wrapping to the bottom: cursor 3 becomes -5, then
            // 35.
            cursor -= 8;
            if(cursor < 0) {
               cursor += 40;
            }
         }
      } else {
         dragStep -= dragImpulse;
      }

   }

   /**
    * The quick-rejoin row appears only when a network role is stored. The other rows open the
    * network game screen, the name grid 45 (kind 7 shows the name) and the title.
    */
   private static void appendNetworkMenu() {
      if(Storage.data[85] != 0) {
         appendKeyEntry(3, 50, 0);
      }

      appendKeyEntry(40, 12, 0);
      appendKeyEntry(53, 45, 7);
      appendKeyEntry(23, 1, 0);
   }

   /**
    * Lowers the volume by 10. Reaching exactly 0 turns audio off and stops it. For example, 10
    * goes to 0 and mutes.
    */
   private static void adjustVolumeDown() {
      AudioPlayer.volume -= 10;
      if(AudioPlayer.volume == 0) {
         GameScreen.audioEnabled = false;
         AudioPlayer.volume = 0;
         AudioPlayer.applyVolume();
         GameScreen.stopAudio();
         return;
      }

      // Stepping below zero wraps around to full volume.
      if(AudioPlayer.volume < 0) {
         GameScreen.audioEnabled = true;
         AudioPlayer.volume = 100;
         AudioPlayer.applyVolume();
         GameScreen.playRandomSound();
      }

      AudioPlayer.applyVolume();
   }

   /**
    * Volume (kind 1) and vibration (kind 2) rows adjust in place. The reset-progress question is
    * offered only outside a game.
    */
   private static void appendAudioSettings() {
      appendKeyEntry(16, 0, 1);
      appendKeyEntry(17, 0, 2);
      if(!Game.inGame) {
         appendKeyEntry(65, 64, 0);
      }

      appendKeyEntry(23, 1, 0);
   }

   /**
    * Raises the volume by 10. Coming up from 0 to 10 re-enables audio and plays a sample, and 100
    * goes to 110 and then wraps to 0.
    */
   private static void adjustVolumeUp() {
      AudioPlayer.volume += 10;
      if(AudioPlayer.volume == 10) {
         GameScreen.audioEnabled = true;
         AudioPlayer.applyVolume();
         GameScreen.playRandomSound();
         return;
      }

      // Stepping above full volume wraps around to silence.
      if(AudioPlayer.volume > 100) {
         AudioPlayer.volume = 0;
         AudioPlayer.applyVolume();
         GameScreen.audioEnabled = false;
         GameScreen.stopAudio();
         return;
      }

      AudioPlayer.applyVolume();
   }

   /**
    * Confirmation shown after the reset. Its single row, action 4, opens the audio settings.
    */
   private static void appendProgressReset() {
      appendKeyEntry(66, 4, 0);
   }

   /**
    * Action 43 returns to the pause screen and action 6 resumes play.
    */
   private static void appendRestartQuestion() {
      appendKeyEntry(0, 43, 0);
      appendKeyEntry(1, 6, 0);
   }

   /**
    * Action 65 returns to the audio settings and action 66 erases progress.
    */
   private static void appendResetQuestion() {
      appendKeyEntry(0, 65, 0);
      appendKeyEntry(1, 66, 0);
   }

   /**
    * Action 10 opens the difficulty list in mode 0, and action 7 starts a game directly.
    */
   private static void appendPlayMenu() {
      appendKeyEntry(37, 10, 0);
      appendKeyEntry(35, 7, 0);
      appendKeyEntry(23, 1, 0);
   }

   private static void appendLinkText() {
      lines = loadTextWithSuffix("tt");
      itemCount = lines.length;
      textMode = true;
   }

   /**
    * Resets the swing of the end-screen bar. A 160-pixel list gives a limit of 160 >> 4 = 10
    * pixels.
    */
   private static void initItemList() {
      swayLimit = getListHeight() >> 4;
      swayOffset = 0;
      swayVelocity = 0;
      swayDirection = 2;
   }

   private static void clearScores() {
      for(int index = 0; index < GameScreen.levelData.length; ++index) {
         GameScreen.levelData[index] = 0;
      }

   }

   /**
    * Kind -1 is stored as char 0xFFFF and -2 as 0xFFFE, and both read back as negative bytes. No
    * kind case in renderList matches them, and screen 0 always runs the action.
    */
   private static void appendSoundQuestion() {
      appendKeyEntry(0, 101, -1);
      appendKeyEntry(1, 102, -2);
   }

   /**
    * Single row with action 6, which resumes play from the results screen.
    */
   private static void appendPlayOn() {
      appendKeyEntry(51, 6, 0);
   }

   /**
    * Wraps to the inner panel width minus 14, the text width that renderScrollList clips to.
    */
   private static String[] loadText(String name) {
      String text = Storage.textUtil.loadResource(name);
      return Storage.textUtil.wrapText(text, font, getPanelInnerWidth() - 14, true);
   }

   /**
    * The link address is appended before wrapping, so it flows with the text and may break across
    * lines.
    */
   private static String[] loadTextWithSuffix(String name) {
      String text = Storage.textUtil.loadResource(name);
      String withLink = new StringBuffer().append(text).append(" ").append(GameScreen.linkUrl).toString();
      return Storage.textUtil.wrapText(withLink, font, getPanelInnerWidth() - 14, true);
   }

   /**
    * Repeats the cell geometry of renderCharGrid and tests each of the 40 cells. The strict
    * inequalities leave a tap on a cell border unmatched. The first hit moves the cursor there and
    * types through onSoftLeft.
    */
   private static void onTouchCell(int x, int y) {
      TextRenderer gridFont = GameScreen.smallFont;
      int cellWidth = getPanelInnerWidth() / 8;
      int gridHeight = (getPanelHeight() >> 1) + (getPanelHeight() >> 2);
      int cellHeight = gridHeight / 5;
      int gridX = 240 - cellWidth * 8 >> 1;
      gridX += cellWidth >> 2;
      gridX += cellWidth >> 3;
      int gridY = 320 - 5 * cellHeight >> 1;
      gridY += getPanelHeight() >> 3;

      for(int index = 0; index < 40; ++index) {
         int row = index / 8;
         int column = index % 8;
         int cellX = gridX + column * cellWidth + (gridFont.stringWidth(new StringBuffer().append("").append(charset.charAt(index)).toString()) >> 1) - (cellWidth >> 1);
         int cellY = gridY + row * cellHeight + (gridFont.getHeight() >> 1) - (cellHeight >> 1);
         if(x > cellX && x < cellX + cellWidth && y > cellY && y < cellY + cellHeight) {
            cursor = index;
            onSoftLeft();
            return;
         }
      }

   }

   /**
    * Three touch bands match the rows of renderDialog. The first tap on a row selects it, and a
    * tap on the row already selected acts like the right key.
    */
   private static void onTouchRow(int y) {
      int rowHeight = Game.menuBars[0].getHeight();
      int middleY = 320 - rowHeight >> 1;
      if(y > middleY - rowHeight - (rowHeight >> 1) && y < middleY - rowHeight - (rowHeight >> 1) + rowHeight) {
         if(cursor != 0) {
            cursor = 0;
         } else {
            onKeyRight();
         }
      }

      if(y > middleY && y < middleY + rowHeight) {
         if(cursor != 1) {
            cursor = 1;
         } else {
            onKeyRight();
         }
      }

      if(y > middleY + rowHeight + (rowHeight >> 1) && y < middleY + rowHeight + (rowHeight >> 1) + rowHeight) {
         if(cursor != 2) {
            cursor = 2;
         } else {
            onKeyRight();
         }
      }

   }

   /**
    * Routes a tap by screen: pause, lists, setup rows, the grid and text drags. After routing, the
    * soft-key footer is checked for every screen unless the gesture was a drag.
    */
   public static void onPointerPress(int x, int y) {
      switch(screenId) {
      case 2:
         Image pauseIcon = Game.pauseIcons[0];
         // During play, a tap on the pause icon at the right edge opens the menu and nothing else
         // is handled.
         if(!menuActive) {
            // The pause icon sits at the right edge, centred vertically.
            int iconX = 240 - pauseIcon.getWidth();
            int iconY = 320 - pauseIcon.getHeight() >> 1;
            if(x > iconX && iconX + pauseIcon.getWidth() > x && y > iconY && y < iconY + pauseIcon.getHeight()) {
               menuActive = !menuActive;
               return;
            }
         }

         if(!GameScreen.dragDone) {
            onTouchList(x, y);
         }
         break;
      case 20:
      case 21:
         onDragStart(y);
         break;
      case 22:
         onTouchRow(y);
         break;
      case 25:
      case 45:
      case 71:
      case 72:
         if(!GameScreen.dragDone) {
            onTouchCell(x, y);
         }
         break;
      default:
         if(!GameScreen.dragDone) {
            onTouchList(x, y);
         }
      }

      if(!GameScreen.dragDone) {
         onTouchFooter(x, y);
      }

   }

   /**
    * Reuses the row layout of renderList. 120 is half the 240-pixel width, so taps within half a
    * panel width of the centre hit rows. A miss in the upper half moves up, and one in the lower
    * middle third moves down.
    */
   private static void onTouchList(int x, int y) {
      int rowHeight = Game.menuBars[0].getHeight();
      int listHeight = getListHeight();
      int visibleRows = listHeight / rowHeight;
      if(visibleRows > itemCount - 1) {
         visibleRows = itemCount;
      }

      int top = 320 - visibleRows * rowHeight >> 1;
      if(Math.abs(120 - x) < getPanelWidth() >> 1) {
         for(int index = scrollTop; index < visibleRows + scrollTop; ++index) {
            int rowBottom = top + (index - scrollTop) * rowHeight + rowHeight;
            if(y < rowBottom && y > rowBottom - rowHeight) {
               cursor = index;
               // The left half of a volume row lowers the volume.
               if(itemKinds != null && itemKinds[cursor] == 1 && 120 > x) {
                  onKeyLeft();
                  return;
               }

               onSoftLeft();
               return;
            }
         }
      }

      if(y < 160) {
         onKeyUp();
      } else if(x > 80 && x < 160) {
         onKeyDown();
      }

   }

   /**
    * Press and drag arrive in two calls. The press records the origin, and the finished drag sets
    * the scroll to the start plus the finger's travel. For example, dragging up 30 pixels scrolls
    * down 30, and renderScrollList clamps the result.
    */
   private static void onDragStart(int y) {
      if(GameScreen.pressed) {
         dragOriginY = y;
         dragStartScroll = scrollPos;
         GameScreen.pressed = false;
      } else if(GameScreen.dragDone) {
         int distance = dragOriginY - y;
         scrollPos = dragStartScroll + distance;
         GameScreen.dragDone = false;
      }

   }

   /**
    * The footer band is 1.5 soft-key heights tall. Its left third (x below 80) confirms and its
    * right third (x above 160) goes back.
    */
   private static void onTouchFooter(int x, int y) {
      if(y > 320 - (Game.softKeyFrames[0][3] + (Game.softKeyFrames[0][3] >> 1))) {
         if(x < 80) {
            onSoftLeft();
         }

         if(x > 160) {
            onBack();
         }
      }

   }

   /**
    * Single row whose action 28 opens the results screen 15.
    */
   private static void appendLoss() {
      appendKeyEntry(49, 28, 0);
   }
}
