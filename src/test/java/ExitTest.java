import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Runs last: Exit -> No returns to the title, Exit -> Yes ends the MIDlet and stores the game,
 * and the settings it wrote to the record store are what the next start reads.
 */
public class ExitTest {

   @Test
   public void exitNoReturnsYesEndsAndSettingsSurvive() throws Exception {
      Phone.toTitle();
      Phone.choose(10);
      Phone.waitForScreen(7);
      Phone.choose(0);
      Phone.waitForScreen(1);
      Phone.choose(67);
      Phone.waitForScreen(4);
      // DOWN selects vibration and FIRE toggles it, so these values differ from those the test
      // began with.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      boolean vibration = GameScreen.vibrationEnabled;
      int volume = AudioPlayer.volume;
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(1);
      // Exit from the pause menu stores the game being played.
      GameTest.quickGame();
      // '#' opens the pause menu; item 10 leads to the exit question, screen 6.
      Phone.press('#');
      Phone.choose(10);
      Phone.waitForScreen(6);
      Phone.choose(1);
      // The record is read only after the game thread has ended, so the exit's save has been
      // written.
      Phone.waitFor("the game thread to end", new Phone.Condition() {
         public boolean holds() {
            return !NET_Lizard.canvas.gameThread.isAlive();
         }
      });
      assertFalse(GameScreen.running);
      // A new start reads the record into Storage.data and initState applies it.
      byte[] stored = RecordStore.openRecordStore("lizard", false).getRecord(1);
      // Byte 5 is 1 when a game was stored at exit, as after Exit in the pause menu.
      assertEquals(1, stored[5]);
      // Changed in memory first, so the checks below pass only if initState takes them from data.
      GameScreen.vibrationEnabled = !vibration;
      AudioPlayer.volume = volume + 10;
      System.arraycopy(stored, 0, Storage.data, 0, stored.length);
      Game.initState();
      assertEquals(vibration, GameScreen.vibrationEnabled);
      assertEquals(volume, AudioPlayer.volume);
   }
}
