/*
 * Stand-in for the online module's connection to the score service: one HTTP GET to the URL that
 * the JAD names (Score-URL), with the name, the create flag, the value and the game's label.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreConnection {

   // The reply body, or null when the service does not answer.
   public final String request(String name, boolean create, int value) {
      HttpConnection connection = null;
      InputStream in = null;

      try {
         StringBuffer url = new StringBuffer(NET_Lizard.instance.getAppProperty("Score-URL"));
         url.append("?name=").append(encode(name)).append("&create=").append(create ? 1 : 0);
         url.append("&value=").append(value).append("&game=").append(encode(GameScreen.getLabel()));
         connection = (HttpConnection)Connector.open(url.toString());
         if(connection.getResponseCode() != HttpConnection.HTTP_OK) {
            return null;
         }

         in = connection.openInputStream();
         StringBuffer body = new StringBuffer();
         byte[] buffer = new byte[512];
         int count;
         while((count = in.read(buffer)) > 0) {
            body.append(new String(buffer, 0, count, "UTF-8"));
         }

         return body.toString();
      } catch (Exception ex) {
         return null;
      } finally {
         try {
            if(in != null) {
               in.close();
            }

            if(connection != null) {
               connection.close();
            }
         } catch (Exception ex) {
            ;
         }
      }
   }

   private static String encode(String text) {
      StringBuffer out = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '-' || c == '_') {
            out.append(c);
         } else {
            String hex = Integer.toHexString(c & 255).toUpperCase();
            out.append(hex.length() < 2 ? "%0" : "%").append(hex);
         }
      }

      return out.toString();
   }
}
