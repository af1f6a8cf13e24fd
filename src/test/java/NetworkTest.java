/*
 * Plays network games against a peer built from plain Java sockets on port 7788, driving the
 * MIDlet through Phone and checking Game, Network and Storage state. On the wire, each side sends
 * its name with writeUTF and the host adds the map as one byte. A move is Network.MOVE and two
 * ints, and a restart is Network.RESTART and two ints. Tests run in name order and build on each
 * other: abHost continues the hosted game that aHost left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Network games through the real Game and Network classes, against a peer made of plain sockets
 * on the JAD's port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {

   /**
    * Title item 36 opens screen 27, and item 40 there reaches network menu 11.
    */
   static void toNetworkMenu() throws Exception {
      Phone.toTitle();
      Phone.choose(36);
      Phone.waitForScreen(27);
      Phone.choose(40);
      Phone.waitForScreen(11);
   }

   /**
    * turn is final so that the anonymous Condition can read it.
    */
   static void waitForPlay(final int turn) throws Exception {
      Phone.waitFor("play", new Phone.Condition() {
         public boolean holds() {
            return !MenuScreen.menuActive && Game.playing && Game.turn == turn;
         }
      });
   }

   static void waitForCell(final int cell, final int piece) throws Exception {
      Phone.waitFor("cell " + cell, new Phone.Condition() {
         public boolean holds() {
            return Game.board[cell] == piece;
         }
      });
   }

   // The player's move, as the peer reads it.
   static void playerMoveSent(DataInputStream in, int from, int to) throws Exception {
      // Selecting and confirming with the cursor must send one MOVE with from and to. readByte
      // blocks until the message arrives.
      GameTest.cursorTo(from);
      Phone.press(Phone.FIRE);
      GameTest.cursorTo(to);
      Phone.press(Phone.FIRE);
      assertEquals(Network.MOVE, in.readByte());
      assertEquals(from, in.readInt());
      assertEquals(to, in.readInt());
   }

   // The peer's move, until the board shows it.
   static void peerMoveShown(DataOutputStream out, int from, int to) throws Exception {
      // The wait ends when the target cell holds 1, the opponent's piece on the MIDlet's board.
      out.writeByte(Network.MOVE);
      out.writeInt(from);
      out.writeInt(to);
      out.flush();
      waitForCell(to, 1);
   }

   // The peer leaves: the host shows the lost connection, and OK leads to the title.
   static void peerLeaves(Socket socket) throws Exception {
      // Closing the socket is the peer leaving.
      socket.close();
      Phone.waitForScreen(12);
      Phone.press(Phone.FIRE);
      Phone.waitForScreen(1);
   }

   @Test
   public void aHostPlaysAMoveEachWayAndLosesThePeer() throws Exception {
      toNetworkMenu();
      // The name is set before hosting so the peer can check it. Screen 9 must show a busy,
      // blinking, unconnected host, with byte 85 of Storage.data set to 1.
      Game.playerName = "HOSTER";
      Phone.choose(43);
      Phone.waitForScreen(9);
      assertTrue(Game.network.busy && Game.network.blinking && !Game.network.connected);
      assertEquals(1, Storage.data[85]);
      Socket socket = new Socket("localhost", 7788);
      DataInputStream in = new DataInputStream(socket.getInputStream());
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      out.writeUTF("PEER");
      out.flush();
      assertEquals("HOSTER", in.readUTF());
      // The map byte must match the host's map. The host plays 2 from cell 0, the peer 1 from cell
      // 6.
      int map = in.readByte();
      waitForPlay(1);
      assertEquals(map, Game.mapIndex);
      assertEquals("PEER", Game.opponentName);
      assertEquals(2, Game.board[0]);
      assertEquals(1, Game.board[6]);
      playerMoveSent(in, 0, 1);
      peerMoveShown(out, 6, 5);
      waitForPlay(1);
      // The host wins, plays on, and the peer is told to restart.
      GameTest.setBoard("0000201" + "0000000" + "0000000" + "0000000" + "0000000" + "0000000" + "0000000");
      playerMoveSent(in, 4, 5);
      Phone.waitForScreen(14);
      Phone.press(Phone.FIRE);
      Phone.waitForScreen(15);
      Phone.press(Phone.FIRE);
      // The restart message carries 1 and the host's current mapIndex.
      assertEquals(Network.RESTART, in.readByte());
      assertEquals(1, in.readInt());
      assertEquals(Game.mapIndex, in.readInt());
      waitForPlay(1);
      peerLeaves(socket);
   }

   // After the lost peer above, Continue on the multiplayer menu hosts a network game again.
   @Test
   public void abHostContinuesAfterTheLostPeer() throws Exception {
      Phone.toTitle();
      Phone.choose(36);
      Phone.waitForScreen(27);
      Phone.choose(3);
      Phone.waitForScreen(9);
      Socket socket = new Socket("localhost", 7788);
      // A 30-second read timeout makes a missing reply throw instead of blocking forever.
      socket.setSoTimeout(30000);
      DataInputStream in = new DataInputStream(socket.getInputStream());
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      out.writeUTF("PEER2");
      out.flush();
      assertEquals("HOSTER", in.readUTF());
      // The map byte is read only to keep the stream in step.
      in.readByte();
      waitForPlay(1);
      assertEquals("PEER2", Game.opponentName);
      playerMoveSent(in, 0, 1);
      // A second later the turn is still 0, so the continued game is waiting for the peer, not for
      // the computer.
      Thread.sleep(1000L);
      assertEquals("no computer move", 0, Game.turn);
      peerMoveShown(out, 6, 5);
      waitForPlay(1);
      peerLeaves(socket);
   }

   @Test
   public void bJoinPlaysFollowsRestartAndBackCloses() throws Exception {
      // Here the test is the host, and the MIDlet joins by connecting to this server.
      ServerSocket server = new ServerSocket(7788);
      try {
         toNetworkMenu();
         Game.playerName = "JOINER";
         Phone.choose(44);
         Socket socket = server.accept();
         DataInputStream in = new DataInputStream(socket.getInputStream());
         DataOutputStream out = new DataOutputStream(socket.getOutputStream());
         out.writeUTF("HOST");
         out.writeByte(2);
         out.flush();
         assertEquals("JOINER", in.readUTF());
         // Joining takes map 2 from the byte, stores 2 in byte 85, and starts on turn 0. The
         // pieces are swapped, with the host's 1 at cell 0 and the joiner's 2 at cell 6.
         waitForPlay(0);
         assertEquals(2, Game.mapIndex);
         assertEquals(2, Storage.data[85]);
         assertEquals(1, Game.board[0]);
         assertEquals(2, Game.board[6]);
         peerMoveShown(out, 0, 1);
         waitForPlay(1);
         playerMoveSent(in, 6, 5);
         // After RESTART 1, 3 the board is reset, so cell 5 empties, map 3 is taken and the turn
         // is 0.
         out.writeByte(Network.RESTART);
         out.writeInt(1);
         out.writeInt(3);
         out.flush();
         waitForCell(5, 0);
         assertEquals(3, Game.mapIndex);
         assertEquals(0, Game.turn);
         // Leaving through the pause menu returns to the title before the socket closes.
         Phone.press('#');
         Phone.choose(25);
         Phone.choose(1);
         Phone.waitForScreen(1);
         socket.close();
         // Continue on the multiplayer menu joins again; back closes it.
         Phone.choose(36);
         Phone.waitForScreen(27);
         Phone.choose(3);
         Phone.waitForScreen(10);
         server.accept().close();
         Phone.press(Phone.SOFT_RIGHT);
         Phone.waitForScreen(11);
         assertFalse(Game.network.busy);
         assertNull(Game.network.peer);
      } finally {
         server.close();
      }
   }

   @Test
   public void cJoinWithoutHostFindsNoGame() throws Exception {
      // No server listens on 7788 now, so the search ends on its own: busy goes false, no peer is
      // set, and screen 10 stays until SOFT_RIGHT.
      toNetworkMenu();
      Phone.choose(44);
      Phone.waitForScreen(10);
      Phone.waitFor("the search to end", new Phone.Condition() {
         public boolean holds() {
            return !Game.network.busy;
         }
      });
      assertNull(Game.network.peer);
      assertEquals(10, MenuScreen.screenId);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(11);
   }
}
