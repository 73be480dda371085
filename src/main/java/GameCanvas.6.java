import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

// Main game canvas: runs script command lines and draws the level intro picture and the choice menu.
public abstract class GameCanvas extends Canvas implements Runnable {
    static boolean soundEnabled = true;
    static boolean paused = false;
    static boolean optionEnabled = false;
    public static Font defaultFont;
    /**
     * Assigning defaultFont inside this initializer sets it before its height is read. The
     * arguments 0, 0, 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    public static int defaultFontHeight = (GameCanvas.defaultFont = Font.getFont(0, 0, 8)).getHeight();
    static String clearText = "\u606d\u559c\u901a\u8fc7";
    public static final int[] colorTable = {0, 0, 0, 1464650};
    private static Font font = Font.getFont(0, 0, 8);
    /**
     * Static initializers run in text order, so font must stay declared above this line or the
     * height would be read from null.
     */
    public static final int lineHeight = GameCanvas.font.getHeight();
    public static int stage;
    public static int currentIndex = -1;
    public String playerName;
    private byte actionFrame;
    public String currentLevel = null;
    public int counter = 0;
    public static Sprite player;
    public int levelID;
    public boolean isLoadingScreen;

    public int lastIndex = -1;

    private Image backImage;
    public StartupTask infoPanel;
    public boolean isJumping;
    public int cameraX;
    public int level;
    public int cameraZ;
    public static int cameraX2;
    public static int cameraY;
    private static Graphics backGraphics;
    private Image[] tileImages;
    private boolean autoScroll;
    private boolean facingRight;
    int spacing = 40;
    private int moveSpeed;
    private String lastName;
    private ObjectList dialogue;
    public boolean dialogueActive;
    private int fadeLevel = 240;
    private Image bgImage;
    private static int baseWidth = 320;
    private static int baseHeight = 340;

    private ObjectList actors = new ObjectList();
    public static int levelNumber = 0;

    private int[][] collisionMap;
    private short attr;

    public static int currentMode;
    private static int scriptIndex;

    private static ObjectList globalItemList;

    static  {
        globalItemList= new ObjectList();
    }

    private static Hashtable imageCache = new Hashtable();
    private static ObjectList globalEffectList= new ObjectList ();

    public static boolean fxEnabled=false;
    public static boolean isVibrating=false;
    public static boolean isWin=false;
    public static boolean isLose=false;
    private static boolean isPauseMenu=false;
    private int opcode;
    public static boolean hintShown;
    private boolean autoPlay;
    private VolumeControl volumeControl;

    private void execute(ObjectList line) {
        opcode = line.getInt(0);
        // Opcodes 13 and 9 do nothing here. jumpToLabel still checks for 13 after the call and
        // treats it as a loop end that sends the read position back to scriptIndex.
        if (opcode == 13 || opcode == 9)
            return;
        switch (opcode) {
            case 0:
                String title = line.getString(1);
                line.getBoolean(2);
                boolean startFlag = line.getBoolean(3);
                currentLevel = null;
                infoPanel = new StartupTask(this, title, 3, startFlag);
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
                // The next line read in this class is scriptIndex + 1, so -1 makes it index 0 of
                // the new script.
                scriptIndex = -1;
                switchScript(line.getString(1));
                break;
            case 4:
                setVariable(line.getString(1), line.getString(2));
                break;
            case 5:
                String name = line.getString(1);
                String value = line.getString(2);
                setVariable(name, value);
                // The value may name an existing variable, whose value is copied, or else it is
                // parsed as a literal number.
                if (indexOfLabel(value) >= 0) {
                    setVariableValue(name, getVariable(value));
                } else {
                    setVariableValue(name, parseValue(value));
                }
                break;
            case 6:
                String event = line.getString(1);
                int index;
                if ((index = indexOfLabel(event)) >= 0)
                    globalEffectList.removeAt(index);
                break;
            case 7:
                handleNamed(line.getString(1));
                break;
            case 8:
                if (testCondition(line.getString(1), line.getString(2)))
                    break;
                break;

            case 10:
                setNamedFlag(line.getString(1));
                break;

            case 11:
                currentMode = 5;
                // Pointing scriptIndex at size() puts it past the last line. Mode 5 makes
                // checkCondition evaluate the registered triggers instead.
                scriptIndex = globalItemList.size();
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
                // Entry layout: [0] label, [1] trigger type (checkCondition parses it as an int,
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
                isJumping = true;
                String entries = line.getString(1);
                String targetVar = line.getString(2);
                setMode(4);
                // The target variable starts at "0" until handleKey writes the confirmed menu
                // index into it.
                setVariable(targetVar, "0");
                currentLevelName = targetVar;
                menuIndex = 0;
                dropItemList = splitEntries(entries, "|");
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
                toGridOffset(line.getInt(2), line.getInt(3));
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
                s.hp = hp.toLowerCase().compareTo("max")==0?s.maxHp:(hp.toLowerCase().compareTo("cur")==0?s.hp:parseValue(hp));
                s.mp = mp.toLowerCase().compareTo("max")==0?s.maxMp:(mp.toLowerCase().compareTo("cur")==0?s.mp:parseValue(mp));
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
                    updateActorTile(speedAct, parseValue(event2), speedAct.getLayer(), true);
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
                dialogue = null;
                moveSpeed = 0;
                dialogueActive = false;
                lastName = null;
                moveSpeed = 0;
                dialogueActive = true;
                lastName = jje1;
                dialogue = wrapText(jje2, font, contentWidth, '^');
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
                // Id 20 stores the argument as playerName and always switches state.
                if(id==20){
                    playerName = label2;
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
                int[] pixel = toGridOffset(line.getInt(1), line.getInt(2));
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
                isPauseMenu = line.getBoolean(1);
                break;
            case 64:
                phase2 = line.getInt(1);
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
    private static int imageTimer=0;
    public Image levelImage;
public static boolean isControlsShown;


    public final void drawLevelImage(Graphics g) {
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
            GameInfo.dirty=true;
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
    private static int imageId=0;

    // Runs script lines until the variable left of the operator reaches the value right of it.
    private void jumpToLabel(String name) {
        // Unknown names run nothing and leave scriptIndex unchanged.
        if (!isKnownLabel(name)) return;
        int y = 0;
        String out = null;
        int x=0;
        for (int i=0; i<6; i++) {
            // The operator characters are tried in this list order, not by position. For "a<=b",
            // '=' is found first, which gives the variable "a<" and the right side "b".
            if ((x=name.indexOf("=!<>[]".charAt(i))) != -1) {
                out = name.substring(0, x);
                String right = name.substring(x + 1, name.length());
                if (indexOfLabel(right) != -1) {
                    y = getVariable(right);
                } else {
                    y = parseValue(right);
                }
                break;
            }
        }
        int i = scriptIndex + 1;
        // Whatever operator was found, lines keep running until the variable is at least y. The
        // executed lines are what change it.
        while (getVariable(out) < y) {
            ObjectList ev = (ObjectList) globalItemList.get(i);
            int opcode = ev.getInt(0);
            execute(ev);
            if (opcode == 13) {
                i = scriptIndex;
            } else
                i++;
        }
        // Stores the last line run, so normal reading resumes at the next one.
        scriptIndex = i - 1;
    }


    private int delay;
    private boolean isAutoFire;

    public final void tickDelay() {
        if (!isAutoFire) return;
        // Post-decrement means a delay of 3 lets three calls pass, fires on the fourth, and leaves
        // delay at -1.
        if (delay-- > 0) return;
        dropPendingEvents();
        isAutoFire = false;
    }

    public ObjectList dropItemList ;

    private String currentLevelName;

    private int menuIndex;
    public final void handleKey(int key) {
        // Keys are ignored while no menu is open or while isJumping is set. Opcode 18 sets that
        // flag, and nothing in this method clears it.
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
            if(indexOfLabel(currentLevelName)>=0)
                setVariableValue(currentLevelName, menuIndex);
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

    private Image hudImage;
    private ObjectList menuItems;

    public final void drawMenu(Graphics g) {
        if (dropItemList != null) {
            drawBackdrop(g, 0);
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
                int x = 240 - font.stringWidth(name) >> 1;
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


    public final boolean checkCondition() {
        boolean flag = false;
        if (currentMode == 5) {
            for (int i = 0; i < menuItems.size(); i++) {
                String[] entry = (String[]) menuItems.get(i);
                String label = entry[0];
                // Trigger types: 0 always, 1 actor reaches a column, 2 camera reaches a column or
                // row, 4 actor hit mask matches, 5 bossX matches. Any other type is skipped.
                int type = Integer.parseInt(entry[1]);
                ObjectList params = splitEntries(entry[3], "|");
                switch (type) {
                    case 5:
                        // After firing, currentLevel holds this same String object, so the
                        // identity test stops this entry firing again while it is current.
                        if (bossX == params.getInt(0) && currentLevel != label) {
                            currentLevel = label;
                            scriptIndex = 0;
                            switchScript(currentLevel);
                            flag = true;
                            resetMenuState();
                            return flag;
                        }
                        break;
                    // Unlike the other types, this one does not return or call resetMenuState.
                    // Later entries in the same pass can still fire and replace currentLevel.
                    case 0: // always
                        currentLevel = label;
                        scriptIndex = 0;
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
                            scriptIndex = 0;
                            switchScript(currentLevel);
                            flag = true;
                            resetMenuState();
                            return flag;
                        }
                        break;

                    case 2: // camera reaches a column or row
                        int[] cell = toCellIndex(cameraX2, cameraY);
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
                            scriptIndex = 0;
                            switchScript(currentLevel);
                            flag = true;
                            resetMenuState();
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
                            scriptIndex = 0;
                            switchScript(currentLevel);
                            flag = true;
                            resetMenuState();
                            return flag;
                        }
                        break;
                }
            }
        }
        return flag;
    }


    private int cooldown;
    private int displayLimit;
    private String lastHint;
    private static int itemLimit=20;

    private static int phase2 =1;
    private static int baseSpeed =1;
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
            if (parseValue(item[4]) == target) {
                menuItems.removeAt(i);
                return;
            }
        }
    }
    public int maxPinned;

    private int bossX;
}
