import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * This is an abstract canvas that holds the shared game state as mostly static fields.
 * updateEntities resolves the player's collisions with the other actors.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    static boolean running = true;
    static boolean paused = false;
    static boolean exit = false;

    /**
     * The small plain system font is read once when the class loads, and fontHeight is taken from
     * it at the same time.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = font.getHeight();

    static String messageText = "恭喜通过";

    public int screenWidth = 320;

    public static final int[] colorTable = {
        0x0000,
        0x0000,
        0x0000,
        0x16594A,
    };

    public static final int cjkCharWidth = defaultFont.stringWidth("中");

    public static final int lineHeight = defaultFont.getHeight();
    public static int stage;
    public static int selectedIndex = -1;

    public int state = 0;

    public static Sprite player;

    public int scrollX;
    public int lastIndex = -1;

    /**
     * This is the pixel step between letter cells in the keyboard mapping.
     */
    private int cellSize = 16;

    private int leftOffsetX, leftOffsetY;
    private int leftDrawX, leftDrawY, rightDrawX, rightDrawY, rightOffsetX, rightOffsetY;

    public int cameraX, cameraZ, viewRange;

    public static int cameraY;

    int rowIndex;

    private ObjectList actors = new ObjectList();

    static int savedMode;

    private int gridOriginX;
    private int gridOriginY;
    private int buttonX;
    private int buttonY;
    private int buttonW;
    private int buttonH;

    boolean hasFirstTile;
    boolean boostActive;
    boolean hasThirdTile;

    private String[][] textRows;

    /**
     * The three slots are filled in order. hasFirstTile, boostActive and hasThirdTile are set and
     * cleared together with slots 0, 1 and 2.
     */
    String[] nameSlots;
    int nameSlotIndex;

    private short ammo;

    private static int bonusTimer;
    public static boolean collisionPending;
    private boolean bonusActive;

    /**
     * Set to 4 or 2 on the kill paths of counter 6.
     */
    static int deathTimer = 0;

    private static int phase2 = 1;
    private int comboCount;
    private int lastDirection;

    /**
     * Advanced by mask 5 or 6 hits on counter 96.
     */
    private static int bState = 1;

    private static int enemyPhase = 0;

    private static int lastKind = 0;
    private static int frameIndex = 0;

    /**
     * This copies the actors from index 1 onward, sorts them by their key, and tests each
     * non-player sprite against the player in that order.
     */
    private void updateEntities() {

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
            priorityKeys[i] = sprite.mode << sprite.scaleX; // 计算优先级键值
            // indexRef keeps each key tied to its sprite's position in sortedActors. The sort
            // moves both arrays together, and the loop below reads sprites through indexRef.
            indexRef[i] = i;                                // 初始索引等于当前位置
        }

// 按键值排序，indexRef 随之调整
        quickSortDescending(priorityKeys, indexRef, 0, priorityKeys.length - 1);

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
                // still reaches the offsetX check at the end.
                switch (sprite.counter) {
                    case 88:
                        applyStateChange(sprite, player, (short) 1);
                        break;
                    case 89:
                        // offsetX grows by 200 but is capped at 1024. Example: 800 becomes 1000,
                        // and 900 becomes 1024.
                        if (player.offsetX + 200 >= 1024) player.offsetX = 1024;
                        else player.offsetX += 200;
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
                                // Each hit lowers offsetX by player.width. Example: 30 with width
                                // 12 goes to 18, then 6, then -6, and only the third hit takes the
                                // state 8 branch.
                                sprite.offsetX -= player.width;
                                if (sprite.offsetX <= 0) {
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
                                // In these branches the state change comes before the offsetX
                                // reduction. Masks not listed here take no damage, yet still reach
                                // the zero check below.
                                if (sprite.hitMask == 0) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 12);

                                    sprite.offsetX -= player.width;
                                } else if (sprite.hitMask == 5) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 14);

                                    sprite.offsetX -= player.width;
                                } else if (sprite.hitMask == 9) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 15);

                                    sprite.offsetX -= player.width;
                                } else if (sprite.hitMask == 3) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 13);

                                    sprite.offsetX -= player.width;
                                } else if (sprite.hitMask == 7) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 14);

                                    sprite.offsetX -= player.width;
                                } else if (sprite.hitMask == 11) {
                                    ammo = sprite.hitMask;
                                    applyStateChange(sprite, player, (short) 15);

                                    sprite.offsetX -= player.width;
                                }
                                // This check runs for every mask except 8, including masks that
                                // took no damage this hit.
                                if (sprite.offsetX <= 0) {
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
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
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
                            sprite.offsetX -= player.width;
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
                            sprite.offsetX -= player.width;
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
                            sprite.offsetX -= player.width;
                            applyStateChange(sprite, player, (short) 1);
                        }
                        break;
                    case 35:
                        if (sprite.hitMask == 0) {
                            sprite.offsetX -= player.width;
                            applyStateChange(sprite, player, (short) 1);
                        } else if (sprite.hitMask == 2) {
                            applyStateChange(sprite, player, (short) 3);
                        }
                        break;
                    case 38:
                        if (sprite.hitMask == 0) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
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
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 1:
                        // The empty statement means hitMask 1 or a visible sprite takes no damage.
                        if (sprite.hitMask == 1 || sprite.visible);
                        else {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 2:
                        if (sprite.hitMask == 1 || sprite.hitMask == 2) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 3);
                            }
                        }
                        break;
                    case 3:
                        if (sprite.hitMask == 0 || sprite.hitMask == 1) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 2);
                            }
                        }
                        break;
                    case 4:
                        // frameIndex counts every hit on a hidden sprite, even when no damage
                        // follows.
                        if (!sprite.visible) {
                            frameIndex++;
                            // Damage only applies while offsetX is still positive. There is no
                            // zero check here, so state 1 is applied on every damaging hit.
                            if (sprite.offsetX > 0 && sprite.hitMask != 1) {
                                sprite.offsetX -= player.width;
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 5:
                        if (!(sprite.hitMask == 3 || sprite.hitMask == 4)) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 3);
                            }
                        }
                        break;
                    case 7:
                        if (sprite.hitMask == 0 || sprite.hitMask == 3 || sprite.hitMask == 2) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 7);
                            }
                        } else if (sprite.hitMask == 1 || sprite.hitMask == 4 || sprite.hitMask == 6 || sprite.hitMask == 5 || sprite.hitMask == 9) {

                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 8);
                            }
                        }
                        break;
                    case 8:
                        if (sprite.hitMask != 2) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 2);
                            }
                        }
                        break;
                    case 9:
                        if (sprite.hitMask != 1) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 10:
                        if (sprite.hitMask != 2) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 2);
                            }
                        }
                        break;
                    case 11:
                        if (sprite.hitMask != 4) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 12:
                        if (sprite.hitMask != 5) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 5);
                            }
                        }
                        break;
                    case 13:
                        if (sprite.hitMask != 5) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 5);
                            }
                        }
                        break;
                    case 14:
                        if (sprite.hitMask != 4) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 17:
                        if (sprite.hitMask != 4) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 18:
                        if (sprite.hitMask != 2) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 2);
                            }
                        }
                        break;
                    case 19:
                        if (sprite.hitMask != 4) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 4);
                            }
                        }
                        break;
                    case 54:
                        if (sprite.getAnimFrame() != 25) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
                                sprite.setAnimFrame(sprite.getAnimFrame());
                                applyStateChange(sprite, player, (short) 1);
                            }
                        }
                        break;
                    case 55:
                        if (sprite.getAnimFrame() != 25) {
                            sprite.offsetX -= player.width;
                            if (sprite.offsetX <= 0) {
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
                                        // offsets are saved to leftDraw for slot 0, rightDraw for
                                        // slot 1, and rightOffset for slot 2. When all three slots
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
                            sprite.offsetX -= player.width;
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

                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 8);
                                spawnEffect(sprite, 33);
                            }
                        }
                        break;
                    case 95:
                        if (sprite.hitMask == 3) {
                            sprite.offsetX -= player.width;
                            System.out.println(sprite.offsetX);
                            if (sprite.offsetX <= 0) {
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

                                sprite.offsetX -= player.width;

                            } else {
                                bState += 1;
                            }

                            if (sprite.offsetX <= 0) {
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

                                sprite.offsetX -= player.width;
                            } else if (sprite.hitMask == 1) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 10);

                                sprite.offsetX -= player.width;
                            } else if (sprite.hitMask == 8) {
                                comboCount += 1;

                                // Every seventh mask-8 hit advances phase2, flips the layer mode,
                                // and resets the combo. The flip sends 2 to 1 and any other mode
                                // to 2. Example: mode 0 becomes 2.
                                if (!(comboCount < 7)) {
                                    phase2 += 1;

                                    sprite.setLayerMode(
                                            sprite.getLayerMode() == 2 ? 1 : 2
                                    );
                                    comboCount = 0;
                                }
                            } else if (sprite.hitMask == 14 && (phase2 != 8 && phase2 != 29)) {
                                ammo = sprite.hitMask;
                                applyStateChange(sprite, player, (short) 17);

                                sprite.offsetX -= player.width;
                                comboCount += 1;

                                if (!(comboCount < 3)) {
                                    phase2 += 1;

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
                                sprite.offsetX -= player.width;
                            }

                            if (sprite.offsetX <= 0) {
                                applyStateChange(sprite, player, (short) 9);
                            }
                        }
                        break;
                }

                // This runs after every collision, whichever counter matched. It adds 10 whenever
                // offsetX ends at or below zero, including sprites that were already at zero
                // before the hit and counters that never reduce offsetX. Example: three such hits
                // add 30. The keyboard counter 100 never adds.
                if (sprite.offsetX <= 0) {
                    if (!(sprite.counter == 100)) {
                        nameSlotIndex += 10;
                    }
                }
            }

        }

    }

}
