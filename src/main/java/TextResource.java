/*
 * Loads one text record from a resource: length-prefixed encoded strings, four one-byte flags and
 * a separator count, read in a fixed order into fields. Some strings are parsed as numbers and
 * others are kept as text. Body and caption may hold several newline-separated variants, from
 * which wrapText and phoneModelIndex pick the one for a handset model. The last string is split on
 * '|' into segments whose bounds getSegment uses. An IOException stops loading and leaves unread
 * fields at their defaults.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextResource {
   private String headline;
   private String body;
   private String caption;
   private int startFrame;
   private int endFrame;
   private boolean flagA;
   private boolean flagB;
   private String extra;
   private String label;
   private String description;
   private boolean flagC;
   private boolean flagD;
   private int frameCount;
   public String segmentText;
   public short[] segmentStart;
   public short[] segmentEnd;
   private byte separatorCount;

   public TextResource() {
   }

   public TextResource(String path, String model) {
      try {
         // The resource is resolved through String's Class, so a relative path would be looked up
         // beside java.lang; paths need a leading '/'. A missing resource gives null here, and the
         // first read then throws NullPointerException, which the IOException catch does not
         // handle.
         InputStream input = path.getClass().getResourceAsStream(path);
         DataInputStream stream = new DataInputStream(input);
         // each string is a two-byte length followed by two shifted bytes per character
         int length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         byte[] bytes = new byte[length];
         stream.readFully(bytes);
         StringBuffer buffer = new StringBuffer();

         int index;
         for(index = 0; index < length; index += 2) {
            // Each byte pair makes one char: the high byte is the first byte minus 7, and the low
            // byte is the second plus 9 wrapped to 0 to 255; e.g. 0x08 and 0x37 give high 1 and
            // low 0x40, char 0x0140.
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         this.label = new String(buffer);
         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         this.extra = new String(buffer);
         // Each flag is one byte and is true only for exactly 1; 2 or any other value reads as
         // false.
         this.flagA = stream.readUnsignedByte() == 1;
         this.flagB = stream.readUnsignedByte() == 1;
         this.flagC = stream.readUnsignedByte() == 1;
         this.flagD = stream.readUnsignedByte() == 1;
         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         String text;
         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         // An empty string leaves startFrame at 0; a non-numeric one throws NumberFormatException,
         // which the IOException catch does not handle.
         if(!(text = new String(buffer)).equals("")) {
            this.startFrame = Integer.parseInt(text);
         }

         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         if(!(text = new String(buffer)).equals("")) {
            this.endFrame = Integer.parseInt(text);
         }

         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         this.body = new String(buffer);
         String[] lines;
         // A width of 1000 in a small plain proportional font (64, 0, 8) is wide enough that lines
         // split mostly at newlines; the variant for the model is looked up only when there are
         // several and the model's index is in range.
         if(!this.body.equals("") && this.body != null
               && (lines = wrapText(this.body, 1000, Font.getFont(64, 0, 8), '\n')).length > 1
               && phoneModelIndex(model) < lines.length) {
            this.getBodyForModel(model);
         }

         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         this.caption = new String(buffer);
         if(!this.caption.equals("") && this.caption != null) {
            // headline takes the model's line when the caption has several lines and the index is
            // in range, and the first line otherwise; an empty caption leaves headline null.
            lines = wrapText(this.caption, 1000, Font.getFont(64, 0, 8), '\n');
            if(lines.length > 1 && phoneModelIndex(model) < lines.length) {
               this.headline = this.getCaptionForModel(model);
            } else {
               this.headline = lines[0];
            }
         }

         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         new String(buffer);
         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         if(!(text = new String(buffer)).equals("")) {
            Integer.parseInt(text);
         }

         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         if(!(text = new String(buffer)).equals("")) {
            this.frameCount = Integer.parseInt(text);
         }

         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         this.description = new String(buffer);
         // Signed byte giving the number of '|' separators, which sizes both bound arrays at
         // separatorCount + 1; the text must not hold more bars than that, or the writes below run
         // past the arrays.
         this.separatorCount = stream.readByte();
         length = (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
         this.segmentStart = new short[this.separatorCount + 1];
         this.segmentEnd = new short[this.separatorCount + 1];
         bytes = new byte[length];
         stream.readFully(bytes);
         buffer = new StringBuffer();

         for(index = 0; index < length; index += 2) {
            buffer.append((char)(((bytes[index] & 255) - 7 << 8) + ((bytes[index + 1] & 255) + 9 & 255)));
         }

         this.segmentText = new String(buffer);
         // record the bounds of every '|'-separated segment
         byte segment = 0;
         short start = -1;

         // Walks length / 2 characters. At each '|' (124), the segment before it runs from start +
         // 1 to position - 1, and start moves to the bar. For "ab|c", the bar at 2 gives segment 0
         // = 0..1, and the tail then gives segment 1 = 3..3.
         for(short position = 0; position < length >> 1; ++position) {
            if(buffer.charAt(position) == 124) {
               this.segmentStart[segment] = (short)(start + 1);
               this.segmentEnd[segment] = (short)(position - 1);
               ++segment;
               start = position;
            }
         }

         // The text after the last bar, or all of it when there is no bar, closes the final
         // segment at the last character.
         this.segmentStart[segment] = (short)(start + 1);
         this.segmentEnd[segment] = (short)((length >> 1) - 1);
         stream.close();
      } catch (IOException e) {
      }

   }

   public int getFrameCount() {
      return this.frameCount;
   }

   public boolean isFlagC() {
      return this.flagC;
   }

   public boolean isFlagD() {
      return this.flagD;
   }

   /**
    * Re-wraps body on each call; line must be below the number of lines, or
    * ArrayIndexOutOfBoundsException is thrown.
    */
   public String getBodyLine(int line) {
      return wrapText(this.body, 1000, Font.getFont(64, 0, 8), '\n')[line];
   }

   /**
    * Unlisted models map to 0, so they get the first line.
    */
   public String getBodyForModel(String model) {
      String[] lines = wrapText(this.body, 1000, Font.getFont(64, 0, 8), '\n');
      return lines[phoneModelIndex(model)];
   }

   public String getCaptionLine(int line) {
      return wrapText(this.caption, 1000, Font.getFont(64, 0, 8), '\n')[line];
   }

   public String getCaptionForModel(String model) {
      String[] lines = wrapText(this.caption, 1000, Font.getFont(64, 0, 8), '\n');
      return lines[phoneModelIndex(model)];
   }

   public int getStartFrame() {
      return this.startFrame;
   }

   public int getEndFrame() {
      return this.endFrame;
   }

   public boolean isFlagB() {
      return this.flagB;
   }

   public String getExtra() {
      return this.extra;
   }

   public String getSegment(int segment) {
      // segmentEnd is inclusive, hence the + 1; an empty segment, as between "||", has end = start
      // - 1 and yields "".
      return this.segmentText.substring(this.segmentStart[segment], this.segmentEnd[segment] + 1);
   }

   public String getDescription() {
      return this.description;
   }

   public String getHeadline() {
      return this.headline;
   }

   /**
    * Maps a handset model name, case-insensitively, to the index 0 to 49 of its variant line;
    * names with two spellings share an index, and any name not listed returns 0, the same as
    * n7210.
    */
   public static int phoneModelIndex(String model) {
      model = model.toLowerCase();
      if(model.equals("n7210")) {
         return 0;
      } else if(model.equals("n7260")) {
         return 1;
      } else if(model.equals("n6101")) {
         return 2;
      } else if(model.equals("n7610")) {
         return 3;
      } else if(model.equals("qd")) {
         return 4;
      } else if(model.equals("n7370")) {
         return 5;
      } else if(model.equals("n73")) {
         return 6;
      } else if(!model.equals("n6230i") && !model.equals("n6230")) {
         if(model.equals("n5500")) {
            return 8;
         } else if(model.equals("n3650")) {
            return 9;
         } else if(model.equals("e62")) {
            return 10;
         } else if(model.equals("5800xm")) {
            return 11;
         } else if(model.equals("c650")) {
            return 12;
         } else if(model.equals("l6")) {
            return 13;
         } else if(model.equals("v600")) {
            return 14;
         } else if(model.equals("e398")) {
            return 15;
         } else if(model.equals("k1")) {
            return 16;
         } else if(model.equals("l7")) {
            return 17;
         } else if(model.equals("e680")) {
            return 18;
         } else if(model.equals("e6")) {
            return 19;
         } else if(model.equals("e2")) {
            return 20;
         } else if(model.equals("v8")) {
            return 21;
         } else if(model.equals("k300")) {
            return 22;
         } else if(model.equals("k506")) {
            return 23;
         } else if(!model.equals("k700c") && !model.equals("k700")) {
            if(model.equals("s700")) {
               return 25;
            } else if(!model.equals("k790") && !model.equals("k790c")) {
               if(!model.equals("w958") && !model.equals("w958c")) {
                  if(model.equals("x108")) {
                     return 28;
                  } else if(model.equals("e108")) {
                     return 29;
                  } else if(model.equals("e258")) {
                     return 30;
                  } else if(model.equals("d508")) {
                     return 31;
                  } else if(model.equals("d608")) {
                     return 32;
                  } else if(model.equals("p318")) {
                     return 33;
                  } else if(model.equals("w629")) {
                     return 34;
                  } else if(model.equals("x800")) {
                     return 35;
                  } else if(model.equals("mx6")) {
                     return 36;
                  } else if(model.equals("s1")) {
                     return 37;
                  } else if(model.equals("kg90n")) {
                     return 38;
                  } else if(model.equals("kg70")) {
                     return 39;
                  } else if(model.equals("kg90")) {
                     return 40;
                  } else if(model.equals("kg77")) {
                     return 41;
                  } else if(model.equals("p908")) {
                     return 42;
                  } else if(model.equals("a760")) {
                     return 43;
                  } else if(model.equals("a668")) {
                     return 44;
                  } else if(model.equals("v878")) {
                     return 45;
                  } else if(model.equals("v800")) {
                     return 46;
                  } else if(model.equals("s9")) {
                     return 47;
                  } else if(model.equals("el71")) {
                     return 48;
                  } else {
                     return model.equals("e767")?49:0;
                  }
               } else {
                  return 27;
               }
            } else {
               return 26;
            }
         } else {
            return 24;
         }
      } else {
         return 7;
      }
   }

   /**
    * Splits text into lines at each '\n' and wherever one more character would make the line wider
    * than maxWidth in font; empty text gives a zero-length array.
    */
   public static String[] wrapText(String text, int maxWidth, Font font, char separator) {
      Vector lines = new Vector();
      int start = 0;
      int length = text.length();

      while(start < length) {
         // A newline at a line start adds an empty line, so "a\n\nb" gives "a", "", "b", while a
         // trailing newline adds nothing.
         if(text.charAt(start) == 10) {
            lines.addElement("");
            ++start;
         } else {
            boolean broken = false;

            // count starts at 1, so each line holds at least its first character even if that
            // alone exceeds maxWidth, which keeps start advancing.
            for(int count = 1; start + count < length; ++count) {
               if(text.charAt(start + count) == 10) {
                  lines.addElement(text.substring(start, start + count));
                  start += count + 1;
                  broken = true;
                  break;
               }

               // Measures the line with one more character; on overflow the line ends before that
               // character, and the next line starts with it.
               if(font.charsWidth(text.toCharArray(), start, count + 1) > maxWidth) {
                  lines.addElement(text.substring(start, start + count));
                  start += count;
                  broken = true;
                  break;
               }
            }

            // No newline or overflow before the end, so the rest of the text is the last line.
            if(!broken) {
               lines.addElement(text.substring(start));
               break;
            }
         }
      }

      String[] result = new String[lines.size()];

      for(int line = 0; line < result.length; ++line) {
         result[line] = (String)lines.elementAt(line);
      }

      return result;
   }
}
