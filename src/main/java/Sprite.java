/**
 * Game object positioned in world coordinates. Its action tables come from mapData and depend on
 * its direction.
 */
public final class Sprite {
   int kind = 1;
   public String name;
   public int level = 1;
   public int state;
   public int timer;
   public int power;
   public int frameStep = 1;
   public int frameDelay = 1;
   public boolean active;
   public int counter;
   public boolean visible = true;
   public MapData mapData;
   public int speedX;
   public int speedY;
   public int x;
   public int y;
   public int z;
   public int width;
   public int height;
   public int step = 5;
   private short[][] primaryTable;
   private short[][] secondaryTable;
   public int[] params;
   public int[] actions = new int[4];
   public int frame;
   public int target = -1;
   public String label;
   /**
    * This is initialised from actions[0] while the array is still all zeros, so it starts at 0.
    */
   public int initialAction = actions[0];
   public int nextAction = -1;
   public boolean marked;
   public boolean finished;
   public short tag;
   private int direction = 2;

   /**
    * Puts this sprite at the other sprite's position, shifted by half its size and by the given
    * offsets.
    */
   public final void alignTo(Sprite other, int offsetX, int offsetY) {
      this.x = other.x - (other.width >> 1) - offsetX;
      this.y = other.y - (other.height >> 1) - offsetY;
      this.z = other.z;
   }

   public final void setScreenX(int screenX) {
      this.x = Game.cameraX + screenX;
   }

   public final void setScreenY(int screenY) {
      this.y = Game.cameraY + 283;
   }

   /**
    * Screen coordinates are world coordinates minus the camera position. For example, world x 500
    * with cameraX 400 gives screen x 100.
    */
   public static int toScreenX(int worldX) {
      return worldX - Game.cameraX;
   }

   public static int toScreenY(int worldY) {
      return worldY - Game.cameraY;
   }

   // odd directions use the first pair of tables, even ones the second
   public final void setDirection(int direction) {
      // The tables are only switched when mapData is set. Otherwise the previous tables stay in
      // place.
      this.direction = direction;
      if(this.mapData != null) {
         if((direction & 1) != 0) {
            this.primaryTable = this.mapData.oddPrimary;
            this.secondaryTable = this.mapData.oddSecondary;
         } else {
            this.primaryTable = this.mapData.evenPrimary;
            this.secondaryTable = this.mapData.evenSecondary;
         }
      }

   }

   public final int getDirection() {
      return direction;
   }

   public final void setNextAction(int nextAction) {
      this.nextAction = nextAction;
   }

   public final int getAction() {
      return actions[0];
   }

   /**
    * Indexed by the current action, so setDirection must have run with mapData present, or
    * primaryTable is null.
    */
   public final int primaryValue(int column) {
      return this.primaryTable[actions[0]][column];
   }

   public final int secondaryValue(int column) {
      return this.secondaryTable[actions[0]][column];
   }
}
