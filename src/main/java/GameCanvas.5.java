import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable {
  static boolean paused = false;
  static boolean gameOver2 = false;

  public static Font font;

  /**
   * font is assigned inside this initializer, so this line must stay before any use of font.
   */
  public static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();

  static String messageText = "恭喜通过";

  public String[] lines;

  public static final int[] colorTable = new int[]{
          0, 0, 0, 1464650
  };

  public static final int cjkCharWidth = defaultFont.stringWidth("中");

  public boolean dirty;

  public static int stage;
  public static int selectedIndex = -1;
  public String caption;
  private byte phase;
  public String currentLevel = null;
  public int state = 0;
  public static Sprite player;
  public int scrollX;
  public int lastIndex = -1;
  public StartupTask infoPanel;
  static byte savedMode = 0;
  public int anchorX;
  public int anchorY;
  int rowIndex;
  int spacing = 40;
  int hitHeight = 56;

  private ObjectList actors = new ObjectList();
  private int menuState = 0;

  private static boolean gameOver = false;

  private static int bestScore;
  private int bossX;
  public boolean hasSavedState;
  private short attr;
  private byte transitionType;
  private byte armorLevel;
  private static byte difficulty;

  private boolean facingRight;
  private boolean autoScroll;
  private Sprite followTarget;
  private byte dirX;
  private byte dirY;
  private int accelX;
  private int accelY;
  private static int cooldown2 = 120;

  private static String[] levelNames;
  private ObjectList effectList;

  private boolean burstActive;
  static int burstDuration;
  private int baseDuration;
  public int maxPinned;

  public static boolean enabledFlag = false;
  public Image overlayImage;
  private static long heapLimit = 16777216L;
  private static Random random = new Random(System.currentTimeMillis());
  private static char[] nameChars = {'A', 'A', 'A'};


  private void setCell(Sprite sprite, int x, int y) {

    // 999 on either axis leaves that coordinate unchanged. screenZ follows screenY in both cases.
    if (x != 999) {

      sprite.screenX = toScreenPosition(x, y)[0];
    }


    if (y != 999)
      sprite.screenY = toScreenPosition(x, y)[1];
    sprite.screenZ = sprite.screenY;
  }


  private void clearPinned() {
      int limit = 0;

      // Index 0 is skipped, and at most maxPinned actors whose counter passes isSpecialKey get
      // offsetX -1.
      for (int i = 1; i < this.actors.size(); i++) {
          Sprite sprite = this.getActor(i);
          if (isSpecialKey(sprite.counter) && limit < this.maxPinned){
              sprite.offsetX = -1;
              limit++;
          }
      }
  }


  public final int getActorCount() {
      return this.actors.size();
  }

  public final Sprite getActor(int index) {
      return (Sprite) this.actors.get(index);
  }

  private int findActorByName(String name) {
      // "-1" and "-2" pass through as the all-actors and clear-everything codes, and "玩家" means
      // index 0.
      if (name.equals("-1")) return -1;
      if (name.equals("-2")) return -2;
      if (name.equals("玩家")) {
          return 0;

      }

    for (int i = 0; i < this.actors.size(); i++) {
        if (name.equals(this.getActor(i).name)) return i;

    }

    return -1;
  }


  private int findActorById(int id) {
      for (int i = 0; i < this.actors.size(); i++) {
          Sprite s;
          if ((s = (Sprite) this.actors.get(i)).lastState == id) {
              return i;
          }
      }


    return -1;
  }


  private void removeActor(int actorId) {
      int i;

      // -1 removes every actor except the player at index 0, while -2 removes every actor.
      if (actorId == -1) {
          for(i = this.actors.size() - 1; i > 0; --i) {
              this.actors.remove(i);
          }

          this.menuState = 1;
      } else if (actorId == -2) {
          this.actors.clear();
          this.menuState = 0;
      } else {
          if (isSpecialKey(this.getActor(actorId).counter)) {
              --this.bossX;
          }

          this.actors.remove(actorId);
      }
  }

    private void activateActor(int actorId) {
        Sprite sprite;
        int i;
        // -1 means every actor except the player at index 0.
        if (actorId == -1) {
            for(i = 1; i < this.actors.size(); i++) {
                this.getActor(i).visible = true;
            }

        } else {

            (sprite = this.getActor(actorId)).visible = true;
            sprite.priority = 0;
            applyStateChange(sprite, null, (short) 0);
        }
    }


    private void deactivateActor(int actorId) {
        if (actorId == -1) {
            for(int i = 1; i < this.actors.size(); i++) {
                this.getActor(i).visible = false;
            }

        } else {
            this.getActor(actorId).visible = false;
        }
    }


  private void setActorFlag(int actorId, boolean enabled) {
      if (actorId == -1) {
          int i;
          for (i = 1; i < this.actors.size(); i++) {
              this.getActor(i).locked = enabled;
          }
      } else {
          this.getActor(actorId).locked = enabled;
      }
  }


  private static int readTileValue(MapData data, int x, int y) {
      // Cells hold two bytes per entry, and only the first of each pair is read, as 0 to 255. y =
      // 3 reads index 6.
      return data.cells[x][y << 1] & 255;
  }


  private void updateActorTile(Sprite sprite, int row, int col, boolean flip) {
      // starts true, so the animation is always restarted
      boolean changed = true;
      int newValue = row;
      MapData data = this.getEntry(sprite.pathPoints);
      changed |= newValue != sprite.animFrames[1];
      if (changed) {
          sprite.animFrames[1] = newValue;
          sprite.animFrames[2] = 0;
          sprite.animFrames[3] = 0;
          sprite.animFrames[0] = readTileValue(data, sprite.animFrames[1], sprite.animFrames[2]);
          sprite.dirty = false;
          sprite.pendingState = -1;
          sprite.currentFrame = sprite.animFrames[1];
          sprite.setLayerMode(col);
          sprite.currentFrame = -1;
      }
  }

  private int[][] collisionMap;
  private int bossHp;

  public static Image loadImage(String path) {
      try {
          // Paths are relative to /res/. Any failure yields null.
          return Image.createImage("/res/" + path);
      } catch (Exception e) {
          return null;
      }
  }

  private static int[] hitBoxes;
  private static int tileWidth = 16;
  private static int tileHeight = 16;


  public final void drawWaves(Graphics g) {
    // New random lines on every call: 1 to 3 of them, each 120 to 139 steps long, starting at x
    // 120 to 219 and moving 2 pixels left or right per step.
    int waveCount = Math.abs(random.nextInt()) % 3 + 1;
    this.collisionMap = new int[waveCount][];
    for (int wave = 0; wave < waveCount; wave++) {
      int length = Math.abs(random.nextInt()) % 20 + 120;
      this.collisionMap[wave] = new int[length];
      this.collisionMap[wave][0] = Math.abs(random.nextInt()) % 100 + 120;

      for (int step = 1; step < length; step++)
        this.collisionMap[wave][step] = this.collisionMap[wave][step - 1] + (random
          .nextInt() > 0 ? 2 : -2);
    }
    this.bossHp++;

    // flash the lines on a few frames only
    if (this.bossHp == 5 || this.bossHp == 8 || this.bossHp == 9) {
      g.setColor(16777215);
      for (int wave = 0; wave < this.collisionMap.length; wave++) {
        for (int step = 0; step < this.collisionMap[wave].length - 1; step++) {

          g.drawLine(this.collisionMap[wave][step], step + 5, this.collisionMap[wave][step + 1], step + 7);
        }
      }
    }
    // bossHp counts calls. After 91 the cycle restarts and the lines are dropped.
    if (this.bossHp > 90) {
      this.collisionMap = null;
      this.bossHp = 0;
    }
  }

  private void handleTransition(int mode) {
      switch(mode) {
          case 1:
          case 2:
          case 3:
          case 4:
              this.transitionType = (byte) mode;
              this.dirty = true;
              // Types 1 and 3 close the bars and types 2 and 4 open them. drawFade picks the
              // closing limit by the pair.
              if (this.transitionType == 1 || this.transitionType == 3) {
                  this.armorLevel = 6;
                  // A closing request made while bars already show and the script waits in mode 4
                  // is cancelled at once, which also releases that wait.
                  if (this.attr > 0 && currentMode == 4) {
                      this.transitionType = 0;
                      this.armorLevel = 0;
                      this.dropPendingEvents();
                      this.dirty = false;
                      return;
                  }
              } else if (this.transitionType == 2 || this.transitionType == 4) {
                  this.armorLevel = -6;
              }
              break;
          case 5:
              // Mode 5 hands the frame to the timed effect in drawFade.
              difficulty = 5;
      }

  }

  public final void drawFade(Graphics g) {

      switch(difficulty) {
          case 5:
              if (difficulty > 0 && GameInfo.playTimedEffect(g, 0, 0, 0, 0, 240, 320, 5, 3000, 60)) {
                  if (player.offsetX <= 0) {
                      gameOver = true;
                  }

                  difficulty = 0;
                  this.armorLevel = 0;
                  this.dropPendingEvents();
                  this.dirty = false;
                  return;
              }
              break;
          default:
              // Each frame moves attr by armorLevel (±6). Closing stops once attr passes 80 or
              // 160: starting from 0, type 1 ends at 84 after 14 frames. Opening stops once attr
              // falls below -6.
              if (this.transitionType > 0) {
                  this.attr += this.armorLevel;
                  if (this.armorLevel > 0) {
                      int limit = this.transitionType <= 2 ? 80 : 160;
                      if (this.attr > limit) {
                          // If player.offsetX is zero or less when a closing finishes, the game
                          // ends.
                          if (player.offsetX <= 0) {
                              gameOver = true;
                          }

                          this.transitionType = 0;
                          this.armorLevel = 0;
                          // Dropping the mode-4 waits lets stepScript resume once nothing else is
                          // queued.
                          this.dropPendingEvents();
                          this.dirty = false;
                      }
                  } else if (this.attr < this.armorLevel) {
                      this.transitionType = 0;
                      this.armorLevel = 0;
                      this.dropPendingEvents();
                      this.dirty = false;
                  }
              }

              // letterbox bars at the top and bottom
              if (this.attr > 0) {
                  int color = g.getColor();
                  g.setColor(0);
                  g.fillRect(0, 0, 240, this.attr);
                  g.fillRect(0, 320 - this.attr, 240, this.attr);
                  g.setColor(color);
              }
              break;
      }

  }

  private static int mapPixelWidth;
  private static int mapHeight;
  public static int cameraX2;
  public static int cameraY;

  private ObjectList layers;
  private static int bufferX;
  private static int bufferY;
  private static int bufferW;
  private static int bufferH;
  private static Image backBuffer;
  private static Graphics backGraphics;
  /**
   * The cache holds 16 by 21 tiles, the most a 240 by 320 view can touch when it is not
   * tile-aligned. Its size is taken once from the initial 16-pixel tiles.
   */
  private static int cacheWidth = 16 * tileWidth;
  private static int cacheHeight = 21 * tileHeight;
  private byte[][] collisionData;
  private Image[] tileImages;
  private int mapRow;
  private int mapCol;

  private void loadScene(String script, String scenePath) {
    releaseAllResources();
    this.removeMenuItem(-1);
    this.bossX = 0;
    // A saved state wipes every actor including the player. Otherwise the player at index 0 is
    // kept.
    if (this.hasSavedState) {
      this.removeActor(-2);
      player = null;
      this.hasSavedState = false;
    } else {
      this.removeActor(-1);
    }
    this.facingRight = false;
    backBuffer = null;
    backGraphics = null;
    this.tileImages = null;
    this.collisionData = null;
    this.layers = null;
    this.followTarget = null;
    cooldown2 = 0;
    this.fadeStep = 0;
    this.accelX = 0;
    this.accelY = 0;
    this.dirX = 0;
    this.dirY = 0;
    cameraX2 = 0;
    cameraY = 0;
    bufferH = 0;
    bufferW = 0;
    bufferY = 0;
    bufferX = 0;
    this.autoScroll = false;

    this.currentLevel = null;
    this.state = 0;
    resetMenuState();
    this.attr = 0;
    this.transitionType = 0;
    this.armorLevel = 0;
    difficulty = 0;
    this.dirty = false;
    // Buffers, images and layers were dropped above so their memory can be reclaimed before the
    // new map loads.
    System.gc();
    this.burstActive = true;
    burstDuration = this.baseDuration;

    // A new player is created only when none survived the reset above.
    if (player == null) {
      this.createDialogue(0, 120, 160, 2, "准星");
      player = this.getActor(0);
    } else {
      preloadResources(player.pathPoints);
    }

    try {
      // File layout: a count byte that is one more than the number of layers, then rows and cols
      // as unsigned shorts, then tile width and height as bytes, then layer 0 as rows * cols
      // shorts.
      DataInputStream in = openResource("/res/" + script + ".dat");
      bestScore = in.readUnsignedByte();
      int rows = in.readUnsignedShort();
      int cols = in.readUnsignedShort();
      tileWidth = in.readUnsignedByte();
      tileHeight = in.readUnsignedByte();
      mapPixelWidth = cols * tileWidth;
      mapHeight = rows * tileHeight;
      this.layers = new ObjectList(bestScore);

      for (int i = 0; i < bestScore - 1; i++) {
        this.layers.add(new short[rows][cols]);
      }

      for (int j = 0; j < rows; j++) {
        for (int k = 0; k < cols; k++) {
          ((short[][]) this.layers.get(0))[j][k] = in.readShort();
        }
      }

      if (bestScore > 0) {
        // each further layer repeats the header, which is skipped
        for (int j = 1; j < bestScore - 1; j++) {
          in.readUnsignedShort();
          in.readUnsignedShort();
          in.readUnsignedByte();
          in.readUnsignedByte();

          for (int k = 0; k < rows; k++) {
            for (int l = 0; l < cols; l++) {
              ((short[][]) this.layers.get(j))[k][l] = in.readShort();
            }
          }
        }
      }

      int collisionRows;
      if ((collisionRows = in.readUnsignedShort()) != -1) {
        // Collision block: a column count, two bytes kept in mapRow and mapCol, then one byte per
        // cell.
        int collisionCols = in.readUnsignedShort();
        this.mapRow = in.readUnsignedByte();
        this.mapCol = in.readUnsignedByte();

        this.collisionData = new byte[collisionRows][collisionCols];

        for (int r = 0; r < collisionRows; r++) {
          for (int col = 0; col < collisionCols; col++) {
            this.collisionData[r][col] = in.readByte();
          }
        }
      }

      this.readExtraData(in);
    } catch (Exception e) {
    }
    // map.txt names one image per layer, in layer order. hitBoxes records how many 16-pixel tiles
    // fit across each image.
    levelNames = readLines("/res/map/" + scenePath + "/map.txt", 2);
    this.tileImages = new Image[bestScore - 1];
    hitBoxes = new int[bestScore - 1];

    for (int i = 0; i < this.tileImages.length; i++) {
      this.tileImages[i] = loadImage(levelNames[i]);
      hitBoxes[i] = this.tileImages[i].getWidth() >> 4;
    }
    backBuffer = Image.createImage(cacheWidth, cacheHeight);
    backGraphics = backBuffer.getGraphics();
    this.setText("px", String.valueOf(player.screenX));
    this.setText("pz", String.valueOf(player.screenZ));
    this.setText("mx", String.valueOf(cameraX2));
    this.setText("mz", String.valueOf(cameraY));
    this.setCamera(0, 0, 0, 0, true);
  }

  private void drawTileCache(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY) {
    if (g != null) {
      int x = dstX;
      int y = dstY;
      g.setColor(0);
      g.setClip(x, y, width, height);
      // 20 is TOP | LEFT. The whole buffer is offset so that (srcX, srcY) lands on (dstX, dstY),
      // and the clip limits the copy to width by height.
      g.drawImage(backBuffer, x - srcX, y - srcY, 20);
    }
  }

  public final void drawMap(Graphics g) {
    int minX = cameraX2 >> 4;
    int minY = cameraY >> 4;
    // These shifts divide by 16 whatever tileWidth and tileHeight the map sets.
    int maxX = cameraX2 + 240 >> 4;
    int maxY = cameraY + 320 >> 4;

    // Only tiles newly exposed since the last call are redrawn. When maxX grows from 15 to 16,
    // only column 16 is drawn, into slot 16 % 16 = 0, which column 0 has just left.
    if (minX != bufferX || maxX != bufferW) {
      if (maxX > bufferW) {
        this.refillCache(bufferW + 1, minY, maxX, maxY);
      } else if (minX < bufferX) {
        this.refillCache(minX, minY, bufferX - 1, maxY);
      }

      bufferX = minX;
      bufferW = maxX;
    }

    if (minY != bufferY || maxY != bufferH) {
      if (maxY > bufferH) {
        this.refillCache(minX, bufferH + 1, maxX, maxY);
      } else if (minY < bufferY) {
        this.refillCache(minX, minY, maxX, bufferY - 1);
      }

      bufferY = minY;
      bufferH = maxY;
    }

    // the cache wraps around, so the view may need up to four pieces
    int startX = cameraX2 % cacheWidth;
    int startY = cameraY % cacheHeight;
    int endX = (cameraX2 + 240) % cacheWidth;
    int endY = (cameraY + 320) % cacheHeight;
    // fitsX is 1 when the view does not cross the cache's right edge. With cameraX2 = 100 and a
    // 256-pixel cache, startX = 100 and endX = 84, so the view is drawn as 156 columns from x 100
    // and then 84 columns from x 0, which together make 240.
    int fitsX = startX < endX ? 1 : 0;
    int fitsY = startY < endY ? 1 : 0;

    if (fitsX != 0 && fitsY != 0) {
      this.drawTileCache(g, startX, startY, 240, 320, 0, 0);
    } else if (fitsY != 0) {
      int splitX = cacheWidth - startX;
      this.drawTileCache(g, startX, startY, splitX, 320, 0, 0);
      this.drawTileCache(g, 0, startY, endX, 320, splitX, 0);
    } else if (fitsX != 0) {
      int splitY = cacheHeight - startY;
      this.drawTileCache(g, startX, startY, 240, splitY, 0, 0);
      this.drawTileCache(g, startX, 0, 240, endY, 0, splitY);
    } else {
      int splitX = cacheWidth - startX;
      int splitY = cacheHeight - startY;
      this.drawTileCache(g, startX, startY, splitX, splitY, 0, 0);
      this.drawTileCache(g, 0, startY, endX, splitY, splitX, 0);
      this.drawTileCache(g, startX, 0, splitX, endY, 0, splitY);
      this.drawTileCache(g, 0, 0, endX, endY, splitX, splitY);
    }
    // Restores a full-screen clip after the piecewise clips above.
    g.setClip(0, 0, 240, 340);

  }

  private void refillCache(int minX, int minY, int maxX, int maxY) {
    backGraphics.setColor(0);

    // Layer images exist only for indices 0 to bestScore - 2. Rows and columns beyond a layer's
    // size are skipped.
    for (int layer = 0; layer < bestScore - 1; layer++) {
      for (int row = minY; row <= maxY && row < ((short[][]) this.layers.get(layer)).length; row++) {
        for (int col = minX; col <= maxX && col < ((short[][]) this.layers.get(layer))[0].length; col++) {
          short cell = ((short[][]) this.layers.get(layer))[row][col];
          // Tiles go into wrap-around slots: column 17, row 25 lands at pixel (16, 64) of the
          // cache.
          int destX = col % 16 << 4;
          int destY = row % 21 << 4;

          // The low 8 bits pick the tile in the layer's sheet, and bits 12 and up give the
          // transform. hitBoxes[layer] is the number of tiles per sheet row, so with 8 per row
          // tile 19 is read from (48, 32).
          int tile = cell & 255;
          int transform = cell >> 12 & 255;

          int tileX = tile % hitBoxes[layer] << 4;
          int tileY = tile / hitBoxes[layer] << 4;

          // Transform values 1 and 2 are exchanged before being passed to drawRegionFlipped.
          if (transform == 1) {
            transform = 2;
          } else if (transform == 2) {
            transform = 1;
          }
          drawRegionFlipped(backGraphics, this.tileImages[layer], tileX, tileY, tileWidth, tileHeight, transform, destX, destY, 0);
        }
      }
    }
  }

  private int fadeStep;

  public final void resetMode() {
    setMode(3);
  }

  public final void setMode(int mode) {
    // Each mode-4 request is queued so that dropPendingEvents can tell when all waits have ended.
    if (mode == 4) {
      this.effectList.add(new Integer(mode));
    }
    currentMode = mode;
  }

  public final void dropPendingEvents() {
    // Walks backwards so removals do not shift entries not yet visited.
    for (int index = this.effectList.size() - 1; index >= 0; index--) {
      int value;
      if ((value = ((Integer) this.effectList.get(index)).intValue()) == 4) {
        this.effectList.remove(index);
      }
    }

    // The script resumes only when nothing else is queued.
    if (this.effectList.isEmpty()) {
      currentMode = 3;
    }
  }

  public static int currentMode;
  private static int lastSavedIndex;

  private static ObjectList globalItemList = new ObjectList();
  private static Hashtable imageCache = new Hashtable();

  public static void resetScript() {
    currentMode = 5;
    globalItemList.clear();
    imageCache.clear();
    lastSavedIndex = 0;
  }

  public final String loadScript(String filename) {
    currentMode = 5;
    globalItemList.clear();
    imageCache.clear();
    System.gc();
    lastSavedIndex = 0;

    StringBuffer buffer = readScriptText(filename);
    String fileText = buffer.toString();
    int lineStart = 0;
    String firstScriptName = null;
    String currentScriptName = null;
    ObjectList currentScriptLines = new ObjectList();

    // Format: [name] header lines, each followed by command lines whose first character is a digit
    // code and whose rest is comma-separated fields. A section is stored under its bracketed name
    // when the next '[' or the last character is reached.
    for (int idx = 0; idx < fileText.length(); idx++) {
      if (fileText.charAt(idx) == ']') {
        String rawHeader = fileText.substring(lineStart, idx + 1).trim();
        currentScriptName = new String(rawHeader);

        lineStart = idx + 1;
        idx = fileText.indexOf(10, idx);
      }
      if (fileText.charAt(idx) == '\n') {
        String rawLine = new String(fileText.substring(lineStart, idx).trim());
        lineStart = idx;
        if (rawLine.trim().length() > 0) {
          ObjectList params = this.parseFields(rawLine.substring(1), ",");
          // The code digit is turned into its string form ('7' minus 48 gives "7") and put into
          // the fields with 0.
          params.put(rawLine.charAt(0) - 48 + "", 0);
          currentScriptLines.add(params);
        }
      }
      if (fileText.charAt(idx) == '[' && idx > 0 || idx == fileText.length() - 1) {
        // The first section's name, without brackets, is returned as the entry script.
        if (firstScriptName == null)
          firstScriptName = currentScriptName.substring(1, currentScriptName.length() - 1);
        // A copy is stored because the same list is cleared and reused for the next section.
        imageCache.put(currentScriptName, currentScriptLines.copy());
        currentScriptLines.clear();
      }
    }
    return firstScriptName;
  }

  public final void switchScript(String scriptName) {
    try {
      ObjectList newScript;
      // An unknown name leaves the running script untouched.
      if ((newScript = findScript(scriptName)) == null)
        return;
      if (lastSavedIndex > 0) {
        lastSavedIndex = 0;
      }
      globalItemList.clear();

      this.effectList.clear();
      globalItemList = newScript.copy();

      // effectList is empty now, so this sets currentMode to 3 and stepScript starts at command 0.
      this.dropPendingEvents();

      return;
    } catch (Exception e) {
      globalItemList.clear();
      lastSavedIndex = 0;
      return;
    }
  }

  private static ObjectList findScript(String scriptName) {
    try {
      ObjectList scriptData;
      // Keys keep their brackets, as loadScript stored them.
      if ((scriptData = (ObjectList) imageCache.get("[" + scriptName + "]")) == null) {
        return null;
      }
      return scriptData;
    } catch (Exception e) {
      return null;
    }
  }

  public final void saveCamera() {
    this.setNumber("px", player.screenX);
    this.setNumber("pz", player.screenZ);
  }

  public final void stepScript() {
    // Runs one command per call and only in mode 3, so mode-4 waits pause it. After the last
    // command the mode returns to 5.
    if (currentMode == 3) {
      if (lastSavedIndex < globalItemList.size()) {
        this.execute((ObjectList) globalItemList.get(lastSavedIndex));
        lastSavedIndex++;
      } else {
        currentMode = 5;
        if (!globalItemList.isEmpty()) {
          globalItemList.clear();
        }
      }
    }
  }

  public static boolean setEnabledFlag(boolean enabled) {
    enabledFlag = enabled;
    return enabled;
  }
}
