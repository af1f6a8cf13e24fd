import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the play rests on: steps and jumps, turning, passing, the end and its winner, and
 * the computer's levels.
 */
public class GameRulesTest {

   /**
    * 49 cells, 7 by 7, row by row: cell = row * 7 + column, and each digit is the cell value.
    */
   static byte[] board(String cells) {
      byte[] board = new byte[49];
      for(int i = 0; i < 49; ++i) {
         board[i] = (byte)(cells.charAt(i) - 48);
      }

      return board;
   }

   // Play state without the menus in the way: the title is shown, so the game thread leaves it.
   static void play(String cells) throws Exception {
      Phone.toTitle();
      Game.gameMode = 0;
      Game.board = board(cells);
      Game.playing = true;
      Game.finished = false;
      Game.popupActive = false;
   }

   @Test
   public void stepAddsJumpMovesAndEveryNeighbourTurns() {
      byte[] cells = board("0000000" + "0001000" + "0022200" + "0020200" + "0022200" + "0000200" + "0000000");
      // A jump from 10 to 24 empties 10 and turns all eight neighbours of 24; the result is the
      // mover's gain, 8.
      assertEquals(8, Game.apply(cells, 10, 24, 0));
      assertEquals(0, cells[10]);
      assertEquals(1, cells[24]);
      assertEquals(9, Game.count(cells, 1));
      // Cell 39 is not next to 24, so it stays 2.
      assertEquals(2, cells[39]);
      // A step from 39 keeps 39 and fills 46, whose neighbours hold no piece to turn: gain 1.
      assertEquals(1, Game.apply(cells, 39, 46, 1));
      assertEquals(2, cells[39]);
      assertEquals(2, cells[46]);
   }

   @Test
   public void passesOfBothSides() throws Exception {
      // The computer is walled in: after the player's move the turn comes back to the player.
      play("1330000" + "3330000" + "3330000" + "0000000" + "0000000" + "0000000" + "0000002");
      // The computer has no move, so the turn stays with the player and no popup is shown.
      Game.move(48, 47, 1);
      assertEquals(1, Game.turn);
      assertFalse(Game.popupActive);
      assertTrue(Game.playing);
      // The player is walled in: the computer's move leaves the player a popup.
      play("2330000" + "3330000" + "3330000" + "0000000" + "0000000" + "0000000" + "0000001");
      // After the computer's move the walled-in player gets the popup; closing it gives the turn
      // back to 0.
      Game.move(48, 47, 0);
      assertEquals(1, Game.turn);
      assertTrue(Game.popupActive);
      Game.setPopupActive(false);
      Game.closePopup();
      assertEquals(0, Game.turn);
   }

   @Test
   public void endWhenNoPiecesOrNoMovesTieIsLost() throws Exception {
      // Stepping from 4 to 5 turns the only opposing piece at 6; no pieces left ends the game on
      // screen 14.
      play("0000201" + "0000000" + "0000000" + "0000000" + "0000000" + "0000000" + "0000000");
      Game.move(4, 5, 1);
      assertTrue(Game.finished);
      assertEquals(14, MenuScreen.screenId);
      // The last free cell filled, 24 pieces each: a tie, which is lost.
      play("0222222" + "2222222" + "2222222" + "2221111" + "1111111" + "1111111" + "1111113");
      Game.move(1, 0, 1);
      assertEquals(24, Game.count(Game.board, 2));
      assertEquals(24, Game.count(Game.board, 1));
      assertTrue(Game.finished);
      // A 24 to 24 tie shows screen 13, the same screen as a loss.
      assertEquals(13, MenuScreen.screenId);
      // Back to the title so the next test starts from there.
      Phone.toTitle();
   }

   @Test
   public void computerLevelsMakeLegalMovesAndLevelTwoLooksAhead() {
      // The greedy move to 30 is answered by a larger gain; level 2 goes to 28.
      byte[] cells = board("0000000" + "0002000" + "0020020" + "0202000" + "0000220" + "0000000" + "1000000");
      for(int level = 0; level < 3; ++level) {
         int[] move = Game.chooseMove(cells, level);
         assertEquals(1, cells[move[0]]);
         assertEquals(0, cells[move[1]]);
         // Every level moves its own piece to an empty cell at most two away.
         assertTrue(Game.distance(move[0], move[1]) <= 2);
      }

      assertArrayEquals(new int[]{42, 30}, Game.chooseMove(cells, 1));
      assertArrayEquals(new int[]{42, 28}, Game.chooseMove(cells, 2));
   }
}
