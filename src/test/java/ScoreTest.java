/*
 * Exercises online scores end to end: the running MIDlet talks over HTTP to a ScoreServer on port
 * 8480. The tests run in name order because they share state. Names registered in earlier tests
 * stay in the server, GameScreen.onlineName carries over between tests, and test c stops the
 * shared server, which frees the port for test d's own server.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * Online scores through the running MIDlet and the score service stand-in on the JAD's port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {
   /**
    * Started once for the class; test c stops it, so afterwards stopService stops it a second
    * time.
    */
   static HttpServer service;
   /**
    * Written by the test thread and read by test d's handler thread, as its whole reply.
    */
   static String reply;

   @BeforeClass
   public static void startService() throws Exception {
      service = ScoreServer.start(8480);
   }

   @AfterClass
   public static void stopService() {
      if(service != null) {
         service.stop(0);
      }
   }

   /**
    * Sets the cursor directly to each letter's index in charset instead of moving it there, then
    * confirms with FIRE; SOFT_RIGHT submits the name.
    */
   static void enterName(String name) throws Exception {
      Phone.waitFor("the name grid", new Phone.Condition() {
         public boolean holds() {
            return MenuScreen.screenId == 71 || MenuScreen.screenId == 72;
         }
      });
      for(int i = 0; i < name.length(); ++i) {
         MenuScreen.cursor = MenuScreen.charset.indexOf(name.charAt(i));
         Phone.press(Phone.FIRE);
      }

      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(70);
   }

   static void toScores() throws Exception {
      Phone.toTitle();
      Phone.choose(68);
      Phone.waitForScreen(62);
   }

   // Another player's value through the service itself.
   static void player(String name, int value) throws Exception {
      // Sends create=1 to register the name with the value, then create=0 to submit it again.
      // P0..P11 get 11, 13, ..., 33, so the server places P0-P4 in column 1, P5-P9 in column 2,
      // and P10-P11 in column 3 (value / 10).
      for(int create = 1; create >= 0; --create) {
         InputStream in = new URL("http://localhost:8480/score?name=" + name + "&create=" + create + "&value=" + value + "&game=aa").openStream();
         in.close();
      }
   }

   @Test
   public void aNewNameIsCreatedAndKeptTakenNameIsCleared() throws Exception {
      // With no stored name, the second strings[68] row leads to the name grid.
      GameScreen.onlineName = "";
      toScores();
      Phone.choose(68);
      enterName("ANN");
      // Code 2 is "CREATING USER" in test d's table, and code 1 below is "USER EXISTS".
      assertEquals(2, GameScreen.errorCode);
      assertEquals("ANN", GameScreen.onlineName);
      assertEquals(3, Storage.data[90]);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(62);
      // Entering an existing name is refused and clears the stored name.
      Phone.choose(53);
      enterName("ANN");
      assertEquals(1, GameScreen.errorCode);
      assertEquals("", GameScreen.onlineName);
   }

   @Test
   public void bTablesWithTabsRanksAndScrolling() throws Exception {
      for(int i = 0; i < 12; ++i) {
         player("P" + i, 11 + i * 2);
      }

      // The test expects these to give BOB a value of 24, which the server places in column 2 (24
      // / 10).
      Game.episodeNumber = 2;
      Game.levelNumber = 4;
      toScores();
      Phone.choose(53);
      enterName("BOB");
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(62);
      Phone.choose(68);
      Phone.waitForScreen(70);
      assertEquals(0, GameScreen.errorCode);
      // Four columns: everyone, then episodes 1 to 3, as the server's reply has four '+'-ended
      // parts.
      assertEquals(4, GameScreen.scoreColumnCount);
      int[] all = GameScreen.scoreValues[0];
      for(int i = 1; i < all.length; ++i) {
         assertEquals(true, all[i - 1] >= all[i]);
      }

      assertEquals("BOB", GameScreen.scoreNames[0][GameScreen.ownRank]);
      assertEquals(24, all[GameScreen.ownRank]);
      // Two steps right from column 0 reach column 2, the one holding BOB.
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.RIGHT);
      assertEquals(2, MenuScreen.selectedColumn);
      assertEquals("BOB", GameScreen.currentNames[GameScreen.ownRank]);
      Phone.press(Phone.LEFT);
      assertEquals(1, MenuScreen.selectedColumn);
      // 240 is the device width set at boot; the taps aim at the centre of the last tab and the
      // first tab, each 6 px from the edge.
      Phone.tap(240 - 6 - Game.tabFrames[3][2] / 2, 310);
      assertEquals(3, MenuScreen.selectedColumn);
      Phone.tap(6 + Game.tabFrames[0][2] / 2, 310);
      assertEquals(0, MenuScreen.selectedColumn);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      assertEquals(2, MenuScreen.scrollTop);
      Phone.press(Phone.UP);
      assertEquals(1, MenuScreen.scrollTop);
      // A 16 px upward drag moves the list from row 1 to row 3 here.
      Phone.drag(120, 200, 184);
      assertEquals(3, MenuScreen.scrollTop);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(62);
   }

   @Test
   public void cNoServiceShowsNoConnectionAndTapReturns() throws Exception {
      service.stop(0);
      toScores();
      Phone.choose(68);
      Phone.waitForScreen(70);
      // Code 5 is what the game shows when the stopped service gives no reply.
      assertEquals(5, GameScreen.errorCode);
      Phone.tap(120, 160);
      Phone.waitForScreen(62);
   }

   @Test
   public void dReplyRules() throws Exception {
      // The port is free because test c stopped the shared server; answer is overridden so that
      // ScoreServer.handle sends the canned reply.
      HttpServer canned = HttpServer.create(new InetSocketAddress("localhost", 8480), 0);
      canned.createContext("/score", new ScoreServer() {
         public String answer(String query) {
            return reply;
         }
      });
      canned.start();
      try {
         // The four known messages map to codes 1 to 4, and any other message maps to 0.
         String[] errors = new String[]{"USER EXISTS", "CREATING USER", "NOT ALL DATA EXISTS", "CANNOT GET USER DATA", "SOMETHING ELSE"};
         int[] codes = new int[]{1, 2, 3, 4, 0};
         for(int i = 0; i < errors.length; ++i) {
            reply = "ERROR: " + errors[i];
            GameScreen.requestScores(11, false);
            assertEquals(codes[i], GameScreen.errorCode);
         }

         // The bare prefix, and a reply shorter than it, are no error.
         String[] shortReplies = new String[]{"ERROR:", "OK"};
         for(int i = 0; i < shortReplies.length; ++i) {
            reply = shortReplies[i];
            GameScreen.requestScores(11, false);
            assertEquals(0, GameScreen.errorCode);
         }

         // Entries are "rank. NAME *VALUE" separated by '/', and columns are separated by '+';
         // this reply has one '+', so there are two columns.
         GameScreen.scoreNames = null;
         GameScreen.onlineName = "CY";
         // "3 *3" has no label and "4. EVE" no value: each reuses the previous entry's.
         reply = "1. AL *50/2. BO *7/3 *3/4. EVE/5. CY *1+1. DE *9/";
         GameScreen.requestScores(11, false);
         assertEquals(0, GameScreen.errorCode);
         assertEquals(2, GameScreen.scoreColumnCount);
         assertArrayEquals(new String[]{"AL", "BO", "BO", "BO", "CY"}, GameScreen.scoreNames[0]);
         assertArrayEquals(new int[]{50, 7, 3, 3, 1}, GameScreen.scoreValues[0]);
         assertArrayEquals(new String[]{"DE"}, GameScreen.scoreNames[1]);
         assertEquals(4, GameScreen.ownRank);
         // Column 1 holds only DE, so CY has no rank there.
         GameScreen.selectScoreTable(1);
         assertEquals(-1, GameScreen.ownRank);
      } finally {
         canned.stop(0);
      }
   }
}
