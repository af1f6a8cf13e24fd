/*
 * Stand-in for the game's online score service (a server of the maker's that cannot be had).
 * A small Java SE HTTP server on this machine: GET /score?name=&create=&value=&game= keeps, per
 * game label, each name's best value and answers in the form GameScreen.requestScores parses.
 * Usage: java -cp target/classes ScoreServer [port]   (default 8480, the JAD's Score-URL)
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {
   private final Hashtable games = new Hashtable();

   public static HttpServer start(int port) throws Exception {
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      server.createContext("/score", new ScoreServer());
      server.start();
      return server;
   }

   public static void main(String[] args) throws Exception {
      start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
   }

   public void handle(HttpExchange exchange) {
      try {
         byte[] body = this.answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
         exchange.sendResponseHeaders(200, body.length);
         OutputStream out = exchange.getResponseBody();
         out.write(body);
         out.close();
      } catch (Exception ex) {
         exchange.close();
      }
   }

   public synchronized String answer(String query) throws Exception {
      Hashtable args = new Hashtable();
      String[] pairs = query == null ? new String[0] : query.split("&");

      for(int i = 0; i < pairs.length; ++i) {
         int eq = pairs[i].indexOf('=');
         if(eq > 0 && eq < pairs[i].length() - 1) {
            args.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
         }
      }

      String name = (String)args.get("name");
      String game = (String)args.get("game");
      if(name == null || game == null || args.get("create") == null || args.get("value") == null) {
         return "ERROR: NOT ALL DATA EXISTS";
      }

      int value = Integer.parseInt((String)args.get("value"));
      Hashtable scores = (Hashtable)this.games.get(game);
      if(scores == null) {
         scores = new Hashtable();
         this.games.put(game, scores);
      }

      Integer best = (Integer)scores.get(name);
      if(args.get("create").equals("1")) {
         if(best != null) {
            return "ERROR: USER EXISTS";
         }

         scores.put(name, new Integer(value));
         return "ERROR: CREATING USER";
      }

      if(best == null) {
         return "ERROR: CANNOT GET USER DATA";
      }

      if(value > best.intValue()) {
         scores.put(name, new Integer(value));
      }

      // Column 0 holds every player, columns 1-3 those of episode 1-3; each ends with '+'.
      String[] names = new String[scores.size()];
      int[] values = new int[names.length];
      int count = 0;
      for(java.util.Enumeration e = scores.keys(); e.hasMoreElements(); ++count) {
         names[count] = (String)e.nextElement();
         values[count] = ((Integer)scores.get(names[count])).intValue();
      }

      StringBuffer reply = new StringBuffer();
      for(int column = 0; column < 4; ++column) {
         boolean[] used = new boolean[count];
         int rank = 0;
         while(true) {
            int pick = -1;
            for(int i = 0; i < count; ++i) {
               if(!used[i] && (column == 0 || values[i] / 10 == column) && (pick < 0 || values[i] > values[pick])) {
                  pick = i;
               }
            }

            if(pick < 0) {
               break;
            }

            used[pick] = true;
            reply.append(rank > 0 ? "/" : "").append(++rank).append(". ").append(names[pick]).append(" *").append(values[pick]);
         }

         reply.append('+');
      }

      return reply.toString();
   }
}
