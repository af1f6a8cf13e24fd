/*
 * Tests the menus through the running MIDlet in name order, from Phone.boot or Phone.toTitle, with
 * keys, taps, drags and typed codes, and checks static fields of MenuScreen, GameScreen,
 * AudioPlayer and Game. It covers the start prompt and sound question, moving and wrapping in the
 * title menu, each title entry opening and closing, the settings (volume wrap, vibration, and a
 * reset that zeroes the stored record), scrolling text screens, the About key codes, and a
 * landscape size change. The last test changes the emulator's display and puts it back for the
 * suites that follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * The menus around the game, through the running MIDlet: start, sound question, title menu,
 * settings, help and about, the rotation warning.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

   @Test
   public void aStartShowsTitlePromptThenSoundQuestion() throws Exception {
      // Text 80 reading "Press 5" shows that the strings were loaded. Boot stops on screen 0,
      // whose first line is text 0.
      Phone.boot();
      assertEquals("Press 5", GameScreen.strings[80]);
      assertEquals(0, MenuScreen.screenId);
      assertTrue(MenuScreen.menuActive);
      assertEquals(GameScreen.strings[0], MenuScreen.lines[0]);
   }

   @Test
   public void bSoundQuestionNoAndYes() throws Exception {
      Phone.boot();
      // Choosing 0 on the sound question turns audio off with volume 0.
      Phone.choose(0);
      Phone.waitForScreen(1);
      assertFalse(GameScreen.audioEnabled);
      assertEquals(0, AudioPlayer.volume);
      // Setting screenId back to 0 brings the question back without a new boot.
      MenuScreen.screenId = 0;
      Phone.waitForScreen(0);
      // Yes sets volume 60 and replaces AudioPlayer.player with a new object.
      Object before = AudioPlayer.player;
      Phone.choose(1);
      Phone.waitForScreen(1);
      assertTrue(GameScreen.audioEnabled);
      assertEquals(60, AudioPlayer.volume);
      assertNotSame(before, AudioPlayer.player);
   }

   @Test
   public void cTitleMenuMovesWrapsScrollsAndConfirms() throws Exception {
      Phone.toTitle();
      int count = MenuScreen.itemCount;
      // UP on the first item wraps to the last and scrolls the list. DOWN wraps back to item 0 and
      // scrolls to the top.
      Phone.press(Phone.UP);
      assertEquals(count - 1, MenuScreen.cursor);
      assertTrue(MenuScreen.scrollTop > 0);
      Phone.press(Phone.DOWN);
      assertEquals(0, MenuScreen.cursor);
      assertEquals(0, MenuScreen.scrollTop);
      // A tap on the second row opens Multiplayer; the right soft key goes back.
      int rowHeight = Game.menuBars[0].getHeight();
      // Shift binds last, so top = (320 - the largest multiple of rowHeight up to 224) >> 1. With
      // rowHeight 30 that gives (320 - 210) >> 1 = 55, and the tap hits the middle of row 1.
      int top = 320 - 224 / rowHeight * rowHeight >> 1;
      Phone.tap(120, top + rowHeight + rowHeight / 2);
      Phone.waitForScreen(27);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(1);
      // Coming back from screen 27 keeps the cursor on the row that was tapped.
      assertEquals(1, MenuScreen.cursor);
      Phone.press(Phone.UP);
      // With row 0 highlighted, SOFT_LEFT opens screen 26, the screen title item 2 leads to.
      Phone.press(Phone.SOFT_LEFT);
      Phone.waitForScreen(26);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(1);
      int[] texts = new int[]{36, 51, 68, 67, 8, 9, 10};
      int[] screens = new int[]{27, 32, 62, 4, 20, 21, 7};
      // Each text id must open the screen paired with it. Screen 32 is left with FIRE, the others
      // with SOFT_RIGHT, each back to title screen 1.
      for(int i = 0; i < texts.length; ++i) {
         Phone.choose(texts[i]);
         Phone.waitForScreen(screens[i]);
         Phone.press(screens[i] == 32 ? Phone.FIRE : Phone.SOFT_RIGHT);
         Phone.waitForScreen(1);
      }
   }

   @Test
   public void dSettingsVolumeVibrationAndReset() throws Exception {
      Phone.toTitle();
      Phone.choose(67);
      Phone.waitForScreen(4);
      // Volume moves in steps of 10 and wraps: 90, 100, then 0 with audio off, then 10 with audio
      // on again. Two LEFT presses from 10 go through 0 to 100.
      AudioPlayer.volume = 90;
      Phone.press(Phone.RIGHT);
      assertEquals(100, AudioPlayer.volume);
      Phone.press(Phone.RIGHT);
      assertEquals(0, AudioPlayer.volume);
      assertFalse(GameScreen.audioEnabled);
      Phone.press(Phone.RIGHT);
      assertEquals(10, AudioPlayer.volume);
      assertTrue(GameScreen.audioEnabled);
      Phone.press(Phone.LEFT);
      Phone.press(Phone.LEFT);
      assertEquals(100, AudioPlayer.volume);
      // After DOWN, FIRE and RIGHT each toggle vibration.
      Phone.press(Phone.DOWN);
      boolean vibration = GameScreen.vibrationEnabled;
      Phone.press(Phone.FIRE);
      assertEquals(!vibration, GameScreen.vibrationEnabled);
      Phone.press(Phone.RIGHT);
      assertEquals(vibration, GameScreen.vibrationEnabled);
      // Byte 5 and level 5 are set so the reset has something to clear. Item 65 confirmed on
      // screen 63 ends on screen 29 with level 1 and every stored byte 0.
      Storage.data[5] = 1;
      Game.levelNumber = 5;
      Phone.choose(65);
      Phone.waitForScreen(63);
      Phone.choose(1);
      Phone.waitForScreen(29);
      assertEquals(1, Game.levelNumber);
      byte[] stored = javax.microedition.rms.RecordStore.openRecordStore("lizard", false).getRecord(1);
      for(int i = 0; i < stored.length; ++i) {
         assertEquals(0, stored[i]);
      }
   }

   @Test
   public void eHelpAndLinkTextScrollAndTaps() throws Exception {
      Phone.toTitle();
      Phone.choose(8);
      Phone.waitForScreen(20);
      // Help opens in text mode. Two DOWN presses and half a second must move scrollPos past 0.
      assertTrue(MenuScreen.textMode);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      Thread.sleep(500L);
      int scrolled = MenuScreen.scrollPos;
      assertTrue(scrolled > 0);
      // The drag must raise scrollPos beyond where the keys left it.
      Phone.drag(120, 200, 170);
      assertTrue(MenuScreen.scrollPos > scrolled);
      // A tap in the soft-key bar between OK and back does not leave; a tap above it does.
      Phone.tap(120, 315);
      assertEquals(20, MenuScreen.screenId);
      Phone.tap(120, 160);
      Phone.waitForScreen(1);
      // The link text screen, shown when the link cannot open: a tap on a line leaves it.
      MenuScreen.screenId = 85;
      Phone.waitForScreen(85);
      Phone.tap(120, 161);
      Phone.waitForScreen(1);
   }

   @Test
   public void fAboutCodesAndLeaving() throws Exception {
      Phone.toTitle();
      Phone.choose(9);
      Phone.waitForScreen(21);
      // '#' alone stays on About. Finishing "#2225" returns to the title with showFps on.
      Phone.type("#");
      assertEquals(21, MenuScreen.screenId);
      Phone.type("2225");
      Phone.waitForScreen(1);
      assertTrue(GameScreen.showFps);
      String[] codes = new String[]{"#7775", "#8885", "#2225"};
      // Each code is typed on a fresh About screen. Afterwards both soft-key flags are set, and
      // the second "#2225" has turned showFps off again.
      for(int i = 0; i < codes.length; ++i) {
         Phone.choose(9);
         Phone.waitForScreen(21);
         Phone.type(codes[i]);
         Phone.waitForScreen(1);
      }

      assertTrue(GameScreen.leftSoftDown && GameScreen.rightSoftDown && !GameScreen.showFps);
      // The flags are static and would stay set in later tests.
      GameScreen.leftSoftDown = false;
      GameScreen.rightSoftDown = false;
      // Part of a code, confirmed with the left soft key, changes nothing.
      Phone.choose(9);
      Phone.waitForScreen(21);
      Phone.type("#22");
      Phone.press(Phone.SOFT_LEFT);
      Phone.waitForScreen(1);
      assertFalse(GameScreen.showFps);
      Phone.choose(9);
      Phone.waitForScreen(21);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitForScreen(1);
   }

   @Test
   public void gLandscapeShowsRotationWarning() throws Exception {
      Phone.toTitle();
      J2SEDeviceDisplay display = (J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay();
      Rectangle portrait = display.getDisplayRectangle();
      Image image = Image.createImage(320, 240);
      try {
         // The 320x240 rectangle plus sizeChanged puts the canvas in landscape for one paint into
         // an off-screen image. The finally restores portrait even if paint throws.
         display.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
         MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
         NET_Lizard.canvas.paint(image.getGraphics());
      } finally {
         display.setDisplayRectangle(portrait);
         MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
      }

      assertNotNull(NET_Lizard.canvas.wrappedText);
      int[] pixel = new int[1];
      image.getRGB(pixel, 0, 1, 2, 2, 1, 1);
      // Landscape fills wrappedText and paints pixel (2, 2) white. The mask ignores the alpha
      // byte.
      assertEquals(16777215, pixel[0] & 16777215);
   }
}
