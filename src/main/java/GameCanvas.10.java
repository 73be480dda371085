import javax.microedition.lcdui.Canvas;

/**
 * player, stage, cameraY and gameOver2 are static, so every GameCanvas instance reads and writes
 * the same values. Changing one from any instance affects all of them.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
	static boolean gameOver2 = false;
	public static int stage;
	public static Sprite player;
	public static int cameraY;
	int spacing = 40;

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
}
