import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Abstract canvas that also runs as a Runnable. Intro and boss motion below are frame-driven state
 * machines held in static fields, so all instances share one phase.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
    static boolean paused = false;
    static boolean gameOver2 = false;
    /**
     * Stores smallFont as a side effect of the same expression. Font.getFont(0, 0, 8) asks MIDP
     * for the system face, plain style, small size.
     */
    public static int fontHeight = (smallFont = Font.getFont(0, 0, 8)).getHeight();
    /**
     * Width of one full-width CJK ideograph in defaultFont.
     */
    public static final int cjkCharWidth = defaultFont.stringWidth("\u4e2d");
    public static int stage;
    public static int selectedIndex = -1;
    public int state = 0;
    public static Sprite player;
    public int scrollX;
    public int lastIndex = -1;
    int spacing = 40;
    /**
     * Seeded from the clock, so the boss's direction choices differ between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());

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
                    // and restarts the counter. Leaving the phase depends only on offsetX reaching
                    // 0 or less.
                    if (sprite.dirty) {
                        spawnEffect(sprite, 26);
                        syncArmorBuy(sprite);
                        sprite.priority = 0;
                    }
                    if (sprite.offsetX <= 0) {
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

    private short ammo;
    /**
     * Static, so values persist across instances and are not reset here when a new canvas starts.
     */
    private static int baseSpeed = 1;
    private static int baseDamage = 1;
    private static int direction;
    private static int maxWidth = 640;
    private static int midWidth = 160;
    private static int lastKind = 0;

}
