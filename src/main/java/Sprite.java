/**
 * Holds one on-screen object's position, size, stats and animation state, mostly as public fields.
 * Positions are world coordinates that differ from screen ones by GameCanvas.cameraX and cameraY.
 * setLayerMode picks a pair of tile and cell tables from mapData by the parity of the direction,
 * and the tile getters index that pair by the frame held in animFrames[0].
 */
public final class Sprite {
   int kind = 1;
   public String name;
   public int level = 1;
   public short hitMask;
   public int priority;
   public int damage;
   public int frameStep = 1;
   public int frameDelay = 1;
   public boolean active;
   public int counter;
   public boolean visible = true;
   public MapData mapData;
   public int speedX;
   public int speedY;
   public int screenX;
   public int screenY;
   public int screenZ;
   public int halfWidth;
   public int halfHeight;
   /**
    * Current health, at most 1024; maxHp is where it starts.
    */
   public int hp;
   public int maxHp;
   public int mp;
   public int maxMp;
   public int scaleX;
   public int scaleY;
   public int tileX;
   public int tileY;
   public int depth;
   public int offsetY;
   public int stepSize = 5;
   private short[][] primaryTable;
   private short[][] secondaryTable;
   public int[] pathPoints;
   public int[] animFrames = new int[4];
   public int currentFrame;
   public int target = -1;
   public String label;
   /**
    * This is initialised from animFrames[0] while the array is still all zeros, so it starts at 0.
    */
   public int initialAction = animFrames[0];
   public int pendingState = -1;
   public boolean locked;
   public boolean dirty;
   public int lastState;
   private int direction = 2;

   public final void alignTo(Sprite other, int offsetX, int offsetY) {
      // Places this sprite relative to other: other's position minus half its halfWidth or
      // halfHeight (a right shift by one) minus the offset; e.g. other at 100 with halfWidth 20
      // and offsetX 5 gives 100 - 10 - 5 = 85, and depth is copied unchanged.
      this.screenX = other.screenX - (other.halfWidth >> 1) - offsetX;
      this.screenY = other.screenY - (other.halfHeight >> 1) - offsetY;
      this.screenZ = other.screenZ;
   }

   public final void placeAtX(int screenX) {
      // Turns a camera-relative coordinate into a world one; toLocalX below is its inverse.
      this.screenX = GameCanvas.cameraX + screenX;
   }

   public final void placeAtY(int screenY) {
      this.screenY = GameCanvas.cameraY + screenY;
   }

   public static int toLocalX(int worldX) {
      return worldX - GameCanvas.cameraX;
   }

   public static int toLocalY(int worldY) {
      return worldY - GameCanvas.cameraY;
   }

   // odd directions use the first pair of tables, even ones the second
   public final void setLayerMode(int direction) {
      this.direction = direction;
      // Without mapData only the direction is stored, and the tables chosen earlier stay in place.
      if(this.mapData != null) {
         if((direction & 1) != 0) {
            this.primaryTable = this.mapData.frameTiles;
            this.secondaryTable = this.mapData.frameCells;
         } else {
            this.primaryTable = this.mapData.altTiles;
            this.secondaryTable = this.mapData.altCells;
         }
      }

   }

   public final int getLayerMode() {
      return direction;
   }

   public final void setPendingState(int nextAction) {
      this.pendingState = nextAction;
   }

   public final void setAnimFrame(int frame) {
      // Writes the first slot of animFrames, the slot both tile getters index by.
      animFrames[0] = frame;
   }

   public final int getAnimFrame() {
      return animFrames[0];
   }

   /**
    * Indexed by the current action, so setLayerMode must have run with mapData present, or
    * primaryTable is null.
    */
   public final int getPrimaryTile(int column) {
      return this.primaryTable[animFrames[0]][column];
   }

   public final int getSecondaryTile(int column) {
      // Same lookup in the second table of the pair.
      return this.secondaryTable[animFrames[0]][column];
   }
}
