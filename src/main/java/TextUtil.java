/*
 * Reads a text resource from the classpath into a string and splits text into display lines,
 * optionally word-wrapped to a pixel width that a TextRenderer measures. loadResource collects the
 * bytes chunk by chunk and decodes them once as UTF-8. wrapText walks the text one
 * newline-delimited line at a time, drops a trailing carriage return, and breaks lines that are
 * too wide at spaces.
 */
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the text resources and splits them into lines.
 */
public final class TextUtil {

   // The UTF-8 resource "/name", or null when it is absent.
   public final String loadResource(String name) {
      try {
         InputStream in = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
         if(in == null) {
            return null;
         }

         // Reads in 1 KB chunks, and data is replaced by a larger copy after each read: a
         // 2500-byte resource takes reads of 1024, 1024 and 452 bytes.
         byte[] buffer = new byte[1024];
         byte[] data = new byte[0];
         int count;
         while((count = in.read(buffer)) > 0) {
            byte[] grown = new byte[data.length + count];
            System.arraycopy(data, 0, grown, 0, data.length);
            System.arraycopy(buffer, 0, grown, data.length, count);
            data = grown;
         }

         in.close();
         // Decoding waits until every byte is in, so a multi-byte character split across two
         // chunks still decodes whole.
         return new String(data, "UTF-8");
      } catch (Exception ex) {
         // A failure while reading or decoding also gives null, so callers cannot tell it apart
         // from an absent resource.
         return null;
      }
   }

   /**
    * One entry a line of text; with wrap set, a line is also broken at spaces so that each piece
    * fits width.
    */
   public final String[] wrapText(String text, TextRenderer font, int width, boolean wrap) {
      Vector result = new Vector();
      int start = 0;
      int length = text.length();
      // One trailing newline is dropped, so "a\nb\n" gives two lines, not a third empty one. An
      // empty text still gives one empty entry, because the loop runs while start <= length.
      if(length > 0 && text.charAt(length - 1) == '\n') {
         --length;
      }

      while(start <= length) {
         int end = text.indexOf('\n', start);
         if(end < 0 || end > length) {
            end = length;
         }

         String line = text.substring(start, end);
         // Dropping a CR makes CRLF text split into the same lines as LF text.
         if(line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
            line = line.substring(0, line.length() - 1);
         }

         // With wrap off, or a line that already fits, the line is added whole.
         while(wrap && line.length() > 0 && font.stringWidth(line) > width) {
            // The search starts at the last space and moves left until the part before the space
            // fits. cut ends at 0 or -1 when no space gives a fitting part.
            int cut = line.lastIndexOf(' ');
            while(cut > 0 && font.stringWidth(line.substring(0, cut)) > width) {
               cut = line.lastIndexOf(' ', cut - 1);
            }

            // With no fitting break, the line is cut at its first space even though that piece is
            // too wide. A line with no space after index 0 stays whole.
            if(cut <= 0) {
               cut = line.indexOf(' ');
               if(cut <= 0) {
                  break;
               }
            }

            // The space at cut is dropped. For example, "ab cd ef" where only "ab cd" fits adds
            // "ab cd" and goes on with "ef".
            result.addElement(line.substring(0, cut));
            line = line.substring(cut + 1);
         }

         result.addElement(line);
         // For the last line end equals length, so start moves past length and the loop stops.
         start = end + 1;
      }

      String[] lines = new String[result.size()];
      result.copyInto(lines);
      return lines;
   }
}
