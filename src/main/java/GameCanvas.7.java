import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas  implements Runnable
{
	
    static boolean pause	= false;
    
    static boolean gameOver		= false;
    
    public static Font 		font        		= Font.getFont(0, 0, 8); 
    
    
    public static int	fontHeight  		= font.getHeight();		 
    /** 文本信息 */
	static String  textInfo = "恭喜通过";		

    public static final int colorTable[] 			= {0, 0, 0, 1464650}; //色彩表

    public static final int	lineHeight  		= defaultFont.getHeight();

    public static int 	selectedIndex 		= -1;
    public String			playerName 			;

    public int				scrollX;
    public int				lastIndex			= -1;

    private Image 		  	backImage;
    public int 			 	cameraX;
    public int			 	level;  
    public int			cameraZ;
    int					spacing 			= 40;

	private short 				attr;               

    private static int				lastSavedIndex;		// 当前执行到的脚本行
  
    private static ObjectList 			   scriptLines		= new ObjectList();		// 脚本行列表
    private static Hashtable 	imageCache 		= new Hashtable();    
    private static ObjectList	 			globalEffectList  		= new ObjectList();	// 脚本变量列表
    public Image				levelImage;
    public ObjectList 				dropItemList;

    private ObjectList			menuItems;

    private static long			fixedOne			= 16777216L;	// 定点数的1(1<<24)
    // e的0到4次幂(定点数)
    private static long			expTable[]			= {fixedOne, 45605201L, 123967790L, 336979391L, 916004956L};
    private static Random			random				= new Random(System.currentTimeMillis());

    private static String			musicLocations[]	= {"MUSIC/CG.mid", "MUSIC/title.mid", "MUSIC/1.mid", "MUSIC/2.mid", "MUSIC/3.mid",
            "MUSIC/4.mid", "MUSIC/5.mid", "MUSIC/6.mid"};
    
    public static int				musicIndex 			= 0;// 音乐开关,0为关闭
    public static Player			musicPlayers[]		= null;
    public static Player			currentPlayer		= null;	 	 // 当前播放的音乐
    static int					soundVolume			= 0;	// 当前播放的音乐编号
    /** 控制器,用来对音效进行音量大小控制 */
    private Control 						audioControls[];   
    private VolumeControl			volumeControl;
    private int					currentLevel;
    private Player				loopPlayer;
    private static boolean		isMusicOn			= true;

    private static int			scores[]			= {5000, 4000, 3000, 2000, 1000};
    private static String			names[]				= {"ABC", "ABC", "ABC", "ABC", "ABC"};

    /** 编辑名字行*/
    private int					cursorCol;		// 光标位置
    private int 					nameLength;		// 当前排名
    private boolean				editing;		// 是否处于编辑名字状态
    public int					deathCount;
    private static int			sharedValue;

    // 删除menuItems中的某个item
    private void removeNamedItem(String name,int index) 
    {
        if(name == null || name == "") 
        {
            removeMenuItem(index);
        }
        else 
        {
            String items[] = null;
            for(int i=menuItems.size()-1; i>=0; i--) 
            {
                items = (String[])menuItems.get(i);
                if(items[0].equals(name)) 
                {
                    menuItems.remove(i);
                    break;
                }
            }
        }
    }

    /** 
     * 向globalEffectList添加变量.
     * 
     * @return 操作成功返回true, 否则返回false
     * 				  
     */
    public final boolean addVariable(String name, String value) 
    {
        // Names are compared without regard to case. A name that already exists is not
        // overwritten, and false is returned.
        int index = findVariableIndex(name);
        if(index == -1) 
        {
            String var[] = new String[2];
            var[0] = name;
            var[1] = String.valueOf(value);
            globalEffectList.add(var);
        } 
        else 
        {
            return false;
        }
        return true;
    }
	
   /**
    * 设置变量
    * @param name 变量名
    * @param value  新的值
    */
    private void setVariable(String name, int value) 
    {
        // The variable must exist, since its index is used directly.
        int index = findVariableIndex(name);
        Object var[] = (Object[])globalEffectList.get(index);
        var[1] = String.valueOf(value);
    }
        
    private static int parseSide(String str) 
    {
        int side = 2;
        // Only "l" or "L" gives 1; any other text gives 2.
        if(str.toLowerCase().compareTo("l") == 0) 
        {
            side = 1;
        }
        return side;
    }  

    /**
     * Handles a single "&&" or "||" only, and "&&" is looked for first. The character just before
     * the operator is dropped, so a space is expected there, as in "$a=1 && $b=2". An operator at
     * position 0 is not treated as one. If the test holds, execution jumps to gotoLabel and false
     * is returned. If it fails with a non-empty label, true is returned at once. Otherwise
     * lastSavedIndex is advanced to the next line with code 9 and true is returned; if no such
     * line exists, it ends at scriptLines.size() and false is returned.
     */
    private boolean evaluateCondition(String expresion, String gotoLabel) 
    {
        System.out.println(expresion);
        int andIndex = expresion.indexOf("&&");
        int orIndex = expresion.indexOf("||");
        String temp1 = "", temp2 = "";
        if(andIndex > 0 || orIndex > 0) 
        {
            int opIndex = andIndex > 0 ? andIndex : orIndex;
            temp1 = expresion.substring(0, opIndex-1).trim();
            temp2 = expresion.substring(opIndex+2, expresion.length()).trim();
        }
        boolean cond = false;
        if(andIndex > 0) 
        {
            cond = evaluateComparison(temp1) && evaluateComparison(temp2);
        } 
        else if(orIndex > 0) 
        {
            cond = evaluateComparison(temp1) || evaluateComparison(temp2);
        } 
        else 
        {
            cond = evaluateComparison(expresion);
        }
        if(cond) 
        {
            findLabel(gotoLabel);
        } 
        else 
        {
            if(gotoLabel.length() > 0) 
            {
                	return true;
            }
            ObjectList line;
            int code;
            for(int i=lastSavedIndex; i<scriptLines.size(); i++) 
            {
                line = (ObjectList)scriptLines.get(i);
                code = line.getInt(0);
                // 指令码9:条件块结束
                if(code == 9) 
                {
                    	return true;
                }
                lastSavedIndex ++;
            }
        }
        return false;
    }
    
    /**
    * 求比较运算
    */
    private boolean evaluateComparison(String str) 
    {
        int opPos = -1;	
        // The operator characters are tried in the order = ! < > [ ], and the first one present
        // wins. So any text containing '=' is an equality test. Inequality is written with a
        // single '!', '[' means <= and ']' means >=. The left side is read as a variable (a
        // leading '$' is optional); the right side only as a literal, and a non-number there
        // counts as 0.
        for(int i=0; i<"=!<>[]".length(); i++) 
        {
            opPos = str.indexOf("=!<>[]".charAt(i));
            if(opPos != -1) 
            {
                int left = getVariableValue(str.substring(0, opPos));
                int right = parseIntOrZero(str.substring(opPos + 1, str.length()));
                switch(i) 
                {
                case 0:
                    return left == right;
                case 1:
                    return left != right;
                case 2:
                    return left < right;
                case 3:
                    return left > right;
                case 4:
                    return left <= right;
                default:
                    return left >= right;
                }
            }
        }
        return false;
    }
    
    /**
     * The match ignores case, and a label line's first item is the name followed by ':'. If
     * nothing matches, lastSavedIndex is unchanged.
     */
    private static void findLabel(String gotoLabel)  
    {
        for (int i = 0; i < scriptLines.size(); i++) 
        {
            ObjectList line = (ObjectList)scriptLines.get(i);
            String label = line.getString(0);
            label = label.toLowerCase();
            gotoLabel = gotoLabel.toLowerCase();
            if (label.equals(gotoLabel + ":")) 
            {
                lastSavedIndex = i;
                break;
            }
        }
    }
    
    /**
    * 执行算术运算表达式
    */
    private void applyArithmetic(String temp) 
    {
        // The target name, left of '=', must already exist through addVariable.
        ObjectList list = null;
        list = splitArgs(temp, "=");
        String varName = list.getString(0).trim();
        int index = findVariableIndex(varName);
        String var[] = (String[])globalEffectList.get(index);
        // Only the first operator found in the order + - * / % is applied, so one operator per
        // expression, as in "x=$x+1". An operand is first read as a variable; if that yields 0 it
        // is parsed as a literal, so a variable holding 0 and the literal 0 give the same result.
        for(int i=0;i<"+-*/%".length();i++) 
        {
            int opPos = temp.indexOf("+-*/%".charAt(i));
            if(opPos >= 0) 
            {
                int ind = temp.indexOf('=');
                String left = temp.substring(ind + 1, opPos).trim();
                String right = temp.substring(opPos+1, temp.length()).trim();
                int a = getVariableValue(left);
                if(a == 0) 
                {
                    a = parseIntOrZero(left);
                }
                int b = getVariableValue(right);
                if(b == 0) 
                {
                    b = parseIntOrZero(right);
                }
                int result = 0;
                switch(i) 
                {
                case 0:
                    result = a + b;
                    break;
                case 1:
                    result = a - b;
                    break;
                case 2:
                    result = a * b;
                    break;
                case 3:
                    // Dividing by zero is treated as dividing by 1: "x=7/0" stores 7.
                    if(b == 0) 
                    {
                        b = 1;
                    }
                    result = a / b;
                    break;
                case 4:
                    result = a % b;
                    break;
                }
                setVariable(var[0], result);
                break;
            }
        }
    }
   
    /***
     * 求变量所在索引
     */
    private static int findVariableIndex(String var) 
    {
        var = var.toLowerCase();
        String temp[] = null;
        for(int i=0;i<globalEffectList.size();i++) 
        {
            temp = (String[])globalEffectList.get(i);
            String tempStr = temp[0].toLowerCase();
            if(tempStr.equals(var)) 
            {
                return i;
            }
        }
        return -1;
    }
        
    /**
     * 获取变量值
     */
    private int getVariableValue(String var) 
    {
        // An unknown variable or a non-numeric value reads as 0.
        var = var.toLowerCase();
        if(var.charAt(0) == '$') 
        {
            var = var.substring(1);
        }
        String temp[] = null;
        for(int i=0;i<globalEffectList.size();i++) 
        {
            temp = (String[])globalEffectList.get(i);
            String tempStr = temp[0].toLowerCase();
            if(tempStr.compareTo(var) == 0) 
            {
                return parseIntOrZero(temp[1]);
            }
        }
        return 0;
    }
    
    /**
    * 把字符串以l进行分割
    */
  	private ObjectList splitArgs(String str, String l) 
    {
        String temp = "";
        String seps = "\"";

        // The separator is appended so the last field is also terminated by one.
        str = str + l;
		  
        ObjectList list = new ObjectList();
		  
        if(str.length() < 2)
        {
         	  list.add("");
        }
        
        else
        {
	         int index, count=0, lastIndex = 0;         
	         // A field that starts with a double quote runs to the next quote, so the separator
	         // may appear inside it. Skipping index+2 passes the closing quote and the separator
	         // after it. Example: a,"b,c",$x with "," gives ["a", "b,c", value of x].
	         while(count < str.length() && (index = str.indexOf(l, lastIndex)) >= 0) 
	         {
	             if(str.charAt(lastIndex) == seps.charAt(0)) 
	             {
	                 index = str.indexOf(seps, lastIndex+1);
	                 temp = str.substring(lastIndex+1, index);
	                 lastIndex = index+2;
	             } 
	             
	             else 
	             {
	                 temp = str.substring(lastIndex, index);
	                 lastIndex = index+1;
	             }
	             // A field starting with '$' is replaced by the variable's integer value as text.
	             if(temp.charAt(0) == '$') 
	             {
	                 temp = String.valueOf(getVariableValue(temp.substring(1)));
	             }
	             list.add(temp);
	             count ++;
	         }
        }
        
        
        return list;
	} 
    
    private static int countOccurrences(String res, String ch) 
    {
        String temp = res;
        // Adds a trailing ch if missing, then counts ch after position 0, which gives the number
        // of fields. Example: "a,b" gives 2.
        if(!res.substring(res.length()-1).equals(ch)) 
        {
            temp += ch;
        }
        int occurrences = 0;
        int lastIndex = 0;
        while(lastIndex != -1) 
        {
            lastIndex = temp.indexOf(ch,lastIndex+1);
            if(lastIndex != -1) 
            {
                occurrences ++;
            }
        }
        return occurrences;
    }
    
    /**
    * 把字符串转换为整型数字
    */
    private static int parseIntOrZero(String number) 
    {
        try 
        {
            return Integer.parseInt(number);
        } 
        catch(Exception ex) 
        {
            return 0;
        }
    } 

    
    // 读取资源
    private static StringBuffer readResourceString(String fileName)
    {
     	DataInputStream dis = null;
        StringBuffer strBuf = new StringBuffer();
    
        try
        {
            dis = openResource("/res/" + fileName);
            // The resource layout is a short count, then that many UTF-16 chars, each stored as a
            // short. Any error returns null.
            int num = dis.readShort();
                                    
            for(int i = 0; i < num; i ++)
           strBuf.append((char)dis.readShort());
            
            dis.close();
                    
        }
        
        catch(Exception e)
        {
     	   strBuf = null;
        }
        
        return strBuf;
    } 


    private static void drawNumber(Image img, String str, int px, int py, int anchor, Graphics g, int digW, int digH, int space, int disLen ) 
    {         
        int capacity;
        int w, h; 
                
         w = digW;
         h = digH;
                
        	capacity = w + space;
        	StringBuffer destStr = new StringBuffer();
        	destStr.append(str);
        	if( destStr.length() < -1 ) 
        	{
                    for( int i = destStr.length(); i < -1; i++ ) 
                    {
                        destStr.insert(0, "0");
                    }
                }
        
        	// The anchor offset is computed from the whole string width, length * capacity, and
        	// height h.
        	int offset[] = computeAnchorOffset(0, destStr.length()*capacity, h);
     
        	// Without a glyph image the text is drawn plainly in red, at the same anchored
        	// position.
        	if(img == null) 
        	{
                    g.setColor(0xff0000);
                    drawText(g,str, px + offset[0], py + offset[1], 0);
        	    return;
        	}
      
        	for(int i=0; i<destStr.length(); i++)
        	{
                    int index = destStr.charAt(i);
                    
                    // Codes 48..57 ('0'..'9') map to glyphs 0..9: "7" is cut from x = 7*w. Letters
                    // of either case map to glyphs 0..25 from 'a' or 'A'. '.' uses glyph 36, ':'
                    // glyph 11 and '/' glyph 10. Each character advances by capacity = digW +
                    // space.
                    if((index > 47 ) & (index < 58))
                    {
                        index -= 48;
                        drawRegionFlipped(g, img, index*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                    }
                    else
                    {
                    
                        if(((index > 64 ) & (index < 91)) | ((index > 96 ) & (index < 123)))
                        {
                        
                            if((index > 96 ) & (index < 123))
                            {
                                index -= 'a';
                            }
                            else
                            {
                                
                                index -= 'A';
                            }
                            
                            drawRegionFlipped(g, img, index*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                            
                        }
                    
                        if(index == 46) 
                        {
                
                            index = 36;
                            drawRegionFlipped(g, img, 36*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                            
                        }
                    
                        if(index == 58) 
                        {
                    
                            index = 11;
                            drawRegionFlipped(g, img, 11*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                            
                        }
                    
                        if(index == 47)
                        {
                    
                            drawRegionFlipped(g, img, 10*w, 0, w, h, 0, px+i*capacity+offset[0], py+offset[1], 0);
                            
                        }     
                    } 
                    
                }
                
     }

    public static void fillScreen(Graphics g, int color) 
    {
        g.setColor(color);
        // Always fills a fixed 240x340 area, whatever the canvas size.
        g.fillRect(0, 0, 240, 340);
    }
    

    private static byte[] readResourceBytes(String fileName) 
    {
        try 
        {
            DataInputStream dis = openResource("/res/" + fileName);
            int read;
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
             // Reads byte by byte until end of stream. Returns null on any error.
             while( (read = dis.read()) != -1 ) 
             {
                 bOut.write(read);
             }
            // 关闭输入流
            dis.close();
            return bOut.toByteArray();
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
            return null;
        }
    }
    
    
    
    /**  
    *获得int类型的数据  
    *@param byte[] buf 目标数据,int 目标数据偏移量  
    *@return int  是获取到的数据  
    **/  
    private static int readInt32(byte[] buf,int offset){   
       // Big-endian order: bytes 00 00 01 02 give 258.
       return ((buf[offset+0]&0xFF)<<24)  
        |((buf[offset+1]&0xFF)<<16)  
        |((buf[offset+2]&0xFF)<<8)  
        |((buf[offset+3]&0xFF<<0)) ;   
    }  
    
   /** 
     *  加载MUSIC 
     */ 
    final void loadMusicPlayers() 
    {
    	
    	 // A fresh array is made on every call, so players from an earlier call are no longer
    	 // referenced. A track that fails to load leaves its slot null, and the loop continues
    	 // with the next one.
    	 musicPlayers=new Player[musicLocations.length];
        for(int i=0;i<musicPlayers.length;i++) 
        {
            int position = i;
            if(musicPlayers == null ) 
            {
                musicPlayers = new Player[musicLocations.length];
             }
            if(musicPlayers[position] == null ) 
            {
                try 
                {
                    // 根据声音文件的位置获得输入流
                    DataInputStream dis = openResource("/res/" + musicLocations[position]);
                    // 根据不同的声音类型ID，调用Manager封装好的方法将声音数据流转换成可播放的Player
                    String mime = "audio/midi";
                    // The type is chosen by file extension; anything not ending in wav or mp3 is
                    // treated as MIDI.
                    if(musicLocations[position].toLowerCase().endsWith("wav")) 
                    {
                        mime = "audio/x-wav";
                    } 
                    else if(musicLocations[position].toLowerCase().endsWith("mp3")) 
                    {
                        mime = "audio/mpeg";
                    }
                    musicPlayers[position] = Manager.createPlayer(dis, mime);
                    musicPlayers[position].realize();

                } 
                catch(Exception ex) 
                {
                    ex.printStackTrace();
                }
            }
        }
    }

   
  /** 
     * @param musicID 要播放的 MUSIC 的ID 
     * @param count —— 播放MUSIC 的次数，-1 为无限循环
     */ 
    static void playMusic(int musicID,int count) 
    {
    
    	if(musicID > musicLocations.length - 1)
    		return;
    
        if(musicPlayers != null && musicPlayers[musicID] != null) 
        {
            if(currentPlayer != null ) 
            {
                try
                {
                    currentPlayer.stop();
                } 
                
                catch(IllegalStateException ex) 
                {
                    ex.printStackTrace();
                } 
                
                catch(MediaException ex) 
                {
                    ex.printStackTrace();
                }
            }
            // currentPlayer is switched even when music is off, so restoreMusic knows which track
            // to resume later.
            currentPlayer = musicPlayers[musicID];
        }
        
        if(musicIndex == 0)
        	return;
        
        if(musicPlayers != null && currentPlayer != null ) 
        {
            // A track that is already playing is left running rather than restarted.
            if(currentPlayer.getState() == Player.STARTED ) 
            {
                // 当前MUSIC 已经播放，则返回
                return;
            }
            try 
            {
                if(currentPlayer != null) 
                {
                    try 
                    {
                        currentPlayer.stop();
                    } 
                    catch(IllegalStateException ex) 
                    {
                        ex.printStackTrace();
                    } 
                    catch(MediaException ex) 
                    {
                        ex.printStackTrace();
                    }
                }
                currentPlayer = musicPlayers[musicID];
                // MUSIC  的循环次数（形参）
                currentPlayer.setLoopCount(count);
                // 创建MUSIC 的音量控制器
                VolumeControl volumeControl = (VolumeControl)((Controllable)musicPlayers[musicID]).getControl("VolumeControl");
                volumeControl.setLevel(GameSettings.volumeLevel);
                // 开始播放MUSIC 
                currentPlayer.start();
                // 保存MUSIC 的ID
                soundVolume = musicID;
            } 
            catch(Exception ex) 
            {
                ex.printStackTrace();
            }
        }
    }
    
    
   /** 
     * 停止播放MUSIC 
     */ 
    static void stopMusic(int musicID) 
    {
        try 
        {
            if( musicPlayers != null && musicPlayers[musicID] != null ) 
            {
                int state =  musicPlayers[musicID].getState();
                if( state == Player.STARTED ) 
                {
                    // 停止当前MUSIC 的播放
                    musicPlayers[musicID].stop();             
                    //再次播放时是否从头开始播放，如果为0就是从头开始
                   musicPlayers[musicID].setMediaTime(0); 
                }
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
        }
    }
    
  
  /** 
     * 恢复播放MUSIC 
     */ 
    public final void restoreMusic() 
    {
        if(currentPlayer==null)
        	return;
        	
        if(musicIndex == 0) 
        {
            stopMusic(soundVolume);
        } 
        else if(currentPlayer != null && soundVolume == 0 ) 
        {
            // 播放MUSIC
            playMusic(soundVolume, -1);
        }
    }
    

  
    /**
    *加载音效播放器的函数
    **/
    public final void loadEffectPlayer(int Volume ){
    
    	DataInputStream dis = null;
    	try{
    		
    		// Only 0 (thunder) and 1 (shoot) open a stream. Any failure is swallowed, and
    		// loopPlayer keeps its earlier player.
    		if (Volume ==0){
    			
    			dis= openResource("/res/MUSIC/thunder.mp3");
    		}
    		else if (Volume ==1){
    			
    			dis= openResource("/res/MUSIC/shoot.mp3");
    		}
    		
    		loopPlayer= Manager.createPlayer(dis,"audio/mpeg");
		loopPlayer.realize();
		loopPlayer.prefetch();
		
    	}
    	
    	catch (Exception ex){
    	}
    }
   /**
    *从头开始播放音效的函数
    **/
    public final void startEffectPlayer(){
    
    	try{
    		
    		// Stopping and rewinding first makes every call replay the effect from the start.
    		loopPlayer.stop();
    		loopPlayer.setMediaTime(0);
    		
    		//定义控制音量的Control数组
   		 audioControls = ((Controllable)loopPlayer).getControls();
    		
    		// If several controls are VolumeControl, the last one found is used.
    		for(int i=0;i<audioControls.length;i++){
    		
    			if (audioControls[i]instanceof VolumeControl)
    				volumeControl = (VolumeControl)audioControls[i];
    		}
    		
    		currentLevel=GameSettings.volumeLevel;
    		volumeControl.setLevel(currentLevel);
    		
    		// The effect sounds only while music is enabled by both musicIndex and isMusicOn.
    		if (musicIndex != 0 && isMusicOn == true)
    			
    			loopPlayer.start();
    	}
    	
    	catch (Exception ex){
    	}
    	
    }

    //打开资源
    private static DataInputStream openResource(String name)
    {
  
    // A missing resource yields a stream that fails on its first read; callers catch that in their
    // exception handlers.
    return new DataInputStream("QN".getClass().getResourceAsStream(name));   
    }

    //关闭资源
    private static void closeStream(DataInputStream dis)
    {
     
        try 
        {   
        dis.close();
        // A garbage collection is requested right after the stream is closed.
        System.gc();
        }   
        
        catch(Exception e) 
        {
        }
    }

    /*****************************************************************************
     ****************************** 排行榜：开始********************************
     *****************************************************************************/
    /***
     * 从磁盘装入排名纪录
     */
    public final void loadHighScores() 
    {
        // -1 means no rank was reached; otherwise it is the index of the new entry.
        nameLength = -1;
        try 
        {
            // Record 1 holds five ints, then five UTF names. If the store or record is missing,
            // the defaults in scores and names stay.
            RecordStore rs = RecordStore.openRecordStore("zombraid".concat("Top"), true);
            byte[] recordByte = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream( recordByte ); 
            DataInputStream dis = new DataInputStream(bais);   
            for(int i=0;i<scores.length;i++) 
            {
                scores[i]=dis.readInt();
            }
            for(int i=0;i<names.length;i++) 
            {
                names[i]=dis.readUTF();
            }
        } 
        catch( Exception ex ) 
        {
        }
        // 从分数表第一项开始进行分数比较
        for(int i=0; i<scores.length; i++) 
        {
            if(deathCount > scores[i]) 
            {
                // Only a strictly higher deathCount places, so a tie keeps the older entry. The
                // scan goes from first place down, since the table is ordered high to low.
                editing = true;
                nameLength = i;
                break;
            }
        }
        if(editing) 
        {
            cursorCol = 0;
            // 从分数末项开始直到当前项进行分数交换，移动当前项后的所有项并取代前一项
            for(int i=scores.length-1;i>nameLength;i--) 
            {
                int tempValue = scores[i];
                scores[i] = scores[i-1];
                scores[i-1] = tempValue;
                String tempValueName = names[i];
                names[i] = names[i-1];
                names[i-1] = tempValueName;
            }
            scores[nameLength] = deathCount;
        }
    }
    /*****************************************************************************
     ****************************** 排行榜：结束********************************
     *****************************************************************************/
    
         

}
