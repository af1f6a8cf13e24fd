/*
 * Drives the running MIDlet through Phone key presses, taps and screen waits to test play against
 * the computer: new and quick games, moves by keys and touch, the pass popup, win and loss
 * results, the pause menu, the '0' key and Continue. Tests run in name order and share Game's
 * static state, which they both set up directly and check. quickGame, cursorTo and setBoard are
 * also called from other test classes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game against the computer through the running MIDlet: new and quick games, play, the end
 * and the results, the pause menu, the '0' key and Continue.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

   /**
    * From the title, item 2 and then item 35 start a game. The wait blocks until the menu is gone
    * and Game.turn is 1, the player's turn in these tests.
    */
   static void quickGame() throws Exception {
      Phone.toTitle();
      Phone.choose(2);
      Phone.waitForScreen(26);
      Phone.choose(35);
      Phone.waitFor("play", new Phone.Condition() {
         public boolean holds() {
            return !MenuScreen.menuActive && Game.playing && Game.turn == 1;
         }
      });
   }

   /**
    * inputLock must be 0 as well as turn 1, so the wait can last past the change of turn.
    */
   static void waitForPlayersTurn() throws Exception {
      Phone.waitFor("the player's turn", new Phone.Condition() {
         public boolean holds() {
            return Game.turn == 1 && Game.inputLock == 0;
         }
      });
   }

   // Cursor to a cell with the arrow keys.
   static void cursorTo(int cell) throws Exception {
      // cell = row * 7 + column on the 7x7 board, so cell 30 is column 2, row 4. Columns are
      // matched first, then rows. Each loop ends only once the cursor reaches the target.
      while(Game.cursorX != cell % 7) {
         Phone.press(Game.cursorX < cell % 7 ? Phone.RIGHT : Phone.LEFT);
      }

      while(Game.cursorY != cell / 7) {
         Phone.press(Game.cursorY < cell / 7 ? Phone.DOWN : Phone.UP);
      }
   }

   // A board of the given cells; the rest empty, the player to move.
   static void setBoard(String cells) {
      // Each character minus '0' becomes the cell value, so '2' gives 2. The string must hold at
      // least 49 characters, and the live Game.board is written in place.
      for(int i = 0; i < 49; ++i) {
         Game.board[i] = (byte)(cells.charAt(i) - 48);
      }
   }

   @Test
   public void aNewGameThroughDifficultyNameAndSetup() throws Exception {
      // Item 2, then 37 on screen 26 and 21 on screen 3, reach name screen 25 with level 2
      // selected.
      Phone.toTitle();
      Phone.choose(2);
      Phone.waitForScreen(26);
      Phone.choose(37);
      Phone.waitForScreen(3);
      Phone.choose(21);
      Phone.waitForScreen(25);
      assertEquals(2, Game.selectedLevel);
      // The name starts empty so the result of the presses is known. Fourteen FIRE presses leave
      // only twelve 'A's.
      Game.playerName = "";
      for(int i = 0; i < 14; ++i) {
         Phone.press(Phone.FIRE);
      }

      assertEquals("AAAAAAAAAAAA", Game.playerName);
      // LEFT then FIRE removes one character, 12 down to 11.
      Phone.press(Phone.LEFT);
      Phone.press(Phone.FIRE);
      assertEquals("AAAAAAAAAAA", Game.playerName);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(22);
      // On setup screen 22, RIGHT moves to the next map, checked as (map + 1) % 8, so map 7
      // becomes 0. After DOWN, seven RIGHT presses step a colour, and the two players' colours
      // must never match.
      int map = Game.mapIndex;
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.DOWN);
      for(int i = 0; i < 7; ++i) {
         Phone.press(Phone.RIGHT);
         assertNotEquals(Game.playerColors[0], Game.playerColors[1]);
      }

      int[] colors = new int[]{Game.playerColors[0], Game.playerColors[1]};
      Phone.press(Phone.FIRE);
      Phone.waitForScreen(2);
      assertFalse(MenuScreen.menuActive);
      assertEquals((map + 1) % 8, Game.mapIndex);
      assertArrayEquals(colors, Game.playerColors);
      assertEquals(3, Game.episodeNumber);
      // Every cell listed for the chosen map holds 3, the value that walls pieces in on the other
      // boards here.
      for(int i = 0; i < Game.maps[Game.mapIndex].length; ++i) {
         assertEquals(3, Game.board[Game.maps[Game.mapIndex][i]]);
      }
   }

   @Test
   public void bPlayWithKeysAndTouch() throws Exception {
      quickGame();
      assertEquals(0, Game.selectedLevel);
      // FIRE on cell 0 selects it. With a piece selected, '#' only clears the selection to -1,
      // while in later tests '#' with nothing selected opens the pause menu.
      cursorTo(0);
      Phone.press(Phone.FIRE);
      assertEquals(0, Game.selectedItem);
      Phone.press('#');
      assertEquals(-1, Game.selectedItem);
      assertFalse(MenuScreen.menuActive);
      // Stepping one cell keeps the source, so both cells 0 and 1 hold the player's piece 2.
      Phone.press(Phone.FIRE);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.FIRE);
      assertEquals(2, Game.board[0]);
      assertEquals(2, Game.board[1]);
      // The copy taken before the turn comes back shows that the computer changed the board.
      byte[] before = (byte[])Game.board.clone();
      waitForPlayersTurn();
      assertFalse(java.util.Arrays.equals(before, Game.board));
      // A tap selects the piece at 0, a second one jumps it two cells to the right.
      Phone.tap(Game.boardX + Game.cellSize / 2, Game.boardY + Game.cellSize / 2);
      // 2.5 cells from boardX is the centre of column 2. The jump empties cell 0, and the cursor
      // follows the tapped cell.
      assertEquals(0, Game.selectedItem);
      Phone.tap(Game.boardX + Game.cellSize * 5 / 2, Game.boardY + Game.cellSize / 2);
      assertEquals(0, Game.board[0]);
      assertEquals(2, Game.board[2]);
      assertEquals(2, Game.cursorX);
      waitForPlayersTurn();
   }

   @Test
   public void cPassPopupClosesWithHashOrTap() throws Exception {
      quickGame();
      // The player's only move is 0 -> 1; after it, it has none.
      setBoard("2033000" + "3333000" + "3333000" + "0000000" + "0000000" + "0000000" + "0000001");
      cursorTo(0);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.FIRE);
      // The computer moves next and leaves the player without a move, which raises the popup.
      Phone.waitFor("the pass popup", new Phone.Condition() {
         public boolean holds() {
            return Game.popupActive;
         }
      });
      // '#' closes the popup. The player still has no move, so the popup comes back after the next
      // computer move.
      Phone.press('#');
      assertFalse(Game.popupActive);
      Phone.waitFor("the pass popup again", new Phone.Condition() {
         public boolean holds() {
            return Game.popupActive;
         }
      });
      // A tap at a mid-screen point also closes it, and the game keeps going.
      Phone.tap(120, 160);
      assertFalse(Game.popupActive);
      assertTrue(Game.playing);
   }

   @Test
   public void dWinGoesToResultsAndNextLevel() throws Exception {
      quickGame();
      int level = Game.levelNumber;
      // setBoard puts a 2 at cell 6, and the next line makes it the computer's 1. Stepping 4 to 5
      // turns it, so the computer has no piece left and the win screen 14 follows.
      setBoard("0000202" + "0000000" + "0000000" + "0000000" + "0000000" + "0000000" + "0000000");
      Game.board[6] = 1;
      cursorTo(4);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.FIRE);
      Phone.waitForScreen(14);
      // A win raises levelNumber by one, but not past 9.
      assertEquals(Math.min(level + 1, 9), Game.levelNumber);
      Phone.press(Phone.FIRE);
      Phone.waitForScreen(15);
      // The results rows hold both names in row 0, text 19 with the level in row 2, and a time
      // containing ':' in row 4.
      assertEquals(Game.playerName + " " + Game.computerName, MenuScreen.rows[0]);
      assertEquals(GameScreen.strings[19] + " " + Game.levelNumber, MenuScreen.rows[2]);
      assertTrue(MenuScreen.rows[4].indexOf(':') > 0);
      Phone.press(Phone.FIRE);
      Phone.waitForScreen(2);
      assertFalse(MenuScreen.menuActive);
      assertTrue(Game.playing);
      // The next game starts on a fresh board with four pieces in all.
      assertEquals(4, Game.count(Game.board, 1) + Game.count(Game.board, 2));
   }

   @Test
   public void eLossGoesToResultsAtTheSameLevel() throws Exception {
      quickGame();
      // Level 3 is set first, so the check at the end shows that a loss keeps the level.
      Game.levelNumber = 3;
      // Filling the last free cell ends the game with fewer pieces.
      setBoard("2011111" + "1111111" + "1111111" + "1111111" + "1111111" + "1111111" + "1111111");
      cursorTo(0);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.FIRE);
      // A loss leads to screen 13, not the win screen 14, and then to the same results screen 15.
      Phone.waitForScreen(13);
      Phone.press(Phone.FIRE);
      Phone.waitForScreen(15);
      Phone.press(Phone.FIRE);
      Phone.waitForScreen(2);
      assertEquals(3, Game.levelNumber);
   }

   @Test
   public void fPauseMenu() throws Exception {
      quickGame();
      // SOFT_RIGHT opens the pause menu and item 3 returns to play. A tap at (230, 160), near the
      // right edge, opens it again.
      Phone.press(Phone.SOFT_RIGHT);
      assertTrue(MenuScreen.menuActive);
      Phone.choose(3);
      assertFalse(MenuScreen.menuActive);
      Phone.tap(230, 160);
      assertTrue(MenuScreen.menuActive);
      int map = Game.mapIndex;
      // Item 42 advances the map at once. RIGHT and LEFT then step it too, so two LEFT presses
      // come back to the starting map.
      Phone.choose(42);
      assertEquals((map + 1) % 8, Game.mapIndex);
      Phone.press(Phone.RIGHT);
      assertEquals((map + 2) % 8, Game.mapIndex);
      Phone.press(Phone.LEFT);
      Phone.press(Phone.LEFT);
      assertEquals(map, Game.mapIndex);
      // Item 16 raises the volume in steps of 10, from 50 to 60.
      AudioPlayer.volume = 50;
      Phone.choose(16);
      assertEquals(60, AudioPlayer.volume);
      // The planted piece at cell 1 shows the restart: item 24 confirmed with 1 on screen 8 gives
      // a fresh board.
      Game.board[1] = 2;
      Phone.choose(24);
      Phone.waitForScreen(8);
      Phone.choose(1);
      Phone.waitForScreen(2);
      assertFalse(MenuScreen.menuActive);
      assertEquals(0, Game.board[1]);
      Phone.press('#');
      Phone.choose(25);
      Phone.waitForScreen(5);
      Phone.choose(1);
      Phone.waitForScreen(1);
      assertEquals(1, Storage.data[5]);
      assertEquals(GameScreen.strings[3], MenuScreen.lines[1]);
   }

   @Test
   public void gZeroKeyLoadsTheNextMap() throws Exception {
      quickGame();
      int map = Game.mapIndex;
      Phone.press('0');
      assertEquals((map + 1) % 8, Game.mapIndex);
      assertEquals(2, Game.board[0]);
      assertFalse(MenuScreen.menuActive);
   }

   @Test
   public void hContinueRestoresTheStoredGame() throws Exception {
      // The changes and the 1.5 s sleep go into the stored game, so the restored playTime must be
      // at least one second.
      quickGame();
      Game.board[1] = 2;
      Game.playerColors[0] = 4;
      Game.levelNumber = 7;
      Thread.sleep(1500L);
      byte[] board = (byte[])Game.board.clone();
      int map = Game.mapIndex;
      Phone.press('#');
      Phone.choose(25);
      Phone.choose(1);
      Phone.waitForScreen(1);
      // The live board and level are spoiled after leaving, so the asserts pass only if title item
      // 3 reloads the stored game.
      Game.board[1] = 0;
      Game.levelNumber = 1;
      Phone.choose(3);
      Phone.waitForScreen(2);
      assertFalse(MenuScreen.menuActive);
      assertArrayEquals(board, Game.board);
      assertEquals(map, Game.mapIndex);
      assertEquals(4, Game.playerColors[0]);
      assertEquals(7, Game.levelNumber);
      assertTrue(Game.playTime >= 1000L);
      // Continuing clears byte 5 again.
      assertEquals(0, Storage.data[5]);
   }
}
