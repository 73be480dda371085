import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * A Canvas that also runs as a Runnable. Each scripted sequence below advances one frame per call.
 */
public abstract class GameCanvas
  extends Canvas
  implements Runnable
{
  static boolean paused = false;
  static boolean gameOver2 = false;
  /**
   * smallFont is assigned inside this initializer, so it is set by the time fontHeight is.
   * Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL.
   */
  public static int fontHeight = (GameCanvas.smallFont = Font.getFont(0, 0,
    8)).getHeight();

  /**
   * Width of a single CJK glyph in defaultFont.
   */
  public static final int cjkCharWidth = GameCanvas.defaultFont.stringWidth("中");

  public static int stage = 0;
  public int state = 0;

  public static Sprite player = null; public int scrollX;
  public int lastIndex = -1; int rowIndex; int spacing = 40;
  /**
   * phase2, bState, bossPhase2 and enemyPhase are static, so every instance shares one intro state
   * and one wander state. The Random is seeded with the current time, so drift differs between
   * runs.
   */
  private static Random random = new Random(System.currentTimeMillis()); private String[][] textRows; private short ammo; private boolean isDoubleJump; private int bossStartX; private int bootCount; private int stepX; private int stepY; private static int phase2 = 1; private int lastDirection; private static int bState = 1; private static int bossPhase2 = 0; private static int enemyPhase = 0;

  // Scripted sequence: phase2 selects the current step, each call advances one frame.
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
        // phase2 0 matches no case, so the script stays idle after this until phase2 is set again
        // outside this method.
        phase2 = 0;
        if (sprite.dirty) {
          sprite.setPendingState(33
              );
          return;
        }
        return;
      }
      switch (phase2)
      {
        case 1:
          applyStateChange(
              sprite, null, (short)0);

          // Waits 50 frames. Using >= instead of == keeps the step from stalling if priority is
          // already past 50.
          if (sprite.priority >= 50) {
            phase2++;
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
            phase2++;
            return;
          }
          return;

        case 3:
          applyStateChange(
              sprite, null, (short)8);

          if (sprite.dirty) {
            sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

            spawnEffect(sprite, 28);
            phase2++;

            return;
          }
          break;

        case 4:
          applyStateChange(
              sprite, null, (short)0);

          sprite.screenY += 15;

          // Falls 15 per frame until 320, then re-enters from -100 for the descent in case 5.
          if (sprite.screenY >= 320) {

            phase2++;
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
            phase2++;

            return;
          }
          break;

        case 6:
          applyStateChange(
              sprite, null, (short)13);

          if (sprite.dirty) {
            sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

            phase2++;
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

              phase2++;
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

            phase2++;
            return;
          }
          break;

        case 9:
          sprite.setPendingState(7);

          if (sprite.screenY < 150) {
            sprite.screenY += 15;

            return;
          }
          phase2++;
          sprite.priority = 0;

          return;

        case 10:
          applyStateChange(
              sprite, null, (short)1);

          // This equality test relies on the reset to 0 in case 9. A priority already past 30
          // would never match.
          if (sprite.priority == 30) {
            phase2++;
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
              phase2++;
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

            phase2++;

            return;
          }
          break;

        case 13:
          // Holds here with the timer at 0; nothing in this method moves phase2 past 13.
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
            phase2++;
            sprite.priority = 0;

            return;
          }
          break;

        case 15:
          applyStateChange(
              sprite, null, (short)6);

          if (sprite.dirty) {
            phase2++;

            return;
          }
          break;

        case 16:
          applyStateChange(
              sprite, null, (short)7);

          if (sprite.dirty) {
            phase2++;
            sprite.priority = 0;

            sprite.screenY = 170;

            return;
          }
          break;

        case 17:
          applyStateChange(
              sprite, null, (short)1);

          if (sprite.priority == 30) {
            phase2++;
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
          phase2++;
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
          phase2++;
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
          phase2++;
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
          phase2++;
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
          phase2++;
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
          phase2++;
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
            phase2++;
            sprite.priority = 0;

            return;
          }
          break;

        case 25:
          if (sprite.screenY > -100) {
            sprite.screenY -= 15;

            return;
          }
          phase2++;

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
            phase2++;

            return;
          }
          break;

        case 27:
          applyStateChange(
              sprite, null, (short)13);

          if (sprite.dirty) {

            sprite.setLayerMode(sprite.getLayerMode() != 2 ? 2 : 1);

            phase2++;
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

              phase2++;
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
          phase2++;

          return;

        case 30:
          applyStateChange(
              sprite, null, (short)1);

          if (sprite.screenY < 160) {
            sprite.screenY += 15;

            return;
          }
          phase2++;

          return;

        case 31:
          applyStateChange(
              sprite, null, (short)2);
          if (isOnScreen(sprite)) {
            sprite.screenX -= 15;
            sprite.screenY -= 10;

            return;
          }
          phase2++;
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
          phase2 = 1;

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
}
