import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Settings and progress in one record of the record store, read at start; images and texts from
 * the resources.
 */
public final class Storage {
   /**
    * Holds the single stored record; a longer record is cut to 256 bytes and a shorter one leaves
    * the rest of the array as allocated.
    */
   public static byte[] data = new byte[256];
   public static boolean dirty = false;
   public static boolean closing = false;
   public static TextUtil textUtil = new TextUtil();

   static {
      try {
         RecordStore store = RecordStore.openRecordStore("lizard", true);
         if(store.getNumRecords() > 0) {
            byte[] stored = store.getRecord(1);
            System.arraycopy(stored, 0, data, 0, Math.min(stored.length, data.length));
         }

         store.closeRecordStore();
      } catch (Exception ex) {
         // A store that cannot be opened or read leaves data as allocated, and the game starts
         // from it.
         ;
      }
   }

   // Writes data to the record store when it has changed.
   public static void save() {
      if(!dirty) {
         return;
      }

      try {
         RecordStore store = RecordStore.openRecordStore("lizard", true);
         if(store.getNumRecords() > 0) {
            // Record id 1 is the only record; the first save adds it and later saves overwrite it.
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         // Cleared only after a successful close, so a failed write keeps dirty set and the next
         // save tries again.
         dirty = false;
      } catch (Exception ex) {
         ;
      }
   }

   public static Image loadImage(String name) {
      // Once closing is set, no image is loaded and callers get null, as for an absent file.
      if(closing) {
         return null;
      }

      try {
         return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
      } catch (Exception ex) {
         return null;
      }
   }

   // Called at exit: what is still unsaved is written.
   public static void release() {
      save();
   }
}
