/*
 * Plays a 7x7 capture game kept in static fields: board holds each cell and turn says whose move
 * it is. Every move, from the cursor, a touch, the computer or the network, passes through move,
 * which calls apply, hands the turn over and runs checkTurn to end the game or force a pass.
 * update drives each frame: one network message, the clock, and the computer's move after a short
 * delay. Settings, progress and a paused game live at fixed offsets in Storage.data, and the menu
 * art is built and drawn in code.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: a 7x7 board where each side grows its pieces one step or jumps them two, and turns
 * the opposing pieces next to the target. Also the menu art (tables and drawing), the settings
 * and progress in Storage.data, and the stored game.
 */
public final class Game {
   // Storage.data layout: settings and progress, then the stored game.
   private static final int SETTINGS = 0;
   private static final int VOLUME = 1;
   private static final int SOUND = 2;
   private static final int VIBRATION = 3;
   private static final int EPISODE = 4;
   private static final int STORED = 5;
   private static final int LEVEL = 6;
   /**
    * The stored game runs from GAME: turn, map, both colour indices, level, episode, level number,
    * then four bytes of seconds up to GAME + 10.
    */
   private static final int GAME = 7;
   /**
    * The 49 cells take BOARD to BOARD + 48, ending before NAME.
    */
   private static final int BOARD = 20;
   /**
    * Each name is a length byte followed by at most 12 one-byte characters.
    */
   private static final int NAME = 70;
   private static final int ONLINE_NAME = 90;
   public static final int SIZE = 7;
   private static final int[] COLORS = new int[]{14692400, 3170528, 3190848, 14729248, 10502336, 15790320};

   public static byte[][] frameTiles;
   public static byte[][] arrowFrames;
   public static byte[][] iconFrames;
   public static byte[][] tabFrames;
   public static byte[][] softKeyFrames;
   public static boolean largeFrame = true;
   public static boolean shortFrame = false;
   public static int screenWidth = 240;
   public static Image[] menuBars;
   public static Image[] pauseIcons;
   public static Image busyImage;
   public static Image background;

   public static Network network = new Network();
   public static int gameMode;
   public static boolean networkGame;
   public static boolean newGame;
   public static boolean inGame;
   public static int menuState;
   public static int previousMenuState;
   public static String playerName = "PLAYER";
   public static String computerName = "CPU";
   public static String opponentName = "";
   public static String levelTitle = "";
   /**
    * Colour index of side 0's pieces (cell value 1) first, then the player's (cell value 2);
    * drawScene picks by cell value minus one.
    */
   public static int[] playerColors = new int[]{0, 1};
   public static int selectedLevel;
   public static int episodeNumber = 1;
   public static int levelNumber = 1;
   public static int mapIndex;
   public static int mapCount = 8;
   public static long playTime;
   public static long storedPlayTime;
   public static boolean popupActive;
   /**
    * Cell index of the player's selected piece, or -1 when none is selected.
    */
   public static int selectedItem = -1;
   /**
    * 1 while the player may not move; setTurn keeps it in step with turn and playing, and onTouch
    * ignores board taps until it is 0.
    */
   public static int inputLock;
   public static int touchX;
   public static int touchY;

   // Cells: 0 empty, 1 the opponent's piece, 2 the player's, 3 blocked. Side 1 is the player.
   public static byte[] board = new byte[SIZE * SIZE];
   /**
    * 1 for the player, 0 for the other side; a side's pieces carry the value side + 1.
    */
   public static int turn = 1;
   public static boolean playing;
   public static boolean finished;
   public static int cursorX = 3;
   public static int cursorY = 3;
   /**
    * Frames the computer has waited this turn; update lets it move on the seventh.
    */
   public static int thinkFrames;
   public static byte[][] maps;
   public static int cellSize = 30;
   public static int boardX;
   public static int boardY;

   public static void initTables() {
      // Nine tiles of a 3x3 frame: tile % 3 gives the column and tile / 3 the row, so 0..2 form
      // the top edge and 6..8 the bottom.
      frameTiles = new byte[][]{{0, 0, 12, 12}, {12, 0, 36, 12}, {48, 0, 12, 12}, {0, 12, 12, 40}, {12, 12, 36, 40}, {48, 12, 12, 40}, {0, 52, 12, 12}, {12, 52, 36, 12}, {48, 52, 12, 12}};
      arrowFrames = new byte[][]{{0, 0, 10, 6}, {0, 6, 10, 6}, {0, 12, 16, 8}, {0, 20, 16, 8}, {0, 28, 10, 14}, {10, 28, 10, 14}};
      iconFrames = new byte[6][];
      for(int i = 0; i < 6; ++i) {
         iconFrames[i] = new byte[]{(byte)(i * 16), 0, 16, 16};
      }

      tabFrames = new byte[4][];
      for(int i = 0; i < 4; ++i) {
         tabFrames[i] = new byte[]{(byte)(i * 52), 0, 52, 24};
      }

      softKeyFrames = new byte[6][];
      for(int i = 0; i < 6; ++i) {
         softKeyFrames[i] = new byte[]{0, (byte)(i * 22), 44, 22};
      }
   }

   public static void initGraphics() {
      background = Image.createImage(240, 320);
      Graphics g = background.getGraphics();
      for(int y = 0; y < 320; y += 8) {
         // Each 8-pixel band adds 65793, one step to each of red, green and blue: the band at y =
         // 0 uses 4210752 and the one at y = 312 is 39 steps lighter.
         g.setColor(4210752 + (y >> 3) * 65793);
         g.fillRect(0, y, 240, 8);
      }

      menuBars = new Image[]{Image.createImage(8, 26)};
      g = menuBars[0].getGraphics();
      g.setColor(15778880);
      g.fillRect(0, 0, 8, 26);
      g.setColor(12619808);
      g.fillRect(0, 0, 8, 2);
      g.fillRect(0, 24, 8, 2);
      pauseIcons = new Image[]{Image.createImage(20, 40)};
      g = pauseIcons[0].getGraphics();
      g.setColor(3158064);
      g.fillRect(0, 0, 20, 40);
      g.setColor(16777215);
      g.fillRect(5, 10, 4, 20);
      g.fillRect(12, 10, 4, 20);
      busyImage = Image.createImage(32, 32);
      g = busyImage.getGraphics();
      g.setColor(3158064);
      g.fillRect(0, 0, 32, 32);
      g.setColor(15778880);
      g.fillArc(4, 4, 24, 24, 90, 270);
      refreshMap();
   }

   public static void initSounds() {
      AudioPlayer.loopCount = 0;
      GameScreen.soundOn = false;
   }

   // Blocked cells of each map; map 0 has none.
   public static void initLevels() {
      // Entries are cell indices row * 7 + column: 24 is the centre and {3, 45, 21, 27} are the
      // middle of each edge. No entry is a corner, where placePieces puts the starting pieces.
      maps = new byte[][]{{}, {24}, {16, 18, 30, 32}, {3, 45, 21, 27}, {9, 11, 37, 39}, {17, 23, 25, 31}, {3, 21, 24, 27, 45}, {10, 16, 18, 30, 32, 38}};
   }

   public static void initMenus() {
      MenuScreen.screenId = 0;
      MenuScreen.menuActive = true;
      inGame = false;
      gameMode = 0;
   }

   // Settings and progress from Storage.data, when they were ever written.
   public static void initState() {
      byte[] data = Storage.data;
      computerName = GameScreen.strings[7];
      // A first byte of 1 means saveSettings has run before; otherwise the defaults above stay.
      if(data[SETTINGS] == 1) {
         AudioPlayer.volume = data[VOLUME];
         GameScreen.audioEnabled = data[SOUND] == 1;
         GameScreen.vibrationEnabled = data[VIBRATION] == 1;
         episodeNumber = data[EPISODE];
         levelNumber = data[LEVEL];
         playerName = readString(NAME);
         GameScreen.onlineName = readString(ONLINE_NAME);
      }

      loadMap();
      // loadMap already places the pieces; resetRound then sets the round state and the first
      // turn.
      resetRound();
   }

   // Writes the settings and progress into Storage.data and saves them; state is kept in menuState.
   public static void saveSettings(int state) {
      menuState = state;
      byte[] data = Storage.data;
      data[SETTINGS] = 1;
      data[VOLUME] = (byte)AudioPlayer.volume;
      data[SOUND] = (byte)(GameScreen.audioEnabled ? 1 : 0);
      data[VIBRATION] = (byte)(GameScreen.vibrationEnabled ? 1 : 0);
      data[EPISODE] = (byte)episodeNumber;
      data[LEVEL] = (byte)levelNumber;
      writeString(NAME, playerName);
      writeString(ONLINE_NAME, GameScreen.onlineName);
      Storage.dirty = true;
      Storage.save();
   }

   public static void resetProgress() {
      episodeNumber = 1;
      levelNumber = 1;
      // Zero in STORED withdraws any stored game; this method does not call Storage.save itself.
      Storage.data[STORED] = 0;
   }

   public static void onScoreSent() {
      saveSettings(menuState);
   }

   // Back on the title: a network session still open ends, changed settings are saved.
   public static void onTitleMenu() {
      network.close();
      gameMode = 0;
      if(GameScreen.settingsChanged) {
         GameScreen.settingsChanged = false;
         saveSettings(menuState);
      }
   }

   // A ready board for a new game; quick plays at level 0.
   public static void setupGame(boolean quick) {
      if(quick || selectedLevel < 0) {
         selectedLevel = 0;
      }

      // Episode follows the level, so level 0 is episode 1; level titles are read from strings at
      // 19 + level.
      episodeNumber = selectedLevel + 1;
      levelTitle = GameScreen.strings[19 + selectedLevel];
      opponentName = gameMode == 2 ? network.peerNames[0] : computerName;
      // Zero makes startLevel take the clock start from the first update frame that plays.
      MenuScreen.levelStartMillis = 0L;
      playTime = 0L;
      loadMap();
      resetRound();
      inGame = true;
   }

   public static void loadMap() {
      for(int i = 0; i < board.length; ++i) {
         board[i] = 0;
      }

      for(int i = 0; i < maps[mapIndex].length; ++i) {
         board[maps[mapIndex][i]] = 3;
      }

      placePieces();
   }

   private static void placePieces() {
      for(int i = 0; i < board.length; ++i) {
         if(board[i] != 3) {
            board[i] = 0;
         }
      }

      // On the joined side of a network game the host's corners are the opponent's.
      byte own = (byte)(gameMode == 2 && !network.isHost ? 1 : 2);
      // Corners 0 and 48 get one side, 6 and 42 the other; 3 - own turns 2 into 1 and 1 into 2.
      board[0] = own;
      board[48] = own;
      board[6] = (byte)(3 - own);
      board[42] = (byte)(3 - own);
   }

   public static void resetRound() {
      placePieces();
      selectedItem = -1;
      popupActive = false;
      playing = true;
      finished = false;
      cursorX = 3;
      cursorY = 3;
      setTurn(gameMode == 2 && !network.isHost ? 0 : 1);
   }

   public static void refreshMap() {
      // At width 240: cellSize = 210 / 7 = 30 and boardX = (240 - 20 - 210) >> 1 = 5, so the board
      // covers x 5..214 and y 60..269.
      cellSize = (screenWidth - 30) / SIZE;
      boardX = (screenWidth - 20 - cellSize * SIZE) >> 1;
      boardY = 60;
      if(NET_Lizard.canvas != null) {
         NET_Lizard.canvas.repaint();
      }
   }

   public static void startLevel() {
      if(MenuScreen.levelStartMillis == 0L) {
         MenuScreen.levelStartMillis = System.currentTimeMillis();
      }
   }

   // Play on after the results, or restart: a new game with the same settings.
   public static void resumeGame() {
      if(gameMode == 2 && !network.isHost) {
         // The joined side restarts when the host says so.
         return;
      }

      if(gameMode == 2) {
         // The peer receives the restart count and map and starts the same game in onMessage.
         network.send(Network.RESTART, network.stats[8], mapIndex);
      }

      setupGame(false);
   }

   public static void leaveMenu() {
      selectedItem = -1;
      popupActive = false;
      touchX = -1;
      touchY = -1;
   }

   public static void endGame() {
      playing = false;
   }

   public static void prepareVictoryScreen() {
      // Level number rises by one per win up to 9; the rest matches a defeat.
      if(levelNumber < 9) {
         ++levelNumber;
      }

      prepareDefeatScreen();
   }

   public static void prepareDefeatScreen() {
      playing = false;
      // An ended game is no longer stored, and settings and progress are saved.
      Storage.data[STORED] = 0;
      saveSettings(menuState);
   }

   // Writes the game being played into Storage.data, so that the title offers Continue.
   public static void returnToMenu(boolean save, byte flag) {
      // Only a local game still under way is kept; network games and finished ones are not.
      if(inGame && !finished && gameMode != 2) {
         byte[] data = Storage.data;
         System.arraycopy(board, 0, data, BOARD, board.length);
         data[GAME] = (byte)turn;
         data[GAME + 1] = (byte)mapIndex;
         data[GAME + 2] = (byte)playerColors[0];
         data[GAME + 3] = (byte)playerColors[1];
         data[GAME + 4] = (byte)selectedLevel;
         data[GAME + 5] = (byte)episodeNumber;
         data[GAME + 6] = (byte)levelNumber;
         int seconds = (int)(playTime / 1000L);
         for(int i = 0; i < 4; ++i) {
            // Seconds are written high byte first: 300 s gives 0, 0, 1, 44.
            data[GAME + 7 + i] = (byte)(seconds >> 24 - i * 8);
         }

         writeString(NAME, playerName);
         data[STORED] = flag;
         inGame = false;
         Storage.dirty = true;
      }

      // With save false the buffer only changes in memory, marked dirty when a game was kept.
      if(save) {
         Storage.save();
      }
   }

   public static void resumeLevel() {
      byte[] data = Storage.data;
      System.arraycopy(data, BOARD, board, 0, board.length);
      setTurn(data[GAME]);
      mapIndex = data[GAME + 1];
      playerColors[0] = data[GAME + 2];
      playerColors[1] = data[GAME + 3];
      selectedLevel = data[GAME + 4];
      episodeNumber = data[GAME + 5];
      levelNumber = data[GAME + 6];
      levelTitle = GameScreen.strings[19 + selectedLevel];
      int seconds = 0;
      for(int i = 0; i < 4; ++i) {
         // & 255 undoes Java's signed bytes: stored 0, 0, 1, 44 rebuild 300, and a byte of -56
         // adds 200 rather than a negative value.
         seconds = seconds << 8 | data[GAME + 7 + i] & 255;
      }

      playerName = readString(NAME);
      storedPlayTime = seconds * 1000L;
      // Clearing STORED means the stored game is resumed only once.
      data[STORED] = 0;
   }

   // One game frame: the clock, the network's news and the computer's move.
   public static void update() {
      if(gameMode == 2) {
         // A dropped link ends the game and opens menu screen 12.
         if(network.lost) {
            network.close();
            playing = false;
            MenuScreen.menuActive = true;
            MenuScreen.screenId = 12;
            return;
         }

         int[] message = network.receive();
         if(message != null) {
            onMessage(message);
         }
      }

      if(!playing) {
         return;
      }

      startLevel();
      // The clock runs from levelStartMillis, so it stops while playing is false.
      playTime = System.currentTimeMillis() - MenuScreen.levelStartMillis;
      // ++thinkFrames > 6 is first true on the seventh frame of side 0's turn, so the computer's
      // move does not appear at once; in a network game side 0 waits for messages instead.
      if(turn == 0 && gameMode != 2 && ++thinkFrames > 6) {
         int[] move = chooseMove(board, selectedLevel);
         if(move == null) {
            setTurn(1);
         } else {
            move(move[0], move[1], 0);
         }
      }
   }

   private static void onMessage(int[] message) {
      if(message[0] == Network.RESTART) {
         // The host's restart carries its count and map; the joined side builds the same board and
         // shows screen 2.
         network.stats[8] = message[1];
         mapIndex = message[2];
         setupGame(false);
         MenuScreen.menuActive = false;
         MenuScreen.screenId = 2;
      } else if(playing && turn == 0) {
         // Peer messages count only on side 0's turn; a message that is not a move is taken as a
         // pass.
         if(message[0] == Network.MOVE) {
            move(message[1], message[2], 0);
         } else {
            setTurn(1);
            checkTurn();
         }
      }
   }

   public static void moveUp() {
      if(cursorY > 0) {
         --cursorY;
      }
   }

   public static void moveDown() {
      if(cursorY < SIZE - 1) {
         ++cursorY;
      }
   }

   public static void moveLeft() {
      if(cursorX > 0) {
         --cursorX;
      }
   }

   public static void moveRight() {
      if(cursorX < SIZE - 1) {
         ++cursorX;
      }
   }

   // Selects an own piece under the cursor, or moves the selected piece to the cursor.
   public static void fire() {
      if(!playing || turn != 1 || popupActive) {
         return;
      }

      int cell = cursorY * SIZE + cursorX;
      if(board[cell] == 2) {
         selectedItem = cell;
      } else if(selectedItem >= 0 && board[cell] == 0 && distance(selectedItem, cell) <= 2) {
         if(gameMode == 2) {
            network.send(Network.MOVE, selectedItem, cell);
         }

         move(selectedItem, cell, 1);
      }
   }

   public static void onTouch(int x, int y) {
      Image icon = pauseIcons[0];
      // The pause icon sits at the right edge, centred vertically: with the 20x40 icon, x from 220
      // and y from (320 - 40) >> 1 = 140 up to 180, since - binds tighter than >>.
      if(x >= 240 - icon.getWidth() && y >= 320 - icon.getHeight() >> 1 && y < (320 - icon.getHeight() >> 1) + icon.getHeight()) {
         MenuScreen.menuActive = true;
         return;
      }

      int column = (x - boardX) / cellSize;
      int row = (y - boardY) / cellSize;
      // x >= boardX and y >= boardY are needed because integer division rounds toward zero: x = 2
      // gives column (2 - 5) / 30 = 0, not a negative column.
      if(x >= boardX && y >= boardY && column < SIZE && row < SIZE && inputLock == 0) {
         cursorX = column;
         cursorY = row;
         fire();
      }
   }

   public static void onPopupTouch(int x, int y) {
      // The tap area matches the popup box drawn by drawScene.
      if(GameScreen.isTapIn(20, 130, 200, 60)) {
         setPopupActive(false);
         closePopup();
      }
   }

   public static void setPopupActive(boolean active) {
      popupActive = active;
   }

   // The player had no move: the turn passes.
   public static void closePopup() {
      // In a network game the peer takes the pass as its turn through onMessage.
      if(gameMode == 2) {
         network.send(Network.PASS, 0, 0);
      }

      setTurn(0);
   }

   public static void move(int from, int to, int side) {
      apply(board, from, to, side);
      selectedItem = -1;
      setTurn(1 - side);
      checkTurn();
   }

   // Ends the game, or lets the side to move pass when it has no move.
   private static void checkTurn() {
      int own = count(board, 2);
      int other = count(board, 1);
      // chooseMove only looks for pieces of value 1, so the swapped board tests the player's
      // pieces; level -2 stops at the first move found.
      boolean ownMoves = chooseMove(swap(board), -2) != null;
      boolean otherMoves = chooseMove(board, -2) != null;
      // The game ends when a side has no pieces or neither can move. Only a strict lead wins: 24
      // against 24 shows the lose screen.
      if(own == 0 || other == 0 || !ownMoves && !otherMoves) {
         playing = false;
         finished = true;
         // Calling setTurn again with playing false sets inputLock to 1.
         setTurn(turn);
         MenuScreen.menuActive = true;
         if(own > other) {
            MenuScreen.showWinScreen();
         } else {
            MenuScreen.showLoseScreen();
         }
      } else if(turn == 1 && !ownMoves) {
         // A stuck player gets the popup; tapping it calls closePopup, which passes the turn.
         popupActive = true;
      } else if(turn == 0 && !otherMoves && gameMode != 2) {
         // A stuck computer passes at once; in a network game the peer's pass arrives as a message
         // instead.
         setTurn(1);
      }
   }

   private static void setTurn(int side) {
      turn = side;
      thinkFrames = 0;
      inputLock = turn != 1 || !playing ? 1 : 0;
   }

   public static int distance(int from, int to) {
      // Chebyshev distance on the grid: from 0 at (0,0) to 16 at (2,2) is 2, a jump; to 8 at (1,1)
      // is 1, a step.
      return Math.max(Math.abs(from % SIZE - to % SIZE), Math.abs(from / SIZE - to / SIZE));
   }

   // Moves side's piece and turns the opposing neighbours; gives how many pieces the side gained.
   public static int apply(byte[] cells, int from, int to, int side) {
      byte own = (byte)(side + 1);
      // A step adds a piece and keeps the origin, so gain starts at 1; a jump empties the origin,
      // so gain starts at 0. Each flipped neighbour adds 1: a step that turns two pieces gains 3.
      int gained = 1;
      if(distance(from, to) == 2) {
         cells[from] = 0;
         gained = 0;
      }

      cells[to] = own;
      for(int i = 0; i < cells.length; ++i) {
         // 3 - own is the opposing value; blocked cells (3) never match it, since own is 1 or 2.
         if(cells[i] == 3 - own && distance(i, to) == 1) {
            cells[i] = own;
            ++gained;
         }
      }

      return gained;
   }

   public static int count(byte[] cells, int piece) {
      int found = 0;
      for(int i = 0; i < cells.length; ++i) {
         if(cells[i] == piece) {
            ++found;
         }
      }

      return found;
   }

   // The board seen from the other side: its pieces become the opponent's (1) and the player's (2).
   private static byte[] swap(byte[] cells) {
      byte[] swapped = new byte[cells.length];
      for(int i = 0; i < cells.length; ++i) {
         swapped[i] = cells[i] == 1 || cells[i] == 2 ? (byte)(3 - cells[i]) : cells[i];
      }

      return swapped;
   }

   /**
    * The computer's move {from, to} for side 0 at a level: 0 any at random, 1 the greatest gain,
    * 2 the greatest gain after the player's best reply; -2 the first found. Null when none.
    */
   public static int[] chooseMove(byte[] cells, int level) {
      // A piece has at most 24 cells within distance 2, and each move takes two ints, so this
      // bounds every possible move list.
      int[] moves = new int[cells.length * 24 * 2];
      int found = 0;
      for(int from = 0; from < cells.length; ++from) {
         for(int to = 0; cells[from] == 1 && to < cells.length; ++to) {
            if(cells[to] == 0 && distance(from, to) <= 2) {
               if(level == -2) {
                  return new int[]{from, to};
               }

               moves[found++] = from;
               moves[found++] = to;
            }
         }
      }

      if(found == 0) {
         return null;
      }

      int best = Integer.MIN_VALUE;
      int ties = 0;
      // Level 0 skips scoring and picks from all found moves.
      for(int i = 0; i < found && level > 0; i += 2) {
         byte[] after = new byte[cells.length];
         System.arraycopy(cells, 0, after, 0, cells.length);
         apply(after, moves[i], moves[i + 1], 0);
         int score = count(after, 1) - count(after, 2);
         if(level > 1) {
            // Level 2 looks one reply ahead: the swapped board lets chooseMove at level 1 find the
            // player's greediest reply, which is then applied to after as side 1 before scoring
            // again.
            int[] reply = chooseMove(swap(after), 1);
            if(reply != null) {
               apply(after, reply[0], reply[1], 1);
               score = count(after, 1) - count(after, 2);
            }
         }

         // A new best restarts the list at the front; each move scoring the best is then copied to
         // position ties. ties never passes i, so no unread move is overwritten.
         if(score > best) {
            best = score;
            ties = 0;
         }

         if(score == best) {
            moves[ties++] = moves[i];
            moves[ties++] = moves[i + 1];
         }
      }

      // Counts are in ints, two per move, so the count is halved for randomInt and the result
      // doubled to land on a from entry.
      int pick = GameScreen.randomInt((level > 0 ? ties : found) >> 1) << 1;
      return new int[]{moves[pick], moves[pick + 1]};
   }

   public static void drawScene(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(2105392);
      g.fillRect(0, 0, 240, 320);
      TextRenderer font = GameScreen.largeFont;
      for(int i = 0; i < board.length; ++i) {
         int x = boardX + i % SIZE * cellSize;
         int y = boardY + i / SIZE * cellSize;
         boolean target = selectedItem >= 0 && board[i] == 0 && distance(selectedItem, i) <= 2;
         // Blocked cells are dark; with a piece selected, empty cells one step away get one shade
         // and jump cells another, the same shades as drawHelpPage's rings.
         g.setColor(board[i] == 3 ? 2105376 : target ? (distance(selectedItem, i) == 1 ? 9482384 : 7377008) : 12624000);
         g.fillRect(x, y, cellSize - 1, cellSize - 1);
         if(board[i] == 1 || board[i] == 2) {
            g.setColor(COLORS[playerColors[board[i] - 1]]);
            g.fillArc(x + 3, y + 3, cellSize - 7, cellSize - 7, 0, 360);
         }

         if(i == selectedItem || i == cursorY * SIZE + cursorX) {
            // The selected piece is outlined in white, the cursor in black; each outline is drawn
            // twice for a 2-pixel border.
            g.setColor(i == selectedItem ? 16777215 : 0);
            g.drawRect(x + 1, y + 1, cellSize - 4, cellSize - 4);
            g.drawRect(x, y, cellSize - 2, cellSize - 2);
         }
      }

      int seconds = (int)(playTime / 1000L);
      drawIcon(g, playerColors[1], 4, 6);
      font.drawString(g, new StringBuffer().append(playerName).append(" ").append(count(board, 2)).toString(), 24, 6, 20);
      String other = new StringBuffer().append(count(board, 1)).append(" ").append(opponentName).toString();
      drawIcon(g, playerColors[0], 220, 6);
      font.drawString(g, other, 216 - font.stringWidth(other), 6, 20);
      font.drawString(g, new StringBuffer().append(levelTitle).append(" ").append(GameScreen.strings[64]).append(" ").append(levelNumber).toString(), 4, 32, 20);
      // m:ss with a padded second: 65 s shows 1:05, 75 s shows 1:15.
      String time = new StringBuffer().append(seconds / 60).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60).toString();
      font.drawString(g, time, 236 - font.stringWidth(time), 32, 20);
      String whose = GameScreen.strings[turn == 1 ? 4 : 5];
      font.drawString(g, whose, 120 - (font.stringWidth(whose) >> 1), boardY + cellSize * SIZE + 10, 20);
      g.drawImage(pauseIcons[0], 240 - pauseIcons[0].getWidth(), 320 - pauseIcons[0].getHeight() >> 1, 20);
      if(popupActive) {
         g.setColor(16777215);
         g.fillRect(20, 130, 200, 60);
         g.setColor(0);
         g.drawRect(20, 130, 199, 59);
         TextRenderer dark = GameScreen.smallFont;
         String[] lines = Storage.textUtil.wrapText(GameScreen.strings[6], dark, 190, true);
         for(int i = 0; i < lines.length; ++i) {
            dark.drawString(g, lines[i], 120 - (dark.stringWidth(lines[i]) >> 1), 140 + i * dark.getHeight(), 20);
         }
      }
   }

   public static void drawFrameTile(Graphics g, int tile, int x, int y) {
      int width = frameTiles[tile][2];
      int height = frameTiles[tile][3];
      g.setClip(x, y, width, height);
      g.setColor(15262920);
      g.fillRect(x, y, width, height);
      g.setColor(6299680);
      // A 3-pixel border marks the outer edges only: top row tiles 0..2, bottom row 6..8, left
      // column tile % 3 == 0 and right column tile % 3 == 2.
      if(tile < 3) {
         g.fillRect(x, y, width, 3);
      }

      if(tile > 5) {
         g.fillRect(x, y + height - 3, width, 3);
      }

      if(tile % 3 == 0) {
         g.fillRect(x, y, 3, height);
      }

      if(tile % 3 == 2) {
         g.fillRect(x + width - 3, y, 3, height);
      }

      g.setClip(0, 0, 240, 320);
   }

   // 0/1 beside the highlight bar, 2/3 scroll up/down, 4/5 left/right.
   public static void drawArrow(Graphics g, int arrow, int x, int y) {
      int w = arrowFrames[arrow][2];
      int h = arrowFrames[arrow][3];
      g.setColor(6299680);
      // Arrows 0 and 2 point up, 1 and 3 down, 4 left and 5 right.
      if(arrow == 0 || arrow == 2) {
         g.fillTriangle(x, y + h, x + w, y + h, x + (w >> 1), y);
      } else if(arrow == 1 || arrow == 3) {
         g.fillTriangle(x, y, x + w, y, x + (w >> 1), y + h);
      } else if(arrow == 4) {
         g.fillTriangle(x + w, y, x + w, y + h, x, y + (h >> 1));
      } else {
         g.fillTriangle(x, y, x, y + h, x + w, y + (h >> 1));
      }
   }

   public static void drawIcon(Graphics g, int color, int x, int y) {
      g.setColor(COLORS[color]);
      g.fillArc(x, y, iconFrames[color][2], iconFrames[color][3], 0, 360);
      g.setColor(0);
      g.drawArc(x, y, iconFrames[color][2] - 1, iconFrames[color][3] - 1, 0, 360);
   }

   public static void drawTab(Graphics g, int tab, int x, int y, int selected) {
      int w = tabFrames[tab][2];
      int h = tabFrames[tab][3];
      g.setClip(x, y, w, h);
      g.setColor(selected == 1 ? 15778880 : 15262920);
      g.fillRect(x, y, w, h);
      g.setColor(6299680);
      g.drawRect(x, y, w - 1, h - 1);
      TextRenderer font = GameScreen.smallFont;
      String label = GameScreen.strings[71 + tab];
      font.drawString(g, label, x + (w - font.stringWidth(label) >> 1), y + (h - font.getHeight() >> 1) + 1, 20);
      g.setClip(0, 0, 240, 320);
   }

   // OK bottom-left, back bottom-right.
   public static void drawSoftKeys(Graphics g, boolean left, boolean right, int style) {
      g.setClip(0, 0, 240, 320);
      TextRenderer font = GameScreen.largeFont;
      for(int key = 0; key < 2; ++key) {
         if(key == 0 ? left : right) {
            int w = softKeyFrames[key][2];
            int h = softKeyFrames[key][3];
            int x = key == 0 ? 0 : 240 - w;
            String label = key == 0 ? "OK" : "<<";
            g.setColor(6299680);
            g.fillRoundRect(x, 320 - h, w, h, 8, 8);
            font.drawString(g, label, x + (w - font.stringWidth(label) >> 1), 320 - h + (h - font.getHeight() >> 1) + 1, 20);
         }
      }
   }

   public static void drawOverlay(Graphics g) {
      drawSoftKeys(g, true, true, 3);
   }

   // The rules page: a small board with a piece, its one-step and two-step rings, and captions.
   public static void drawHelpPage(Graphics g) {
      TextRenderer font = GameScreen.smallFont;
      int cell = 22;
      // A 5x5 board of 22-pixel cells centred at x 120: left is 120 - 55 = 65.
      int left = 120 - cell * 5 / 2;
      int top = 80;
      for(int i = 0; i < 25; ++i) {
         int d = Math.max(Math.abs(i % 5 - 2), Math.abs(i / 5 - 2));
         g.setColor(d == 0 ? 12624000 : d == 1 ? 9482384 : 7377008);
         g.fillRect(left + i % 5 * cell, top + i / 5 * cell, cell - 1, cell - 1);
      }

      drawIcon(g, playerColors[1], left + 2 * cell + 3, top + 2 * cell + 3);
      font.drawString(g, GameScreen.strings[22], 120 - (font.stringWidth(GameScreen.strings[22]) >> 1), top - 24, 20);
      String[] lines = Storage.textUtil.wrapText(new StringBuffer().append(GameScreen.strings[26]).append("\n").append(GameScreen.strings[27]).append("\n").append(GameScreen.strings[28]).append("\n").append(GameScreen.strings[29]).toString(), font, 210, true);
      for(int i = 0; i < lines.length; ++i) {
         font.drawString(g, lines[i], 15, top + cell * 5 + 8 + i * font.getHeight(), 20);
      }
   }

   // Create or join game, or the network menu's Continue: a network game either way.
   public static void startHost() {
      gameMode = 2;
      // Byte 85 records the role, 1 for host and 2 for joining; it lies between the name and the
      // online name in Storage.data.
      Storage.data[85] = 1;
      network.start(true);
   }

   public static void startClient() {
      gameMode = 2;
      Storage.data[85] = 2;
      network.start(false);
   }

   public static boolean clientReady() {
      // Only the joined side sets peer, once the handshake has read the host's name.
      return network.peer != null;
   }

   private static String readString(int offset) {
      byte[] data = Storage.data;
      StringBuffer text = new StringBuffer();
      for(int i = 0; i < data[offset] && i < 12; ++i) {
         text.append((char)data[offset + 1 + i]);
      }

      return text.toString();
   }

   private static void writeString(int offset, String text) {
      byte[] data = Storage.data;
      // Longer text is cut: a 15-character name keeps its first 12.
      int length = Math.min(text.length(), 12);
      data[offset] = (byte)length;
      for(int i = 0; i < length; ++i) {
         data[offset + 1 + i] = (byte)text.charAt(i);
      }
   }
}
