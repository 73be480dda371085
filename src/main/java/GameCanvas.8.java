import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements Runnable {
    private static boolean altNames = false;
    
    public static int fontHeight = (GameCanvas.font = Font.getFont(0, 0, 8)).getHeight();
    
    static String messageText = "\u606d\u559c\u901a\u8fc7";
    
    public static final int[] colorTable = { 0, 0, 0, 1464650 };
    
    private static Font defaultFont = Font.getFont(0, 0, 8);
    
    public static final int lineHeight = defaultFont.getHeight();
    
    public static int actionState;
    
    public static int actionTimer;
    
    public boolean dirty;
    
    public static int stage;
    
    public static int selectedIndex = -1;
    
    public static boolean keyHeld;
    
    private byte animFrame;
    
    public boolean isLoadingScreen;
    
    public boolean loadFinished;
    
    public int lastIndex = -1;
    
    public StartupTask infoPanel;
    
    public boolean finished;
    
    public String statusText = "";
    
    public int score;
    
    private static int tileWidth = 16;
    
    private static int tileHeight = 16;
    
    public static int cameraY;
    
    private int mapRow;
    
    private int mapCol;
    
    private String lastName;
    
    private static long[] checksums = { GameCanvas.keyMask, 45605201L, 123967790L, 336979391L, 916004956L };
    
    public static Player[] musicPlayers = null;
    
    public static Player currentPlayer = null;
    
    private Control[] audioControls;
    
    private VolumeControl volumeControl;
    
    private static int[] levelTimeLimits = { 5000, 4000, 3000, 2000, 1000 };
    
    private static String[] names = { "ABC", "ABC", "ABC", "ABC", "ABC" };
    
    private static char[] codeBuffer = { 'A', 'A', 'A' };
    
    private int cursorCol;
    
    private int nameLength;
    
    private boolean editing;
    
    public int finalScore;
    
    private int displayTicks;
    
    private int displayLimit;
    
    private String lastHint;
    
    public static String[] labels;
    
    private static String[] resourceNames;
    
    private static int counter;
    
    public final void drawScoreTable(Graphics g, Image hud1, Image letterImage, Image digitImage, int selectedIndex) {
        g.setFont(defaultFont);
        g.setColor(0xFF0000);
        if (hud1 != null) {
            drawFrame(g, hud1, 120, hud1.getHeight(), 0, 0x03);
        } else {
            drawText(g, labels[1], 120, 4, 17);
        }
        // Used as an x coordinate: 180 minus half the width of six '0' digits.
        int valueY = 180 - defaultFont.charWidth('0') * 6 / 2;
        // The name column starts three letter widths left of x=60.
        int nameStartX = 60 - defaultFont.charWidth('A') * codeBuffer.length;
        // Rows share 280 pixels, so with five entries each row is 56 pixels tall and row b sits at
        // y = 40 + 56*b.
        int itemSpanY = 280 / names.length;
        for (byte b = 0; b < names.length; b++) {
            // The row being entered draws codeBuffer instead of the stored name. The loop bound
            // comes from names[b], so stored names must be as long as codeBuffer (3).
            if (b == nameLength) {
            // draw已输入的字母
            for (byte ix = 0; ix < names[b].length(); ix++) {
                if (letterImage != null) {
                    // letterImage is a strip of 26 equal-width glyphs, one per letter.
                    int w = letterImage.getWidth() / 26;
                    int h = letterImage.getHeight();
                    int x = nameStartX + ix * w;
                    int y = 40 + itemSpanY * b;
                    // Blinks the cursor letter. animFrame advances only on the cursor column, and
                    // the letter is hidden on every third such frame.
                    if (cursorCol != ix || animFrame++ % 3 != 0) {
                        char codeC = codeBuffer[ix];
                        StringBuffer sb = new StringBuffer();
                        sb.append("");
                        sb.append(codeC);
                        drawGlyphString(letterImage, sb.toString(), x, y, 0, g, w, h, 0x01, -1);
                    }
                    continue;
                }
                if (cursorCol == ix && animFrame++ % 3 == 0) {
                    continue;
                }
                // Without a glyph strip, letters step by twice the width of 'A'.
                g.drawChar(codeBuffer[ix], nameStartX + (ix * defaultFont.charWidth('A') << 1), 40 + itemSpanY * b, 0x04 | 0x10);
            }
            } else {
                for (byte j = 0; j < names[b].length(); j++) {
                    if (letterImage != null) {
                    int glyphW = letterImage.getWidth() / 26;
                    int glyphH = letterImage.getHeight();
                    char ch = names[b].charAt(j);
                    StringBuffer sb = new StringBuffer();
                    sb.append("");
                    sb.append(ch);
                    drawGlyphString(letterImage, sb.toString(), nameStartX + glyphH * j, 40 + itemSpanY * b, 0, g, glyphW, glyphH,
                            0x02, -1);
                    }
                    else {
                        g.drawChar(names[b].charAt(j),  nameStartX +  (j * defaultFont.charWidth('A') <<  1), 40 + itemSpanY * b, 0x04 | 0x10);
                    }
                }
            }
            if (digitImage != null) {
                // digitImage is a strip of ten equal-width digit glyphs.
                int glyphW = digitImage.getWidth() / 10;
                int glyphH = digitImage.getHeight();
                int value = levelTimeLimits[b];
                StringBuffer sb = new StringBuffer();
                sb.append("");
                sb.append(value);
                drawGlyphString(digitImage, sb.toString(), valueY, 40 + itemSpanY * b, 0, g, glyphW, glyphH, 
                    0x01, -1);
            } else {
                drawText(g, "" + levelTimeLimits[b], valueY, 40 + itemSpanY * b, 0x04 | 0x10);
            }
        }
    }
    
    public final void handleKeyAction(int keyCode) {
        switch (keyCode) {
                // Each action accepts a direction code or a digit-key code (50, 56, 52, 54 for up,
                // down, left, right, and 53 to confirm), the same pairs the isUpKey-style tests
                // use.
                case 1:
                case 50:
                    // Letters wrap around: up on 'A' (65) gives 'Z' (90), and down on 'Z' gives
                    // 'A'.
                    if (codeBuffer[cursorCol] == 65) {
                        codeBuffer[cursorCol] = 90;
                        return;
                    }
                    codeBuffer[cursorCol]--;
                    return;
                case 2:
                case 56:
                        if (codeBuffer[cursorCol] == 90) {
                          codeBuffer[cursorCol] = 'A';
                            return;
                    }
                        codeBuffer[cursorCol]++;
                    return;
                    case 3:
                    case 52:
                        if (cursorCol <= 0) {
                            return;
                    }
                    cursorCol--;
                    return;
                    case 4:
                    case 54:
                        if (cursorCol >= codeBuffer.length - 1) {
                            return;
                    }
                    cursorCol++;
                    return;
                    case 5:
                    case 6:
                    case 7:
                    case 53:
                        // When not editing, the pending score is discarded without saving.
                        if (!editing) {
                        editing = false;
                            finalScore = 0;
                        } else {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < codeBuffer.length; i++) {
                                char ch = codeBuffer[i];
                                sb.append(ch);
                            }
                            // nameLength is the rank slot being entered and must be 0..4 for names
                            // and levelTimeLimits. The entry overwrites that slot, and the table
                            // is saved before the state switch.
                            names[nameLength] = new String(sb);
                            levelTimeLimits[nameLength] = finalScore;
                            finalScore = 0;
                            saveScores();
                            editing = false;
                        }
                        switchState(2);
                        clearEntryState();
                        return;
            }
    }

    // 保存排名榜
    private static void saveScores() {
        // Record layout is the five ints first, then the five names as writeUTF strings, and any
        // reader must use the same order. Record 1 is replaced once it exists, so the store keeps
        // a single record.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        try {
            String name = "zombraid".concat("Top");
            RecordStore rs = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < levelTimeLimits.length; i++) {
                out.writeInt(levelTimeLimits[i]);
            }
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
            }
            byte[] buffer = byteStream.toByteArray();
            if (rs.getNumRecords() > 0)
                rs.setRecord(1, buffer, 0, buffer.length);
            else
                rs.addRecord(buffer, 0, buffer.length);
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }
    
    public final void drawStatusMessage(Graphics g) {
        if (lastHint != null) {
            // Text is wrapped to 240 pixels with '^' passed as the break character. The box is one
            // line taller than the text.
            ObjectList displayLines = wrapText(lastHint, defaultFont, 240, '^');
            drawProgressBar(g, 120, 160, 240, GameCanvas.lineHeight * displayLines.size() + GameCanvas.lineHeight, null, GameCanvas.colorTable, true, 8, 8, 3);
            g.setColor(65280);
            for (int j = 0; j < displayLines.size(); j++) {
                drawText(g, displayLines.get(j).toString(), 120, 160 + j * GameCanvas.lineHeight, 0x01 | 0x02);
            }
            // The hint is cleared after displayLimit frames or on a select key, and pending events
            // are then dropped.
            if (displayTicks++ > displayLimit || isSelectKey(actionTimer)) {
                lastHint = null;
                displayTicks = 0;
                dropPendingEvents();
            }
        }
    }
    
    private static boolean isSameKey(int a, int b) {
        return a == b;
    }
    
    public static final boolean isSelectKey(int a) {
        // Code 6 is also the fire key, so a fire press counts as select too.
        if (!isSameKey(a, 5) && !isSameKey(a, 53) && !isSameKey(a, 6)) {
            return false;
        }
        return true;
    }
    
    public static final boolean isClearKey(int a) {
        if (isSameKey(a, 7)) {
            return true;
        }
        return false;
    }
    
    public static final boolean isFireKey(int a) {
        if (isSameKey(a, 6)) {
            return true;
        }
        return false;
    }
    
    public static final boolean isUpKey(int a) {
        if (!isSameKey(a, 1) && !isSameKey(a, 50)) {
            return false;
        }
        return true;
    }
    
    public static final boolean isDownKey(int a) {
        if (!isSameKey(a, 2) && !isSameKey(a, 56)) {
            return false;
        }
        return true;
    }
    
    public static final boolean isLeftKey(int a) {
        if (!isSameKey(a, 3) && !isSameKey(a, 52)) {
            return false;
        }
        return true;
    }
    
    public static final boolean isRightKey(int a) {
        if (!isSameKey(a, 4) && !isSameKey(a, 54)) {
            return false;
        }
        return true;
    }
    
    /**
     * id is not used, so this always reports the width of resource slot 9.
     */
    public static int getIconWidth(int id) {
        Image img = (Image) loadResource(9);
        return img.getWidth();
    }
    
    /**
     * id is not used, so this always reports the height of resource slot 9.
     */
    public static int getIconHeight(int id) {
        Image img = (Image) loadResource(9);
        return img.getHeight();
    }
    
    public static Image getImage(int id) {
        return (Image) loadResource(id);
    }

    private static Object loadResource(int slot) {
        String filename = resourceNames[slot];
        // Lazy per-slot cache: each file is loaded at most once until it is released.
        if (resourceCache[slot] == null) {
            // This compares references, not contents, so the substitution applies only when this
            // slot's name is the same String object as slot 78's. The alternate file is cached
            // under the requested slot, so the flag is read only on first load or after a release.
            if (GameData.useAltImage && filename == resourceNames[78]) {
                filename = resourceNames[218];
            }
            // Names matching none of these extensions, pak included, leave the slot null, and null
            // is returned.
            if (filename.toLowerCase().endsWith("png")) {
                resourceCache[slot] = loadImage(filename);
            } else if (filename.toLowerCase().endsWith("ani")) {
                resourceCache[slot] = loadAnimationCompact(filename);
            } else if (filename.toLowerCase().endsWith("pnc")) {
                // All lines but the last are hex RGB values taken as from/to pairs, and the last
                // line names the PNG to patch. An unpaired trailing value is ignored by the swap
                // loop.
                String[] pcInfo = readLines("/res/".concat(filename),
                        0x02);
                String animFilename = pcInfo[(pcInfo.length - 1)];
                int[] colorSwaps = new int[(pcInfo.length - 1)];
                for (int i = 0; i < colorSwaps.length; i++) {
                    String s = pcInfo[i].trim();
                    colorSwaps[i] = Integer.parseInt(s, 16);
                }
                byte[] data = readResourceBytes(animFilename);
                if (data != null && colorSwaps != null) {
                    // Find the PNG's PLTE chunk ('P', 'L', 'T', 'E')
                    int chunkPos;
                    // PNG chunks follow the 8-byte signature, and each is a 4-byte length, 4-byte
                    // type, the data, then a 4-byte CRC, so the next chunk starts size + 12 bytes
                    // on. The scan has no end check, so the data must contain a PLTE chunk.
                    for (chunkPos = 8; data[chunkPos + 4] != 80 || data[chunkPos + 5] != 76
                            || data[chunkPos + 6] != 84 || data[chunkPos + 7] != 69; chunkPos += readChunkSize(data,
                                    chunkPos) + 8 + 4) {
                    }
                    int chunkLength = readChunkSize(data, chunkPos);
                    int colorCount = chunkLength / 3;
                    int paletteStart = chunkPos + 8;
                    int crcPos = chunkPos + 8 + chunkLength;
                    // colorSwaps holds pairs of RGB values: replace each palette entry equal to
                    // the first value of a pair with the second one
                    for (int entry = 0, p = paletteStart; entry < colorCount; entry++, p += 3) {
                        for (int k = 0; k < colorSwaps.length >> 1; k++) {
                            int from = colorSwaps[k << 1];
                            if ((byte) (from >> 16) == data[p] && (byte) (from >> 8) == data[p + 1]
                                    && (byte) from == data[p + 2]) {
                                int to = colorSwaps[(k << 1) + 1];
                                data[p] = (byte) (to >> 16);
                                data[p + 1] = (byte) (to >> 8);
                                data[p + 2] = (byte) to;
                                // Stop at the first matching pair so a swapped colour is not
                                // swapped again by a later pair: pairs A to B and B to C turn A
                                // into B, not C.
                                break;
                            }
                        }
                    }
                    // Recompute the chunk's CRC-32 over its type and palette bytes
                    int crcStart = paletteStart - 4;
                    int crcLength = colorCount * 3 + 4;
                    // CRC-32 with the reflected polynomial, starting from all ones and inverted at
                    // the end. crcStart points at the type bytes, which PNG includes in the CRC,
                    // so the CRC must be rewritten after any palette swap.
                    int crc = -1;
                    int[] crcTable = new int[256];
                    for (int n = 0; n < crcTable.length; n++) {
                        int value = n;
                        for (int bit = 0; bit < 8; bit++) {
                            if ((value & 1) == 1) {
                                value = 0xedb88320 ^ value >>> 1;
                            } else {
                                value >>>= 1;
                            }
                        }
                        crcTable[n] = value;
                    }
                    for (int n = crcStart; n < crcLength + crcStart; n++) {
                        crc = crcTable[(crc ^ data[n]) & 0xff] ^ crc >>> 8;
                    }
                    crc = ~crc;
                    // The CRC is stored big-endian right after the palette data.
                    data[crcPos] = (byte) (crc >>> 24);
                    data[crcPos + 1] = (byte) (crc >> 16);
                    data[crcPos + 2] = (byte) (crc >> 8);
                    data[crcPos + 3] = (byte) crc;
                }
                resourceCache[slot] = Image.createImage(data, 0, data.length);
            } else if (filename.toLowerCase().endsWith("txt")) {
                resourceCache[slot] = readLines("/res/".concat(filename),
                        0x02);
            } else if (!filename.toLowerCase().endsWith("pak") && filename.toLowerCase().endsWith("bin2")) {
                System.out.println("resName =="+filename);
                resourceCache[slot] = loadAnimation(filename);
            }
        }
        return resourceCache[slot];
    }
    
    private static void loadNamedResource(String filename) {
        for (int i = 0; i < resourceNames.length; i++) {
            // Exact, case-sensitive match. Only the first slot with this name is loaded.
            if (resourceNames[i].compareTo(filename) == 0) {
                loadResource(i);
                return;
            }
        }
    }
    
    public static void preloadResources(int[] activity) {
        for (int i = 0; i < activity.length; i++) {
            loadResource(activity[i]);
        }
    }
    
    public static void preloadResource(int ageStageID) {
        loadResource(ageStageID);
    }
    
    public static void releaseAllResources() {
        for (int i = 0; i < resourceCache.length; i++) {
            resourceCache[i] = null;
        }
        // Also drops GameData.cachedData, not just the slot cache.
        GameData.cachedData = null;
        System.gc();
    }
    
    public static void releaseResource(int j) {
        resourceCache[j] = null;
        System.gc();
    }
    
    private static void unloadNamedResource(String name) {
        for (int i = 0; i < resourceNames.length; i++) {
            // Only the stored name is lowercased, so the argument must already be lowercase to
            // match. Only the first matching slot is released.
            if (resourceNames[i].toLowerCase().compareTo(name) == 0) {
                releaseResource(i);
                return;
            }
        }
    }

    /**
     * Sorts a ascending and applies every swap to b as well, so b[i] stays paired with a[i]. b
     * must be at least as long as a, and a must be non-empty: with length 0, hi is -1 and the
     * first swap indexes -1.
     */
    public final void sort(int[] a, int[] b) {
        quickSortAscending(a, b, 0, a.length - 1);
    }
    
    /**
     * Quicksort with the middle element as pivot, parked at hi while partitioning. The left part
     * recurses and the right part is handled by looping with a new lo. Parts of one element or
     * fewer are skipped.
     */
    private void quickSortAscending(int[] a, int[] b, int lo, int hi) {
        do {
            int pivotIndex = (lo + hi) / 2;
            swap(a, pivotIndex, hi);
            swap(b, pivotIndex, hi);
            int pivotValue = a[hi];
            int j = hi;
            int i = lo - 1;
            int[] aa = b;
            int[] bb = a;
            do {
                i++;
                if (bb[i] >= pivotValue) {
                    do {
                        // Keeps j from going below 0 when every element left of it is larger than
                        // the pivot.
                        if (j == 0) {
                            break;
                        }
                        j--;
                        if (bb[j] <= pivotValue) {
                            break;
                        }
                    } while (true);
                    swap(bb, i, j);
                    swap(aa, i, j);
                    // The pointers have crossed: undo the last swap, then move the pivot from hi
                    // to its final index i.
                    if (i >= j) {
                        swap(aa, i, j);
                        swap(bb, i, j);
                        pivotIndex = i;
                        swap(a, pivotIndex, hi);
                        swap(b, pivotIndex, hi);
                        if (pivotIndex - lo > 1) {
                            quickSortAscending(a, b, lo, pivotIndex - 1);
                        }
                        if (hi - pivotIndex > 1) {
                            lo = pivotIndex + 1;
                            break;
                        }
                        return;
                    }
                }
            } while (true);
        } while (true);
    }
    
    /**
     * Same scheme as quickSortAscending with the comparisons reversed, giving a in descending
     * order.
     */
    private void quickSortDescending(int[] a, int[] b, int lo, int hi) {
        do {
            int pivotIndex = (lo + hi) / 2;
            swap(a, pivotIndex, hi);
            swap(b, pivotIndex, hi);
            int pivotValue = a[hi];
            int j = hi;
            int i = lo - 1;
            int[] aa = b;
            int[] bb = a;
            do {
                i++;
                if (bb[i] <= pivotValue) {
                    do {
                        if (j == 0) {
                            break;
                        }
                        j--;
                        if (bb[j] >= pivotValue) {
                            break;
                        }
                    } while (true);
                    swap(bb, i, j);
                    swap(aa, i, j);
                    if (i >= j) {
                        swap(aa, i, j);
                        swap(bb, i, j);
                        pivotIndex = i;
                        swap(a, pivotIndex, hi);
                        swap(b, pivotIndex, hi);
                        if (pivotIndex - lo > 1) {
                            quickSortDescending(a, b, lo, pivotIndex - 1);
                        }
                        if (hi - pivotIndex > 1) {
                            lo = pivotIndex + 1;
                            break;
                        }
                        return;
                    }
                }
            } while (true);
        } while (true);
    }
    
    private static void swap(int[] array, int i, int j) {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }
    
    private int[] toScreenPosition(int x, int y) {
        int[] coor = new int[2];
        // Converts a cell to pixels at 16 per cell, plus half of mapRow or mapCol: x=2 with
        // mapRow=10 gives 32+5 = 37.
        coor[0] = (x << 4) + (mapRow >> 1);
        coor[1] = (y << 4) + (mapCol >> 1);
        return coor;
    }
    
    public static int[] toCellIndex(int x, int y) {
        int[] coor = new int[2];
        // Adds half a tile before dividing by 16, so a position maps to the nearest cell: x=23
        // gives (23+8)>>4 = 1 and x=24 gives 2. The shift by 4 assumes 16-pixel tiles.
        coor[0] = (x + (tileWidth >> 1) >> 4);
        coor[1] = (y + (tileHeight >> 1) >> 4);
        return coor;
    }
}
