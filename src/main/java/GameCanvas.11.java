import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public abstract class GameCanvas extends Canvas implements Runnable {

	static boolean paused = false;

	static boolean gameOver2 = false;
	/**
	 * Loaded once when the class initialises. fontHeight below is taken from it at that point and
	 * not refreshed.
	 */
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight = smallFont.getHeight();
	public int screenWidth = 320;

	/**
	 * The width of one CJK ideograph, fixed when the class initialises.
	 */
	public static final int cjkCharWidth = defaultFont.stringWidth("\u4e2d");

	public static final int lineHeight = defaultFont.getHeight();

	public static int stage;
	public static int selectedIndex = -1;

	public int state = 0;

	public static Sprite player;
	public int scrollX;

	public int lastIndex = -1;

	public int cameraX;

	public int level;

	public int cameraZ;

	public static int cameraX2;
	public static int cameraY;
	int rowIndex;
	int spacing = 40;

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
				if (sprite.offsetX > 0) {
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
				if (sprite.offsetX > 0) {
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
						// phase3 is a shared field on this canvas, not per sprite. Once one kind-3
						// or kind-18 sprite fires, it is set to 2 and blocks the others until some
						// sprite sets it back to 1.
						if (isOnScreen(sprite) && phase3 == 1) {
							spawnEffect(sprite, 26);
							syncArmorBuy(sprite);
							phase3 = 2;
						}

						if (sprite.priority >= 20) {
							changeState(sprite, (short) 3);
							sprite.priority = 0;
							phase3 = 1;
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
						// Shares phase3 with kind 3, so the two kinds gate each other's effect.
						if (isOnScreen(sprite) && phase3 == 1) {
							spawnEffect(sprite, 26);
							syncArmorBuy(sprite);
							phase3 = 2;
						}

						if (sprite.priority >= 20) {
							changeState(sprite, (short) 3);
							sprite.priority = 0;
							phase3 = 1;
						}
					}
					break;

				case 2:
					if (sprite.dirty) {
						removeActor(findActorById(sprite.lastState));
						// phase3 is set back to 1 when this sprite leaves, so the next sprite that
						// reads it can fire again.
						phase3 = 1;
					}
					break;

				case 3:
					sprite.screenY += 40;

					if (!isOnScreen(sprite)) {
						removeActor(findActorById(sprite.lastState));
						phase3 = 1;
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

	/**
	 * A single time-seeded generator shared by every canvas. Runs started in the same millisecond
	 * get the same sequence.
	 */
	private static Random random = new Random(System.currentTimeMillis());
	private String[][] textRows;
	private static boolean isHardMode = false;
	private int phase3;

}
