import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements Runnable {
    static boolean running;
    static boolean soundEnabled;
    static boolean paused;
    static boolean gameOver2;
    static boolean isLevelClear;
    private static boolean cacheCleared;
    static boolean isDebug;
    public static Font menuFont;
    public static int fontHeight;
    static String messageText;
    public String[] lines;
    public int screenWidth;
    public static final int[] colorTable;
    private static Font defaultFont;
    public static final int cjkCharWidth;
    public static final int lineHeight;
    public static int actionState;
    public static int pressedKey;
    public static int currentKey;
    public boolean dirty;
    public static int stage;
    static int savedState;
    public static int selectedIndex;
    public static boolean keyHeld;
    public String playerName;
    private byte animFrame;
    public String currentLevel;
    public int state;
    public static Sprite player;
    public int scrollX;
    public boolean isLoadingScreen;
    public boolean loadFinished;
    public int lastIndex;
    private Image loadingBarImage;
    private Image backImage;
    public StartupTask loader;
    private int cursorX;
    private int cursorY;
    private int cellSize;
    private int cellHeight;
    private int leftOffsetX;
    private int leftOffsetY;
    private int leftDrawX;
    private int leftDrawY;
    private int rightDrawX;
    private int rightDrawY;
    private int rightOffsetX;
    private int rightOffsetY;
    private int bottomX;
    private int bottomY;
    static byte phase;
    public boolean finished;
    public boolean isJumping;
    public static int cameraX;
    public boolean exitRequested;
    public String statusText;
    public int level;
    static int savedHealth;
    private static int savedTimer;
    private static int bodyArmorBuys;
    public int cameraZ;
    private static int[] hitBoxes;
    private static int tileWidth;
    private static int tileHeight;
    public static int cameraY;
    private static int bufferX;
    private static int bufferY;
    private static int bufferW;
    private static int bufferH;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static int cacheWidth;
    private static int cacheHeight;
    private byte[][] collisionData;
    private Image[] tileImages;
    private int mapRow;
    private int mapCol;
    private static int cooldown2;
    private int fadeStep;
    private int accelX;
    private int accelY;
    private Sprite followTarget;
    private boolean autoScroll;
    private static int maxScrollX;
    private byte dirX;
    private byte dirY;
    private boolean facingRight;
    int rowIndex;
    int spacing;
    int hitHeight;
    int originY;
    int boxWidth;
    int boxHeight;
    private int itemsPerPage;
    private int textColor;
    private int fadeLevel;
    private Image bgImage;
    private static int stageIndex;
    private static int baseWidth;
    private static int baseHeight;
    private ObjectList actors;
    private int menuState;
    public static int globalX;
    private int[][] collisionMap;
    private int bossHp;
    private short flags;
    private byte transitionType;
    private byte barStep;
    private static byte fadeMode;
    private static boolean gameOver;
    public boolean hasSavedState;
    private static int bestScore;
    private static String[] levelNames;
    private ObjectList layers;
    static int savedMode;
    private ObjectList effectList;
    public static int currentMode;
    private static int lastSavedIndex;
    private static ObjectList globalItemList;
    private static Hashtable imageCache;
    private static ObjectList globalEffectList;
    public static boolean fxEnabled;
    public static boolean isVibrating;
    public static boolean isWin;
    public static boolean isLose;
    private static boolean isPauseMenu;
    private int opcode;
    public static boolean hintShown;
    public Image background;
    private static int imageTimer;
    public static boolean isControlsShown;
    private static int imageId;
    private int delay;
    private boolean isAutoFire;
    private boolean autoPlay;
    public ObjectList menuItems;
    private String menuTargetVar;
    private int menuIndex;
    private Image hudImage;
    private int cooldown;
    private static long keyMask;
    private static long[] checksums;
    private static Random random;
    private static String[] musicTracks;
    public static int musicOn;
    public static Player[] musicPlayers;
    public static Player currentPlayer;
    static int soundVolume;
    static int sfxIndex;
    private Control[] audioControls;
    private VolumeControl volumeControl;
    private int playbackState;
    private Player loopPlayer;
    private static boolean sfxEnabled;
    private static int[] rankScores;
    private static String[] names;
    private static char[] nameChars;
    private int cursorCol;
    private int rankIndex;
    private boolean editing;
    public int deathCount;
    private int displayTicks;
    private int displayLimit;
    private String lastHint;
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyRight;
    static boolean keyLeft;
    public static String[] labels;
    private static String[] resourceNames;
    private static Object[] resourceCache;
    private int gridCols;
    private int gridOriginY;
    private int buttonX;
    private int buttonY;
    private int buttonW;
    private int buttonH;
    boolean hasFirstTile;
    boolean boostActive;
    boolean hasThirdTile;
    private String[][] textRows;
    String[] nameSlots;
    int nameSlotIndex;
    short ammo;
    private static int bonusTimer;
    public static boolean collisionPending;
    private static int itemLimit;
    private boolean bonusActive;
    private boolean bonusFire;
    private boolean burstActive;
    private boolean burstReady;
    private static int burstInterval;
    private static int burstCounter;
    boolean isFlashing;
    private int burstDuration;
    private int lastShotTime;
    int baseX;
    private static boolean isHardMode;
    private int pickupCount;
    private boolean isFiring;
    private boolean isDoubleJump;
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
    boolean bossActive;
    static int spawnCounter;
    private static int introStep;
    private int comboCount;
    private int lastDirection;
    private static int bState;
    private static int bossPhase2;
    private static int enemyPhase;
    private static int baseSpeed;
    private static int baseDamage;
    private static int direction;
    private static int maxWidth;
    private static int midWidth;
    private static int lastKind;
    private boolean isWaiting;
    private int idleDone;
    private int eventIndex;
    private static int frameIndex;
    private int hitGate;
    boolean armorChanged;
    public int maxPinned;
    private int bossX;
    private int bossY;
    private int bossZ;

    public GameCanvas() {
        game = this;
        this.screenWidth = 320;
        this.currentLevel = null;
        this.state = 0;
        this.lastIndex = -1;
        this.cursorX = 166;
        this.cursorY = 277;
        this.cellSize = 16;
        this.cellHeight = 16;
        this.bottomX = 209;
        this.bottomY = 207;
        this.statusText = "";
        this.spacing = 40;
        this.hitHeight = 56;
        this.boxWidth = 40;
        this.boxHeight = 56;
        this.itemsPerPage = 3;
        // 0xFFFFFF, white.
        this.textColor = 16777215;
        this.fadeLevel = 240;
        this.actors = new ObjectList();
        this.menuState = 0;
        final byte[] offsets = { -4, 4, -2, 2, -1, 1 };
        this.flags = 0;
        this.transitionType = 0;
        this.effectList = new ObjectList();
        this.menuIndex = 0;
        this.menuItems = new ObjectList();
        this.editing = false;
        this.deathCount = 0;
        this.displayLimit = 40;
        this.lastHint = null;
        this.gridCols = 7;
        this.gridOriginY = 45;
        this.buttonX = 20;
        this.buttonY = 20;
        this.buttonW = 34;
        this.buttonH = 54;
        this.hasFirstTile = false;
        this.boostActive = false;
        this.hasThirdTile = false;
        // Four rows of seven cells, matching gridCols; the last cell is "OK" rather than a letter.
        this.textRows = new String[][] { { "A", "B", "C", "D", "E", "F", "G" }, { "H", "I", "J", "K", "L", "M", "N" },
                { "O", "P", "Q", "R", "S", "T", "U" }, { "V", "W", "X", "Y", "Z", "-", "OK" } };
        // Holds the three picked letters, the same count as nameChars; cleared on entering state
        // 18.
        this.nameSlots = new String[3];
        this.bonusActive = false;
        this.bonusFire = true;
        this.burstActive = true;
        this.burstReady = true;
        this.burstDuration = 6;
        this.baseX = 14;
        this.bossStartX = 0;
        this.bossPhase = 0;
        this.attackPhase = 0;
        this.bossMoveX = 0;
        this.bossMoveY = 0;
        this.bombCount = 0;
        this.attackTick = 0;
        this.bootCount = 0;
        this.stepX = 15;
        this.stepY = 25;
        this.bossActive = true;
        this.comboCount = 0;
        this.lastDirection = 0;
        this.idleDone = 0;
        this.eventIndex = 0;
        this.hitGate = 1;
        this.maxPinned = 4;
        this.bossY = 0;
        this.bossZ = 0;
    }

    /**
     * Called at the start of paint on every frame, before the stage-3 overlay.
     */
    public abstract void renderScene(final Graphics g);

    public abstract void onStateChanged(final int page);

    /**
     * paint also zeroes currentKey after each frame, so this mainly matters for pressedKey.
     */
    public static void clearKeys() {
        GameCanvas.currentKey = 0;
        GameCanvas.pressedKey = 0;
    }

    public final void setState(final int page, final boolean loadFlag) {
        // page is passed as both the page and the load mode of the transition.
        this.startTransition(page, page, loadFlag);
        // Entering state 18 wipes the name entry: the three picked letters, their overlay flags
        // and the hint flag, with burstDuration back to its constructor value of 6.
        if (page == 18) {
            GameCanvas.gameOver = false;
            this.armorChanged = false;
            this.burstDuration = 6;
            this.hasFirstTile = false;
            this.boostActive = false;
            this.hasThirdTile = false;
            this.nameSlots[0] = null;
            this.nameSlots[1] = null;
            this.nameSlots[2] = null;
            GameCanvas.hintShown = false;
        }
    }

    public final void startTransition(final int page, final int loadMode, final boolean loadFlag) {
        // Each call builds a new StartupTask and replaces whatever loader held before, then
        // puts the selection back on entry 0.
        this.loader = new StartupTask(this, page, loadMode, loadFlag);
        clearKeys();
        GameCanvas.actionState = 0;
    }

    public final void switchState(final int newStage) {
        // After this call savedState always holds the stage that was current before it.
        // Switching to the same stage twice leaves both equal.
        if (GameCanvas.stage != GameCanvas.savedState) {
            GameCanvas.savedState = GameCanvas.stage;
        }
        GameCanvas.stage = newStage;
        GameCanvas.actionState = 0;
        clearKeys();
    }

    public final void moveCursor(final int key, final int lastIndex, final int n3) {
        // Outside stage 10 only up and down move the selection; in stage 10 only left and right
        // do. lastIndex is the highest entry index handed to wrapIndex, and n3 is not read.
        if (GameCanvas.stage != 10) {
            if (isUpKey(key)) {
                // After wrapping, entry 3 is always skipped, and so is entry 1 when slot 1 holds
                // no save. The check for 3 runs first, so moving up from 4 lands on 2, and from 2
                // without a save lands on 0.
                GameCanvas.actionState = wrapIndex(GameCanvas.actionState, lastIndex, -1);
                if (GameCanvas.stage != 10) {
                    if (GameCanvas.actionState == 3) {
                        GameCanvas.actionState = 2;
                    }
                    if (!hasSaveGame(1) && GameCanvas.actionState == 1) {
                        GameCanvas.actionState = 0;
                    }
                }
            }
            else if (isDownKey(key)) {
                // Down applies the same skips in mirror order: from 0 without a save the index
                // goes 1 then 2, and from 2 it goes 3 then 4. The jump to 4 does not look at lastIndex.
                GameCanvas.actionState = wrapIndex(GameCanvas.actionState, lastIndex, 1);
                if (GameCanvas.stage != 10) {
                    if (!hasSaveGame(1) && GameCanvas.actionState == 1) {
                        GameCanvas.actionState = 2;
                    }
                    if (GameCanvas.actionState == 3) {
                        GameCanvas.actionState = 4;
                    }
                }
            }
        }
        else if (isLeftKey(key)) {
            GameCanvas.actionState = wrapIndex(GameCanvas.actionState, lastIndex, -1);
            if (GameCanvas.stage != 10) {
                return;
            }
        }
        else if (isRightKey(key)) {
            GameCanvas.actionState = wrapIndex(GameCanvas.actionState, lastIndex, 1);
        }
    }

    public static void drawPanel(final Graphics graphics, final int x, final int y, final int width, final int height, final Image image, final int[] colors, final boolean b, final int n5, final int n6, final int n7) {
        final int[] anchorOffset = anchorOffset(3, 240, height);
        graphics.setColor(0);
        // Besides graphics, only height and colors are read here. The black fill sits 2 pixels inside
        // the outer border: 237 wide against 239, and height - 3 high against height - 1.
        graphics.fillRect(122 + anchorOffset[0], 162 + anchorOffset[1], 237, height - 2 - 1);
        // One rounded border is drawn per colour, each 1 pixel further in; the last colour in
        // colors is never drawn. i = 0 gives 239 by height - 1 and i = 1 gives 237 by height - 3. With
        // fewer than two colours only the fill appears.
        for (int i = 0; i < colors.length - 1; ++i) {
            graphics.setColor(colors[i]);
            graphics.drawRoundRect(i + 120 + anchorOffset[0], i + 160 + anchorOffset[1], 240 - ((i << 1) + 1), height - ((i << 1) + 1), 5, 5);
        }
    }

    public final void drawLoading(final Graphics graphics) {
        // Once loading is finished nothing is drawn and the loading flag is cleared.
        if (this.loadFinished) {
            this.isLoadingScreen = false;
            return;
        }
        if (this.isLoadingScreen) {
            // Both bar images are loaded on first use and released once the bar fills, so each
            // loading screen loads them again.
            if (this.loadingBarImage == null) {
                this.loadingBarImage = loadImage("loading.png");
            }
            if (this.backImage == null) {
                this.backImage = loadImage("loading1.png");
            }
            // The reset comes before the increment, so while loading scrollX runs 1..120. The
            // bar's clip is 2 pixels per step, so at 60 it is 120 pixels wide.
            if (this.scrollX >= 120) {
                this.scrollX = 0;
            }
            ++this.scrollX;
        }
        clearScreen(graphics, 0);
        // Shift binds looser than minus, so this is (240 - width) / 2, the left edge that centres
        // the bar on a 240-pixel screen. A 200-pixel bar starts at x 20.
        final int barX = 240 - this.backImage.getWidth() >> 1;
        final int height = this.backImage.getHeight();
        // The bar sits 2 pixels above the bottom of the 320-pixel screen.
        final int barY = 320 - height - 2;
        drawImageEx(graphics, this.loadingBarImage, 120, barY - this.loadingBarImage.getHeight(), 0, 17);
        // the filled part grows with the loading progress (0..120)
        graphics.setClip(barX, barY - this.loadingBarImage.getHeight(), 240 * this.scrollX / 120, height);
        drawImageEx(graphics, this.backImage, 120, barY - this.loadingBarImage.getHeight(), 0, 17);
        // The bar is full on this frame. The image references are dropped before the System.gc()
        // below so they can be collected. savedHealth goes back into the player and savedTimer
        // into bodyArmorBuys.
        if (this.scrollX >= 120) {
            this.isLoadingScreen = false;
            this.loadingBarImage = null;
            this.backImage = null;
            if (GameCanvas.player != null) {
                GameCanvas.player.hp = GameCanvas.savedHealth;
                GameCanvas.bodyArmorBuys = GameCanvas.savedTimer;
                // A restored health of zero or less is replaced by 10.
                if (GameCanvas.player.hp <= 0) {
                    GameCanvas.player.hp = 10;
                }
            }
            // This only ever sets the level-clear flag, once progress has reached its total.
            if (((GameScreen.autoItem.count >= GameScreen.autoItem.limit) ? 1 : 0) != 0) {
                GameCanvas.isLevelClear = true;
            }
            System.gc();
        }
    }

    public void paint(final Graphics graphics) {
        if (!this.isLoadingScreen) {
            // animFrame cycles 0..3 and holds still while the loading screen is up.
            ++this.animFrame;
            if (this.animFrame >= 4) {
                this.animFrame = 0;
            }
        }
        // The subclass draws first, so the name-letter overlay below always lands on top.
        this.renderScene(graphics);
        if (GameCanvas.stage == 3) {
            // overlay the picked name letters, clipped out of the letter sheet (resource 116)
            if (this.hasFirstTile) {
                graphics.setClip(this.cursorX, this.cursorY, this.cellSize, this.cellHeight);
                graphics.drawImage((Image) loadResource(116), this.cursorX - this.leftDrawX, this.cursorY - this.leftDrawY, 0);
            }
            if (this.boostActive) {
                // Each slot is a window one cell wide. With the defaults the three slots start at
                // x 166, 182 and 198.
                graphics.setClip(this.cursorX + this.cellSize, this.cursorY, this.cellSize, this.cellHeight);
                graphics.drawImage((Image) loadResource(116), this.cursorX - this.rightDrawX + this.cellSize, this.cursorY - this.rightDrawY, 0);
            }
            if (this.hasThirdTile) {
                graphics.setClip(this.cursorX + 2 * this.cellSize, this.cursorY, this.cellSize, this.cellHeight);
                graphics.drawImage((Image) loadResource(116), this.cursorX - this.rightOffsetX + 2 * this.cellSize, this.cursorY - this.rightOffsetY, 0);
                // setClip replaces the clip rather than narrowing it. The full 240x320 screen is
                // restored before the bottom cells and again after them, so later drawing is not
                // cut to a 16-pixel window.
                graphics.setClip(0, 0, 240, 320);
                graphics.setClip(this.bottomX, this.bottomY, this.cellSize, this.cellHeight);
                // The sheet is drawn two cell rows higher. With 16-pixel cells the window shows
                // the sheet cell at column 0, row 2 (sheet y 32..47).
                graphics.drawImage((Image) loadResource(116), this.bottomX, this.bottomY - (this.cellHeight << 1), 0);
                graphics.setClip(this.bottomX + this.cellSize, this.bottomY, this.cellSize, this.cellHeight);
                // The sheet is shifted left by two cells while the window is one cell right. With
                // 16-pixel cells it shows column 3, row 1 (sheet x 48..63, y 16..31).
                graphics.drawImage((Image) loadResource(116), this.bottomX + this.cellSize - 3 * this.cellSize, this.bottomY - this.cellHeight, 0);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        // currentKey is zeroed after every frame, not only in clearKeys.
        GameCanvas.currentKey = 0;
    }

    static {
        GameCanvas.running = true;
        GameCanvas.soundEnabled = true;
        GameCanvas.paused = false;
        GameCanvas.gameOver2 = false;
        GameCanvas.isLevelClear = false;
        GameCanvas.cacheCleared = false;
        GameCanvas.isDebug = false;
        // Font.getFont(0, 0, 8) asks for the system face, plain style, small size, so fontHeight
        // depends on the device's small font.
        GameCanvas.fontHeight = (GameCanvas.menuFont = Font.getFont(0, 0, 8)).getHeight();
        GameCanvas.messageText = "恭喜通过";
        colorTable = new int[] { 0, 0, 0, 1464650 };
        // The width of one CJK glyph is measured at run time because it differs between devices.
        cjkCharWidth = (GameCanvas.defaultFont = Font.getFont(0, 0, 8)).stringWidth("中");
        lineHeight = GameCanvas.defaultFont.getHeight();
        // stage has not been assigned yet, so savedState also starts at 0.
        GameCanvas.savedState = GameCanvas.stage;
        GameCanvas.selectedIndex = -1;
        GameCanvas.phase = (byte)0;
        GameCanvas.bodyArmorBuys = 0;
        GameCanvas.tileWidth = 16;
        GameCanvas.tileHeight = 16;
        // The cache covers 16 by 21 tiles, 256 by 336 pixels with 16-pixel tiles.
        GameCanvas.cacheWidth = 16 * GameCanvas.tileWidth;
        GameCanvas.cacheHeight = 21 * GameCanvas.tileHeight;
        GameCanvas.cooldown2 = 120;
        // 320 minus two tile heights, 288 with the defaults.
        GameCanvas.maxScrollX = 320 - (GameCanvas.tileHeight << 1);
        GameCanvas.stageIndex = 0;
        GameCanvas.baseWidth = 320;
        GameCanvas.baseHeight = 340;
        GameCanvas.globalX = 0;
        GameCanvas.gameOver = false;
        GameCanvas.globalItemList = new ObjectList();
        GameCanvas.imageCache = new Hashtable();
        GameCanvas.globalEffectList = new ObjectList();
        GameCanvas.fxEnabled = false;
        GameCanvas.isVibrating = false;
        GameCanvas.isWin = false;
        GameCanvas.isLose = false;
        GameCanvas.isPauseMenu = false;
        GameCanvas.imageTimer = 0;
        GameCanvas.imageId = 0;
        GameCanvas.keyMask = 16777216L;
        // The first checksum is keyMask itself.
        GameCanvas.checksums = new long[] { GameCanvas.keyMask, 45605201L, 123967790L, 336979391L, 916004956L };
        // Seeded from the clock, so the sequence differs between runs.
        GameCanvas.random = new Random(System.currentTimeMillis());
        GameCanvas.musicTracks = new String[] { "MUSIC/CG.mid", "MUSIC/title.mid", "MUSIC/1.mid", "MUSIC/2.mid", "MUSIC/3.mid", "MUSIC/4.mid", "MUSIC/5.mid", "MUSIC/6.mid" };
        GameCanvas.musicOn = 0;
        GameCanvas.musicPlayers = null;
        GameCanvas.currentPlayer = null;
        GameCanvas.soundVolume = 0;
        GameCanvas.sfxIndex = 0;
        GameCanvas.sfxEnabled = (1 != 0);
        GameCanvas.rankScores = new int[] { 5000, 4000, 3000, 2000, 1000 };
        GameCanvas.names = new String[] { "ABC", "ABC", "ABC", "ABC", "ABC" };
        GameCanvas.nameChars = new char[] { 'A', 'A', 'A' };
        GameCanvas.resourceNames = new String[] { "logo.png", "sign.png", "rim.png", "num.png",
                "phead.png", "pbody.png", "phand.png", "pcrura.png", "player.ani", "mt.png", "lei.png", "lei.ani",
                "eRed.png", "eRed.ani", "eBlue.pnc", "eBlue.ani", "eSword.ani", "sL.png", "sL.ani", "pUi.png", "num1.png",
                "goods.png", "goods.ani", "door.png", "door.ani", "", "", "ja.png", "ja.ani", "eAi0.png", "eAi1.png",
                "eAi.ani", "head.png", "headBig.png", "cover.png", "title.png", "coverPlay.png", "mtUnlid.png", "eCai.pnc",
                "eCai.ani", "eJin.png", "eJin.ani", "end.png", "end.png", "newsHead.png", "newsTv.png", "news.txt",
                "hiNum.png", "e.png", "top.png", "zombie1.png", "walk1.png", "guai1.ani", "star.png", "stara.ani",
                "zombie2.png", "guai2.ani", "walk2.png", "feidao.ani", "feidao.png", "zombie3.png", "guai3.ani", "wood.png",
                "wood.ani", "lieh.png", "lieh.ani", "guai1_0.png", "guai4_0.png", "guai4.ani", "bird.png", "bird.ani",
                "boss1_0.png", "boss1_0.ani", "door.png", "boom.png", "door.ani", "flyguai_0.png", "flyguai_0.ani",
                "UI/zidan.png", "UI/zidan.ani", "guai4.png", "guai2_0.png", "mubei1.png", "mubei1.ani", "mubei2.png",
                "mubei2.ani", "mubei3.png", "mubei3.ani", "zombie5.png", "blood.png", "guai5.ani", "mubei.png", "mubei.ani",
                "zombie6.png", "guai6.ani", "paodan.png", "paodan.ani", "boom.ani", "bigwolf.png", "bigwolf.ani",
                "house.png", "house.ani", "zhayao.png", "zhayao.ani", "jxss.png", "jxss.ani", "boss1.png", "boss1.bin2",
                "zhuaji.png", "zhuaji.ani", "tuoye.png", "tuoye.ani", "bossweak1_a.png", "bossweak1_c.png", "wz_yh.png",
                "weak_boss1.ani", "NAME/wz_mz.png", "NAME/xg_mz.png", "NAME/name.bin2", "CG/cg15.png", "CG/cg15.ani",
                "CG/cg16.png", "CG/cg16.ani", "CG/cg17.png", "CG/cg17.bin2", "CG/cg18.png", "CG/cg18_1.png", "CG/cg18.bin2",
                "shoothere.png", "shoothere.ani", "ansuo.png", "ansuo.ani", "men_xz.png", "men_xz.ani", "chuanghu_boss.png",
                "chuanghu_boss.ani", "chuanghu.png", "chuanghu.ani", "cj_boss.png", "cj_boss.ani", "cj5_g.png", "cj5_g.ani",
                "cj5_h.png", "cj5_h.ani", "shiti.png", "shiti.ani", "tiemen.png", "tiemen.ani", "candle.png", "candle.ani",
                "bottle.png", "bottle.ani", "cj8_d.png", "cj8_d.ani", "cj8_e.png", "cj8_e.ani", "cj8_f.png", "cj8_f.ani",
                "cj8_g.png", "cj8_g.ani", "cj8_j.png", "cj8_j.ani", "cj8_h.png", "cj8_h.ani", "cj8_i.png", "cj8_i.ani",
                "cj8_k.png", "cj8_k.ani", "mny.png", "mny.bin2", "dian.png", "dian.ani", "huo.png", "huo.ani", "guai7.png",
                "guai7.ani", "fadian.png", "fadian.ani", "axe.png", "axe.ani", "smallwolf.png", "smallwolf.ani",
                "flyguai.png", "car.png", "car.bin2", "bighead.png", "bighead.ani", "pillar.png", "pillar.ani", "rail.png",
                "rail.ani", "boss5.png", "boss5.bin2", "boss6.png", "boss6.bin2", "bossBefore.png", "bossBefore.ani",
                "finalboss.png", "bosselc.png", "finalboss.bin2", "bossweak5_a.png", "bossweak5_c.png", "weak_boss5.ani",
                "bossweak6_a.png", "bossweak6_c.png", "weak_boss6.ani", "bossweakfinal_a.png", "bossweakfinal_c.png",
                "weak_bossfinal.ani", "speedshoot.png", "speedshoot.ani", "playerlife.png", "playerlife.ani", "box.png",
                "box.ani", "playmenu.png", "LEVEL/1/zl.png", "LEVEL/1/zl.ani", "UI/zidan1.png" };
        // One cache slot per resource name, in the same order. A name listed twice gets two
        // separate slots.
        GameCanvas.resourceCache = new Object[GameCanvas.resourceNames.length];
        GameCanvas.itemLimit = 20;
        GameCanvas.burstInterval = 5;
        GameCanvas.isHardMode = false;
        GameCanvas.spawnCounter = 0;
        GameCanvas.introStep = 1;
        GameCanvas.bState = 1;
        GameCanvas.bossPhase2 = 0;
        GameCanvas.enemyPhase = 0;
        GameCanvas.baseSpeed = 1;
        GameCanvas.baseDamage = 1;
        GameCanvas.maxWidth = 640;
        GameCanvas.midWidth = 160;
        GameCanvas.lastKind = 0;
        GameCanvas.frameIndex = 0;
    }
	private static boolean extraFlag = false;



	public void run() {
		//=================================================
		for (; ; ) {
			try {
				if (exitRequested) {
					MyMidlet.instance.notifyDestroyed();
					// Cleared right after notifyDestroyed() so the request is acted on once.
					exitRequested = false;//退出 
				}
				if (finished) {
					// Reset before the thread starts, so each time finished is set, exactly one
					// ResultChecker runs.
					finished = false;
					new Thread(new ResultChecker(this)).start();
				}
				//-----------------------------------------------------------------
				long start = System.currentTimeMillis();

				repaint();
				serviceRepaints();
				Thread.yield();
				// keep each frame at about 60 ms, twice as long when autoPlay is set
				long spent = System.currentTimeMillis() - start;
				// Example: a frame that took 20 ms sleeps 40 ms, or 80 ms with autoPlay; a frame
				// that took 60 ms or more does not sleep at all.
				if (spent < 60) {
					long delay = 60 - spent;
					if (autoPlay)
						delay = delay << 1L;
					Thread.sleep(delay);
				}
				//==============================================
				GameScreen.processSmsInput();
				if (stage == 3) {

					if (GameScreen.openItem.count < GameScreen.openItem.limit) {
						// The timer goes up once per frame, so timerLimit is counted in frames of
						// about 60 ms each, not in milliseconds.
						GameScreen.unusedCounter++;

						//======== 自动显示下一句文本 ================================

						if (GameScreen.unusedCounter >= GameScreen.frameStart) {
							// Text is wrapped to 225 pixels in the small system font, with '\n' as
							// the line break.
							GameScreen.messageLines = TextResource.wrapText(GameScreen.openMessages[GameScreen.openItem.count], 225, menuFont, '\n');


							stage = 221;
						}
					}
				}

				//==============================================				
				if (stage == 228) {
					switch (GameScreen.sendKind) {
						case 0:
							GameScreen.sendKind = 0;
							if (System.currentTimeMillis() - GameScreen.sendStartTime > 4000) {
								// Only entered once more than 4000 ms have passed since
								// phaseStart; i counts the items still left and is otherwise
								// unused, because the list's own index is what advances.
								for (int i = GameScreen.openItem.count; i < GameScreen.openItem.limit; i++) {

									// The first item is checked against keysA[0] and every later
									// item against keysA[1]; this phase always pairs them with
									// keysB[0], while the other phases use keysB[1].
									if (GameScreen.openItem.count == 0) {
										GameScreen.currentA = GameScreen.sendPhones[0];
										GameScreen.currentB = GameScreen.menuLines[0];
									} else {
										GameScreen.currentA = GameScreen.sendPhones[1];
										GameScreen.currentB = GameScreen.menuLines[0];
									}
									// An item passes only when check() accepts the current key
									// pair, result is exactly 1024 and verify() accepts input; the
									// first failure moves to stage 227 and leaves the remaining
									// items unchecked.
									if (GameScreen.sendSms(GameScreen.currentA, GameScreen.currentB) == false || GameScreen.segmentTotal != 1024 || GameScreen.hasAtSign(GameScreen.lastSmsResult) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									// Cleared after each pass so the next item cannot pass on the
									// same result and input.
									GameScreen.segmentTotal = 0;
									GameScreen.lastSmsResult = "";


									GameScreen.openItem.count++;
									// The list is shuffled once, right after the second item
									// passes, so the order of the items from the third on is only
									// fixed at that point.
									if (GameScreen.openItem.count == 2) {
										GameScreen.openItem.shuffle();
									}
									if (GameScreen.openItem.count >= GameScreen.openItem.limit) {
										stage = 226;
									} else {
										// With skip set the loop goes on to check the next item in
										// this same frame instead of showing its text first.
										if (!GameScreen.skip) {
											stage = 221;
											GameScreen.messageLines = TextResource.wrapText(GameScreen.openMessages[GameScreen.openItem.count], 225, menuFont, '\n');
											break;
										}
									}
								}
							}
							break;
						case 1:
							if (System.currentTimeMillis() - GameScreen.sendStartTime > 4000) {
								for (int i = GameScreen.lostItem.count; i < GameScreen.lostItem.limit; i++) {

									if (GameScreen.lostItem.count == 0) {
										GameScreen.currentA = GameScreen.sendPhones[0];
										GameScreen.currentB = GameScreen.menuLines[1];
									} else {
										GameScreen.currentA = GameScreen.sendPhones[1];
										GameScreen.currentB = GameScreen.menuLines[1];
									}
									if (GameScreen.sendSms(GameScreen.currentA, GameScreen.currentB) == false || GameScreen.segmentTotal != 1024 || GameScreen.hasAtSign(GameScreen.lastSmsResult) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									GameScreen.segmentTotal = 0;
									GameScreen.lastSmsResult = "";


									GameScreen.lostItem.count++;
									if (GameScreen.lostItem.count == 2) {
										GameScreen.lostItem.shuffle();
									}
									if (GameScreen.lostItem.count >= GameScreen.lostItem.limit) {
										stage = 226;
										GameScreen.lostItem.clear();
										player.hp = 1024;
									} else {
										if (!GameScreen.skip) {
											stage = 222;
											GameScreen.sendKind = 1;
											GameScreen.messageLines = TextResource.wrapText(GameScreen.lostMessages[GameScreen.lostItem.count], 225, menuFont, '\n');
											break;
										}
									}
								}
							}
							break;
						case 2:
							if (System.currentTimeMillis() - GameScreen.sendStartTime > 4000) {
								for (int i = GameScreen.autoItem.count; i < GameScreen.autoItem.limit; i++) {

									if (GameScreen.autoItem.count == 0) {
										GameScreen.currentA = GameScreen.sendPhones[0];
										GameScreen.currentB = GameScreen.menuLines[1];
									} else {
										GameScreen.currentA = GameScreen.sendPhones[1];
										GameScreen.currentB = GameScreen.menuLines[1];
									}
									if (GameScreen.sendSms(GameScreen.currentA, GameScreen.currentB) == false || GameScreen.segmentTotal != 1024 || GameScreen.hasAtSign(GameScreen.lastSmsResult) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									GameScreen.segmentTotal = 0;
									GameScreen.lastSmsResult = "";


									GameScreen.autoItem.count++;
									if (GameScreen.autoItem.count == 2) {
										GameScreen.autoItem.shuffle();
									}
									if (GameScreen.autoItem.count >= GameScreen.autoItem.limit) {
										stage = 226;
										isLevelClear = true;
									} else {
										if (!GameScreen.skip) {
											stage = 223;
											GameScreen.messageLines = TextResource.wrapText(GameScreen.autoMessages[GameScreen.autoItem.count], 225, menuFont, '\n');
											break;
										}
									}
								}
							}
							break;
						case 3:
							if (System.currentTimeMillis() - GameScreen.sendStartTime > 4000) {
								for (int i = GameScreen.clothesItem.count; i < GameScreen.clothesItem.limit; i++) {

									if (GameScreen.clothesItem.count == 0) {
										GameScreen.currentA = GameScreen.sendPhones[0];
										GameScreen.currentB = GameScreen.menuLines[1];
									} else {
										GameScreen.currentA = GameScreen.sendPhones[1];
										GameScreen.currentB = GameScreen.menuLines[1];
									}
									if (GameScreen.sendSms(GameScreen.currentA, GameScreen.currentB) == false || GameScreen.segmentTotal != 1024 || GameScreen.hasAtSign(GameScreen.lastSmsResult) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									GameScreen.segmentTotal = 0;
									GameScreen.lastSmsResult = "";


									GameScreen.clothesItem.count++;
									if (GameScreen.clothesItem.count == 2) {
										GameScreen.clothesItem.shuffle();
									}
									if (GameScreen.clothesItem.count >= GameScreen.clothesItem.limit) {
										stage = 226;
										GameScreen.clothesItem.clear();
										bodyArmorBuys += 5;
									} else {
										if (!GameScreen.skip) {
											stage = 224;
											GameScreen.messageLines = TextResource.wrapText(GameScreen.clothesMessages[GameScreen.clothesItem.count], 225, menuFont, '\n');
											break;
										}
									}
								}
							}
							break;
						case 4:
							if (System.currentTimeMillis() - GameScreen.sendStartTime > 4000) {
								for (int i = GameScreen.eagleItem.count; i < GameScreen.eagleItem.limit; i++) {

									if (GameScreen.eagleItem.count == 0) {
										GameScreen.currentA = GameScreen.sendPhones[0];
										GameScreen.currentB = GameScreen.menuLines[1];
									} else {
										GameScreen.currentA = GameScreen.sendPhones[1];
										GameScreen.currentB = GameScreen.menuLines[1];
									}
									if (GameScreen.sendSms(GameScreen.currentA, GameScreen.currentB) == false || GameScreen.segmentTotal != 1024 || GameScreen.hasAtSign(GameScreen.lastSmsResult) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									GameScreen.segmentTotal = 0;
									GameScreen.lastSmsResult = "";


									GameScreen.eagleItem.count++;
									if (GameScreen.eagleItem.count == 2) {
										GameScreen.eagleItem.shuffle();
									}
									// The last item of this phase doubles the player's damage, sets
									// GameScreen.hasEagle and drops GameScreen.resources and
									// resourceCache[78] before asking for a collection.
									if (GameScreen.eagleItem.count >= GameScreen.eagleItem.limit) {
										stage = 226;
										player.damage = player.damage << 1;
										GameScreen.hasEagle = true;
										GameScreen.resources = null;
										resourceCache[78] = null;
										System.gc();
									} else {
										if (!GameScreen.skip) {
											stage = 225;
											GameScreen.messageLines = TextResource.wrapText(GameScreen.eagleMessages[GameScreen.eagleItem.count], 225, menuFont, '\n');
											break;
										}
									}
								}
							}
							break;
					}
				}
			} catch (Exception e) {
				// Any exception is caught here so that one bad frame does not end the loop; the
				// next frame starts right away.
				System.out.println("主循环出错!");
			}
		}
	}

	public final void refresh() {
		serviceRepaints();
	}
	//=================================================
	//========================动画管理=====================
	//=============================================	


	private static MapData loadAnimation(String path) {
		DataInputStream dis = openResource("/res/" + path);
		try {
			MapData animation = new MapData();
			// File layout: a module count, five values per module, a frame count, two four-value
			// boxes per frame, a point list per frame, then the actions; any read error returns
			// null, so callers must handle null.
			int length = dis.readUnsignedShort();

			System.out.println("Module Length = " + length);

			// five values per module
			animation.vertexIndex = new short[length * 5];
			int i = 0;
			System.out.println("进入了" + length);
			while (i < length) {
				// The first three values are unsigned shorts stored as short, so values above
				// 32767 read back negative; the last two are 0 to 255.
				animation.vertexIndex[i * 5] = (short) dis.readUnsignedShort();
				animation.vertexIndex[i * 5 + 1] = (short) dis.readUnsignedShort();
				animation.vertexIndex[i * 5 + 2] = (short) dis.readUnsignedShort();
				animation.vertexIndex[i * 5 + 3] = (short) (dis.readUnsignedByte() & 0xff);
				animation.vertexIndex[i * 5 + 4] = (short) (dis.readUnsignedByte() & 0xff);
				i++;
			}
			int frameLen = dis.readUnsignedShort();
			System.out.println("Frame Length = " + frameLen);


			animation.paths = new short[frameLen][];


			animation.altTiles = new short[frameLen][];
			animation.altCells = new short[frameLen][];
			animation.frameTiles = new short[frameLen][];

			animation.frameCells = new short[frameLen][];

			i = 0;
			while (i < frameLen) {
				animation.altTiles[i] = new short[4];
				animation.frameTiles[i] = new short[4];
				animation.altCells[i] = new short[4];
				animation.frameCells[i] = new short[4];
				i++;
			}
			//=======================			
			i = 0;
			while (i < frameLen) {

				// Each frame holds two boxes of four signed shorts, first altTiles and then
				// altCells.
				animation.altTiles[i][0] = dis.readShort();
				animation.altTiles[i][1] = dis.readShort();
				animation.altTiles[i][2] = dis.readShort();
				animation.altTiles[i][3] = dis.readShort();
				animation.altCells[i][0] = dis.readShort();
				animation.altCells[i][1] = dis.readShort();
				animation.altCells[i][2] = dis.readShort();
				animation.altCells[i][3] = dis.readShort();
				i++;
			}
			// mirrored boxes: left and right swapped and negated
			i = 0;
			while (i < animation.altTiles.length) {
				// Example: the box {-5, -10, 7, 0} mirrors to {-7, -10, 5, 0}.
				animation.frameTiles[i][0] = (short) -animation.altTiles[i][2];
				animation.frameTiles[i][2] = (short) -animation.altTiles[i][0];
				animation.frameTiles[i][1] = animation.altTiles[i][1];
				animation.frameTiles[i][3] = animation.altTiles[i][3];
				animation.frameCells[i][0] = (short) -animation.altCells[i][2];
				animation.frameCells[i][2] = (short) -animation.altCells[i][0];
				animation.frameCells[i][1] = animation.altCells[i][1];
				animation.frameCells[i][3] = animation.altCells[i][3];
				i++;
			}

			i = 0;
			while (i < frameLen) {
				// The point count is a signed byte; every point takes four shorts, so 3 points
				// read 12 values, and a negative count throws and gives null.
				int pointCount = dis.readByte();
				animation.paths[i] = new short[pointCount << 2];
				int j = 0;
				while (j < pointCount << 2) {
					animation.paths[i][j] = dis.readShort();
					j++;
				}
				i++;
			}

			int additionalDataLength = dis.readUnsignedShort();
			System.out.println("Actions Length =" + additionalDataLength);
			animation.attributes = new byte[additionalDataLength];
			animation.cells = new short[additionalDataLength][];
			i = 0;
			while (i < additionalDataLength) {
				// Each action frame is a pair: a short followed by a signed byte, so frameCount 4
				// reads 8 values.
				int frameCount = dis.readUnsignedByte();
				animation.attributes[i] = (byte) frameCount;
				animation.cells[i] = new short[frameCount << 1];
				int offset = 0;
				while (offset < frameCount << 1) {
					if (offset % 2 == 0) {
						animation.cells[i][offset] = dis.readShort();
						if (i == 10) {
							System.out.println("short" + animation.cells[10][offset]);
						}
					} else {
						animation.cells[i][offset] = (short) dis.readByte();
					}
					offset++;
				}
				i++;
			}

			closeStream(dis);

			return animation;
		} catch (Exception afe) {
			closeStream(dis);
			return null;
		}
	}



	private static MapData loadAnimationCompact(String path) {
		DataInputStream dis = openResource("/res/" + path);
		try {
			MapData animation = new MapData();
			// Only format 3 reads the per-frame boxes below; the byte after the format is read and
			// ignored.
			byte format = dis.readByte();

			dis.readByte();
			int length = dis.readUnsignedShort();

			animation.vertexIndex = new short[length * 5];
			int i = 0;
			while (i < length) {
				animation.vertexIndex[i * 5] = (short) dis.readUnsignedShort();
				animation.vertexIndex[i * 5 + 1] = (short) dis.readUnsignedShort();
				animation.vertexIndex[i * 5 + 2] = (short) dis.readUnsignedShort();
				animation.vertexIndex[i * 5 + 3] = (short) (dis.readUnsignedByte() & 0xff);
				animation.vertexIndex[i * 5 + 4] = (short) (dis.readUnsignedByte() & 0xff);
				i++;
			}
			int frameLen = dis.readUnsignedShort();


			animation.paths = new short[frameLen][];
			byte[][] altTilesRaw = new byte[frameLen][];
			byte[][] altCellsRaw = new byte[frameLen][];
			byte[][] frameTilesRaw = new byte[frameLen][];
			byte[][] frameCellsRaw = new byte[frameLen][];
			switch (format) {
				case 1:
					animation.altTiles = new short[frameLen][];
					animation.frameTiles = new short[frameLen][];
					altTilesRaw = new byte[frameLen][];
					frameTilesRaw = new byte[frameLen][];
					break;
				case 2:
					animation.altCells = new short[frameLen][];
					animation.frameCells = new short[frameLen][];
					altCellsRaw = new byte[frameLen][];
					frameCellsRaw = new byte[frameLen][];
					break;
				case 3:
					animation.altTiles = new short[frameLen][];
					animation.altCells = new short[frameLen][];
					animation.frameTiles = new short[frameLen][];
					animation.frameCells = new short[frameLen][];
					altTilesRaw = new byte[frameLen][];
					altCellsRaw = new byte[frameLen][];
					frameTilesRaw = new byte[frameLen][];
					frameCellsRaw = new byte[frameLen][];
					break;
			}
			//=======================	
			i = 0;
			// Unlike the long format, the boxes here come frame by frame, each followed by that
			// frame's points, and each box value is a single signed byte.
			while (i < frameLen) {
				switch (format) {
					case 3:
						animation.altTiles[i] = new short[4];
						animation.frameTiles[i] = new short[4];
						altTilesRaw[i] = new byte[4];
						frameTilesRaw[i] = new byte[4];
						dis.read(altTilesRaw[i], 0, 4);
						animation.altCells[i] = new short[4];
						animation.frameCells[i] = new short[4];
						altCellsRaw[i] = new byte[4];
						frameCellsRaw[i] = new byte[4];
						dis.read(altCellsRaw[i], 0, 4);
						break;
				}
				i++;
				int pointCount = dis.readUnsignedByte();
				animation.paths[i - 1] = new short[pointCount << 2];
				int j = 0;
				while (j < pointCount << 2) {
					// In each group of four path values only the first is a short; the other three
					// are signed bytes.
					if (j % 4 == 0) {
						animation.paths[i - 1][j] = dis.readShort();
					} else {
						animation.paths[i - 1][j] = (short) dis.readByte();
					}
					j++;
				}
			}

			int additionalDataLength = dis.readUnsignedShort();

			//======================			
			for (int c = 0; c < animation.altTiles.length; c++) {
				for (int d = 0; d < animation.altTiles[0].length; d++) {
					animation.altTiles[c][d] = (short) altTilesRaw[c][d];
				}
			}
			for (int c = 0; c < frameTilesRaw.length; c++) {
				for (int d = 0; d < animation.frameTiles[0].length; d++) {
					animation.frameTiles[c][d] = (short) frameTilesRaw[c][d];
				}
			}
			for (int c = 0; c < animation.altCells.length; c++) {
				for (int d = 0; d < animation.altCells[0].length; d++) {
					animation.altCells[c][d] = (short) altCellsRaw[c][d];
				}
			}
			for (int c = 0; c < animation.frameCells.length; c++) {
				for (int d = 0; d < animation.frameCells[0].length; d++) {
					animation.frameCells[c][d] = (short) frameCellsRaw[c][d];
				}
			}
			//======================			
			// mirrored boxes: left and right swapped and negated
			i = 0;
			while (i < animation.altTiles.length) {
				// Same mirroring as the long format, taken from the raw bytes.
				animation.frameTiles[i][0] = (byte) (-altTilesRaw[i][2]);
				animation.frameTiles[i][2] = (byte) (-altTilesRaw[i][0]);
				animation.frameTiles[i][1] = (short) altTilesRaw[i][1];
				animation.frameTiles[i][3] = (short) altTilesRaw[i][3];
				animation.frameCells[i][0] = (byte) (-altCellsRaw[i][2]);
				animation.frameCells[i][2] = (byte) (-altCellsRaw[i][0]);
				animation.frameCells[i][1] = (short) altCellsRaw[i][1];
				animation.frameCells[i][3] = (short) altCellsRaw[i][3];
				i++;
			}
			//==================================
			animation.attributes = new byte[additionalDataLength];
			animation.cells = new short[additionalDataLength][];
			i = 0;
			while (i < additionalDataLength) {
				int b2 = dis.readUnsignedByte();
				animation.attributes[i] = (byte) b2;
				animation.cells[i] = new short[b2 << 1];
				int offset = 0;
				while (offset < b2 << 1) {
					if (offset % 2 == 0) {
						animation.cells[i][offset] = dis.readShort();
					} else {
						animation.cells[i][offset] = (short) dis.readByte();
					}
					offset++;
				}
				i++;
			}

			closeStream(dis);

			return animation;
		} catch (Exception afe) {
			closeStream(dis);
			return null;
		}
	}

	//---------

	// the last element of context is the index into resourceCache
	public static MapData getEntry(int context[]) {
		// The index is the last element of context, narrowed to short before use.
		short i = (short) context[context.length - 1];
		MapData curFrame = (MapData) resourceCache[i];

		return curFrame;
	}

    static boolean stateFlag = false;
    static boolean modeFlag = false;
    private static boolean progressFlag = false;
    public static Font textFont;
    /**
     * Initializing heightBuffer also assigns textFont, so textFont is set once class
     * initialization is done.
     */
    public static int heightBuffer = (GameCanvas.textFont = Font.getFont(0, 0, 8)).getHeight();
    static String stageClearText = "\u606d\u559c\u901a\u8fc7";
    public static int currentIndex = -1;
    public String savedScript;
    public int selection;
    public int pendingIndex = -1;
    static int loadedDamage;
    private static int armorBuy = 0;
    private static int maxScrollY;
    private static int tileLeft;
    private static int tileTop;
    private static int tileRight;
    private static int tileBottom;
    private static int targetX = 120;
    private int targetY;
    private boolean notifyOnArrival;
    // 镜头中心到屏幕顶端的纵向距离
    private static int cameraOffsetY = 320 - (GameCanvas.tileHeight << 1);
    private byte speedBoostX;
    private byte speedBoostY;
    private boolean flipState;
    int layoutX = 40;
    int layoutY = 56;
    private int dialoguePage;
    private String speakerName;
    private ObjectList dialogueLines;
    public boolean dialogueVisible;
    private Image dialogueBoxImage;
    int noStringIndex;
    private static int stateCounter;


    /**
     * 绘制一帧动画函数
     */
    public final void drawSprite(Graphics g, Sprite s, int x, int y, boolean flipY, boolean flipX,
            boolean direction)
    {
        //标记为不绘制时直接返回
        if (s.locked)
            return;
        //对应模型id
        int[] modelList = s.pathPoints;
        //实际应该进行绘制的帧
        int currentFrame;
        if (s.pendingState != -1)
            currentFrame = s.pendingState;
        else
            currentFrame = s.animFrames[0];
        MapData aMap = getEntry(modelList);
        //要绘制的帧对应的部件的数据
        short[] framePartData = aMap.paths[currentFrame];
        short[] drawShortArrayForAni = aMap.vertexIndex;

        // Each part takes four shorts: a part index read unsigned, transform bits in the low byte
        // (bit 0 toggles the horizontal flip, bit 1 flips vertically), then x and y offsets. The
        // part index selects five shorts in vertexIndex: a slot in pathPoints, source x, source y,
        // width and height. For example, part 3 starts at vertexIndex[15].
        for(int i = 0, leng = framePartData.length;i < leng;i += 4){
            int n3 = (framePartData[i] & 0xffff) * 5;
            int enableTransform = framePartData[i + 1] & 0xff;
            int spriteIndex = modelList[drawShortArrayForAni[n3]];
            short xCounter = drawShortArrayForAni[n3 + 1];
            short yCounter = drawShortArrayForAni[n3 + 2];
            short partWidth = drawShortArrayForAni[n3 + 3];
            short partHeight = drawShortArrayForAni[n3 + 4];
            boolean partFlipX = flipX ^ (enableTransform & 0x1) != 0;
            boolean partFlipY = (enableTransform & 0x2) != 0;
            // When the whole sprite is flipped horizontally, part offsets are mirrored around x.
            int drawX = flipX ? x - framePartData[i + 2]
                    : x + framePartData[i + 2];
            int drawY = y + framePartData[i + 3];
            // A flipped part keeps its offset as its right or bottom edge, so its width or height
            // is subtracted to get the top-left corner.
            drawX -= partFlipX ? partWidth : 0;
            drawY -= partFlipY ? partHeight : 0;
            //绘制图形附属属性
            int drawAttr = !partFlipX && !partFlipY ? 0 : (partFlipX && !partFlipY ? 1
                    : (!partFlipX && partFlipY ? 2
                            : 3));
            final Image aSprite = (Image) resourceCache[spriteIndex];
            drawRegionFlipped(g, aSprite, xCounter, yCounter, partWidth, partHeight, drawAttr, drawX, drawY, 0);
        }
        // A pendingState other than -1 holds that frame and stops the animation clock. animFrames
        // holds the shown frame, the action, the step within the action and the ticks spent on
        // that step.
        if (s.pendingState == -1)
        {
            boolean looped = false;
            MapData animData = getEntry(modelList);
            s.animFrames[3]++;
            boolean finished;
            // cells[action] stores two values per step, and the second is that step's tick count.
            // Step 2 is timed by cells[action][5].
            if (s.animFrames[3] < animData.cells[s.animFrames[1]][(s.animFrames[2] << 1) + 1])
            {
                finished = false;
            }
            else
            {
                s.animFrames[2]++;
                // attributes[action] is the step count. Past the last step, playback returns to
                // s.currentFrame, or to step 0 when that is -1.
                if (s.animFrames[2] > animData.attributes[s.animFrames[1]] - 1)
                {
                    s.animFrames[2] = s.currentFrame != -1 ? s.currentFrame : 0;
                    looped = true;
                }
                s.animFrames[0] = readTileValue(animData, s.animFrames[1],
                        s.animFrames[2]);
                s.animFrames[3] = 0;
                finished = looped;
            }
            // dirty is true only on the tick where the action wraps, and false on every other
            // advancing tick.
            s.dirty = finished;
        }
    }

    public static void drawImageEx(Graphics graphics, Image image, int x, int y, int transform, int anchor)
    { drawRegionFlipped(graphics, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor); }

    /**
     * Tiles are numbered row by row across the image. With a 64-wide image and 16-pixel tiles
     * there are 4 columns, so tile 6 is read from (32, 16). Index -1 draws nothing.
     */
    public static void drawTile(int tileIndex, Image image, int x, int y, int transform, Graphics graphics, int width, int height)
    {
        if (-1 == tileIndex)
            return;
        int columns = image.getWidth() / width;
        int sx = tileIndex % columns * width;
        int sy = tileIndex / columns * height;
        drawRegionFlipped(graphics, image, sx, sy, width, height, 0, x, y, 0);
    }

    /**
     * Swaps transforms 1 and 2 before drawRegion. In javax.microedition.lcdui.game.Sprite, 1 is
     * TRANS_MIRROR_ROT180 (a vertical flip) and 2 is TRANS_MIRROR (a horizontal flip), so callers
     * pass 1 for horizontal, 2 for vertical and 3 (TRANS_ROT180) for both. Any exception from the
     * draw, such as a source region outside the image, is dropped and nothing is drawn.
     */
    private static void drawRegionFlipped(Graphics graphics, Image image, int sx, int sy, int sw, int sh, int transform, int dx, int dy, int anchor)
    {
        try{
            switch (transform) {
                case 2:
                    transform = 1;
                    break;
                case 1:
                    transform = 2;
                    break;
                default:
                    break;
            }
            graphics.drawRegion(image, sx, sy, sw, sh, transform, dx, dy, anchor);
        }catch(Exception e){

        }
    }

    /**
     * Returns the negated shift that turns an anchor into a top-left position. HCENTER|BOTTOM with
     * width 60 and height 12 gives (-30, -12). Unlisted anchors, including 0 and TOP|LEFT, give no
     * shift.
     */
    private static int[] anchorOffset(int anchor, int width, int height){
        int offsetX = 0;
        int offsetY = 0;
        switch (anchor) {
            default:
                break;

            case Graphics.RIGHT | Graphics.TOP: // 24
                offsetX = width;
                break;

            case Graphics.BOTTOM | Graphics.LEFT: // 36
                offsetY = height;
                break;

            case Graphics.BOTTOM | Graphics.RIGHT: // 40
                offsetX = width;
                offsetY = height;
                break;

            case Graphics.VCENTER | Graphics.LEFT: // 6
                offsetY = height >> 1;
                break;

            case Graphics.HCENTER | Graphics.TOP: // 17
                offsetX = width >> 1;
                break;

            case Graphics.HCENTER | Graphics.BOTTOM: // 33
                offsetX = width >> 1;
                offsetY = height;
                break;

            case Graphics.VCENTER | Graphics.RIGHT: // 10
                offsetX = width;
                offsetY = height >> 1;
                break;

            case Graphics.VCENTER | Graphics.HCENTER: // 3
                offsetX = width >> 1;
                offsetY = height >> 1;
                break;
        }
        return new int[]{-offsetX, -offsetY};
    }
    /**
     * 用于在圖片上繪製文字的方法
     * @param graphics 畫筆物件
     * @param text 繪圖文字
     * @param anchor 繪圖基準點
     * */
    public static void drawText(Graphics graphics, String text, int x, int y, int anchor){
        // Width is measured with defaultFont and height is lineHeight, so the anchoring holds only
        // when the Graphics font has those metrics.
        int[] offset = anchorOffset(anchor, defaultFont.stringWidth(text), lineHeight);
        graphics.drawString(text, x+offset[0], y+offset[1], 0);
    }

    /**
     * 文本自动换行，以'^'作为换行符
     * @param text 输入文本字符串
     * @param font 文本字体
     * @param maxLineWidth 自动换行的最大长度
     * @param ctrl 未使用
     * */
    public static ObjectList wrapText(String text, Font menuFont, int maxLineWidth, char ctrl){
        ObjectList objectlist = new ObjectList();
        try {
            // The appended '^' flushes the last line when the loop ends. Empty text yields one
            // empty line.
            text = text + '^';
            int start = 0;
            int lastSpaceIndex = 0;
            for (int i=0; i<text.length(); ++i){
                char letter = text.charAt(i);
                boolean isBreak = letter == '^';

                //获取单词截至
                if ( (letter == ' ' || letter == ',') && isAsciiChar(letter)
                || isBreak
                || !isAsciiChar(letter)
                ){
                    lastSpaceIndex = i;
                }
                //当该单词大于最大字符串时需要自动换行
                boolean flag = menuFont.stringWidth(text.substring(start, i+1)) > maxLineWidth;
                if (flag || isBreak)
                {
                    // On overflow the line is cut just before the char that overflowed, not at the
                    // last break point, and that char starts the next line. With room for three
                    // chars, "abcd" becomes "abc" and "d".
                    if (flag){
                        lastSpaceIndex = i;
                    }
                    //将一行字符串添加到动态数组中去
                    objectlist.add( text.substring(start, lastSpaceIndex) );
                    //获取下一行字符串开始位置
                    if (isBreak){
                        start = lastSpaceIndex+1;
                    }else{
                        start = lastSpaceIndex;
                    }
                }
            }
        }catch(Exception e) {
        }
        return objectlist;
    }
    /**
     * 判断是否为ASCil字符
     * @param letter 用户输入字符
     * @return 字符是否在ASCil数码表内
     * */
    private static boolean isAsciiChar(char letter){
        // Chars whose short value is 255 or more count as non-ASCII.
        if ((short)letter < 255){
            return true;
        }else{
            return false;
        }
    }

    public final void drawSoftKeys(Graphics graphics, int direction, Image image , int flags)
    {
        int height = image.getHeight();
        int width2 = image.getHeight();
        int dxRight = 240 - height - 1;
        int dyTop = 320 - width2 - 2;
        // 高16位为左侧图块，低16位为右侧图块
        int tileIndex = -1;
        // 65538 (0x10002) puts tile 1 on the left and tile 2 on the right. For a negative value
        // the arithmetic shift leaves -1 in the high half, so -65534 draws only tile 2, on the
        // right.
        switch(direction){
            case 0:
            case 1:
                tileIndex = 131071;
                break;

            case 2:
                tileIndex = -65534;
                break;

            case 3:
                tileIndex = 65538;
                break;

            case 4:
                tileIndex = 262143;
                break;

            case 8:
                tileIndex = -65532;
                break;

            case 9:
                tileIndex = 65540;
                break;

            case 12:
                tileIndex = 196612;
                break;

            default:
                break;
        }
        // Both tiles are squares with a side equal to the image height, read from a horizontal
        // strip. They sit 1 pixel inside the left and right edges of a 240-wide screen and 2
        // pixels above the bottom of a 320-high one.
        drawTile(tileIndex >> 16, image, 1, dyTop, 0, graphics, height, width2); // 左側
        drawTile(tileIndex & 0xffff, image, dxRight, dyTop, 0, graphics, height, width2); // 右側
    }

    /**
     * 儲存遊戲進度
     */
    public final void saveGame() {
        try {
            // statusText is labels[19] while saving, labels[20] after success and labels[24] after
            // any exception.
            this.statusText = labels[19];
            RecordStore store = RecordStore.openRecordStore("zombraid", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record field order is script name (UTF), hp, damage, progressFlag, bodyArmorBuys,
            // score. loadSave reads in the same order, so both must change together.
            out.writeUTF(savedScript);
            System.out.println((new StringBuffer()).append("nextScriptName == ").append(savedScript).toString());
            out.writeInt(player.hp);
            System.out.println((new StringBuffer()).append("player.hp == ").append(player.hp).toString());
            out.writeInt(player.damage);
            out.writeBoolean(progressFlag);
            out.writeInt(bodyArmorBuys);
            out.writeInt(this.score);
            byte record[] = bytes.toByteArray();
            // The save always lives in record 1. The first addRecord in a new store gets id 1, and
            // later saves overwrite it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
            out.close();
            this.statusText = labels[20];
            // the game under way now has a record, which MyMidlet.shutdown saves again
            recordStore = store;
            recordId = 1;
        }
        catch (Exception e) {
            this.statusText = labels[24];
        }
    }

    /**
     * 載入儲存的遊戲
     */
    public final ObjectList loadSave(int i)
    {
        try
        {
            // Returns the script name and hp as a decimal string. The remaining fields go to
            // loadedDamage, progressFlag, savedTimer and cameraZ. Returns null on any failure,
            // including a missing store, because the store is opened without create.
            ObjectList fields = new ObjectList();
            this.statusText = labels[22];
            RecordStore store = RecordStore.openRecordStore("zombraid", false);
            byte record[] = store.getRecord(1);
            ByteArrayInputStream input = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(input);
            String scriptName = in.readUTF();
            System.out.println((new StringBuffer()).append("nextScriptName == ").append(scriptName).toString());
            fields.add(scriptName);
            fields.add((new StringBuffer()).append(in.readInt()).toString());
            loadedDamage = in.readInt();
            progressFlag = in.readBoolean();
            savedTimer = in.readInt();
            this.cameraZ = in.readInt();
            store.closeRecordStore();
            in.close();
            this.statusText = labels[23];
            return fields;
        }
        catch (Exception exception)
        {
            this.statusText = labels[24];
        }
        return null;
    }

    /**
     * 判斷是否有儲存過的進度
     */
    public static boolean hasSaveGame(int i)
    {
        try {
            RecordStore store = RecordStore.openRecordStore("zombraid", false);
            // False when the store is missing (the open throws) or has no records.
            boolean saved = store.getNumRecords() > 0;
            store.closeRecordStore();
            return saved;
        }
        catch (Exception e) {
            return false;
        }
    }

    // 设定镜头跟随的角色；jump为真时立即把镜头移向该角色
    private void centerCamera(int actorNumber, boolean jump)
    {
        this.followTarget = getActor(actorNumber);
        if (jump)
        {
            cameraX = this.followTarget.screenX - 120;
            cameraY = this.followTarget.screenY - cameraOffsetY;
            this.accelX = 20;
            this.accelY = 20;
            // flipState is saved, held false for this step so the normal right border applies, and
            // restored afterwards.
            boolean savedFlip = this.flipState;
            this.flipState = false;
            if (this.followTarget != null)
            {
                targetX = this.followTarget.screenX;
                this.targetY = this.followTarget.screenY;
                if (this.accelY == 0) this.accelY = 2;
                if (this.accelX == 0) this.accelX = 4;
            }
            boolean xSettled = false;
            boolean ySettled = false;
            // The camera's top-left aims at the target minus (120, cameraOffsetY), which puts the
            // target at x 120 of a 240-wide screen. Moving toward larger values stops before
            // passing that point, so the settled band is one step wide just below it.
            if (cameraX < targetX - (120 + accelX + speedBoostX))
            {
                cameraX += (accelX + speedBoostX);
                // 距离较远时逐步加速
                if (Math.abs(cameraX - (targetX - (120 + accelX + speedBoostX))) > 20)
                    speedBoostX += 2;
            }
            else if (cameraX > targetX - 120)
            {
                cameraX -= (accelX + speedBoostX);
                if (Math.abs(cameraX - (targetX - 120)) > 20)
                    speedBoostX += 2;
            }
            else
            {
                speedBoostX = 0;
                xSettled = true;
            }
            if (cameraY < targetY - (cameraOffsetY + accelY + speedBoostY))
            {
                cameraY += (accelY + speedBoostY);
                if (Math.abs(cameraY - (targetY - (cameraOffsetY + accelY + speedBoostY))) > 20)
                    speedBoostY += 2;
            }
            else if (cameraY > targetY - cameraOffsetY)
            {
                cameraY -= (accelY + speedBoostY);
                if (Math.abs(cameraY - (targetY - cameraOffsetY)) > 20)
                    speedBoostY += 2;
            }
            else
            {
                speedBoostY = 0;
                ySettled = true;
            }
            // Borders run from 0 to maxScrollX - 240 and from 0 to maxScrollY - 320. The upper
            // clamp runs last, so on a map smaller than the screen the camera goes negative until
            // the < 0 checks below reset it to 0.
            int maxX = maxScrollX - 240;
            int maxY = maxScrollY - 320;
            if (flipState)
                maxX = -240;
            if (cameraX <= 0)
            {
                cameraX = 0;
                speedBoostX = 0;
                xSettled = true;
            }
            if (cameraX >= maxX)
            {
                cameraX = maxX;
                speedBoostX = 0;
                xSettled = true;
            }
            if (cameraY <= 0)
            {
                cameraY = 0;
                speedBoostY = 0;
                ySettled = true;
            }
            if (cameraY >= maxY)
            {
                cameraY = maxY;
                speedBoostY = 0;
                ySettled = true;
            }
            // Arrival fires once: dropPendingEvents runs only when both axes are settled or clamped, and
            // notifyOnArrival is then cleared.
            if (xSettled && ySettled && notifyOnArrival)
            {
                dropPendingEvents();
                notifyOnArrival = !notifyOnArrival;
            }
            this.flipState = savedFlip;
        }
        if (cameraX < 0)
            cameraX = 0;
        if (cameraY < 0)
            cameraY = 0;
        // Tiles are 16 pixels, and + binds before >>, so the right column is (cameraX + 240) >> 4.
        // cameraX 40 covers columns 2 to 17.
        tileLeft = cameraX >> 4;
        tileTop = cameraY >> 4;
        tileRight = cameraX + 240 >> 4;
        tileBottom = cameraY + 320 >> 4;
        refillCache(tileLeft, tileTop, tileRight, tileBottom);
    }

    /**
     * 让镜头移向固定坐标；jump为真时先把镜头直接放到目标附近
     */
    private void setCamera(int x, int y, int dx, int dy, boolean jump)
    {
        // dx and dy become the per-call step. Without a followed actor, a step of 0 leaves that
        // axis still, because only a followed actor bumps a zero step to 1.
        this.followTarget = null;
        targetX = x;
        this.targetY = y;
        this.accelX = dx;
        this.accelY = dy;
        this.speedBoostX = this.speedBoostY = 0;
        // Both branches run one updateCamera step and rebuild the tile window. jump only adds the
        // jump to the target first.
        if(jump){
            cameraX = targetX - 120;
            cameraY = this.targetY - cameraOffsetY;
            boolean savedFlip = this.flipState;
            this.flipState = false;
            updateCamera();
            if (cameraX < 0)
                cameraX = 0;
            if (cameraY < 0)
                cameraY = 0;
            tileLeft = cameraX >> 4;
            tileTop = cameraY >> 4;
            tileRight = cameraX + 240 >> 4;
            tileBottom = cameraY + 320 >> 4;
            refillCache(tileLeft, tileTop, tileRight, tileBottom);
            this.flipState = savedFlip;
        }else{
            boolean savedFlip = this.flipState;
            this.flipState = false;
            updateCamera();
            if (cameraX < 0)
                cameraX = 0;
            if (cameraY < 0)
                cameraY = 0;
            tileLeft = cameraX >> 4;
            tileTop = cameraY >> 4;
            tileRight = cameraX + 240 >> 4;
            tileBottom = cameraY + 320 >> 4;
            refillCache(tileLeft, tileTop, tileRight, tileBottom);
            this.flipState = savedFlip;
        }
    }

    public final void updateCamera()
    {
        // Following an actor retargets on every call.
        if (followTarget != null)
        {
            targetX = followTarget.screenX;
            targetY = followTarget.screenY;
            if (accelY == 0) accelY = 1;
            if (accelX == 0) accelX = 1;
        }
        boolean xSettled = false;
        boolean ySettled = false;
        if (cameraX < targetX - (120 + accelX + speedBoostX) )
            cameraX += (accelX + speedBoostX);
        else if (cameraX > targetX - 120 ) 
            cameraX -= (accelX + speedBoostX);
        else
        {
            speedBoostX = 0;
            xSettled = true;
        }
        if(cameraY < targetY - (cameraOffsetY + accelY + speedBoostY) )
            cameraY += (accelY + speedBoostY);
        else if(cameraY > targetY - cameraOffsetY ) 
            cameraY -= (accelY + speedBoostY);
        else{
            speedBoostY = 0;
            ySettled = true;
        }
        // The upper clamp runs last, so on a map smaller than the screen the result can be
        // negative. setCamera and centerCamera reset it to 0 afterwards.
        int maxX = maxScrollX - 240;
        int maxY = maxScrollY - 320;
        if (flipState)
            maxX = -240;
        if (cameraX <= 0)
        {
            cameraX = 0;
            speedBoostX = 0;
            xSettled = true;
        }
        if (cameraX >= maxX)
        {
            cameraX = maxX;
            speedBoostX = 0;
            xSettled = true;
        }
        if (cameraY <= 0)
        {
            cameraY = 0;
            speedBoostY = 0;
            ySettled = true;
        }
        if (cameraY >= maxY)
        {
            cameraY = maxY;
            speedBoostY = 0;
            ySettled = true;
        }
        if (xSettled && ySettled && notifyOnArrival)
        {
            dropPendingEvents();
            notifyOnArrival = !notifyOnArrival;
        }
    }

    /**
     * 绘制动画旁白文本
     */
    public final void drawStatus(Graphics g, int i)
    {
        if (!dialogueVisible)
            return;
        if (speakerName != null && speakerName.compareTo("\u73A9\u5BB6") != 0 &&
                speakerName.compareTo("\u6770") != 0 &&
                speakerName.compareTo("\u827E") != 0 && speakerName.compareTo("\u8521") != 0)
               speakerName.compareTo("\u8B66");
        if(dialogueLines != null){
            // The box image loads on the first call that has lines. That call draws only the text,
            // and a failed load is retried on the next call.
            if(dialogueBoxImage == null)
            try
            {
                dialogueBoxImage = Image.createImage("/res/DIA/dhk1.png");
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            else
            {
            // Each later call slides the box up 2 pixels until it rests: the box is drawn at
            // baseWidth - 12, ending at y 242, and the text follows baseHeight down to 274.
            if(baseWidth > 254)
                baseWidth -= 2;
               if(baseHeight > 274)
                baseHeight -= 2;
            g.drawImage(dialogueBoxImage, 0, baseWidth - 12, 0);
            }
            //逐行绘制当前页的文本
            int j;
            int k;
            for(k = dialogueLines.size(), j = 0; j < itemsPerPage; j++){
                int i2;
                if((i2 = dialoguePage * itemsPerPage + j) >= k)
                    break;
                // 如果有需要重新设定颜色再来这里切换
                g.setColor(textColor);
                // 显示文字
                drawText(g, ""+dialogueLines.get(i2), 15, baseHeight + lineHeight * (j - 1) - 2, 0);
            }
        }
    }

    /**
     * @param key 键盘输入代码
     * @return 对话框已关闭或不存在时为true
     * */
    public final boolean talkKey(int key){
        if (dialogueLines == null) {
            return true;
        }
        if (key == Canvas.KEY_NUM5 || key == 5) {
            // Page count rounds up: 7 lines at 3 per page make 3 pages, and a press on the third
            // page closes the dialogue. With no lines it closes on the first press.
            int n2 = dialogueLines.size() % itemsPerPage;
            int n3 = n2 == 0 ? 0 : 1;
            if (dialoguePage + 1 >= dialogueLines.size() / itemsPerPage + n3) {
                clearKeys();
                dialogueLines = null;
                dialogueVisible = false;
                dropPendingEvents();
                return true;
            }
            dialoguePage++;
            clearKeys();
        }
        return false;
    }


    public static final boolean isSpecialKey(int i)
    { return i >= 0 && i <= 19 || i >= 84 && i < 88 || i >= 90 && i <= 97; }

    private ObjectList createDialogue(int a, int b, int c, int d, String s){ return createEntity(a, b, c, 2, 1, s); }
  /**
   * final fixes only the array reference; its elements can still be changed.
   */
  public static final int[] COLOR_PALETTE = new int[] { 0, 0, 0, 1464650 };
  public int health;
  public int scroll_x2;
  /**
   * These are not final. In this code they serve only as the default half size for unknown entity
   * types.
   */
  private static int TILE_WIDTH = 16;
  private static int TILE_HEIGHT = 16;
  public static int rowIndexBoss;
  public static int columnIndexBoss;
  public static int sceneIndex = 0;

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
        sprite.damage = 20;
        sprite.hp = 1024;
        sprite.pathPoints = new int[]{53, 54};
        break;
      case 1:
        sprite.priority = 0;
        sprite.name = "脊髓怪";
        sprite.hp = 10;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.tileY = variant;
        sprite.pathPoints = new int[]{174, 51, 175};
        break;
      case 2:
        sprite.priority = 0;
        sprite.name = "发电怪";
        sprite.hp = 60;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{176, 51, 177};
        break;
      case 3:
        sprite.priority = 0;
        sprite.name = "斧兵";
        sprite.hp = 10;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{178, 89, 179};
        break;
      case 4:
        sprite.priority = 0;
        sprite.name = "小汽车";
        sprite.hp = 200;
        sprite.scaleY = variant;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{183, 184};
        break;
      case 5:
        sprite.priority = 0;
        sprite.name = "大头怪";
        sprite.hp = 20;
        sprite.scaleY = variant;
        sprite.damage = 20;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{185, 51, 186};
        break;
      case 6:
        sprite.priority = 0;
        sprite.name = "rboss1";
        sprite.tileY = variant;
        if (variant == 0) {
          sprite.hp = 1000;
        } else {
          sprite.hp = 500;
        }

        sprite.damage = 20;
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
        sprite.hp = 10;
        sprite.scaleY = variant;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{180, 57, 181};
        break;
      case 8:
        sprite.priority = 0;
        sprite.name = "巨型木桩僵尸";
        sprite.hp = 30;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{104, 89, 105};
        break;
      case 9:
        sprite.priority = 0;
        sprite.name = "大炮兵";
        sprite.hp = 20;
        sprite.tileY = variant;
        sprite.damage = 50;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{93, 51, 94};
        break;
      case 10:
        sprite.priority = 0;
        sprite.name = "大狼人";
        sprite.hp = 10;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{98, 89, 99};
        break;
      case 11:
        sprite.priority = 0;
        sprite.name = "僵尸1";
        sprite.hp = 10;
        sprite.halfWidth = 58;
        sprite.halfHeight = 60;
        sprite.damage = 20;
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
        sprite.hp = 10;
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
        sprite.damage = 20;
        if (sceneIndex == 1) {
          sprite.pathPoints = new int[]{81, 51, 56};
        } else {
          sprite.pathPoints = new int[]{55, 51, 56};
        }
        break;
      case 13:
        sprite.priority = 0;
        sprite.name = "僵尸3";
        sprite.hp = 10;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.scaleX = 3;
        sprite.pathPoints = new int[]{60, 57, 61};
        break;
      case 14:
        sprite.priority = 0;
        sprite.name = "僵尸4";
        sprite.hp = 10;
        sprite.tileY = variant;
        sprite.damage = 20;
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
        sprite.hp = 10;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.pathPoints = new int[]{69, 70};
        break;
      case 16:
        sprite.priority = 0;
        sprite.name = "boss1";
        sprite.hp = 10;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{71, 57, 72};
        break;
      case 17:
        sprite.priority = 0;
        sprite.name = "飞行怪";
        sprite.hp = 20;
        sprite.tileY = variant;
        // Type 17 stores variant in both tileY and scaleY.
        sprite.scaleY = variant;
        sprite.damage = 20;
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
        sprite.hp = 20;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{88, 89, 90};
        break;
      case 19:
        sprite.priority = 0;
        sprite.name = "木乃伊";
        sprite.hp = 30;
        sprite.tileY = variant;
        sprite.damage = 20;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{168, 51, 169};
        break;
      case 20:
        sprite.priority = 0;
        sprite.name = "大墓碑";
        sprite.hp = 100;
        sprite.tileY = variant;
        sprite.scaleX = 6;
        sprite.pathPoints = new int[]{91, 92};
        break;
      case 21:
        sprite.priority = 0;
        sprite.name = "炮弹";
        sprite.hp = 1;
        sprite.damage = 100;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{95, 96};
        break;
      case 22:
        sprite.priority = 0;
        sprite.name = "房子";
        sprite.hp = 1;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{100, 101};
        break;
      case 23:
        sprite.priority = 0;
        sprite.name = "飞刀";
        sprite.hp = 1;
        sprite.damage = 20;
        sprite.scaleX = 5;
        sprite.pathPoints = new int[]{59, 58};
        break;
      case 24:
        sprite.priority = 0;
        sprite.name = "墓碑1";
        sprite.hp = 50;
        sprite.tileY = variant;
        sprite.scaleX = 2;
        // tileY equals variant here. Only 1, 2 and 3 pick a path list. Any other value just prints
        // a message, and pathPoints stays as the Sprite already had it when it is passed to
        // loadAssets and getEntry.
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
        sprite.hp = 1;
        sprite.damage = 20;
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
        sprite.hp = 50;
        sprite.damage = 0;
        sprite.pathPoints = new int[]{73, 74, 75};
        break;
      case 28:
        sprite.priority = 0;
        sprite.name = "抓痕";
        sprite.damage = 20;
        sprite.scaleX = 5;
        sprite.pathPoints = new int[]{108, 109};
        break;
      case 29:
        sprite.priority = 0;
        sprite.name = "唾液";
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{110, 111};
        break;
      case 30:
        sprite.halfWidth = 12;
        sprite.halfHeight = 20;
        sprite.stepSize = 6;
        sprite.hp = 100;
        // Cases 30 to 32 set no priority or name and differ only in stepSize, hp and
        // animFrames[0] (0, 1, 2). Writing index 0 relies on Sprite already holding an animFrames
        // array of at least one element.
        sprite.animFrames[0] = 0;
        sprite.pathPoints = new int[]{21, 22};
        break;
      case 31:
        sprite.halfWidth = 12;
        sprite.halfHeight = 20;
        sprite.stepSize = 8;
        sprite.hp = 20;
        sprite.animFrames[0] = 1;
        sprite.pathPoints = new int[]{21, 22};
        break;
      case 32:
        sprite.halfWidth = 12;
        sprite.halfHeight = 20;
        sprite.stepSize = 8;
        sprite.hp = 20;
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
        sprite.hp = 10;
        sprite.damage = 0;
        sprite.pathPoints = new int[]{102, 103};
        break;
      case 35:
        sprite.priority = 0;
        sprite.name = "暗锁";
        sprite.hp = 50;
        sprite.damage = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{130, 131};
        break;
      case 36:
        sprite.priority = 0;
        sprite.name = "上升门";
        sprite.hp = 50;
        sprite.damage = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{132, 133};
        break;
      case 37:
        sprite.priority = 0;
        sprite.name = "关窗";
        sprite.hp = 50;
        sprite.damage = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{134, 135};
        break;
      case 38:
        sprite.priority = 0;
        sprite.name = "碎窗";
        sprite.hp = 10;
        sprite.damage = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{136, 137};
        break;
      case 39:
        sprite.priority = 0;
        sprite.name = "过场boss";
        sprite.hp = 50;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{138, 139};
        break;
      case 40:
        sprite.priority = 0;
        sprite.name = "尸板";
        sprite.hp = 10;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.tileY = variant;
        sprite.pathPoints = new int[]{140, 74, 141};
        break;
      case 41:
        sprite.priority = 0;
        sprite.name = "棺材";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{142, 74, 143};
        break;
      case 42:
        sprite.priority = 0;
        sprite.name = "尸体";
        sprite.hp = 10;
        sprite.damage = 0;
        sprite.scaleX = 2;
        sprite.pathPoints = new int[]{144, 145};
        break;
      case 43:
        sprite.priority = 0;
        sprite.name = "铁拉门";
        sprite.hp = 50;
        sprite.tileY = variant;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{146, 147};
        break;
      case 44:
        sprite.priority = 0;
        sprite.name = "蜡烛";
        sprite.hp = 10;
        sprite.damage = 0;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{148, 149};
        break;
      case 45:
        sprite.priority = 0;
        sprite.name = "酒瓶";
        sprite.hp = 10;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{150, 151};
        break;
      case 46:
        sprite.priority = 0;
        sprite.name = "发电机1";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{152, 153};
        break;
      case 47:
        sprite.priority = 0;
        sprite.name = "培养皿";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.scaleY = variant;
        sprite.pathPoints = new int[]{154, 155};
        break;
      case 48:
        sprite.priority = 0;
        sprite.name = "发电机2";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{156, 157};
        break;
      case 49:
        sprite.priority = 0;
        sprite.name = "发电机3";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{158, 159};
        break;
      case 50:
        sprite.priority = 0;
        sprite.name = "发电机4";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{160, 161};
        break;
      case 51:
        sprite.priority = 0;
        sprite.name = "试验台";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{162, 163};
        break;
      case 52:
        sprite.priority = 0;
        sprite.name = "发电机5";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{164, 165};
        break;
      case 53:
        sprite.priority = 0;
        sprite.name = "发电机底座";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{166, 167};
        break;
      case 54:
        sprite.priority = 0;
        sprite.name = "电";
        sprite.hp = 1;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{170, 171};
        break;
      case 55:
        sprite.priority = 0;
        sprite.name = "火";
        sprite.hp = 1;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{172, 173};
        break;
      case 56:
        sprite.priority = 0;
        sprite.name = "柱子";
        sprite.hp = 20;
        sprite.damage = 0;
        sprite.tileY = variant;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{187, 188};
        break;
      case 57:
        sprite.priority = 0;
        sprite.name = "围栏";
        sprite.hp = 10;
        sprite.damage = 0;
        sprite.tileY = variant;
        sprite.scaleX = 1;
        sprite.pathPoints = new int[]{189, 190};
        break;
      case 58:
        sprite.priority = 0;
        sprite.name = "铁围栏";
        sprite.hp = 20;
        sprite.damage = 0;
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
        sprite.hp = 5000;
        sprite.damage = 20;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{197, 198, 199};
        break;
      case 95:
        sprite.priority = 0;
        sprite.name = "finalboss1";
        sprite.tileY = variant;
        sprite.hp = 500;
        sprite.damage = 20;
        sprite.scaleX = 4;
        sprite.pathPoints = new int[]{195, 196};
        break;
      case 96:
        sprite.priority = 0;
        sprite.name = "rboss6";
        sprite.tileY = variant;
        sprite.hp = 1000;
        sprite.damage = 20;
        sprite.scaleX = 0;
        sprite.pathPoints = new int[]{193, 57, 194};
        break;
      case 97:
        sprite.priority = 0;
        sprite.name = "rboss5";
        sprite.tileY = variant;
        sprite.hp = 2000;
        sprite.damage = 20;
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
    loadAssets(sprite.pathPoints);
    sprite.mapData = getEntry(sprite.pathPoints);
    // height starts from hp, so each case's hp is the sprite's starting height. For
    // example, type 95 starts at 500, and type 6 starts at 1000 for variant 0 and 500 otherwise.
    // depth copies offsetY, which no case sets.
    sprite.maxHp = sprite.hp;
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
  public String caption;
  public int anchorX;
  public int anchorY;
  private short barHeight;
  private int baseDuration;

  public static boolean enabledFlag = false;
  public Image overlayImage;
  private static long heapLimit = 16777216L;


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
      // hp -1.
      for (int i = 1; i < this.actors.size(); i++) {
          Sprite sprite = this.getActor(i);
          if (isSpecialKey(sprite.counter) && limit < this.maxPinned){
              sprite.hp = -1;
              limit++;
          }
      }
  }


  public final int spriteCount() {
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

          // The next id follows the kept player, or is 0 for a player still to be created.
          this.menuState = this.actors.size();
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

  public static Image loadImage(String path) {
      try {
          // Paths are relative to /res/. Any failure yields null.
          return Image.createImage("/res/" + path);
      } catch (Exception e) {
          return null;
      }
  }


  public final void drawEffects(Graphics g) {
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
              // Types 1 and 3 close the bars and types 2 and 4 open them. drawTransition picks the
              // closing limit by the pair.
              if (this.transitionType == 1 || this.transitionType == 3) {
                  this.barStep = 6;
                  // A closing request made while bars already show and the script waits in mode 4
                  // is cancelled at once, which also releases that wait.
                  if (this.barHeight > 0 && currentMode == 4) {
                      this.transitionType = 0;
                      this.barStep = 0;
                      this.dropPendingEvents();
                      this.dirty = false;
                      return;
                  }
              } else if (this.transitionType == 2 || this.transitionType == 4) {
                  this.barStep = -6;
              }
              break;
          case 5:
              // Mode 5 hands the frame to the timed effect in drawTransition.
              fadeMode = 5;
      }

  }

  public final void drawTransition(Graphics g) {

      switch(fadeMode) {
          case 5:
              if (fadeMode > 0 && GameScreen.fadeScreen(g, 0, 0, 0, 0, 240, 320, 5, 3000, 60)) {
                  if (player.hp <= 0) {
                      gameOver = true;
                  }

                  fadeMode = 0;
                  this.barStep = 0;
                  this.dropPendingEvents();
                  this.dirty = false;
                  return;
              }
              break;
          default:
              // Each frame moves barHeight by barStep (±6). Closing stops once barHeight passes 80 or
              // 160: starting from 0, type 1 ends at 84 after 14 frames. Opening stops once barHeight
              // falls below -6.
              if (this.transitionType > 0) {
                  this.barHeight += this.barStep;
                  if (this.barStep > 0) {
                      int limit = this.transitionType <= 2 ? 80 : 160;
                      if (this.barHeight > limit) {
                          // If player.hp is zero or less when a closing finishes, the game
                          // ends.
                          if (player.hp <= 0) {
                              gameOver = true;
                          }

                          this.transitionType = 0;
                          this.barStep = 0;
                          // Dropping the mode-4 waits lets stepScript resume once nothing else is
                          // queued.
                          this.dropPendingEvents();
                          this.dirty = false;
                      }
                  } else if (this.barHeight < this.barStep) {
                      this.transitionType = 0;
                      this.barStep = 0;
                      this.dropPendingEvents();
                      this.dirty = false;
                  }
              }

              // letterbox bars at the top and bottom
              if (this.barHeight > 0) {
                  int color = g.getColor();
                  g.setColor(0);
                  g.fillRect(0, 0, 240, this.barHeight);
                  g.fillRect(0, 320 - this.barHeight, 240, this.barHeight);
                  g.setColor(color);
              }
              break;
      }

  }

  private void loadScene(String script, String scenePath) {
    freeResources();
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
    cameraX = 0;
    cameraY = 0;
    bufferH = 0;
    bufferW = 0;
    bufferY = 0;
    bufferX = 0;
    this.autoScroll = false;

    this.currentLevel = null;
    this.state = 0;
    clearKeys();
    this.barHeight = 0;
    this.transitionType = 0;
    this.barStep = 0;
    fadeMode = 0;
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
      loadAssets(player.pathPoints);
    }

    // File layout: a count byte that is one more than the number of layers, then rows and cols
    // as unsigned shorts, then tile width and height as bytes, then layer 0 as rows * cols
    // shorts.
    DataInputStream in = openResource("/res/" + script + ".dat");
    try {
      bestScore = in.readUnsignedByte();
      int rows = in.readUnsignedShort();
      int cols = in.readUnsignedShort();
      tileWidth = in.readUnsignedByte();
      tileHeight = in.readUnsignedByte();
      maxScrollX = cols * tileWidth;
      maxScrollY = rows * tileHeight;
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
      if ((collisionRows = in.readShort()) != -1) {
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
    } finally {
      closeStream(in);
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
    this.defineConstant("px", String.valueOf(player.screenX));
    this.defineConstant("pz", String.valueOf(player.screenZ));
    this.defineConstant("mx", String.valueOf(cameraX));
    this.defineConstant("mz", String.valueOf(cameraY));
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
    int minX = cameraX >> 4;
    int minY = cameraY >> 4;
    // These shifts divide by 16 whatever tileWidth and tileHeight the map sets.
    int maxX = cameraX + 240 >> 4;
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
    int startX = cameraX % cacheWidth;
    int startY = cameraY % cacheHeight;
    int endX = (cameraX + 240) % cacheWidth;
    int endY = (cameraY + 320) % cacheHeight;
    // fitsX is 1 when the view does not cross the cache's right edge. With cameraX = 100 and a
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

  public final void startScript() {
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

  public static void releaseLevel() {
    currentMode = 5;
    globalItemList.clear();
    imageCache.clear();
    lastSavedIndex = 0;
  }

  public final String readScript(String filename) {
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
          ObjectList params = this.splitArgs(rawLine.substring(1), ",");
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
      // Keys keep their brackets, as readScript stored them.
      if ((scriptData = (ObjectList) imageCache.get("[" + scriptName + "]")) == null) {
        return null;
      }
      return scriptData;
    } catch (Exception e) {
      return null;
    }
  }

  public final void saveCamera() {
    this.setVariableValue("px", player.screenX);
    this.setVariableValue("pz", player.screenZ);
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

  public static boolean setPaused(boolean enabled) {
    enabledFlag = enabled;
    return enabled;
  }
    static boolean optionEnabled = false;
    /**
     * Assigning defaultFont inside this initializer sets it before its height is read. The
     * arguments 0, 0, 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    public static int defaultFontHeight = (GameCanvas.defaultFont = Font.getFont(0, 0, 8)).getHeight();
    static String clearText = "\u606d\u559c\u901a\u8fc7";
    private byte actionFrame;
    public int counter = 0;
    public int levelID;
    public static int levelNumber = 0;

    static  {
        globalItemList= new ObjectList();
    }

    private void execute(ObjectList line) {
        opcode = line.getInt(0);
        // Opcodes 13 and 9 do nothing here. jumpToLabel still checks for 13 after the call and
        // treats it as a loop end that sends the read position back to the first line of the loop.
        if (opcode == 13 || opcode == 9)
            return;
        switch (opcode) {
            case 0:
                String title = line.getString(1);
                line.getBoolean(2);
                boolean startFlag = line.getBoolean(3);
                currentLevel = null;
                loader = new StartupTask(this, title, 3, startFlag);
                break;
            case 20:
            case 33:
            case 34:
                break;
            case 2:
                stage = 3;
                isLoadingScreen = false;
                break;
            case 3:
                // The next line stepScript reads is lastSavedIndex + 1, so -1 makes it index 0 of
                // the new script.
                lastSavedIndex = -1;
                switchScript(line.getString(1));
                break;
            case 4:
                defineConstant(line.getString(1), line.getString(2));
                break;
            case 5:
                String name = line.getString(1);
                String value = line.getString(2);
                defineConstant(name, value);
                // The value may name an existing variable, whose value is copied, or else it is
                // parsed as a literal number.
                if (findVariableIndex(value) >= 0) {
                    setVariableValue(name, getVariableValue(value));
                } else {
                    setVariableValue(name, parseIntOrZero(value));
                }
                break;
            case 6:
                String event = line.getString(1);
                int index;
                if ((index = findVariableIndex(event)) >= 0)
                    globalEffectList.remove(index);
                break;
            case 7:
                handleNamed(line.getString(1));
                break;
            case 8:
                if (testCondition(line.getString(1), line.getString(2)))
                    break;
                break;

            case 10:
                findLabel(line.getString(1));
                break;

            case 11:
                currentMode = 5;
                // Pointing lastSavedIndex at size() puts it past the last line. Mode 5 makes
                // updateTriggers evaluate the registered triggers instead.
                lastSavedIndex = globalItemList.size();
                break;

            case 12:
                jumpToLabel(line.getString(1));
                break;

            case 14:
                setMode(4);
                delay = line.getInt(1);
                isAutoFire = true;
                break;

            case 15:
                String label = line.getString(1);
                String targetScript = line.getString(2);
                String params = line.getString(3);
                // Entry layout: [0] label, [1] trigger type (updateTriggers parses it as an int,
                // so it must be numeric), [2] parameter count, [3] raw '|'-separated parameters,
                // [4] numeric id.
                String[] item = new String[5];
                item[0] = label;
                item[1] = targetScript;
                item[2] = String.valueOf(countParts(params, "|"));
                item[3] = params;
                // Ids rise with each added entry. removeMenuItem matches on this field, and the
                // counter goes back to 0 only when every entry is cleared.
                item[4] = String.valueOf(cooldown++);
                menuItems.add(item);
                break;

            case 16:
                runWithValue(line.getString(1), line.getInt(2));
                break;

            case 17:
                loadScene(line.getString(1), line.getString(2));
                break;

            case 18:
                isJumping = false;
                String entries = line.getString(1);
                String targetVar = line.getString(2);
                setMode(4);
                // The target variable starts at "0" until dialogKey writes the confirmed menu
                // index into it.
                defineConstant(targetVar, "0");
                menuTargetVar = targetVar;
                menuIndex = 0;
                dropItemList = splitArgs(entries, "|");
                break;

            case 19:
                setPair(line.getInt(1), line.getInt(2));
                break;

            case 21:
                createEntity(line.getInt(1), line.getInt(2), line.getInt(3), parseKind(line.getString(4)), line.getInt(5), line.getString(6));
                System.out.println("=TRACE=======ACTOR_ADD=" + line.getInt(1) + ",," + line.getInt(2) + ",," + line.getInt(3) + ",," + parseKind(line.getString(4)) + ",," + line.getInt(5) + ",," + line.getString(6));
                break;

            case 22:
                removeActor(findActorByName(line.getString(1)));
                break;

            case 23:
            case 24:
                setMode(4);
                findActorByName(line.getString(1));
                toScreenPosition(line.getInt(2), line.getInt(3));
                break;

            case 25:
                int actorIndex = findActorByName(line.getString(1));
                int cellX = line.getInt(2);
                int cellY = line.getInt(3);
                setCell(getActor(actorIndex), cellX, cellY);
                break;

            case 26:
                Sprite sprite = getActor(findActorByName(line.getString(1)));
                sprite.setLayerMode(parseKind(line.getString(2)));
                break;

            case 27:
                int actorIdx = findActorByName(line.getString(1));
                line.getString(2);
                String hp = line.getString(3);
                String mp = line.getString(4);
                String caption = line.getString(5);
                Sprite s = getActor(actorIdx);
                // "max" and "cur" are matched without regard to case: "max" takes the maximum,
                // "cur" keeps the present value, and anything else is parsed as a number.
                s.hp = hp.toLowerCase().compareTo("max")==0?s.maxHp:(hp.toLowerCase().compareTo("cur")==0?s.hp:parseIntOrZero(hp));
                s.mp = mp.toLowerCase().compareTo("max")==0?s.maxMp:(mp.toLowerCase().compareTo("cur")==0?s.mp:parseIntOrZero(mp));
                s.label = caption.toLowerCase().compareTo("cur")==0?s.label:caption;
                break;

            case 28:
                activateActor(findActorByName(line.getString(1)));
                break;

            case 29:
                deactivateActor(findActorByName(line.getString(1)));
                break;

            case 30:
                setActorFlag(line.getInt(1), line.getBoolean(2));
                break;

            case 31:
                line.getInt(1);
                line.getBoolean(2);

                break;

            case 32:
                Sprite speedAct = getActor(findActorByName(line.getString(1)));
                short speed = (short) line.getInt(2);

                applyStateChange(speedAct, null, speed);
                String event2= line.getString(3);
                if (event2!="") {
                    updateActorTile(speedAct, parseIntOrZero(event2), speedAct.getLayerMode(), true);
                }
                break;
            case 35:
                autoScroll = true;
                setMode(4);
                setCamera(line.getInt(1), line.getInt(2), line.getInt(3), line.getInt(4), line.getBoolean(5));
                break;

            case 36:
                setMode(4);
                autoScroll = true;
                centerCamera(findActorByName(line.getString(1)), line.getBoolean(2));
                break;

            case 37:
                setMode(4);
                String hintText = line.getString(1);
                int displayDuration = line.getInt(2);
                // While a hint is still held, later hints are ignored. A duration of 0 becomes 40.
                if (lastHint == null) {
                    lastHint = hintText;
                    displayLimit = displayDuration;
                    if (displayLimit == 0) {
                        displayLimit = 40;
                    }
                }
                break;

            case 38:
                setMode(4);
                String jje1 = line.getString(1);
                String jje2 = line.getString(2);
                // fadeLevel starts at 240, which gives 230 pixels of text width. '^' is passed to
                // wrapText as the break character.
                int contentWidth = fadeLevel - 10;
                dialogueLines = null;
                dialoguePage = 0;
                dialogueVisible = false;
                speakerName = null;
                dialoguePage = 0;
                dialogueVisible = true;
                speakerName = jje1;
                dialogueLines = wrapText(jje2, menuFont, contentWidth, '^');
                break;

            case 39:
                setMode(4);
                handleTransition(line.getInt(1));
                break;

            case 40:
                setMode(4);
                handleTransition(line.getInt(1));
                break;

            case 43:
                line.getBoolean(1);
                break;
            case 44:
                loadNamedResource(line.getString(1));
                break;
            case 46:
                unloadNamedResource(line.getString(1));
                break;
            case 47:
                int direction = line.getInt(1);
                line.getInt(2);
                line.getInt(3);
                if (!facingRight) {
                    maxPinned = direction;
                    // A direction of -1 is stored as 4.
                    if (direction == -1) maxPinned = 4;
                } else facingRight = false;
                break;
            case 48:
                int id = line.getInt(1);
                String label2 = line.getString(2);
                // Id 20 stores the argument as the script to save and always switches state.
                if(id==20){
                    savedScript = label2;
                    switchState(id);
                    setMode(4);
                }else {
                    if(label2!="")
                        setState(id, line.getBoolean(2));
                    else
                        switchState(id);
                }
                break;
            case 53:
                autoScroll = true;
                setMode(4);
                int[] pixel = toScreenPosition(line.getInt(1), line.getInt(2));
                setCamera(pixel[0], pixel[1], line.getInt(3), line.getInt(4), line.getBoolean(5));
                break;
            case 49:
                clearPinned();
                break;
            case 50:
                autoPlay = line.getInt(1) == 1;
                break;
            case 51:
                Sprite actor = getActor(findActorByName(line.getString(1)));
                actor.hp = actor.maxHp;
                break;
            case 52:
                autoScroll = true;
                setMode(4);
                setCamera(line.getInt(1), line.getInt(2), line.getInt(3), line.getInt(4), line.getBoolean(5));
                break;
            case 54:
                fxEnabled = line.getBoolean(1);
                break;
            case 55:
                isVibrating = line.getBoolean(1);
                break;
            case 56:
                maxPinned = line.getInt(1);
                break;
            case 57:
                levelNumber = line.getInt(1);
                // Level 6 also queues intro picture 2.
                if (levelNumber == 6) {
                    prepareImage(2);
                }
                System.out.println("第" + levelNumber + "关");
                break;
            case 58://sound on/off
                soundEnabled = line.getBoolean(1);
                break;
            case 60:
                paused = line.getBoolean(1);
                break;
            case 61:
                isWin = line.getBoolean(1);
                break;
            case 62:
                isLose = line.getBoolean(1);
                break;
            case 63:
                GameScreen.gameStarted = line.getBoolean(1);
                break;
            case 64:
                introStep = line.getInt(1);
                // Both fields take the same argument.
                baseSpeed = line.getInt(1);
                break;
            case 59:
                itemLimit = line.getInt(1);
                break;
            case 65:
                prepareImage(line.getInt(1));
                break;
            case 66:
                // Restores the base size and drops the background image so it can be collected.
                baseWidth = 320;
                baseHeight = 340;
                if(bgImage!=null){
                    bgImage=null;
                    System.gc();
                }
                break;
            case 67:
                hintShown = line.getBoolean(1);
            // Case 67 falls into default, whose return has the same effect as a break here.
            default:
                return;
        }
    }

    private static void prepareImage(int id){
        isControlsShown = true;
        imageId  = id;

    }
    public Image levelImage;


    public final void drawOverlay(Graphics g) {
        if ( !isControlsShown )return;
        // The counter rises on every call. The picture is handled for calls 1 to 30, and on call
        // 31 everything is reset. The call that loads the image returns without drawing. If
        // loading fails, each later call retries until the count passes 30.
        int x = imageTimer+=1;
        if ( x <= 30) {
            if ( levelImage == null) {
                int id = imageId;
                try {
                    levelImage = Image.createImage("/res/LEVEL/show/"+id+".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return;
            }
            GameScreen.dirtyFlag=true;
            // Subtraction binds tighter than >>, so y is (320 - height) / 2. For example, a
            // 100-pixel picture is drawn at y 110.
            g.drawImage(levelImage, 120, 320-levelImage.getHeight()>>1, Graphics.HCENTER|Graphics.TOP);
        } else {
            imageTimer= 0;
            isControlsShown=false;
            levelImage=null;
            System.gc();
        }
    }

    // Runs script lines until the variable left of the operator reaches the value right of it.
    private void jumpToLabel(String name) {
        // Unknown names run nothing and leave lastSavedIndex unchanged.
        if (!evaluateComparison(name)) return;
        int y = 0;
        String out = null;
        int x=0;
        for (int i=0; i<6; i++) {
            // The operator characters are tried in this list order, not by position. For "a<=b",
            // '=' is found first, which gives the variable "a<" and the right side "b".
            if ((x=name.indexOf("=!<>[]".charAt(i))) != -1) {
                out = name.substring(0, x);
                String right = name.substring(x + 1, name.length());
                if (findVariableIndex(right) != -1) {
                    y = getVariableValue(right);
                } else {
                    y = parseIntOrZero(right);
                }
                break;
            }
        }
        int i = lastSavedIndex + 1;
        // Whatever operator was found, lines keep running until the variable is at least y. The
        // executed lines are what change it.
        while (getVariableValue(out) < y) {
            ObjectList ev = (ObjectList) globalItemList.get(i);
            int opcode = ev.getInt(0);
            execute(ev);
            if (opcode == 13) {
                i = lastSavedIndex + 1;
            } else
                i++;
        }
        // Stores the last line run, so normal reading resumes at the next one.
        lastSavedIndex = i - 1;
    }

    public final void updateBullets() {
        if (!isAutoFire) return;
        // Post-decrement means a delay of 3 lets three calls pass, fires on the fourth, and leaves
        // delay at -1.
        if (delay-- > 0) return;
        dropPendingEvents();
        isAutoFire = false;
    }

    public ObjectList dropItemList ;
    public final void dialogKey(int key) {
        // Keys are ignored while no menu is open or while isJumping is set. Game over sets that
        // flag, and opcode 18 clears it when it opens a menu.
        if (dropItemList ==null||isJumping)return;
        // Key 1 or 2 on the keypad moves up and wraps from the first entry to the last.
        if (key == 1||key==Canvas.KEY_NUM2) {
            menuIndex = wrapIndex(menuIndex, dropItemList .size() - 1, -1);
            return;
        }if (key == 2||key==Canvas.KEY_NUM8) {
            menuIndex = wrapIndex(menuIndex, dropItemList .size() - 1, 1);
            return;
        }

        // Key 5, 6 or keypad 5 confirms. The index is written only if the variable exists, and the
        // menu always closes.
        if (key == 5||key==Canvas.KEY_NUM5||key==6) {
            if(findVariableIndex(menuTargetVar)>=0)
                setVariableValue(menuTargetVar, menuIndex);
            dropItemList =null;
            dropPendingEvents();
        }
    }

    /**
     * Wraps only past the end it moved toward. With max 2, stepping -1 from 0 gives 2, and
     * stepping 1 from 2 gives 0.
     */
    private static int wrapIndex(int index, int max, int step) {
        index += step;
        if (step < 0) {
            if (index < 0) index=max;
        } else {
            if (index > max) index=0;
        }
        return index;
    }

    public final void drawWeapon(Graphics g) {
        if (dropItemList != null) {
            clearScreen(g, 0);
            if (hudImage == null) {
                try {
                    hudImage = Image.createImage("/res/menubar.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // Same precedence as above: (320 - entries * lineHeight) / 2. For example, 3 entries
            // with a 16-pixel line give 136.
            int startY = 320 - dropItemList.size() * lineHeight >> 1;

            g.drawImage(hudImage, 120, startY, Graphics.HCENTER|Graphics.TOP);
            // The bar is drawn twice, stacked, to cover a taller list.
            g.drawImage(hudImage, 120, startY+hudImage.getHeight(), Graphics.HCENTER | Graphics.TOP);

            g.setColor(0xffffff);

            for (int idx = 0; idx < dropItemList.size(); idx++) {
                String name = dropItemList.getString(idx);
                // Centers each entry in a 240-pixel width.
                int x = 240 - menuFont.stringWidth(name) >> 1;
                drawText(g, dropItemList.getString(idx), x, startY + 4 + (lineHeight + 4) * idx, 0);
                if (menuIndex == idx) {
                    Image icon = (Image) loadResource(1);
                    // actionFrame % 4 moves the cursor 0 to 3 pixels left, so it shifts as the
                    // frame advances.
                    int iconX = x - ((Image) loadResource(1)).getHeight() + 2 - actionFrame % 4;
                    int iconY = startY - 4 + menuIndex * (lineHeight + 4) + (lineHeight >> 1);
                    int iconW = icon.getHeight();
                    int iconH = icon.getHeight();
                    int[] drawPos = anchorOffset(0, iconW, iconH);

                    drawTile(0, icon, iconX + drawPos[0], iconY - (iconH >> 3) + drawPos[1], 0, g, iconW, iconH);
                }

            }
        } else if (hudImage != null) {
            hudImage = null;
            System.gc();
        }
    }


    public final boolean updateTriggers() {
        boolean flag = false;
        if (currentMode == 5) {
            for (int i = 0; i < menuItems.size(); i++) {
                String[] entry = (String[]) menuItems.get(i);
                String label = entry[0];
                // Trigger types: 0 always, 1 actor reaches a column, 2 camera reaches a column or
                // row, 4 actor hit mask matches, 5 bossX matches. Any other type is skipped.
                int type = Integer.parseInt(entry[1]);
                ObjectList params = splitArgs(entry[3], "|");
                switch (type) {
                    case 5:
                        // After firing, currentLevel holds this same String object, so the
                        // identity test stops this entry firing again while it is current.
                        if (bossX == params.getInt(0) && currentLevel != label) {
                            currentLevel = label;
                            lastSavedIndex = 0;
                            switchScript(currentLevel);
                            flag = true;
                            clearKeys();
                            return flag;
                        }
                        break;
                    // Unlike the other types, this one does not return or call clearKeys.
                    // Later entries in the same pass can still fire and replace currentLevel.
                    case 0: // always
                        currentLevel = label;
                        lastSavedIndex = 0;
                        setMode(4);
                        switchScript(currentLevel);
                        dropPendingEvents();
                        flag = true;
                        break;

                    case 1: // actor reaches a column
                        Sprite sprite = getActor(findActorByName(params.getString(0)));
                        int[] screenPos = toCellIndex(sprite.screenX, sprite.screenY);
                        int x = params.getInt(1);
                        if (screenPos[0] == x) {
                            currentLevel = label;
                            lastSavedIndex = 0;
                            switchScript(currentLevel);
                            flag = true;
                            clearKeys();
                            return flag;
                        }
                        break;

                    case 2: // camera reaches a column or row
                        int[] cell = toCellIndex(cameraX, cameraY);
                        int x0 = params.getInt(0);
                        int x1 = params.getInt(1);
                        boolean flag2;
                        // A second value of -1 means match the column. Otherwise the first value
                        // must be -1 to match the row. If both are set, it never matches.
                        if (x1 == -1)
                            flag2 = cell[0] == x0;
                        else
                            flag2 = x0==-1?cell[1] == x1:false;
                        if (flag2) {
                            currentLevel = label;
                            lastSavedIndex = 0;
                            switchScript(currentLevel);
                            flag = true;
                            clearKeys();
                            return flag;
                        }
                        break;

                    case 4: // hit
                        boolean flag3 = false;
                        Sprite sprite2;
                        if ((sprite2 = getActor(findActorByName(params.getString(0)))) != null) {
                            short attr = (short) params.getInt(1);
                            if (attr == sprite2.hitMask)
                                flag3 = true;
                        }
                        if (flag3 && currentLevel != label) {
                            currentLevel = label;
                            lastSavedIndex = 0;
                            switchScript(currentLevel);
                            flag = true;
                            clearKeys();
                            return flag;
                        }
                        break;
                }
            }
        }
        return flag;
    }
    private void removeMenuItem(int target) {
        // -1 and -2 both clear every entry and restart the id counter.
        if (target == -1 || target == -2) {
            menuItems.clear();
            cooldown = 0;
            return;
        }
        // Searches from the newest entry and removes only the first match. An unknown id removes
        // nothing.
        for (int i = menuItems.size() - 1; i >= 0; i--) {
            String[] item = (String[]) menuItems.get(i);
            if (parseIntOrZero(item[4]) == target) {
                menuItems.remove(i);
                return;
            }
        }
    }

	
    static boolean pause	= false;
    /** 文本信息 */
	static String  textInfo = "恭喜通过";		
  
    private static ObjectList 			   scriptLines		= new ObjectList();		// 脚本行列表

    private static long			fixedOne			= 16777216L;	// 定点数的1(1<<24)
    // e的0到4次幂(定点数)
    private static long			expTable[]			= {fixedOne, 45605201L, 123967790L, 336979391L, 916004956L};

    private static String			musicLocations[]	= {"MUSIC/CG.mid", "MUSIC/title.mid", "MUSIC/1.mid", "MUSIC/2.mid", "MUSIC/3.mid",
            "MUSIC/4.mid", "MUSIC/5.mid", "MUSIC/6.mid"};
    private static boolean		isMusicOn			= true;

    private static int			scores[]			= {5000, 4000, 3000, 2000, 1000};
    private static int			sharedValue;

    // 删除menuItems中的某个item
    private void runWithValue(String name,int index) 
    {
        if(name == null || name.equals("")) 
        {
            removeMenuItem(index);
        }
        else 
        {
            String items[] = null;
            for(int i=menuItems.size()-1; i>=0; i--) 
            {
                items = (String[])menuItems.get(i);
                if(items[0].equals(name)) 
                {
                    menuItems.remove(i);
                    break;
                }
            }
        }
    }

    /** 
     * 向globalEffectList添加变量.
     * 
     * @return 操作成功返回true, 否则返回false
     * 				  
     */
    public final boolean defineConstant(String name, String value) 
    {
        // Names are compared without regard to case. A name that already exists is not
        // overwritten, and false is returned.
        int index = findVariableIndex(name);
        if(index == -1) 
        {
            String var[] = new String[2];
            var[0] = name;
            var[1] = String.valueOf(value);
            globalEffectList.add(var);
        } 
        else 
        {
            return false;
        }
        return true;
    }
	
   /**
    * 设置变量
    * @param name 变量名
    * @param value  新的值
    */
    private void setVariableValue(String name, int value) 
    {
        // The variable must exist, since its index is used directly.
        int index = findVariableIndex(name);
        Object var[] = (Object[])globalEffectList.get(index);
        var[1] = String.valueOf(value);
    }
        
    private static int parseKind(String str) 
    {
        int side = 2;
        // Only "l" or "L" gives 1; any other text gives 2.
        if(str.toLowerCase().compareTo("l") == 0) 
        {
            side = 1;
        }
        return side;
    }  

    /**
     * Handles a single "&&" or "||" only, and "&&" is looked for first. The character just before
     * the operator is dropped, so a space is expected there, as in "$a=1 && $b=2". An operator at
     * position 0 is not treated as one. If the test holds, execution jumps to gotoLabel and false
     * is returned. If it fails with a non-empty label, true is returned at once. Otherwise
     * lastSavedIndex is advanced to the next line with code 9 and true is returned; if no such
     * line exists, it ends at scriptLines.size() and false is returned.
     */
    private boolean testCondition(String expression, String gotoLabel) 
    {
        System.out.println(expression);
        int andIndex = expression.indexOf("&&");
        int orIndex = expression.indexOf("||");
        String temp1 = "", temp2 = "";
        if(andIndex > 0 || orIndex > 0) 
        {
            int opIndex = andIndex > 0 ? andIndex : orIndex;
            temp1 = expression.substring(0, opIndex-1).trim();
            temp2 = expression.substring(opIndex+2, expression.length()).trim();
        }
        boolean cond = false;
        if(andIndex > 0) 
        {
            cond = evaluateComparison(temp1) && evaluateComparison(temp2);
        } 
        else if(orIndex > 0) 
        {
            cond = evaluateComparison(temp1) || evaluateComparison(temp2);
        } 
        else 
        {
            cond = evaluateComparison(expression);
        }
        if(cond) 
        {
            findLabel(gotoLabel);
        } 
        else 
        {
            if(gotoLabel.length() > 0) 
            {
                	return true;
            }
            ObjectList line;
            int code;
            for(int i=lastSavedIndex; i<scriptLines.size(); i++) 
            {
                line = (ObjectList)scriptLines.get(i);
                code = line.getInt(0);
                // 指令码9:条件块结束
                if(code == 9) 
                {
                    	return true;
                }
                lastSavedIndex ++;
            }
        }
        return false;
    }
    
    /**
    * 求比较运算
    */
    private boolean evaluateComparison(String str) 
    {
        int opPos = -1;	
        // The operator characters are tried in the order = ! < > [ ], and the first one present
        // wins. So any text containing '=' is an equality test. Inequality is written with a
        // single '!', '[' means <= and ']' means >=. The left side is read as a variable (a
        // leading '$' is optional); the right side only as a literal, and a non-number there
        // counts as 0.
        for(int i=0; i<"=!<>[]".length(); i++) 
        {
            opPos = str.indexOf("=!<>[]".charAt(i));
            if(opPos != -1) 
            {
                int left = getVariableValue(str.substring(0, opPos));
                int right = parseIntOrZero(str.substring(opPos + 1, str.length()));
                switch(i) 
                {
                case 0:
                    return left == right;
                case 1:
                    return left != right;
                case 2:
                    return left < right;
                case 3:
                    return left > right;
                case 4:
                    return left <= right;
                default:
                    return left >= right;
                }
            }
        }
        return false;
    }
    
    /**
     * The match ignores case, and a label line's first item is the name followed by ':'. If
     * nothing matches, lastSavedIndex is unchanged.
     */
    private static void findLabel(String gotoLabel)  
    {
        for (int i = 0; i < scriptLines.size(); i++) 
        {
            ObjectList line = (ObjectList)scriptLines.get(i);
            String label = line.getString(0);
            label = label.toLowerCase();
            gotoLabel = gotoLabel.toLowerCase();
            if (label.equals(gotoLabel + ":")) 
            {
                lastSavedIndex = i;
                break;
            }
        }
    }
    
    /**
    * 执行算术运算表达式
    */
    private void handleNamed(String temp) 
    {
        // The target name, left of '=', must already exist through defineConstant.
        ObjectList list = null;
        list = splitArgs(temp, "=");
        String varName = list.getString(0).trim();
        int index = findVariableIndex(varName);
        String var[] = (String[])globalEffectList.get(index);
        // Only the first operator found in the order + - * / % is applied, so one operator per
        // expression, as in "x=$x+1". An operand is first read as a variable; if that yields 0 it
        // is parsed as a literal, so a variable holding 0 and the literal 0 give the same result.
        for(int i=0;i<"+-*/%".length();i++) 
        {
            int opPos = temp.indexOf("+-*/%".charAt(i));
            if(opPos >= 0) 
            {
                int ind = temp.indexOf('=');
                String left = temp.substring(ind + 1, opPos).trim();
                String right = temp.substring(opPos+1, temp.length()).trim();
                int a = getVariableValue(left);
                if(a == 0) 
                {
                    a = parseIntOrZero(left);
                }
                int b = getVariableValue(right);
                if(b == 0) 
                {
                    b = parseIntOrZero(right);
                }
                int result = 0;
                switch(i) 
                {
                case 0:
                    result = a + b;
                    break;
                case 1:
                    result = a - b;
                    break;
                case 2:
                    result = a * b;
                    break;
                case 3:
                    // Dividing by zero is treated as dividing by 1: "x=7/0" stores 7.
                    if(b == 0) 
                    {
                        b = 1;
                    }
                    result = a / b;
                    break;
                case 4:
                    // A zero divisor is taken as 1 here too: "x=7%0" stores 0.
                    if(b == 0) 
                    {
                        b = 1;
                    }
                    result = a % b;
                    break;
                }
                setVariableValue(var[0], result);
                break;
            }
        }
    }
   
    /***
     * 求变量所在索引
     */
    private static int findVariableIndex(String var) 
    {
        var = var.toLowerCase();
        String temp[] = null;
        for(int i=0;i<globalEffectList.size();i++) 
        {
            temp = (String[])globalEffectList.get(i);
            String tempStr = temp[0].toLowerCase();
            if(tempStr.equals(var)) 
            {
                return i;
            }
        }
        return -1;
    }
        
    /**
     * 获取变量值
     */
    private int getVariableValue(String var) 
    {
        // An unknown variable or a non-numeric value reads as 0.
        var = var.toLowerCase();
        if(var.charAt(0) == '$') 
        {
            var = var.substring(1);
        }
        String temp[] = null;
        for(int i=0;i<globalEffectList.size();i++) 
        {
            temp = (String[])globalEffectList.get(i);
            String tempStr = temp[0].toLowerCase();
            if(tempStr.compareTo(var) == 0) 
            {
                return parseIntOrZero(temp[1]);
            }
        }
        return 0;
    }
    
    /**
    * 把字符串以l进行分割
    */
  	private ObjectList splitArgs(String str, String l) 
    {
        String temp = "";
        String seps = "\"";

        // The separator is appended so the last field is also terminated by one.
        str = str + l;
		  
        ObjectList list = new ObjectList();
		  
        if(str.length() < 2)
        {
         	  list.add("");
        }
        
        else
        {
	         int index, count=0, lastIndex = 0;         
	         // A field that starts with a double quote runs to the next quote, so the separator
	         // may appear inside it. Skipping index+2 passes the closing quote and the separator
	         // after it. Example: a,"b,c",$x with "," gives ["a", "b,c", value of x].
	         while(count < str.length() && (index = str.indexOf(l, lastIndex)) >= 0) 
	         {
	             if(str.charAt(lastIndex) == seps.charAt(0)) 
	             {
	                 index = str.indexOf(seps, lastIndex+1);
	                 temp = str.substring(lastIndex+1, index);
	                 lastIndex = index+2;
	             } 
	             
	             else 
	             {
	                 temp = str.substring(lastIndex, index);
	                 lastIndex = index+1;
	             }
	             // A field starting with '$' is replaced by the variable's integer value as text.
	             if(temp.startsWith("$")) 
	             {
	                 temp = String.valueOf(getVariableValue(temp.substring(1)));
	             }
	             list.add(temp);
	             count ++;
	         }
        }
        
        
        return list;
	} 
    
    private static int countParts(String res, String ch) 
    {
        String temp = res;
        // Adds a trailing ch if missing, then counts ch after position 0, which gives the number
        // of fields. Example: "a,b" gives 2.
        if(!res.substring(res.length()-1).equals(ch)) 
        {
            temp += ch;
        }
        int occurrences = 0;
        int lastIndex = 0;
        while(lastIndex != -1) 
        {
            lastIndex = temp.indexOf(ch,lastIndex+1);
            if(lastIndex != -1) 
            {
                occurrences ++;
            }
        }
        return occurrences;
    }
    
    /**
    * 把字符串转换为整型数字
    */
    private static int parseIntOrZero(String number) 
    {
        try 
        {
            return Integer.parseInt(number);
        } 
        catch(Exception ex) 
        {
            return 0;
        }
    } 

    
    // 读取资源
    private static StringBuffer readScriptText(String fileName)
    {
     	DataInputStream dis = null;
        StringBuffer strBuf = new StringBuffer();
    
        try
        {
            dis = openResource("/res/" + fileName);
            // The resource layout is a short count, then that many UTF-16 chars, each stored as a
            // short. Any error returns null.
            int num = dis.readShort();
                                    
            for(int i = 0; i < num; i ++)
           strBuf.append((char)dis.readShort());
            
            dis.close();
                    
        }
        
        catch(Exception e)
        {
     	   strBuf = null;
        }
        
        return strBuf;
    } 


    private static void drawGlyphString(Image img, String str, int px, int py, int anchor, Graphics g, int digW, int digH, int space, int disLen ) 
    {         
        int capacity;
        int w, h; 
                
         w = digW;
         h = digH;
                
        	capacity = w + space;
        	StringBuffer destStr = new StringBuffer();
        	destStr.append(str);
        	if( destStr.length() < disLen ) 
        	{
                    for( int i = destStr.length(); i < disLen; i++ ) 
                    {
                        destStr.insert(0, "0");
                    }
                }
        
        	// The anchor offset is computed from the whole string width, length * capacity, and
        	// height h.
        	int offset[] = anchorOffset(0, destStr.length()*capacity, h);
     
        	// Without a glyph image the text is drawn plainly in red, at the same anchored
        	// position.
        	if(img == null) 
        	{
                    g.setColor(0xff0000);
                    drawText(g,str, px + offset[0], py + offset[1], 0);
        	    return;
        	}
      
        	for(int i=0; i<destStr.length(); i++)
        	{
                    int index = destStr.charAt(i);
                    
                    // Codes 48..57 ('0'..'9') map to glyphs 0..9: "7" is cut from x = 7*w. Letters
                    // of either case map to glyphs 0..25 from 'a' or 'A'. '.' uses glyph 36, ':'
                    // glyph 11 and '/' glyph 10. Each character advances by capacity = digW +
                    // space.
                    if((index > 47 ) & (index < 58))
                    {
                        index -= 48;
                        drawRegionFlipped(g, img, index*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                    }
                    else
                    {
                    
                        if(((index > 64 ) & (index < 91)) | ((index > 96 ) & (index < 123)))
                        {
                        
                            if((index > 96 ) & (index < 123))
                            {
                                index -= 'a';
                            }
                            else
                            {
                                
                                index -= 'A';
                            }
                            
                            drawRegionFlipped(g, img, index*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                            
                        }
                    
                        if(index == 46) 
                        {
                
                            index = 36;
                            drawRegionFlipped(g, img, 36*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                            
                        }
                    
                        if(index == 58) 
                        {
                    
                            index = 11;
                            drawRegionFlipped(g, img, 11*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                            
                        }
                    
                        if(index == 47)
                        {
                    
                            drawRegionFlipped(g, img, 10*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                            
                        }     
                    } 
                    
                }
                
     }

    public static void clearScreen(Graphics g, int color) 
    {
        g.setColor(color);
        // Always fills a fixed 240x340 area, whatever the canvas size.
        g.fillRect(0, 0, 240, 340);
    }
    

    private static byte[] readResourceBytes(String fileName) 
    {
        try 
        {
            DataInputStream dis = openResource("/res/" + fileName);
            int read;
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
             // Reads byte by byte until end of stream. Returns null on any error.
             while( (read = dis.read()) != -1 ) 
             {
                 bOut.write(read);
             }
            // 关闭输入流
            dis.close();
            return bOut.toByteArray();
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
            return null;
        }
    }
    
    
    
    /**  
    *获得int类型的数据  
    *@param byte[] buf 目标数据,int 目标数据偏移量  
    *@return int  是获取到的数据  
    **/  
    private static int readChunkSize(byte[] buf,int offset){   
       // Big-endian order: bytes 00 00 01 02 give 258.
       return ((buf[offset+0]&0xFF)<<24)  
        |((buf[offset+1]&0xFF)<<16)  
        |((buf[offset+2]&0xFF)<<8)  
        |((buf[offset+3]&0xFF<<0)) ;   
    }  
    
   /** 
     *  加载MUSIC 
     */ 
    final void loadMusicPlayers() 
    {
    	
    	 // A fresh array is made on every call, so players from an earlier call are no longer
    	 // referenced. A track that fails to load leaves its slot null, and the loop continues
    	 // with the next one.
    	 musicPlayers=new Player[musicLocations.length];
        for(int i=0;i<musicPlayers.length;i++) 
        {
            int position = i;
            if(musicPlayers == null ) 
            {
                musicPlayers = new Player[musicLocations.length];
             }
            if(musicPlayers[position] == null ) 
            {
                try 
                {
                    // 根据声音文件的位置获得输入流
                    DataInputStream dis = openResource("/res/" + musicLocations[position]);
                    // 根据不同的声音类型ID，调用Manager封装好的方法将声音数据流转换成可播放的Player
                    String mime = "audio/midi";
                    // The type is chosen by file extension; anything not ending in wav or mp3 is
                    // treated as MIDI.
                    if(musicLocations[position].toLowerCase().endsWith("wav")) 
                    {
                        mime = "audio/x-wav";
                    } 
                    else if(musicLocations[position].toLowerCase().endsWith("mp3")) 
                    {
                        mime = "audio/mpeg";
                    }
                    musicPlayers[position] = Manager.createPlayer(dis, mime);
                    musicPlayers[position].realize();

                } 
                catch(Exception ex) 
                {
                    ex.printStackTrace();
                }
            }
        }
    }

   
  /** 
     * @param musicID 要播放的 MUSIC 的ID 
     * @param count —— 播放MUSIC 的次数，-1 为无限循环
     */ 
    static void playMusic(int musicID,int count) 
    {
    
    	if(musicID > musicLocations.length - 1)
    		return;
    
        if(musicPlayers != null && musicPlayers[musicID] != null) 
        {
            if(currentPlayer != null ) 
            {
                try
                {
                    currentPlayer.stop();
                } 
                
                catch(IllegalStateException ex) 
                {
                    ex.printStackTrace();
                } 
                
                catch(MediaException ex) 
                {
                    ex.printStackTrace();
                }
            }
            // currentPlayer is switched even when music is off, so restoreMusic knows which track
            // to resume later.
            currentPlayer = musicPlayers[musicID];
        }
        
        if(musicOn == 0)
        	return;
        
        if(musicPlayers != null && currentPlayer != null ) 
        {
            // A track that is already playing is left running rather than restarted.
            if(currentPlayer.getState() == Player.STARTED ) 
            {
                // 当前MUSIC 已经播放，则返回
                return;
            }
            try 
            {
                if(currentPlayer != null) 
                {
                    try 
                    {
                        currentPlayer.stop();
                    } 
                    catch(IllegalStateException ex) 
                    {
                        ex.printStackTrace();
                    } 
                    catch(MediaException ex) 
                    {
                        ex.printStackTrace();
                    }
                }
                currentPlayer = musicPlayers[musicID];
                // MUSIC  的循环次数（形参）
                currentPlayer.setLoopCount(count);
                // 创建MUSIC 的音量控制器
                VolumeControl volumeControl = (VolumeControl)musicPlayers[musicID].getControl("VolumeControl");
                volumeControl.setLevel(GameScreen.volumeLevel);
                // 开始播放MUSIC 
                currentPlayer.start();
                // 保存MUSIC 的ID
                soundVolume = musicID;
            } 
            catch(Exception ex) 
            {
                ex.printStackTrace();
            }
        }
    }
    
    
   /** 
     * 停止播放MUSIC 
     */ 
    static void stopMusic(int musicID) 
    {
        try 
        {
            if( musicPlayers != null && musicPlayers[musicID] != null ) 
            {
                int state =  musicPlayers[musicID].getState();
                if( state == Player.STARTED ) 
                {
                    // 停止当前MUSIC 的播放
                    musicPlayers[musicID].stop();             
                    //再次播放时是否从头开始播放，如果为0就是从头开始
                   musicPlayers[musicID].setMediaTime(0); 
                }
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
        }
    }
    
  
  /** 
     * 恢复播放MUSIC 
     */ 
    public final void restoreMusic() 
    {
        if(currentPlayer==null)
        	return;
        	
        if(musicOn == 0) 
        {
            stopMusic(soundVolume);
        } 
        else if(currentPlayer != null) 
        {
            // 播放MUSIC
            playMusic(soundVolume, -1);
        }
    }
    

  
    /**
    *加载音效播放器的函数
    **/
    public final void loadSoundEffect(int sound ){
    
    	DataInputStream dis = null;
    	try{
    		
    		// Only 0 (thunder) and 1 (shoot) open a stream. Any failure is swallowed, and
    		// loopPlayer keeps its earlier player.
    		if (sound ==0){
    			
    			dis= openResource("/res/MUSIC/thunder.mp3");
    		}
    		else if (sound ==1){
    			
    			dis= openResource("/res/MUSIC/shoot.mp3");
    		}
    		
    		Player previous = loopPlayer;
    		loopPlayer= Manager.createPlayer(dis,"audio/mpeg");
		loopPlayer.realize();
		loopPlayer.prefetch();
		if (previous != null)
			previous.close();
		
    	}
    	
    	catch (Exception ex){
    	}
    }
   /**
    *从头开始播放音效的函数
    **/
    public final void playShot(){
    
    	try{
    		
    		// Stopping and rewinding first makes every call replay the effect from the start.
    		loopPlayer.stop();
    		loopPlayer.setMediaTime(0);
    		
    		//定义控制音量的Control数组
   		 audioControls = loopPlayer.getControls();
    		
    		// If several controls are VolumeControl, the last one found is used.
    		for(int i=0;i<audioControls.length;i++){
    		
    			if (audioControls[i]instanceof VolumeControl)
    				volumeControl = (VolumeControl)audioControls[i];
    		}
    		
    		volume=GameScreen.volumeLevel;
    		volumeControl.setLevel(volume);
    		
    		// The effect sounds only while music is enabled by both musicOn and isMusicOn.
    		if (musicOn != 0 && isMusicOn == true)
    			
    			loopPlayer.start();
    	}
    	
    	catch (Exception ex){
    	}
    	
    }

    //打开资源
    private static DataInputStream openResource(String name)
    {
  
    // A missing resource yields a stream that fails on its first read; callers catch that in their
    // exception handlers.
    return new DataInputStream("QN".getClass().getResourceAsStream(name));   
    }

    //关闭资源
    private static void closeStream(DataInputStream dis)
    {
     
        try 
        {   
        dis.close();
        // A garbage collection is requested right after the stream is closed.
        System.gc();
        }   
        
        catch(Exception e) 
        {
        }
    }

    /*****************************************************************************
     ****************************** 排行榜：开始********************************
     *****************************************************************************/
    /***
     * 从磁盘装入排名纪录
     */
    public final void loadRanking() 
    {
        // -1 means no rank was reached; otherwise it is the index of the new entry.
        rankIndex = -1;
        editing = false;
        RecordStore rs = null;
        try 
        {
            // Record 1 holds five ints, then five UTF names. If the store or record is missing,
            // the defaults in scores and names stay.
            rs = RecordStore.openRecordStore("zombraid".concat("Top"), true);
            byte[] recordByte = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream( recordByte ); 
            DataInputStream dis = new DataInputStream(bais);   
            for(int i=0;i<scores.length;i++) 
            {
                scores[i]=dis.readInt();
            }
            for(int i=0;i<names.length;i++) 
            {
                names[i]=dis.readUTF();
            }
        } 
        catch( Exception ex ) 
        {
        }
        try 
        {
            rs.closeRecordStore();
        } 
        catch( Exception ex ) 
        {
        }
        // 从分数表第一项开始进行分数比较
        for(int i=0; i<scores.length; i++) 
        {
            if(deathCount > scores[i]) 
            {
                // Only a strictly higher deathCount places, so a tie keeps the older entry. The
                // scan goes from first place down, since the table is ordered high to low.
                editing = true;
                rankIndex = i;
                break;
            }
        }
        if(editing) 
        {
            cursorCol = 0;
            // 从分数末项开始直到当前项进行分数交换，移动当前项后的所有项并取代前一项
            for(int i=scores.length-1;i>rankIndex;i--) 
            {
                int tempValue = scores[i];
                scores[i] = scores[i-1];
                scores[i-1] = tempValue;
                String tempValueName = names[i];
                names[i] = names[i-1];
                names[i-1] = tempValueName;
            }
            scores[rankIndex] = deathCount;
        }
    }

    private static boolean altNames = false;
    
    public int score;
    
    private static char[] codeBuffer = { 'A', 'A', 'A' };
    
    public int finalScore;
    
    public final void drawRanking(Graphics g, Image hud1, Image letterImage, Image digitImage, int selectedIndex) {
        g.setFont(defaultFont);
        g.setColor(0xFF0000);
        if (hud1 != null) {
            drawImageEx(g, hud1, 120, hud1.getHeight(), 0, 0x03);
        } else {
            drawText(g, labels[1], 120, 4, 17);
        }
        // Used as an x coordinate: 180 minus half the width of six '0' digits.
        int valueY = 180 - defaultFont.charWidth('0') * 6 / 2;
        // The name column starts three letter widths left of x=60.
        int nameStartX = 60 - defaultFont.charWidth('A') * codeBuffer.length;
        // Rows share 280 pixels, so with five entries each row is 56 pixels tall and row b sits at
        // y = 40 + 56*b.
        int itemSpanY = 280 / names.length;
        for (byte b = 0; b < names.length; b++) {
            // The row being entered draws codeBuffer instead of the stored name. The loop bound
            // comes from names[b], so stored names must be as long as codeBuffer (3).
            if (b == rankIndex) {
            // draw已输入的字母
            for (byte ix = 0; ix < names[b].length(); ix++) {
                if (letterImage != null) {
                    // letterImage is a strip of 26 equal-width glyphs, one per letter.
                    int w = letterImage.getWidth() / 26;
                    int h = letterImage.getHeight();
                    int x = nameStartX + ix * w;
                    int y = 40 + itemSpanY * b;
                    // Blinks the cursor letter. animFrame advances only on the cursor column, and
                    // the letter is hidden on every third such frame.
                    if (cursorCol != ix || animFrame++ % 3 != 0) {
                        char codeC = codeBuffer[ix];
                        StringBuffer sb = new StringBuffer();
                        sb.append(codeC);
                        drawGlyphString(letterImage, sb.toString(), x, y, 0, g, w, h, 0x01, -1);
                    }
                    continue;
                }
                if (cursorCol == ix && animFrame++ % 3 == 0) {
                    continue;
                }
                // Without a glyph strip, letters step by twice the width of 'A'.
                g.drawChar(codeBuffer[ix], nameStartX + (ix * defaultFont.charWidth('A') << 1), 40 + itemSpanY * b, 0x04 | 0x10);
            }
            } else {
                for (byte j = 0; j < names[b].length(); j++) {
                    if (letterImage != null) {
                    int glyphW = letterImage.getWidth() / 26;
                    int glyphH = letterImage.getHeight();
                    char ch = names[b].charAt(j);
                    StringBuffer sb = new StringBuffer();
                    sb.append(ch);
                    drawGlyphString(letterImage, sb.toString(), nameStartX + glyphW * j, 40 + itemSpanY * b, 0, g, glyphW, glyphH,
                            0x02, -1);
                    }
                    else {
                        g.drawChar(names[b].charAt(j),  nameStartX +  (j * defaultFont.charWidth('A') <<  1), 40 + itemSpanY * b, 0x04 | 0x10);
                    }
                }
            }
            if (digitImage != null) {
                // digitImage is a strip of ten equal-width digit glyphs.
                int glyphW = digitImage.getWidth() / 10;
                int glyphH = digitImage.getHeight();
                int value = rankScores[b];
                StringBuffer sb = new StringBuffer();
                sb.append(value);
                drawGlyphString(digitImage, sb.toString(), valueY, 40 + itemSpanY * b, 0, g, glyphW, glyphH, 
                    0x01, -1);
            } else {
                drawText(g, "" + rankScores[b], valueY, 40 + itemSpanY * b, 0x04 | 0x10);
            }
        }
    }
    
    public final void rankingKey(int keyCode) {
        switch (keyCode) {
                // Each action accepts a direction code or a digit key (2, 8, 4, 6 for up, down,
                // left, right, and 5 to confirm), the same pairs the isUpKey-style tests use.
                case 1:
                case Canvas.KEY_NUM2:
                    // Letters wrap around: up on 'A' gives 'Z', and down on 'Z' gives 'A'.
                    if (codeBuffer[cursorCol] == 'A') {
                        codeBuffer[cursorCol] = 'Z';
                        return;
                    }
                    codeBuffer[cursorCol]--;
                    return;
                case 2:
                case Canvas.KEY_NUM8:
                        if (codeBuffer[cursorCol] == 'Z') {
                          codeBuffer[cursorCol] = 'A';
                            return;
                    }
                        codeBuffer[cursorCol]++;
                    return;
                    case 3:
                    case Canvas.KEY_NUM4:
                        if (cursorCol <= 0) {
                            return;
                    }
                    cursorCol--;
                    return;
                    case 4:
                    case Canvas.KEY_NUM6:
                        if (cursorCol >= codeBuffer.length - 1) {
                            return;
                    }
                    cursorCol++;
                    return;
                    case 5:
                    case 6:
                    case 7:
                    case Canvas.KEY_NUM5:
                        // When not editing, the pending score is discarded without saving.
                        if (!editing) {
                        editing = false;
                            finalScore = 0;
                        } else {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < codeBuffer.length; i++) {
                                char ch = codeBuffer[i];
                                sb.append(ch);
                            }
                            // rankIndex is the rank slot being entered and must be 0..4 for names
                            // and rankScores. The entry overwrites that slot, and the table
                            // is saved before the state switch.
                            names[rankIndex] = new String(sb);
                            rankScores[rankIndex] = finalScore;
                            finalScore = 0;
                            saveScores();
                            editing = false;
                        }
                        switchState(2);
                        clearEntryState();
                        return;
            }
    }

    // 保存排名榜
    private static void saveScores() {
        // Record layout is the five ints first, then the five names as writeUTF strings, and any
        // reader must use the same order. Record 1 is replaced once it exists, so the store keeps
        // a single record.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        RecordStore rs = null;
        try {
            String name = "zombraid".concat("Top");
            rs = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < rankScores.length; i++) {
                out.writeInt(rankScores[i]);
            }
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
            }
            byte[] buffer = byteStream.toByteArray();
            if (rs.getNumRecords() > 0)
                rs.setRecord(1, buffer, 0, buffer.length);
            else
                rs.addRecord(buffer, 0, buffer.length);
            rs.closeRecordStore();
        } catch (Exception exception) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
    
    public final void drawMessages(Graphics g) {
        if (lastHint != null) {
            // Text is wrapped to 240 pixels with '^' passed as the break character. The box is one
            // line taller than the text.
            ObjectList displayLines = wrapText(lastHint, defaultFont, 240, '^');
            drawPanel(g, 120, 160, 240, GameCanvas.lineHeight * displayLines.size() + GameCanvas.lineHeight, null, GameCanvas.colorTable, true, 8, 8, 3);
            g.setColor(65280);
            for (int j = 0; j < displayLines.size(); j++) {
                drawText(g, displayLines.get(j).toString(), 120, 160 + j * GameCanvas.lineHeight, 0x01 | 0x02);
            }
            // The hint is cleared after displayLimit frames or on a select key, and pending events
            // are then dropped.
            if (displayTicks++ > displayLimit || isSelectKey(pressedKey)) {
                lastHint = null;
                displayTicks = 0;
                dropPendingEvents();
            }
        }
    }
    
    private static boolean isSameKey(int a, int b) {
        return a == b;
    }
    
    public static final boolean isSelectKey(int a) {
        // Code 6 is also the fire key, so a fire press counts as select too.
        if (!isSameKey(a, 5) && !isSameKey(a, Canvas.KEY_NUM5) && !isSameKey(a, 6)) {
            return false;
        }
        return true;
    }
    
    public static final boolean isBackKey(int a) {
        if (isSameKey(a, 7)) {
            return true;
        }
        return false;
    }
    
    public static final boolean isLeftSoftKey(int a) {
        if (isSameKey(a, 6)) {
            return true;
        }
        return false;
    }
    
    public static final boolean isUpKey(int a) {
        if (!isSameKey(a, 1) && !isSameKey(a, Canvas.KEY_NUM2)) {
            return false;
        }
        return true;
    }
    
    public static final boolean isDownKey(int a) {
        if (!isSameKey(a, 2) && !isSameKey(a, Canvas.KEY_NUM8)) {
            return false;
        }
        return true;
    }
    
    public static final boolean isLeftKey(int a) {
        if (!isSameKey(a, 3) && !isSameKey(a, Canvas.KEY_NUM4)) {
            return false;
        }
        return true;
    }
    
    public static final boolean isRightKey(int a) {
        if (!isSameKey(a, 4) && !isSameKey(a, Canvas.KEY_NUM6)) {
            return false;
        }
        return true;
    }
    
    /**
     * id is not used, so this always reports the width of resource slot 9.
     */
    public static int stripWidth(int id) {
        Image img = (Image) loadResource(9);
        return img.getWidth();
    }
    
    /**
     * id is not used, so this always reports the height of resource slot 9.
     */
    public static int stripHeight(int id) {
        Image img = (Image) loadResource(9);
        return img.getHeight();
    }
    
    public static Image getText(int id) {
        return (Image) loadResource(id);
    }

    private static Object loadResource(int slot) {
        String filename = resourceNames[slot];
        // Lazy per-slot cache: each file is loaded at most once until it is released.
        if (resourceCache[slot] == null) {
            // This compares references, not contents, so the substitution applies only when this
            // slot's name is the same String object as slot 78's. The alternate file is cached
            // under the requested slot, so the flag is read only on first load or after a release.
            if (GameScreen.hasEagle && filename == resourceNames[78]) {
                filename = resourceNames[218];
            }
            // Names matching none of these extensions, pak included, leave the slot null, and null
            // is returned.
            if (filename.toLowerCase().endsWith("png")) {
                resourceCache[slot] = loadImage(filename);
            } else if (filename.toLowerCase().endsWith("ani")) {
                resourceCache[slot] = loadAnimationCompact(filename);
            } else if (filename.toLowerCase().endsWith("pnc")) {
                // All lines but the last are hex RGB values taken as from/to pairs, and the last
                // line names the PNG to patch. An unpaired trailing value is ignored by the swap
                // loop.
                String[] pcInfo = readLines("/res/".concat(filename),
                        0x02);
                String animFilename = pcInfo[(pcInfo.length - 1)];
                int[] colorSwaps = new int[(pcInfo.length - 1)];
                for (int i = 0; i < colorSwaps.length; i++) {
                    String s = pcInfo[i].trim();
                    colorSwaps[i] = Integer.parseInt(s, 16);
                }
                byte[] data = readResourceBytes(animFilename);
                if (data != null && colorSwaps != null) {
                    // Find the PNG's PLTE chunk ('P', 'L', 'T', 'E')
                    int chunkPos;
                    // PNG chunks follow the 8-byte signature, and each is a 4-byte length, 4-byte
                    // type, the data, then a 4-byte CRC, so the next chunk starts size + 12 bytes
                    // on. The scan has no end check, so the data must contain a PLTE chunk.
                    for (chunkPos = 8; data[chunkPos + 4] != 80 || data[chunkPos + 5] != 76
                            || data[chunkPos + 6] != 84 || data[chunkPos + 7] != 69; chunkPos += readChunkSize(data,
                                    chunkPos) + 8 + 4) {
                    }
                    int chunkLength = readChunkSize(data, chunkPos);
                    int colorCount = chunkLength / 3;
                    int paletteStart = chunkPos + 8;
                    int crcPos = chunkPos + 8 + chunkLength;
                    // colorSwaps holds pairs of RGB values: replace each palette entry equal to
                    // the first value of a pair with the second one
                    for (int entry = 0, p = paletteStart; entry < colorCount; entry++, p += 3) {
                        for (int k = 0; k < colorSwaps.length >> 1; k++) {
                            int from = colorSwaps[k << 1];
                            if ((byte) (from >> 16) == data[p] && (byte) (from >> 8) == data[p + 1]
                                    && (byte) from == data[p + 2]) {
                                int to = colorSwaps[(k << 1) + 1];
                                data[p] = (byte) (to >> 16);
                                data[p + 1] = (byte) (to >> 8);
                                data[p + 2] = (byte) to;
                                // Stop at the first matching pair so a swapped colour is not
                                // swapped again by a later pair: pairs A to B and B to C turn A
                                // into B, not C.
                                break;
                            }
                        }
                    }
                    // Recompute the chunk's CRC-32 over its type and palette bytes
                    int crcStart = paletteStart - 4;
                    int crcLength = colorCount * 3 + 4;
                    // CRC-32 with the reflected polynomial, starting from all ones and inverted at
                    // the end. crcStart points at the type bytes, which PNG includes in the CRC,
                    // so the CRC must be rewritten after any palette swap.
                    int crc = -1;
                    int[] crcTable = new int[256];
                    for (int n = 0; n < crcTable.length; n++) {
                        int value = n;
                        for (int bit = 0; bit < 8; bit++) {
                            if ((value & 1) == 1) {
                                value = 0xedb88320 ^ value >>> 1;
                            } else {
                                value >>>= 1;
                            }
                        }
                        crcTable[n] = value;
                    }
                    for (int n = crcStart; n < crcLength + crcStart; n++) {
                        crc = crcTable[(crc ^ data[n]) & 0xff] ^ crc >>> 8;
                    }
                    crc = ~crc;
                    // The CRC is stored big-endian right after the palette data.
                    data[crcPos] = (byte) (crc >>> 24);
                    data[crcPos + 1] = (byte) (crc >> 16);
                    data[crcPos + 2] = (byte) (crc >> 8);
                    data[crcPos + 3] = (byte) crc;
                }
                resourceCache[slot] = Image.createImage(data, 0, data.length);
            } else if (filename.toLowerCase().endsWith("txt")) {
                resourceCache[slot] = readLines("/res/".concat(filename),
                        0x02);
            } else if (!filename.toLowerCase().endsWith("pak") && filename.toLowerCase().endsWith("bin2")) {
                System.out.println("resName =="+filename);
                resourceCache[slot] = loadAnimation(filename);
            }
        }
        return resourceCache[slot];
    }
    
    private static void loadNamedResource(String filename) {
        for (int i = 0; i < resourceNames.length; i++) {
            // Exact, case-sensitive match. Only the first slot with this name is loaded.
            if (resourceNames[i].compareTo(filename) == 0) {
                loadResource(i);
                return;
            }
        }
    }
    
    public static void loadAssets(int[] slots) {
        for (int i = 0; i < slots.length; i++) {
            loadResource(slots[i]);
        }
    }
    
    public static void loadAsset(int slot) {
        loadResource(slot);
    }
    
    public static void freeResources() {
        for (int i = 0; i < resourceCache.length; i++) {
            resourceCache[i] = null;
        }
        // Also drops GameScreen.resources, not just the slot cache.
        GameScreen.resources = null;
        System.gc();
    }
    
    public static void unloadAsset(int slot) {
        resourceCache[slot] = null;
        System.gc();
    }
    
    private static void unloadNamedResource(String name) {
        for (int i = 0; i < resourceNames.length; i++) {
            // Only the stored name is lowercased, so the argument must already be lowercase to
            // match. Only the first matching slot is released.
            if (resourceNames[i].toLowerCase().compareTo(name) == 0) {
                unloadAsset(i);
                return;
            }
        }
    }

    /**
     * Sorts a ascending and applies every swap to b as well, so b[i] stays paired with a[i]. b
     * must be at least as long as a, and a must be non-empty: with length 0, hi is -1 and the
     * first swap indexes -1.
     */
    public final void sortByKey(int[] a, int[] b) {
        quickSortAscending(a, b, 0, a.length - 1);
    }
    
    /**
     * Quicksort with the middle element as pivot, parked at hi while partitioning. The left part
     * recurses and the right part is handled by looping with a new lo. Parts of one element or
     * fewer are skipped.
     */
    private void quickSortAscending(int[] a, int[] b, int lo, int hi) {
        do {
            int pivotIndex = (lo + hi) / 2;
            swap(a, pivotIndex, hi);
            swap(b, pivotIndex, hi);
            int pivotValue = a[hi];
            int j = hi;
            int i = lo - 1;
            int[] aa = b;
            int[] bb = a;
            do {
                i++;
                if (bb[i] >= pivotValue) {
                    do {
                        // Keeps j from going below 0 when every element left of it is larger than
                        // the pivot.
                        if (j == 0) {
                            break;
                        }
                        j--;
                        if (bb[j] <= pivotValue) {
                            break;
                        }
                    } while (true);
                    swap(bb, i, j);
                    swap(aa, i, j);
                    // The pointers have crossed: undo the last swap, then move the pivot from hi
                    // to its final index i.
                    if (i >= j) {
                        swap(aa, i, j);
                        swap(bb, i, j);
                        pivotIndex = i;
                        swap(a, pivotIndex, hi);
                        swap(b, pivotIndex, hi);
                        if (pivotIndex - lo > 1) {
                            quickSortAscending(a, b, lo, pivotIndex - 1);
                        }
                        if (hi - pivotIndex > 1) {
                            lo = pivotIndex + 1;
                            break;
                        }
                        return;
                    }
                }
            } while (true);
        } while (true);
    }
    
    /**
     * Same scheme as quickSortAscending with the comparisons reversed, giving a in descending
     * order.
     */
    private void quickSortDescending(int[] a, int[] b, int lo, int hi) {
        do {
            int pivotIndex = (lo + hi) / 2;
            swap(a, pivotIndex, hi);
            swap(b, pivotIndex, hi);
            int pivotValue = a[hi];
            int j = hi;
            int i = lo - 1;
            int[] aa = b;
            int[] bb = a;
            do {
                i++;
                if (bb[i] <= pivotValue) {
                    do {
                        if (j == 0) {
                            break;
                        }
                        j--;
                        if (bb[j] >= pivotValue) {
                            break;
                        }
                    } while (true);
                    swap(bb, i, j);
                    swap(aa, i, j);
                    if (i >= j) {
                        swap(aa, i, j);
                        swap(bb, i, j);
                        pivotIndex = i;
                        swap(a, pivotIndex, hi);
                        swap(b, pivotIndex, hi);
                        if (pivotIndex - lo > 1) {
                            quickSortDescending(a, b, lo, pivotIndex - 1);
                        }
                        if (hi - pivotIndex > 1) {
                            lo = pivotIndex + 1;
                            break;
                        }
                        return;
                    }
                }
            } while (true);
        } while (true);
    }
    
    private static void swap(int[] array, int i, int j) {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }
    
    private int[] toScreenPosition(int x, int y) {
        int[] coor = new int[2];
        // Converts a cell to pixels at 16 per cell, plus half of mapRow or mapCol: x=2 with
        // mapRow=10 gives 32+5 = 37.
        coor[0] = (x << 4) + (mapRow >> 1);
        coor[1] = (y << 4) + (mapCol >> 1);
        return coor;
    }
    
    public static int[] toCellIndex(int x, int y) {
        int[] coor = new int[2];
        // Adds half a tile before dividing by 16, so a position maps to the nearest cell: x=23
        // gives (23+8)>>4 = 1 and x=24 gives 2. The shift by 4 assumes 16-pixel tiles.
        coor[0] = (x + (tileWidth >> 1) >> 4);
        coor[1] = (y + (tileHeight >> 1) >> 4);
        return coor;
    }
    static boolean exit = false;

    public int viewRange;

    private int gridOriginX;

    /**
     * Set to 4 or 2 on the kill paths of counter 6.
     */
    static int deathTimer = 0;

    /**
     * This copies the actors from index 1 onward, sorts them by their key, and tests each
     * non-player sprite against the player in that order.
     */
    void updateEntities() {

        ObjectList sortedActors = new ObjectList();
        for (int i = 1; i < actors.size(); i++) {
            sortedActors.add(getActor(i));
        }

        int listSize = sortedActors.size(); // 获取列表大小，避免重复调用size()
        int[] priorityKeys = new int[listSize]; // 存储排序键值（mode<<scaleX）
        int[] indexRef = new int[listSize];     // 存储Sprite索引引用（用于同步索引）

// 初始化数组，填充初始值
        for (int i = 0; i < listSize; i++) {
            Sprite sprite = (Sprite) sortedActors.get(i);
            // The sort key is mode shifted left by scaleX, for example mode 3, scaleX 2 gives 12.
            // Java uses only the low five bits of the shift count, and large shifts can overflow
            // into a negative key, which then sorts last.
            priorityKeys[i] = sprite.depth << sprite.scaleX; // 计算优先级键值
            // indexRef keeps each key tied to its sprite's position in sortedActors. The sort
            // moves both arrays together, and the loop below reads sprites through indexRef.
            indexRef[i] = i;                                // 初始索引等于当前位置
        }

// 按键值排序，indexRef 随之调整
        // With only the player in the scene there is nothing to sort; the sort of an empty range
        // would index -1.
        if (listSize > 1) quickSortDescending(priorityKeys, indexRef, 0, priorityKeys.length - 1);

// 按排序后的indexRef遍历sortedActors
        for (int i = 0; i < listSize; i++) {
            // 获取排序后的Sprite（indexRef[i]是排序后的原始索引）
            final Sprite sprite = (Sprite) sortedActors.get(indexRef[i]);

            // 跳过玩家Sprite的碰撞检测
            if (player == sprite) {
                // The player is never tested against itself.
                continue;
            }

            boolean collisionDetected = false;

            // 条件：碰撞待处理标志为true，且玩家的counter为0
            if (collisionPending && player.counter == 0) {
                // 计算玩家Sprite的碰撞区域
                int playerHitLeft = player.screenX + player.getPrimaryTile(0);
                int playerHitTop = player.screenY + player.getPrimaryTile(1);
                int playerHitWidth = Math.abs(player.getPrimaryTile(0) - player.getPrimaryTile(2));
                int playerHitHeight = Math.abs(player.getPrimaryTile(1) - player.getPrimaryTile(3));

                // 计算当前Sprite的碰撞区域
                int spriteHitLeft = Sprite.toLocalX(sprite.screenX) + sprite.getSecondaryTile(0);
                int spriteHitTop = Sprite.toLocalY(sprite.screenY) + sprite.getSecondaryTile(1);
                int spriteHitWidth = Math.abs(sprite.getSecondaryTile(0) - sprite.getSecondaryTile(2));
                int spriteHitHeight = Math.abs(sprite.getSecondaryTile(1) - sprite.getSecondaryTile(3));

                // 判断碰撞区域是否重叠（AABB碰撞检测）
                boolean isOverlapX = playerHitLeft <= spriteHitLeft + spriteHitWidth && playerHitLeft + playerHitWidth >= spriteHitLeft;
                boolean isOverlapY = playerHitTop <= spriteHitTop + spriteHitHeight && playerHitTop + playerHitHeight >= spriteHitTop;
                if (isOverlapX && isOverlapY) {
                    collisionDetected = true;
                    // Clearing the flag here stops every later sprite in this pass from being
                    // tested, so only the first overlapping sprite in sorted order is handled.
                    // Higher keys come first, so the sort order decides which sprite wins when the
                    // player overlaps several.
                    collisionPending = false;
                }
            }

            // 根据碰撞检测结果按Sprite的counter处理
            if (collisionDetected) {
                // The counter picks the reaction. A counter with no case does nothing here but
                // still reaches the hp check at the end.
                switch (sprite.counter) {
                    case 88:
                        applyStateChange(sprite, player, (short) 1);
                        break;
                    case 89:
                        // hp grows by 200 but is capped at 1024. Example: 800 becomes 1000,
                        // and 900 becomes 1024.
                        if (player.hp + 200 >= 1024) player.hp = 1024;
                        else player.hp += 200;
                        applyStateChange(sprite, player, (short) 1);
                        break;
                    case 90:
                        bonusActive = true;
                        savedMode = 30;
                        removeActor(findActorById(sprite.lastState));
                        break;
                    case 6:
                        if (sprite.tileY != 0) {
                            if (sprite.hitMask == 8 || sprite.hitMask == 15 || sprite.hitMask == 16
                                    ) {
                            }
                            else {
                                // Each hit lowers hp by player.damage. Example: 30 with damage
                                // 12 goes to 18, then 6, then -6, and only the third hit takes the
                                // state 8 branch.
                                sprite.hp -= player.damage;
                                if (sprite.hp <= 0) {
                                    applyStateChange(sprite, player, (short) 8);

                                    deathTimer = 4;
                                    bonusTimer = 0;
                                    // This break leaves the whole switch, so a finishing hit skips
                                    // the ammo and state 15 lines below.
                                    break;
                                } else {
                                    // A surviving sprite with hitMask 11 changes state only on
                                    // animation frames 26 or 27. Either way the break skips state
                                    // 15.
                                    if (sprite.hitMask == 11) {
                                        if (sprite.getAnimFrame() == 26 || sprite.getAnimFrame() == 27) {
                                            applyStateChange(sprite, player, (short) 8);
                                            deathTimer = 2;
                                        }
                                        break;
                                    }
                                }
                                // All other masks store hitMask in ammo before switching to state
                                // 15.
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 15);
                            }
                        } else {
                            if (sprite.hitMask == 8) {

                            } else {
                                // In these branches the state change comes before the hp
                                // reduction. Masks not listed here take no damage, yet still reach
                                // the zero check below.
                                if (sprite.hitMask == 0) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 12);

                                    sprite.hp -= player.damage;
                                } else if (sprite.hitMask == 5) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 14);

                                    sprite.hp -= player.damage;
                                } else if (sprite.hitMask == 9) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 15);

                                    sprite.hp -= player.damage;
                                } else if (sprite.hitMask == 3) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 13);

                                    sprite.hp -= player.damage;
                                } else if (sprite.hitMask == 7) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 14);

                                    sprite.hp -= player.damage;
                                } else if (sprite.hitMask == 11) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 15);

                                    sprite.hp -= player.damage;
                                }
                                // This check runs for every mask except 8, including masks that
                                // took no damage this hit.
                                if (sprite.hp <= 0) {
                                    applyStateChange(sprite, player, (short) 8);
                                    spawnEffect(sprite, 33);
                                }
                            }
                        }

                        break;

                    case 21:
                        if (sprite.hitMask != 2) {
                            applyStateChange(sprite, player, (short) 2);
                        }
                        break;

                    case 16:
                        if (sprite.hitMask == 0) {
                            applyStateChange(sprite, player, (short) 5);
                        } else if (sprite.hitMask == 2) {
                            applyStateChange(sprite, player, (short) 4);
                        }
                        break;
                    case 22:
                        if (sprite.hitMask == 0) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 23:
                        if (sprite.hitMask != 2) {
                            applyStateChange(sprite, player, (short) 2);
                        }
                        break;
                    case 24:
                        if (sprite.hitMask == 0) {
                            sprite.hp -= player.damage;
                            applyStateChange(sprite, player, (short) 1);
                        }
                        break;
                    case 25:
                        if (sprite.hitMask != 2) {
                            applyStateChange(sprite, player, (short) 2);
                        }
                        break;
                    case 27:
                        if (sprite.hitMask == 0) {
                            sprite.hp -= player.damage;
                            applyStateChange(sprite, player, (short) 1);
                        }
                        break;
                    case 29:
                        if (sprite.hitMask != 1) {
                            applyStateChange(sprite, player, (short) 1);
                        }
                        break;
                    case 34:
                        if (sprite.hitMask == 0) {
                            sprite.hp -= player.damage;
                            applyStateChange(sprite, player, (short) 1);
                        }
                        break;
                    case 35:
                        if (sprite.hitMask == 0) {
                            sprite.hp -= player.damage;
                            applyStateChange(sprite, player, (short) 1);
                        } else if (sprite.hitMask == 2) {
                            applyStateChange(sprite, player, (short) 3);
                        }
                        break;
                    case 38:
                        if (sprite.hitMask == 0) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        } else {
                            removeActor(findActorById(sprite.lastState));
                        }
                        break;
                    case 40:
                    case 42:
                    case 44:
                    case 45:
                    case 46:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                        if (sprite.hitMask == 0) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 1:
                        // The empty statement means hitMask 1 or a visible sprite takes no damage.
                        if (sprite.hitMask == 1 || sprite.visible);
                        else {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 2:
                        if (sprite.hitMask == 1 || sprite.hitMask == 2) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 3);
                            }
                        }
                        break;
                    case 3:
                        if (sprite.hitMask == 0 || sprite.hitMask == 1) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 2);
                            }
                        }
                        break;
                    case 4:
                        // frameIndex counts every hit on a hidden sprite, even when no damage
                        // follows.
                        if (!sprite.visible) {
                            frameIndex++;
                            // Damage only applies while hp is still positive. There is no
                            // zero check here, so state 1 is applied on every damaging hit.
                            if (sprite.hp > 0 && sprite.hitMask != 1) {
                                sprite.hp -= player.damage;
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 5:
                        if (!(sprite.hitMask == 3 || sprite.hitMask == 4)) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 3);
                            }
                        }
                        break;
                    case 7:
                        if (sprite.hitMask == 0 || sprite.hitMask == 3 || sprite.hitMask == 2) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 7);
                            }
                        } else if (sprite.hitMask == 1 || sprite.hitMask == 4 || sprite.hitMask == 6 || sprite.hitMask == 5 || sprite.hitMask == 9) {

                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 8);
                            }
                        }
                        break;
                    case 8:
                        if (sprite.hitMask != 2) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 2);
                            }
                        }
                        break;
                    case 9:
                        if (sprite.hitMask != 1) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 10:
                        if (sprite.hitMask != 2) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 2);
                            }
                        }
                        break;
                    case 11:
                        if (sprite.hitMask != 4) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 12:
                        if (sprite.hitMask != 5) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 5);
                            }
                        }
                        break;
                    case 13:
                        if (sprite.hitMask != 5) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 5);
                            }
                        }
                        break;
                    case 14:
                        if (sprite.hitMask != 4) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 17:
                        if (sprite.hitMask != 4) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 18:
                        if (sprite.hitMask != 2) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 2);
                            }
                        }
                        break;
                    case 19:
                        if (sprite.hitMask != 4) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 54:
                        if (sprite.getAnimFrame() != 25) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                sprite.setAnimFrame(sprite.getAnimFrame());
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 55:
                        if (sprite.getAnimFrame() != 25) {
                            sprite.hp -= player.damage;
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 100:
                        if (sprite.hitMask == 1) {
                            // 4 行 7 列的字母键盘，检查玩家落在哪个键上
                            for (int r = 0; r < 4; r++) {
                                for (int c = 0; c < 7; c++) {
                                    // A key accepts the player when screenX and screenY fall
                                    // within the key cell, widened by half of halfWidth and
                                    // halfHeight. Example: gridOriginX 20, buttonW 30, buttonX 24,
                                    // halfWidth 8 gives column 1 the range 46 to 78.
                                    if ((player.screenX >= gridOriginX + buttonW * c - (player.halfWidth >> 1) && player.screenX <= gridOriginX + buttonW * c + buttonX + (player.halfWidth >> 1)) && ((player.screenY >= gridOriginY + buttonH * r - (player.halfHeight >> 1) && player.screenY <= gridOriginY + buttonH * r + buttonY + (player.halfHeight >> 1)))) {
                                        spawnEffect(player, 26);

                                        // Each letter maps to a cell in a grid of cellSize steps:
                                        // A to G fill row 0, H to N row 1, O to T row 2 (six
                                        // cells), and U to Z row 3. Example: "J" gives (32, 16).
                                        if (textRows[r][c] == "A") {
                                            leftOffsetX = 0 * cellSize;
                                            leftOffsetY = 0 * cellSize;
                                        } else if (textRows[r][c] == "B") {
                                            leftOffsetX = 1 * cellSize;
                                            leftOffsetY = 0 * cellSize;
                                        } else if (textRows[r][c] == "C") {
                                            leftOffsetX = 2 * cellSize;
                                            leftOffsetY = 0 * cellSize;
                                        } else if (textRows[r][c] == "D") {
                                            leftOffsetX = 3 * cellSize;
                                            leftOffsetY = 0 * cellSize;
                                        } else if (textRows[r][c] == "E") {
                                            leftOffsetX = 4 * cellSize;
                                            leftOffsetY = 0 * cellSize;
                                        } else if (textRows[r][c] == "F") {
                                            leftOffsetX = 5 * cellSize;
                                            leftOffsetY = 0 * cellSize;
                                        } else if (textRows[r][c] == "G") {
                                            leftOffsetX = 6 * cellSize;
                                            leftOffsetY = 0 * cellSize;
                                        } else if (textRows[r][c] == "H") {
                                            leftOffsetX = 0 * cellSize;
                                            leftOffsetY = 1 * cellSize;
                                        } else if (textRows[r][c] == "I") {
                                            leftOffsetX = 1 * cellSize;
                                            leftOffsetY = 1 * cellSize;
                                        } else if (textRows[r][c] == "J") {
                                            leftOffsetX = 2 * cellSize;
                                            leftOffsetY = 1 * cellSize;
                                        } else if (textRows[r][c] == "K") {
                                            leftOffsetX = 3 * cellSize;
                                            leftOffsetY = 1 * cellSize;
                                        } else if (textRows[r][c] == "L") {
                                            leftOffsetX = 4 * cellSize;
                                            leftOffsetY = 1 * cellSize;
                                        } else if (textRows[r][c] == "M") {
                                            leftOffsetX = 5 * cellSize;
                                            leftOffsetY = 1 * cellSize;
                                        } else if (textRows[r][c] == "N") {
                                            leftOffsetX = 6 * cellSize;
                                            leftOffsetY = 1 * cellSize;
                                        } else if (textRows[r][c] == "O") {
                                            leftOffsetX = 0 * cellSize;
                                            leftOffsetY = 2 * cellSize;
                                        } else if (textRows[r][c] == "P") {
                                            leftOffsetX = 1 * cellSize;
                                            leftOffsetY = 2 * cellSize;
                                        } else if (textRows[r][c] == "Q") {
                                            leftOffsetX = 2 * cellSize;
                                            leftOffsetY = 2 * cellSize;
                                        } else if (textRows[r][c] == "R") {
                                            leftOffsetX = 3 * cellSize;
                                            leftOffsetY = 2 * cellSize;
                                        } else if (textRows[r][c] == "S") {
                                            leftOffsetX = 4 * cellSize;
                                            leftOffsetY = 2 * cellSize;
                                        } else if (textRows[r][c] == "T") {
                                            leftOffsetX = 5 * cellSize;
                                            leftOffsetY = 2 * cellSize;
                                        } else if (textRows[r][c] == "U") {
                                            leftOffsetX = 0 * cellSize;
                                            leftOffsetY = 3 * cellSize;
                                        } else if (textRows[r][c] == "V") {
                                            leftOffsetX = 1 * cellSize;
                                            leftOffsetY = 3 * cellSize;
                                        } else if (textRows[r][c] == "W") {
                                            leftOffsetX = 2 * cellSize;
                                            leftOffsetY = 3 * cellSize;
                                        } else if (textRows[r][c] == "X") {
                                            leftOffsetX = 3 * cellSize;
                                            leftOffsetY = 3 * cellSize;
                                        } else if (textRows[r][c] == "Y") {
                                            leftOffsetX = 4 * cellSize;
                                            leftOffsetY = 3 * cellSize;
                                        } else if (textRows[r][c] == "Z") {
                                            leftOffsetX = 5 * cellSize;
                                            leftOffsetY = 3 * cellSize;
                                        } else if (textRows[r][c] == "-") {
                                            // "-" clears the most recently filled slot first,
                                            // along with that slot's flag.
                                            if (nameSlots[2] != null) {
                                                nameSlots[2] = null;
                                                hasThirdTile = false;
                                            } else if (nameSlots[1] != null) {
                                                nameSlots[1] = null;
                                                boostActive = false;
                                            } else if (nameSlots[0] != null) {
                                                nameSlots[0] = null;
                                                hasFirstTile = false;
                                            }
                                        }
                                        // This check runs before the letter of the current press
                                        // is stored below. A third letter therefore fills slot 2
                                        // on one press, and the completion state 2 is applied on
                                        // the next key hit. The three slots stay filled after the
                                        // flags are reset here, so later letters find no empty
                                        // slot.
                                        if (nameSlots[2] != null) {
                                            System.out.println("OK");
                                            applyStateChange(sprite, player, (short) 2);
                                            hasFirstTile = false;
                                            boostActive = false;
                                            hasThirdTile = false;
                                        }
                                        // A letter goes into the first empty slot. Its cell
                                        // offsets are saved to leftDrawX/Y for slot 0, rightDrawX/Y for
                                        // slot 1, and rightOffsetX/Y for slot 2. When all three slots
                                        // are full the letter is dropped.
                                        if (!(textRows[r][c] == "-" || textRows[r][c] == "OK")) {
                                            if (nameSlots[0] == null) {
                                                nameSlots[0] = textRows[r][c];
                                                hasFirstTile = true;

                                                leftDrawX = leftOffsetX;
                                                leftDrawY = leftOffsetY;

                                            } else if (nameSlots[1] == null) {
                                                nameSlots[1] = textRows[r][c];
                                                boostActive = true;

                                                rightDrawX = leftOffsetX;
                                                rightDrawY = leftOffsetY;
                                            } else if (nameSlots[2] == null) {
                                                nameSlots[2] = textRows[r][c];
                                                hasThirdTile = true;

                                                rightOffsetX = leftOffsetX;
                                                rightOffsetY = leftOffsetY;
                                                break;
                                            }
                                        }
                                        System.out.println(nameSlots[0]);
                                        System.out.println(nameSlots[1]);
                                        System.out.println(nameSlots[2]);
                                        // This break leaves only the column loop, so later rows
                                        // are still tested.
                                        break;
                                    }

                                }

                            }
                        }
                        break;

                    case 94:
                        // Masks 8 to 14 ignore the hit. Masks 5 and 6 take damage but get no state
                        // change, and the zero check still runs for them.
                        if (!(sprite.hitMask == 8 || sprite.hitMask == 9 || sprite.hitMask == 10 || sprite.hitMask == 11 || sprite.hitMask == 12 || sprite.hitMask == 13 || sprite.hitMask == 14)) {
                            sprite.hp -= player.damage;
                            lastDirection = lastKind;
                            if (sprite.hitMask == 0) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 9);
                            }
                            if (sprite.hitMask == 1) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 10);
                            }
                            if (sprite.hitMask == 7) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 11);
                            }
                            if (sprite.hitMask == 2) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 12);
                            }
                            if (sprite.hitMask == 3) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 13);
                            }
                            if (sprite.hitMask == 4) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 14);
                            }

                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 8);
                                spawnEffect(sprite, 33);
                            }
                        }
                        break;
                    case 95:
                        if (sprite.hitMask == 3) {
                            sprite.hp -= player.damage;
                            System.out.println(sprite.hp);
                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 96:
                        // Masks 5 and 6 only advance bState and take no damage. The zero check
                        // still runs, so a sprite already at or below zero switches to state 11.
                        if (!(sprite.hitMask == 11 || sprite.hitMask == 13)) {
                            lastDirection = sprite.priority;
                            if (!(sprite.hitMask == 6 || sprite.hitMask == 5)) {
                                enemyPhase = 0;
                                applyStateChange(sprite, player, (short) 13);

                                sprite.hp -= player.damage;

                            } else {
                                bState += 1;
                            }

                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 11);
                            }
                        }
                        break;
                    case 97:
                        if (!(sprite.hitMask == 11 || sprite.hitMask == 10 || sprite.hitMask == 15 || sprite.hitMask == 9 || sprite.hitMask == 16 || sprite.hitMask == 17)) {
                            lastDirection = sprite.priority;

                            if (sprite.hitMask == 0) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 11);

                                sprite.hp -= player.damage;
                            } else if (sprite.hitMask == 1) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 10);

                                sprite.hp -= player.damage;
                            } else if (sprite.hitMask == 8) {
                                comboCount += 1;

                                // Every seventh mask-8 hit advances introStep, flips the layer mode,
                                // and resets the combo. The flip sends 2 to 1 and any other mode
                                // to 2. Example: mode 0 becomes 2.
                                if (!(comboCount < 7)) {
                                    introStep += 1;

                                    sprite.setLayerMode(
                                            sprite.getLayerMode() == 2 ? 1 : 2
                                    );
                                    comboCount = 0;
                                }
                            } else if (sprite.hitMask == 14 && (introStep != 8 && introStep != 29)) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 17);

                                sprite.hp -= player.damage;
                                comboCount += 1;

                                if (!(comboCount < 3)) {
                                    introStep += 1;

                                    sprite.setLayerMode(
                                            sprite.getLayerMode() == 2 ? 1 : 2
                                    );
                                    comboCount = 0;
                                }
                            } else {
                                // Any other mask still takes damage. Only masks 12 and 5 also
                                // switch to state 16.
                                if (sprite.hitMask == 12 || sprite.hitMask == 5) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 16);
                                }
                                sprite.hp -= player.damage;
                            }

                            if (sprite.hp <= 0) {
                                applyStateChange(sprite, player, (short) 9);
                            }
                        }
                        break;
                }

                // This runs after every collision, whichever counter matched. It adds 10 whenever
                // hp ends at or below zero, including sprites that were already at zero
                // before the hit and counters that never reduce hp. Example: three such hits
                // add 30. The keyboard counter 100 never adds.
                if (sprite.hp <= 0) {
                    if (!(sprite.counter == 100)) {
                        score += 10;
                    }
                }
            }

        }

    }

	/**
	 * Updates actor tile based on state change
	 */
	private void changeState(Sprite actor, short newState) {
		// actor must not be null. applyStateChange reads actor.hitMask before anything else, so a
		// null actor throws NullPointerException.
		applyStateChange(actor, null, newState);
	}

	/**
	 * Stores newState on the actor, resets its priority and shows the tile chosen for its counter
	 * and state. A state with no case for the actor's counter is still stored, but the tile is
	 * left unchanged.
	 */
	private void applyStateChange(Sprite newActor, Sprite targetActor, short newState) {
		// A request for the state the actor already holds does nothing. Priority is not reset and
		// the tile is not applied again, so calling this every frame with an unchanged state has
		// no effect.
		if (newActor.hitMask != newState) {
			// hitMask and priority are written before the tile lookup. A counter or state with no
			// case below still records the new state and resets priority to 0, but the actor keeps
			// its previous tile.
			newActor.hitMask = newState;
			newActor.priority = 0;
			// The outer switch on counter picks a table, and the inner switch maps the state to a
			// tile index. Most tables map state n to tile n. The exceptions either fold a state
			// back to tile 0 or reuse another tile. Every call passes the actor's own current
			// getLayerMode() back in, so only the tile index depends on the new state.
			switch (newActor.counter) {
			case 0:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 1:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				// State 2 shows tile 0 again, so it looks the same as state 0 and differs only in
				// the stored hitMask.
				case 2:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 2:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 3:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					// State 3 folds back to tile 0 rather than a tile of its own.
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 4:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					// State 2 folds back to tile 0.
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 5:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 6:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 5, newActor.getLayerMode(), true);
					break;
				case 6:
					updateActorTile(newActor, 6, newActor.getLayerMode(), true);
					break;
				case 7:
					updateActorTile(newActor, 7, newActor.getLayerMode(), true);
					break;
				case 8:
					updateActorTile(newActor, 8, newActor.getLayerMode(), true);
					break;
				case 9:
					updateActorTile(newActor, 9, newActor.getLayerMode(), true);
					break;
				case 10:
					updateActorTile(newActor, 10, newActor.getLayerMode(), true);
					break;
				case 11:
					updateActorTile(newActor, 11, newActor.getLayerMode(), true);
					break;
				case 12:
					updateActorTile(newActor, 12, newActor.getLayerMode(), true);
					break;
				case 13:
					updateActorTile(newActor, 13, newActor.getLayerMode(), true);
					break;
				case 14:
					updateActorTile(newActor, 14, newActor.getLayerMode(), true);
					break;
				case 15:
					updateActorTile(newActor, 15, newActor.getLayerMode(), true);
					break;
				// State 16 is accepted and stored, but it keeps whatever tile was showing before.
				case 16:
					break;
				}
				break;
			case 7:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 5, newActor.getLayerMode(), true);
					break;
				case 6:
					updateActorTile(newActor, 6, newActor.getLayerMode(), true);
					break;
				case 7:
					updateActorTile(newActor, 7, newActor.getLayerMode(), true);
					break;
				case 8:
					updateActorTile(newActor, 8, newActor.getLayerMode(), true);
					break;
				case 9:
					// For state 9 the tile comes from scaleY, not from the state. For example,
					// scaleY 1, 2 or 3 gives tile 4, scaleY 4 gives tile 1, and scaleY 5 gives
					// tile 2. Any other scaleY leaves the old tile in place, even though hitMask
					// already holds 9.
					if (newActor.scaleY == 1) {
						updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					} else if (newActor.scaleY == 2) {
						updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					} else if (newActor.scaleY == 3) {
						updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					} else if (newActor.scaleY == 4) {
						updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					} else if (newActor.scaleY == 5) {
						updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					}
					break;
				}
				break;
			case 8:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					// State 3 folds back to tile 0.
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 9:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 10:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 11:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					// State 5 folds back to tile 0.
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 12:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 5, newActor.getLayerMode(), true);
					break;
				case 6:
					// State 6 folds back to tile 0.
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 13:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 5, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 14:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 15:
				switch (newState) {
				// Only state 0 has a tile here. Any other state is stored in hitMask but keeps the
				// previous tile. The same holds for counters 28 and 53.
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 16:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 5, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 17:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 18:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 19:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 20:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 21:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					// The pending state is set to 7 both before and after the tile update. It is
					// already 7 while updateActorTile runs, and it is set to 7 again once that
					// call returns, whatever the call did to it. Keep both calls and keep their
					// order.
					newActor.setPendingState(7);
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					newActor.setPendingState(7);
					break;
				}
				break;
			case 22:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 23:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					// This follows the same pattern as counter 21. Pending state 7 is set on both
					// sides of the tile update, and state 2 still shows tile 0.
					newActor.setPendingState(7);
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					newActor.setPendingState(7);
					break;
				}
				break;
			case 24:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 25:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					// This uses the same two-sided pattern with pending state 6 instead of 7, and
					// state 2 shows tile 0.
					newActor.setPendingState(6);
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					newActor.setPendingState(6);
					break;
				}
				break;
			case 26:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 27:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				// State 3 shows tile 2, and state 2 has no case, so state 2 keeps the old tile.
				case 3:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 28:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 29:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 33:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				// Both states show tile 0 and differ only in hitMask. Counters 54, 89 and 101 do
				// the same.
				case 1:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 34:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 35:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 36:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 37:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 38:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 39:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 40:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 41:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 42:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 43:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 44:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 45:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 46:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 47:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 48:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 49:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 50:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 51:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 52:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 53:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 54:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 55:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				}
				break;
			// Counters 56, 57, 58, 88 and 90 record the state and reset priority but never change
			// the tile.
			case 56:
				break;
			case 57:
				break;
			case 58:
				break;
			case 88:
				break;
			case 89:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 90:
				break;
			case 91:
				// Counters 91, 92, 93 and 98 hand off to applyExtendedStateChange. By then hitMask
				// already holds newState and priority is already 0, so that method sees the new
				// state stored, not the old one.
				applyExtendedStateChange(newActor,newState);
				break;
				case 92:
				applyExtendedStateChange(newActor,newState);
				break;
				case 93:
				applyExtendedStateChange(newActor,newState);
				break;
			case 94:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				// State 5 reuses tile 4. State 6 has no case and keeps the previous tile.
				case 5:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 7:
					updateActorTile(newActor, 7, newActor.getLayerMode(), true);
					break;
				case 8:
					updateActorTile(newActor, 8, newActor.getLayerMode(), true);
					break;
				case 9:
					updateActorTile(newActor, 9, newActor.getLayerMode(), true);
					break;
				case 10:
					updateActorTile(newActor, 10, newActor.getLayerMode(), true);
					break;
				case 11:
					updateActorTile(newActor, 11, newActor.getLayerMode(), true);
					break;
				case 12:
					updateActorTile(newActor, 12, newActor.getLayerMode(), true);
					break;
				case 13:
					updateActorTile(newActor, 13, newActor.getLayerMode(), true);
					break;
				case 14:
					updateActorTile(newActor, 14, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 95:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 5, newActor.getLayerMode(), true);
					break;
				case 6:
					updateActorTile(newActor, 6, newActor.getLayerMode(), true);
					break;
				case 7:
					updateActorTile(newActor, 7, newActor.getLayerMode(), true);
					break;
				case 8:
					updateActorTile(newActor, 8, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 96:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 5, newActor.getLayerMode(), true);
					break;
				case 6:
					updateActorTile(newActor, 6, newActor.getLayerMode(), true);
					break;
				// States 7, 8 and 12 have no case and keep the previous tile. State 11 folds back
				// to tile 0.
				case 9:
					updateActorTile(newActor, 9, newActor.getLayerMode(), true);
					break;
				case 10:
					updateActorTile(newActor, 10, newActor.getLayerMode(), true);
					break;
				case 11:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 13:
					updateActorTile(newActor, 13, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 97:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				case 4:
					updateActorTile(newActor, 4, newActor.getLayerMode(), true);
					break;
				case 5:
					updateActorTile(newActor, 5, newActor.getLayerMode(), true);
					break;
				case 6:
					updateActorTile(newActor, 6, newActor.getLayerMode(), true);
					break;
				case 7:
					updateActorTile(newActor, 7, newActor.getLayerMode(), true);
					break;
				case 8:
					updateActorTile(newActor, 8, newActor.getLayerMode(), true);
					break;
				case 9:
					updateActorTile(newActor, 9, newActor.getLayerMode(), true);
					break;
				case 10:
					updateActorTile(newActor, 10, newActor.getLayerMode(), true);
					break;
				case 11:
					updateActorTile(newActor, 11, newActor.getLayerMode(), true);
					break;
				case 12:
					updateActorTile(newActor, 12, newActor.getLayerMode(), true);
					break;
				case 13:
					updateActorTile(newActor, 13, newActor.getLayerMode(), true);
					break;
				case 14:
					updateActorTile(newActor, 14, newActor.getLayerMode(), true);
					break;
				case 15:
					updateActorTile(newActor, 15, newActor.getLayerMode(), true);
					break;
				case 16:
					updateActorTile(newActor, 16, newActor.getLayerMode(), true);
					break;
				case 17:
					updateActorTile(newActor, 17, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 98:
				applyExtendedStateChange(newActor,newState);
			break;
			case 99:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				case 3:
					updateActorTile(newActor, 3, newActor.getLayerMode(), true);
					break;
				}
				break;
			case 100:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 1, newActor.getLayerMode(), true);
					break;
				case 2:
					updateActorTile(newActor, 2, newActor.getLayerMode(), true);
					break;
				}
				break;
			// Counters without a case, such as 30 to 32 and 59 to 87, fall out of the switch with
			// the state recorded and the tile unchanged.
			case 101:
				switch (newState) {
				case 0:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				case 1:
					updateActorTile(newActor, 0, newActor.getLayerMode(), true);
					break;
				}
				break;
			}
		}
	}
	/**
	 * Loaded once when the class initialises. fontHeight below is taken from it at that point and
	 * not refreshed.
	 */
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static int x = 0;

	/**
	 * Advances one frame of the behaviour script of the given sprite,
	 * chosen by its kind and its current sub-state.
	 */
	public final void updateState(Sprite sprite) {
		// The sprite's counter selects its kind and hitMask is its sub-state within that kind.
		// Most transitions wait for sprite.dirty, so a step set up on one frame takes effect on a
		// later one. Kinds with no case here are left untouched.
		switch (sprite.counter) {
		case 44:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(8);
					break;
				}
				break;
			}
			break;

		case 21:
			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 1);
				}
				break;

			case 1:
				if (sprite.dirty) {
					syncArmorBuy(sprite);
					removeActor(findActorById(sprite.lastState));
				}
				break;

			case 2:
				if (isOnScreen(sprite)) {
					spawnEffect(sprite, 33);
				}
				removeActor(findActorById(sprite.lastState));
				// return has the same effect as break here, since nothing follows the outer
				// switch.
				return;
			}
			break;

		case 27:
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.hp > 0) {
					if (sprite.dirty) {
						applyStateChange(sprite, null, (short) 0);
					}
				} else if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 3);
					return;
				}
				break;

			case 3:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 2);
				}
				break;

			case 2:
				removeActor(findActorById(sprite.lastState));
				break;
			}
			break;

		case 35:
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.hp > 0) {
					if (sprite.dirty) {
						applyStateChange(sprite, null, (short) 0);
					}
				} else if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 2);
				}
				break;
			}
			break;

		case 49:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(8);
					break;
				}
				break;
			}
			break;

		case 48:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(8);
					break;
				}
				break;
			}
			break;

		case 8:
			updateEnterWithPhase(sprite);
			break;

		case 23:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 1);
					spawnEffect(sprite, 26);

					if (isOnScreen(sprite)) {
						syncArmorBuy(sprite);
					}

					sprite.priority = 0;
				}
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(8);

					// priority was zeroed when this sub-state was entered, so removal waits at
					// least 12 frames after that. setPendingState(8) repeats on every dirty frame
					// until then.
					if (sprite.priority >= 12) {
						removeActor(findActorById(sprite.lastState));

					}
				}
				break;

			case 2:
				sprite.halfWidth = 63;
				sprite.halfHeight = 109;
				sprite.screenX += 30;
				sprite.screenY -= 30;

				if (!isOnScreen(sprite)) {
					removeActor(findActorById(sprite.lastState));
				}
				return;
			}
			break;

		case 95:
			updateIntro(sprite);
			break;

		case 17:
			updateEnemy3(sprite);
			break;

		case 90:
			break;

		case 14:
			if (!sprite.visible) {
				sprite.locked = false;
				sprite.priority++;

				switch (sprite.hitMask) {
				case 0:
					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 10;

						// Moving right, the signed distance from tileX is compared with tileY, the
						// patrol range. Moving left uses Math.abs, so either side can trigger.
						if (sprite.screenX - sprite.tileX > sprite.tileY) {
							changeState(sprite, (short) 1);
						}

						// halfWidth >> 1 is half of halfWidth. For example, with halfWidth 57 the
						// sprite is removed once its local x reaches 240 + 28 = 268.
						if (Sprite.toLocalX(sprite.screenX) - (sprite.halfWidth >> 1) >= 240) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}

					sprite.screenX -= 10;

					if (Math.abs(sprite.screenX - sprite.tileX) > sprite.tileY) {
						changeState(sprite, (short) 1);
					}

					// Leaving to the left is tested on the raw local x, with no width margin.
					if (Sprite.toLocalX(sprite.screenX) <= 0) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 1:
					if (sprite.dirty) {
						changeState(sprite, (short) 2);
						sprite.priority = 0;
					}
					break;

				case 2:
					if (sprite.dirty) {
						changeState(sprite, (short) 3);
						sprite.priority = 0;
					}
					break;

				case 3:
					// priority was reset to 0 on entering this sub-state. The effect fires on
					// frame 25, if on screen, and the exit follows on frame 30.
					if (sprite.priority == 25) {
						if (isOnScreen(sprite)) {
							spawnEffect(sprite, 26);

							syncArmorBuy(sprite);
						}

					} else if (sprite.priority == 30) {
						changeState(sprite, (short) 5);
						sprite.priority = 0;
					}

					break;

				case 4:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 5:
					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 30;

						if (!isOnScreen(sprite)) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}

					sprite.screenX -= 30;

					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			} else {
				// While visible, the sprite is locked, its frame counter stops, and only the
				// leaving sub-state 4 is handled.
				sprite.locked = true;

				switch (sprite.hitMask) {
				case 4:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			}
			break;

		case 15:
			switch (sprite.hitMask) {
			case 0:
				sprite.screenY -= 10;

				if (Sprite.toLocalY(sprite.screenY) <= 0) {
					removeActor(findActorById(sprite.lastState));
				}
				break;
			}
			break;

		case 37:
			// priority serves as a one-shot flag here. The 4-pixel shift happens on the first
			// update only, because priority is never reset in this kind.
			if (sprite.priority == 0) {
				sprite.screenX -= 4;
				sprite.priority = 1;
			}

			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 1);
				}
				break;
			}
			break;

		case 41:
			sprite.priority++;

			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					sprite.screenY += 72;
					applyStateChange(sprite, null, (short) 1);
				}
				break;

			case 1:
				if (sprite.dirty) {
					spawnEffect(sprite, 19);
					removeActor(findActorById(sprite.lastState));
				}
				break;
			}

			break;

		case 40:
			sprite.priority++;

			// tileY picks the variant. Variant 1 never leaves sub-state 0 here. The other variants
			// move on after exactly 150 frames.
			if (sprite.tileY == 1) {
				switch (sprite.hitMask) {
				case 1:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			} else if (sprite.tileY == 2) {
				switch (sprite.hitMask) {
				case 0:
					if (sprite.priority == 150) {
						applyStateChange(sprite, null, (short) 1);
					}
					break;

				case 1:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			} else {
				switch (sprite.hitMask) {
				case 0:
					if (sprite.priority == 150) {
						applyStateChange(sprite, null, (short) 1);
					}
					break;

				case 1:
					if (sprite.dirty) {
						spawnEffect(sprite, 41);
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			}

			break;

		case 42:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				// nextInt() % 2 lies in -1..1, so after Math.abs the result is 0 or 1, about even
				// odds. Taking the remainder first keeps Integer.MIN_VALUE away from Math.abs.
				int i = Math.abs(random.nextInt() % 2);
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 2);

					if (i == 1) {
						spawnEffect(sprite, 89);
					}
				}
				break;

			case 2:
				if (sprite.dirty) {
					sprite.setPendingState(5);

				}
				break;
			}

			break;

		case 88:
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(4);
					// nextInt() % 3 lies in -2..2 and Math.abs folds it to 0..2. Only a remainder
					// of 0 gives 0, so 1 and 2 each come up about twice as often as 0: roughly 1/5
					// no effect, 2/5 effect 90, 2/5 effect 89.
					int i = Math.abs(random.nextInt() % 3);

					if (i == 1) {
						spawnEffect(sprite, 90);
					} else if (i == 2) {
						spawnEffect(sprite, 89);
					}
					removeActor(findActorById(sprite.lastState));
				}
				break;
			}
			break;

		case 89:
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				sprite.screenX += 30;
				sprite.screenY -= 30;

				if (!isOnScreen(sprite)) {
					removeActor(findActorById(sprite.lastState));
				}
				break;
			}
			break;

		case 91:
			updateCharge(sprite);
			break;

		case 24:
			updateEnemy(sprite);
			break;

		case 26:
			updateEnemy2(sprite);
			break;

		case 36:
			// isHardMode is static and only ever set to true in this method. The offset is applied
			// once to the first kind-36 sprite updated after class load, and later ones skip it.
			if (!isHardMode) {
				sprite.screenX -= 6;
				sprite.screenY -= 8;

				isHardMode = true;
			}

			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(6);
					applyStateChange(sprite, null, (short) 2);
				}
				break;
			}
			break;

		case 2:
			if (sprite.active) {
				if (!sprite.visible) {
					sprite.priority++;

					switch (sprite.hitMask) {
					case 0:
						if (sprite.dirty) {
							changeState(sprite, (short) 1);
							sprite.priority = 0;
						}
						break;

					case 1:
						if (sprite.priority == 20) {
							changeState(sprite, (short) 2);
							sprite.priority = 0;
						}
						break;

					// The off-screen test comes first, so a sprite that has left the screen is
					// removed without spawning effect 54.
					case 2:
						if (!isOnScreen(sprite)) {
							removeActor(findActorById(sprite.lastState));
							break;
						}

						if (sprite.dirty) {
							spawnEffect(sprite, 54);

							changeState(sprite, (short) 4);
						}
						break;

					case 3:
						if (!isOnScreen(sprite)) {
							removeActor(findActorById(sprite.lastState));
							break;
						}

						if (sprite.dirty) {
							sprite.setPendingState(14);
							removeActor(findActorById(sprite.lastState));
						}
						break;

					case 4:
						if (sprite.dirty) {
							sprite.setPendingState(2);
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}
				} else {
					switch (sprite.hitMask) {
					case 3:
						if (!isOnScreen(sprite)) {
							removeActor(findActorById(sprite.lastState));
							break;
						}

						if (sprite.dirty) {
							sprite.setPendingState(14);
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}
				}
			}

			break;

		case 1:
			sprite.priority++;

			if (!sprite.visible) {
				switch (sprite.hitMask) {

				case 0:
					if (Math.abs(sprite.screenX - sprite.tileX) > sprite.tileY) {
						if (sprite.priority == 30) {
							changeState(sprite, (short) 2);
							spawnEffect(sprite, 54);

						}
						break;
					}

					sprite.priority = 0;

					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 2;

						if (!isOnScreen(sprite)) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}

					sprite.screenX -= 2;

					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 1:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 2:
					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 2;

						if (!isOnScreen(sprite)) {
							removeActor(findActorById(sprite.lastState));
						}

						return;
					}

					sprite.screenX -= 2;

					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
					}

					break;
				}

			}
			break;

		case 3:
			sprite.priority++;

			if (!sprite.visible) {
				switch (sprite.hitMask) {
				case 0:
					if (sprite.tileY > 30) {
						if (sprite.priority == 1) {
							// tileY << 4 is tileY * 16. The sprite starts 100 below that line and
							// rises 23 per frame until it is at or above it. With tileY = 40 the
							// target is 640, the start is 740, and it stops at 625, past the line.
							sprite.screenY = (sprite.tileY << 4) + 100;
						}

						if (sprite.screenY > sprite.tileY << 4) {
							sprite.screenY -= 23;
							break;
						}

						if (sprite.priority >= 50) {
							changeState(sprite, (short) 1);
							sprite.priority = 0;
						}
						break;
					}

					// With tileY of 30 or less the sprite starts at a fixed 420 and rises 23 a
					// frame while above 297. It goes 420, 397, ..., 305, 282 and settles at 282,
					// not exactly 297.
					if (sprite.priority == 1) {
						sprite.screenY = 420;
					}

					if (sprite.screenY > 297) {
						sprite.screenY -= 23;
						break;
					}

					if (sprite.priority >= 50) {
						changeState(sprite, (short) 1);
						sprite.priority = 0;
					}
					break;

				case 1:
					if (sprite.dirty) {
						// hitGate is a shared field on this canvas, not per sprite. Once one kind-3
						// or kind-18 sprite fires, it is set to 2 and blocks the others until some
						// sprite sets it back to 1.
						if (isOnScreen(sprite) && hitGate == 1) {
							spawnEffect(sprite, 26);
							syncArmorBuy(sprite);
							hitGate = 2;
						}

						if (sprite.priority >= 20) {
							changeState(sprite, (short) 3);
							sprite.priority = 0;
							hitGate = 1;
						}
					}
					break;

				case 2:
					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
						break;
					}

					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 3:
					sprite.screenY += 50;

					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			} else {
				switch (sprite.hitMask) {
				case 2:
					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
						break;
					}

					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			}
			break;

		case 11: {
			int range = sprite.tileY;

			if (!sprite.visible) {
				sprite.priority++;

				switch (sprite.hitMask) {
				case 0:
					sprite.halfWidth = 47;
					sprite.halfHeight = 40;
					sprite.tileY = range;

					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 5;

						if (sprite.screenX - sprite.tileX > sprite.tileY) {
							applyStateChange(sprite, null, (short) 1);
						}

						if (Sprite.toLocalX(sprite.screenX) - (sprite.halfWidth >> 1) >= 240) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}

					sprite.screenX -= 5;

					if (Math.abs(sprite.screenX - sprite.tileX) > sprite.tileY) {
						applyStateChange(sprite, null, (short) 1);
						// After the range is exceeded, tileX moves to the current x, so the next
						// leg is measured from here. The rightward branch above does not move
						// tileX.
						sprite.tileX = sprite.screenX;
					}

					if (Sprite.toLocalX(sprite.screenX) <= 0) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 1:
					sprite.halfWidth = 38;
					sprite.halfHeight = 61;

					if (sprite.priority >= 40 && sprite.dirty) {
						applyStateChange(sprite, null, (short) 2);
						sprite.priority = 0;
					}
					break;

				case 2:
					sprite.halfWidth = 38;
					sprite.halfHeight = 61;

					if (sprite.dirty) {
						applyStateChange(sprite, null, (short) 3);
						sprite.priority = 0;
					}
					break;

				case 3:
					sprite.halfWidth = 38;
					sprite.halfHeight = 61;

					// Same 25/30 timing as kind 14. priority was cleared by the transition into
					// sub-state 3.
					if (sprite.priority == 25) {
						if (isOnScreen(sprite)) {
							spawnEffect(sprite, 26);
							syncArmorBuy(sprite);
						}
					} else if (sprite.priority == 30) {
						changeState(sprite, (short) 5);
						sprite.priority = 0;
					}
					break;

				case 4:
					sprite.halfWidth = 38;
					sprite.halfHeight = 61;

					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 5:
					sprite.halfWidth = 47;
					sprite.halfHeight = 40;

					// The static x is shared state. When it equals 6, this sprite is removed
					// instead of moving.
					if (x == 6) {
						removeActor(findActorById(sprite.lastState));
						break;
					}

					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 25;

						if (!isOnScreen(sprite)) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}

					sprite.screenX -= 25;

					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			} else {
				switch (sprite.hitMask) {
				case 4:
					sprite.halfWidth = 38;
					sprite.halfHeight = 61;

					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			}
			break;
		}

		case 12:
			if (!sprite.visible) {
				sprite.locked = false;
				sprite.priority++;

				switch (sprite.hitMask) {
				case 0:
					sprite.halfWidth = 57;
					sprite.halfHeight = 91;
					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 15;

						if (sprite.screenX - sprite.tileX > sprite.tileY) {
							changeState(sprite, (short) 1);
							// Rebases tileX so each patrol leg is measured afresh from where the
							// last one ended.
							sprite.tileX = sprite.screenX;
						}

						if (Sprite.toLocalX(sprite.screenX)
								- (sprite.halfWidth >> 1) >= 240) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}

					sprite.screenX -= 15;

					if (Math.abs(sprite.screenX - sprite.tileX) > sprite.tileY) {
						changeState(sprite, (short) 1);
						sprite.tileX = sprite.screenX;
					}

					if (Sprite.toLocalX(sprite.screenX) <= 0) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 1:
					sprite.halfWidth = 57;
					sprite.halfHeight = 91;

					if (sprite.priority >= 40 && sprite.dirty) {
						changeState(sprite, (short) 2);
						sprite.priority = 0;
					}

					break;

				case 2:
					sprite.halfWidth = 48;
					sprite.halfHeight = 87;

					if (sprite.dirty) {
						changeState(sprite, (short) 3);
						sprite.priority = 0;
					}

					break;

				case 3:
					sprite.halfWidth = 53;
					sprite.halfHeight = 92;

					if (sprite.dirty) {
						if (isOnScreen(sprite)) {
							changeState(sprite, (short) 4);
							sprite.priority = 0;
						} else {
							removeActor(findActorById(sprite.lastState));
						}
					}

					break;

				case 4:
					sprite.halfWidth = 46;
					sprite.halfHeight = 94;

					if (sprite.getAnimFrame() == 7) {
						spawnEffect(sprite, 23);
					}

					if (sprite.dirty) {
						changeState(sprite, (short) 6);

					}

					break;

				case 6:
					sprite.halfWidth = 57;
					sprite.halfHeight = 91;

					if (sprite.getLayerMode() == 2) {
						// In this sub-state, layer mode 2 moves left, the opposite of sub-state 0.
						sprite.screenX -= 25;

						if (Sprite.toLocalX(sprite.screenX) <= 0) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}

					sprite.screenX += 25;

					if (Sprite.toLocalX(sprite.screenX)
							- (sprite.halfWidth >> 1) >= 240) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 5:
					sprite.halfWidth = 46;
					sprite.halfHeight = 94;

					if (sprite.dirty) {
						sprite.setPendingState(13);
						removeActor(findActorById(sprite.lastState));
					}

					break;
				}
			} else {

				// While visible, the sprite stays unlocked only when the static x is 1.
				if (x == 1) {
					sprite.locked = false;
				} else {
					sprite.locked = true;
				}

				switch (sprite.hitMask) {
				case 5:
					sprite.halfWidth = 46;
					sprite.halfHeight = 94;

					if (sprite.dirty) {
						sprite.setPendingState(13);
						removeActor(findActorById(sprite.lastState));
					}

					break;
				}

			}
			break;

		case 4:
			updateWalk(sprite);
			break;

		case 5:
			if (!sprite.visible) {
				sprite.locked = false;
				sprite.priority++;

				switch (sprite.hitMask) {
				case 0:
					// The next sub-state is picked only when the animation frame is 0. scaleY 0
					// selects sub-state 1, any other value sub-state 2.
					if (sprite.getAnimFrame() == 0) {
						if (sprite.scaleY == 0) {
							changeState(sprite, (short) 1);
							sprite.priority = 0;
						} else {
							changeState(sprite, (short) 2);
							sprite.priority = 0;
						}
					}
					break;

				case 1:
					// Off screen, the sprite waits for dirty and then leaves, so it never fires
					// the frame-30 effect.
					if (!isOnScreen(sprite)) {
						if (sprite.dirty) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}
					if (sprite.priority == 30) {
						spawnEffect(sprite, 26);

						syncArmorBuy(sprite);
						changeState(sprite, (short) 4);
					}
					break;

				case 2:
					if (!isOnScreen(sprite)) {
						if (sprite.dirty) {
							removeActor(findActorById(sprite.lastState));
						}
						break;
					}

					if (sprite.dirty) {
						spawnEffect(sprite, 23);

						changeState(sprite, (short) 4);
					}

					break;

				case 3:
					if (sprite.dirty) {
						sprite.setPendingState(8);
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 4:
					if (sprite.dirty) {
						sprite.setPendingState(11);
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			} else {
				sprite.locked = true;

				switch (sprite.hitMask) {
				case 3:
					if (sprite.dirty) {
						sprite.setPendingState(8);
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			}

			break;

		case 45:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(5);
					removeActor(findActorById(sprite.lastState));
				}
				break;
			}
			break;

		case 50:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(12);
				}
				break;
			}
			break;

		case 16:
			updateMinion(sprite);
			break;

		case 18:
			if (!sprite.visible) {
				sprite.priority++;

				switch (sprite.hitMask) {
				case 0:
					if (sprite.tileY > 30) {
						if (sprite.priority == 1) {
							sprite.screenY = (sprite.tileY << 4) + 100;
						}

						if (sprite.screenY > sprite.tileY << 4) {
							sprite.screenY -= 30;
							break;
						}

						if (sprite.priority >= 20) {
							changeState(sprite, (short) 1);
							sprite.priority = 0;
						}
						break;
					}

					if (sprite.priority == 1) {
						// Same rise as kind 3 but 20 per frame with a 296 limit. It goes 420, 400,
						// ..., 300, 280 and stops at 280.
						sprite.screenY = 420;
					}

					if (sprite.screenY > 296) {
						sprite.screenY -= 20;
						break;
					}

					if (sprite.priority >= 20) {
						changeState(sprite, (short) 1);
						sprite.priority = 0;
					}
					break;

				case 1:
					if (sprite.dirty) {
						// Shares hitGate with kind 3, so the two kinds gate each other's effect.
						if (isOnScreen(sprite) && hitGate == 1) {
							spawnEffect(sprite, 26);
							syncArmorBuy(sprite);
							hitGate = 2;
						}

						if (sprite.priority >= 20) {
							changeState(sprite, (short) 3);
							sprite.priority = 0;
							hitGate = 1;
						}
					}
					break;

				case 2:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
						// hitGate is set back to 1 when this sprite leaves, so the next sprite that
						// reads it can fire again.
						hitGate = 1;
					}
					break;

				case 3:
					sprite.screenY += 40;

					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
						hitGate = 1;
					}
					break;
				}
			}
			break;

		case 33:
			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 1);
				}
				break;

			case 1:
				removeActor(findActorById(sprite.lastState));
				break;
			}
			break;

		case 7:
			updateAttack(sprite);
			break;

		case 101:
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				removeActor(findActorById(sprite.lastState));
				break;
			}

			break;

		case 0:
			updateSprite(sprite);
			break;

		case 93:
			updateCharge(sprite);
			break;

		case 54:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					syncArmorBuy(sprite);
					sprite.setPendingState(25);
					removeActor(findActorById(sprite.lastState));
				}
				break;

			case 1:
				sprite.screenX += 30;
				sprite.screenY -= 30;

				if (!isOnScreen(sprite)) {
					removeActor(findActorById(sprite.lastState));
				}

				break;
			}
			break;

		case 98:
			updateCharge(sprite);
			break;

		case 55:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					if (isOnScreen(sprite)) {
						syncArmorBuy(sprite);
					}
					sprite.setPendingState(25);
					removeActor(findActorById(sprite.lastState));
				}
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(28);
					removeActor(findActorById(sprite.lastState));
				}
				break;
			}
			break;

		case 25:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 1);
					spawnEffect(sprite, 26);

					if (isOnScreen(sprite)) {
						syncArmorBuy(sprite);
					}

					sprite.priority = 0;
				}
				break;

			case 1:
				if (sprite.dirty) {
					// priority was zeroed on entering sub-state 1, so the sprite lingers at least
					// 12 frames.
					if (sprite.priority >= 12) {
						removeActor(findActorById(sprite.lastState));
					}
				}
				break;

			case 2:
				sprite.screenX += 30;
				sprite.screenY -= 30;

				if (!isOnScreen(sprite)) {
					removeActor(findActorById(sprite.lastState));
				}
				return;
			}
			break;

		case 97:
			runIntroSequence(sprite);
			break;

		case 29:
			sprite.priority++;

			if (sprite.active) {
				switch (sprite.hitMask) {
				case 0:
					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 17;
					} else {
						sprite.screenX -= 17;
					}

					if (sprite.dirty) {
						sprite.setPendingState(5);

						// setPendingState(5) is called on every dirty frame. Removal waits until
						// 20 frames have counted.
						if (sprite.priority >= 20) {
							syncArmorBuy(sprite);
							removeActor(findActorById(sprite.lastState));
						}
					}
					break;

				case 1:
					if (sprite.getLayerMode() == 2) {
						sprite.screenX += 17;
					} else {
						sprite.screenX -= 17;
					}

					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			} else {
				switch (sprite.hitMask) {
				case 0:
					if (sprite.dirty) {
						sprite.setPendingState(5);

						if (sprite.priority >= 20) {
							syncArmorBuy(sprite);

							removeActor(findActorById(sprite.lastState));
						}
					}

					break;

				case 1:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			}

			break;

		case 10:
			updateEnter(sprite);
			break;

		case 38:
			break;

		case 39:
			break;

		case 9:
			updateBasic(sprite);
			break;

		case 28:
			sprite.priority++;

			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					sprite.setPendingState(1);

					if (sprite.priority >= 12) {
						applyStateChange(sprite, null, (short) 1);
					}

				}
				break;

			case 1:
				// This sub-state is removed on its first frame. priority is cleared before
				// syncArmorBuy is called.
				sprite.priority = 0;
				removeActor(findActorById(sprite.lastState));
				syncArmorBuy(sprite);
				break;
			}
			break;

		case 47:
			sprite.priority++;

			switch (sprite.hitMask) {
			case 0:
				// The extra increment takes priority from 0 to 2 on the first frame. The equality
				// test below can therefore match a scaleY of 2 or more, and it matches only once.
				if (sprite.priority == 1) {
					sprite.priority++;
				}

				if (sprite.priority == sprite.scaleY) {
					applyStateChange(sprite, null, (short) 1);
				}

				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(7);
				}
				break;
			}

			break;

		case 51:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(7);
				}
				break;
			}

			break;

		case 43:
			sprite.priority++;

			switch (sprite.hitMask) {
			case 0:
				if (sprite.priority == 1) {
					sprite.screenY += sprite.tileY;
				}

				break;

			case 1:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 2);
					break;
				}
				break;

			case 2:
				sprite.setPendingState(4);
				break;
			}

			break;

		case 34:
			switch (sprite.hitMask) {
			case 1:
				if (sprite.dirty) {
					removeActor(findActorById(sprite.lastState));
				}
				break;

			case 0:
				if (!isOnScreen(sprite)) {
					removeActor(findActorById(sprite.lastState));
				}
				break;
			}
			break;

		case 13:
			sprite.priority++;
			if (!sprite.visible) {
				switch (sprite.hitMask) {

				case 0:
					if (sprite.dirty) {
						changeState(sprite, (short) 1);
						sprite.priority = 0;
					}
					break;

				case 1:
					if (sprite.dirty) {
						spawnEffect(sprite, 25);
						changeState(sprite, (short) 2);
						sprite.priority = 0;
					}
					break;

				case 2:
					sprite.screenY++;

					// The sprite sinks one pixel per frame and is removed at local y 320.
					// Sub-state 4 allows it down to 470.
					if (Sprite.toLocalY(sprite.screenY) >= 320) {
						removeActor(findActorById(sprite.lastState));
					}

					if (sprite.dirty) {
						changeState(sprite, (short) 3);
					}
					break;

				case 3:
					sprite.screenY++;

					if (Sprite.toLocalY(sprite.screenY) >= 320) {
						removeActor(findActorById(sprite.lastState));
					}

					if (sprite.dirty) {
						changeState(sprite, (short) 4);
					}
					break;

				case 4:
					sprite.screenY++;

					if (Sprite.toLocalY(sprite.screenY) >= 470) {
						removeActor(findActorById(sprite.lastState));
					}

					break;

				case 5:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			}
			break;

		case 52:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(9);
				}
				break;
			}
			break;

		case 99:
			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 1);
				}
				break;

			case 1:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 2);
				}
				break;

			case 2:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 3);
				}
				break;

			case 3:
				removeActor(findActorById(sprite.lastState));
				break;
			}
			break;

		case 100:
			switch (sprite.hitMask) {
			case 0:
				if (sprite.dirty) {
					applyStateChange(sprite, null, (short) 1);
				}
				break;

			case 1:
				break;

			case 2:
				if (sprite.dirty) {
					removeActor(findActorById(sprite.lastState));
				}
				break;
			}

			break;

		case 46:
			sprite.priority++;
			switch (sprite.hitMask) {
			case 0:
				break;

			case 1:
				if (sprite.dirty) {
					sprite.setPendingState(9);
				}
				break;
			}
			break;

		case 53:
			sprite.priority++;
			break;

		case 6:
			// tileY 0 selects the AI routine. Any other value uses the plain boss update.
			if (sprite.tileY == 0) {
				updateBossAi(sprite);
			} else {
				updateBoss(sprite);
			}
			break;

		case 92:
			updateCharge(sprite);
			break;

		case 22:
			switch (sprite.hitMask) {
			case 0:
				// Holds the sprite's x at 190 or more while in sub-state 0.
				if (sprite.screenX < 190) {
					sprite.screenX = 190;
				}
				break;
			}
			break;

		case 56:
			sprite.priority++;

			// The first frame after priority starts at 0 applies the tileY and 7-pixel offsets
			// once. Later frames only count.
			if (sprite.priority == 1) {
				sprite.screenX += sprite.tileY;
				sprite.screenY += 7;
			}

			break;

		case 57:
			sprite.priority++;

			// One-time horizontal offset by tileY, on the first frame only.
			if (sprite.priority == 1) {
				sprite.screenX += sprite.tileY;
			}
			break;

		case 94:
			updateSpecialActor(sprite);
			break;

		case 96:
			runWanderSequence(sprite);
			break;

		case 58:
			sprite.priority++;

			// One-time vertical offset by tileY, on the first frame only.
			if (sprite.priority == 1) {
				sprite.screenY += sprite.tileY;
			}
			break;

		case 19:
			sprite.priority++;
			if (!sprite.visible) {
				switch (sprite.hitMask) {
				case 0:
					if (sprite.priority >= 20) {
						changeState(sprite, (short) 3);
						sprite.priority = 0;
					}
					break;

				case 1:
					// This kind moves right when the layer mode is 1, unlike the kinds above that
					// test for mode 2.
					if (sprite.getLayerMode() == 1) {
						sprite.screenX += 5;
					} else {
						sprite.screenX -= 5;
					}

					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
					}
					break;

				case 2:
					if (sprite.dirty) {
						changeState(sprite, (short) 1);
						break;
					}
					break;

				case 3:
					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
						break;
					}

					if (sprite.dirty) {
						spawnEffect(sprite, 26);
						syncArmorBuy(sprite);
						sprite.priority = 0;
						changeState(sprite, (short) 2);
					}

					break;

				case 4:
					if (sprite.dirty) {
						sprite.setPendingState(11);
						removeActor(findActorById(sprite.lastState));
					}
					break;
				}
			} else if (sprite.hitMask == 4 && sprite.dirty) {
				sprite.setPendingState(11);
				removeActor(findActorById(sprite.lastState));
			}

			break;
		}
	}

    static boolean isReady = false;
    static boolean isStarted = false;
    static String passMessage = "恭喜通过";
    public static final int[] colorPalette = new int[] {
            0, 0, 0, 1464650
    };
    public static final int bigFontHeight = GameCanvas.defaultFont.getHeight();
    public int mode;
    public static int fireMode = 0;

    /**
     * 更新玩家精灵：死亡处理、移动、射击与状态切换
     *
     * @param sprite
     */
    private void updateSprite( Sprite sprite ) {
        if ( sprite.hp<=0 ) {
            this.setMode( 3 );
            this.handleTransition( 5 );
            // The reset block runs once per game over, because gameOver is cleared inside it. The
            // death transition above still runs on every update while hp stays at or below
            // zero.
            if ( gameOver ) {
                isJumping = true;
                this.mode = 0;
                this.setState( 18, true );
                gameOver = false;
                this.armorChanged = false;
                this.burstDuration = 6;
                this.hasFirstTile = false;
                this.boostActive = false;
                this.hasThirdTile = false;
                // nameSlots must already hold an array of at least three entries.
                this.nameSlots[0] = this.nameSlots[1] = this.nameSlots[2] = null;
                hintShown = false;
            }
        } else if ( !sprite.visible ) {
            GameCanvas game;
            boolean flashing;
            if ( hintShown ) {
                game = this;
                flashing = false;
                game.isFlashing = flashing;
            } else if ( currentKey == '*' ) {
                game = this;
                if ( !isFlashing ) {
                    flashing = true;
                } else {
                    flashing = false;
                }
                game.isFlashing = flashing;
            }
            // The counter is static and advances every update while the player is not visible.
            // With burstInterval 5, burstReady is set on every fifth update.
            if ( ++burstCounter>=burstInterval ) {
                burstCounter = 0;
                burstReady = true;
            }
            // itemLimit is used as the per-update movement step for the edge moves below.
            int itemLimit = GameCanvas.itemLimit;
            Sprite effect = sprite;
            GameCanvas canvas = this;
            if ( isSelectKey( pressedKey ) ) {
                pressedKey = 1000;
                // With fireMode 0 every accepted key fires. Otherwise a shot needs an armed burst
                // and burstReady, which limits firing to once per burstInterval updates.
                if ( fireMode!=0 ) {
                    if ( canvas.burstActive&&canvas.burstReady ) {
                        canvas.burstReady = false;
                        canvas.fireBurst();
                        collisionPending = true;
                        if ( canvas.bonusFire ) {
                            canvas.spawnEffect( effect, 99 );
                        }
                        // savedMode counts the burst shots left. At zero it becomes -1 and the
                        // burst ends, unless isLevelClear is set, which rearms the burst with
                        // burstDuration shots.
                        if ( --savedMode==0 ) {
                            savedMode = -1;
                            canvas.burstActive = false;
                            if ( isLevelClear ) {
                                canvas.burstActive = true;
                                savedMode = canvas.burstDuration;
                            }
                        }
                    }
                } else {
                    collisionPending = true;
                    canvas.fireBurst();
                }
            }
            // '#' arms a burst of burstDuration shots, which is 6 after the reset at 82.
            if ( currentKey=='#' ) {
                pressedKey = 1000;
                canvas.burstActive = true;
                savedMode = canvas.burstDuration;
            }
            if ( canvas.bonusActive ) {
                collisionPending = true;
                if ( canvas.bonusFire ) {
                    canvas.spawnEffect( effect, 99 );
                }
                // The bonus path decrements the same savedMode as the burst path, so both running
                // in one update use up the shared count twice as fast.
                if ( --savedMode==0 ) {
                    canvas.bonusActive = false;
                }
            }
            if ( !canvas.isFlashing ) {
                // Steps by itemLimit toward the top margin of half of halfHeight. On overshoot it
                // adds that margin back rather than clamping. For example, with halfHeight 20
                // (margin 10) and screenY 25, the step gives 5, and the correction gives 15.
                if ( keyUp&&effect.screenY>( effect.halfHeight>>1 ) ) {
                    effect.screenY -= itemLimit;
                    if ( effect.screenY<( effect.halfHeight>>1 ) ) {
                        effect.screenY += ( effect.halfHeight>>1 );
                    }
                }
                if ( keyDown&&effect.screenY<320-( effect.halfHeight>>1 ) ) {
                    effect.screenY += itemLimit;
                    if ( effect.screenY>320-( effect.halfHeight>>1 ) ) {
                        effect.screenY -= ( effect.halfHeight>>1 );
                    }
                }
                if ( keyLeft&&effect.screenX>( effect.halfWidth>>1 ) ) {
                    effect.screenX -= itemLimit;
                    if ( effect.screenX<( effect.halfWidth>>1 ) ) {
                        effect.screenX += ( effect.halfWidth>>1 );
                    }
                }
                // The right bound is 240 minus the full halfWidth. The other three edges use half
                // of halfWidth or halfHeight.
                if ( keyRight&&effect.screenX<240-effect.halfWidth ) {
                    effect.screenX += itemLimit;
                    if ( effect.screenX>240-effect.halfWidth ) {
                        effect.screenX -= ( effect.halfWidth>>1 );
                    }
                }
            }
            // Only hitMask 0 and 1 react here. A pending collision is consumed by one
            // updateEntities call and a move to state 1.
            switch ( sprite.hitMask ) {
                case 0: {
                    if ( collisionPending ) {
                        this.updateEntities();
                        collisionPending = false;
                        int nextState = 1;
                        Sprite target = sprite;
                        GameCanvas owner = this;
                        owner.applyStateChange( target, null, (short) nextState );
                    }
                    sprite.priority = 0;
                }
                    return;
                case 1: {
                    if ( collisionPending ) {
                        this.updateEntities();
                        collisionPending = false;
                        int nextState = 1;
                        Sprite target = sprite;
                        GameCanvas owner = this;
                        owner.applyStateChange( target, null, (short) nextState );
                    }
                    // A dirty sprite returns to state 0 and discards any collision still pending.
                    if ( sprite.dirty ) {
                        int nextState = 0;
                        Sprite target = sprite;
                        GameCanvas owner = this;
                        owner.applyStateChange( target, null, (short) nextState );
                        collisionPending = false;
                    }
                }
                    return;
                default: {
                }
                    return;
            }
        }
    }

    /**
     * 生成子弹或爆炸精灵，并初始化位置与命令
     *
     * @param sprite
     * @param eventId
     */
    private void spawnEffect( Sprite sprite, int eventId ) {
        // Burst shots are spaced 13 pixels apart by the shot count left. The caller at 120 runs
        // before the decrement at 122, so savedMode 6 gives 65, then 52, 39 and so on. With
        // savedMode at -1 the offset is -26.
        this.lastShotTime = ( savedMode-1 )*13;
        this.createDialogue( eventId, 0, 0, 2, null );
        GameCanvas game = this;
        Sprite effect;
        ( effect = this.getActor( this.actors.size()-1 ) ).alignTo( sprite, 0, 40 );
        // An eventId with no case keeps only the default (0, 40) alignment and gets no state
        // change.
        switch ( eventId ) {
            default: {
            }
                return;
            case 19: {
                effect.alignTo( sprite, 0, -40 );
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 21: {
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 41: {
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 33: {
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 23: {
                if ( sprite.counter==4 ) {
                    effect.alignTo( sprite, 0, 70 );
                    int nextState = 0;
                    Sprite target = effect;
                    GameCanvas canvas = this;
                    canvas.applyStateChange( target, null, (short) nextState );
                } else {
                    int nextState = 0;
                    Sprite target = effect;
                    GameCanvas canvas = this;
                    canvas.applyStateChange( target, null, (short) nextState );
                }
            }
                return;
            case 25: {
                effect.alignTo( sprite, 0, 95 );
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 89: {
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 90: {
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 28: {
                // Copies the source's facing: layer mode 2 stays 2, and any other mode becomes 1.
                if ( sprite.getLayerMode()==2 ) {
                    effect.setLayerMode( 2 );
                } else {
                    effect.setLayerMode( 1 );
                }
                if ( sprite.counter==6 ) {
                    effect.damage = 20;
                } else {
                    effect.damage = 10;
                }
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 29: {
                if ( sprite.counter==6 ) {
                    if ( sprite.getLayerMode()==2 ) {
                        effect.setLayerMode( 2 );
                    } else {
                        effect.setLayerMode( 1 );
                    }
                } else if ( sprite.counter==94 ) {
                    effect.active = false;
                    if ( sprite.hitMask==3||sprite.hitMask==13 ) {
                        if ( sprite.getLayerMode()==2 ) {
                            effect.alignTo( sprite, 30, 120 );
                        } else {
                            effect.alignTo( sprite, -30, 120 );
                        }
                    } else if ( sprite.hitMask==2||sprite.hitMask==12 ) {
                        effect.alignTo( sprite, 0, 120 );
                    }
                } else {
                    effect.active = false;
                }
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 54: {
                if ( sprite.counter==94 ) {
                    effect.alignTo( sprite, 0, 90 );
                    int nextState = 0;
                    Sprite target = effect;
                    GameCanvas canvas = this;
                    canvas.applyStateChange( target, null, (short) nextState );
                } else if ( sprite.counter==96 ) {
                    int side;
                    // random.nextInt() % 2 is -1, 0 or 1, so abs is needed to get only 0 or 1. The
                    // effect lands 50 to the right or left with equal odds.
                    if ( ( side = Math.abs( random.nextInt()%2 ) )==0 ) {
                        effect.alignTo( sprite, 50, 150 );
                    } else {
                        effect.alignTo( sprite, -50, 150 );
                    }
                    int nextState = 0;
                    Sprite target = effect;
                    GameCanvas canvas = this;
                    canvas.applyStateChange( target, null, (short) nextState );
                } else {
                    int nextState = 0;
                    Sprite target = effect;
                    GameCanvas canvas = this;
                    canvas.applyStateChange( target, null, (short) nextState );
                }
            }
                return;
            case 55: {
                if ( sprite.counter==94 ) {
                    effect.alignTo( sprite, 0, 30 );
                    int nextState = 0;
                    Sprite target = effect;
                    GameCanvas canvas = this;
                    canvas.applyStateChange( target, null, (short) nextState );
                } else if ( sprite.counter==96 ) {
                    int side;
                    if ( ( side = Math.abs( random.nextInt()%2 ) )==0 ) {
                        effect.alignTo( sprite, 50, 150 );
                    } else {
                        effect.alignTo( sprite, -50, 150 );
                    }
                    int nextState = 0;
                    Sprite target = effect;
                    GameCanvas canvas = this;
                    canvas.applyStateChange( target, null, (short) nextState );
                } else {
                    int nextState = 0;
                    Sprite target = effect;
                    GameCanvas canvas = this;
                    canvas.applyStateChange( target, null, (short) nextState );
                }
            }
                return;
            case 26: {
                // Any counter not listed falls through to the (-25, 20) offset with state 1.
                switch ( sprite.counter ) {
                    case 0: {
                        effect.alignTo( sprite, -10, 30 );
                        int nextState = 1;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 10: {
                        effect.alignTo( sprite, -20, 123 );
                        int nextState = 0;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 5: {
                        effect.alignTo( sprite, -20, 20 );
                        int nextState = 0;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 11: {
                        effect.alignTo( sprite, -20, 20 );
                        int nextState = 0;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 18: {
                        effect.alignTo( sprite, -15, 123 );
                        int nextState = 1;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 14: {
                        effect.alignTo( sprite, 10, 120 );
                        int nextState = 1;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 8: {
                        if ( sprite.getLayerMode()==2 ) {
                            effect.alignTo( sprite, -40, 123 );
                        } else {
                            effect.alignTo( sprite, 40, 123 );
                        }
                        int nextState = 1;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 19: {
                        effect.alignTo( sprite, -15, -123 );
                        int nextState = 1;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 23: {
                        effect.alignTo( sprite, 30, -120 );
                        int nextState = 1;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 25: {
                        effect.alignTo( sprite, -30, -130 );
                        int nextState = 1;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                    case 95: {
                        effect.alignTo( sprite, 24, 55 );
                        int nextState = 1;
                        Sprite target = effect;
                        GameCanvas canvas = this;
                        canvas.applyStateChange( target, null, (short) nextState );
                    }
                        return;
                }
                effect.alignTo( sprite, -25, 20 );
                int nextState = 1;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
            case 1: {
                if ( sprite.getLayerMode()==2 ) {
                    effect.setLayerMode( 2 );
                } else {
                    effect.setLayerMode( 1 );
                }
                effect.alignTo( sprite, 0, 15 );
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
                // The effect is forced visible unless the source sprite's hitMask is 1.
                if ( sprite.hitMask!=1 ) {
                    effect.visible = true;
                }
            }
                return;
            case 99: {
                // The x position comes from baseX plus the spacing computed at the top of this
                // method. The y position is fixed at 283.
                effect.placeAtX( this.baseX+this.lastShotTime );
                effect.placeAtY( 283 );
                int nextState = 0;
                Sprite target = effect;
                GameCanvas canvas = this;
                canvas.applyStateChange( target, null, (short) nextState );
            }
                return;
        }
    }

    // 按命令编号切换精灵图块，保持其当前朝向
    private void applyExtendedStateChange( Sprite sprite, int command ) {
        // Only commands 0 to 2 change the tile, and the sprite's current layer mode is kept. Other
        // command values are ignored.
        switch ( command ) {
            case 0: {
                this.updateActorTile( sprite, 0, sprite.getLayerMode(), true );
            }
                return;
            case 1: {
                this.updateActorTile( sprite, 1, sprite.getLayerMode(), true );
            }
                return;
            case 2: {
                this.updateActorTile( sprite, 2, sprite.getLayerMode(), true );
            }
                return;
        }
    }

    public static boolean isOnScreen( Sprite sprite ) {
        // The visible area is 240 by 320 in local coordinates. Zero is excluded on both axes, x
        // equal to 240 counts as on screen, and y equal to 320 does not.
        if ( Sprite.toLocalX( sprite.screenX )>0&&Sprite.toLocalX( sprite.screenX )<=240&&Sprite.toLocalY( sprite.screenY )>0&&Sprite.toLocalY( sprite.screenY )<320 ) {
            return true;
        }
        return false;
    }

    private void updateCharge( Sprite sprite ) {
        switch ( sprite.hitMask ) {
            case 0: {
                if ( sprite.dirty ) {
                    int nextState = 1;
                    Sprite target = sprite;
                    GameCanvas game = this;
                    game.applyStateChange( target, null, (short) nextState );
                    return;
                }
            }
                return;
            case 1: {
            }
                break;
            case 2: {
                // A dirty sprite moves to pending state 6, and the actor whose id is stored in
                // lastState is removed.
                if ( sprite.dirty ) {
                    sprite.setPendingState( 6 );
                    this.removeActor( this.findActorById( sprite.lastState ) );
                }
            }
                return;
        }
    }

    private void updateEnemy( Sprite sprite ) {
        // priority counts every update of this sprite, whatever its hitMask.
        ++sprite.priority;
        switch ( sprite.hitMask ) {
            case 0: {
                if ( sprite.hp<=0 ) {
                    int nextState = 2;
                    Sprite target = sprite;
                    GameCanvas game = this;
                    game.applyStateChange( target, null, (short) nextState );
                    return;
                }
            }
                return;
            case 1: {
                if ( sprite.hp<=0 ) {
                    // abs keeps the roll in 0..4 because % on a negative int is negative. A roll
                    // of 2 gives a one-in-five chance of dropping effect 89 after the sprite
                    // enters state 2.
                    int roll = Math.abs( random.nextInt()%5 );
                    int nextState = 2;
                    Sprite target = sprite;
                    GameCanvas game = this;
                    game.applyStateChange( target, null, (short) nextState );
                    if ( roll==2 ) {
                        this.spawnEffect( sprite, 89 );
                    }
                    return;
                } else if ( sprite.dirty ) {
                    int nextState = 0;
                    Sprite target = sprite;
                    GameCanvas game = this;
                    game.applyStateChange( target, null, (short) nextState );
                    return;
                }
            }
                return;
        }
    }

    private void updateSpecialActor( Sprite sprite ) {
        ++sprite.priority;
        switch ( sprite.hitMask ) {
            case 0: {
                if ( sprite.dirty ) {
                    sprite.setPendingState( 0 );
                    // priority counts updates since its last reset. A dirty sprite is removed once
                    // it reaches 12 here, or 14 in the next case, and the count restarts at 0.
                    if ( sprite.priority>=12 ) {
                        sprite.priority = 0;
                        this.removeActor( this.findActorById( sprite.lastState ) );
                    }
                }
            }
                return;
            case 1: {
                if ( sprite.dirty ) {
                    sprite.setPendingState( 1 );
                    if ( sprite.priority>=14 ) {
                        sprite.priority = 0;
                        this.removeActor( this.findActorById( sprite.lastState ) );
                    }
                }
            }
                return;
        }
    }

    private void updateBoss( Sprite sprite ) {
        if ( !sprite.visible ) {
            // bonusTimer and phase are static, so every boss sprite shares one timer and one
            // phase.
            ++bonusTimer;
            if ( sprite.hitMask==8||sprite.hitMask==15||sprite.hitMask==16 ) {
                if ( sprite.hitMask==8 ) {
                    if ( sprite.hp>0 ) {
                        if ( bonusTimer>=15 ) {
                            short ammo = this.ammo;
                            Sprite target = sprite;
                            GameCanvas game = this;
                            game.applyStateChange( target, null, ammo );
                            bonusTimer = 0;
                        }
                    } else {
                        // Phase 4 has no case in the phase switch below, so it stops the boss
                        // sequence. After 25 updates of bonusTimer the sprite is moved to state
                        // 16.
                        phase = 4;
                        if ( bonusTimer>=25 ) {
                            int nextState = 16;
                            Sprite target = sprite;
                            GameCanvas game = this;
                            game.applyStateChange( target, null, (short) nextState );
                        }
                    }
                } else if ( sprite.hitMask==15 ) {
                    if ( bonusTimer>=15 ) {
                        short ammo = this.ammo;
                        Sprite target = sprite;
                        GameCanvas game = this;
                        game.applyStateChange( target, null, ammo );
                        bonusTimer = 0;
                    }
                    if ( sprite.dirty ) {
                        short ammo = this.ammo;
                        Sprite target = sprite;
                        GameCanvas game = this;
                        game.applyStateChange( target, null, ammo );
                    }
                }
            } else {
                switch ( phase ) {
                    case 0: {
                        int nextState = 10;
                        Sprite target = sprite;
                        GameCanvas game = this;
                        game.applyStateChange( target, null, (short) nextState );
                        sprite.screenY = -100;
                        bonusTimer = 0;
                        phase = 1;
                    }
                        return;
                    case 1: {
                        int nextState = 10;
                        Sprite target = sprite;
                        GameCanvas game = this;
                        game.applyStateChange( target, null, (short) nextState );
                        // Descends 20 per update from -100 until screenY reaches 270: -100, -80,
                        // …, 260, 280 takes 19 steps. The switch to phase 2 happens on the next
                        // update.
                        if ( sprite.screenY<270 ) {
                            sprite.screenY += 20;
                            return;
                        } else {
                            int nextState2 = 9;
                            Sprite target2 = sprite;
                            GameCanvas game2 = this;
                            game2.applyStateChange( target2, null, (short) nextState2 );
                            phase = 2;
                            bonusTimer = 0;
                            return;
                        }
                    }
                    case 2: {
                        int nextState = 9;
                        Sprite target = sprite;
                        GameCanvas game = this;
                        game.applyStateChange( target, null, (short) nextState );
                        if ( bonusTimer>=15 ) {
                            phase = 3;
                            bonusTimer = 0;
                        }
                    }
                        break;
                    case 3: {
                        int nextState = 11;
                        Sprite target = sprite;
                        GameCanvas game = this;
                        game.applyStateChange( target, null, (short) nextState );
                        // On animation frame 27 the boss fires effect 28 and flips between layer
                        // modes 1 and 2. It then returns to phase 2 and waits 15 more updates.
                        if ( sprite.getAnimFrame()==27 ) {
                            this.spawnEffect( sprite, 28 );
                            bonusTimer = 0;
                            phase = 2;
                            sprite.setLayerMode( sprite.getLayerMode()==2 ? 1 : 2 );
                            return;
                        }
                    }
                        break;
                }
            }
        } else {
            // A visible sprite is only locked. The timer does not advance and no phase logic runs.
            sprite.locked = true;
        }
    }

  // Scripted sequence: introStep selects the current step, each call advances one frame.
  private void runIntroSequence(Sprite sprite) {
    // Nothing runs while the sprite is visible. priority is incremented once per call and serves
    // as the frame timer, so each step that waits on it zeroes it when it advances.
    if (!sprite.visible) { sprite.priority++;

      // On hit masks 10/11 and 16/17 the script is frozen. Once dirty is set, the state is
      // restored from ammo and the saved lastDirection replaces the frame count.
      if (sprite.hitMask == 10 || sprite.hitMask == 11) {
        if (sprite.dirty) {
          applyStateChange(
              sprite, null, ammo);
          sprite.priority = lastDirection;
          return;
        }  return;
      }
      if (sprite.hitMask == 16 || sprite.hitMask == 17) {
        if (sprite.dirty) {
          applyStateChange(
              sprite, null, ammo);
          sprite.priority = lastDirection;
          return;
        }  return;
      }
      if (sprite.hitMask == 9) {
        // introStep 0 matches no case, so the script stays idle after this until introStep is set again
        // outside this method.
        introStep = 0;
        if (sprite.dirty) {
          sprite.setPendingState(33
              );
          return;
        }
        return;
      }
      switch (introStep)
      {
        case 1:
          applyStateChange(
              sprite, null, (short)0);

          // Waits 50 frames. Using >= instead of == keeps the step from stalling if priority is
          // already past 50.
          if (sprite.priority >= 50) {
            introStep++;
            sprite.priority = 0;

            return;
          }
          break;

        case 2:
          applyStateChange(
              sprite, null, (short)8);

          if (sprite.dirty) {
            // Toggles the layer mode between 1 and 2; any other mode becomes 2.
            sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

            spawnEffect(sprite, 28);
            introStep++;
            return;
          }
          return;

        case 3:
          applyStateChange(
              sprite, null, (short)8);

          if (sprite.dirty) {
            sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

            spawnEffect(sprite, 28);
            introStep++;

            return;
          }
          break;

        case 4:
          applyStateChange(
              sprite, null, (short)0);

          sprite.screenY += 15;

          // Falls 15 per frame until 320, then re-enters from -100 for the descent in case 5.
          if (sprite.screenY >= 320) {

            introStep++;
            sprite.screenY = -100;

            return;
          }
          break;

        case 5:
          applyStateChange(
              sprite, null, (short)14);

          // priority is zeroed on every descent step, so the 30-frame wait counts from arrival.
          // From -100 it takes 23 steps of 10 to reach 130.
          if (sprite.screenY < 130) {
            sprite.screenY += 10;
            sprite.priority = 0;

            return;
          }
          if (sprite.priority >= 30) {
            introStep++;

            return;
          }
          break;

        case 6:
          applyStateChange(
              sprite, null, (short)13);

          if (sprite.dirty) {
            sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

            introStep++;
            spawnEffect(sprite, 28);
            applyStateChange(
                sprite, null, (short)14);

            sprite.priority = 0;

            return;
          }
          break;

        case 7:
          if (sprite.priority >= 30) {

            applyStateChange(
                sprite, null, (short)13);

            if (sprite.dirty) {
              sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

              introStep++;
              spawnEffect(sprite, 28);
              return;
            }
            return;
          }
          break;

        case 8:
          applyStateChange(
              sprite, null, (short)14);

          sprite.screenY -= 15;

          if (sprite.screenY < -100) {

            introStep++;
            return;
          }
          break;

        case 9:
          sprite.setPendingState(7);

          if (sprite.screenY < 150) {
            sprite.screenY += 15;

            return;
          }
          introStep++;
          sprite.priority = 0;

          return;

        case 10:
          applyStateChange(
              sprite, null, (short)1);

          // This equality test relies on the reset to 0 in case 9. A priority already past 30
          // would never match.
          if (sprite.priority == 30) {
            introStep++;
            sprite.priority = 0;

            return;
          }
          break;

        case 11:
          applyStateChange(
              sprite, null, (short)4);

          if (sprite.screenY > 130) {
            sprite.screenY -= 15;
            sprite.priority = 0;
          }

          if (sprite.dirty) {

            sprite.setPendingState(14);

            // Effect 29 fires only on dirty frames where priority is 1, 8, 15, 22 or 29.
            if (sprite.priority % 7 == 1) {
              spawnEffect(sprite, 29);
            }
            if (sprite.priority == 30) {
              introStep++;
              sprite.priority = 0;

              applyStateChange(
                  sprite, null, (short)4);

              return;
            }
          }
          break;

        case 12:
          if (sprite.dirty)
          {
            applyStateChange(
                sprite, null, (short)12);
          }

          if (sprite.priority == 30) {
            applyStateChange(
                sprite, null, (short)15);

            introStep++;

            return;
          }
          break;

        case 13:
          // Holds here with the timer at 0; nothing in this method moves introStep past 13.
          sprite.priority = 0;

          return;

        case 14:
          applyStateChange(
              sprite, null, (short)5);

          // Over the 300-frame hold, effect 29 fires at 1, 36, 71 ... 281, nine times.
          if (sprite.priority % 35 == 1) {

            applyStateChange(
                sprite, null, (short)5);

            spawnEffect(sprite, 29);
          }

          if (sprite.priority == 300) {
            introStep++;
            sprite.priority = 0;

            return;
          }
          break;

        case 15:
          applyStateChange(
              sprite, null, (short)6);

          if (sprite.dirty) {
            introStep++;

            return;
          }
          break;

        case 16:
          applyStateChange(
              sprite, null, (short)7);

          if (sprite.dirty) {
            introStep++;
            sprite.priority = 0;

            sprite.screenY = 170;

            return;
          }
          break;

        case 17:
          applyStateChange(
              sprite, null, (short)1);

          if (sprite.priority == 30) {
            introStep++;
            isDoubleJump = true;

            return;
          }
          break;

        case 18:
          applyStateChange(
              sprite, null, (short)2);

          // Each hop in cases 18 to 23 has two legs. While isDoubleJump is set, the sprite rises
          // by stepY until screenY is at most bootCount; then it falls until screenY reaches
          // bossStartX. Setting isDoubleJump on the way out makes the next hop start by rising.
          // The hops head left, right, right, left, left, right.
          if (isDoubleJump) {
            if (sprite.screenY > bootCount) {
              sprite.screenX -= stepX;
              sprite.screenY -= stepY;

              return;
            }
            isDoubleJump = false;

            return;
          }
          if (sprite.screenY < bossStartX) {
            sprite.screenX -= stepX;
            sprite.screenY += stepY;

            return;
          }
          applyStateChange(
              sprite, null, (short)1);
          introStep++;
          isDoubleJump = true;
          return;

        case 19:
          applyStateChange(
              sprite, null, (short)2);

          if (isDoubleJump) {
            if (sprite.screenY > bootCount) {
              sprite.screenX += stepX;
              sprite.screenY -= stepY;

              return;
            }
            isDoubleJump = false;

            return;
          }
          if (sprite.screenY < bossStartX) {
            sprite.screenX += stepX;
            sprite.screenY += stepY;

            return;
          }
          applyStateChange(
              sprite, null, (short)1);
          introStep++;
          isDoubleJump = true;
          return;

        case 20:
          applyStateChange(
              sprite, null, (short)2);

          if (isDoubleJump) {
            if (sprite.screenY > bootCount) {
              sprite.screenX += stepX;
              sprite.screenY -= stepY;

              return;
            }
            isDoubleJump = false;

            return;
          }
          if (sprite.screenY < bossStartX) {
            sprite.screenX += stepX;
            sprite.screenY += stepY;

            return;
          }
          applyStateChange(
              sprite, null, (short)1);
          introStep++;
          isDoubleJump = true;
          return;

        case 21:
          applyStateChange(
              sprite, null, (short)2);

          if (isDoubleJump) {
            if (sprite.screenY > bootCount) {
              sprite.screenX -= stepX;
              sprite.screenY -= stepY;

              return;
            }
            isDoubleJump = false;

            return;
          }
          if (sprite.screenY < bossStartX) {
            sprite.screenX -= stepX;
            sprite.screenY += stepY;

            return;
          }
          applyStateChange(
              sprite, null, (short)1);
          introStep++;
          isDoubleJump = true;
          return;

        case 22:
          applyStateChange(
              sprite, null, (short)2);
          if (isDoubleJump) {
            if (sprite.screenY > bootCount) {
              sprite.screenX -= stepX;
              sprite.screenY -= stepY;

              return;
            }
            isDoubleJump = false;

            return;
          }
          if (sprite.screenY < bossStartX) {
            sprite.screenX -= stepX;
            sprite.screenY += stepY;

            return;
          }
          applyStateChange(
              sprite, null, (short)1);
          introStep++;
          isDoubleJump = true;
          return;

        case 23:
          applyStateChange(
              sprite, null, (short)2);

          if (isDoubleJump) {
            if (sprite.screenY > bootCount) {
              sprite.screenX += stepX;
              sprite.screenY -= stepY;

              return;
            }
            isDoubleJump = false;

            return;
          }
          if (sprite.screenY < bossStartX) {
            sprite.screenX += stepX;
            sprite.screenY += stepY;

            return;
          }
          applyStateChange(
              sprite, null, (short)1);
          introStep++;
          isDoubleJump = true;

          // The last hop also switches to state 4 and zeroes the timer for the 300-frame hold in
          // case 24.
          applyStateChange(
              sprite, null, (short)4);

          sprite.priority = 0;
          return;

        case 24:
          if (sprite.screenY > 130) {
            sprite.screenY -= 15;
            sprite.priority = 0;
          }

          if (sprite.dirty)
          {
            applyStateChange(
                sprite, null, (short)12);
          }

          // Effect 29 fires at priority 1, 76, 151 and 226, four times in 300 frames.
          if (sprite.priority % 75 == 1) {
            spawnEffect(sprite, 29);
          }
          if (sprite.priority == 300) {
            introStep++;
            sprite.priority = 0;

            return;
          }
          break;

        case 25:
          if (sprite.screenY > -100) {
            sprite.screenY -= 15;

            return;
          }
          introStep++;

          return;

        case 26:
          applyStateChange(
              sprite, null, (short)14);

          if (sprite.screenY < 130) {
            sprite.screenY += 10;
            sprite.priority = 0;

            return;
          }
          if (sprite.priority >= 30) {
            introStep++;

            return;
          }
          break;

        case 27:
          applyStateChange(
              sprite, null, (short)13);

          if (sprite.dirty) {

            sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

            introStep++;
            applyStateChange(
                sprite, null, (short)14);

            sprite.priority = 0;
            spawnEffect(sprite, 28);

            return;
          }
          break;

        case 28:
          if (sprite.priority >= 30) {

            applyStateChange(
                sprite, null, (short)13);

            if (sprite.dirty) {
              sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

              introStep++;
              spawnEffect(sprite, 28);

              return;
            }
          }
          break;

        case 29:
          applyStateChange(
              sprite, null, (short)14);

          if (sprite.screenY > -100) {
            sprite.screenY -= 15;

            return;
          }
          introStep++;

          return;

        case 30:
          applyStateChange(
              sprite, null, (short)1);

          if (sprite.screenY < 160) {
            sprite.screenY += 15;

            return;
          }
          introStep++;

          return;

        case 31:
          applyStateChange(
              sprite, null, (short)2);
          if (isOnScreen(sprite)) {
            sprite.screenX -= 15;
            sprite.screenY -= 10;

            return;
          }
          introStep++;
          // Once off screen, the sprite is placed at (928, 420), and case 32 raises it to 288
          // before the script loops.
          sprite.screenX = 928;

          sprite.screenY = 420;

          return;

        case 32:
          applyStateChange(
              sprite, null, (short)0);
          if (sprite.screenY > 288) {
            sprite.screenY -= 15;

            return;
          }
          // Restarts at step 1, so the sequence repeats until a hit mask or an outside change
          // stops it.
          introStep = 1;

          return;
      }
    }
  }

  private void runWanderSequence(Sprite sprite) {
    if (!sprite.visible) { sprite.priority++;
      enemyPhase++;
      if (sprite.hitMask == 11) {
        // bState 0 matches no case in the attack cycle, so the cycle stays halted after this hit
        // until bState is set again outside this method.
        bState = 0;
        if (sprite.dirty) {
          sprite.setPendingState(2
              );

          // Removes the actor whose id is held in lastState.
          removeActor(findActorById(sprite.lastState));
        }
      } else if (sprite.hitMask == 13) {
        // A new drift direction is rolled every 11 frames while inside the 50..190 band.
        if (enemyPhase == 1) bossPhase2 = Math.abs(random.nextInt() % 30);
        if (sprite.screenX > 50 && sprite.screenX < 190)
        { switch (bossPhase2) {
            case 0:
            case 2:
            case 3:
              sprite.screenX -= 3;
              // enemyPhase rises on every call, so resetting it at 11 makes the next call see 1
              // and roll again, giving one roll per 11 frames.
              if (enemyPhase >= 11)
                enemyPhase = 0;
              break;
            case 1:
            case 5:
            case 7:
              sprite.screenX += 3;
              if (enemyPhase >= 11) {
                enemyPhase = 0;
              }
              break;
            default:
              if (enemyPhase >= 11) enemyPhase = 0;
              break;
          }  }
        else if (sprite.screenX <= 50)
        { sprite.screenX = 53;
          // Clamping to 53 (or 187) puts the sprite 3 pixels inside the band, one drift step.
          // Zeroing enemyPhase makes the next call roll a new direction.
          enemyPhase = 0; }
        else if (sprite.screenX >= 190)
        { sprite.screenX = 187;
          enemyPhase = 0; }

        // During hit 13 the drift keeps running. Once dirty is set, the state reverts to ammo and
        // priority to the saved lastDirection.
        if (sprite.dirty) { applyStateChange(
              sprite, null, ammo);
          sprite.priority = lastDirection;
          return; }
      }

      else {

        // Math.abs(nextInt() % 30) gives 0..29, because the remainder keeps the sign of a negative
        // draw. Even Integer.MIN_VALUE % 30 is -8, so abs cannot overflow here. Values 0, 2 and 3
        // step left and 1, 5 and 7 step right, so each direction has a 3-in-30 chance and the
        // other 24 values hold still.
        if (enemyPhase == 1) bossPhase2 = Math.abs(random.nextInt() % 30);
        if (sprite.screenX > 50 && sprite.screenX < 190)
        { switch (bossPhase2) {
            case 0:
            case 2:
            case 3:
              sprite.screenX -= 3;
              if (enemyPhase >= 11) {
                enemyPhase = 0;
              }
              break;
            case 1:
            case 5:
            case 7:
              sprite.screenX += 3;
              if (enemyPhase >= 11)
                enemyPhase = 0;
              break;
            default:
              if (enemyPhase >= 11) enemyPhase = 0;
              break;
          }  }
        else if (sprite.screenX <= 50)
        { sprite.screenX = 53;
          enemyPhase = 0; }
        else if (sprite.screenX >= 190)
        { sprite.screenX = 187;
          enemyPhase = 0; }

        // Attack cycle: wait 20, state 5, wait 20, state 6, wait 20, state 10, wait 20, state 9,
        // then back to 1. Each wait uses ==, so it relies on priority being zeroed at every
        // transition and rising by one per call.
        switch (bState) {

          case 1:
            applyStateChange(
                sprite, null, (short)0);
            // Effects 55 and 54 are spawned as a wait ends, before the matching attack state
            // starts.
            if (sprite.priority == 20) {
              bState++;
              sprite.priority = 0;
              spawnEffect(sprite, 55);
            }  break;

          case 2:
            applyStateChange(
                sprite, null, (short)5);

            if (sprite.dirty) {
              bState++;
              spawnEffect(sprite, 26);
              syncArmorBuy(sprite);
              sprite.priority = 0;
            }
            break;

          case 3:
            applyStateChange(
                sprite, null, (short)0);

            if (sprite.priority == 20) {
              bState++;
              sprite.priority = 0;
              spawnEffect(sprite, 54);
            }
            break;

          case 4:
            applyStateChange(
                sprite, null, (short)6);

            if (sprite.dirty) {
              bState++;
              spawnEffect(sprite, 26);
              syncArmorBuy(sprite);
              sprite.priority = 0;
            }
            break;

          case 5:
            applyStateChange(
                sprite, null, (short)0);

            if (sprite.priority == 20) {
              bState++;
              sprite.priority = 0;
            }
            break;

          case 6:
            applyStateChange(
                sprite, null, (short)10);

            if (sprite.dirty) {
              bState++;
              spawnEffect(sprite, 29);
              sprite.priority = 0;
            }
            break;

          case 7:
            applyStateChange(
                sprite, null, (short)0);

            if (sprite.priority == 20) {
              bState++;
              sprite.priority = 0;
            }
            break;

          case 8:
            applyStateChange(
                sprite, null, (short)9);

            if (sprite.dirty) {
              bState = 1;
              spawnEffect(sprite, 29);
              sprite.priority = 0;
            }
            break;
        }
      }
    }
  }

    /**
     * Intro sequence keyed on the static baseSpeed (phases 1 to 9). sprite.priority counts frames
     * within a phase and is reset to 0 whenever a phase advances.
     */
    private void updateIntro(Sprite sprite) {
        if (!sprite.visible) {
            // Counted before the switch, so the first frame of a phase already sees priority 1.
            // Phase 2's check at 20 and phase 7's at 50 are therefore frame counts.
            sprite.priority++;
            // Phases 3, 6, 8 and 9 have no exit here; this method only keeps reapplying their
            // animation. Any other value returns without doing anything.
            switch (baseSpeed) {
                default:
                    return;
                case 1:
                    applyStateChange(sprite, null, (short) 0);
                    // Phases 1 and 5 advance when the sprite reports dirty, which ties the step to
                    // its animation rather than to a frame count.
                    if (sprite.dirty) {
                        sprite.setPendingState(2);
                        baseSpeed++;
                        sprite.priority = 0;
                        return;
                    }
                    break;
                case 2:
                    applyStateChange(sprite, null, (short) 1);
                    if (sprite.priority == 20) {
                        baseSpeed++;
                        sprite.priority = 0;
                        return;
                    }
                    break;
                case 3:
                    applyStateChange(sprite, null, (short) 2);
                    return;
                case 4:
                    applyStateChange(sprite, null, (short) 3);
                    // While phase 4 lasts, each dirty frame spawns effect 26, calls syncArmorBuy
                    // and restarts the counter. Leaving the phase depends only on hp reaching
                    // 0 or less.
                    if (sprite.dirty) {
                        spawnEffect(sprite, 26);
                        syncArmorBuy(sprite);
                        sprite.priority = 0;
                    }
                    if (sprite.hp <= 0) {
                        baseSpeed++;
                        return;
                    }
                    break;
                case 5:
                    applyStateChange(sprite, null, (short) 4);
                    if (sprite.dirty) {
                        baseSpeed++;
                        sprite.priority = 0;
                        return;
                    }
                    break;
                case 6:
                    applyStateChange(sprite, null, (short) 5);
                    return;
                case 7:
                    applyStateChange(sprite, null, (short) 6);
                    if (sprite.priority == 50) {
                        baseSpeed = 8;
                        sprite.priority = 0;
                        return;
                    }
                    break;
                case 8:
                    applyStateChange(sprite, null, (short) 7);
                    return;
                case 9:
                    applyStateChange(sprite, null, (short) 8);
                    return;
            }
            return;
        }
        sprite.priority++;
        // Runs once per visible stretch, on the frame the counter goes from 0 to 1. priority is
        // not reset in this branch, so the shift by tileY is not repeated.
        if (sprite.priority == 1) {
            sprite.screenY -= sprite.tileY;
        }
    }

    /**
     * Boss script. hitMask values 8 to 14 override the pattern. Otherwise the static baseDamage (1
     * to 16) walks phases, and the static lastKind counts frames in the current one. A visible
     * sprite is left untouched.
     */
    private void updateEnemy2(Sprite sprite) {
        if (!sprite.visible) {
            lastKind++;
            if (sprite.hitMask == 9 || sprite.hitMask == 10 || sprite.hitMask == 11) {
                if (sprite.hitMask == 10) {
                    // Once lastKind reaches 20 it is pinned at 19, so it reads 20 on every later
                    // frame. The state is reapplied each frame and the horizontal slide stops.
                    // Counting from 0, that is 19 moves of 10 px, i.e. 190 px.
                    if (lastKind == 20) {
                        applyStateChange(sprite, null, ammo);
                        lastKind = 19;
                    } else if (sprite.getLayerMode() == 2) {
                        sprite.screenX -= 10;
                    } else {
                        sprite.screenX += 10;
                    }
                } else if (sprite.hitMask == 9) {
                    if (lastKind == 50) {
                        applyStateChange(sprite, null, ammo);
                        lastKind = 49;
                    }
                } else if (sprite.hitMask == 11 && baseDamage == 14 && lastKind >= 30) {
                    lastKind = 29;
                }
                if (sprite.dirty) {
                    applyStateChange(sprite, null, ammo);
                    return;
                }
                return;
            }
            if (sprite.hitMask == 12 || sprite.hitMask == 13 || sprite.hitMask == 14) {
                System.out.println(lastKind);
                if (sprite.hitMask == 12) {
                    if (lastKind % 25 == 0) {
                        spawnEffect(sprite, 29);
                    }
                    // Same pinning as above: after 300 frames the counter stays at 299/300 and the
                    // state is reapplied every frame.
                    if (lastKind >= 300) {
                        applyStateChange(sprite, null, ammo);
                        lastKind = 299;
                    }
                } else if (sprite.hitMask == 13) {
                    if (lastKind % 25 == 0) {
                        spawnEffect(sprite, 29);
                    }
                    if (lastKind >= 300) {
                        applyStateChange(sprite, null, ammo);
                        lastKind = 299;
                    }
                } else if (sprite.hitMask == 14) {
                    if (lastKind % 25 == 0) {
                        spawnEffect(sprite, 54);
                    }
                    if (lastKind >= 300) {
                        applyStateChange(sprite, null, ammo);
                        lastKind = 299;
                    }
                }
                if (sprite.dirty) {
                    applyStateChange(sprite, null, ammo);
                    return;
                }
                return;
            }
            if (sprite.hitMask == 8) {
                // No phase handles 0, so the pattern stays idle until baseDamage is set to 1 to 16
                // again.
                baseDamage = 0;
                if (sprite.dirty) {
                    sprite.setPendingState(14);
                    return;
                }
                return;
            }
            switch (baseDamage) {
                case 1:
                    applyStateChange(sprite, null, (short) 0);
                    if (lastKind >= 50) {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                // Phases 2 and 4 each slide left 20 frames × 10 px = 200 px. Phases 7 and 9 slide
                // right by the same amount, so X ends where phase 1 began.
                case 2:
                    applyStateChange(sprite, null, (short) 1);
                    sprite.screenX -= 10;
                    if (lastKind >= 20) {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                // Here the effect and the 300-frame exit are only checked on dirty frames. Phase 8
                // checks them on every frame.
                case 3:
                    applyStateChange(sprite, null, (short) 3);
                    if (sprite.dirty) {
                        sprite.setPendingState(6);
                        if (lastKind % 25 == 0) {
                            spawnEffect(sprite, 29);
                        }
                        if (lastKind >= 300) {
                            baseDamage++;
                            lastKind = 0;
                            return;
                        }
                    }
                    break;
                case 4:
                    applyStateChange(sprite, null, (short) 1);
                    sprite.screenX -= 10;
                    if (lastKind >= 20) {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                case 5:
                    applyStateChange(sprite, null, (short) 0);
                    if (lastKind >= 50) {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                case 6:
                    applyStateChange(sprite, null, (short) 2);
                    if (sprite.dirty) {
                        sprite.setPendingState(7);
                        if (lastKind % 25 == 0) {
                            spawnEffect(sprite, 29);
                        }
                        if (lastKind >= 300) {
                            baseDamage++;
                            lastKind = 0;
                            return;
                        }
                    }
                    break;
                case 7:
                    sprite.setLayerMode(1);
                    applyStateChange(sprite, null, (short) 1);
                    sprite.screenX += 10;
                    if (lastKind >= 20) {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                case 8:
                    applyStateChange(sprite, null, (short) 3);
                    if (sprite.dirty) {
                        sprite.setPendingState(6);
                    }
                    if (lastKind % 25 == 0) {
                        spawnEffect(sprite, 29);
                    }
                    if (lastKind >= 300) {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                case 9:
                    applyStateChange(sprite, null, (short) 1);
                    sprite.screenX += 10;
                    if (lastKind >= 20) {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                case 10:
                    sprite.setLayerMode(2);
                    applyStateChange(sprite, null, (short) 0);
                    if (lastKind >= 50) {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                case 11:
                    applyStateChange(sprite, null, (short) 4);
                    if (lastKind % 25 == 0) {
                        spawnEffect(sprite, 54);
                    }
                    if (lastKind >= 300) {
                        baseDamage++;
                        lastKind = 0;
                        applyStateChange(sprite, null, (short) 0);
                        return;
                    }
                    break;
                // Falls 15 px per frame until Y reaches 320, then jumps to -300 above the screen.
                case 12:
                    if (sprite.screenY < 320) {
                        applyStateChange(sprite, null, (short) 0);
                        sprite.screenY += 15;
                        return;
                    } else {
                        baseDamage++;
                        lastKind = 0;
                        sprite.screenY = -300;
                        return;
                    }
                // From -300 the boss descends 27 frames and settles at Y = 105, the first value
                // not below 100.
                case 13:
                    applyStateChange(sprite, null, (short) 7);
                    if (sprite.screenY < 100) {
                        sprite.screenY += 15;
                        return;
                    } else {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                case 14:
                    applyStateChange(sprite, null, (short) 7);
                    if (lastKind >= 30) {
                        spawnEffect(sprite, 55);
                        baseDamage++;
                        lastKind = 0;
                        // Taking abs after % keeps the result in 0 to 8, and the remainder is
                        // never Integer.MIN_VALUE. Directions 0 and 8 are both down-right.
                        direction = Math.abs(random.nextInt() % 9);
                        return;
                    }
                    break;
                case 15:
                    // move a few frames in the randomly chosen direction
                    if (lastKind < 5) {
                        if (direction == 0) {
                            sprite.screenY += 15;
                            sprite.screenX += 15;
                            return;
                        }
                        if (direction == 1) {
                            sprite.screenY -= 15;
                            // Only directions 1 and 2 clamp Y, to 30 and 320. Horizontal and
                            // diagonal moves are not bounded here.
                            if (sprite.screenY < 0) {
                                sprite.screenY = 30;
                                return;
                            }
                        } else if (direction == 2) {
                            sprite.screenY += 15;
                            if (sprite.screenY > 320) {
                                sprite.screenY = 320;
                                return;
                            }
                        } else {
                            if (direction == 3) {
                                sprite.screenX -= 15;
                                return;
                            }
                            if (direction == 4) {
                                sprite.screenX += 15;
                                return;
                            }
                            if (direction == 5) {
                                sprite.screenY -= 15;
                                sprite.screenX -= 15;
                                return;
                            }
                            if (direction == 6) {
                                sprite.screenY -= 15;
                                sprite.screenX += 15;
                                return;
                            }
                            if (direction == 7) {
                                sprite.screenY += 15;
                                sprite.screenX -= 15;
                                return;
                            } else if (direction == 8) {
                                sprite.screenY += 15;
                                sprite.screenX += 15;
                                return;
                            } else {
                                return;
                            }
                        }
                    } else {
                        baseDamage++;
                        lastKind = 0;
                        return;
                    }
                    break;
                case 16:
                    // move back towards the home position, then wait again
                    lastKind = 0;
                    if (direction == 0) {
                        // Each direction steps back opposite to its outbound move until it crosses
                        // a threshold. Y uses midWidth (160), except direction 2, which uses 100.
                        // X uses maxWidth (640).
                        if (sprite.screenY >= midWidth) {
                            sprite.screenY -= 15;
                            sprite.screenX -= 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    if (direction == 1) {
                        if (sprite.screenY <= midWidth) {
                            sprite.screenY += 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    if (direction == 2) {
                        if (sprite.screenY >= 100) {
                            sprite.screenY -= 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    if (direction == 3) {
                        if (sprite.screenX <= maxWidth) {
                            sprite.screenX += 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    if (direction == 4) {
                        if (sprite.screenX >= maxWidth) {
                            sprite.screenX -= 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    if (direction == 5) {
                        if (sprite.screenY <= midWidth) {
                            sprite.screenY += 15;
                            sprite.screenX += 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    if (direction == 6) {
                        if (sprite.screenY <= midWidth) {
                            sprite.screenY += 15;
                            sprite.screenX -= 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    if (direction == 7) {
                        if (sprite.screenY >= midWidth) {
                            sprite.screenY -= 15;
                            sprite.screenX += 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    if (direction == 8) {
                        if (sprite.screenY >= midWidth) {
                            sprite.screenY -= 15;
                            sprite.screenX -= 15;
                            return;
                        } else {
                            baseDamage = 14;
                            return;
                        }
                    }
                    break;
            }
        }
    }

    public int playerId;

    public int lastState;

    private boolean bossHit;

    // Boss state machine; hitMask holds the boss's current state.
    private void updateBossAi(Sprite sprite)
    {
        // The boss only advances while visible is false. Both priority and bonusTimer grow by one
        // on every such tick, including ticks where the state does not change.
        if (!sprite.visible)
        {
            sprite.priority++;
            bonusTimer++;
            switch (sprite.hitMask)
            {
                // States 12 to 15 wait for dirty and then return to the state held in ammo.
                case 12:
                    {
                        if (sprite.dirty)
                            applyStateChange(sprite, null, this.ammo);
                        break;
                    }
                case 13:
                    {
                        if (sprite.getLayerMode() == 2)
                        {
                            if (sprite.screenX < 4000)
                                sprite.screenX += 20;
                        } else if (sprite.screenX > 800)
                            sprite.screenX -= 20;
                        if (sprite.dirty)
                            applyStateChange(sprite, null, this.ammo);
                        break;
                    }
                case 14:
                    {
                        if (sprite.dirty)
                        {
                            // Setting bossHit here means state 7 sees the hit when it resumes and
                            // moves to state 5 straight away.
                            if (this.ammo == 7)
                                bossHit = true;
                            applyStateChange(sprite, null, this.ammo);
                        }
                        break;
                    }

                case 15:
                    {
                        if (sprite.dirty)
                        {
                            // Same as state 14, but for a return to state 11.
                            if (this.ammo == 11)
                                bossHit = true;
                            applyStateChange(sprite, null, this.ammo);
                        }
                        break;
                    }

                case 10:
                    {
                        // Rises 20 per tick until screenY is at most -100. It then drops back in
                        // through state 6, where pickupCount 0 means a plain descent to 220
                        // followed by state 5.
                        if (sprite.screenY > -100)
                        {
                            sprite.screenY -= 20;
                            bonusTimer = 0;
                            return;
                        }
                        applyStateChange(sprite, null, (short) 6);
                        bonusTimer = 0;
                        pickupCount = 0;
                        return;
                    }

                case 0:
                    {
                        // bombCount records which end of the sweep the boss reached. With 0 it
                        // waits 30 ticks and sweeps. With 1 it waits more than 90 ticks and turns
                        // to layer mode 1 before sweeping back. With 2 it waits 30 ticks and goes
                        // to state 2, which clears bombCount.
                        if (bombCount == 0)
                        {
                            if (bonusTimer >= 30)
                            {
                                applyStateChange(sprite, null, (short) 3);
                                bonusTimer = 0;
                                return;
                            }
                        } else if (bombCount == 1)
                        {
                            if (bonusTimer > 90)
                            {
                                sprite.setLayerMode(1);
                                applyStateChange(sprite, null, (short) 3);
                                bonusTimer = 0;
                                return;
                            }
                        } else if (bombCount == 2)
                        {
                            if (bonusTimer >= 30)
                            {
                                applyStateChange(sprite, null, (short) 2);
                                bonusTimer = 0;
                                bombCount = 0;
                                return;
                            }
                        }
                        break;
                    }

                case 2:
                    {
                        // When isFiring is set, the boss leaves the top at 50 per tick. It then
                        // reappears at screenY 470 in layer mode 2 and enters state 9 with
                        // attackPhase cleared. Otherwise it descends 25 per tick to 170 and
                        // returns to state 0.
                        if (isFiring)
                        {
                            if (sprite.screenY > -150)
                            {
                                sprite.screenY -= 50;
                            } else
                            {
                                isFiring = false;
                                sprite.screenY = 470;
                                sprite.setLayerMode(2);
                                attackPhase = 0;
                                applyStateChange(sprite, null, (short) 9);
                            }
                        } else if (sprite.screenY < 170)
                        {
                            sprite.screenY += 25;
                        } else
                        {
                            applyStateChange(sprite, null, (short) 0);
                        }
                        // Cleared on every tick of state 2, so the 30-tick waits only start
                        // counting once the boss is in state 0.
                        bonusTimer = 0;
                        return;
                    }

                case 3:
                    {
                        // attackTick is not reset anywhere in this method. The firing ticks
                        // therefore fall where the running count is 1 modulo 50, for example 1, 51
                        // and 101, rather than 50 ticks after each sweep starts.
                        attackTick++;
                        // Layer mode 2 sweeps right 20 per tick up to 4000. Any other mode sweeps
                        // left down to 800.
                        if (sprite.getLayerMode() == 2)
                        {
                            if (sprite.screenX < 4000)
                            {
                                sprite.screenX += 20;
                                if (attackTick % 50 == 1)
                                    applyStateChange(sprite, null, (short) 4);
                                bonusTimer = 0;
                                return;
                            }
                            applyStateChange(sprite, null, (short) 0);
                            bonusTimer = 0;
                            // Reaching the right edge gives bombCount 1, so the next pass of state
                            // 0 waits longer and then turns left.
                            bombCount = 1;
                            return;
                        }
                        if (sprite.screenX > 800)
                        {
                            sprite.screenX -= 20;
                            if (attackTick % 50 == 1)
                                applyStateChange(sprite, null, (short) 4);
                            bonusTimer = 0;
                            return;
                        }
                        applyStateChange(sprite, null, (short) 0);
                        bonusTimer = 0;
                        bombCount = 2;
                        // Reaching the left edge sets isFiring. State 2 then exits upward instead
                        // of settling back to state 0.
                        isFiring = true;
                        return;
                    }

                case 4:
                    {
                        // State 4 keeps the sweep going while the attack animation plays. On dirty
                        // it spawns effect 29 and resumes state 3.
                        if (sprite.getLayerMode() == 2)
                        {
                            if (sprite.screenX < 4000)
                                sprite.screenX += 20;
                            if (sprite.dirty)
                            {
                                spawnEffect(sprite, 29);
                                applyStateChange(sprite, null, (short) 3);
                                return;
                            }
                        } else
                        {
                            if (sprite.screenX > 800)
                                sprite.screenX -= 20;
                            if (sprite.dirty)
                            {
                                spawnEffect(sprite, 29);
                                applyStateChange(sprite, null, (short) 3);
                                return;
                            }
                        }
                        break;
                    }

                case 5:
                    {
                        // attackPhase picks the next move after a 30-tick pause. Phases 0 and 2 go
                        // to state 7. Phase 1 hops right with pickupCount 3. Phase 3 hops left
                        // with pickupCount 2. Phase 4 leaves upward with pickupCount 1.
                        switch (attackPhase)
                        {
                            case 1:
                                if (bonusTimer >= 30)
                                {
                                    applyStateChange(sprite, null, (short) 6);
                                    pickupCount = 3;
                                    bonusTimer = 0;
                                    // bossStartX stores a screenY value here: the height the hop
                                    // must come back down to.
                                    bossStartX = sprite.screenY;
                                    isDoubleJump = true;
                                }
                                break;
                            case 3:
                                if (bonusTimer >= 30)
                                {
                                    pickupCount = 2;
                                    bonusTimer = 0;
                                    bossStartX = sprite.screenY;
                                    isDoubleJump = true;
                                    applyStateChange(sprite, null, (short) 6);
                                }
                                break;
                            case 4:
                                if (bonusTimer >= 30)
                                {
                                    applyStateChange(sprite, null, (short) 6);
                                    pickupCount = 1;
                                    bonusTimer = 0;
                                }
                                break;
                            case 0:
                                if (bonusTimer >= 30)
                                {
                                    applyStateChange(sprite, null, (short) 7);
                                    bonusTimer = 0;
                                }
                                break;
                            case 2:
                                if (bonusTimer >= 30)
                                {
                                    applyStateChange(sprite, null, (short) 7);
                                    bonusTimer = 0;
                                }
                                break;
                        }
                        return;
                    }

                case 6:
                    {
                        // In both hop modes, the boss first moves up by stepY per tick until
                        // screenY is at most bootCount. isDoubleJump is then cleared and it moves
                        // down until it is back at bossStartX. stepX is added for a right hop and
                        // subtracted for a left hop.
                        switch (pickupCount)
                        {
                            case 0:
                                if (sprite.screenY < 220)
                                {
                                    sprite.screenY += 30;
                                } else
                                {
                                    applyStateChange(sprite, null, (short) 5);
                                    bonusTimer = 0;
                                }
                                break;
                            // Exits upward at 50 per tick. State 2 then brings the boss back down,
                            // unless isFiring is set.
                            case 1:
                                if (sprite.screenY > -150)
                                {
                                    sprite.screenY -= 50;
                                } else
                                {
                                    applyStateChange(sprite, null, (short) 2);
                                    bonusTimer = 0;
                                }
                                break;
                            case 3:
                                // bossMoveY counts right hops. The first hop ends in attackPhase 2
                                // and the second in attackPhase 4, after which the counter goes
                                // back to 0.
                                if (bossMoveY == 0)
                                {
                                    if (isDoubleJump)
                                    {
                                        if (sprite.screenY > bootCount)
                                        {
                                            sprite.screenX += stepX;
                                            sprite.screenY -= stepY;
                                        } else
                                        {
                                            isDoubleJump = false;
                                        }
                                    } else if (sprite.screenY < bossStartX)
                                    {
                                        sprite.screenX += stepX;
                                        sprite.screenY += stepY;
                                    } else if (sprite.screenY >= bossStartX)
                                    {
                                        applyStateChange(sprite, null, (short) 5);
                                        attackPhase = 2;
                                        bossMoveY++;
                                        bossStartX = 0;
                                    }
                                } else if (bossMoveY == 1)
                                {
                                    if (isDoubleJump)
                                    {
                                        if (sprite.screenY > bootCount)
                                        {
                                            sprite.screenX += stepX;
                                            sprite.screenY -= stepY;
                                        } else
                                        {
                                            isDoubleJump = false;
                                        }
                                    } else if (sprite.screenY < bossStartX)
                                    {
                                        sprite.screenX += stepX;
                                        sprite.screenY += stepY;
                                    } else if (sprite.screenY >= bossStartX)
                                    {
                                        applyStateChange(sprite, null, (short) 5);
                                        attackPhase = 4;
                                        bossMoveY = 0;
                                        bossStartX = 0;
                                    }
                                }
                                bonusTimer = 0;
                                break;
                            case 2:
                                // bossMoveX counts left hops. The first hop ends in attackPhase 3,
                                // which repeats the left hop, and the second ends in attackPhase
                                // 0.
                                if (bossMoveX == 0)
                                {
                                    if (isDoubleJump)
                                    {
                                        if (sprite.screenY > bootCount)
                                        {
                                            sprite.screenX -= stepX;
                                            sprite.screenY -= stepY;
                                        } else
                                        {
                                            isDoubleJump = false;
                                        }
                                    } else if (sprite.screenY < bossStartX)
                                    {
                                        sprite.screenX -= stepX;
                                        sprite.screenY += stepY;
                                    } else
                                    {
                                        applyStateChange(sprite, null, (short) 5);
                                        attackPhase = 3;
                                        bossMoveX++;
                                        bossStartX = 0;
                                    }
                                } else if (bossMoveX == 1)
                                {
                                    if (isDoubleJump)
                                    {
                                        if (sprite.screenY > bootCount)
                                        {
                                            sprite.screenX -= stepX;
                                            sprite.screenY -= stepY;
                                        } else
                                        {
                                            isDoubleJump = false;
                                        }
                                    } else if (sprite.screenY < bossStartX)
                                    {
                                        sprite.screenX -= stepX;
                                        sprite.screenY += stepY;
                                    } else
                                    {
                                        applyStateChange(sprite, null, (short) 5);
                                        attackPhase = 0;
                                        bossMoveX = 0;
                                        bossStartX = 0;
                                    }
                                }
                                bonusTimer = 0;
                                return;
                        }
                        break;
                    }

                case 7:
                    {
                        // While the animation sits on frame 18, the hit and finish checks are
                        // skipped. Effect 28 is spawned only if bossActive was left set by an
                        // earlier exit through dirty, and it is spawned once.
                        if (sprite.getAnimFrame() == 18)
                        {
                            if (bossActive)
                            {
                                spawnEffect(sprite, 28);
                                bossActive = false;
                            }
                            return;
                        }
                        // A hit and a normal finish both move to state 5 and advance attackPhase
                        // by one. Only the normal finish sets bossActive.
                        if (bossHit)
                        {
                            bossHit = false;
                            applyStateChange(sprite, null, (short) 5);
                            bonusTimer = 0;
                            attackPhase++;
                            System.out.println("\u4e2d\u8ddd\u79bbboss\u88ab\u653b\u51fb\uff1a" + attackPhase);
                        } else if (sprite.dirty)
                        {
                            applyStateChange(sprite, null, (short) 5);
                            bonusTimer = 0;
                            attackPhase++;
                            bossActive = true;
                        }
                        break;
                    }

                case 9:
                    {
                        // Rises 15 per tick until screenY is at most 290, then waits 30 ticks
                        // before the close-range state 11.
                        if (sprite.screenY > 290)
                        {
                            sprite.screenY -= 15;
                            bonusTimer = 0;
                            return;
                        } else if (bonusTimer >= 30)
                        {
                            applyStateChange(sprite, null, (short) 11);
                            bonusTimer = 0;
                            return;
                        }
                        break;
                    }

                case 11:
                    {
                        // bossPhase counts close-range cycles. Each cycle flips the layer mode and
                        // returns to state 9. After two cycles the boss goes to state 10, which
                        // takes it off the top of the screen.
                        if (bossPhase < 2)
                        {
                            // Frame 27 plays the same role here as frame 18 does in state 7.
                            if (sprite.getAnimFrame() == 27)
                            {
                                if (bossActive)
                                {
                                    spawnEffect(sprite, 28);
                                    bossActive = false;
                                }
                                return;
                            }
                            if (bossHit)
                            {
                                bossHit = false;
                                sprite.setLayerMode(sprite.getLayerMode() == 2 ? 1 : 2);
                                applyStateChange(sprite, null, (short) 9);
                                bonusTimer = 0;
                                bossPhase++;
                                System.out.println("\u8fd1\u8ddd\u79bbboss\u88ab\u653b\u51fb\uff1a" + bossPhase);
                            } else if (sprite.dirty)
                            {
                                sprite.setLayerMode(sprite.getLayerMode() == 2 ? 1 : 2);
                                applyStateChange(sprite, null, (short) 9);
                                bonusTimer = 0;
                                bossPhase++;
                                bossActive = true;
                            }
                        } else
                        {
                            applyStateChange(sprite, null, (short) 10);
                            bonusTimer = 0;
                            bossPhase = 0;
                            return;
                        }
                        break;
                    }
            }
        }
    }

    /**
     * Minion state machine. Unlike the boss, priority is bumped on every tick, whether or not
     * visible is set.
     */
    private void updateMinion(Sprite sprite)
    {
        sprite.priority++;
        if (!sprite.visible)
        {
            switch (sprite.hitMask)
            {
                case 5:
                    // eventIndex is a field of the canvas, not of the sprite. Every minion driven
                    // through here adds to, and resets, the same count.
                    eventIndex++;
                    if (sprite.dirty)
                    {
                        applyStateChange(sprite, null, (short) 0);
                        return;
                    } else if (eventIndex >= 100)
                    {
                        applyStateChange(sprite, null, (short) 3);
                        eventIndex = 0;
                        return;
                    }
                    break;
                case 4:
                    eventIndex++;
                    if (sprite.dirty)
                    {
                        applyStateChange(sprite, null, (short) 2);
                        return;
                    } else if (eventIndex >= 50)
                    {
                        eventIndex = 0;
                        applyStateChange(sprite, null, (short) 1);
                        return;
                    }
                    break;
                case 3:
                    sprite.screenY -= 20;
                    // After the rise it switches to state 1 with scaleX set to 2.
                    if (Sprite.toLocalY(sprite.screenY) <= 0)
                    {
                        applyStateChange(sprite, null, (short) 1);
                        sprite.scaleX = 2;
                        return;
                    }
                    break;
                case 2:
                    eventIndex++;
                    if (eventIndex >= 50)
                    {
                        eventIndex = 0;
                        applyStateChange(sprite, null, (short) 1);
                        return;
                    }
                    break;
                case 1:
                    // idleDone is not reset by this method. Once one minion has finished the
                    // descent to 192, later minions entering state 1 skip straight to the
                    // 50-per-tick rise.
                    if (idleDone == 0)
                    {
                        if (sprite.screenY < 192)
                        {
                            sprite.screenY += 20;
                        } else
                        {
                            applyStateChange(sprite, null, (short) 2);
                            idleDone = 1;
                            return;
                        }
                    } else
                    {
                        sprite.screenY -= 50;
                        if (sprite.screenY <= 0)
                        {
                            // lastState is used as the actor id when removing this sprite.
                            removeActor(findActorById(sprite.lastState));
                            return;
                        }
                    }
                    break;
                case 0:
                    eventIndex++;
                    if (eventIndex >= 100)
                    {
                        applyStateChange(sprite, null, (short) 3);
                        eventIndex = 0;
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * The static x selects the movement rules. With x equal to 1 there is only rising and removal.
     * Any other value uses the full pattern set below. priority counts ticks since it was last set
     * to 0, so the first tick of a state sees 1.
     */
    private void updateEnemy3(Sprite sprite)
    {
        sprite.priority++;
        if (x == 1)
        {
            if (!sprite.visible)
            {
                // locked mirrors visible on every tick: it is false in this branch and true in the
                // other.
                sprite.locked = false;
                switch (sprite.hitMask)
                {
                    case 0:
                        sprite.screenY -= 3;
                        if (sprite.screenY <= 0)
                            removeActor(findActorById(sprite.lastState));
                        break;
                    case 1:
                    case 2:
                    case 3:
                        break;
                    case 4:
                        if (sprite.dirty)
                            removeActor(findActorById(sprite.lastState));
                        break;
                }
            } else
            {
                sprite.locked = true;
                switch (sprite.hitMask)
                {
                    case 0:
                        if (sprite.dirty)
                            removeActor(findActorById(sprite.lastState));
                        break;
                }
            }
        } else
        {
            if (!sprite.visible)
            {
                sprite.locked = false;
                switch (sprite.hitMask)
                {
                    case 0:
                        if (x == 6 || x == 7)
                        {
                            // On the first tick the sprite is placed at screenY 370. It then
                            // zig-zags by 2 per tick between x 0 and 240, flipping the layer mode
                            // at each edge.
                            if (sprite.priority == 1)
                                sprite.screenY = 370;
                            if (sprite.getLayerMode() == 2)
                            {
                                sprite.screenX += 2;
                                if (sprite.screenX >= 240)
                                    sprite.setLayerMode(1);
                            } else
                            {
                                sprite.screenX -= 2;
                                if (sprite.screenX <= 0)
                                    sprite.setLayerMode(2);
                            }
                            sprite.screenY -= 5;
                            // Integer division turns screenY into 16-pixel rows. From 370, rising
                            // 5 per tick, a limit of row 7 is reached at screenY 125 after 49
                            // ticks.
                            if (sprite.screenY / 16 <= sprite.scaleY)
                            {
                                applyStateChange(sprite, null, (short) 1);
                                sprite.priority = 0;
                                return;
                            }
                        } else if (sprite.tileY == 0)
                        {
                            if (sprite.priority == 1)
                                sprite.screenY = 370;
                            if (sprite.getLayerMode() == 2)
                            {
                                sprite.screenX += 2;
                                if (sprite.screenX >= 240)
                                    sprite.setLayerMode(1);
                            } else
                            {
                                sprite.screenX -= 2;
                                if (sprite.screenX <= 0)
                                    sprite.setLayerMode(2);
                            }
                            sprite.screenY -= 5;
                            if (sprite.screenY / 16 <= 7)
                            {
                                applyStateChange(sprite, null, (short) 1);
                                sprite.priority = 0;
                                return;
                            }
                        } else if (sprite.tileY == 1)
                        {
                            // Starts above the screen at -30 and falls 5 per tick. Row 16 (screenY
                            // 256 or more) is first reached at 260, after 58 ticks. There is no
                            // edge bounce on this path.
                            if (sprite.priority == 1)
                                sprite.screenY = -30;
                            sprite.screenY += 5;
                            if (sprite.getLayerMode() == 2)
                            {
                                sprite.screenX += 2;
                            } else
                            {
                                sprite.screenX -= 2;
                            }
                            if (sprite.screenY / 16 >= 16)
                            {
                                applyStateChange(sprite, null, (short) 1);
                                sprite.priority = 0;
                                return;
                            }
                        } else
                        {
                            if (sprite.getLayerMode() == 2)
                            {
                                sprite.screenY -= 3;
                                sprite.screenX += 5;
                            } else
                            {
                                sprite.screenY -= 3;
                                sprite.screenX -= 5;
                            }
                            // For other values of tileY, it is used as the allowed horizontal
                            // distance from tileX before the state changes.
                            if (Math.abs(sprite.screenX - sprite.tileX) > sprite.tileY)
                            {
                                applyStateChange(sprite, null, (short) 1);
                                sprite.priority = 0;
                                return;
                            }
                        }
                        break;
                    case 2:
                        if (sprite.dirty)
                        {
                            applyStateChange(sprite, null, (short) 5);
                            // Off-screen sprites are removed directly, with no effect spawned.
                            if (isOnScreen(sprite))
                            {
                                spawnEffect(sprite, 55);
                            } else
                            {
                                removeActor(findActorById(sprite.lastState));
                            }
                            return;
                        }
                        break;
                    case 3:
                        if (sprite.dirty)
                        {
                            applyStateChange(sprite, null, (short) 5);
                            if (isOnScreen(sprite))
                            {
                                spawnEffect(sprite, 29);
                            } else
                            {
                                removeActor(findActorById(sprite.lastState));
                            }
                            return;
                        }
                        break;
                    case 1:
                        // Small random jitter on the first tick of this state.
                        int some = 0;
                        if (sprite.priority == 1)
                            some = Math.abs(random.nextInt() % 5);
                        switch (some)
                        {
                            case 1:
                                sprite.screenY--;
                                break;
                            case 2:
                                sprite.screenY--;
                                break;
                            case 3:
                                sprite.screenX--;
                                break;
                            case 4:
                                sprite.screenX++;
                                break;
                        }
                        // Twenty ticks after entering state 1, it picks state 2 or 3 with equal
                        // odds. Resetting priority to 0 makes the next state count its own ticks
                        // from 1.
                        if (sprite.priority == 20)
                        {
                            int anum = Math.abs(random.nextInt() % 2);
                            if (anum == 0)
                            {
                                applyStateChange(sprite, null, (short) 2);
                            } else
                            {
                                applyStateChange(sprite, null, (short) 3);
                            }
                            sprite.priority = 0;
                            return;
                        }
                        break;
                    case 5:
                        // Drifts 0 to 4 pixels in the facing direction and 0 to 6 pixels upward
                        // per tick. The sprite is removed once it leaves the screen.
                        int ax = Math.abs(random.nextInt() % 5);
                        int ay = Math.abs(random.nextInt() % 7);
                        if (sprite.getLayerMode() == 2)
                        {
                            sprite.screenX += ax;
                        } else
                        {
                            sprite.screenX -= ax;
                        }
                        sprite.screenY -= ay;
                        if (!isOnScreen(sprite))
                        {
                            removeActor(findActorById(sprite.lastState));
                        }
                        break;
                    case 4:
                        if (sprite.dirty)
                            removeActor(findActorById(sprite.lastState));
                        break;
                }
            } else
            {
                sprite.locked = true;
                switch (sprite.hitMask)
                {
                    case 0:
                        if (sprite.dirty)
                            removeActor(findActorById(sprite.lastState));
                        break;
                }
            }
        }
    }

    static boolean initFlag = true;
    static boolean pauseFlag = false;
    static boolean exitFlag = false;
    public int screenHeight = 320;
    // width of one CJK character in the text font
    public static final int charWidth = GameCanvas.textFont.stringWidth("中");
    public static int gameMode;
    public int tick;
    public int scrollOffset;
    private String[][] textTable;

    /**
     * Hidden sprites count updates in priority and act on their state in hitMask. Visible sprites
     * only handle state 1.
     */
    private void updateBasic(Sprite sprite) {
        if (!sprite.visible) {
            sprite.priority++;
            switch (sprite.hitMask) {
                case 0:
                    // priority is incremented before this check, so the switch to state 2 and
                    // effect 21 fires on the 20th hidden update. The counter is then reset, so the
                    // cycle can repeat.
                    if (sprite.priority >= 20) {
                        applyStateChange(sprite, null, (short) 2);
                        spawnEffect(sprite, 21);
                        sprite.priority = 0;
                        return;
                    } else {
                        return;
                    }
                case 1:
                    if (sprite.dirty) {
                        removeActor(findActorById(sprite.lastState));
                        return;
                    } else {
                        return;
                    }
                case 2:
                    // State 2 lives until the sprite leaves the screen.
                    if (!isOnScreen(sprite)) {
                        removeActor(findActorById(sprite.lastState));
                        return;
                    } else {
                        return;
                    }
            }
        } else {
            switch (sprite.hitMask) {
                case 1:
                    if (sprite.dirty) {
                        removeActor(findActorById(sprite.lastState));
                        return;
                    } else {
                        return;
                    }
            }

        }
    }

    /**
     * frameIndex is static and is advanced once per walking sprite per update. With several
     * walkers on screen, the shared cycle runs faster for all of them.
     */
    private void updateWalk(Sprite sprite) {
        if (!sprite.visible) {
            // frameIndex stays in 1..200. Since 200 is never skipped, frameIndex % 200 == 1 holds
            // exactly once per cycle.
            if (++frameIndex >= 201) {
                frameIndex = 1;
            }
            // Once screenX reaches scaleY * tileWidth (for example 10 * 16 = 160), the sprite
            // stops moving. It is only checked for removal after that.
            if (sprite.screenX >= sprite.scaleY * tileWidth) {
                // Removal happens only after the local x has gone 128 or more past zero, so the
                // sprite is well out of view.
                if (Sprite.toLocalX(sprite.screenX) + 128 <= 0) {
                    removeActor(findActorById(sprite.lastState));
                }
            } else if (sprite.hp > 0) {
                sprite.screenX += 3;
                // nextInt() % 3 can be negative, so abs keeps the step in 0..2.
                int v3 = Math.abs(random.nextInt() % 3);
                // Position in the 100-step cycle picks the drift. Below 20, and from 60 to 79, it
                // drifts down, bouncing off 270. At every other step it drifts up.
                if ((frameIndex % 100) < 20) {
                    if (sprite.screenY + v3 <= 270) {
                        sprite.screenY += v3;
                    } else {
                        sprite.screenY -= v3;
                    }
                } else if (frameIndex % 100 >= 60 && frameIndex % 100 < 80) {
                    if (sprite.screenY + v3 <= 270) {
                        sprite.screenY += v3;
                    } else {
                        sprite.screenY -= v3;
                    }
                } else {
                    sprite.screenY -= v3;
                }
                // Upward drift is floored here, so screenY never ends below 160.
                if (sprite.screenY < 160) {
                    sprite.screenY = 160;
                }
            } else {
                // The hitMask guard makes the switch to state 2 and effect 33 happen once, not on
                // every update of the retreat.
                if (sprite.hitMask != 2) {
                    applyStateChange(sprite, null, (short) 2);
                    spawnEffect(sprite, 33);
                }

                sprite.screenX -= 3;
                if (Sprite.toLocalX(sprite.screenX) + 128 <= 0) {
                    removeActor(findActorById(sprite.lastState));
                }
            }

            // With hp above 60, effect 23 is spawned once per 200-step cycle.
            if (sprite.hp > 60 && frameIndex % 200 == 1) {
                spawnEffect(sprite, 23);
            }
            if (sprite.hitMask == 1 && sprite.dirty) {
                applyStateChange(sprite, null, (short) 0);
            }
        } else {
            return;
        }
    }

    private void updateAttack(Sprite sprite) {
        // active is a one-shot flag. The starting state picked by scaleY is applied on the first
        // update only.
        if (sprite.active) {
            sprite.active = false;
            switch (sprite.scaleY) {
                case 1:
                    applyStateChange(sprite, null, (short) 2);
                    break;
                case 2:
                    applyStateChange(sprite, null, (short) 0);
                    break;
                case 3:
                    applyStateChange(sprite, null, (short) 2);
                    break;
                case 4:
                    applyStateChange(sprite, null, (short) 2);
                    break;
                case 5:
                    applyStateChange(sprite, null, (short) 4);
                    break;
                default:
                    break;
            }
        }

        if (!sprite.visible) {
            ++sprite.priority;
            // States 0, 2 and 3 get scaleX 2. Every other state gets 4.
            if (sprite.hitMask != 2 && sprite.hitMask != 0 && sprite.hitMask != 3) {
                sprite.scaleX = 4;
            } else {
                sprite.scaleX = 2;
            }

            // scaleY selects one of five behaviour sets. Any other value does nothing while the
            // sprite is hidden.
            switch (sprite.scaleY) {
                case 1:
                    switch (sprite.hitMask) {
                        case 0:
                            // This tests equality, so the switch fires only on the update where
                            // priority is exactly 10.
                            if (sprite.priority == 10) {
                                applyStateChange(sprite, null, (short) 3);
                                break;
                            }
                            return;
                        case 2:
                            // Layer mode 2 moves right. Any other mode moves left.
                            if (sprite.getLayerMode() == 2) {
                                sprite.screenX += 5;
                            } else {
                                sprite.screenX -= 5;
                            }
                            if (sprite.dirty) {
                                applyStateChange(sprite, null, (short) 0);
                                sprite.priority = 0;
                                break;
                            }
                            return;
                        case 3:
                            // Rising 20 per update, a sprite starting at 170 goes below -25 after
                            // 10 updates (170 - 200 = -30).
                            sprite.screenY -= 20;
                            if (sprite.screenY < -25) {
                                applyStateChange(sprite, null, (short) 4);
                                break;
                            }
                            return;
                        case 4:
                            sprite.screenY += 15;
                            // 240 - x >= x means x <= 120. Left-half sprites move right and
                            // right-half sprites move left, so falling sprites drift toward the
                            // middle of a 240-wide area.
                            if (240 - Sprite.toLocalX(sprite.screenX) >= Sprite.toLocalX(sprite.screenX)) {
                                sprite.screenX += 3;
                            } else {
                                sprite.screenX -= 3;
                            }
                            // The fall ends at 170 or below, and state 5 takes over.
                            if (sprite.screenY >= 170) {
                                applyStateChange(sprite, null, (short) 5);
                                break;
                            }
                            return;
                        case 5:
                            sprite.screenY += 15;
                            if (240 - Sprite.toLocalX(sprite.screenX) >= Sprite.toLocalX(sprite.screenX)) {
                                sprite.screenX += 3;
                            } else {
                                sprite.screenX -= 3;
                            }
                            if (isOnScreen(sprite)) {
                                // The effect is tied to a single animation frame, so it fires once
                                // per pass through the animation.
                                if (sprite.getAnimFrame() == 14) {
                                    spawnEffect(sprite, 28);
                                }
                                if (sprite.dirty) {
                                    applyStateChange(sprite, null, (short) 9);
                                    break;
                                }
                                return;
                            }
                            removeActor(findActorById(sprite.lastState));
                            break;
                        // States 7 and 8 wait for dirty and then remove the sprite, just as they
                        // do when visible below.
                        case 7:
                        case 8:
                            if (sprite.dirty) {
                                removeActor(findActorById(sprite.lastState));
                            }
                            return;
                        case 9:
                            sprite.screenY += 15;
                            if (240 - Sprite.toLocalX(sprite.screenX) >= Sprite.toLocalX(sprite.screenX)) {
                                sprite.screenX += 3;
                            } else {
                                sprite.screenX -= 3;
                            }
                            if (!isOnScreen(sprite)) {
                                removeActor(findActorById(sprite.lastState));
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                    break;
                case 2:
                    switch (sprite.hitMask) {
                        case 0:
                            if (sprite.priority == 10) {
                                applyStateChange(sprite, null, (short) 3);
                                break;
                            }
                            return;
                        case 3:
                            sprite.screenY -= 20;
                            if (sprite.screenY < -25) {
                                applyStateChange(sprite, null, (short) 4);
                                break;
                            }
                            return;
                        case 4:
                            sprite.screenY += 15;
                            if (sprite.screenY >= 170) {
                                applyStateChange(sprite, null, (short) 5);
                                break;
                            }
                            return;
                        case 5:
                            sprite.screenY += 15;
                            if (isOnScreen(sprite)) {
                                if (sprite.getAnimFrame() == 14) {
                                    spawnEffect(sprite, 28);
                                }
                                if (sprite.dirty) {
                                    applyStateChange(sprite, null, (short) 9);
                                    break;
                                }
                                return;
                            }
                            removeActor(findActorById(sprite.lastState));
                            break;
                        case 7:
                        case 8:
                            if (sprite.dirty) {
                                removeActor(findActorById(sprite.lastState));
                            }
                            return;
                        case 9:
                            sprite.screenY += 15;
                            if (!isOnScreen(sprite)) {
                                removeActor(findActorById(sprite.lastState));
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                    break;
                case 3:
                    switch (sprite.hitMask) {
                        case 0:
                            if (sprite.priority == 10) {
                                applyStateChange(sprite, null, (short) 3);
                                break;
                            }
                            return;
                        case 2:
                            if (sprite.getLayerMode() == 2) {
                                sprite.screenX += 5;
                            } else {
                                sprite.screenX -= 5;
                            }
                            // In this variant, updates 15 to 29 sink the sprite 5 per update.
                            // Update 30 returns it to state 0.
                            if (sprite.priority >= 15 && sprite.priority < 30) {
                                sprite.screenY += 5;
                                break;
                            }
                            if (sprite.priority == 30) {
                                applyStateChange(sprite, null, (short) 0);
                                sprite.priority = 0;
                                break;
                            }
                            return;
                        case 3:
                            sprite.screenY -= 20;
                            if (sprite.screenY < -25) {
                                applyStateChange(sprite, null, (short) 4);
                                break;
                            }
                            return;
                        case 4:
                            sprite.screenY += 15;
                            if (sprite.screenY >= 170) {
                                applyStateChange(sprite, null, (short) 5);
                                break;
                            }
                            return;
                        case 5:
                            sprite.screenY += 15;
                            if (isOnScreen(sprite)) {
                                if (sprite.getAnimFrame() == 14) {
                                    spawnEffect(sprite, 28);
                                }
                                if (sprite.dirty) {
                                    applyStateChange(sprite, null, (short) 9);
                                    break;
                                }
                                return;
                            }
                            removeActor(findActorById(sprite.lastState));
                            break;
                        case 7:
                        case 8:
                            if (sprite.dirty) {
                                removeActor(findActorById(sprite.lastState));
                            }
                            return;
                        case 9:
                            sprite.screenY += 15;
                            if (!isOnScreen(sprite)) {
                                removeActor(findActorById(sprite.lastState));
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                    break;
                case 4:
                    switch (sprite.hitMask) {
                        case 1:
                            // Variants 4 and 5 start in state 1 and move to state 6 on exactly the
                            // 30th update.
                            if (sprite.priority == 30) {
                                applyStateChange(sprite, null, (short) 6);
                                sprite.priority = 0;
                                break;
                            }
                            return;
                        case 2:
                            if (sprite.getLayerMode() == 2) {
                                sprite.screenX += 5;
                            } else {
                                sprite.screenX -= 5;
                            }
                            if (sprite.priority == 30) {
                                applyStateChange(sprite, null, (short) 1);
                                sprite.priority = 0;
                                break;
                            }
                            return;
                        case 6:
                            if (isOnScreen(sprite)) {
                                if (sprite.getAnimFrame() == 18) {
                                    spawnEffect(sprite, 28);
                                }
                                if (sprite.dirty) {
                                    applyStateChange(sprite, null, (short) 9);
                                    break;
                                }
                                return;
                            }
                            removeActor(findActorById(sprite.lastState));
                            break;
                        case 7:
                        case 8:
                            if (sprite.dirty) {
                                removeActor(findActorById(sprite.lastState));
                            }
                            return;
                        case 9:
                            if (!isOnScreen(sprite)) {
                                removeActor(findActorById(sprite.lastState));
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                    break;
                case 5:
                    switch (sprite.hitMask) {
                        case 1:
                            if (sprite.priority == 30) {
                                applyStateChange(sprite, null, (short) 6);
                                sprite.priority = 0;
                                return;
                            }
                            break;
                        case 2:
                            if (sprite.getLayerMode() == 2) {
                                sprite.screenX += 10;
                            } else {
                                sprite.screenX -= 10;
                            }
                            if (!isOnScreen(sprite)) {
                                removeActor(findActorById(sprite.lastState));
                                return;
                            }
                            break;
                        case 4:
                            // On the first counted update the sprite is placed at -100. It then
                            // falls 25 per update until it is at 260 or below no more. From -100
                            // that takes 15 updates and ends at 275.
                            if (sprite.priority == 1) {
                                sprite.screenY = -100;
                            }
                            if (sprite.screenY < 260) {
                                sprite.screenY += 25;
                                return;
                            }
                            applyStateChange(sprite, null, (short) 1);
                            sprite.priority = 0;
                            return;
                        case 6:
                            if (isOnScreen(sprite)) {
                                if (sprite.getAnimFrame() == 18) {
                                    spawnEffect(sprite, 28);
                                }
                                if (sprite.dirty) {
                                    // Unlike the other variants, variant 5 goes back to state 2
                                    // here instead of moving to 9.
                                    applyStateChange(sprite, null, (short) 2);
                                    return;
                                }
                                break;
                            }
                            removeActor(findActorById(sprite.lastState));
                            return;
                        case 7:
                        case 8:
                            if (sprite.dirty) {
                                removeActor(findActorById(sprite.lastState));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        // Visible sprites only react to states 7 and 8.
        switch (sprite.hitMask) {
            case 7:
            case 8:
                if (sprite.dirty) {
                    removeActor(findActorById(sprite.lastState));
                }
                break;
            default:
                break;
        }
    }

    private void updateEnter(Sprite sprite) {
        // priority advances even while the sprite is visible.
        ++sprite.priority;
        if (!sprite.visible) {
            switch (sprite.hitMask) {
                case 0: {
                    // The entry starts at 420 and rises 30 per update: 390, 360, 330, 300, 270.
                    // After that it holds until priority reaches 20.
                    if (sprite.priority == 1) {
                        sprite.screenY = 420;
                    }

                    if (sprite.screenY <= 290) {
                        if (sprite.priority >= 20) {
                            applyStateChange(sprite, null, (short) 1);
                            sprite.priority = 0;
                        }
                    } else {
                        sprite.screenY -= 30;
                    }
                    return;
                }
                case 1: {
                    if (sprite.dirty) {
                        // Effect 26 is skipped when the sprite is off screen, but state 3 is still
                        // applied.
                        if (isOnScreen(sprite)) {
                            spawnEffect(sprite, 26);
                        }

                        applyStateChange(sprite, null, (short) 3);
                    }
                    return;
                }
                case 2: {
                    if (sprite.dirty) {
                        removeActor(findActorById(sprite.lastState));
                    }
                    return;
                }
                case 3: {
                    // Falls 40 per update and is removed once off screen.
                    sprite.screenY += 40;
                    if (!isOnScreen(sprite)) {
                        removeActor(findActorById(sprite.lastState));
                    }
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * hitGate is shared by every sprite handled here and starts at 1. Value 2 blocks the effect and
     * armor sync until a state-3 switch or a removal sets it back to 1.
     */
    private void updateEnterWithPhase(Sprite sprite) {
        ++sprite.priority;
        if (!sprite.visible) {
            switch (sprite.hitMask) {
                case 0: {
                    if (sprite.priority == 1) {
                        sprite.screenY = 420;
                    }

                    // Rising 20 per update from 420, the sprite reaches 296 or less after 7
                    // updates, at 280.
                    if (sprite.screenY <= 296) {
                        if (sprite.priority >= 20) {
                            applyStateChange(sprite, null, (short) 1);
                            sprite.priority = 0;
                        }
                    } else {
                        sprite.screenY -= 20;
                    }
                    return;
                }
                case 1: {
                    if (sprite.dirty) {
                        sprite.setPendingState(2);
                        // Setting hitGate to 2 limits the hit to one application per cycle, even
                        // though dirty stays set across updates.
                        if (isOnScreen(sprite) && hitGate == 1) {
                            spawnEffect(sprite, 26);
                            syncArmorBuy(sprite);
                            hitGate = 2;
                        }

                        if (sprite.priority >= 20) {
                            applyStateChange(sprite, null, (short) 3);
                            sprite.priority = 0;
                            hitGate = 1;
                        }
                    }
                    return;
                }
                case 2: {
                    if (sprite.dirty) {
                        removeActor(findActorById(sprite.lastState));
                        hitGate = 1;
                    }
                    return;
                }
                case 3: {
                    sprite.screenY += 40;
                    if (!isOnScreen(sprite)) {
                        removeActor(findActorById(sprite.lastState));
                        hitGate = 1;
                    }
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * bodyArmorBuys is static and is shared by all instances. Each charge reduces one hit's loss,
     * and the count is clamped so it never stays negative.
     */
    private void syncArmorBuy(Sprite sprite) {
        if (bodyArmorBuys > 0) {
            --bodyArmorBuys;
            // Integer steps give roughly 30 percent of damage. For damage 25: 25 * 10 = 250, / 10 =
            // 25, * 3 = 75, / 10 = 7.
            player.hp -= sprite.damage * 10 / 10 * 3 / 10;
        } else if (bodyArmorBuys <= 0) {
            bodyArmorBuys = 0;
            // With no charges left, the full damage is taken from player.hp.
            player.hp -= sprite.damage;
            System.out.println("进来了");
        }

        armorChanged = true;
        // GameScreen.blinkCounter is reset on every hit, whether or not armor absorbed part of it.
        GameScreen.blinkCounter = 0;
        System.out.println(new StringBuffer().append("bodyarmorbuy === ").append(bodyArmorBuys).toString());
        System.out.println(new StringBuffer().append("player.hp === ").append(player.hp).toString());
    }

    /**
     * Reads the resource as a stream of two-byte chars and splits it on '\n'.
     */
    public static String[] readLines(String resourceName, int charset) {
        StringBuffer lineBuffer = new StringBuffer();
        ObjectList lines = new ObjectList();
        DataInputStream stream = openResource(resourceName);
        try {
            // skip the two-byte header
            stream.skip(2L);
            char c;
            // readChar throws at end of stream. The empty catch absorbs it, and that ends the
            // loop.
            while ((c = stream.readChar()) != -1) {
                if (c == '\n') {
                    // The last buffered character is dropped before the line is stored, so
                    // "ab\r\n" yields "ab".
                    lineBuffer.deleteCharAt(lineBuffer.length() - 1);
                    lines.add(lineBuffer.toString());
                    lineBuffer.delete(0, lineBuffer.length());
                    continue;
                }
                lineBuffer.append(c);
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed even when reading stops with an exception.
            closeStream(stream);
        }

        // A final line without a trailing newline is still kept.
        if (lineBuffer.length() > 0) {
            lines.add(lineBuffer.toString());
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    /**
     * Music volume, copied from the setting before each effect plays.
     */
    private int volume;
    /**
     * What the loading task hands over: the state to enter when loading ends, and its flag.
     */
    public int loadMode;
    public boolean loadFlag;
    /**
     * The item ResultChecker charges. dialogStep is the score dialog's step, which ResultChecker
     * sets to its answer: 1 paid, 2 refused.
     */
    public int chargeItem;
    public int dialogStep;
    /**
     * The save store while a game is under way, and the record in it that holds the game.
     */
    static RecordStore recordStore;
    static int recordId;
    private static GameCanvas game;

    /**
     * Saves the game under way into the record before the MIDlet ends.
     */
    static void saveRecord(int id) {
        recordId = id;
        game.saveGame();
    }

    /**
     * Fires one shot of a burst.
     */
    public final void fireBurst() {
        playShot();
    }

    /**
     * Skips what follows the collision block of a map file; this build reads nothing from it.
     */
    private void readExtraData(DataInputStream in) throws IOException {
        in.skip(in.available());
    }

    /**
     * Script opcode 19: the cell size used to turn script cells into pixels.
     */
    private void setPair(int width, int height) {
        this.mapRow = width;
        this.mapCol = height;
    }

    /**
     * Puts the name entry back to "AAA" with the cursor on the first letter.
     */
    private void clearEntryState() {
        for (int i = 0; i < codeBuffer.length; i++) {
            codeBuffer[i] = 'A';
        }
        cursorCol = 0;
    }
}
