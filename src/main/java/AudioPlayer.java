/*
 * Plays MIDI clips through MMAPI with one shared player. load reads four clips from the JAR into
 * sounds. Each play call stops and closes the current player, builds and realizes a new one from
 * the bytes, sets the volume and starts it. Media errors are caught and ignored, so play goes on
 * silently. sounds must be loaded before playSound or playMusic index it.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Tunes and effects through MMAPI, and vibration. A phone without sound throws on create or
 * start; that is caught and the game goes on silently.
 */
public final class AudioPlayer {
   /**
    * Level handed to VolumeControl.setLevel, which takes 0 to 100; it is applied on each play.
    */
   public static int volume = 60;
   public static Player player;
   public static byte[][] sounds;
   /**
    * Extra repeats for music: playMusic passes loopCount + 1 total plays to setLoopCount, so 0
    * plays once and 2 plays three times; any negative value loops for ever.
    */
   public static int loopCount = 0;

   // Creates the first player, so that player is not null afterwards.
   public static void init(GameScreen canvas) {
      if(sounds == null) {
         load();
      }

      open(sounds[0], 1);
   }

   public static void load() {
      sounds = new byte[4][];

      for(int i = 0; i < 4; ++i) {
         sounds[i] = read(new StringBuffer().append("/s").append(i).append(".mid").toString());
      }
   }

   public static void playSound(int index) {
      play(sounds[index], 1);
   }

   // Track 0..GameScreen.levelLimit, looped loopCount more times (-1 for ever).
   public static void playMusic(int track) {
      // Track wraps over the loaded clips: with four, track 5 plays clip 1.
      play(sounds[track % sounds.length], loopCount < 0 ? -1 : loopCount + 1);
   }

   public static void playEffect(String name) {
      play(read(new StringBuffer().append("/").append(name).append(".mid").toString()), 1);
   }

   public static void stop() {
      try {
         if(player != null) {
            player.stop();
         }
      } catch (Exception ex) {
         ;
      }
   }

   public static void applyVolume() {
      try {
         ((VolumeControl)player.getControl("VolumeControl")).setLevel(volume);
      } catch (Exception ex) {
         ;
      }
   }

   // One vibration pulse.
   public static void vibrateOnce() {
      vibrate(200);
   }

   public static void vibrate(int millis) {
      Display.getDisplay(NET_Lizard.instance).vibrate(millis);
   }

   private static void play(byte[] data, int loops) {
      stop();
      open(data, loops);

      try {
         applyVolume();
         player.start();
      } catch (Exception ex) {
         ;
      }
   }

   private static void open(byte[] data, int loops) {
      try {
         if(player != null) {
            player.close();
         }

         // A new player is built from the bytes for each sound, after the previous one is closed.
         player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
         player.setLoopCount(loops);
         // Realized before start so that getControl can hand back the VolumeControl in
         // applyVolume.
         player.realize();
      } catch (Exception ex) {
         ;
      }
   }

   private static byte[] read(String name) {
      try {
         java.io.InputStream in = AudioPlayer.class.getResourceAsStream(name);
         byte[] data = new byte[in.available()];
         int done = 0;
         int count;
         // available() gives the buffer size; the loop stops when the buffer is full or read
         // returns 0 or -1 at end of stream.
         while(done < data.length && (count = in.read(data, done, data.length - done)) > 0) {
            done += count;
         }

         in.close();
         return data;
      } catch (Exception ex) {
         return new byte[0];
      }
   }
}
