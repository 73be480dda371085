import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public abstract class GameCanvas extends Canvas implements Runnable {
    static boolean isReady = false;
    static boolean isStarted = false;
    private static boolean isLevelClear = false;
    /**
     * Also stores the small system font in smallFont. fontHeight is that font's line height.
     */
    public static int fontHeight = ( smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) ).getHeight();
    static String passMessage = "恭喜通过";
    public int screenWidth = 320;
    public static final int[] colorPalette = new int[] {
            0, 0, 0, 1464650
    };
    /**
     * defaultFont must already hold a font when this class initializes, because static
     * initializers run in textual order.
     */
    public static final int cjkCharWidth = GameCanvas.defaultFont.stringWidth( "中" );
    public static final int bigFontHeight = GameCanvas.defaultFont.getHeight();
    public static int tickCounter;
    public static int lastKey;
    public static int stage;
    public String currentLevel = null;
    public int state = 0;
    public static Sprite player;
    public int scrollX;
    public int lastIndex = -1;
    public boolean isJumping;
    public int mode;
    public String statusText = "";
    public int level;
    public int score;
    public static int cameraY;
    int rowIndex;
    private ObjectList actors = new ObjectList();
    public static int fireMode = 0;
    private static boolean gameOver = false;
    static int savedMode;
    public static int currentMode;
    public static boolean hintShown;
    /**
     * Seeded from the clock, so spawn sides and drop rolls differ between runs.
     */
    private static Random random = new Random( System.currentTimeMillis() );
    static boolean isTitleShown;
    static boolean isCreditsShown;
    static boolean isHelpShown;
    static boolean isOptionsShown;
    boolean hasFirstTile;
    boolean boostActive;
    boolean hasThirdTile;
    private String[][] textRows;
    String[] nameSlots;
    private short ammo;
    private static int bonusTimer;
    public static boolean collisionPending;
    private static int itemLimit = 20;
    private boolean bonusActive;
    private boolean bonusFire;
    private boolean burstActive;
    private boolean burstReady;
    private static int burstInterval = 5;
    private static int burstCounter;
    boolean isFlashing;
    private int burstDuration;
    private int lastShotTime;
    int baseX;
    static int phase = 0;
    boolean armorChanged;

    /**
     * 更新玩家精灵：死亡处理、移动、射击与状态切换
     *
     * @param sprite
     */
    private void updateSprite( Sprite sprite ) {
        if ( sprite.offsetX<=0 ) {
            this.setMode( 3 );
            this.handleTransition( 5 );
            // The reset block runs once per game over, because gameOver is cleared inside it. The
            // death transition above still runs on every update while offsetX stays at or below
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
            } else if ( lastKey == '*' ) {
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
            if ( isSelectKey( tickCounter ) ) {
                tickCounter = 1000;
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
            if ( lastKey=='#' ) {
                tickCounter = 1000;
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
                if ( isTitleShown&&effect.screenY>( effect.halfHeight>>1 ) ) {
                    effect.screenY -= itemLimit;
                    if ( effect.screenY<( effect.halfHeight>>1 ) ) {
                        effect.screenY += ( effect.halfHeight>>1 );
                    }
                }
                if ( isCreditsShown&&effect.screenY<320-( effect.halfHeight>>1 ) ) {
                    effect.screenY += itemLimit;
                    if ( effect.screenY>320-( effect.halfHeight>>1 ) ) {
                        effect.screenY -= ( effect.halfHeight>>1 );
                    }
                }
                if ( isOptionsShown&&effect.screenX>( effect.halfWidth>>1 ) ) {
                    effect.screenX -= itemLimit;
                    if ( effect.screenX<( effect.halfWidth>>1 ) ) {
                        effect.screenX += ( effect.halfWidth>>1 );
                    }
                }
                // The right bound is 240 minus the full halfWidth. The other three edges use half
                // of halfWidth or halfHeight.
                if ( isHelpShown&&effect.screenX<240-effect.halfWidth ) {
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
                    effect.width = 20;
                } else {
                    effect.width = 10;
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
    private void handleCommand( Sprite sprite, int command ) {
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
                if ( sprite.offsetX<=0 ) {
                    int nextState = 2;
                    Sprite target = sprite;
                    GameCanvas game = this;
                    game.applyStateChange( target, null, (short) nextState );
                    return;
                }
            }
                return;
            case 1: {
                if ( sprite.offsetX<=0 ) {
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

    private void updateAnimation( Sprite sprite ) {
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
                    if ( sprite.offsetX>0 ) {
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
                        // Setting the timer to 14 instead of 0 means the next update's increment
                        // reaches 15 again. After the first trigger, the state is reapplied every
                        // update.
                        bonusTimer = 14;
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
}
