import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {

  /**
   * These flags, along with stage, selectedIndex, sceneIndex and nameChars, are static, so every
   * GameCanvas instance shares them.
   */
  static boolean running = true;
  static boolean paused = false;
  static boolean gameOver2 = false;
  static String messageText = "\u606d\u559c\u901a\u8fc7";
  /**
   * final fixes only the array reference; its elements can still be changed.
   */
  public static final int[] COLOR_PALETTE = new int[] { 0, 0, 0, 1464650 };
  public static int stage;
  public static int selectedIndex = -1;
  public String playerName;
  private byte animFrame;
  public int state = 0;
  public int health;
  public int lastIndex = -1;
  public int level;
  public int scroll_x2;
  /**
   * These are not final. In this code they serve only as the default half size for unknown entity
   * types.
   */
  private static int TILE_WIDTH = 16;
  private static int TILE_HEIGHT = 16;
  public static int rowIndexBoss;
  public static int columnIndexBoss;
  int rowIndex;
  private ObjectList actors = new ObjectList();
  private int menuState = 0;
  public static int sceneIndex = 0;
  private static char[] nameChars = {'A', 'A', 'A'};
  private int bossStartX;
  private int bossPhase;
  private int attackPhase;
  private int bossMoveX;
  private int bossMoveY;
  private int bombCount;
  private int attackTick;
  private int bootCount;
  private int stepX;
  private int stepY;
  private boolean bossActive;
  private int bossX;

  /**
   * Builds one sprite for the given type code, places it at px, py, sets its layer mode and
   * appends it to actors. The new sprite is reachable only through actors.
   */
  private ObjectList createEntity(int type, int px, int py, int layer, int variant, String entityName) {
    Sprite sprite;
    (sprite = new Sprite()).counter = (byte)type;
    switch (type) {
      case 0:
        sprite.priority = 0;
        sprite.name = "准星";
        sprite.scaleX = 8;
        sprite.halfWidth = 20;
        sprite.halfHeight = 20;
        sprite.width = 20;
        sprite.offsetX = 1024;
        sprite.pathPoints = new int[]{53, 54};
        break;
      case 1:
        sprite.priority = 0;
        sprite.name = "脊髓怪";
        sprite.offsetX = 10;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.tileY = variant;
        sprite.pathPoints = new int[]{174, 51, 175};
        break;
      case 2:
        sprite.priority = 0;
        sprite.name = "发电怪";
        sprite.offsetX = 60;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{176, 51, 177};
        break;
      case 3:
        sprite.priority = 0;
        sprite.name = "斧兵";
        sprite.offsetX = 10;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{178, 89, 179};
        break;
      case 4:
        sprite.priority = 0;
        sprite.name = "小汽车";
        sprite.offsetX = 200;
        sprite.scaleY = variant;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{183, 184};
        break;
      case 5:
        sprite.priority = 0;
        sprite.name = "大头怪";
        sprite.offsetX = 20;
        sprite.scaleY = variant;
        sprite.width = 20;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{185, 51, 186};
        break;
      case 6:
        sprite.priority = 0;
        sprite.name = "rboss1";
        sprite.tileY = variant;
        if (variant == 0) {
          sprite.offsetX = 1000;
        } else {
          sprite.offsetX = 500;
        }

        sprite.width = 20;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{106, 57, 107};
        // These boss fields belong to the canvas, not the sprite, so creating another type 6
        // entity resets them for the one already in play. bossStartX is not touched here; only
        // type 97 sets it.
        this.bossPhase = 0;
        this.attackPhase = 0;
        this.bossMoveX = 0;
        this.bossMoveY = 0;
        this.bombCount = 0;
        this.attackTick = 0;
        this.bootCount = 176;
        this.stepX = 15;
        this.stepY = 25;
        this.bossActive = true;
        break;
      case 7:
        sprite.priority = 0;
        sprite.name = "狼人";
        sprite.offsetX = 10;
        sprite.scaleY = variant;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{180, 57, 181};
        break;
      case 8:
        sprite.priority = 0;
        sprite.name = "巨型木桩僵尸";
        sprite.offsetX = 30;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{104, 89, 105};
        break;
      case 9:
        sprite.priority = 0;
        sprite.name = "大炮兵";
        sprite.offsetX = 20;
        sprite.tileY = variant;
        sprite.width = 50;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{93, 51, 94};
        break;
      case 10:
        sprite.priority = 0;
        sprite.name = "大狼人";
        sprite.offsetX = 10;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{98, 89, 99};
        break;
      case 11:
        sprite.priority = 0;
        sprite.name = "僵尸1";
        sprite.offsetX = 10;
        sprite.halfWidth = 58;
        sprite.halfHeight = 60;
        sprite.width = 20;
        sprite.tileY = variant;
        // sceneIndex is static and read at creation time, so it must already hold the new scene
        // before that scene's entities are created. Types 11, 12, 14 and 17 depend on it.
        if (sceneIndex == 14) {
          sprite.scaleX = 0;
        } else {
          sprite.scaleX = 1;
        }

        if (sceneIndex == 1) {
          sprite.pathPoints = new int[]{66, 51, 52};
        } else {
          sprite.pathPoints = new int[]{50, 51, 52};
        }
        break;
      case 12:
        sprite.priority = 0;
        sprite.name = "僵尸2";
        sprite.offsetX = 10;
        sprite.tileY = variant;
        // Scenes below 14 always get 3. From scene 14 on, a py below 15 gives 0 and anything else
        // gives 3. For example, scene 16 with py 10 gives 0, and scene 5 with py 10 gives 3. py is
        // the raw argument, read before setCell places the sprite.
        if (sceneIndex >= 14 && sceneIndex <= 18) {
          if (py < 15) {
            sprite.scaleX = 0;
          } else {
            sprite.scaleX = 3;
          }
        } else if (sceneIndex >= 19 && py < 15) {
          sprite.scaleX = 0;
        } else {
          sprite.scaleX = 3;
        }

        sprite.halfWidth = 58;
        sprite.halfHeight = 93;
        sprite.width = 20;
        if (sceneIndex == 1) {
          sprite.pathPoints = new int[]{81, 51, 56};
        } else {
          sprite.pathPoints = new int[]{55, 51, 56};
        }
        break;
      case 13:
        sprite.priority = 0;
        sprite.name = "僵尸3";
        sprite.offsetX = 10;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 3;
        sprite.pathPoints = new int[]{60, 57, 61};
        break;
      case 14:
        sprite.priority = 0;
        sprite.name = "僵尸4";
        sprite.offsetX = 10;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 4;
        if (sceneIndex == 1) {
          sprite.pathPoints = new int[]{67, 57, 68};
        } else {
          sprite.pathPoints = new int[]{80, 57, 68};
        }
        break;
      case 15:
        sprite.priority = 0;
        sprite.name = "鸟";
        sprite.offsetX = 10;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.pathPoints = new int[]{69, 70};
        break;
      case 16:
        sprite.priority = 0;
        sprite.name = "boss1";
        sprite.offsetX = 10;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{71, 57, 72};
        break;
      case 17:
        sprite.priority = 0;
        sprite.name = "飞行怪";
        sprite.offsetX = 20;
        sprite.tileY = variant;
        // Type 17 stores variant in both tileY and scaleY.
        sprite.scaleY = variant;
        sprite.width = 20;
        if (sceneIndex == 1) {
          sprite.pathPoints = new int[]{76, 57, 77};
          sprite.scaleX = 0;
        } else {
          sprite.pathPoints = new int[]{182, 57, 77};
          sprite.scaleX = 3;
        }
        break;
      case 18:
        sprite.priority = 0;
        sprite.name = "僵尸5";
        sprite.offsetX = 20;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{88, 89, 90};
        break;
      case 19:
        sprite.priority = 0;
        sprite.name = "木乃伊";
        sprite.offsetX = 30;
        sprite.tileY = variant;
        sprite.width = 20;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{168, 51, 169};
        break;
      case 20:
        sprite.priority = 0;
        sprite.name = "大墓碑";
        sprite.offsetX = 100;
        sprite.tileY = variant;
        sprite.scaleX = 6;
        sprite.pathPoints = new int[]{91, 92};
        break;
      case 21:
        sprite.priority = 0;
        sprite.name = "炮弹";
        sprite.offsetX = 1;
        sprite.width = 100;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{95, 96};
        break;
      case 22:
        sprite.priority = 0;
        sprite.name = "房子";
        sprite.offsetX = 1;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{100, 101};
        break;
      case 23:
        sprite.priority = 0;
        sprite.name = "飞刀";
        sprite.offsetX = 1;
        sprite.width = 20;
        sprite.scaleX = 5;
        sprite.pathPoints = new int[]{59, 58};
        break;
      case 24:
        sprite.priority = 0;
        sprite.name = "墓碑1";
        sprite.offsetX = 50;
        sprite.tileY = variant;
        sprite.scaleX = 2;
        // tileY equals variant here. Only 1, 2 and 3 pick a path list. Any other value just prints
        // a message, and pathPoints stays as the Sprite already had it when it is passed to
        // preloadResources and getEntry.
        switch (sprite.tileY) {
          case 1:
            sprite.pathPoints = new int[]{82, 83};
            break;
          case 2:
            sprite.pathPoints = new int[]{84, 85};
            break;
          case 3:
            sprite.pathPoints = new int[]{86, 87};
            break;
          default:
            System.out.println("你忘了这个墓碑的id(lv)只有1、2、3");
        }
        break;
      case 25:
        sprite.priority = 0;
        sprite.name = "木桩";
        sprite.offsetX = 1;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{62, 63};
        break;
      case 26:
        sprite.priority = 0;
        sprite.name = "裂痕";
        sprite.scaleX = 6;
        sprite.pathPoints = new int[]{64, 65};
        break;
      case 27:
        sprite.priority = 0;
        sprite.name = "锁头";
        sprite.offsetX = 50;
        sprite.width = 0;
        sprite.pathPoints = new int[]{73, 74, 75};
        break;
      case 28:
        sprite.priority = 0;
        sprite.name = "抓痕";
        sprite.width = 20;
        sprite.scaleX = 5;
        sprite.pathPoints = new int[]{108, 109};
        break;
      case 29:
        sprite.priority = 0;
        sprite.name = "唾液";
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{110, 111};
        break;
      case 30:
        sprite.halfWidth = 12;
        sprite.halfHeight = 20;
        sprite.stepSize = 6;
        sprite.offsetX = 100;
        // Cases 30 to 32 set no priority or name and differ only in stepSize, offsetX and
        // animFrames[0] (0, 1, 2). Writing index 0 relies on Sprite already holding an animFrames
        // array of at least one element.
        sprite.animFrames[0] = 0;
        sprite.pathPoints = new int[]{21, 22};
        break;
      case 31:
        sprite.halfWidth = 12;
        sprite.halfHeight = 20;
        sprite.stepSize = 8;
        sprite.offsetX = 20;
        sprite.animFrames[0] = 1;
        sprite.pathPoints = new int[]{21, 22};
        break;
      case 32:
        sprite.halfWidth = 12;
        sprite.halfHeight = 20;
        sprite.stepSize = 8;
        sprite.offsetX = 20;
        sprite.animFrames[0] = 2;
        sprite.pathPoints = new int[]{21, 22};
        break;
      case 33:
        sprite.priority = 0;
        sprite.name = "大爆炸效果";
        sprite.scaleX = 5;
        sprite.pathPoints = new int[]{74, 97};
        break;
      case 34:
        sprite.priority = 0;
        sprite.name = "小炸弹";
        sprite.scaleX = 4;
        sprite.offsetX = 10;
        sprite.width = 0;
        sprite.pathPoints = new int[]{102, 103};
        break;
      case 35:
        sprite.priority = 0;
        sprite.name = "暗锁";
        sprite.offsetX = 50;
        sprite.width = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{130, 131};
        break;
      case 36:
        sprite.priority = 0;
        sprite.name = "上升门";
        sprite.offsetX = 50;
        sprite.width = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{132, 133};
        break;
      case 37:
        sprite.priority = 0;
        sprite.name = "关窗";
        sprite.offsetX = 50;
        sprite.width = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{134, 135};
        break;
      case 38:
        sprite.priority = 0;
        sprite.name = "碎窗";
        sprite.offsetX = 10;
        sprite.width = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{136, 137};
        break;
      case 39:
        sprite.priority = 0;
        sprite.name = "过场boss";
        sprite.offsetX = 50;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{138, 139};
        break;
      case 40:
        sprite.priority = 0;
        sprite.name = "尸板";
        sprite.offsetX = 10;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.tileY = variant;
        sprite.pathPoints = new int[]{140, 74, 141};
        break;
      case 41:
        sprite.priority = 0;
        sprite.name = "棺材";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{142, 74, 143};
        break;
      case 42:
        sprite.priority = 0;
        sprite.name = "尸体";
        sprite.offsetX = 10;
        sprite.width = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{144, 145};
        break;
      case 43:
        sprite.priority = 0;
        sprite.name = "铁拉门";
        sprite.offsetX = 50;
        sprite.tileY = variant;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{146, 147};
        break;
      case 44:
        sprite.priority = 0;
        sprite.name = "蜡烛";
        sprite.offsetX = 10;
        sprite.width = 0;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{148, 149};
        break;
      case 45:
        sprite.priority = 0;
        sprite.name = "酒瓶";
        sprite.offsetX = 10;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{150, 151};
        break;
      case 46:
        sprite.priority = 0;
        sprite.name = "发电机1";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{152, 153};
        break;
      case 47:
        sprite.priority = 0;
        sprite.name = "培养皿";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.scaleY = variant;
        sprite.pathPoints = new int[]{154, 155};
        break;
      case 48:
        sprite.priority = 0;
        sprite.name = "发电机2";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{156, 157};
        break;
      case 49:
        sprite.priority = 0;
        sprite.name = "发电机3";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{158, 159};
        break;
      case 50:
        sprite.priority = 0;
        sprite.name = "发电机4";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{160, 161};
        break;
      case 51:
        sprite.priority = 0;
        sprite.name = "试验台";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{162, 163};
        break;
      case 52:
        sprite.priority = 0;
        sprite.name = "发电机5";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{164, 165};
        break;
      case 53:
        sprite.priority = 0;
        sprite.name = "发电机底座";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{166, 167};
        break;
      case 54:
        sprite.priority = 0;
        sprite.name = "电";
        sprite.offsetX = 1;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{170, 171};
        break;
      case 55:
        sprite.priority = 0;
        sprite.name = "火";
        sprite.offsetX = 1;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{172, 173};
        break;
      case 56:
        sprite.priority = 0;
        sprite.name = "柱子";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.tileY = variant;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{187, 188};
        break;
      case 57:
        sprite.priority = 0;
        sprite.name = "围栏";
        sprite.offsetX = 10;
        sprite.width = 0;
        sprite.tileY = variant;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{189, 190};
        break;
      case 58:
        sprite.priority = 0;
        sprite.name = "铁围栏";
        sprite.offsetX = 20;
        sprite.width = 0;
        sprite.tileY = variant;
        sprite.scaleX = 3;
        sprite.pathPoints = new int[]{216, 217};
        break;
      // Codes 59 to 87 have no case and fall to the default branch.
      case 88:
        sprite.priority = 0;
        sprite.name = "木箱";
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{213, 214};
        break;
      case 89:
        sprite.priority = 0;
        sprite.name = "加血";
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{211, 212};
        break;
      case 90:
        sprite.priority = 0;
        sprite.name = "连射";
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{209, 210};
        break;
      case 91:
        sprite.priority = 0;
        sprite.name = "finalboss弱点";
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{206, 207, 114, 208};
        break;
      case 92:
        sprite.priority = 0;
        sprite.name = "boss6弱点";
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{203, 204, 114, 205};
        break;
      case 93:
        sprite.priority = 0;
        sprite.name = "boss5弱点";
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{200, 201, 114, 202};
        break;
      case 94:
        sprite.priority = 0;
        sprite.name = "finalboss2";
        sprite.tileY = variant;
        sprite.offsetX = 5000;
        sprite.width = 20;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{197, 198, 199};
        break;
      case 95:
        sprite.priority = 0;
        sprite.name = "finalboss1";
        sprite.tileY = variant;
        sprite.offsetX = 500;
        sprite.width = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{195, 196};
        break;
      case 96:
        sprite.priority = 0;
        sprite.name = "rboss6";
        sprite.tileY = variant;
        sprite.offsetX = 1000;
        sprite.width = 20;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{193, 57, 194};
        break;
      case 97:
        sprite.priority = 0;
        sprite.name = "rboss5";
        sprite.tileY = variant;
        sprite.offsetX = 2000;
        sprite.width = 20;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{191, 57, 192};
        // Type 97 sets only bootCount and bossStartX. The other boss fields keep whatever the last
        // type 6 creation left in them.
        this.bootCount = 70;
        this.bossStartX = 170;
        break;
      case 98:
        sprite.priority = 0;
        sprite.name = "boss1弱点";
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{112, 113, 114, 115};
        break;
      case 99:
        sprite.priority = 0;
        sprite.name = "界面子弹";
        sprite.scaleX = 8;
        sprite.pathPoints = new int[]{78, 79};
        break;
      case 100:
        sprite.priority = 0;
        sprite.name = "姓名";
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{116, 117, 118};
        break;
      case 101:
        sprite.priority = 0;
        sprite.name = "射击这里";
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{128, 129};
        break;
      // Unknown codes get only a halfWidth and halfHeight of 16 from the tile constants; no path
      // list is assigned.
      default:
        sprite.halfWidth = TILE_WIDTH;
        sprite.halfHeight = TILE_HEIGHT;
    }

    // Every creation is printed to standard output, including the caller's name.
    System.out.println("=KAKA================" + type + ",," + px + ",," + py + ",," + layer + ",," + variant + ",," + entityName);
    // Both calls take the path list chosen in the switch, so any case that changes pathPoints must
    // do so before this point.
    preloadResources(sprite.pathPoints);
    sprite.mapData = getEntry(sprite.pathPoints);
    // height starts from offsetX, so each case's offsetX is the sprite's starting height. For
    // example, type 95 starts at 500, and type 6 starts at 1000 for variant 0 and 500 otherwise.
    // depth copies offsetY, which no case sets.
    sprite.height = sprite.offsetX;
    sprite.depth = sprite.offsetY;
    // menuState works as a creation counter. It starts at 0 and is bumped only after the sprite is
    // added, so the first sprite gets 0, the next 1, and so on.
    sprite.lastState = this.menuState;
    // Type 0 is placed in screen pixels. A coordinate outside the range is ignored, and that axis
    // keeps the Sprite's prior value; for example, px 240 is dropped while 239 is kept. Every
    // other type goes through setCell.
    if (sprite.counter == 0) {
      // Screen coordinates are only taken when they lie inside the 240x320 screen
      if (px < 240 && px >= 0) {
        sprite.screenX = px;
      }
      if (py < 320 && py >= 0) {
        sprite.screenY = py;
      }
    } else {
      setCell(sprite, px, py);
      // This must follow setCell, since it copies the screenX that setCell produced.
      sprite.tileX = sprite.screenX;
    }

    sprite.setLayerMode(layer);
    // The per-type name set in the switch is replaced here by entityName, so only the caller's
    // name stays on the sprite.
    sprite.name = entityName;
    // bossX counts created entities for which isSpecialKey holds, with type 0 excluded. Nothing
    // here resets it.
    if (this.isSpecialKey(sprite.counter) && sprite.counter != 0) {
      ++this.bossX;
    }

    this.actors.add(sprite);
    ++this.menuState;
    return null;
  }
}
