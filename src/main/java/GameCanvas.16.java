import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Abstract base canvas that also serves as the game loop's Runnable. Much of its game state is
 * static and is shared by every instance.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
    static boolean initFlag = true;
    static boolean pauseFlag = false;
    static boolean exitFlag = false;
    public static Font smallFont;
    /**
     * Assigning smallFont inside this initializer makes sure the font exists before its height is
     * read. Font.getFont(0, 0, 8) asks for the system face, plain style, small size.
     */
    public static int fontHeight = (GameCanvas.smallFont = Font.getFont(0, 0, 8)).getHeight();
    static String passMessage = "恭喜通过";
    public int screenHeight = 320;
    // width of one CJK character in the text font
    public static final int charWidth = GameCanvas.textFont.stringWidth("中");
    public static int gameMode;
    public static int selectedIndex = -1;
    public int stage = 0;
    public static Sprite player;
    public int menuIndex;
    public int lastKey = -1;
    public int tick;
    private static int bodyArmorBuys = 0;
    public int scrollOffset;
    private static int tileWidth = 16;
    public static int cameraX2;
    public static int cameraY;
    int counter;
    int delay = 40;

    /**
     * The generator is seeded from the clock, so jitter and other random choices differ from run
     * to run.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private String[][] textTable;
    private static int frameIndex = 0;
    private int phase3;
    boolean armorChanged;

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
            } else if (sprite.offsetX > 0) {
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
                } else if (frameIndex % 100 >= 40 && frameIndex % 100 >= 60) {
                    if ((frameIndex % 100) < 80) {
                        if (sprite.screenY + v3 <= 270) {
                            sprite.screenY += v3;
                        } else {
                            sprite.screenY -= v3;
                        }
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

            // With offsetX above 60, effect 23 is spawned once per 200-step cycle.
            if (sprite.offsetX > 60 && frameIndex % 200 == 1) {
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
     * phase3 is shared by every sprite handled here and starts at 0. Value 2 blocks the effect and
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
                        // Setting phase3 to 2 limits the hit to one application per cycle, even
                        // though dirty stays set across updates.
                        if (isOnScreen(sprite) && phase3 == 1) {
                            spawnEffect(sprite, 26);
                            syncArmorBuy(sprite);
                            phase3 = 2;
                        }

                        if (sprite.priority >= 20) {
                            applyStateChange(sprite, null, (short) 3);
                            sprite.priority = 0;
                            phase3 = 1;
                        }
                    }
                    return;
                }
                case 2: {
                    if (sprite.dirty) {
                        removeActor(findActorById(sprite.lastState));
                        phase3 = 1;
                    }
                    return;
                }
                case 3: {
                    sprite.screenY += 40;
                    if (!isOnScreen(sprite)) {
                        removeActor(findActorById(sprite.lastState));
                        phase3 = 1;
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
            // Integer steps give roughly 30 percent of width. For width 25: 25 * 10 = 250, / 10 =
            // 25, * 3 = 75, / 10 = 7.
            player.offsetX -= sprite.width * 10 / 10 * 3 / 10;
        } else if (bodyArmorBuys <= 0) {
            bodyArmorBuys = 0;
            // With no charges left, the full width is taken from player.offsetX.
            player.offsetX -= sprite.width;
            System.out.println("进来了");
        }

        armorChanged = true;
        // hitTimer is reset on every hit, whether or not armor absorbed part of it.
        GameInfo.hitTimer = 0;
        System.out.println(new StringBuffer().append("bodyarmorbuy === ").append(bodyArmorBuys).toString());
        System.out.println(new StringBuffer().append("player.hp === ").append(player.offsetX).toString());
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
}
