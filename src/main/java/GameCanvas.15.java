import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Abstract Canvas that also implements Runnable. The sprite updates below are tick-driven state
 * machines that switch on Sprite.hitMask.
 */
public abstract class GameCanvas extends Canvas implements Runnable
{

    static boolean running = true;

    static boolean paused = false;

    public static int stage;

    /**
     * Evaluating this initializer also assigns GameCanvas.font, so the font is set as soon as the
     * class is initialized.
     */
    public static int fontHeight = (GameCanvas.font = Font.getFont(0, 0, 8)).getHeight();

    public static int selectedIndex = -1;

    public int state = 0;

    public static Sprite player;

    public int screenWidth = 320;

    public int playerId;

    int rowIndex;

    public int lastIndex = -1;

    public int lastState;

    public static int x = 0;

    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Pixel width of a single wide character in the default font.
     */
    public static final int cjkCharWidth = GameCanvas.defaultFont.stringWidth("\u4e2d");

    public static final int lineHeight = GameCanvas.defaultFont.getHeight();

    private String[][] textRows;

    private short ammo;

    /**
     * Static, so every GameCanvas shares this one tick counter. The boss states reset it on most
     * transitions and then compare it against 30 or 90 to time the next move.
     */
    private static int bonusTimer;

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

    private boolean bossHit;

    private int idleDone;

    private int eventIndex;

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

}
