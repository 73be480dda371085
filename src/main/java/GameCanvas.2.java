import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvas extends Canvas implements Runnable {
	static boolean paused = false;
	static boolean gameOver2 = false;
	private static boolean isLevelClear = false;
	private static boolean extraFlag = false;


	//================================================
	//定义字体和字体行高
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight = font.getHeight();

	public static int stage = 0;
	public static int selectedIndex = -1;

	public int state = 0;
	public static Sprite player;
	public int lastIndex = -1;

	//==================================================================
	private int cursorX = 166;
	private int cursorY = 277;
	private int cellSize = 16;
	public boolean finished;
	public boolean exitRequested;
	private static int bodyArmorBuys = 0;
	public static int cameraX2;
	private boolean autoPlay;

	//----------------------------------------

	private static Random random = new Random(System.currentTimeMillis());

	private static int direction;



	public void run() {
		//=================================================
		for (; ; ) {
			try {
				if (exitRequested) {
					((MIDlet) MyMidlet.instance).notifyDestroyed();
					// Cleared right after notifyDestroyed() so the request is acted on once.
					exitRequested = false;//退出 
				}
				if (finished) {
					// Reset before the thread starts, so each time finished is set, exactly one
					// ResultChecker runs.
					finished = false;
					new Thread(new ResultChecker(this)).start();
				}
				//-----------------------------------------------------------------
				long start = System.currentTimeMillis();

				repaint();
				serviceRepaints();
				Thread.yield();
				// keep each frame at about 60 ms, twice as long when autoPlay is set
				long spent = System.currentTimeMillis() - start;
				// Example: a frame that took 20 ms sleeps 40 ms, or 80 ms with autoPlay; a frame
				// that took 60 ms or more does not sleep at all.
				if (spent < 60) {
					long delay = 60 - spent;
					if (autoPlay)
						delay = delay << 1L;
					Thread.sleep(delay);
				}
				//==============================================
				GameInfo.advance();
				if (stage == 3) {

					if (GameInfo.listA.index < GameInfo.listA.count) {
						// The timer goes up once per frame, so timerLimit is counted in frames of
						// about 60 ms each, not in milliseconds.
						GameInfo.timer++;

						//======== 自动显示下一句文本 ================================

						if (GameInfo.timer >= GameInfo.timerLimit) {
							// Text is wrapped to 225 pixels in the small system font, with '\n' as
							// the line break.
							GameInfo.dialogue = TextResource.wrapText(GameInfo.textA[GameInfo.listA.index], 225, font, '\n');


							stage = 221;
						}
					}
				}

				//==============================================				
				if (stage == 228) {
					switch (GameInfo.phase) {
						case 0:
							GameInfo.phase = 0;
							if (System.currentTimeMillis() - GameInfo.phaseStart > 4000) {
								// Only entered once more than 4000 ms have passed since
								// phaseStart; i counts the items still left and is otherwise
								// unused, because the list's own index is what advances.
								for (int i = GameInfo.listA.index; i < GameInfo.listA.count; i++) {

									// The first item is checked against keysA[0] and every later
									// item against keysA[1]; this phase always pairs them with
									// keysB[0], while the other phases use keysB[1].
									if (GameInfo.listA.index == 0) {
										GameInfo.currentA = GameInfo.keysA[0];
										GameInfo.currentB = GameInfo.keysB[0];
									} else {
										GameInfo.currentA = GameInfo.keysA[1];
										GameInfo.currentB = GameInfo.keysB[0];
									}
									// An item passes only when check() accepts the current key
									// pair, result is exactly 1024 and verify() accepts input; the
									// first failure moves to stage 227 and leaves the remaining
									// items unchecked.
									if (GameInfo.check(GameInfo.currentA, GameInfo.currentB) == false || GameInfo.result != 1024 || GameInfo.verify(GameInfo.input) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									// Cleared after each pass so the next item cannot pass on the
									// same result and input.
									GameInfo.result = 0;
									GameInfo.input = "";


									GameInfo.listA.index++;
									// The list is shuffled once, right after the second item
									// passes, so the order of the items from the third on is only
									// fixed at that point.
									if (GameInfo.listA.index == 2) {
										GameInfo.listA.shuffle();
									}
									if (GameInfo.listA.index >= GameInfo.listA.count) {
										stage = 226;
									} else {
										// With skip set the loop goes on to check the next item in
										// this same frame instead of showing its text first.
										if (!GameInfo.skip) {
											stage = 221;
											GameInfo.dialogue = TextResource.wrapText(GameInfo.textA[GameInfo.listA.index], 225, font, '\n');
											break;
										}
									}
								}
							}
							break;
						case 1:
							if (System.currentTimeMillis() - GameInfo.phaseStart > 4000) {
								for (int i = GameInfo.listB.index; i < GameInfo.listB.count; i++) {

									if (GameInfo.listB.index == 0) {
										GameInfo.currentA = GameInfo.keysA[0];
										GameInfo.currentB = GameInfo.keysB[1];
									} else {
										GameInfo.currentA = GameInfo.keysA[1];
										GameInfo.currentB = GameInfo.keysB[1];
									}
									if (GameInfo.check(GameInfo.currentA, GameInfo.currentB) == false || GameInfo.result != 1024 || GameInfo.verify(GameInfo.input) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									GameInfo.result = 0;
									GameInfo.input = "";


									GameInfo.listB.index++;
									if (GameInfo.listB.index == 2) {
										GameInfo.listB.shuffle();
									}
									if (GameInfo.listB.index >= GameInfo.listB.count) {
										stage = 226;
										GameInfo.listB.clear();
										player.offsetX = 1024;
									} else {
										if (!GameInfo.skip) {
											stage = 222;
											GameInfo.phase = 1;
											GameInfo.dialogue = TextResource.wrapText(GameInfo.textB[GameInfo.listB.index], 225, font, '\n');
											break;
										}
									}
								}
							}
							break;
						case 2:
							if (System.currentTimeMillis() - GameInfo.phaseStart > 4000) {
								for (int i = GameInfo.listC.index; i < GameInfo.listC.count; i++) {

									if (GameInfo.listC.index == 0) {
										GameInfo.currentA = GameInfo.keysA[0];
										GameInfo.currentB = GameInfo.keysB[1];
									} else {
										GameInfo.currentA = GameInfo.keysA[1];
										GameInfo.currentB = GameInfo.keysB[1];
									}
									if (GameInfo.check(GameInfo.currentA, GameInfo.currentB) == false || GameInfo.result != 1024 || GameInfo.verify(GameInfo.input) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									GameInfo.result = 0;
									GameInfo.input = "";


									GameInfo.listC.index++;
									if (GameInfo.listC.index == 2) {
										GameInfo.listC.shuffle();
									}
									if (GameInfo.listC.index >= GameInfo.listC.count) {
										stage = 226;
										isLevelClear = true;
									} else {
										if (!GameInfo.skip) {
											stage = 223;
											GameInfo.dialogue = TextResource.wrapText(GameInfo.textC[GameInfo.listC.index], 225, font, '\n');
											break;
										}
									}
								}
							}
							break;
						case 3:
							if (System.currentTimeMillis() - GameInfo.phaseStart > 4000) {
								for (int i = GameInfo.listD.index; i < GameInfo.listD.count; i++) {

									if (GameInfo.listD.index == 0) {
										GameInfo.currentA = GameInfo.keysA[0];
										GameInfo.currentB = GameInfo.keysB[1];
									} else {
										GameInfo.currentA = GameInfo.keysA[1];
										GameInfo.currentB = GameInfo.keysB[1];
									}
									if (GameInfo.check(GameInfo.currentA, GameInfo.currentB) == false || GameInfo.result != 1024 || GameInfo.verify(GameInfo.input) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									GameInfo.result = 0;
									GameInfo.input = "";


									GameInfo.listD.index++;
									if (GameInfo.listD.index == 2) {
										GameInfo.listD.shuffle();
									}
									if (GameInfo.listD.index >= GameInfo.listD.count) {
										stage = 226;
										GameInfo.listD.clear();
										bodyArmorBuys += 5;
									} else {
										if (!GameInfo.skip) {
											stage = 224;
											GameInfo.dialogue = TextResource.wrapText(GameInfo.textD[GameInfo.listD.index], 225, font, '\n');
											break;
										}
									}
								}
							}
							break;
						case 4:
							if (System.currentTimeMillis() - GameInfo.phaseStart > 4000) {
								for (int i = GameInfo.listE.index; i < GameInfo.listE.count; i++) {

									if (GameInfo.listE.index == 0) {
										GameInfo.currentA = GameInfo.keysA[0];
										GameInfo.currentB = GameInfo.keysB[1];
									} else {
										GameInfo.currentA = GameInfo.keysA[1];
										GameInfo.currentB = GameInfo.keysB[1];
									}
									if (GameInfo.check(GameInfo.currentA, GameInfo.currentB) == false || GameInfo.result != 1024 || GameInfo.verify(GameInfo.input) == false) {
										stage = 227;
										break;//一旦有错，跳出
									}
									GameInfo.result = 0;
									GameInfo.input = "";


									GameInfo.listE.index++;
									if (GameInfo.listE.index == 2) {
										GameInfo.listE.shuffle();
									}
									// The last item of this phase doubles the player's width, sets
									// GameInfo.flag and drops GameInfo.resources and
									// resourceCache[78] before asking for a collection.
									if (GameInfo.listE.index >= GameInfo.listE.count) {
										stage = 226;
										player.width = player.width << 1;
										GameInfo.flag = true;
										GameInfo.resources = null;
										resourceCache[78] = null;
										System.gc();
									} else {
										if (!GameInfo.skip) {
											stage = 225;
											GameInfo.dialogue = TextResource.wrapText(GameInfo.textE[GameInfo.listE.index], 225, font, '\n');
											break;
										}
									}
								}
							}
							break;
					}
				}
			} catch (Exception e) {
				// Any exception is caught here so that one bad frame does not end the loop; the
				// next frame starts right away.
				System.out.println("主循环出错!");
			}
		}
	}

	public final void flushRepaints() {
		serviceRepaints();
	}
	//=================================================
	//========================动画管理=====================
	//=============================================	


	private static MapData loadAnimation(String path) {
		try {
			MapData axx = new MapData();
			DataInputStream dis = openResource("/res/" + path);
			// File layout: a module count, five values per module, a frame count, two four-value
			// boxes per frame, a point list per frame, then the actions; any read error returns
			// null, so callers must handle null.
			int length = dis.readUnsignedShort();

			System.out.println("Module Length = " + length);

			// five values per module
			axx.vertexIndex = new short[length * 5];
			int i = 0;
			System.out.println("进入了" + length);
			while (i < length) {
				// The first three values are unsigned shorts stored as short, so values above
				// 32767 read back negative; the last two are 0 to 255.
				axx.vertexIndex[i * 5] = (short) dis.readUnsignedShort();
				axx.vertexIndex[i * 5 + 1] = (short) dis.readUnsignedShort();
				axx.vertexIndex[i * 5 + 2] = (short) dis.readUnsignedShort();
				axx.vertexIndex[i * 5 + 3] = (short) (dis.readUnsignedByte() & 0xff);
				axx.vertexIndex[i * 5 + 4] = (short) (dis.readUnsignedByte() & 0xff);
				i++;
			}
			int frameLen = dis.readUnsignedShort();
			System.out.println("Frame Length = " + frameLen);


			axx.paths = new short[frameLen][];


			axx.altTiles = new short[frameLen][];
			axx.altCells = new short[frameLen][];
			axx.frameTiles = new short[frameLen][];

			axx.frameCells = new short[frameLen][];

			i = 0;
			while (i < frameLen) {
				axx.altTiles[i] = new short[4];
				axx.frameTiles[i] = new short[4];
				axx.altCells[i] = new short[4];
				axx.frameCells[i] = new short[4];
				i++;
			}
			//=======================			
			i = 0;
			while (i < frameLen) {

				// Each frame holds two boxes of four signed shorts, first altTiles and then
				// altCells.
				axx.altTiles[i][0] = dis.readShort();
				axx.altTiles[i][1] = dis.readShort();
				axx.altTiles[i][2] = dis.readShort();
				axx.altTiles[i][3] = dis.readShort();
				axx.altCells[i][0] = dis.readShort();
				axx.altCells[i][1] = dis.readShort();
				axx.altCells[i][2] = dis.readShort();
				axx.altCells[i][3] = dis.readShort();
				i++;
			}
			// mirrored boxes: left and right swapped and negated
			i = 0;
			while (i < axx.altTiles.length) {
				// Example: the box {-5, -10, 7, 0} mirrors to {-7, -10, 5, 0}.
				axx.frameTiles[i][0] = (short) -axx.altTiles[i][2];
				axx.frameTiles[i][2] = (short) -axx.altTiles[i][0];
				axx.frameTiles[i][1] = (short) axx.altTiles[i][1];
				axx.frameTiles[i][3] = (short) axx.altTiles[i][3];
				axx.frameCells[i][0] = (short) -axx.altCells[i][2];
				axx.frameCells[i][2] = (short) -axx.altCells[i][0];
				axx.frameCells[i][1] = (short) axx.altCells[i][1];
				axx.frameCells[i][3] = (short) axx.altCells[i][3];
				i++;
			}

			i = 0;
			while (i < frameLen) {
				// The point count is a signed byte; every point takes four shorts, so 3 points
				// read 12 values, and a negative count throws and gives null.
				int pointCount = dis.readByte();
				axx.paths[i] = new short[pointCount << 2];
				int j = 0;
				while (j < pointCount << 2) {
					axx.paths[i][j] = dis.readShort();
					j++;
				}
				i++;
			}

			int additionalDataLength = dis.readUnsignedShort();
			System.out.println("Actions Length =" + additionalDataLength);
			axx.attributes = new byte[additionalDataLength];
			axx.cells = new short[additionalDataLength][];
			i = 0;
			while (i < additionalDataLength) {
				// Each action frame is a pair: a short followed by a signed byte, so frameCount 4
				// reads 8 values.
				int frameCount = dis.readUnsignedByte();
				axx.attributes[i] = (byte) frameCount;
				axx.cells[i] = new short[frameCount << 1];
				int offset = 0;
				while (offset < frameCount << 1) {
					if (offset % 2 == 0) {
						axx.cells[i][offset] = dis.readShort();
						if (i == 10) {
							System.out.println("short" + axx.cells[10][offset]);
						}
					} else {
						axx.cells[i][offset] = (short) dis.readByte();
					}
					offset++;
				}
				i++;
			}

			closeResource(dis);

			return axx;
		} catch (Exception afe) {
			return null;
		}
	}



	private static MapData loadAnimationCompact(String path) {
		try {
			MapData axx = new MapData();
			DataInputStream dis = openResource("/res/" + path);
			// Only format 3 reads the per-frame boxes below; the byte after the format is read and
			// ignored.
			byte format = dis.readByte();

			dis.readByte();
			int length = dis.readUnsignedShort();

			axx.vertexIndex = new short[length * 5];
			int i = 0;
			while (i < length) {
				axx.vertexIndex[i * 5] = (short) dis.readUnsignedShort();
				axx.vertexIndex[i * 5 + 1] = (short) dis.readUnsignedShort();
				axx.vertexIndex[i * 5 + 2] = (short) dis.readUnsignedShort();
				axx.vertexIndex[i * 5 + 3] = (short) (dis.readUnsignedByte() & 0xff);
				axx.vertexIndex[i * 5 + 4] = (short) (dis.readUnsignedByte() & 0xff);
				i++;
			}
			int frameLen = dis.readUnsignedShort();


			axx.paths = new short[frameLen][];
			byte[][] altTilesRaw = new byte[frameLen][];
			byte[][] altCellsRaw = new byte[frameLen][];
			byte[][] frameTilesRaw = new byte[frameLen][];
			byte[][] frameCellsRaw = new byte[frameLen][];
			switch (format) {
				case 1:
					axx.altTiles = new short[frameLen][];
					axx.frameTiles = new short[frameLen][];
					altTilesRaw = new byte[frameLen][];
					frameTilesRaw = new byte[frameLen][];
					break;
				case 2:
					axx.altCells = new short[frameLen][];
					axx.frameCells = new short[frameLen][];
					altCellsRaw = new byte[frameLen][];
					frameCellsRaw = new byte[frameLen][];
					break;
				case 3:
					axx.altTiles = new short[frameLen][];
					axx.altCells = new short[frameLen][];
					axx.frameTiles = new short[frameLen][];
					axx.frameCells = new short[frameLen][];
					altTilesRaw = new byte[frameLen][];
					altCellsRaw = new byte[frameLen][];
					frameTilesRaw = new byte[frameLen][];
					frameCellsRaw = new byte[frameLen][];
					break;
			}
			//=======================	
			i = 0;
			// Unlike the long format, the boxes here come frame by frame, each followed by that
			// frame's points, and each box value is a single signed byte.
			while (i < frameLen) {
				switch (format) {
					case 3:
						axx.altTiles[i] = new short[4];
						axx.frameTiles[i] = new short[4];
						altTilesRaw[i] = new byte[4];
						frameTilesRaw[i] = new byte[4];
						dis.read(altTilesRaw[i], 0, 4);
						axx.altCells[i] = new short[4];
						axx.frameCells[i] = new short[4];
						altCellsRaw[i] = new byte[4];
						frameCellsRaw[i] = new byte[4];
						dis.read(altCellsRaw[i], 0, 4);
						break;
				}
				i++;
				int pointCount = dis.readUnsignedByte();
				axx.paths[i - 1] = new short[pointCount << 2];
				int j = 0;
				while (j < pointCount << 2) {
					// In each group of four path values only the first is a short; the other three
					// are signed bytes.
					if (j % 4 == 0) {
						axx.paths[i - 1][j] = dis.readShort();
					} else {
						axx.paths[i - 1][j] = (short) dis.readByte();
					}
					j++;
				}
			}

			int additionalDataLength = dis.readUnsignedShort();

			//======================			
			for (int c = 0; c < axx.altTiles.length; c++) {
				for (int d = 0; d < axx.altTiles[0].length; d++) {
					axx.altTiles[c][d] = (short) altTilesRaw[c][d];
				}
			}
			for (int c = 0; c < frameTilesRaw.length; c++) {
				for (int d = 0; d < axx.frameTiles[0].length; d++) {
					axx.frameTiles[c][d] = (short) frameTilesRaw[c][d];
				}
			}
			for (int c = 0; c < axx.altCells.length; c++) {
				for (int d = 0; d < axx.altCells[0].length; d++) {
					axx.altCells[c][d] = (short) altCellsRaw[c][d];
				}
			}
			for (int c = 0; c < axx.frameCells.length; c++) {
				for (int d = 0; d < axx.frameCells[0].length; d++) {
					axx.frameCells[c][d] = (short) frameCellsRaw[c][d];
				}
			}
			//======================			
			// mirrored boxes: left and right swapped and negated
			i = 0;
			while (i < axx.altTiles.length) {
				// Same mirroring as the long format, taken from the raw bytes.
				axx.frameTiles[i][0] = (byte) (-altTilesRaw[i][2]);
				axx.frameTiles[i][2] = (byte) (-altTilesRaw[i][0]);
				axx.frameTiles[i][1] = (short) altTilesRaw[i][1];
				axx.frameTiles[i][3] = (short) altTilesRaw[i][3];
				axx.frameCells[i][0] = (byte) (-altCellsRaw[i][2]);
				axx.frameCells[i][2] = (byte) (-altCellsRaw[i][0]);
				axx.frameCells[i][1] = (short) altCellsRaw[i][1];
				axx.frameCells[i][3] = (short) altCellsRaw[i][3];
				i++;
			}
			//==================================
			axx.attributes = new byte[additionalDataLength];
			axx.cells = new short[additionalDataLength][];
			i = 0;
			while (i < additionalDataLength) {
				int b2 = dis.readUnsignedByte();
				axx.attributes[i] = (byte) b2;
				axx.cells[i] = new short[b2 << 1];
				int offset = 0;
				while (offset < b2 << 1) {
					if (offset % 2 == 0) {
						axx.cells[i][offset] = dis.readShort();
					} else {
						axx.cells[i][offset] = (short) dis.readByte();
					}
					offset++;
				}
				i++;
			}

			closeResource(dis);

			return axx;
		} catch (Exception afe) {
			return null;
		}
	}

	//---------

	// the last element of context is the index into resourceCache
	public static MapData getEntry(int context[]) {
		// The index is the last element of context, narrowed to short before use.
		short i = (short) context[context.length - 1];
		MapData curFrame = (MapData) resourceCache[i];

		return curFrame;
	}
}
