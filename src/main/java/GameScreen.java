import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 *  界面类
 */
public final class GameScreen extends GameCanvas
{

    /**
     * Integer ratio of frameTotal to frameStart, cast to byte; it is passed to openItem's
     * constructor, and trial mode sets it to 0 only after openItem has been built with the old
     * value.
     */
    private static byte 	stageCode ;

    /**
     * 游戏难度级别
     */
    private static int 		optionLevel;

    /**
     * Read from flag B of the text resource; when it is set, the constructor raises speedLimit
     * from 2 to 1000.
     */
    private static boolean 	fullVersion  ;

    /**
     * 是否开启音效功能
     */
    public  static boolean 	soundOn ;

    /**
     * Read from flag D of the text resource; when it is set, the constructor zeroes stageCode and
     * sets openItem.count to 100.
     */
    private static boolean 	trialMode  ;

    public static String	bannerText;

    public static String	infoText;

    /**
     * Two body lines read from the text resource at startup; each is also printed to the console
     * as it is read.
     */
    public static String[] 	menuLines = new String[2];

    public static String[] 	sendPhones=new String[2];

    /**
     * Each of these two-entry arrays holds a pair of resource segments, 0-1 for open, 2-3 for
     * lost, 4-5 for auto, 6-7 for clothes and 8-9 for eagle. The purchase pages index them with
     * the matching item's count, so only counts 0 and 1 have a text.
     */
    public static String[] 	openMessages=new String[2];

    public static String[] 	lostMessages=new String[2];

    public static String[] 	autoMessages=new String[2];

    public static String[] 	clothesMessages=new String[2];

    public static String[] 	eagleMessages=new String[2];

    /**
     * Taken from the resource description; platformRequest opens it from the visit page, stage
     * 110, and from the exit page, stage 31.
     */
    private static String 	upgradeUrl  ;

    /**
     * Taken from the resource's extra text; stage 110 wraps it at 240 pixels on every frame it
     * draws.
     */
    private static String 	helpText  ;

    /**
     * Start frame from the text resource. The constructor divides frameTotal by it to get
     * stageCode, so a start frame of 0 would make the constructor throw ArithmeticException.
     */
    static int 		frameStart  ;

    private static int 		frameTotal  ;

    /**
     * One purchase record per message kind. Each is built from a name, two byte codes and its
     * first message segment wrapped at 220 pixels, then load() is called on it. In drawShop the
     * count and limit of autoItem, clothesItem and eagleItem decide whether a purchase page opens
     * or the bought message shows.
     */
    public static SmsItem 	openItem;

    public static SmsItem 	lostItem;

    public static SmsItem 	autoItem;

    public static SmsItem 	clothesItem;

    public static SmsItem 	eagleItem;

    /**
     * 默认的字体资源
     */
    private static final Font smallFont = Font.getFont( 0, Font.STYLE_PLAIN, Font.SIZE_SMALL );

    static
    {
        smallFont.charWidth( '国' );
        smallFont.getHeight();
    }

    /**
     * Alpha, red, green and blue parts of the failure-page tint. Worked value: (117 << 24) + (24
     * << 16) + (24 << 8) + 100 is 0x75181864, a dark blue at alpha 117 of 255. argbColor is
     * computed from these once, when the class is initialised, so changing a part later does not
     * change the tint.
     */
    private static int 		argbAlpha=117;

    private static int 		argbRed=24;

    private static int 		argbGreen=24;

    private static int 		argbBlue=100;

    /**
     * 半透明遮罩的ARGB颜色值
     */
    private static int 		argbColor=(argbAlpha<<24)	  +	(argbRed<<16)+
                (argbGreen<<8) 	  +	(argbBlue) ;

    public static int  pendingMode=0;

    /**
     * 文字滚动的偏移量
     */
    private static int scrollOffset;

    /**
     * 最近一次分行得到的行数
     */
    private static int lineCount;

    /**
     * Holds the connection that sendSms opens until it is closed; it is set to null at the start
     * of every send, so a failed open leaves it null.
     */
    private static MessageConnection smsConnection=null;

    /**
     * String form of the connection after a successful send; a failed send leaves the previous
     * value in place.
     */
    static String lastSmsResult= "" ;

    public static int smsSent=0;

    /**
     * Starts at 2; the constructor sets it to 1000 when fullVersion is set.
     */
    public static int speedLimit=2;

    /**
     * 短信分段数（左移10位）
     */
    static int segmentTotal;

    /**
     * Frame counter of the logo sequence. Stage 0 raises it by one per frame up to 60, and its
     * start value, picked from optionLevel as 60, 40, 20 or 0, decides how much of the sequence is
     * skipped.
     */
    private  static  byte introFade=0;

    /**
     * Chooses zd1.png instead of zd0.png for zoomIcon, but only on a drawHud call made while
     * zoomIcon is null.
     */
    public static boolean zoomMode=false;

    /**
     * The two logo images; an entry whose load fails stays null, and the whole array is dropped
     * once the logo counter reaches 60.
     */
    private Image 		logoImages[];

    /**
     * HUD images: A and B alternate as the bar frame, C is the normal health fill, and D is the
     * fill drawn on every other frame while the hit shake runs.
     */
    private	Image 		smallFrameA	 , smallFrameB , smallFrameC , smallFrameD ;

    /**
     * Drawn once per unit of savedMode along the bottom row. Setting it back to null makes drawHud
     * load it again on its next call, with the image then chosen by zoomMode.
     */
    public static Image zoomIcon=null  ;

    /**
     * Auto-aim indicators: autoIcon1 shows while isFlashing is set and autoIcon2 otherwise, with
     * autoIcon0 below either; notAutoIcon replaces them all once hintShown is set.
     */
    private Image  autoIcon0, autoIcon1, autoIcon2,  notAutoIcon ;

    /**
     * Counts HUD frames from 1 to 11: frame image A shows for ticks 1 to 4 and B for ticks 5 to
     * 11, then the counter wraps to 0.
     */
    private 	int frameTick = 0;

    /**
     * Offsets of the zoom-icon row: iconX is subtracted from baseX and iconY is added to 283, so
     * the row sits at y 293.
     */
    private 	int iconY=10;

    private 	int iconX=5;

    private 	int padX = 0;

    private 	int padY = 0;

    /**
     * Vertical HUD offset during the hit shake. It flips sign every frame, its size drops by one
     * every shakeSpeed frames, and it is put back to 5 once it reaches 0.
     */
    private 	int 		shakeOffset = 5;

    /**
     * Frame count of the current hit shake. Its parity picks the health fill image, and drawHud
     * resets it to 0 when the shake ends.
     */
    public static int blinkCounter=0;

    /**
     * Frames per shake amplitude; with 5, a shake starting at offset 5 lasts 25 frames.
     */
    private 	int shakeSpeed = 5;

    /**
     * Vertical offset of the text pages in stages 7 and 8. It stays at 0 or below, and clearTexts
     * and the code that builds those pages set it back to 0.
     */
    private 	int textScroll ;

    /**
     * Wrapped controls text for stage 7; helpTexts holds the wrapped help label for stage 8. Each
     * must be set before its stage draws, because the page reads the array's length on its first
     * frame.
     */
    private String[] menuTexts;

    private String[] helpTexts;

    /**
     * Scrolling lift image shown while liftRising is set. It is dropped once liftOpened is set,
     * and flashImage2 takes its place.
     */
    static 	Image 		flashImage ;

    private static Image 	flashImage2 ;

    private 	boolean 	introDone = false;

    /**
     * Kept between 0 and the number of enemies collected this frame; it is reset to 0 when no
     * enemy was collected.
     */
    private 	int 		listScroll = 0;

    /**
     * Point the crosshair moves toward while auto-aim runs. It is set from the last on-screen
     * enemy in draw order, or to the screen centre 120,160 when no enemy was collected.
     */
    private  	int  		cameraTargetX;

    private 	int 		cameraTargetY;

    /**
     * Offsets of the first-level map intro: the view starts shifted 240 pixels left and 120 down,
     * and introY counts down to 0 before introX counts up.
     */
    private 	int 	introX = -240;

    private 	int 	introY = 120;

    /**
     * Frames the intro banner has shown; the map starts moving once this reaches 50.
     */
    private 	int introTimer = 0;

    private 	Image 	introImage	 ;

    /**
     *  开场动画的当前步骤
     */
    private int 	cgStep = 0;

    /**
     * Panning counter of the intro animation. It grows by 10 per frame in each panning step and is
     * not reset between those steps. Each end threshold (270, 540, 810, 1080, 1350) is therefore
     * 270 past the last, and every pan lasts 27 frames.
     */
    private int 	cgTimer = 0;

    /**
     * Frame counter of the current animation step; most steps set it back to 0 as they move on, so
     * the next step counts from the start.
     */
    private int 	cgCounter =0;

    /**
     * Position of the cg2 overlay drawn in step 11.
     */
    private int 	cgFaceX = 130;

    private int 	cgFaceY = 40;

    /**
     * The step-11 body sprite is drawn at y 320 - 195 = 125.
     */
    private int 	cgBodyY = 195;

    private Sprite 	cgSprite1;

    private Sprite 	cgSprite2;

    /**
     * Position of the bouncing sprite in steps 2 and 4. Step 1 sets it to 120,220, and the end of
     * step 2 sets it to 120,230 for step 4.
     */
    private int 	cgX ;

    private int 	cgY ;

    /**
     * Direction changes counted in step 4; the step ends when this reaches 3.
     */
    private int 	cgBounces = 0;

    /**
     * Position of the cg4 background in steps 13 to 18. Step 14 raises it by cgBgStepY per frame
     * while it is above -80, and shifts it left as the figure moves right.
     */
    private int 	cgBgX = 0;

    private int 	cgBgY = 115;

    private int 	cgBgStepY = 3;

    /**
     * Position and per-frame steps of the falling figure in step 14: it moves down by 5 until y
     * passes 370, then right by 3 until x reaches 150.
     */
    private int 	cgFigX = 120;

    private int 	cgFigY = 100;

    private int 	cgFigStepX = 3;

    private int 	cgFigStepY = 5;

    /**
     * Anchor of the cg8 and cg11 overlays; the intro animation and the main menu backdrop both use
     * it.
     */
    private int 	cgOverlayX = 141;

    private int 	cgOverlayY = 115;

    /**
     * True while cgX decreases and cgY increases; false while the sprite moves back the other way.
     */
    private 		boolean cgGoingUp;

    /**
     * Set when the step-2 sprite is back at x 120, or when step 4 has counted three turns; the end
     * of step 2 clears it.
     */
    private 		boolean cgDone;

    private 		Sprite  cgSprite3;
    private			Sprite  cgSprite4;

    /**
     * fxTimer counts fadeScreen calls in steps of 60, and fxAlpha is the mask alpha. Both are
     * static, so only one fade can be in progress at a time.
     */
    private static short fxTimer=0, fxAlpha=0;

    /**
     * Shared by the in-game menu, the settings and help pages and the shop; releaseMenu,
     * releaseMainMenu and releaseShop drop them.
     */
    private static Image menuBg, cursor, noIcon, yesIcon ;
    /**
     * Four entries. Their count sets how many sys icons are loaded and the highest index the
     * in-game menu cursor can reach.
     */
    private static 	String mainMenuItems[] =
        {
            "继续游戏",
            "游戏设置",
            "游戏帮助",
            "退出游戏"
        };

    /**
     * Shop entries. An entry's index equals shopIndex when it is selected, and the send kind of
     * its purchase is that index plus 2.
     */
    private static String[] shopItems =
        {
            "购买自动填弹",
            "购买防弹衣",
            "购买沙漠之鹰"
        };
    private static Image[] mainMenuIcons		= new Image[mainMenuItems.length];

    private static Image[] shopIcons = new Image[shopItems.length];
    static boolean dirtyFlag;
    /**
     * Shop cursor, wrapping between 0 and 2; keyPressed sets it back to 0 each time the shop is
     * opened from play.
     */
    private byte shopIndex=0;

    /**
     * While set, drawShop covers the page with the bought message for the selected entry;
     * messageTimer clears it after 20 frames.
     */
    private boolean showMessage;

    private int  messageTimer;

    /**
     * 游戏帮助部分信息描述
     */
    private String helpItems[]=
        {
            "1、3键左上/右上移动",
            "2、8上下移动",
            "4、6键移动或者跑动",
            "7、9键左下/右下移动",
            "5键/OK键  攻击",
            "左软键：弹出",
            "游戏菜单",
            "右软键：返回",
            "*号键：自动/手动瞄准切换",
            "#号键：换弹夹",
        };

    /**
     * 游戏帮助文字的滚动量
     */
    private int helpScroll = 0;

    private static Image soundOnIcon, soundOffIcon, klIcon, volumeImage, bgImage;

    private int         volOffsetX = 12;
    private int         volOffsetY = 34;

    /**
     * Music volume, in steps of 11 from 0 to 66. The volume pages also use it as the pixel width
     * of the clip over the sound icon, and the constructor starts music only when it is above 0.
     */
    static byte volumeLevel;

    private Image gameOverImage;

    static int unusedCounter = 0;

    /**
     * Top edge of the game-over image. It grows by 5 per frame from 0 to 320, so the slide takes
     * 64 frames.
     */
    private static int gameOverY = 0;

    /**
     * Lines of the sending page, wrapped when a purchase is confirmed.
     */
    private static String sendingLines[];

    /**
     * Time in milliseconds at which the last purchase was confirmed.
     */
    static long sendStartTime;

    /**
     * Wrapped text of the purchase being confirmed; stages 221 to 225 draw it.
     */
    static String messageLines[];

    /**
     * 退出确认画面的图片
     */
    private 		Image exitImage;

    static int uploadTicks;

    /**
     * Kinds: 0 open, 1 lost, 2 auto, 3 clothes, 4 eagle. The confirm stage is 221 plus the kind,
     * and the kind decides where the success and failure pages lead.
     */
    public static	byte sendKind = -1;  //向哪个号码发送短信

    /**
     * 动画用到的图片
     */
    private Image[] cgImages=new Image[15];

    private Image englandImage;

    /**
     * Set by continuing a saved game, and cleared by a new game, game over, the ending and
     * quitting to the main menu. The in-game menu opens from play only while it is set.
     */
    public static  boolean gameStarted = false;

    /**
     * The screen MyMidlet shows: this one, while the MIDlet runs.
     */
    GameScreen activeScreen = this;

    /**
     * What the run loop's SMS check works on: the number and text of the message being sent,
     * and whether it goes on to the next message in the same frame.
     */
    static String currentA;
    static String currentB;
    static boolean skip;
    /**
     * Set once the Desert Eagle is bought; the bullet image changes with it.
     */
    static boolean hasEagle;
    static Object resources;

    /**
     * 1 once the intro CG has been watched, read from the record store myCG.
     */
    private byte cgSeen;
    /**
     * While set, renderScene draws only the score-upload dialog, with the page chosen by
     * dialogStep, and hideNotify does not pause the game.
     */
    private boolean scoreDialog;
    /**
     * Set when the in-game menu's quit entry is chosen; stage 10 then shows the yes-or-no question
     * instead of the menu.
     */
    private boolean confirmQuit;
    /**
     * When set, keyPressed discards every key outside the pause page.
     */
    private boolean inputLocked;
    /**
     * Set when play starts; on level 1, stage 3 runs the map intro while it stays set.
     */
    private boolean levelIntro;
    /**
     * Lift animation flags; once liftOpened is set, stage 3 also clears liftRising.
     */
    private boolean liftRising, liftOpened;
    /**
     * liftX, liftY: corner of the scrolling lift clip; liftScroll: scroll within one image height;
     * liftRise: how far the opened image has slid, up to 180; boxX, boxY: corner of the opened
     * box.
     */
    private int liftX, liftY, liftScroll, liftRise, boxX, boxY;
    /**
     * Frames spent on the checkpoint page, stage 20, and the text that page shows.
     */
    private int faceTimer;
    private String faceText;
    /**
     * Ending text from labels[25], its wrapped lines, and the y of the first line, which scrolls
     * from 320 up to 0.
     */
    private String storyText;
    private String[] storyLines;
    private int storyY;
    /**
     * Cleared each time a new game or a continued game starts.
     */
    private Object currentEvent;
    private boolean eventActive;
    private boolean hasArmor, bossDefeated;
    private int killCount;

    static
    {
        String cgFiles[] = { "CG/cg15.png", "CG/cg15.ani" };
    }

    /**
     * Lines start at y 160 plus scrollOffset, so scrollByKeys moves them. They are clipped above
     * the soft-key row, at 320 minus the font height minus 5.
     */
    private static void drawVisitPage( Graphics intro, int width, int height, String[] lines )
    {
        intro.setColor( 0xffffff );
        intro.setClip( 0, 0, 240, 320 - menuFont.getHeight() - 5 );
        for ( int i = 0; i < lines.length; i++ )
        {
            intro.drawString( lines[i], 120, 160 + scrollOffset + i * menuFont.getHeight(), Graphics.HCENTER|Graphics.TOP );
        }
        intro.setClip( 0, 0, 240, 320 );
        // The soft-key labels are drawn after the full clip is restored, so the text clip cannot
        // hide them.
        intro.drawString( "访问", 2, 318, Graphics.LEFT|Graphics.BOTTOM );
        intro.drawString( "退出", 238, 318, Graphics.RIGHT|Graphics.BOTTOM );
    }

    /**
     * 按宽度和分隔符把文字拆成多行
     */
    private static String[] wrapText( String text, int width, Font font, char separator )
    {
        // lineCount is reset here and raised once per line produced. After the call it equals the
        // result's length, and scrollByKeys uses it as its limit.
        lineCount = 0;
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        // Each pass emits exactly one line. Example, with a wide width, the text "ab\ncd" and
        // separator '\n': the inner loop meets '\n' at n = 2 and emits "ab", and start jumps to 3.
        // The next pass reaches the end without a split and emits "cd", giving two lines.
        while ( start < length )
        {
            lineCount++;
            // A separator at the start of a line gives an empty line, so two separators in a row
            // leave a blank line. A separator as the last character adds no empty line after it.
            if ( text.charAt( start ) == separator )
            {
                lines.addElement( "" );
                start++;
                continue;
            }
            int split = 0;
            // n starts at 1, so a line always holds at least one character, even when that
            // character alone is wider than width.
            for ( int n = 1; start + n < length; n++ )
            {
                if ( text.charAt( start + n ) == separator )
                {
                    lines.addElement( text.substring( start, start + n ) );
                    start += n + 1;
                    split = 1;
                    break;
                }
                // Measures the first n + 1 characters. When they are too wide, the line keeps n
                // characters and the next line starts at the character that did not fit; unlike a
                // separator, that character is not skipped.
                if ( font.charsWidth( text.toCharArray(), start, n + 1 ) > width )
                {
                    lines.addElement( text.substring( start, start + n ) );
                    start += n;
                    split = 1;
                    break;
                }
            }
            // No split before the end, so the rest of the text becomes the last line. An empty
            // text never enters the loop and yields an empty array.
            if ( split == 0 )
            {
                lines.addElement( text.substring( start ) );
                break;
            }
        }
        int size = lines.size();
        String[] result = new String[size];
        for ( int i = 0; i < size; i++ )
        {
            result[i] = (String) lines.elementAt( i );
        }
        return result;
    }

    /**
     * 画带描边的文字，颜色固定
     */
    private static void drawOutlinedString( Graphics intro, String text, int x, int y, int color, int outlineColor, int anchor )
    {
        // Eight copies offset by one pixel in every direction form the outline, and the centre
        // copy is drawn last on top of them, so the outline shows only at the edges.
        intro.setColor( 13406003 );
        intro.drawString( text, x + 1, y + 1, anchor );
        intro.drawString( text, x - 1, y - 1, anchor );
        intro.drawString( text, x + 1, y - 1, anchor );
        intro.drawString( text, x - 1, y + 1, anchor );
        intro.drawString( text, x, y - 1, anchor );
        intro.drawString( text, x, y + 1, anchor );
        intro.drawString( text, x - 1, y, anchor );
        intro.drawString( text, x + 1, y, anchor );
        intro.setColor( 16776960 );
        intro.drawString( text, x, y, anchor );
    }

    private static void scrollByKeys()
    {
        // Moves one line of the small proportional font (face 64, style 0, size 8) per press. Up
        // moves the text down until scrollOffset is back at 0; down moves it up until the bound
        // -(lineCount × height - 160). Example: a height of 16 and 20 lines give a bound of -160.
        // lineCount comes from the most recent wrapText call, so the bound follows whichever text
        // was wrapped last.
        if ( isUpKey( currentKey ) && scrollOffset < 0 )
        {
            scrollOffset += Font.getFont( 64, 0, 8 ).getHeight();
        }
        if ( isDownKey( currentKey ) && scrollOffset > -( lineCount * Font.getFont( 64, 0, 8 ).getHeight() - 160 ) )
        {
            scrollOffset -= Font.getFont( 64, 0, 8 ).getHeight();
        }
    }

    /**
     * Returns true at the first '@' found, and false for an empty text or one with no '@'.
     */
    static boolean hasAtSign( String text )
    {
        char[] chars = new char[text.length()];
        for ( int i = 0; i < text.length(); i++ )
        {
            chars[i] = text.charAt( i );
            if ( chars[i] == '@' )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送短信，成功时返回true
     */
    public static boolean sendSms( String number, String text )
    {
        // Clearing the field first makes the null test below depend only on whether this call
        // opened a connection.
        smsConnection = null;
        boolean sent = true;
        try
        {
            String address = "sms://" + number;
            smsConnection = (MessageConnection) Connector.open( address );
            // "text" is the MessageConnection text message type, so the cast to TextMessage
            // matches.
            TextMessage message = (TextMessage) smsConnection.newMessage( "text" );
            message.setAddress( address );
            message.setPayloadText( text );
            smsConnection.send( message );
            // numberOfSegments is asked after the send. A positive count is stored multiplied by
            // 1024, so 2 segments give 2048; a count of 0 leaves segmentTotal at 0.
            if ( ( segmentTotal = smsConnection.numberOfSegments( message ) ) > 0 )
            {
                segmentTotal <<= 10;
            }
            lastSmsResult = smsConnection.toString();
        }
        catch ( Throwable e )
        {
            // Any exception or error from opening through sending, including a failed cast, marks
            // the send as failed.
            sent = false;
        }
        // Result: the send flag when the connection closes cleanly, false when closing throws, and
        // false when no connection was opened.
        if ( smsConnection != null )
        {
            try
            {
                smsConnection.close();
                return sent;
            }
            catch ( Exception e )
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Handles keys for the visit page, stage 110, and the five purchase confirm pages, 221 to 225,
     * changing stage directly. On a confirm page the left soft key moves to the sending page 228,
     * records the purchase kind in sendKind along with the start time, and wraps the sending text
     * into sendingLines.
     */
    protected static void processSmsInput()
    {
        if ( stage == 110 )
        {
            if ( isLeftSoftKey( currentKey ) )
            {
                clearKeys();
                try
                {
                    // The MIDlet is shut down right after the request, whether or not
                    // platformRequest throws.
                    MyMidlet.instance.platformRequest( upgradeUrl );
                }
                catch ( Exception e )
                {
                }
                MyMidlet.instance.shutdown();
                return;
            }
            if ( isBackKey( currentKey ) )
            {
                clearKeys();
                MyMidlet.instance.shutdown();
                return;
            }
        }
        else if ( stage == 221 )
        {
            // Arrow keys scroll the message before the soft keys are checked.
            scrollByKeys();
            if ( isLeftSoftKey( currentKey ) )
            {
                stage = 228;
                // Kind 0 marks the open message; pages 226 and 227 use it to route back to play or
                // to the main menu.
                sendKind = 0;
                sendStartTime = System.currentTimeMillis();
                sendingLines = wrapText( "发送中...\n请勿退出游戏，否则将无法正常运行", 240, smallFont, '\n' );
                clearKeys();
            }
            if ( isBackKey( currentKey ) )
            {
                clearKeys();
                // Back from the open message returns to the main menu with its cursor on the first
                // entry.
                actionState = 0;
                stage = 2;
                return;
            }
        }
        else if ( stage == 222 )
        {
            scrollByKeys();
            if ( isLeftSoftKey( currentKey ) )
            {
                clearKeys();
                stage = 228;
                sendKind = 1;
                sendStartTime = System.currentTimeMillis();
                sendingLines = wrapText( "发送中...\n请勿退出游戏，否则将无法正常运行", 240, smallFont, '\n' );
            }
            if ( isBackKey( currentKey ) )
            {
                clearKeys();
                // Back from the lost message goes to the failure page 227, where the cancel for
                // kind 1 leads to game over.
                stage = 227;
                return;
            }
        }
        else if ( stage == 223 )
        {
            scrollByKeys();
            if ( isLeftSoftKey( currentKey ) )
            {
                clearKeys();
                stage = 228;
                sendKind = 2;
                sendStartTime = System.currentTimeMillis();
                sendingLines = wrapText( "发送中...\n请勿退出游戏，否则将无法正常运行", 240, smallFont, '\n' );
            }
            if ( isBackKey( currentKey ) )
            {
                clearKeys();
                // Back from a shop purchase returns to the shop, stage 29, with sendKind set to
                // that entry's kind.
                sendKind = 2;
                stage = 29;
                return;
            }
        }
        else if ( stage == 224 )
        {
            scrollByKeys();
            if ( isLeftSoftKey( currentKey ) )
            {
                clearKeys();
                stage = 228;
                sendKind = 3;
                sendStartTime = System.currentTimeMillis();
                sendingLines = wrapText( "发送中...\n请勿退出游戏，否则将无法正常运行", 240, smallFont, '\n' );
            }
            if ( isBackKey( currentKey ) )
            {
                clearKeys();
                sendKind = 3;
                stage = 29;
                return;
            }
        }
        else if ( stage == 225 )
        {
            scrollByKeys();
            if ( isLeftSoftKey( currentKey ) )
            {
                clearKeys();
                stage = 228;
                sendKind = 4;
                sendStartTime = System.currentTimeMillis();
                sendingLines = wrapText( "发送中...\n请勿退出游戏，否则将无法正常运行", 240, smallFont, '\n' );
            }
            if ( isBackKey( currentKey ) )
            {
                clearKeys();
                sendKind = 4;
                stage = 29;
            }
        }
    }

    /**
     * Stops the current player if there is one; the two exceptions a stop can throw are printed
     * and ignored.
     */
    private static void stopMusic()
    {
        try
        {
            if ( currentPlayer != null )
            {
                currentPlayer.stop();
            }
            return;
        }
        catch ( IllegalStateException e )
        {
            e.printStackTrace();
            return;
        }
        catch ( MediaException e )
        {
            e.printStackTrace();
            return;
        }
    }

    public GameScreen()
    {
        // Full-screen mode is set before init starts the run thread and loads the music players.
        setFullScreenMode(true );
        init();
        // Music starts only when a volume is already set; volumeLevel is static and keeps its
        // value within the same run.
        if (volumeLevel>0)
        {
            musicOn=1;
            playMusic(1, -1);
        }
        TextResource desc = new TextResource( "/qy", "n73" );

        // stageCode is the integer ratio of end frame to start frame; for example 30 and 10 give
        // 3. The byte cast keeps only the low 8 bits.
        frameStart = desc.getStartFrame();
        frameTotal = desc.getEndFrame();
        stageCode=( byte)(frameTotal/frameStart);
        logoImages	= new Image[2];

        try
        {
            // Loads logo0.png and logo1.png. A failed load ends the loop and leaves the remaining
            // entries null.
            for (int i = 0; i < logoImages.length; i++)
            {
                logoImages[i] = Image.createImage("/logo"+i+".png");
            }
        }
        catch (Exception e)
        {
        }
        // optionLevel chooses the start value of introFade further below.
        optionLevel = desc.getFrameCount();
        fullVersion = desc.isFlagB();
        trialMode = desc.isFlagD();
        soundOn = desc.isFlagC();
        sendPhones[0]		= desc.getHeadline();
        for( int i = 0; i < menuLines.length; i  ++ )
        {
            menuLines[ i ] = desc.getBodyLine( i );
            System.out.println( menuLines[ i ] );
        }
        sendPhones[0]		= desc.getHeadline();
        sendPhones[1]	 = desc.getCaptionLine(1	);
        openMessages[0]			= desc.getSegment(0);
        openMessages[1]			= desc.getSegment(1);
        lostMessages[0]			= desc.getSegment(2);
        lostMessages[1]			= desc.getSegment(3);
        autoMessages[0]			= desc.getSegment(4);
        autoMessages[1]			= desc.getSegment(5);
        clothesMessages[0]		= desc.getSegment(6);
        clothesMessages[1]		= desc.getSegment(7);
        eagleMessages[0]		= desc.getSegment(8);
        eagleMessages[1]		= desc.getSegment(9);
        upgradeUrl			= desc.getDescription();
        helpText			= desc.getExtra();

        // Each item gets its name, two byte codes and its first message segment wrapped at 220
        // pixels. load() is called on each right after it is built, before trial mode below
        // changes openItem.count.
        openItem		= new SmsItem( "open",stageCode,(byte)-35, wrapText(openMessages[0], 220, menuFont,  'n') );
        openItem.load();
        lostItem		= new SmsItem( "lost",(byte)2,(byte)-34, wrapText(lostMessages[0], 220, menuFont,  'n') );
        lostItem.load();
        autoItem		= new SmsItem( "auto",(byte)2,(byte)-33, wrapText(autoMessages[0], 220, menuFont,  'n') );
        autoItem.load();
        clothesItem		= new SmsItem( "clothes",(byte)2,(byte)-32, wrapText(clothesMessages[0], 220, menuFont,  'n') );
        clothesItem.load();
        eagleItem	= new SmsItem( "Desert_Eagle",(byte)2,(byte)-31, wrapText(eagleMessages[0], 220, menuFont,   'n') );
        eagleItem.load();

        // Trial mode runs after openItem.load(), so the count of 100 set here is what later code
        // sees.
        if (trialMode)
        {
            stageCode=0;
            openItem.count=100;
        }

        if (fullVersion)
        {
            speedLimit=1000;
        }

        // Start of the logo counter: level 0 starts at 60 and leaves the logos on the first frame,
        // while level 3 starts at 0 and shows the whole sequence. Any other value leaves introFade
        // unchanged.
        if (optionLevel ==0)
        {
            introFade=60;
        }
        else if (optionLevel ==1)
        {
            introFade=40;
        }
        else if (optionLevel ==2)
        {
            introFade=20;
        }
        else if (optionLevel ==3)
        {
            introFade=0;
        }

        // labels holds the text lines read from /res/l_ch.txt; later screens read entries 19, 25
        // and 26.
        labels= readLines( "/res/l_ch.txt" ,2);
        // Registers names with numbers through defineConstant. Values repeat across groups (1, for
        // example, goes to several names), so a number alone does not identify a name.
        defineConstant("GAME_SAVE",String.valueOf(20));
        defineConstant("GAME_END",String.valueOf(19));
        defineConstant("GAME_OVER",String.valueOf(18));
        defineConstant("墓碑爆炸",String.valueOf(1));
        defineConstant("自动触发",String.valueOf(0));
        defineConstant("坐标触发",String.valueOf(1));
        defineConstant("行列触发",String.valueOf(2));
        defineConstant("时间触发",String.valueOf(3));
        defineConstant("精灵触发",String.valueOf(4));
        defineConstant("人数触发",String.valueOf(5));
        defineConstant("lock_dead",String.valueOf(2));
        defineConstant("ALL_DEAD",String.valueOf(0));
        defineConstant("界面子弹",String.valueOf(99));
        defineConstant("姓名",String.valueOf(100));
        defineConstant("僵尸1",String.valueOf(11));
        defineConstant("僵尸2",String.valueOf(12));
        defineConstant("僵尸3",String.valueOf(13));
        defineConstant("僵尸4",String.valueOf(14));
        defineConstant("僵尸5",String.valueOf(18));
        defineConstant("大头怪",String.valueOf(5));
        defineConstant("木乃伊",String.valueOf(19));
        defineConstant("脊髓怪",String.valueOf(1));
        defineConstant("发电怪",String.valueOf(2));
        defineConstant("斧兵",String.valueOf(3));
        defineConstant("鸟怪",String.valueOf(17));
        defineConstant("BOSS1",String.valueOf(16));
        defineConstant("RBOSS1",String.valueOf(6));
        defineConstant("RBOSS5",String.valueOf(97));
        defineConstant("RBOSS6",String.valueOf(96));
        defineConstant("FINALBOSS1",String.valueOf(95));
        defineConstant("FINALBOSS2",String.valueOf(94));
        defineConstant("鸟",String.valueOf(15));

        defineConstant("锁头",String.valueOf(27));
        defineConstant("暗锁",String.valueOf(35));
        defineConstant("上升门",String.valueOf(36));
        defineConstant("关窗",String.valueOf(37));
        defineConstant("碎窗",String.valueOf(38));
        defineConstant("过场boss",String.valueOf(39));
        defineConstant("尸板",String.valueOf(40));
        defineConstant("棺材",String.valueOf(41));
        defineConstant("尸体",String.valueOf(42));
        defineConstant("铁拉门",String.valueOf(43));
        defineConstant("蜡烛",String.valueOf(44));
        defineConstant("酒瓶",String.valueOf(45));
        defineConstant("柱子",String.valueOf(56));
        defineConstant("围栏",String.valueOf(57));
        defineConstant("培养皿",String.valueOf(47));
        defineConstant("试验台",String.valueOf(51));
        defineConstant("发电机1",String.valueOf(46));
        defineConstant("发电机2",String.valueOf(48));
        defineConstant("发电机3",String.valueOf(49));
        defineConstant("发电机4",String.valueOf(50));
        defineConstant("发电机5",String.valueOf(52));
        defineConstant("发电机底座",String.valueOf(53));
        defineConstant("飞刀",String.valueOf(23));
        defineConstant("电",String.valueOf(54));
        defineConstant("火",String.valueOf(55));
        defineConstant("抓痕",String.valueOf(28));
        defineConstant("唾液",String.valueOf(29));
        defineConstant("木桩",String.valueOf(25));
        defineConstant("炮弹",String.valueOf(21));
        defineConstant("裂痕",String.valueOf(26));
        defineConstant("墓碑1",String.valueOf(24));
        defineConstant("铁栅栏",String.valueOf(58));
        defineConstant("大墓碑",String.valueOf(20));
        defineConstant("大炮兵",String.valueOf(9));
        defineConstant("大爆炸效果",String.valueOf(33));
        defineConstant("大狼人",String.valueOf(10));
        defineConstant("小狼人",String.valueOf(7));
        defineConstant("小汽车",String.valueOf(4));
        defineConstant("巨型木桩僵尸",String.valueOf(8));
        defineConstant("房子",String.valueOf(22));
        defineConstant("房子被破坏",String.valueOf(1));
        defineConstant("房子爆炸",String.valueOf(2));
        defineConstant("小炸弹",String.valueOf(34));
        defineConstant("lboom",String.valueOf(1));
        defineConstant("boss1弱点",String.valueOf(98));
        defineConstant("boss5弱点",String.valueOf(93));
        defineConstant("boss6弱点",String.valueOf(92));
        defineConstant("finalboss弱点",String.valueOf(91));
        defineConstant("射击这里",String.valueOf(101));
        defineConstant("连射",String.valueOf(90));
        defineConstant("加血",String.valueOf(89));
        defineConstant("木箱",String.valueOf(88));

        // These four images are loaded here and again on demand by the pages that draw them;
        // drawLogo drops them when the logo sequence ends.
        try
        {
            //load the menu background
            if ( bgImage == null )
                bgImage	 = Image.createImage( "/res/BG/bg.png"  );
            //load the game volume background
            if ( volumeImage == null )
                volumeImage	 = Image.createImage( "/res/BG/vol.png"  );
            if (soundOnIcon == null)
                soundOnIcon	 = Image.createImage( "/res/sound0.png"  );
            if (soundOffIcon == null)
                soundOffIcon	 = Image.createImage( "/res/sound1.png"  );
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Opening with createIfNecessary false throws when the store is missing, and the catch
            // then counts the animation as unseen. Record 1 holds one byte, which step 24 of
            // drawCg writes as 1.
            RecordStore cydata = RecordStore.openRecordStore("myCG",false);
            byte[] record = cydata.getRecord(1);
            cgSeen = record[0];
            cydata.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            cgSeen = 0;
        }
    }

    /**
     * 画游戏中的状态栏：血条、子弹、瞄准模式图标
     *
     * @param intro Graphics
     */
    private void drawHud( Graphics intro )
    {
        // Each image is loaded on the first call that finds it null and is then kept; a failed
        // load is printed and leaves that image null.
        try
        {
            if ( smallFrameA == null )
                smallFrameA	 = Image.createImage( "/res/UI/sm_1.png"  );
            if ( smallFrameB == null )
                smallFrameB	 = Image.createImage( "/res/UI/sm_2.png"  );
            if ( smallFrameC == null )
                smallFrameC	 = Image.createImage( "/res/UI/sm_3.png"  );
            if ( smallFrameD == null )
                smallFrameD	 = Image.createImage( "/res/UI/sm_4.png"  );
            // zoomMode only matters on a call made while zoomIcon is null.
            if ( zoomIcon == null )
            {
                if (!zoomMode)
                {
                    zoomIcon = Image.createImage( "/res/UI/zd0.png"  );
                }
                else
                {
                    zoomIcon = Image.createImage( "/res/UI/zd1.png" );
                }
            }
            if ( autoIcon0 == null )
                autoIcon0 = Image.createImage( "/res/UI/auto0.png"  );
            if ( autoIcon1 == null )
                autoIcon1 = Image.createImage( "/res/UI/auto1.png"  );
            if ( autoIcon2 == null )
                autoIcon2 = Image.createImage( "/res/UI/auto2.png" );
            if ( notAutoIcon == null )
                notAutoIcon = Image.createImage( "/res/UI/notauto.png" );
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        // armorChanged selects the hit shake. The bar is drawn translated by shakeOffset, and the
        // translation is undone afterwards so later drawing is not shifted.
        if(armorChanged)
        {
            intro.translate(0,shakeOffset);
            frameTick ++;
            intro.setClip( 0,0,240, 320);
            // Frame A for ticks 1 to 4 and B for ticks 5 to 11 make an 11-frame cycle.
            if( frameTick < 5 )
            {
                intro .drawImage(smallFrameA, 0,0,0);
            }
            else
            {
                intro .drawImage(smallFrameB, 0,0,0) ;
            }

            if (blinkCounter%2==0)
            {
                // The clip width sets how much of the fill shows: hp × width >> 10, so an hp of
                // 1024 fills the bar. With hp 512 and a 125-pixel image, 62 pixels show. The
                // even-frame branch uses 125 as the width regardless of image D's size.
                intro.setClip(19, 12, player.hp * 125 >> 10, 12);
                intro.setColor(255,255,0);
                intro .drawImage(smallFrameD, 19,12,0);
            }
            else
            {
                intro.setClip(19, 12, player.hp * smallFrameC.getWidth() >> 10, 12);
                intro .drawImage(smallFrameC, 19,12,0);
            }

            intro.setClip( 0,0,240, 320);

            if( frameTick > 10)  frameTick = 0;

            intro.translate(0,-shakeOffset);

            blinkCounter++;

            // 受伤时画面来回抖动，幅度逐渐减小
            if (shakeOffset > 0)
            {
                // Trace with shakeSpeed 5: the offsets drawn run 5, -5, 5, -5, 5, then -4 once
                // blinkCounter reaches 5. The size drops by one every fifth frame and reaches 0
                // after 25 frames.
                if (blinkCounter%shakeSpeed == 0)
                    shakeOffset--;
                shakeOffset  = -shakeOffset;
            }
            else if (shakeOffset<0)
            {
                if (blinkCounter %shakeSpeed==0)
                    shakeOffset ++;
                shakeOffset = -shakeOffset;
            }

            // At 0 the shake is over: the flag is cleared, and the offset and frame count return
            // to their start values for the next hit.
            if (shakeOffset ==0)
            {
                armorChanged=false;
                shakeOffset=5;
                blinkCounter =0;
            }
        }
        else
        {
            frameTick ++;
            intro.setClip( 0,0,240, 320);

            if( frameTick < 5 )
            {
                intro .drawImage(smallFrameA, 0,0,0);
            }
            else
            {
                intro .drawImage(smallFrameB, 0,0,0) ;
            }

            // Without a hit the bar is drawn in place, with the normal fill only.
            intro.setClip(19, 12, player.hp * smallFrameC.getWidth() >> 10, 12);
            intro .drawImage(smallFrameC, 19,12,0);
            if( frameTick > 10)  frameTick = 0;
        }
        intro.setClip( 0,0,240, 320);
        // One zoom icon per unit of savedMode, 13 pixels apart, starting at baseX - iconX.
        for (int m = 0; m < savedMode; m++)
        {
            intro.drawImage(zoomIcon, baseX+(m* 13)-iconX,283+iconY,0);
        }

        // While hintShown is clear, the auto-aim pair shows in the top-right corner and the method
        // returns before drawing notAutoIcon. Both rows are placed using autoIcon1's size.
        if (!hintShown)
        {
            if (isFlashing)
            {
                intro.drawImage(autoIcon1, 240-autoIcon1.getWidth()-5,  5,0);
            }
            else
            {
                intro .drawImage( autoIcon2 ,240-autoIcon2.getWidth()-5,  5,0);
            }
            intro .drawImage( autoIcon0,240-autoIcon1.getWidth()-5,  5+(autoIcon1.getHeight()) ,0);
            return;
        }
        intro .drawImage( notAutoIcon,240-autoIcon1.getWidth()-5,  5 ,0);
    }

    private void clearTexts()
    {	menuTexts = null;
        // Both text pages lose their lines and scroll position, so stage 7 or 8 must be entered
        // through a path that wraps its text again.
        helpTexts = null;
        textScroll = 0;
    }

    private  void drawPlayer( Graphics g )
    {
        // The sprite is drawn half its stepSize below its screen position, the same offset the
        // play screen gives every sprite, but without subtracting the camera.
        drawSprite( g, player, player.screenX, player.screenY + ( player.stepSize >> 1 ), false, ( player.getLayerMode() & 1 ) != 0, false );
    }

    private void updateListScroll(int visibleCount)
    {
        // Up or left (codes 1 and 3) lowers listScroll, stopping at 0; down or right (codes 2 and
        // 4) raises it, stopping at visibleCount.
        if((currentKey == 3 || currentKey == 1) &&
                listScroll > 0)
        {
            listScroll--;
        }
        if((currentKey == 4 || currentKey == 2) && listScroll <
                visibleCount)
        {
            listScroll++;
        }
    }

    /**
     * The map intro calls this in matched pairs, so a shift applied to draw one image is undone
     * again before the next.
     */
    private static void translateView(Graphics intro, int translateX,
                                      int translateY)
    {
        intro.translate(translateX,translateY);
    }

    /**
     * 游戏片头绘制图形的处理方法
     *
     * @param intro Graphics
     */
    private void drawLogo(Graphics intro)
    {
        // Trace with introFade starting at 0: the values 1 to 39 show logo 0 and 40 to 59 show
        // logo 1, each centred on white; at 60 the sequence ends.
        if( introFade < 20 )
        {
            if( logoImages[0] != null)
            {
                intro.setColor( 0xffffff );
                intro.fillRect( 0, 0, 240, 320 );
                intro.drawImage(logoImages[0], 120 - (logoImages[0].getWidth() >> 1), 160 - (logoImages[0].getHeight() >> 1), 0);
                return;
            }
        }
        else
        {
            if(introFade  >= 20 && introFade  < 40)
            {
                intro.setColor( 0xffffff );
                intro.fillRect( 0, 0, 240, 320 );
                intro.drawImage(logoImages[0], 120 - (logoImages[0].getWidth() >> 1), 160 - (logoImages[0].getHeight() >> 1), 0);
                return;
            }
            if(introFade  >= 40 && introFade < 60)
            {
                intro.setColor( 0xffffff );
                intro.fillRect( 0, 0, 240, 320 );
                intro.drawImage(logoImages[1], 120 - (logoImages[1].getWidth() >> 1), 160 - (logoImages[1].getHeight() >> 1), 0);
                return;
            }
            // End of the logos: images used only by the title pages are dropped, and the next
            // state is 23, which plays the intro animation or asks whether to watch it.
            if( introFade == 60 )
            {
                logoImages =  null;
                setState(23,true);
                soundOnIcon			= null;
                soundOffIcon		= null;
                bgImage 		= null;
                volumeImage 		= null;

                System.gc();
            }
        }
    }

    /**
     * 是否观看开场动画
     *
     * @param intro Graphics
     */
    private void drawContinueCheck(Graphics intro)
    {
        intro	.setColor( 0xffffff );
        intro	.drawImage(bgImage, 0,0,0);
        intro .drawString( "是否观看精彩动画？", 120, 160, Graphics.HCENTER|Graphics.TOP );
        drawSoftKeys(intro, 12, getText(1), 320);
        // Yes clears cgSeen, so the next frame of stage 23 plays the animation through drawCg.
        if( isSelectKey(currentKey) )
        {
            cgSeen = 0;
            bgImage			= null;
            System.gc();
            return;
        }
        // No skips the animation. Animation images other than 10, 11 and 14, which the main menu
        // still draws, are dropped along with all four animation sprites, and the main menu opens
        // with its cursor at the top.
        if( isBackKey(currentKey) )
        {
            for (int i = 0; i < 15; i++)
            {
                if(i != 10  &&  i != 11 && i != 14)
                    cgImages[i] = null;
            }
            releaseCgSpriteA();
            releaseCgSpriteB();
            releaseCgSprite3();
            releaseCgSprite4();

            System.gc();
            bgImage			= null;
            System.gc();
            setState(2,true);
            actionState=0;
        }
    }

    /**
     * 开场动画的逐帧处理
     *
     * @param intro Graphics
     */
    private void drawCg(Graphics intro)
    {
        // cgImages[n] holds CG/cgN.png. Each step loads what it needs, and several steps return on
        // the frame a load happens. Each step frees its images and sprites as it moves on, so
        // little more than one step's assets stay in memory.
        switch (cgStep)
        {
            case 0:
                // Step 0 counts frames from the first call, the one that creates the sprite. It
                // draws at 140,100 up to frame 10 with a shot at frame 5, hides during frames 11
                // to 25 while the layer mode is set to 1, then draws at 100,80 for frames 26 to 35
                // with a shot at 26.
                cgTimer++;
                if (cgSprite1 == null)
                    createCgSpriteA();
                else if (cgSprite1 != null)
                {
                    if( cgTimer <= 10 )
                    {
                        if (cgTimer == 5)
                            playShot();
                        drawSprite(intro, cgSprite1, 140, 100, false, (cgSprite1.getLayerMode() & 1) != 0, false);
                    }
                    else if(  cgTimer  <= 25)
                    {
                        cgSprite1.setLayerMode(1);
                    }
                    else if(  cgTimer  <= 35)
                    {
                        if (cgTimer == 26)
                            playShot();
                        drawSprite(intro, cgSprite1, 100, 80, false, (cgSprite1.getLayerMode() & 1) != 0, false);
                    }
                }
                if ( cgTimer  == 35 )
                {
                    cgStep++;
                    releaseCgSpriteA();
                    // This is the only place cgTimer goes back to 0; the panning steps after it
                    // keep adding to the same count.
                    cgTimer = 0;
                    return;
                }
                break;
            case 1:
                if (cgImages[0] == null)
                    cgImages[0] = loadImage( "CG/cg0.png");
                else
                {
                    // The image moves 10 pixels left per frame, starting at x 230; the frame that
                    // loads it does not count.
                    cgTimer = cgTimer + 10;
                    intro	.drawImage(cgImages[0], 240 - cgTimer, (320-cgImages[0].getHeight() >> 1), 0);
                }
                if ( cgTimer >= 270 )
                {
                    cgStep++;
                    cgImages[0] = null;
                    System.gc();
                }
                // Start point and direction of the step-2 bounce, set again on every frame of this
                // step.
                cgX = 120;
                cgY = 220;
                cgGoingUp = true;
                return;
            case 2:
                if (cgSprite2 == null)
                {
                    createCgSpriteB();
                }
                else
                {
                    // Trace from 120,220: left 3 and down 2 per frame, turning after 17 frames at
                    // x 69, y 254; then right 4 and up 2, finishing 13 frames later at x 121, y
                    // 228.
                    if ( cgGoingUp )
                    {
                        cgX = cgX - 3;
                        cgY = cgY + 2;
                        if ( cgX <= 70 )
                            cgGoingUp = false;
                    }
                    else
                    {
                        cgX = cgX + 4;
                        cgY = cgY - 2;
                        if ( cgX >= 120 )
                            cgDone = true;
                    }

                    drawSprite(intro, cgSprite2, cgX, cgY, false, (cgSprite2.getLayerMode() & 1) != 0, false);
                }
                if ( cgDone )
                {
                    cgStep++;
                    releaseCgSpriteB();
                    cgX = 120;
                    cgY = 230;
                    cgGoingUp = true;
                    cgDone = false;
                    return;
                }
                break;
            case 3:
                if (cgImages[0] == null)
                {
                    cgImages[0] = loadImage( "CG/cg0.png");
                    return;
                }
                // Continues the pan from where step 1 left it, up to 540.
                cgTimer = cgTimer + 10;
                intro	.drawImage(cgImages[0], 240 - cgTimer, (320-cgImages[0].getHeight() >> 1), 0);
                if ( cgTimer >= 540 )
                {
                    cgStep++;
                    cgImages[0] = null;
                    System.gc();
                    return;
                }
                break;
            case 4:
                if (cgSprite1 == null)
                {
                    createCgSpriteA();
                }
                if (cgSprite2 == null)
                {
                    createCgSpriteB();
                }
                // Both sprites are created on the step's first frame, so the counter starts on
                // that same frame.
                if (cgSprite1 != null && cgSprite2 != null)
                {
                    cgCounter ++;
                    if (cgCounter >= 10 && cgCounter <= 20)
                    {
                        if (cgCounter == 11)
                            playShot();
                        drawSprite(intro, cgSprite1, 140, 100, false, (cgSprite1.getLayerMode() & 1) != 0, false);
                    }
                    else if (cgCounter >= 30 && cgCounter <= 40)
                    {
                        if (cgCounter == 31)
                            playShot();
                        drawSprite(intro, cgSprite1, 70, 100, false, (cgSprite1.getLayerMode() & 1) != 0, false);
                    }

                    // From x 120, the turns come after 14, 11 and 14 frames, at x 78, 122 and 80.
                    // The step therefore ends on frame 39, one frame before the second shot window
                    // would close at 40.
                    if ( cgGoingUp )
                    {
                        cgX = cgX - 3;
                        cgY = cgY + 2;
                        if ( cgX <= 80 )
                        {
                            cgGoingUp = false;
                            cgBounces++;
                        }
                    }
                    else
                    {
                        cgX = cgX + 4;
                        cgY = cgY - 2;
                        if ( cgX >= 120 )
                        {
                            cgGoingUp = true;
                            cgBounces++;
                        }
                    }
                    //跳动达到一定的次数则结束这一步
                    if ( cgBounces == 3 )
                        cgDone = true;

                    drawSprite(intro, cgSprite2, cgX, cgY, false, (cgSprite2.getLayerMode() & 1) != 0, false);
                    if ( cgDone )
                    {
                        cgStep++;
                        cgCounter = 0;
                        releaseCgSpriteB();
                        releaseCgSpriteA();
                        return;
                    }
                }
                break;
            case 5:
                if (cgImages[0] == null)
                {
                    cgImages[0] = loadImage( "CG/cg0.png");
                    return;
                }
                cgTimer = cgTimer + 10;
                intro	.drawImage(cgImages[0], 240 - cgTimer, (320-cgImages[0].getHeight() >> 1), 0);
                if ( cgTimer >= 810 )
                {
                    cgStep++;
                    cgImages[0] = null;
                    System.gc();
                    return;
                }
                break;
            case 6:
                if (cgImages[1] == null)
                {
                    cgImages[1] = loadImage( "CG/cg1.png");
                    return;
                }
                // Shows cg1 for 30 frames after its load frame.
                cgCounter	+= 1;
                intro .drawImage(cgImages[1], 120,(320-cgImages[1].getHeight()) >> 1, Graphics.HCENTER|Graphics.TOP );
                if ( cgCounter  == 30)
                {
                    cgStep++;
                    cgCounter = 0;
                    cgImages[1] = null;
                    System.gc();
                    return;
                }
                break;
            case 7:
                if ( cgSprite1 == null )
                    createCgSpriteA();
                if ( cgImages[3] == null )
                    cgImages[3] = loadImage( "CG/cg3.png");
                // Repeats the two shots of step 4 over cg3, the second at x 50, and ends at frame
                // 40.
                if (cgSprite1 != null && cgImages[3] != null)
                {
                    cgCounter ++;
                    if (cgCounter >= 10 && cgCounter <= 20)
                    {
                        if (cgCounter == 11)
                            playShot();
                        drawSprite(intro, cgSprite1, 140, 100, false, (cgSprite1.getLayerMode() & 1) != 0, false);
                    }
                    else if (cgCounter >= 30 && cgCounter <= 40)
                    {
                        if (cgCounter == 31)
                            playShot();
                        drawSprite(intro, cgSprite1, 50, 100, false, (cgSprite1.getLayerMode() & 1) != 0, false);
                    }

                    intro .drawImage(cgImages[3], 120,(320-cgImages[3].getHeight()) >> 1, Graphics.HCENTER|Graphics.TOP );
                    if ( cgCounter == 40 )
                    {
                        cgStep++;
                        cgCounter = 0;
                        releaseCgSpriteA();
                        cgImages[3] = null;
                        System.gc();
                        return;
                    }
                }
                break;
            case 8:
                if (cgImages[0] == null)
                {
                    cgImages[0] = loadImage( "CG/cg0.png");
                    return;
                }
                cgTimer = cgTimer + 10;
                intro	.drawImage(cgImages[0], 240 - cgTimer, (320-cgImages[0].getHeight() >> 1), 0);
                if ( cgTimer >= 1080 )
                {
                    cgStep++;
                    cgImages[0] = null;
                    System.gc();
                    return;
                }
                break;
            case 9:
                if (cgImages[1] == null)
                    cgImages[1] = loadImage( "CG/cg1.png");
                if (cgSprite3 == null)
                    createCgSprite3();
                if (cgImages[1] != null && cgSprite3 != null)
                {
                    // The clip ends at the lower edge of the vertically centred cg1, so the rising
                    // sprite is cut off there.
                    intro.setClip( 0,0,240, 320-((320-cgImages[1].getHeight()) >> 1) );
                    // The sprite rises 5 pixels per frame from y 265. At a count of 135, after 27
                    // frames, it reaches y 135 and the step ends; the exact match is reached
                    // because the count moves in fives from 0.
                    cgCounter+=5;
                    cgSprite3.setPendingState(0);
                    intro .drawImage(cgImages[1], 120,(320-cgImages[1].getHeight()) >> 1, Graphics.HCENTER|Graphics.TOP );
                    drawSprite(intro, cgSprite3, 120,320-cgCounter-50, false, (cgSprite3.getLayerMode() & 1) != 0, false);
                    if (cgCounter == 135)
                    {
                        cgStep++;
                        cgCounter = 0;
                        cgImages[1] = null;
                        releaseCgSprite3();
                        System.gc();
                        return;
                    }
                }
                break;
            case 10:
                if (cgImages[0] == null)
                {
                    cgImages[0] = loadImage( "CG/cg0.png");
                    return;
                }
                cgTimer = cgTimer + 10;
                intro	.drawImage(cgImages[0], 240 - cgTimer, (320-cgImages[0].getHeight() >> 1), 0);
                if ( cgTimer >= 1350 )
                {
                    cgStep++;
                    cgImages[0] = null;
                    System.gc();
                    return;
                }
                break;
            case 11:
                if (cgImages[1] == null)
                    cgImages[1] = loadImage( "CG/cg1.png");
                if (cgImages[2] == null)
                    cgImages[2] = loadImage( "CG/cg2.png");
                if (cgSprite3 == null)
                    createCgSprite3();
                if (cgImages[1] != null && cgImages[2] != null && cgSprite3 != null)
                {
                    cgCounter ++;
                    intro.setClip( 0,0,240, 320);
                    // Frames 1 to 14 show the body only, with pending state 0. Frames 15 to 19
                    // show the body with the cg2 face, in state 1. After that the full scene
                    // stays, and from frame 31 fadeScreen darkens it; its 50 calls end the step at
                    // frame 80.
                    if ( cgCounter  < 15 )
                    {
                        intro .drawImage(cgImages[1], 120, (320-cgImages[1].getHeight()) >> 1, Graphics.HCENTER|Graphics.TOP );
                        cgSprite3.setPendingState(0);
                        drawSprite(intro, cgSprite3,120,320-cgBodyY, false, (cgSprite3.getLayerMode() & 1) != 0, false);
                        return;
                    }
                    if (cgCounter  < 20)
                    {
                        intro .drawImage(cgImages[1], 120, (320-cgImages[1].getHeight()) >> 1, Graphics.HCENTER|Graphics.TOP );
                        intro	.drawImage(cgImages[2], cgFaceX,cgFaceY,   Graphics.HCENTER| Graphics.TOP);
                        cgSprite3.setPendingState(1);
                        drawSprite(intro, cgSprite3, 120,320-cgBodyY, false, (cgSprite3.getLayerMode() & 1) != 0, false);
                        return;
                    }
                    intro .drawImage(cgImages[1], 120, (320-cgImages[1].getHeight()) >> 1, Graphics.HCENTER|Graphics.TOP );
                    intro	.drawImage(cgImages[2], cgFaceX,cgFaceY,   Graphics.HCENTER| Graphics.TOP);
                    cgSprite3.setPendingState(1);
                    drawSprite(intro, cgSprite3, 120,320-cgBodyY, false, (cgSprite3.getLayerMode() & 1) != 0, false);
                    // The count test comes first, so fadeScreen is not called, and its timer does
                    // not advance, before frame 31.
                    if (cgCounter> 30 && fadeScreen(intro, 0,255, 0,0, 240, 320, 5, 3000, 60))
                    {
                        cgStep++;
                        cgCounter = 0;
                        cgImages[1] = null;
                        cgImages[2] = null;
                        releaseCgSprite3();
                        return;
                    }
                }
                break;
            case 12:
                if (cgSprite1 == null)
                {
                    createCgSpriteA();
                    return;
                }
                // Plays the shot once, then waits for the sprite's dirty flag before moving on.
                if (cgCounter == 0)
                {
                    playShot();
                    cgCounter++;
                }
                drawSprite(intro, cgSprite1, 100,100, false, (cgSprite1.getLayerMode() & 1) != 0, false);
                if(cgSprite1 .dirty)
                {
                    cgStep++;
                    releaseCgSpriteA();
                    return;
                }
                break;
            case 13:
                if (cgImages[4] == null)
                    cgImages[4] = loadImage( "CG/cg4.png");
                if (cgSprite4 == null)
                    createCgSprite4();
                if (cgImages[4] != null && cgSprite4 != null)
                {
                    cgCounter ++;
                    intro	.drawImage(cgImages[4], cgBgX, cgBgY, 0);
                    drawSprite(intro, cgSprite4, 120, 100, false, (cgSprite4.getLayerMode() & 1) != 0, false);
                    if (cgCounter == 50)
                    {
                        cgStep++;
                        cgCounter = 0;
                        cgImages[4] = null;
                        releaseCgSprite4();
                        return;
                    }
                }
                break;
            case 14:
                if (cgImages[4] == null)
                    cgImages[4] = loadImage( "CG/cg4.png");
                if (cgSprite4 == null)
                    createCgSprite4();
                if (cgImages[4] != null && cgSprite4 != null)
                {
                    intro.setColor(16, 8, 0);
                    intro.fillRect( 0,0,240, 320);
                    // Trace: cgFigY moves from 100 in steps of 5 and stops after 55 frames at 375,
                    // while cgBgY falls by 3 per frame from 115 to -50 and never reaches the -80
                    // stop. The figure then moves right 3 per frame for 10 frames, to x 150, as
                    // the background moves left. The step ends 30 frames after that.
                    if (cgFigY <= 370)
                    {
                        if (cgBgY > -80)
                            cgBgY-= cgBgStepY;
                        cgFigY = cgFigY + cgFigStepY;
                        intro	.drawImage(cgImages[4], cgBgX, cgBgY, 0);
                        drawSprite(intro, cgSprite4, cgFigX, cgFigY, false, (cgSprite4.getLayerMode() & 1) != 0, false);
                        return;
                    }
                    intro	.drawImage(cgImages[4], cgBgX, cgBgY, 0);
                    drawSprite(intro, cgSprite4, cgFigX, cgFigY, false, (cgSprite4.getLayerMode() & 1) != 0, false);

                    if (cgFigX <150)
                    {
                        cgFigX= cgFigX+ cgFigStepX;
                        cgBgX-=cgFigStepX;
                        return;
                    }
                    cgCounter ++;
                    if (cgCounter == 30)
                    {
                        cgStep++;
                        // Only the sprite is released; cgImages[4] stays as the background of
                        // steps 15 to 18.
                        releaseCgSprite4();
                        cgCounter = 0;
                        return;
                    }
                }
                break;
            case 15:
                if (cgImages[5] == null)
                    cgImages[5] = loadImage( "CG/cg5.png");
                // Steps 15 to 17 each show one overlay (cg5, cg6, then cg7) for 5 frames over the
                // kept background, and a step advances only while cgImages[4] is still loaded.
                if (cgImages[4] != null && cgImages[5] != null)
                {
                    cgCounter ++;
                    intro	.drawImage(cgImages[4], cgBgX, cgBgY, 0);
                    intro .drawImage(cgImages[5],170, (320-cgImages[5].getHeight()), Graphics.HCENTER|Graphics.TOP );
                    if (cgCounter == 5)
                    {
                        cgStep++;
                        cgCounter = 0;
                        cgImages[5] = null;
                        System.gc();
                        return;
                    }
                }
                break;
            case 16:
                if (cgImages[6] == null)
                    cgImages[6] = loadImage( "CG/cg6.png");
                if (cgImages[4] != null && cgImages[6] != null)
                {
                    cgCounter ++;
                    intro	.drawImage(cgImages[4], cgBgX, cgBgY, 0);
                    intro .drawImage(cgImages[6],170, (320-cgImages[6].getHeight()), Graphics.HCENTER|Graphics.TOP );
                    if (cgCounter == 5)
                    {
                        cgStep++;
                        cgCounter = 0;
                        cgImages[6] = null;
                        System.gc();
                        return;
                    }
                }
                break;
            case 17:
                if (cgImages[7] == null)
                    cgImages[7] = loadImage( "CG/cg7.png");
                if (cgImages[4] != null && cgImages[7] != null)
                {
                    cgCounter ++;
                    intro	.drawImage(cgImages[4], cgBgX, cgBgY, 0);
                    intro .drawImage(cgImages[7],170, (320-cgImages[7].getHeight()), Graphics.HCENTER|Graphics.TOP );
                    if (cgCounter == 5)
                    {
                        cgStep++;
                        cgCounter = 0;
                        cgImages[7] = null;
                        System.gc();
                        return;
                    }
                }
                break;
            case 18:
                if (cgImages[7] == null)
                    cgImages[7] = loadImage( "CG/cg7.png");
                if (cgImages[8] == null)
                    cgImages[8] = loadImage( "CG/cg8.png");
                // After this step cg8 is kept for step 21, while cg4 and cg7 are dropped.
                if (cgImages[4] != null && cgImages[7] != null && cgImages[8] != null)
                {
                    cgCounter ++;
                    intro	.drawImage(cgImages[4], cgBgX, cgBgY, 0);
                    intro .drawImage(cgImages[7],170, (320-cgImages[7].getHeight()), Graphics.HCENTER|Graphics.TOP );
                    intro .drawImage(cgImages[8],cgOverlayX +15, cgOverlayY+25, Graphics.HCENTER|Graphics.TOP );
                    if (cgCounter == 5)
                    {
                        cgStep++;
                        cgCounter = 0;
                        cgImages[4] = null;
                        cgImages[7] = null;
                        System.gc();
                        return;
                    }
                }
                break;
            case 19:
                //银幕闪白的效果
                intro.setColor(255, 255, 255);
                intro.fillRect( 0,0,240, 320);
                // Draws one white frame, then jumps straight to step 21, passing over step 20.
                if (cgSprite1 == null)
                    createCgSpriteA();
                cgStep =21;
                return;
            case 20:
                intro.setColor(0x000000);
                intro.fillRect( 0,0,240, 320);
                cgStep++;
                return;
            case 21:
                if (cgSprite1 == null)
                    createCgSpriteA();
                else if (cgSprite1 != null)
                {
                    if (cgCounter == 0)
                    {
                        playShot();
                        cgCounter++;
                    }
                    drawSprite(intro, cgSprite1, 50, 100, false, (cgSprite1.getLayerMode() & 1) != 0, false);
                }
                // The shot plays on the first frame that has the sprite, even if cg9 still has to
                // be loaded.
                if ( cgImages[9] == null )
                {
                    cgImages[9] = loadImage( "CG/cg9.png");
                    return;
                }
                cgCounter++;
                intro.	drawImage(cgImages[9], 170, (320-cgImages[9].getHeight()), Graphics.HCENTER|Graphics.TOP );
                // On the frame cg11 is loaded, cg8, kept from step 18, is drawn in its place.
                if (cgImages[11] == null)
                {
                    cgImages[11]= loadImage( "CG/cg11.png");
                    intro .drawImage(cgImages[8],cgOverlayX +5, cgOverlayY+25, Graphics.HCENTER|Graphics.TOP );
                }
                else
                {
                    intro .drawImage(cgImages[11],cgOverlayX, cgOverlayY, Graphics.HCENTER|Graphics.TOP );
                }
                if (cgCounter == 5)
                {
                    cgStep++;
                    cgCounter = 0;
                    cgImages[9] = null;
                    cgImages[8] = null;
                    releaseCgSpriteA();
                    cgImages[11]=null;
                    System.gc();
                    return;
                }
                break;
            case 22:
                if ( cgImages[10] == null )
                {
                    cgImages[10] = loadImage( "CG/cg10.png");
                    return;
                }
                cgCounter ++;
                // Draws cg10 at 17,135, the same place the main menu draws it.
                intro	.drawImage(cgImages[10], 17,135,  0);
                if (cgCounter == 5)
                {
                    cgStep++;
                    cgCounter = 0;
                    cgImages[10] = null;
                    System.gc();
                    return;
                }
                break;
            case 23:
                // Clears images that earlier steps may have left, then moves on to the final step.
                cgStep++;
                cgCounter = 0;
                cgImages[10] = null;
                cgImages[11] = null;
                cgImages[12] = null;
                cgImages[13] = null;
                System.gc();
                return;
            case 24:
                // 记录动画已经看过
                if(cgSeen==0)
                {
                    cgSeen=1;
                    try
                    {
                        // The store is deleted and created again, so the single byte becomes the
                        // first record added, with record ID 1, which the constructor reads. A
                        // missing store on delete is ignored.
                        RecordStore.deleteRecordStore("myCG");
                    }
                    catch (RecordStoreException ex)
                    {
                    }
                    try
                    {
                        RecordStore cydata = RecordStore.openRecordStore("myCG",true);
                        byte[] record = new byte[1];
                        record[0] = cgSeen;
                        cydata.addRecord(record, 0,record.length);
                        cydata.closeRecordStore();
                    }
                    catch (RecordStoreException ex)
                    {
                    }
                }
                // Runs on each frame this step is reached; the change to the main menu state ends
                // the animation.
                setState(2, true);
                break;
            default:
                break;
        }
    }

    /**
     * 逐步加深的全屏半透明遮罩，结束时返回true
     */
    public static boolean fadeScreen(Graphics intro, int mode,int backgroundColour,int x1,int y1,int width1,int height1,int step,int limit,
                                      int interval)
    {
        // Builds one 240-pixel row of (fxAlpha << 24) | backgroundColour and draws it on each of
        // the 320 rows, with alpha processing on.
        int arg[] = new int[240];
        // A zero timer marks the start of a new fade, so the alpha restarts at 0.
        if ((fxTimer) == 0)
        {
            fxAlpha = 0;
        }
        int colour = (fxAlpha << 24) | backgroundColour;
        for (int i = 0; i < arg.length; i++)
        {
            arg[i] = colour;
        }
        for (int y = 0; y < 320; y++)
        {
            intro.drawRGB(arg, 0, 240, 0, y+ 0, 240, 1,
                    true);
        }
        // Trace: call k draws alpha 5 × (k - 1) and leaves fxTimer at 60 × k, so call 50 draws
        // alpha 245 and returns true, resetting the timer for the next fade. With backgroundColour
        // 255, as drawCg passes, the mask is blue.
        if ((fxTimer += 60) >= 3000)
        {
            fxTimer = 0;
            return true;
        }
        fxAlpha += 5;
        return false;
    }

    private static void releaseMainMenu()
    {
        // Drops the in-game menu images and bgImage; the menu loads them again on its next frame.
        menuBg = null;
        bgImage = null;
        cursor = null;
        for (int i = 0; i < mainMenuItems.length; i++)
        {
            mainMenuIcons[i] = null;
        }
        System.gc();
    }

    private static void releaseShop()
    {
        menuBg = null;
        cursor = null;
        yesIcon = null;
        noIcon = null;
        for (int i = 0; i < shopItems.length; i++)
        {
            shopIcons[i] = null;
        }
        System.gc();
    }

    private void drawShop( Graphics intro )
    {
        // Each image is loaded only while it is null; a failed load is printed and the page still
        // draws.
        if ( menuBg == null ) {
            try {
                menuBg = Image.createImage( "/res/playmenu.png" );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for ( int i = 0; i < shopItems.length; i++ ) {
            try {
                if ( shopIcons[i] == null ) {
                    shopIcons[i] = Image.createImage( "/res/SYS/shop" + i + ".png" );
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ( yesIcon == null ) {
            try {
                yesIcon = Image.createImage( "/res/SYS/yes.png" );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ( noIcon == null ) {
            try {
                noIcon = Image.createImage( "/res/SYS/no.png" );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ( cursor == null ) {
            try {
                cursor = Image.createImage( "/res/SYS/cursor.png" );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null && menuBg != null && shopIcons != null && yesIcon != null && noIcon != null) {}
        // Clears the page to black, then draws the three names 32 pixels apart from y 100, with
        // the cursor beside the selected one.
        intro.setColor(0x000000);
        intro.fillRect(0, 0, 240, 320);
        intro.setColor(0x000000);
        intro.fillRect(0, 0, 240, 320);
        intro.setColor(0xffffff);
        for ( int i = 0; i < shopItems.length; i++ ) {
            intro.drawString( shopItems[i], 120, 100 + ( i << 5 ), Graphics.HCENTER|Graphics.TOP );
        }
        drawImageEx( intro, cursor, 54, 100 + ( shopIndex << 5 ), 1, 0 );
        intro.drawString( "确定", 2, 318, Graphics.LEFT|Graphics.BOTTOM );
        intro.drawString( "返回", 238, 318, Graphics.RIGHT|Graphics.BOTTOM );
        // The bought message covers the page for 20 frames, then showMessage clears. It follows
        // whichever entry is selected at that moment, and it is centred as if seven characters of
        // charWidth wide.
        if ( showMessage )
        {
            messageTimer++;
            if ( messageTimer == 20 )
            {
                messageTimer = 0;
                showMessage = false;
            }
            switch ( shopIndex )
            {
                case 0:
                    intro.setColor(0x000000);
                    intro.fillRect(0, 0, 240, 320);
                    intro.setColor(0xffffff);
                    intro.drawString( "已激活自动填弹", 120 - ( charWidth * 7 >> 1 ), 160 - ( fontHeight >> 1 ), 0 );
                    break;
                case 1:
                    intro.setColor(0x000000);
                    intro.fillRect(0, 0, 240, 320);
                    intro.setColor(0xffffff);
                    intro.drawString( "防御次数+50", 120 - ( charWidth * 7 >> 1 ), 160 - ( fontHeight >> 1 ), 0 );
                    break;
                case 2:
                    intro.setColor(0x000000);
                    intro.fillRect(0, 0, 240, 320);
                    intro.setColor(0xffffff);
                    intro.drawString( "已购买沙漠之鹰", 120 - ( charWidth * 7 >> 1 ), 160 - ( fontHeight >> 1 ), 0 );
                    break;
                default:
                    break;
            }
        }
        if ( isSelectKey( currentKey ) )
        {
            switch ( shopIndex )
            {
                case 0:
                    // A purchase page opens only while the item's count is below its limit. Its
                    // text is the message segment at that count, wrapped at 225 pixels; otherwise
                    // the bought message shows.
                    if ( autoItem.count < autoItem.limit )
                    {
                        messageLines = TextResource.wrapText( autoMessages[autoItem.count], 225, menuFont, '\n' );
                        switchState( 223 );
                        sendKind = 2;
                        break;
                    }
                    showMessage = true;
                    break;
                case 1:
                    if ( clothesItem.count < clothesItem.limit )
                    {
                        messageLines = TextResource.wrapText( clothesMessages[clothesItem.count], 225, menuFont, '\n' );
                        switchState( 224 );
                        sendKind = 3;
                        break;
                    }
                    showMessage = true;
                    break;
                case 2:
                    if ( eagleItem.count < eagleItem.limit )
                    {
                        sendKind = 4;
                        messageLines = TextResource.wrapText( eagleMessages[eagleItem.count], 225, menuFont, '\n' );
                        switchState( 225 );
                        break;
                    }
                    showMessage = true;
                    break;
                default:
                    break;
            }
            // Clearing currentKey stops the same press from also moving the cursor below.
            currentKey = 0;
        }
        // Up from 0 wraps to 2, and down from 2 wraps to 0.
        if ( isUpKey( currentKey ) )
        {
            shopIndex--;
            if ( shopIndex < 0 )
            {
                shopIndex = 2;
                return;
            }
        }
        else if ( isDownKey( currentKey ) )
        {
            shopIndex++;
            if ( shopIndex > 2 )
            {
                shopIndex = 0;
            }
        }
    }

    private void drawMainMenu( Graphics intro )
    {
        if ( menuBg == null ) {
            try {
                menuBg = Image.createImage( "/res/playmenu.png" );
            } catch (IOException e) {
              e.printStackTrace();
            }
        }
        for ( int i = 0; i < mainMenuItems.length; i=i+1 ) {
            try {
                if ( mainMenuIcons[i] == null ) {
                    mainMenuIcons[i] = Image.createImage( "/res/SYS/sys" + i + ".png" );
                }
            } catch (IOException e) {
               e.printStackTrace();
            }
        }
        if ( cursor == null ) {
            try {
                cursor = Image.createImage( "/res/SYS/cursor.png" );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null && menuBg != null && mainMenuIcons != null && yesIcon != null && noIcon != null) {}
        if ( menuBg == null ) {
            try {
                menuBg = Image.createImage( "/res/playmenu.png" );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The background is drawn twice, once at x 120 and once a full image width to the left,
        // with 1 as the transform argument of the second copy.
        drawImageEx( intro, menuBg, 120, 50, 0, 0 );
        drawImageEx( intro, menuBg, 120 - menuBg.getWidth() , 50, 1, 0 );

        for ( int i = 0; i < mainMenuItems.length; i=i+1 ) {
            // Icons are 32 pixels apart from y 140; the cursor at x 64 follows actionState on the
            // same spacing.
            drawImageEx( intro, mainMenuIcons[i], 120,  140 + ( i <<  5 ), 0, 17 );
        }

        drawImageEx( intro, cursor, 64,  140+( actionState  <<  5 ), 1, 0 );

        drawSoftKeys(intro, 8, getText(1), 320);
        // moveCursor is given 3, the last entry's index, as its bound.
        moveCursor(currentKey, mainMenuItems.length - 1, 1);

        // Back resumes play by setting stage directly, without a state change call, and drops the
        // menu images.
        if( isBackKey(currentKey) )
        {
            stage		= 3;
            releaseMenu();
            releaseMainMenu();
            return;
        }
        if( isSelectKey(currentKey) )
        {
            switch ( actionState ) {
                case 0:
                    // Continue also returns to play; quit only sets confirmQuit, and stage 10
                    // draws the question on the next frame.
                    dirtyFlag = false;
                    stage		= 3;
                    releaseMenu();
                    releaseMainMenu();
                    break;

                case 1:
                    setState(26,true);
                    break;

                case 2:
                    helpScroll = 0;
                    setState(27,true);
                    break;

                case 3:
                    dirtyFlag = false;
                    confirmQuit = true;
                    releaseMainMenu();
                    break;

                default:
                    break;
            }
            currentKey=0;
        }
    }

    /**
     * 按当前状态绘制一帧
     *
     * @param intro Graphics
     */
    public final void renderScene( Graphics intro )
    {
        // Each frame starts with the small font and the full 240 by 320 clip, so a clip left over
        // from the previous frame never carries over.
        intro .setFont( smallFont );
        intro.setClip( 0 , 0, 240 , 320 );
        // The score dialog takes over the frame: while it is shown, no stage page draws or handles
        // keys.
        if (scoreDialog)
        {
            isLoadingScreen = false;
            switch (dialogStep)
            {
                case 0:
                    intro .setColor( 0x000000 );
                    intro .fillRect( 0, 0, 240, 320 );
                    intro .setColor( 0xffffff );
                    intro.setClip( 0 , 0, 240 , 320 );
                    intro .drawString( "您的当前积分：", 120, 130, Graphics.HCENTER|Graphics.TOP );
                    intro .drawString( ""+score, 120, 155, Graphics.HCENTER|Graphics.TOP );
                    intro .drawString( "是否上传积分？", 120, 180, Graphics.HCENTER|Graphics.TOP );
                    intro .drawString( "是", 2, 318, Graphics.LEFT|Graphics.BOTTOM );
                    intro .drawString( "否", 238, 318, Graphics.RIGHT|Graphics.BOTTOM );
                    // After a key is handled, currentKey is set to 1500, so the next frame does
                    // not act on the same code again.
                    if( isSelectKey(currentKey) )
                    {
                        dialogStep = 3;
                        currentKey = 1500;
                        return;
                    }
                    if( isBackKey(currentKey)  )
                    {
                        scoreDialog = false;
                        currentKey = 1500;
                        return;
                    }
                    break;
                case 1:
                    intro .setColor( 0x000000 );
                    intro .fillRect( 0, 0, 240, 320 );
                    intro.setClip( 0 , 0, 240 , 320 );
                    intro .setColor(0xffffff);
                    intro .drawString( "上传成功", 120, 160, Graphics.HCENTER|Graphics.TOP );
                    intro .drawString( "返回", 238, 318, Graphics.RIGHT|Graphics.BOTTOM );
                    if( isBackKey(currentKey) )
                    {
                        scoreDialog = false;
                        currentKey = 1500;
                        dialogStep = 0;
                        return;
                    }
                    break;
                case 2:
                    intro .setColor( 0x000000 );
                    intro	.fillRect( 0, 0, 240, 320 );
                    intro.setClip( 0 , 0, 240 , 320 );
                    intro .setColor( 0xffffff );
                    intro.setClip( 0 , 0, 240 , 320 );
                    intro.drawString( "上传失败",  120,  160,  Graphics.HCENTER|Graphics.TOP);
                    intro .drawString( "重试", 2, 318, Graphics.LEFT|Graphics.BOTTOM );
                    intro .drawString( "取消", 238, 318, Graphics.RIGHT|Graphics.BOTTOM );
                    if( isSelectKey(currentKey) )
                    {
                        dialogStep = 0;
                        currentKey = 1500;
                        return;
                    }
                    if( isBackKey(currentKey)  )
                    {
                        scoreDialog = false;
                        currentKey = 1500;
                        dialogStep = 0;
                        return;
                    }
                    break;
                case 3:
                    intro .setColor( 0x000000 );
                    intro	.fillRect( 0, 0, 240, 320 );
                    intro.setClip( 0 , 0, 240 , 320 );
                    intro.setColor( 0xffffff );
                    intro .drawString( "积分上传中...",  120, 160,  Graphics.HCENTER|Graphics.TOP);
                    currentKey=1500;
                    // Step 3 counts frames in Globals.chargeState and sets finished when the count
                    // reaches 15.
                    if( ++Globals.chargeState==15)
                    {
                        finished=true;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        stateSwitch:
        switch (stage)
        {
            // Logo: the counter stops at 60, where drawLogo changes state.
            case 0:
                if (introFade < 60)
                {
                    introFade++;
                }
                drawLogo(intro);
                return;
            case 2:
                clearScreen( intro , 0);
                drawKlScreen( intro );
                return;
            case 3:
            {
                // Game logic runs first, in this order: script, triggers, entities, bullets, then
                // the player's state; drawing then uses the positions they leave.
                stepScript();
                updateTriggers();
                updateEntities();
                updateBullets();
                updateState(player);
                // visibleCount counts the enemies kept this frame, up to maxPinned.
                int visibleCount = 0;
                ObjectList visibleSprites=new ObjectList();
                visibleSprites.add(player);
                // Index 0 is skipped because the hero is added first. Only the first maxPinned
                // enemies are updated and drawn, while non-enemies are always included.
                for ( int i=1;i< spriteCount();i++)
                {
                    Sprite sprite = getActor(i);
                    if( isSpecialKey( sprite .counter ) )
                    {
                        if( visibleCount < maxPinned )
                        {
                            updateState( sprite );
                            visibleSprites.add(sprite);
                            visibleCount ++;
                        }
                    } else
                    {
                        updateState( sprite );
                        visibleSprites.add(sprite);
                    }
                }
                // While auto-aim is on, listScroll follows the arrow keys within the enemy count.
                if(isFlashing)
                {
                    updateListScroll(visibleCount);
                }
                // With no enemy collected, the crosshair target falls back to the screen centre.
                if( visibleCount == 0 )
                {
                    listScroll = 0;
                    cameraTargetX = 120;
                    cameraTargetY = 160;
                }
                // 第一关开始时的地图卷入动画
                if( levelNumber == 1 && levelIntro )
                {
                    // The banner and map images load on the first frames; drawing starts once
                    // introImage is loaded.
                    if (englandImage == null)
                    {
                        englandImage = loadImage( "CG/england.png" );
                    }
                    if ( introImage == null )
                    {
                        introImage = loadImage( "CG/cj_0.png" );
                    }
                    else
                    {
                        // The view is shifted by introX, introY for the intro. During the first 50
                        // frames the shift is undone just long enough to draw the banner centred,
                        // then applied again.
                        translateView( intro, introX, introY );
                        intro.drawImage( introImage, 240, -120, 0);
                        if ( introTimer < 50 )
                        {
                            introTimer++;
                            translateView( intro, -introX, -introY );
                            intro.drawImage( englandImage, 120, 160, Graphics.HCENTER|Graphics.TOP );
                            translateView( intro, introX, introY );
                        }
                        else if( introY > 0 )
                        {
                            // After 50 frames the map slides: introY counts down to 0 first, then
                            // introX counts up to 0.
                            introY--;
                        }
                        else if( introX < 0 )
                        {
                            introX++;
                        }
                        else
                        {
                            // At 0,0 the intro ends, and its images and offsets are reset so it
                            // can run again.
                            levelIntro = false;
                            introImage = null;
                            englandImage = null;
                            introX = -240;
                            introY = 120;
                            System.gc();
                            introTimer = 0;
                        }
                    }
                }
                updateCamera();
                drawMap(intro);
                // While the lift rises, three vertically stacked copies of flashImage are drawn in
                // a 160-pixel square and moved down 10 pixels per frame. Wrapping the scroll at
                // one image height keeps the strip continuous.
                if(  liftRising )
                {
                    if ( flashImage == null ) {
                        flashImage = loadImage( "LEVEL/4/cj4_zt0.png" );
                    }
                    intro.setClip( liftX,liftY, 160, 160 );
                    intro.drawImage(flashImage,  liftX, liftY + liftScroll + flashImage.getHeight(), 0);
                    intro.drawImage(flashImage,  liftX, liftY + liftScroll,  0);
                    intro.drawImage( flashImage,  liftX, liftY + liftScroll - flashImage.getHeight() , 0	);

                    liftScroll += 10;
                    if( liftScroll >= flashImage.getHeight() )
                    {
                        liftScroll = 0;
                    }
                    intro.setClip( 0 , 0, 240 , 320 );
                }
                // Once the lift is open, the rising strip stops and its image is dropped.
                // flashImage2 slides down one pixel per frame inside a black 160-pixel box until
                // liftRise reaches 180.
                if(liftOpened)
                {
                    liftRising = false;
                    if (flashImage != null)
                    {
                        flashImage = null;
                        System.gc();
                    }
                    if (flashImage2 == null)
                    {
                        flashImage2 = loadImage( "LEVEL/4/cj4_zt1.png" );
                    }
                    intro.setClip( boxX, boxY, 160, 160 );
                    intro.setColor( 0x000000 );
                    intro.fillRect( boxX,boxY,  160, 160 );
                    intro.drawImage( flashImage2,boxX, liftY+liftRise-flashImage2.getHeight(),  0 );
                    if (liftRise < 180)
                    {
                        liftRise++;
                    }
                    intro.setClip( 0 , 0, 240 , 320 );
                }
                if(isControlsShown)
                {
                    drawOverlay(intro);
                }
                // Second half of the intro shift: moves the offsets again and undoes the shift
                // before the sprites are drawn.
                if( levelNumber == 1
                        && levelIntro
                        && introTimer >= 50 )
                {
                    if( introY > 0 )
                    {
                        introY--;
                    }
                    else if( introX < 0 )
                    {
                        introX++;
                    }
                    translateView( intro, -introX, -introY );
                }

                int count = visibleSprites.size();
                int[] sortKeys = new int[count];
                int[] order = new int[count];
                for ( int i = 0; i < count; i++ )
                {
                    Sprite sprite = (Sprite) visibleSprites.get(i);
                    // The sort key is depth shifted left by scaleX. The player, at index 0, gets
                    // one added, so its key is one above any sprite with an equal key.
                    sortKeys[i] = sprite.depth << sprite.scaleX;
                    order[i] = i;
                }
                sortKeys[0]++;
                sortByKey(sortKeys, order );	// z-ordering
                for ( int i = 0; i < count; i++ )
                {
                    Sprite sprite = (Sprite) visibleSprites.get( order[i] );
                    // This pass never draws counter 0, and sprites with counter 99 wait for the
                    // loop below.
                    switch (sprite.counter) {
                        case 0:
                        case 99:
                            break;
                        default:
                            // Screen position is world position minus the camera, plus half the
                            // stepSize.
                            if (sprite != null) {
                                drawSprite( intro, sprite,
                                        sprite.screenX - cameraX,
                                        sprite.screenY + ( sprite.stepSize >> 1 ) - cameraY,
                                        false,
                                        ( sprite.getLayerMode() & 1 ) != 0,
                                        false);
                            }
                            break;
                    }
                }

                // 界面子弹最后画，保证在最上层
                for ( int i = 0; i < count; i++ )
                {
                    Sprite sprite = (Sprite) visibleSprites.get( order[i] );
                    if( sprite.counter == 99 )
                    {
                        drawSprite( intro, sprite,
                                sprite.screenX - cameraX,
                                sprite.screenY + ( sprite.stepSize >> 1 ) - cameraY,
                                false,
                                ( sprite.getLayerMode() & 1 ) != 0,
                                false);
                    }
                }

                // 自动瞄准：按敌人类型计算准星目标点
                if( isFlashing )
                {
                    // Each on-screen enemy overwrites the target, so the last one in draw order
                    // wins. Each known type aims at a fixed height above its foot point, and some
                    // also aim to one side depending on whether the layer mode is 2; a continue
                    // skips the plain fallback below.
                    for (int i1 = 0; i1 < count; i1++) {
                        Sprite sprite = (Sprite) visibleSprites.get( order[i1] );
                        if (sprite.counter != 0 && sprite != null && isSpecialKey(sprite.counter) && isOnScreen(sprite)) {
                            cameraTargetX = Sprite.toLocalX( sprite.screenX );
                            switch (sprite.counter) {
                                case 1:
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 40;
                                    continue;
                                case 2:
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 25;
                                    continue;
                                case 3:
                                    if (sprite.getLayerMode() == 2) {
                                        cameraTargetX = Sprite.toLocalX(sprite.screenX) + 40;
                                    } else {
                                        cameraTargetX = Sprite.toLocalX(sprite.screenX) - 40;
                                    }
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 30;
                                    continue;
                                case 7:
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 20;
                                    continue;
                                case 8:
                                    if (sprite.getLayerMode() == 2) {
                                        cameraTargetX = Sprite.toLocalX(sprite.screenX) + 20;
                                    } else {
                                        cameraTargetX = Sprite.toLocalX(sprite.screenX) - 20;
                                    }
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 80;
                                    continue;
                                case 9:
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 20;
                                    continue;
                                case 10:
                                    if (sprite.getLayerMode() == 2) {
                                        cameraTargetX = Sprite.toLocalX(sprite.screenX) - 40;
                                    } else {
                                        cameraTargetX = Sprite.toLocalX(sprite.screenX) + 40;
                                    }
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 80;
                                    continue;
                                case 12:
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 50;
                                    continue;
                                case 13:
                                    // Type 13 aims by hitMask: 1 and 2 aim 50 above, 3 aims 80
                                    // above and 10 right, 4 aims 120 above and 10 right. A hitMask
                                    // of 0 falls through to the plain target.
                                    if (sprite.hitMask != 0) {
                                        if (sprite.hitMask == 1) {
                                            cameraTargetY = Sprite.toLocalY(sprite.screenY) - 50;
                                            continue;
                                        }
                                        if (sprite.hitMask == 2) {
                                            cameraTargetY = Sprite.toLocalY(sprite.screenY) - 50;
                                            continue;
                                        }
                                        if (sprite.hitMask == 3) {
                                            cameraTargetX = Sprite.toLocalX(sprite.screenX) + 10;
                                            cameraTargetY = Sprite.toLocalY(sprite.screenY) - 80;
                                            continue;
                                        }
                                        if (sprite.hitMask == 4) {
                                            cameraTargetX = Sprite.toLocalX(sprite.screenX) + 10;
                                            cameraTargetY = Sprite.toLocalY(sprite.screenY) - 120;
                                        }
                                        continue;
                                    }
                                    break;
                                case 14:
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 100;
                                    continue;
                                case 16:
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 50;
                                    continue;
                                case 18:
                                    if (sprite.getLayerMode() == 2) {
                                        cameraTargetX = Sprite.toLocalX(sprite.screenX) - 20;
                                    } else {
                                        cameraTargetX = Sprite.toLocalX(sprite.screenX) + 20;
                                    }
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 80;
                                    continue;
                                case 19:
                                    cameraTargetY = Sprite.toLocalY(sprite.screenY) - 25;
                                    continue;
                                default:
                                    break;
                            }
                            // Types without their own case aim at the foot point itself.
                            cameraTargetY = Sprite.toLocalY(sprite.screenY);
                        }
                    }
                }
                intro.setColor(0, 255, 0);
                // 准星每帧向目标点移动10像素
                if( isFlashing )
                {
                    // Trace: from x 100 toward a target of 125, the crosshair moves to 110, then
                    // 120, then 125, since each step is capped at the target.
                    if ( player.screenX < cameraTargetX )
                    {
                        player.screenX += 10;
                        if ( player.screenX > cameraTargetX )
                            player.screenX = cameraTargetX;
                    } else if ( player.screenX > cameraTargetX )
                    {
                        player.screenX -= 10;
                        if ( player.screenX < cameraTargetX )
                            player.screenX = cameraTargetX;
                    }
                    if ( player.screenY < cameraTargetY )
                    {
                        player.screenY += 10;
                        if ( player.screenY > cameraTargetY )
                            player.screenY = cameraTargetY;
                    } else if ( player.screenY > cameraTargetY )
                    {
                        player.screenY -= 10;
                        if ( player.screenY < cameraTargetY )
                            player.screenY = cameraTargetY;
                    }
                }
                // The HUD draws only while fxEnabled is set; the player and the overlays are drawn
                // after it, on top.
                if(fxEnabled)
                {
                    drawHud(intro);
                }
                drawPlayer( intro );
                intro.setColor(255,0,0);
                drawEffects(intro);
                drawTransition(intro);
                drawWeapon(intro); //渲染武器类型
                drawStatus(intro,0);
                drawMessages( intro );
                return;
            }
            case 5:
                // Volume page reached from the main menu.
                clearScreen(intro , -1);
                if ( soundOnIcon == null )
                {
                    try
                    {
                        soundOnIcon	 = Image.createImage( "/res/sound0.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                if ( soundOffIcon == null )
                {
                    try
                    {
                        soundOffIcon  = Image.createImage( "/res/sound1.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                if ( bgImage == null )
                {
                    try
                    {
                        bgImage	 = Image.createImage( "/res/BG/bg.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                if ( volumeImage == null )
                {
                    try
                    {
                        volumeImage	 = Image.createImage( "/res/BG/vol.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                intro	.drawImage(bgImage, 0,0,0);
                intro	.drawImage(volumeImage, 75,164,Graphics.HCENTER|Graphics.TOP);
                intro	.drawImage(soundOnIcon, 120+volOffsetX,160-volOffsetY,Graphics.HCENTER|Graphics.TOP);
                // The clip width equals volumeLevel, so the second icon covers 0 to 66 pixels of
                // the first. At volume 33, the left 33 pixels show the second icon.
                intro.setClip(((240-soundOnIcon .getWidth()) >> 1)+volOffsetX, 160-volOffsetY, volumeLevel, soundOnIcon.getHeight());
                intro	.drawImage(soundOffIcon, 120+volOffsetX-1, 160-volOffsetY, Graphics.HCENTER|Graphics.TOP);
                intro.setClip( 0 , 0, 240 , 320 );
                intro.setColor(0xFFFFFF);
                intro .drawString( "按左右键调节音量大小", 120, 220, Graphics.HCENTER|Graphics.TOP );
                // Each press stops the current player before the level changes. Left lowers the
                // level by 11 and replays only if it was at least 11; at 0, music is marked off
                // and stopped.
                if ( isLeftKey( currentKey ) )
                {
                    pressedKey =1000;
                    if (currentPlayer != null)
                    {
                        try
                        {
                            currentPlayer.stop();
                        }
                        catch (MediaException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    if (volumeLevel  >= 11)
                    {
                        volumeLevel -= 11;
                        playMusic(soundVolume,-1);
                    }
                    if (volumeLevel == 0)
                    {
                        musicOn= 0;
                        stopMusic();
                    }
                }
                else if ( isRightKey( currentKey ) )
                {
                    pressedKey =1000;
                    if (currentPlayer != null)
                    {
                        try
                        {
                            currentPlayer.stop();
                        }
                        catch (MediaException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    // Right raises the level by 11, up to 66, and always replays: from 55 one
                    // press gives 66, and at 66 the level stays.
                    if (volumeLevel  <= 55)
                    {
                        volumeLevel += 11;
                        musicOn=1;
                    }
                    if (volumeLevel  > 66)
                    {
                        volumeLevel =66;
                    }
                    playMusic(soundVolume,-1);
                }
                else if( isBackKey(currentKey) )
                {
                    // Back returns to the main menu and drops this page's images.
                    pressedKey = 1000;
                    actionState  = 0;
                    switchState(2);
                    releaseMenu();
                    soundOnIcon = null;
                    soundOffIcon= null;
                    bgImage = null;
                    volumeImage = null;

                    System.gc();
                }
                intro.setColor(0xffffff);
                drawSoftKeys(intro, 2, getText(1), 320);
                return;
            case 6:
                clearScreen( intro, 1464650 );
                // onStateChanged loads assets 47 to 49, which supply these three ranking texts,
                // for state 6.
                drawRanking( intro, getText(49), getText(48), getText(47), 16711680 );
                rankingKey( currentKey );
                drawSoftKeys(intro, 2, getText(1), 320);
                return;
            case 7:
            case 8:
            {
                if ( bgImage == null )
                {
                    try
                    {
                        bgImage	 = Image.createImage( "/res/BG/bg.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                // Stage 7 shows the controls text and stage 8 the help text; the matching array
                // must be set before the stage is entered.
                String[] lines = menuTexts;
                if (stage == 8)
                {
                    lines = helpTexts;
                }
                intro.setClip( 0 , 0, 240 , 320 );
                // The total includes one extra line. The bar height is 102080 / total, which is
                // 319 × 320 / total, the visible share of 320 pixels. Example: a font height of 16
                // and 30 lines give a total of 496 and a bar of 205 pixels.
                int totalHeight = (lines.length + 1) * fontHeight;
                int barHeight = 102080 / totalHeight;
                int step = fontHeight;
                clearScreen(intro, 0);
                intro.setColor(0xffffff);
                intro.drawImage(bgImage, 0, 0, 0);
                for (int i = 0; i < lines.length; i++)
                {
                    intro.drawString(lines[i], 0, textScroll + i * fontHeight, 0);
                }
                // 内容超过一屏时画滚动条
                if (lines.length * fontHeight > 319)
                {
                    intro.setColor(16711680);
                    intro.fillRect(238, 0, 1, 320);
                    intro.setColor(255);
                    // The bar's top is 319 × -textScroll / total, so it moves down as the text
                    // scrolls up.
                    intro.fillRect(238, 0 + 319 * -textScroll / totalHeight + (barHeight >> 1), 1, barHeight);
                    intro.setColor(16776960);
                    intro.fillRect(238, 0 + 319 * -textScroll / totalHeight, 1, barHeight);
                }
                intro.setClip(0, 0, 240, 340);
                drawSoftKeys(intro, 2, getText(1), 320);
                switch (currentKey)
                {
                    // Up moves the text down one line but never above 0. Down moves it up until
                    // the scrolled distance would exceed total minus 319. Key 7 leaves for the
                    // main menu.
                    case 1:
                        textScroll += step;
                        if (textScroll > 0)
                        {
                            textScroll -= step;
                            break stateSwitch;
                        }
                        break;
                    case 2:
                        textScroll -= step;
                        if (Math.abs(textScroll) > totalHeight - 319)
                        {
                            textScroll += step;
                        }
                        break;
                    case 7:
                        clearTexts();
                        bgImage = null;
                        System.gc();
                        switchState(2);
                        releaseMenu();
                        break stateSwitch;
                    default:
                        break;
                }
                return;
            }
            case 9:
                // Pause page set up by hideNotify; keyPressed handles its only key, back.
                clearScreen(intro, 0);
                intro.drawImage(bgImage, 0, 0, 0);
                intro.setColor(0xffffff);
                intro.drawString("游戏暂停，", 120, 135, Graphics.HCENTER|Graphics.TOP);
                intro.drawString("按右软键返回", 120,160, Graphics.HCENTER|Graphics.TOP);
                drawSoftKeys(intro, 2, getText(1), 320);
                return;
            case 10:
                // Stage 10 is the in-game menu until confirmQuit is set; it then becomes a
                // yes-or-no question over the menu background.
                if(!confirmQuit)
                {
                    drawMainMenu(intro);
                    return;
                }
                if (menuBg == null)
                {
                    try
                    {
                        menuBg = Image.createImage( "/res/playmenu.png" );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                drawImageEx(intro, menuBg, 120, 50, 0, 0);
                drawImageEx(intro, menuBg, 120 - menuBg.getWidth(), 50, 1, 0);
                intro.setColor(61,9,36);
                intro.fillRect(64,118,110,147);
                intro.setColor( 0xFFFFFF );
                drawText(intro, "返回主菜单？", 120, 160, 3);
                if(confirmQuit)
                {
                    drawSoftKeys( intro,9, getText(1),  320);
                }
                // The left soft key or key code 53, the 5 key, confirms: the game ends, the score
                // is cleared and the main menu opens. Back cancels, and any other key leaves the
                // question up.
                if( !isLeftSoftKey(currentKey) &&  currentKey!=53 )
                {
                    if( isBackKey(currentKey))
                    {
                        currentKey=0;
                        confirmQuit=false;
                        return;
                    }
                    break;
                }
                confirmQuit=false;
                currentKey=0;
                gameStarted=false;
                score=0;
                setState(2,false);
                return;
            case 18:
                clearScreen( intro , -1);
                if (gameOverImage == null)
                {
                    try
                    {
                        gameOverImage = Image.createImage( "/res/GAMEOVER/over.png" );
                    }
                    catch( Exception e )
                    {
                    }
                }
                // The image slides down 5 pixels per frame. Above it the area is filled blue and
                // the game-over text from asset 43 is drawn clipped to that area, so the text is
                // revealed as the image moves.
                intro.drawImage( gameOverImage, 0,  gameOverY , 0 );
                if (gameOverY >= 0)
                {
                    intro.setColor( 18, 95, 184 );
                    intro.fillRect( 0, 0, 240, gameOverY );
                    intro.setClip( 0 , 0, 240 , gameOverY );
                    drawImageEx( intro, getText(43), 120,  160, 0, 3 );
                }
                if ( gameOverY  < 320 )
                {
                    gameOverY	+= 5;
                    return;
                }
                // Once the slide is done, any key returns to the main menu and resets the slide
                // for next time.
                if( currentKey != 0 )
                {
                    gameStarted				= false;
                    score			= 0;
                    setState(2 , false );
                    if (gameOverImage != null)
                    {
                        gameOverImage = null;
                        System.gc();
                    }
                    gameOverY = 0;
                    return;
                }
                break;
            case 19:
                clearScreen( intro, 0 );
                intro.setColor( 0xffffff );
                // The ending text scrolls up one pixel per frame from 320. onStateChanged also
                // sets scoreDialog for this state, so the score dialog shows first and the text
                // runs after it closes.
                for ( int i = 0; i < storyLines.length; i++) {
                    intro.drawString(storyLines[i], 120, storyY + ( i*lineHeight ), Graphics.HCENTER|Graphics.TOP );
                }
                if( storyY > 0 )
                {
                    storyY --;
                    return;
                }
                gameStarted				= false;
                setState(2 , false );
                return;
            case 20:
                clearScreen(intro , 0);
                // Checkpoint: frame 0 sets the label text, frame 2 saves and shows the save
                // result, and once the count passes 30 play resumes through state 3 and
                // beginLevel.
                if ( faceTimer == 0)
                {
                    faceText = labels[19];
                }
                else if ( faceTimer == 2)
                {
                    prepareFace();
                }
                else if ( faceTimer > 30	) {
                    clearScreen( intro, 0 );
                    faceTimer = 0;
                    switchState( 3 );
                    beginLevel();
                }
                faceTimer++;
                drawPanel( intro, 120,  160, 240, fontHeight + 4, null, colorTable, true, 8, 8, 3 );
                intro.setColor( 0xFFFFFF );
                drawText( intro, faceText,  120, 160, 3 );
                return;
            case 21:
                // The loader's worker is started once. The page changes state when isLoadingScreen
                // is cleared, and loader must be set whenever this state is entered.
                if (loader.worker == null)
                {
                    loader.startWorker();
                }
                drawLoading(intro);
                if (!isLoadingScreen)
                {
                    switchState(loadMode);
                    // The music value follows the level: 0 for level 0 entering state 23, 1 for
                    // other level 0 loads, 2 for levels 1 to 5, 3 for 6 to 9, 4 for 10 and 11, 5
                    // for 12 to 16, and 6 otherwise. Loading into state 2 forces 1. Only the
                    // state-23 case loads sound effect set 0.
                    if (levelNumber == 0 && loadMode == 23)
                    {
                        soundVolume = 0;
                        loadSoundEffect(0);
                    }
                    else if (levelNumber == 0)
                    {
                        soundVolume = 1;
                        loadSoundEffect(1);
                    }
                    else if (levelNumber > 0 && levelNumber <= 3)
                    {
                        soundVolume = 2;
                        loadSoundEffect(1);
                    }
                    else if (levelNumber >= 4 && levelNumber <= 5)
                    {
                        soundVolume = 2;
                        loadSoundEffect(1);
                    }
                    else if (levelNumber >= 6 && levelNumber <= 9)
                    {
                        soundVolume = 3;
                        loadSoundEffect(1);
                    }
                    else if (levelNumber >= 10 && levelNumber <= 11)
                    {
                        soundVolume = 4;
                        loadSoundEffect(1);
                    }
                    else if (levelNumber >= 12 && levelNumber <= 16)
                    {
                        soundVolume = 5;
                        loadSoundEffect(1);
                    }
                    else
                    {
                        soundVolume = 6;
                        loadSoundEffect(1);
                    }
                    if (loadMode == 2)
                    {
                        soundVolume = 1;
                    }
                    playMusic(soundVolume, -1);
                    // loader is dropped here, so a new one has to be set before the next loading
                    // state runs.
                    loader = null;
                    return;
                }
                break;
            case 23:
                clearScreen(intro, 0);
                // The animation plays while cgSeen is 0; otherwise the page asks whether to watch
                // it.
                if (cgSeen == 0)
                {
                    drawCg(intro);
                    return;
                }
                if ( bgImage == null )
                {
                    try
                    {
                        bgImage	 = Image.createImage( "/res/BG/bg.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                drawContinueCheck(intro);
                return;
            case 24:
                // The same volume page as stage 5, shown before the animation; select moves on to
                // state 23.
                clearScreen(intro , -1);
                if ( bgImage == null )
                {
                    try
                    {
                        bgImage	 = Image.createImage( "/res/BG/bg.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                intro	.drawImage(bgImage, 0,0,0);
                intro	.drawImage(volumeImage, 75,164,Graphics.HCENTER|Graphics.TOP);
                intro	.drawImage(soundOnIcon, 120+volOffsetX,160-volOffsetY,Graphics.HCENTER|Graphics.TOP);
                intro.setClip(((240-soundOnIcon .getWidth()) >> 1)+volOffsetX, 160-volOffsetY, volumeLevel, soundOnIcon.getHeight());
                intro	.drawImage(soundOffIcon, 120+volOffsetX-1, 160-volOffsetY, Graphics.HCENTER|Graphics.TOP);
                intro.setClip( 0 , 0, 240 , 320 );
                intro.setColor(0xFFFFFF);
                intro .drawString( "按左右键调节音量大小", 120, 220, Graphics.HCENTER|Graphics.TOP );
                if ( isLeftKey( currentKey ) )
                {
                    pressedKey =1000;
                    if (currentPlayer != null)
                    {
                        try
                        {
                            currentPlayer.stop();
                        }
                        catch (MediaException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    if (volumeLevel  >= 11)
                    {
                        volumeLevel -= 11;
                        playMusic(soundVolume,-1);
                    }
                    if (volumeLevel == 0)
                    {
                        musicOn= 0;
                        stopMusic();
                    }
                }
                else if ( isRightKey( currentKey ) )
                {
                    pressedKey =1000;
                    if (currentPlayer != null)
                    {
                        try
                        {
                            currentPlayer.stop();
                        }
                        catch (MediaException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    if (volumeLevel  <= 55)
                    {
                        volumeLevel += 11;
                        musicOn=1;
                    }
                    if (volumeLevel  > 66)
                    {
                        volumeLevel =66;
                    }
                    playMusic(soundVolume,-1);
                }
                else if( isSelectKey(currentKey) )
                {
                    pressedKey = 1000;
                    setState(23, true);
                    soundOnIcon = null;
                    soundOffIcon= null;
                    bgImage = null;
                    volumeImage = null;
                    System.gc();
                }
                intro.setColor(0xffffff);
                drawSoftKeys(intro, 4, getText(1), 320);
                return;
            case 25:
                clearScreen(intro, 0);
                drawExitConfirm(intro);
                return;
            case 26:
                // In-game volume page over the menu background; back returns to the in-game menu,
                // stage 10.
                if (menuBg == null)
                {
                    try
                    {
                        menuBg = Image.createImage( "/res/playmenu.png" );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                drawImageEx(intro, menuBg, 120, 50, 0, 0);
                drawImageEx(intro, menuBg, 120 - menuBg.getWidth(), 50, 1, 0);
                intro.setColor(61,9,36);
                intro.fillRect(64,118,110,147);
                if ( soundOnIcon == null )
                {
                    try
                    {
                        soundOnIcon	 = Image.createImage( "/res/sound0.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                if ( soundOffIcon == null )
                {
                    try
                    {
                        soundOffIcon  = Image.createImage( "/res/sound1.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                if ( volumeImage == null )
                {
                    try
                    {
                        volumeImage	 = Image.createImage( "/res/BG/vol.png"  );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                intro	.drawImage(volumeImage, 75,164,Graphics.HCENTER|Graphics.TOP);
                intro	.drawImage(soundOnIcon, 120+volOffsetX,160-volOffsetY,Graphics.HCENTER|Graphics.TOP);
                intro.setClip(((240-soundOnIcon .getWidth()) >> 1)+volOffsetX, 160-volOffsetY, volumeLevel, soundOnIcon.getHeight());
                intro	.drawImage(soundOffIcon, 120+volOffsetX-1, 160-volOffsetY, Graphics.HCENTER|Graphics.TOP);
                intro.setClip( 0 , 0, 240 , 320 );
                intro.setColor(0xFFFFFF);
                intro .drawString( "左右键调节音量", 120, 220, Graphics.HCENTER|Graphics.TOP );
                if ( isLeftKey( currentKey ) )
                {
                    pressedKey =1000;
                    if (currentPlayer != null)
                    {
                        try
                        {
                            currentPlayer.stop();
                        }
                        catch (MediaException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    if (volumeLevel  >= 11)
                    {
                        volumeLevel -= 11;
                        playMusic(soundVolume,-1);
                    }
                    if (volumeLevel == 0)
                    {
                        musicOn= 0;
                        stopMusic();
                        return;
                    }
                    break;
                }
                if ( isRightKey( currentKey ) )
                {
                    pressedKey =1000;
                    if (currentPlayer != null)
                    {
                        try
                        {
                            currentPlayer.stop();
                        }
                        catch (MediaException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    if (volumeLevel  <= 55)
                    {
                        volumeLevel += 11;
                        musicOn=1;
                    }
                    if (volumeLevel  > 66)
                    {
                        volumeLevel =66;
                    }
                    playMusic(soundVolume,-1);
                    return;
                }
                if( isBackKey(currentKey) )
                {
                    pressedKey = 1000;
                    actionState  = 0;
                    switchState(10);
                    releaseMenu();
                    soundOnIcon = null;
                    soundOffIcon= null;
                    volumeImage = null;
                    System.gc();
                    return;
                }
                break;
            case 27:
            case 28:
            {
                if (menuBg == null)
                {
                    try
                    {
                        menuBg = Image.createImage( "/res/playmenu.png" );
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                drawImageEx(intro, menuBg, 120, 50, 0, 0);
                drawImageEx(intro, menuBg, 120 - menuBg.getWidth(), 50, 1, 0);
                intro.setColor(61,9,36);
                intro.fillRect(60,118,125,147);
                intro.setColor(0xffffff);
                int lineTotal = 0;
                // Help lines are cut by character count rather than measured width; with a
                // charWidth of 14, each line holds 10 characters.
                int charsPerLine = 140 / charWidth;
                if (stage == 28)
                {
                    intro.drawString("关于", 120, 106, Graphics.HCENTER|Graphics.TOP);
                }
                else
                {
                    intro.drawString("帮助", 120, 106, Graphics.HCENTER|Graphics.TOP);
                    intro.setColor(16776960);
                    intro.setClip(60, 126, 160, 135);
                    int y = 126 - helpScroll;
                    for (int i = 0; i < helpItems.length; i++)
                    {
                        int length = helpItems[i].length();
                        for (int start = 0; start < length; start += charsPerLine)
                        {
                            if (start + charsPerLine > length)
                            {
                                intro.drawString(helpItems[i].substring(start, length), 60, y, 0);
                            }
                            else
                            {
                                intro.drawString(helpItems[i].substring(start, start + charsPerLine), 60, y, 0);
                            }
                            y += fontHeight;
                            lineTotal++;
                        }
                    }
                    // visibleLines is 160 / fontHeight. Scrolling down stops once helpScroll - 50
                    // reaches the hidden height, (lineTotal - visibleLines) × fontHeight. Keys 50
                    // and 56 are the 2 and 8 keys.
                    int visibleLines = 160 / fontHeight;
                    intro.setClip(0, 0, 240, 320);
                    switch (currentKey)
                    {
                        case 1:
                        case 50:
                            if (helpScroll > 0)
                            {
                                helpScroll -= 10;
                            }
                            break;
                        case 2:
                        case 56:
                            if (helpScroll - 50 < (lineTotal - visibleLines) * fontHeight)
                            {
                                helpScroll += 10;
                            }
                            break;
                        case 7:
                            switchState(10);
                            break;
                        default:
                            break;
                    }
                }
                switch (currentKey)
                {
                    case 7:
                        switchState(10);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 29:
                // Shop page; back returns to play and drops the shop images.
                drawShop(intro);
                if (isBackKey(currentKey))
                {
                    switchState(3);
                    releaseShop();
                    return;
                }
                break;
            // Exit page: select opens upgradeUrl and ends the MIDlet, and back returns to the main
            // menu.
            case 31:
                try
                {
                    if (exitImage == null)
                    {
                        exitImage = Image.createImage("/logo/exit.png");
                    }
                }
                catch (Exception e)
                {
                }
                intro.setColor(0x000000);
                intro.fillRect(0, 0, 240, 320);
                intro.setClip(0, 0, 240, 320);
                intro.drawImage(exitImage, 120, 160 - exitImage.getHeight() / 2, Graphics.HCENTER|Graphics.TOP);
                intro.setColor(0xffffff);
                intro.drawString("更多精彩游戏", 120, 160 - (menuFont.getHeight() << 1), Graphics.HCENTER|Graphics.TOP);
                intro.drawString("尽在游戏频道", 120, 160 - menuFont.getHeight(), Graphics.HCENTER|Graphics.TOP);
                intro.drawString("wap.games.example", 120, 160, Graphics.HCENTER|Graphics.TOP);
                intro.drawString("是", 5, 315, Graphics.LEFT|Graphics.BOTTOM);
                intro.drawString("否", 235, 315, Graphics.RIGHT|Graphics.BOTTOM);
                // exitRequested is set before platformRequest, and if the request throws, the
                // MIDlet is not destroyed.
                if (isSelectKey(currentKey))
                {
                    try
                    {
                        exitRequested = true;
                        MyMidlet.instance.platformRequest(upgradeUrl);
                        MyMidlet.instance.notifyDestroyed();
                        exitImage = null;
                        return;
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                }
                if (isBackKey(currentKey))
                {
                    setState(2, true);
                    exitImage = null;
                    return;
                }
                break;
            case 110:
                intro.setColor(0x000000);
                intro.fillRect(0, 0, 240, 320);
                // Wraps helpText again on every frame, which also sets lineCount.
                drawVisitPage(intro, 240, 320, wrapText(helpText, 240, menuFont, '\n'));
                return;
            case 221:
                // Confirm page for the open message. Lines are clipped above the soft-key row and
                // move with scrollOffset; besides scrollByKeys, keyUp and keyDown nudge them by 5
                // pixels and are then cleared.
                intro.setColor(0x000000);
                intro.fillRect(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.setClip(0, 0, 240, 320 - menuFont.getHeight() - 10);
                for (int i = 0; i < messageLines.length; i++)
                {
                    intro.drawString(messageLines[i], 120, 5 + i * menuFont.getHeight() + scrollOffset, Graphics.HCENTER|Graphics.TOP);
                }
                intro.setClip(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.drawString("确定", 0, 320 - menuFont.getHeight(), 0);
                intro.drawString("返回", 240 - menuFont.stringWidth("返回"), 320 - menuFont.getHeight(), 0);
                intro.setClip(0, 0, 240, 320);
                scrollByKeys();
                if (keyUp)
                {
                    scrollOffset += 5;
                    keyUp = false;
                }
                if (keyDown)
                {
                    scrollOffset -= 5;
                    keyDown = false;
                    return;
                }
                break;
            case 222:
                // The same page for the lost message, without the 5-pixel nudge; pages 223 to 225
                // repeat it for the three shop items.
                intro.setColor(0x000000);
                intro.fillRect(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.setClip(0, 0, 240, 320 - menuFont.getHeight() - 10);
                for (int i = 0; i < messageLines.length; i++)
                {
                    intro.drawString(messageLines[i], 120, 5 + i * menuFont.getHeight() + scrollOffset, Graphics.HCENTER|Graphics.TOP);
                }
                intro.setClip(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.drawString("确定", 0, 320 - menuFont.getHeight(), 0);
                intro.drawString("返回", 240 - menuFont.stringWidth("返回"), 320 - menuFont.getHeight(), 0);
                intro.setClip(0, 0, 240, 320);
                scrollByKeys();
                return;
            case 223:
                intro.setColor(0x000000);
                intro.fillRect(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.setClip(0, 0, 240, 320 - menuFont.getHeight() - 10);
                for (int i = 0; i < messageLines.length; i++)
                {
                    intro.drawString(messageLines[i], 120, 5 + i * menuFont.getHeight() + scrollOffset, Graphics.HCENTER|Graphics.TOP);
                }
                intro.setClip(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.drawString("确定", 0, 320 - menuFont.getHeight(), 0);
                intro.drawString("返回", 240 - menuFont.stringWidth("返回"), 320 - menuFont.getHeight(), 0);
                intro.setClip(0, 0, 240, 320);
                scrollByKeys();
                return;
            case 224:
                intro.setColor(0x000000);
                intro.fillRect(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.setClip(0, 0, 240, 320 - menuFont.getHeight() - 10);
                for (int i = 0; i < messageLines.length; i++)
                {
                    intro.drawString(messageLines[i], 120, 5 + i * menuFont.getHeight() + scrollOffset, Graphics.HCENTER|Graphics.TOP);
                }
                intro.setClip(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.drawString("确定", 0, 320 - menuFont.getHeight(), 0);
                intro.drawString("返回", 240 - menuFont.stringWidth("返回"), 320 - menuFont.getHeight(), 0);
                intro.setClip(0, 0, 240, 320);
                scrollByKeys();
                return;
            case 225:
                intro.setColor(0x000000);
                intro.fillRect(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.setClip(0, 0, 240, 320 - menuFont.getHeight() - 10);
                for (int i = 0; i < messageLines.length; i++)
                {
                    intro.drawString(messageLines[i], 120, 5 + i * menuFont.getHeight() + scrollOffset, Graphics.HCENTER|Graphics.TOP);
                }
                intro.setClip(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.drawString("确定", 0, 320 - menuFont.getHeight(), 0);
                intro.drawString("返回", 240 - menuFont.stringWidth("返回"), 320 - menuFont.getHeight(), 0);
                intro.setClip(0, 0, 240, 320);
                scrollByKeys();
                break;
            case 226:
                // Success page: select returns to play for kinds 0 and 1, and to the shop for
                // kinds 2 to 4.
                intro.setColor(1);
                intro.setClip(0, 0, 240, 320);
                intro.fillRect(0, 0, 240, 320);
                intro.setColor(0xffffff);
                intro.setClip(0, 0, 240, 320);
                drawOutlinedString(intro, "发送成功", 120, 160, 16776960, 13406003, Graphics.HCENTER|Graphics.TOP);
                drawOutlinedString(intro, "确定", 2, 318, 16776960, 13406003, Graphics.LEFT|Graphics.BOTTOM);
                intro.setClip(0, 0, 240, 320);
                if (isSelectKey(currentKey))
                {
                    switch (sendKind)
                    {
                        case 0:
                            switchState(3);
                            break;
                        case 1:
                            switchState(3);
                            break;
                        case 2:
                            switchState(29);
                            break;
                        case 3:
                            switchState(29);
                            break;
                        case 4:
                            switchState(29);
                            break;
                        default:
                            break;
                    }
                }
                // pressedKey is set to 1000 on every frame of this page.
                resetKeyAction();
                return;
            case 227:
                intro.setColor(1);
                intro.fillRect(0, 0, 240, 320);
                intro.setClip(0, 0, 240, 320);
                // The failure page is tinted with the translucent argbColor over a near-black
                // fill.
                FrameBuffer.fill(intro, argbColor, 0, 0, 240, 320);
                intro.setColor(0xffffff);
                drawOutlinedString(intro, "发送失败", 120, 160, 16776960, 13406003, Graphics.HCENTER|Graphics.TOP);
                drawOutlinedString(intro, "重试", 3, 317, 16776960, 13406003, Graphics.LEFT|Graphics.BOTTOM);
                drawOutlinedString(intro, "取消", 237, 317, 16776960, 13406003, Graphics.RIGHT|Graphics.BOTTOM);
                if (isLeftSoftKey(currentKey))
                {
                    // Retry rebuilds messageLines from the item's current count and returns to
                    // that kind's confirm page.
                    switch (sendKind)
                    {
                        case 0:
                            messageLines = TextResource.wrapText(openMessages[openItem.count], 225, menuFont, '\n');
                            switchState(221);
                            break stateSwitch;
                        case 1:
                            switchState(222);
                            messageLines = TextResource.wrapText(lostMessages[lostItem.count], 225, menuFont, '\n');
                            break stateSwitch;
                        case 2:
                            messageLines = TextResource.wrapText(autoMessages[autoItem.count], 225, menuFont, '\n');
                            switchState(223);
                            break stateSwitch;
                        case 3:
                            messageLines = TextResource.wrapText(clothesMessages[clothesItem.count], 225, menuFont, '\n');
                            switchState(224);
                            break stateSwitch;
                        case 4:
                            messageLines = TextResource.wrapText(eagleMessages[eagleItem.count], 225, menuFont, '\n');
                            switchState(225);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Cancel: kind 0 goes to the main menu, kind 1 to game over, and kinds 2 to 4 back
                // to the shop.
                if (isBackKey(currentKey))
                {
                    switch (sendKind)
                    {
                        case 0:
                            switchState(2);
                            break stateSwitch;
                        case 1:
                            setState(18, true);
                            break stateSwitch;
                        case 2:
                        case 3:
                        case 4:
                            switchState(29);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 228:
                // Sending page: keys are cleared every frame, so no press acts while it shows; the
                // lines start at y 10.
                clearKeys();
                scrollByKeys();
                intro.setColor(0x000000);
                intro.fillRect(0, 0, 240, 320);
                intro.setClip(0, 0, 240, 320);
                intro.setColor(0xffffff);
                for (int i = 0; i < sendingLines.length; i++)
                {
                    intro.drawString(sendingLines[i], 120, 10 + i * menuFont.getHeight(), Graphics.HCENTER|Graphics.TOP);
                }
                intro.setColor(0xffffff);
                return;
            default:
                break;
        }
    }

    private void createCgSpriteB()
    {
        // Builds a sprite from asset ids 121 and 122: loadAssets loads them and getEntry gives the
        // sprite its data. releaseCgSpriteB unloads only 121.
        cgSprite2 = new Sprite();
        cgSprite2.pathPoints			= new int[]{
                121, 122
        };
        loadAssets(  cgSprite2.pathPoints );
        cgSprite2.mapData = getEntry( cgSprite2.pathPoints );
    }

    private void releaseCgSpriteB()
    {
        cgSprite2	= null;
        unloadAsset(121);
        System.gc();
    }

    private void createCgSpriteA()
    {
        // The same pattern with assets 119 and 120, used for the sprite drawn alongside each
        // playShot in the animation.
        cgSprite1 = new Sprite();
        cgSprite1.pathPoints			= new int[]{
                119, 120
        };
        loadAssets(  cgSprite1.pathPoints );
        cgSprite1.mapData = getEntry( cgSprite1.pathPoints );
    }

    private void releaseCgSpriteA()
    {
        cgSprite1 = null;
        unloadAsset(119);
        System.gc();
    }

    private void createCgSprite3()
    {
        // Assets 123 and 124, the sprite of steps 9 and 11.
        cgSprite3 = new Sprite();
        cgSprite3.pathPoints			= new int[]{
                123, 124
        };
        loadAssets( cgSprite3.pathPoints );
        cgSprite3.mapData = getEntry( cgSprite3.pathPoints );
    }

    private void releaseCgSprite3()
    {
        cgSprite3	= null;
        unloadAsset(123);
        System.gc();
    }

    private void createCgSprite4()
    {
        // Assets 125 to 127, the sprite of steps 13 and 14; releaseCgSprite4 unloads 125 and 126.
        cgSprite4 = new Sprite();
        cgSprite4.pathPoints			= new int[]{
                125, 126, 127
        };
        loadAssets( cgSprite4.pathPoints );
        cgSprite4.mapData = getEntry( cgSprite4.pathPoints );
    }

    private void releaseCgSprite4()
    {	cgSprite4	= null;
        unloadAsset(125);
        unloadAsset(126);
        System.gc();
    }

    /**
     * 进入某个状态前准备资源
     */
    public final void onStateChanged( int nextMode )
    {
       // Called with the state about to be entered. Most cases free the previous page's resources
       // and load what the new page draws, with refresh() called between loading steps.
       switch( nextMode )
       {
           case 1:
               freeResources();
               return;
           case 2:
           {
               refresh();
               // isLoadingScreen is set before freeing, and keyPressed ignores keys while it is
               // set.
               isLoadingScreen = true;
               player = null;
               freeResources();
               refresh();
               releaseLevel();
               refresh();
               // Asset 9 is the menu strip that drawKlScreen reads through stripWidth, stripHeight
               // and getText(9).
               loadAsset(9);
               refresh();
               actionState = 0;
               return;
           }
           case 3:
           {
               freeResources();
               isLoadingScreen = true;
               savedHealth = 0;
               String script;
               // Level 0 starts with the name script and any other level with the first level
               // script. stepScript then runs in this call until the script reaches mode 5, so the
               // call returns only once it does.
               if (levelNumber == 0)
               {
                   script = readScript( "s/NAME.s" );
               }
               else
               {
                   script = readScript( "s/level1_0.s" );
               }
               switchScript( script );
               startScript();
               while ( currentMode != 5 )
               {
                   stepScript();
               }
               break;
           }
           case 4:
           {
               releaseLevel();
               freeResources();
               // Save slot 1 holds the script name at index 0 and the health at index 1.
               ObjectList save = loadSave(1);
               // score is taken from cameraZ, not from the save list.
               score = cameraZ;
               savedScript = save.getString(0);
               savedHealth = save.getInt(1);
               refresh();
               switchScript( readScript( savedScript ) );
               startScript();
               while ( currentMode != 5 )
               {
                   stepScript();
               }
               refresh();
               // Health is restored from save slot index 1, the same value kept in savedHealth, and
               // the shot damage from the saved damage.
               player.hp = save.getInt(1);
               player.damage = loadedDamage;
               savedScript = null;
               return;
           }
           case 6:
               // Assets 47 to 49 give the three labels of the ranking page.
               loadAsset(47);
               loadAsset(48);
               refresh();
               loadAsset(49);
               loadRanking();
               refresh();
               return;
           case 7:
           {
               final String keysHelpMessage = "-操作说明-^左软键：系统菜单/确定^右软键：返回^上下左右方向键：移动瞄准星^2/4/6/8键：移动瞄准星^1/3键：左上/右上移动瞄准星^7/9键：左下/右下移动瞄准星^5键/确定键：开枪^#号键：换弹夹^*号键：自动/手动瞄准切换";
               // Lines are split at '^' and at 235 pixels; stage 7 draws them.
               final ObjectList messages = wrapText( keysHelpMessage, smallFont, 235, '^' );
               menuTexts = new String[messages.size()];
               messages.copyInto( menuTexts );
               textScroll = 0;
               return;
           }
           case  8:
           {
               final ObjectList messages = wrapText( labels[26] , smallFont, 235, '^');
               helpTexts = new String[messages.size()];
               messages.copyInto(helpTexts);
               textScroll = 0;
               return;
           }
           case  9:
               // The pause page draws bgImage; hideNotify also loads it before changing stage.
               if ( bgImage == null ) {
                   try {
                       bgImage = Image.createImage( "/res/BG/bg.png" );
                       return;
                   } catch (IOException e1) {
                       e1.printStackTrace();
                       return;
                   }
               }
               break;
           case 18:
               // 游戏结束
               freeResources();
               // Asset 43 gives the game-over text, and the image loaded here is the one stage 18
               // slides down.
               loadAsset(43);
               if (gameOverImage == null)
               {
                   try
                   {
                       gameOverImage = Image.createImage( "/res/GAMEOVER/over.png" );
                       return;
                   }
                   catch( IOException e1 )
                   {
                       e1.printStackTrace();
                       return;
                   }
               }
               break;
           case 19:
               freeResources();
               // The ending text starts below the screen at 320, and scoreDialog is set so the
               // score dialog comes first.
               storyY=320;
               storyText = labels[25];
               storyLines = wrapText( storyText, 215, menuFont, '\n' );
               scoreDialog=true;
               loadAsset(42);
               return;
           case 23:
               return;
           default:
               break;
       }
    }

    /**
     * 按键处理，把方向键和数字键统一成内部键值
     *
     * @param key int
     */
    public final void keyPressed( int key )
    {
        // Negative codes, which pointerPressed sends for the soft keys, are made positive, so -6
        // and -7 become 6 and 7. Arrow game actions are then replaced by internal codes, 1 up, 2
        // down, 3 left and 4 right, and set the matching direction flag.
        key = pressedKey = Math.abs( key );
        try
        {
            // getGameAction throws for a code that has no key; the exception is ignored and the
            // raw code is kept.
            switch ( getGameAction( key ) )
            {
                case Canvas.UP:
                    keyUp = true;
                    pressedKey = 1;
                    break;
                case Canvas.LEFT:
                    keyLeft = true;
                    pressedKey = 3;
                    break;
                case Canvas.RIGHT:
                    keyRight = true;
                    pressedKey = 4;
                    break;
                case Canvas.DOWN:
                    keyDown = true;
                    pressedKey = 2;
                    break;
                default:
                    break;
            }
        }
        catch ( Exception e )
        {
        }

        // Codes 20, 22 and 21 are folded into 5, 6 and 7, so the pages test only the small codes.
        switch( pressedKey )
        {
            case 5:
            case 20:
                pressedKey 		= 5;
                break;
            case 6:
            case 22:
                pressedKey 		= 6;
                break;
            case 7:
            case 21:
                pressedKey 		= 7;
                break;
            default:
                break;
        }
        // On the pause page only back is handled: it returns to the saved stage, restarts the
        // music unless that stage is the loading state 21, and drops bgImage. No key reaches
        // currentKey here.
        if ( stage == 9 )
        {
            if ( isBackKey(pressedKey) )
            {
                if ( savedState != 21 )
                {
                    playMusic( soundVolume, -1 );
                }
                switchState( savedState );
                if (bgImage != null)
                {
                    bgImage = null;
                    System.gc();
                }
                if ( savedState == 21 ) {
                    refresh();
                }
            }
            return;
        }
        // Keys are discarded while input is locked or a load runs; pressedKey is then set to 0 and
        // currentKey keeps its old value.
        if( !inputLocked && !isLoadingScreen )
        {
            // Corner keys 1, 3, 7 and 9 also set two direction flags for diagonal moves. The other
            // digits keep their own code, replacing any arrow code getGameAction gave them.
            switch ( key )
            {
                case KEY_NUM1:
                    pressedKey = KEY_NUM1;
                    keyUp  = true;
                    keyLeft	 = true;
                    break;
                case KEY_NUM2:
                    pressedKey = KEY_NUM2;
                    break;
                case KEY_NUM3:
                    pressedKey = KEY_NUM3;
                    keyUp  = true;
                    keyRight	 = true;
                    break;
                case KEY_NUM4:
                    pressedKey = KEY_NUM4;
                    break;
                case KEY_NUM5:
                    pressedKey  = KEY_NUM5;
                    break;
                case KEY_NUM6:
                    pressedKey = KEY_NUM6;
                    break;
                case KEY_NUM7:
                    pressedKey = KEY_NUM7;
                    keyDown  = true;
                    keyLeft	 = true;
                    break;
                case KEY_NUM8:
                    pressedKey = KEY_NUM8;
                    break;
                case KEY_NUM9:
                    pressedKey = KEY_NUM9;
                    keyDown  = true;
                    keyRight	 = true;
                    break;
                default:
                    break;
            }
            currentKey = pressedKey;
            // During play a dialogue or a drop list takes the key first. Otherwise the left soft
            // key opens the in-game menu once a game has started, and back opens the shop at its
            // first entry.
            if ( stage == 3 )
            {
                if( dialogueVisible )
                {
                    talkKey( currentKey );
                    return;
                }
                if( dropItemList != null )
                {
                    dialogKey( currentKey );
                    return;
                }
                if ( player != null )
                {
                    if ( isLeftSoftKey( currentKey ) && gameStarted )
                    {
                        switchState( 10 );
                        return;
                    }
                    if( isBackKey(currentKey))
                    {
                        shopIndex=0;
                        switchState(29);
                    }
                }
            }
            return;
        }
        pressedKey 	= 0;
    }

    /**
     * 游戏键盘松开
     */
    public final void keyReleased( int key )
    {
        // Any release clears every direction flag and the held flag, even if another key is still
        // down.
        keyHeld = false;
        keyRight = keyLeft = keyUp = keyDown = false;
        pressedKey = 0;
    }

    /**
     * 触屏点是否落在底部的软键区域内
     */
    private static boolean inRect( int px, int py, int x, int y, int w, int h )
    {
        // The box tested is x + 1 to x + 39 by y 281 to 319, in whole pixels, using strict bounds
        // on px and py; the y, w and h values do not enter the test.
        if ( px > x && px < x + 40 && py > 280 && py < 320  )
            return true;
        return false;
    }

    protected final void pointerPressed( int x, int y )
    {
        // The bottom-left corner acts as key -6 and the bottom-right corner as -7; keyPressed
        // turns them into 6 and 7.
        if ( inRect( x, y, 0, 280, 40, 40 ) )
        {
            keyPressed(  - 6);
            return;
        }
        if ( inRect( x, y, 200, 280, 40, 40 ) )
        {
            keyPressed(  - 7 );
        }
    }

    /**
     * 触屏松按键
     */
    protected final void pointerReleased( int x, int y )
    {
        // Releasing in either corner clears the keys the same way a key release does.
        if ( inRect( x, y, 0, 280, 40, 40 ) )
        {
            keyReleased(  - 6 );
            return;
        }
        if ( inRect( x, y, 200, 280, 40, 40 ) )
        {
            keyReleased(  - 7 );
        }
    }

    /**
     * 退出游戏确认画面
     *
     * @param intro Graphics
     */
    private void drawExitConfirm(Graphics intro)
    {
        try {
            if ( exitImage == null )
            {
                exitImage = Image.createImage( "/logo/exit.png" );
            }
        }
        catch ( Exception e ){
        }

        intro.setColor(0x000000);
        intro.fillRect(0, 0, 240, 320);
        intro.setClip( 0, 0, 240, 320 );
        intro.drawImage(exitImage, 120, 160-(exitImage.getHeight()/2), Graphics.HCENTER|Graphics.TOP);
        intro.setColor( 0xFFFFFF );
        intro.drawString( "确定退出游戏？", 120, 160, Graphics.HCENTER|Graphics.TOP );
        drawSoftKeys(intro, 12, getText(1), 320);
        // Select ends the MIDlet; back returns to the main menu with the cursor at the top.
        if(isSelectKey(currentKey))
        {
            MyMidlet.instance.notifyDestroyed();
            exitImage = null;
            return;
        }
        if(isBackKey(currentKey))
        {
            setState(2,true);
            exitImage = null;
            actionState =0;
        }
    }

    private void drawKlScreen( Graphics intro )
    {
        // The menu strip from asset 9 is centred, each of its 8 entries is one eighth of its
        // height, and the cursor runs over indices 0 to 7.
        int menuX = (240 - stripWidth(9)) >> 1;
        int menuWidth = stripWidth(9);
        int itemHeight = stripHeight(9) / 8;
        if ( cgImages[14] == null )
            cgImages[14] = loadImage( "CG/cg14.png");
        if ( cgImages[10] == null )
            cgImages[10] = loadImage( "CG/cg10.png");
        if ( cgImages[11] == null )
            cgImages[11] = loadImage( "CG/cg11.png");
        if ( klIcon == null )
        {
            try
            {
                klIcon  = Image.createImage( "/res/BG/kl.png"  );
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        // The backdrop is drawn only when all three animation images have loaded; the decorations
        // and the menu are drawn either way.
        if ( cgImages[10] != null && cgImages[11] != null && cgImages[14] != null )
        {
            intro.	drawImage(cgImages[14], 0, 0, 0);
            intro.	drawImage(cgImages[10], 17,135,  0);
            intro.	drawImage(cgImages[11], cgOverlayX	, cgOverlayY, Graphics.HCENTER|Graphics.TOP );
        }
        intro	.drawImage(klIcon, menuX-20, 287, 0);
        intro	.drawImage(klIcon, menuX+105, 287, 0);
        drawTile( actionState, getText(9), menuX, 287, 0, intro, menuWidth, itemHeight);
        moveCursor(currentKey, 7, 1);
        if( isSelectKey(currentKey))
        {
            switch( actionState )
            {
                case 0:
                {
                    // New game: clears events, pause, purchases and the hint, drops the backdrop
                    // images, and starts state 3 with the map intro enabled.
                    currentEvent = null;
                    eventActive = false;
                    setPaused(false);
                    levelIntro = true;
                    gameStarted=false;
                    isLevelClear = false;
                    hasArmor = false;
                    hasEagle = false;
                    shopIcons[0] = null;
                    shopIcons[1] = null;
                    shopIcons[2] = null;
                    hintShown = false;
                    cgImages[10] = null;
                    cgImages[11] = null;
                    cgImages[14] = null;
                    klIcon = null;
                    setState(3, false );
                    System.gc();
                    return;
                }
                case 1:
                    // Continue: the map intro runs only for level 1 or below. With a save in slot
                    // 1 it calls startTransition(4, 3, false), and state 4 in onStateChanged is
                    // what restores slot 1. Otherwise play starts fresh, which is also the
                    // fallback if the check throws.
                    if (levelNumber <= 1)
                    {
                        levelIntro = true;
                    }
                    currentEvent = null;
                    eventActive = false;
                    bossActive = false;
                    bossDefeated = false;
                    isControlsShown = false;
                    hintShown = false;
                    gameStarted=true;
                    killCount=0;
                    try {
                        if(hasSaveGame(1))
                        {
                            startTransition( 4, 3, false );
                        }
                        else
                        {
                            setState(3, false );
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        setState(3, false );
                    }
                    cgImages[10] = null;
                    cgImages[11] = null;
                    cgImages[14] = null;
                    klIcon = null;
                    System.gc();
                    return;
                case 2:
                    setState(31 ,true);
                    return;
                // Entry 3 does nothing.
                case 3:
                    return;
                case 4:
                    setState(5 ,true);
                    return;
                case 5:
                {
                    // Entries 5 and 6 build their text pages here, with the same text and width as
                    // onStateChanged, before switching state.
                    String keysHelpMessage = "-操作说明-^左软键：系统菜单/确定^右软键：返回^上下左右方向键：移动瞄准星^2/4/6/8键：移动瞄准星^1/3键：左上/右上移动瞄准星^7/9键：左下/右下移动瞄准星^5键/确定键：开枪^#号键：换弹夹^*号键：自动/手动瞄准切换";
                    ObjectList messages = wrapText( keysHelpMessage, smallFont, 235, '^' );
                    menuTexts = new String[messages.size()];
                    messages.copyInto( menuTexts );
                    textScroll = 0;
                    setState(7,true);
                    return;
                }
                case 6:
                {
                    ObjectList messages = wrapText( labels[26] , smallFont, 235, '^');
                    helpTexts = new String[messages.size()];
                    messages.copyInto(helpTexts);
                    textScroll = 0;
                    setState(8,true);
                    return;
                }
                case 7:
                    setState(25, true );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 游戏切换至后台处理
     */
    protected final void hideNotify()
    {
        // Moving to the background pauses the game, except when it is already paused, on the exit
        // page, on purchase pages 221, 226, 227 and 228, or with the score dialog open. The
        // current stage is saved for keyPressed to restore, music is stopped, and the pause page's
        // background is loaded first.
        if ( stage != 9
                && stage != 31
                && stage != 228
                && stage != 221
                && stage != 226
                && stage != 227
                && !scoreDialog )
        {
            savedState = stage;
            if( currentPlayer != null )
            {
                stopMusic( soundVolume );
            }
            if ( bgImage == null )
            {
                try
                {
                    bgImage = Image.createImage( "/res/BG/bg.png"  );
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }
            stage = 9;
        }
    }

    /**
     * Returning to the foreground changes nothing; the pause page waits for back.
     */
    protected final void showNotify()
    {
    }

    private static void resetKeyAction()
    {
        // 1000 is the same value the volume pages write to pressedKey after handling a press.
        pressedKey= 1000;
    }

    /**
     * Starts the run loop and loads the music players.
     */
    private void init()
    {
        // The players are loaded before the run thread starts and before the constructor's
        // playMusic call.
        loadMusicPlayers();
        new Thread( this ).start();
    }

    /**
     * Drops the in-game menu's images once the menu is left.
     */
    private void releaseMenu()
    {
        // Drops the images shared with the settings and help pages as well; each page loads them
        // again on its next frame.
        menuBg = null;
        cursor = null;
        for ( int i = 0; i < mainMenuIcons.length; i++ )
        {
            mainMenuIcons[i] = null;
        }
        System.gc();
    }

    /**
     * The checkpoint screen: saves the game and shows how the save went.
     */
    private void prepareFace()
    {
        // Runs on frame 2 of the checkpoint page. statusText is read after saveGame, so the page
        // shows that save's result.
        saveGame();
        faceText = statusText;
    }

    /**
     * Play goes on after the checkpoint screen: the script's wait for it ends.
     */
    private void beginLevel()
    {
        // Runs as the checkpoint page hands control back to play, right after the state has
        // changed to 3.
        dropPendingEvents();
    }
}
