import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class GameCanvas extends Canvas implements Runnable {
    static boolean running;
    static boolean soundEnabled;
    static boolean paused;
    static boolean gameOver2;
    private static boolean isLevelClear;
    private static boolean cacheCleared;
    static boolean isDebug;
    public static Font font;
    public static int fontHeight;
    static String messageText;
    public String[] lines;
    public int screenWidth;
    public static final int[] colorTable;
    private static Font defaultFont;
    public static final int cjkCharWidth;
    public static final int lineHeight;
    public static int actionState;
    public static int actionTimer;
    public static int menuOffset;
    public boolean dirty;
    public static int stage;
    private static int previousState;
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
    public StartupTask infoPanel;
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
    public int cameraX;
    public boolean exitRequested;
    public String statusText;
    public int level;
    private static int savedHealth;
    private static int savedTimer;
    private static int bodyArmorBuys;
    public int cameraZ;
    private static int[] hitBoxes;
    private static int tileWidth;
    private static int tileHeight;
    public static int cameraX2;
    public static int cameraY;
    private static int mapPixelWidth;
    private static int mapHeight;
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
    private int moveSpeed;
    private int itemsPerPage;
    private String lastName;
    private ObjectList dialogue;
    public boolean dialogueActive;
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
    private byte armorLevel;
    private static byte difficulty;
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
    private String currentLevelName;
    private int menuIndex;
    private Image hudImage;
    private ObjectList menuItems2;
    private int cooldown;
    private static long keyMask;
    private static long[] checksums;
    private static Random random;
    private static String[] musicTracks;
    public static int musicIndex;
    public static Player[] musicPlayers;
    public static Player currentPlayer;
    static int soundVolume;
    static int sfxIndex;
    private Control[] audioControls;
    private VolumeControl volumeControl;
    private int playbackState;
    private Player loopPlayer;
    private static boolean sfxEnabled;
    private static int[] levelTimeLimits;
    private static String[] names;
    private static char[] nameChars;
    private int cursorCol;
    private int nameLength;
    private boolean editing;
    public int deathCount;
    private int displayTicks;
    private int displayLimit;
    private String lastHint;
    static boolean isTitleShown;
    static boolean isCreditsShown;
    static boolean isHelpShown;
    static boolean isOptionsShown;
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
    private short ammo;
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
    private boolean bossActive;
    static int spawnCounter;
    private static int phase2;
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
    private int phase3;
    boolean armorChanged;
    public int maxPinned;
    private int bossX;
    private int bossY;
    private int bossZ;

    public GameCanvas() {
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
        this.menuItems2 = new ObjectList();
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
        this.phase3 = 1;
        this.maxPinned = 4;
        this.bossY = 0;
        this.bossZ = 0;
    }

    /**
     * Called at the start of paint on every frame, before the stage-3 overlay.
     */
    public abstract void renderScene(final Graphics p0);

    public abstract void onStateChanged(final int p0);

    /**
     * paint also zeroes menuOffset after each frame, so this mainly matters for actionTimer.
     */
    public static void resetMenuState() {
        GameCanvas.menuOffset = 0;
        GameCanvas.actionTimer = 0;
    }

    public final void setState(final int STATE, final boolean boolean1) {
        // STATE is passed as both target arguments of the transition.
        this.startTransition(STATE, STATE, boolean1);
        // Entering state 18 wipes the name entry: the three picked letters, their overlay flags
        // and the hint flag, with burstDuration back to its constructor value of 6.
        if (STATE == 18) {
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

    public final void startTransition(final int n, final int n2, final boolean boolean1) {
        // Each call builds a new StartupTask and replaces whatever infoPanel held before, then
        // puts the selection back on entry 0.
        this.infoPanel = new StartupTask(this, n, n2, boolean1);
        resetMenuState();
        GameCanvas.actionState = 0;
    }

    public final void switchState(final int n) {
        // After this call previousState always holds the stage that was current before it.
        // Switching to the same stage twice leaves both equal.
        if (GameCanvas.stage != GameCanvas.previousState) {
            GameCanvas.previousState = GameCanvas.stage;
        }
        GameCanvas.stage = n;
        GameCanvas.actionState = 0;
        resetMenuState();
    }

    public final void handleKeyInput(final int n, final int n2, final int n3) {
        // Outside stage 10 only up and down move the selection; in stage 10 only left and right
        // do. n2 is the entry count handed to wrapIndex, and n3 is not read.
        if (GameCanvas.stage != 10) {
            if (isUpKey(n)) {
                // After wrapping, entry 3 is always skipped, and so is entry 1 when slot 1 holds
                // no save. The check for 3 runs first, so moving up from 4 lands on 2, and from 2
                // without a save lands on 0.
                GameCanvas.actionState = wrapIndex(GameCanvas.actionState, n2, -1);
                if (GameCanvas.stage != 10) {
                    if (GameCanvas.actionState == 3) {
                        GameCanvas.actionState = 2;
                    }
                    if (!hasSaveGame(1) && GameCanvas.actionState == 1) {
                        GameCanvas.actionState = 0;
                    }
                }
            }
            else if (isDownKey(n)) {
                // Down applies the same skips in mirror order: from 0 without a save the index
                // goes 1 then 2, and from 2 it goes 3 then 4. The jump to 4 does not look at n2.
                GameCanvas.actionState = wrapIndex(GameCanvas.actionState, n2, 1);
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
        else if (isLeftKey(n)) {
            GameCanvas.actionState = wrapIndex(GameCanvas.actionState, n2, -1);
            if (GameCanvas.stage != 10) {
                return;
            }
        }
        else if (isRightKey(n)) {
            GameCanvas.actionState = wrapIndex(GameCanvas.actionState, n2, 1);
        }
    }

    public static void drawProgressBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final Image image, final int[] array, final boolean b, final int n5, final int n6, final int n7) {
        final int[] anchorOffset = anchorOffset(3, 240, n4);
        graphics.setColor(0);
        // Besides graphics, only n4 and array are read here. The black fill sits 2 pixels inside
        // the outer border: 237 wide against 239, and n4 - 3 high against n4 - 1.
        graphics.fillRect(122 + anchorOffset[0], 162 + anchorOffset[1], 237, n4 - 2 - 1);
        // One rounded border is drawn per colour, each 1 pixel further in; the last colour in the
        // array is never drawn. i = 0 gives 239 by n4 - 1 and i = 1 gives 237 by n4 - 3. With
        // fewer than two colours only the fill appears.
        for (int i = 0; i < array.length - 1; ++i) {
            graphics.setColor(array[i]);
            graphics.drawRoundRect(i + 120 + anchorOffset[0], i + 160 + anchorOffset[1], 240 - ((i << 1) + 1), n4 - ((i << 1) + 1), 5, 5);
        }
    }

    public final void drawLoadingScreen(final Graphics graphics) {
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
        drawBackdrop(graphics, 0);
        // Shift binds looser than minus, so this is (240 - width) / 2, the left edge that centres
        // the bar on a 240-pixel screen. A 200-pixel bar starts at x 20.
        final int n = 240 - this.backImage.getWidth() >> 1;
        final int height = this.backImage.getHeight();
        // The bar sits 2 pixels above the bottom of the 320-pixel screen.
        final int n2 = 320 - height - 2;
        drawFrame(graphics, this.loadingBarImage, 120, n2 - this.loadingBarImage.getHeight(), 0, 17);
        // the filled part grows with the loading progress (0..120)
        graphics.setClip(n, n2 - this.loadingBarImage.getHeight(), 240 * this.scrollX / 120, height);
        drawFrame(graphics, this.backImage, 120, n2 - this.loadingBarImage.getHeight(), 0, 17);
        // The bar is full on this frame. The image references are dropped before the System.gc()
        // below so they can be collected. savedHealth goes back into the player and savedTimer
        // into bodyArmorBuys.
        if (this.scrollX >= 120) {
            this.isLoadingScreen = false;
            this.loadingBarImage = null;
            this.backImage = null;
            if (GameCanvas.player != null) {
                GameCanvas.player.health = GameCanvas.savedHealth;
                GameCanvas.bodyArmorBuys = GameCanvas.savedTimer;
                // A restored health of zero or less is replaced by 10.
                if (GameCanvas.player.health <= 0) {
                    GameCanvas.player.health = 10;
                }
            }
            // This only ever sets the level-clear flag, once progress has reached its total.
            if (((GameInfo.progress.current >= GameInfo.progress.total) ? 1 : 0) != 0) {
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
        // menuOffset is zeroed after every frame, not only in resetMenuState.
        GameCanvas.menuOffset = 0;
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
        GameCanvas.fontHeight = (GameCanvas.font = Font.getFont(0, 0, 8)).getHeight();
        GameCanvas.messageText = "恭喜通过";
        colorTable = new int[] { 0, 0, 0, 1464650 };
        // The width of one CJK glyph is measured at run time because it differs between devices.
        cjkCharWidth = (GameCanvas.defaultFont = Font.getFont(0, 0, 8)).stringWidth("中");
        lineHeight = GameCanvas.defaultFont.getHeight();
        // stage has not been assigned yet, so previousState also starts at 0.
        GameCanvas.previousState = GameCanvas.stage;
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
        GameCanvas.musicIndex = 0;
        GameCanvas.musicPlayers = null;
        GameCanvas.currentPlayer = null;
        GameCanvas.soundVolume = 0;
        GameCanvas.sfxIndex = 0;
        GameCanvas.sfxEnabled = (1 != 0);
        GameCanvas.levelTimeLimits = new int[] { 5000, 4000, 3000, 2000, 1000 };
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
        GameCanvas.phase2 = 1;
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
}
