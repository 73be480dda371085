import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements Runnable
{
    static boolean stateFlag = false;
    static boolean modeFlag = false;
    private static boolean progressFlag = false;
    public static Font textFont;
    /**
     * Initializing heightBuffer also assigns textFont, so textFont is set once class
     * initialization is done.
     */
    public static int heightBuffer = (GameCanvas.textFont = Font.getFont(0, 0, 8)).getHeight();
    static String stageClearText = "\u606d\u559c\u901a\u8fc7";
    public int screenWidth = 320;
    public static final int colorTable[] = {
        0, 0, 0, 1464650
    };
    private static Font defaultFont = Font.getFont(0, 0, 8);
    /**
     * Static fields initialize in textual order, so defaultFont must stay declared above the
     * fields that measure with it.
     */
    public static final int cjkCharWidth = GameCanvas.defaultFont.stringWidth("\u4e2d");
    public static final int lineHeight = GameCanvas.defaultFont.getHeight();
    public static int currentIndex = -1;
    public String nextScriptName;
    public static Sprite playerActor;
    public int selection;
    public int pendingIndex = -1;
    public String statusText = "";
    private static int loadedWidth;
    private static int loadedArmorBuy;
    private static int armorBuy = 0;
    public int cameraZ;
    public static int cameraX;
    public static int cameraY;
    private static int maxScrollX;
    private static int maxScrollY;
    private static int tileLeft;
    private static int tileTop;
    private static int tileRight;
    private static int tileBottom;
    private static int targetX = 120;
    private int targetY;
    private int accelX;
    private int accelY;
    private Sprite followTarget;
    private boolean notifyOnArrival;
    // 镜头中心到屏幕顶端的纵向距离
    private static int cameraOffsetY = 320 - (GameCanvas.verticalMargin << 1);
    private byte speedBoostX;
    private byte speedBoostY;
    private boolean flipState;
    int layoutX = 40;
    int layoutY = 56;
    private int dialoguePage;
    private int itemsPerPage = 3;
    private String speakerName;
    private ObjectList dialogueLines;
    public boolean dialogueVisible;
    private int textColor = 16777215;
    private Image dialogueBoxImage;
    private static int baseWidth = 320;
    private static int baseHeight = 340;
    public static String[] labels;
    int noStringIndex;
    private static int stateCounter;


    /**
     * 绘制一帧动画函数
     */
    public final void drawAnimation(Graphics g, Sprite s, int x, int y, boolean flipY, boolean flipX,
            boolean direction)
    {
        //标记为不绘制时直接返回
        if (s.locked)
            return;
        //对应模型id
        int[] modelList = s.pathPoints;
        //实际应该进行绘制的帧
        int currentFrame;
        if (s.pendingState != -1)
            currentFrame = s.pendingState;
        else
            currentFrame = s.animFrames[0];
        MapData aMap = getEntry(modelList);
        //要绘制的帧对应的部件的数据
        short[] framePartData = aMap.paths[currentFrame];
        short[] drawShortArrayForAni = aMap.vertexIndex;

        // Each part takes four shorts: a part index read unsigned, transform bits in the low byte
        // (bit 0 toggles the horizontal flip, bit 1 flips vertically), then x and y offsets. The
        // part index selects five shorts in vertexIndex: a slot in pathPoints, source x, source y,
        // width and height. For example, part 3 starts at vertexIndex[15].
        for(int i = 0, leng = framePartData.length;i < leng;i += 4){
            int n3 = (framePartData[i] & 0xffff) * 5;
            int enableTransform = framePartData[i + 1] & 0xff;
            int spriteIndex = modelList[drawShortArrayForAni[n3]];
            short xCounter = drawShortArrayForAni[n3 + 1];
            short yCounter = drawShortArrayForAni[n3 + 2];
            short partWidth = drawShortArrayForAni[n3 + 3];
            short partHeight = drawShortArrayForAni[n3 + 4];
            boolean partFlipX = flipX ^ (enableTransform & 0x1) != 0;
            boolean partFlipY = (enableTransform & 0x2) != 0;
            // When the whole sprite is flipped horizontally, part offsets are mirrored around x.
            int drawX = flipX ? x - framePartData[i + 2]
                    : x + framePartData[i + 2];
            int drawY = y + framePartData[i + 3];
            // A flipped part keeps its offset as its right or bottom edge, so its width or height
            // is subtracted to get the top-left corner.
            drawX -= partFlipX ? partWidth : 0;
            drawY -= partFlipY ? partHeight : 0;
            //绘制图形附属属性
            int drawAttr = !partFlipX && !partFlipY ? 0 : (partFlipX && !partFlipY ? 1
                    : (!partFlipX && partFlipY ? 2
                            : 3));
            final Image aSprite = (Image) resourceCache[spriteIndex];
            drawRegionFlipped(g, aSprite, xCounter, yCounter, partWidth, partHeight, drawAttr, drawX, drawY, 0);
        }
        // A pendingState other than -1 holds that frame and stops the animation clock. animFrames
        // holds the shown frame, the action, the step within the action and the ticks spent on
        // that step.
        if (s.pendingState == -1)
        {
            boolean looped = false;
            MapData animData = getEntry(modelList);
            s.animFrames[3]++;
            boolean finished;
            // cells[action] stores two values per step, and the second is that step's tick count.
            // Step 2 is timed by cells[action][5].
            if (s.animFrames[3] < animData.cells[s.animFrames[1]][(s.animFrames[2] << 1) + 1])
            {
                finished = false;
            }
            else
            {
                s.animFrames[2]++;
                // attributes[action] is the step count. Past the last step, playback returns to
                // s.currentFrame, or to step 0 when that is -1.
                if (s.animFrames[2] > animData.attributes[s.animFrames[1]] - 1)
                {
                    s.animFrames[2] = s.currentFrame != -1 ? s.currentFrame : 0;
                    looped = true;
                }
                s.animFrames[0] = readTileValue(animData, s.animFrames[1],
                        s.animFrames[2]);
                s.animFrames[3] = 0;
                finished = looped;
            }
            // dirty is true only on the tick where the action wraps, and false on every other
            // advancing tick.
            s.dirty = finished;
        }
    }

    public static void drawFrame(Graphics graphics, Image image, int x, int y, int transform, int anchor)
    { drawRegionFlipped(graphics, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor); }

    /**
     * Tiles are numbered row by row across the image. With a 64-wide image and 16-pixel tiles
     * there are 4 columns, so tile 6 is read from (32, 16). Index -1 draws nothing.
     */
    public static void drawTile(int tileIndex, Image image, int x, int y, int transform, Graphics graphics, int width, int height)
    {
        if (-1 == tileIndex)
            return;
        int columns = image.getWidth() / width;
        int sx = tileIndex % columns * width;
        int sy = tileIndex / columns * height;
        drawRegionFlipped(graphics, image, sx, sy, width, height, 0, x, y, 0);
    }

    /**
     * Swaps transforms 1 and 2 before drawRegion. In javax.microedition.lcdui.game.Sprite, 1 is
     * TRANS_MIRROR_ROT180 (a vertical flip) and 2 is TRANS_MIRROR (a horizontal flip), so callers
     * pass 1 for horizontal, 2 for vertical and 3 (TRANS_ROT180) for both. Any exception from the
     * draw, such as a source region outside the image, is dropped and nothing is drawn.
     */
    private static void drawRegionFlipped(Graphics graphics, Image image, int sx, int sy, int sw, int sh, int transform, int dx, int dy, int anchor)
    {
        try{
            switch (transform) {
                case 2:
                    transform = 1;
                    break;
                case 1:
                    transform = 2;
                    break;
                default:
                    break;
            }
            graphics.drawRegion(image, sx, sy, sw, sh, transform, dx, dy, anchor);
        }catch(Exception e){

        }
    }

    /**
     * Returns the negated shift that turns an anchor into a top-left position. HCENTER|BOTTOM with
     * width 60 and height 12 gives (-30, -12). Unlisted anchors, including 0 and TOP|LEFT, give no
     * shift.
     */
    private static int[] anchorOffset(int anchor, int width, int height){
        int offsetX = 0;
        int offsetY = 0;
        switch (anchor) {
            default:
                break;

            case Graphics.RIGHT | Graphics.TOP: // 24
                offsetX = width;
                break;

            case Graphics.BOTTOM | Graphics.LEFT: // 36
                offsetY = height;
                break;

            case Graphics.BOTTOM | Graphics.RIGHT: // 40
                offsetX = width;
                offsetY = height;
                break;

            case Graphics.VCENTER | Graphics.LEFT: // 6
                offsetY = height >> 1;
                break;

            case Graphics.HCENTER | Graphics.TOP: // 17
                offsetX = width >> 1;
                break;

            case Graphics.HCENTER | Graphics.BOTTOM: // 33
                offsetX = width >> 1;
                offsetY = height;
                break;

            case Graphics.VCENTER | Graphics.RIGHT: // 10
                offsetX = width;
                offsetY = height >> 1;
                break;

            case Graphics.VCENTER | Graphics.HCENTER: // 3
                offsetX = width >> 1;
                offsetY = height >> 1;
                break;
        }
        return new int[]{-offsetX, -offsetY};
    }
    /**
     * 用于在圖片上繪製文字的方法
     * @param graphics 畫筆物件
     * @param text 繪圖文字
     * @param anchor 繪圖基準點
     * */
    public static void drawText(Graphics graphics, String text, int x, int y, int anchor){
        // Width is measured with defaultFont and height is lineHeight, so the anchoring holds only
        // when the Graphics font has those metrics.
        int[] offset = anchorOffset(anchor, defaultFont.stringWidth(text), lineHeight);
        graphics.drawString(text, x+offset[0], y+offset[1], 0);
    }

    /**
     * 文本自动换行，以'^'作为换行符
     * @param text 输入文本字符串
     * @param font 文本字体
     * @param maxLineWidth 自动换行的最大长度
     * @param ctrl 未使用
     * */
    public static ObjectList wrapText(String text, Font font, int maxLineWidth, char ctrl){
        ObjectList objectlist = new ObjectList();
        try {
            // The appended '^' flushes the last line when the loop ends. Empty text yields one
            // empty line.
            text = text + '^';
            int start = 0;
            int lastSpaceIndex = 0;
            for (int i=0; i<text.length(); ++i){
                char letter = text.charAt(i);
                boolean isBreak = letter == '^';

                //获取单词截至
                if ( (letter == ' ' || letter == ',') && isAsciiChar(letter)
                || isBreak
                || !isAsciiChar(letter)
                ){
                    lastSpaceIndex = i;
                }
                //当该单词大于最大字符串时需要自动换行
                boolean flag = font.stringWidth(text.substring(start, i+1)) > maxLineWidth;
                if (flag || isBreak)
                {
                    // On overflow the line is cut just before the char that overflowed, not at the
                    // last break point, and that char starts the next line. With room for three
                    // chars, "abcd" becomes "abc" and "d".
                    if (flag){
                        lastSpaceIndex = i;
                    }
                    //将一行字符串添加到动态数组中去
                    objectlist.add( text.substring(start, lastSpaceIndex) );
                    //获取下一行字符串开始位置
                    if (isBreak){
                        start = lastSpaceIndex+1;
                    }else{
                        start = lastSpaceIndex;
                    }
                }
            }
        }catch(Exception e) {
        }
        return objectlist;
    }
    /**
     * 判断是否为ASCil字符
     * @param letter 用户输入字符
     * @return 字符是否在ASCil数码表内
     * */
    private static boolean isAsciiChar(char letter){
        // Chars whose short value is 255 or more count as non-ASCII.
        if ((short)letter < 255){
            return true;
        }else{
            return false;
        }
    }

    public final void drawIndicator(Graphics graphics, int direction, Image image , int flags)
    {
        int height = image.getHeight();
        int width2 = image.getHeight();
        int dxRight = 240 - height - 1;
        int dyTop = 320 - width2 - 2;
        // 高16位为左侧图块，低16位为右侧图块
        int tileIndex = -1;
        // 65538 (0x10002) puts tile 1 on the left and tile 2 on the right. For a negative value
        // the arithmetic shift leaves -1 in the high half, so -65534 draws only tile 2, on the
        // right.
        switch(direction){
            case 0:
            case 1:
                tileIndex = 131071;
                break;

            case 2:
                tileIndex = -65534;
                break;

            case 3:
                tileIndex = 65538;
                break;

            case 4:
                tileIndex = 262143;
                break;

            case 8:
                tileIndex = -65532;
                break;

            case 9:
                tileIndex = 65540;
                break;

            case 12:
                tileIndex = 196612;
                break;

            default:
                break;
        }
        // Both tiles are squares with a side equal to the image height, read from a horizontal
        // strip. They sit 1 pixel inside the left and right edges of a 240-wide screen and 2
        // pixels above the bottom of a 320-high one.
        drawTile(tileIndex >> 16, image, 1, dyTop, 0, graphics, height, width2); // 左側
        drawTile(tileIndex & 0xffff, image, dxRight, dyTop, 0, graphics, height, width2); // 右側
    }

    /**
     * 儲存遊戲進度
     */
    public final void saveGame() {
        try {
            // statusText is labels[19] while saving, labels[20] after success and labels[24] after
            // any exception.
            this.statusText = labels[19];
            RecordStore recordstore1 = RecordStore.openRecordStore("zombraid", true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // Record field order is script name (UTF), hp, width, progressFlag, armorBuy,
            // noStringIndex. loadGame reads in the same order, so both must change together.
            dataoutputstream.writeUTF(nextScriptName);
            System.out.println((new StringBuffer()).append("nextScriptName == ").append(nextScriptName).toString());
            dataoutputstream.writeInt(playerActor.hp);
            System.out.println((new StringBuffer()).append("player.hp == ").append(playerActor.hp).toString());
            dataoutputstream.writeInt(playerActor.width);
            dataoutputstream.writeBoolean(progressFlag);
            dataoutputstream.writeInt(armorBuy);
            dataoutputstream.writeInt(this.noStringIndex);
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            // The save always lives in record 1. The first addRecord in a new store gets id 1, and
            // later saves overwrite it.
            if (recordstore1.getNumRecords() > 0) {
                recordstore1.setRecord(1, abyte0, 0, abyte0.length);
            } else {
                recordstore1.addRecord(abyte0, 0, abyte0.length);
            }
            recordstore1.closeRecordStore();
            dataoutputstream.close();
            this.statusText = labels[20];
        }
        catch (Exception e) {
            this.statusText = labels[24];
        }
    }

    /**
     * 載入儲存的遊戲
     */
    public final ObjectList loadGame(int i)
    {
        try
        {
            // Returns the script name and hp as a decimal string. The remaining fields go to
            // loadedWidth, progressFlag, loadedArmorBuy and cameraZ. Returns null on any failure,
            // including a missing store, because the store is opened without create.
            ObjectList objectlist = new ObjectList();
            this.statusText = labels[22];
            RecordStore recordstore1 = RecordStore.openRecordStore("zombraid", false);
            byte abyte0[] = recordstore1.getRecord(1);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            String s = datainputstream.readUTF();
            System.out.println((new StringBuffer()).append("nextScriptName == ").append(s).toString());
            objectlist.add(s);
            objectlist.add((new StringBuffer()).append(datainputstream.readInt()).append("").toString());
            loadedWidth = datainputstream.readInt();
            progressFlag = datainputstream.readBoolean();
            loadedArmorBuy = datainputstream.readInt();
            this.cameraZ = datainputstream.readInt();
            recordstore1.closeRecordStore();
            datainputstream.close();
            this.statusText = labels[23];
            return objectlist;
        }
        catch (Exception exception)
        {
            this.statusText = labels[24];
        }
        return null;
    }

    /**
     * 判斷是否有儲存過的進度
     */
    public static boolean hasSaveGame(int i)
    {
        try {
            RecordStore recordstore1 = RecordStore.openRecordStore("zombraid", false);
            // False when the store is missing (the open throws) or has no records.
            return recordstore1.getNumRecords() > 0;
        }
        catch (Exception e) {
            return false;
        }
    }

    // 设定镜头跟随的角色；flag为真时立即把镜头移向该角色
    private void centerCamera(int actorNumber, boolean flag)
    {
        this.followTarget = getActor(actorNumber);
        if (flag)
        {
            cameraX = this.followTarget.x - 120;
            cameraY = this.followTarget.y - cameraOffsetY;
            this.accelX = 20;
            this.accelY = 20;
            // flipState is saved, held false for this step so the normal right border applies, and
            // restored afterwards.
            boolean flag2 = this.flipState;
            this.flipState = false;
            if (this.followTarget != null)
            {
                targetX = this.followTarget.x;
                this.targetY = this.followTarget.y;
                if (this.accelY == 0) this.accelY = 2;
                if (this.accelX == 0) this.accelX = 4;
            }
            boolean flag3 = false;
            boolean flag4 = false;
            // The camera's top-left aims at the target minus (120, cameraOffsetY), which puts the
            // target at x 120 of a 240-wide screen. Moving toward larger values stops before
            // passing that point, so the settled band is one step wide just below it.
            if (cameraX < targetX - (120 + accelX + speedBoostX))
            {
                cameraX += (accelX + speedBoostX);
                // 距离较远时逐步加速
                if (Math.abs(cameraX - (targetX - (120 + accelX + speedBoostX))) > 20)
                    speedBoostX += 2;
            }
            else if (cameraX > targetX - 120)
            {
                cameraX -= (accelX + speedBoostX);
                if (Math.abs(cameraX - (targetX - 120)) > 20)
                    speedBoostX += 2;
            }
            else
            {
                speedBoostX = 0;
                flag3 = true;
            }
            if (cameraY < targetY - (cameraOffsetY + accelY + speedBoostY))
            {
                cameraY += (accelY + speedBoostY);
                if (Math.abs(cameraY - (targetY - (cameraOffsetY + accelY + speedBoostY))) > 20)
                    speedBoostY += 2;
            }
            else if (cameraY > targetY - cameraOffsetY)
            {
                cameraY -= (accelY + speedBoostY);
                if (Math.abs(cameraY - (targetY - cameraOffsetY)) > 20)
                    speedBoostY += 2;
            }
            else
            {
                speedBoostY = 0;
                flag4 = true;
            }
            // Borders run from 0 to maxScrollX - 240 and from 0 to maxScrollY - 320. The upper
            // clamp runs last, so on a map smaller than the screen the camera goes negative until
            // the < 0 checks below reset it to 0.
            int i = maxScrollX - 240;
            int j = maxScrollY - 320;
            if (flipState)
                i = -240;
            if (cameraX <= 0)
            {
                cameraX = 0;
                speedBoostX = 0;
                flag3 = true;
            }
            if (cameraX >= i)
            {
                cameraX = i;
                speedBoostX = 0;
                flag3 = true;
            }
            if (cameraY <= 0)
            {
                cameraY = 0;
                speedBoostY = 0;
                flag4 = true;
            }
            if (cameraY >= j)
            {
                cameraY = j;
                speedBoostY = 0;
                flag4 = true;
            }
            // Arrival fires once: dropEvents runs only when both axes are settled or clamped, and
            // notifyOnArrival is then cleared.
            if (flag3 && flag4 && notifyOnArrival)
            {
                dropEvents();
                notifyOnArrival = !notifyOnArrival;
            }
            this.flipState = flag2;
        }
        if (cameraX < 0)
            cameraX = 0;
        if (cameraY < 0)
            cameraY = 0;
        // Tiles are 16 pixels, and + binds before >>, so the right column is (cameraX + 240) >> 4.
        // cameraX 40 covers columns 2 to 17.
        tileLeft = cameraX >> 4;
        tileTop = cameraY >> 4;
        tileRight = cameraX + 240 >> 4;
        tileBottom = cameraY + 320 >> 4;
        refillCache(tileLeft, tileTop, tileRight, tileBottom);
    }

    /**
     * 让镜头移向固定坐标；flag为真时先把镜头直接放到目标附近
     */
    private void setCamera(int x, int y, int dx, int dy, boolean flag)
    {
        // dx and dy become the per-call step. Without a followed actor, a step of 0 leaves that
        // axis still, because only a followed actor bumps a zero step to 1.
        this.followTarget = null;
        targetX = x;
        this.targetY = y;
        this.accelX = dx;
        this.accelY = dy;
        this.speedBoostX = this.speedBoostY = 0;
        // Both branches run one updateCamera step and rebuild the tile window. flag only adds the
        // jump to the target first.
        if(flag){
            cameraX = targetX - 120;
            cameraY = this.targetY - cameraOffsetY;
            boolean flag2 = this.flipState;
            this.flipState = false;
            updateCamera();
            if (cameraX < 0)
                cameraX = 0;
            if (cameraY < 0)
                cameraY = 0;
            tileLeft = cameraX >> 4;
            tileTop = cameraY >> 4;
            tileRight = cameraX + 240 >> 4;
            tileBottom = cameraY + 320 >> 4;
            refillCache(tileLeft, tileTop, tileRight, tileBottom);
            this.flipState = flag2;
        }else{
            boolean flag3 = this.flipState;
            this.flipState = false;
            updateCamera();
            if (cameraX < 0)
                cameraX = 0;
            if (cameraY < 0)
                cameraY = 0;
            tileLeft = cameraX >> 4;
            tileTop = cameraY >> 4;
            tileRight = cameraX + 240 >> 4;
            tileBottom = cameraY + 320 >> 4;
            refillCache(tileLeft, tileTop, tileRight, tileBottom);
            this.flipState = flag3;
        }
    }

    public final void updateCamera()
    {
        // Following an actor retargets on every call.
        if (followTarget != null)
        {
            targetX = followTarget.x;
            targetY = followTarget.y;
            if (accelY == 0) accelY = 1;
            if (accelX == 0) accelX = 1;
        }
        boolean flag = false;
        boolean flag1 = false;
        if (cameraX < targetX - (120 + accelX + speedBoostX) )
            cameraX += (accelX + speedBoostX);
        else if (cameraX > targetX - 120 ) 
            cameraX -= (accelX + speedBoostX);
        else
        {
            speedBoostX = 0;
            flag = true;
        }
        if(cameraY < targetY - (cameraOffsetY + accelY + speedBoostY) )
            cameraY += (accelY + speedBoostY);
        else if(cameraY > targetY - cameraOffsetY ) 
            cameraY -= (accelY + speedBoostY);
        else{
            speedBoostY = 0;
            flag1 = true;
        }
        // The upper clamp runs last, so on a map smaller than the screen the result can be
        // negative. setCamera and centerCamera reset it to 0 afterwards.
        int i = maxScrollX - 240;
        int j = maxScrollY - 320;
        if (flipState)
            i = -240;
        if (cameraX <= 0)
        {
            cameraX = 0;
            speedBoostX = 0;
            flag = true;
        }
        if (cameraX >= i)
        {
            cameraX = i;
            speedBoostX = 0;
            flag = true;
        }
        if (cameraY <= 0)
        {
            cameraY = 0;
            speedBoostY = 0;
            flag1 = true;
        }
        if (cameraY >= j)
        {
            cameraY = j;
            speedBoostY = 0;
            flag1 = true;
        }
        if (flag && flag1 && notifyOnArrival)
        {
            dropEvents();
            notifyOnArrival = !notifyOnArrival;
        }
    }

    /**
     * 绘制动画旁白文本
     */
    public final void drawDialogue(Graphics g, int i)
    {
        if (!dialogueVisible)
            return;
        if (speakerName != null && speakerName.compareTo("\u73A9\u5BB6") != 0 &&
                speakerName.compareTo("\u6770") != 0 &&
                speakerName.compareTo("\u827E") != 0 && speakerName.compareTo("\u8521") != 0)
               speakerName.compareTo("\u8B66");
        if(dialogueLines != null){
            // The box image loads on the first call that has lines. That call draws only the text,
            // and a failed load is retried on the next call.
            if(dialogueBoxImage == null)
            try
            {
                dialogueBoxImage = Image.createImage("/res/DIA/dhk1.png");
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            else
            {
            // Each later call slides the box up 2 pixels until it rests: the box is drawn at
            // baseWidth - 12, ending at y 242, and the text follows baseHeight down to 274.
            if(baseWidth > 254)
                baseWidth -= 2;
               if(baseHeight > 274)
                baseHeight -= 2;
            g.drawImage(dialogueBoxImage, 0, baseWidth - 12, 0);
            }
            //逐行绘制当前页的文本
            int j;
            int k;
            for(k = dialogueLines.size(), j = 0; j < itemsPerPage; j++){
                int i2;
                if((i2 = dialoguePage * itemsPerPage + j) >= k)
                    break;
                // 如果有需要重新设定颜色再来这里切换
                g.setColor(textColor);
                // 显示文字
                drawText(g, ""+dialogueLines.elementAt(i2), 15, baseHeight + lineHeight * (j - 1) - 2, 0);
            }
        }
    }

    /**
     * @param key 键盘输入代码
     * @return 对话框已关闭或不存在时为true
     * */
    public final boolean advanceDialogue(int key){
        if (dialogueLines == null) {
            return true;
        }
        if (key == Canvas.KEY_NUM5 || key == 5) {
            // Page count rounds up: 7 lines at 3 per page make 3 pages, and a press on the third
            // page closes the dialogue. With no lines it closes on the first press.
            int n2 = dialogueLines.size() % itemsPerPage;
            int n3 = n2 == 0 ? 0 : 1;
            if (dialoguePage + 1 >= dialogueLines.size() / itemsPerPage + n3) {
                resetMenuState();
                dialogueLines = null;
                dialogueVisible = false;
                dropEvents();
                return true;
            }
            dialoguePage++;
            resetMenuState();
        }
        return false;
    }


    public static final boolean isSpecialKey(int i)
    { return i >= 0 && i <= 19 || i >= 84 && i < 88 || i >= 90 && i <= 97; }

    private ObjectList createDialogue(int a, int b, int c, int d, String s){ return createEntity(a, b, c, 2, 1, s); }
}
