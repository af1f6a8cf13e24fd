/*
 * Carries a two-player game over a socket on a background thread. start closes any earlier session
 * and spawns run, which listens or connects, swaps names and the host's map, then queues incoming
 * messages until the session changes or the stream fails. Game polls receive once per frame and
 * calls send from its own thread.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * A network game over MIDP sockets, on its own thread. Host and port come from the JAD. Both
 * sides send their player's name, the host then its map; after that each message is a type byte
 * and two ints: a move (from, to), a pass, or the host's restart (count, map).
 */
public final class Network implements Runnable {
   public static final int MOVE = 1;
   public static final int PASS = 2;
   public static final int RESTART = 3;
   public boolean busy;
   public boolean blinking;
   public boolean connected;
   public boolean isHost;
   public boolean lost;
   /**
    * 0 idle, 1 after the handshake, -1 after a failure.
    */
   public int connectionState;
   public String peer;
   public String[] peerNames = new String[]{""};
   public int[] stats = new int[10];
   private StreamConnectionNotifier server;
   private StreamConnection socket;
   private DataOutputStream out;
   private Vector messages = new Vector();
   /**
    * Raised by each close; a reader thread from an older session sees the change and stops
    * touching the fields.
    */
   private int session;

   public final void start(boolean host) {
      this.close();
      this.isHost = host;
      this.busy = true;
      this.blinking = host;
      new Thread(this).start();
   }

   public final void run() {
      int mine = this.session;

      try {
         String port = NET_Lizard.instance.getAppProperty("Net-Port");
         if(this.isHost) {
            this.server = (StreamConnectionNotifier)Connector.open(new StringBuffer().append("socket://:").append(port).toString());
            // acceptAndOpen blocks until a peer connects on the port read from the application
            // properties.
            this.socket = this.server.acceptAndOpen();
            this.connected = true;
         } else {
            this.socket = (StreamConnection)Connector.open(new StringBuffer().append("socket://").append(NET_Lizard.instance.getAppProperty("Net-Host")).append(":").append(port).toString());
         }

         DataInputStream in = this.socket.openDataInputStream();
         this.out = this.socket.openDataOutputStream();
         this.out.writeUTF(Game.playerName);
         if(this.isHost) {
            this.out.writeByte(Game.mapIndex);
         }

         // Both sides flush their own greeting before reading the other's, so neither waits on the
         // other.
         this.out.flush();
         this.peerNames[0] = in.readUTF();
         if(!this.isHost) {
            Game.mapIndex = in.readByte();
            this.peer = this.peerNames[0];
         }

         this.busy = false;
         this.connectionState = 1;

         while(mine == this.session) {
            // Each message is 9 bytes: a type byte and two ints, read in the order send writes
            // them.
            this.messages.addElement(new int[]{in.readByte(), in.readInt(), in.readInt()});
         }
      } catch (Exception ex) {
         if(mine == this.session) {
            this.busy = false;
            // lost is set only when the handshake had finished, so a failed connect gives state -1
            // without lost.
            this.lost = this.connectionState == 1;
            this.connectionState = -1;
         }
      }
   }

   /**
    * Synchronized so two sends cannot interleave their bytes; a failed write, including one before
    * out exists, marks the link lost.
    */
   public final synchronized void send(int type, int first, int second) {
      try {
         this.out.writeByte(type);
         this.out.writeInt(first);
         this.out.writeInt(second);
         this.out.flush();
      } catch (Exception ex) {
         this.lost = true;
      }
   }

   // The oldest message from the peer, or null.
   public final int[] receive() {
      if(this.messages.isEmpty()) {
         return null;
      }

      int[] message = (int[])this.messages.elementAt(0);
      this.messages.removeElementAt(0);
      return message;
   }

   public final void close() {
      // The session changes before the socket closes, so an exception this causes in run is
      // ignored there.
      ++this.session;

      try {
         if(this.socket != null) {
            this.socket.close();
         }

         if(this.server != null) {
            this.server.close();
         }
      } catch (Exception ex) {
         ;
      }

      this.socket = null;
      this.server = null;
      this.out = null;
      this.busy = false;
      this.connected = false;
      this.lost = false;
      this.peer = null;
      this.connectionState = 0;
      this.messages.removeAllElements();
   }
}
