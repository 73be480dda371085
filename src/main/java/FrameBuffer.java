/*
 * Fills the screen with one solid colour through MIDP's Graphics.drawRGB, using a static int
 * buffer that holds only a quarter of a 240 by 320 screen (240 by 80 pixels). fill rewrites that
 * buffer, through the unrolled fillBlock writer, only when the requested colour differs from the
 * one recorded in Globals.lastFillColor. It then draws the same buffer once per horizontal strip,
 * so four draws cover the whole screen from a quarter of the memory. The buffer and its size are
 * static and shared by every caller.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameBuffer {
   private static int width = 240;
   private static int height = 320;
   /**
    * Holds width * (height >> 2) = 240 * 80 = 19200 entries, one strip of the screen; every write
    * in fill stays below this length.
    */
   private static int[] pixels = new int[width * (height >> 2)];

   public static void fill(Graphics graphics, int color, int x, int y, int w, int h) {
      boolean inStrips = false;
      int rows = height >> 2;
      // With the fixed 240 by 320 size, rows is 80 and this test is true, so drawing always goes
      // strip by strip.
      if(height > rows && width == 240) {
         inStrips = true;
      }

      // A second route to strip mode: a buffer smaller than the full screen cannot feed one
      // full-height drawRGB, and 19200 is less than 240 * 320 = 76800.
      if(pixels.length < width * height) {
         inStrips = true;
      }

      // the buffer is only refilled when the color changes
      if(Globals.lastFillColor != color) {
         // Only one strip's worth of pixels is written, 19200, which is also the buffer length.
         int total = width * rows;
         // Rounds down to a multiple of 1000: 19200 becomes 19000, the part the unrolled loop
         // below covers.
         int thousands = total / 1000 * 1000;

         int offset;
         // Each pass writes ten blocks of 100; the nine inner increments plus the header's own
         // step add up to 1000, so with 19000 the loop runs 19 times and stops exactly at offset
         // 19000.
         for(offset = 0; offset < thousands; offset += 100) {
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
            offset += 100;
            fillBlock(offset, color);
         }

         // Adds the whole hundreds left after the thousands: 19000 + 200 / 100 * 100 = 19200, so
         // two more blocks finish the buffer here.
         int hundreds = thousands + (total - thousands) / 100 * 100;

         for(offset = thousands; offset < hundreds; offset += 100) {
            fillBlock(offset, color);
         }

         // Same rounding for tens; with the default size hundreds already equals total, so this
         // loop and the next write nothing.
         int tens = hundreds + (total - hundreds) / 10 * 10;

         for(offset = hundreds; offset < tens; offset += 10) {
            pixels[offset] = color;
            pixels[offset + 1] = color;
            pixels[offset + 2] = color;
            pixels[offset + 3] = color;
            pixels[offset + 4] = color;
            pixels[offset + 5] = color;
            pixels[offset + 6] = color;
            pixels[offset + 7] = color;
            pixels[offset + 8] = color;
            pixels[offset + 9] = color;
         }

         // Single writes cover the last 0 to 9 entries when total is not a multiple of ten.
         for(offset = tens; offset < total; ++offset) {
            pixels[offset] = color;
         }

         // Recorded only after the whole buffer is written, so the next call with the same colour
         // skips the refill.
         Globals.lastFillColor = color;
      }

      if(inStrips) {
         // Draws the same buffer four times at y = 0, 80, 160 and 240, with scanlength width and
         // alpha processing on, so the top byte of color sets its opacity.
         for(int strip = 0; strip < 4; ++strip) {
            graphics.drawRGB(pixels, 0, width, 0, strip * rows, width, rows, true);
         }

      } else {
         // This single call reads width * height entries from the buffer.
         graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
      }
   }

   /**
    * Writes 100 consecutive entries starting at offset; callers must keep offset + 99 below
    * pixels.length, which the rounding in fill ensures.
    */
   private static void fillBlock(int offset, int color) {
      pixels[offset] = color;
      pixels[offset + 1] = color;
      pixels[offset + 2] = color;
      pixels[offset + 3] = color;
      pixels[offset + 4] = color;
      pixels[offset + 5] = color;
      pixels[offset + 6] = color;
      pixels[offset + 7] = color;
      pixels[offset + 8] = color;
      pixels[offset + 9] = color;
      pixels[offset + 10] = color;
      pixels[offset + 11] = color;
      pixels[offset + 12] = color;
      pixels[offset + 13] = color;
      pixels[offset + 14] = color;
      pixels[offset + 15] = color;
      pixels[offset + 16] = color;
      pixels[offset + 17] = color;
      pixels[offset + 18] = color;
      pixels[offset + 19] = color;
      pixels[offset + 20] = color;
      pixels[offset + 21] = color;
      pixels[offset + 22] = color;
      pixels[offset + 23] = color;
      pixels[offset + 24] = color;
      pixels[offset + 25] = color;
      pixels[offset + 26] = color;
      pixels[offset + 27] = color;
      pixels[offset + 28] = color;
      pixels[offset + 29] = color;
      pixels[offset + 30] = color;
      pixels[offset + 31] = color;
      pixels[offset + 32] = color;
      pixels[offset + 33] = color;
      pixels[offset + 34] = color;
      pixels[offset + 35] = color;
      pixels[offset + 36] = color;
      pixels[offset + 37] = color;
      pixels[offset + 38] = color;
      pixels[offset + 39] = color;
      pixels[offset + 40] = color;
      pixels[offset + 41] = color;
      pixels[offset + 42] = color;
      pixels[offset + 43] = color;
      pixels[offset + 44] = color;
      pixels[offset + 45] = color;
      pixels[offset + 46] = color;
      pixels[offset + 47] = color;
      pixels[offset + 48] = color;
      pixels[offset + 49] = color;
      pixels[offset + 50] = color;
      pixels[offset + 51] = color;
      pixels[offset + 52] = color;
      pixels[offset + 53] = color;
      pixels[offset + 54] = color;
      pixels[offset + 55] = color;
      pixels[offset + 56] = color;
      pixels[offset + 57] = color;
      pixels[offset + 58] = color;
      pixels[offset + 59] = color;
      pixels[offset + 60] = color;
      pixels[offset + 61] = color;
      pixels[offset + 62] = color;
      pixels[offset + 63] = color;
      pixels[offset + 64] = color;
      pixels[offset + 65] = color;
      pixels[offset + 66] = color;
      pixels[offset + 67] = color;
      pixels[offset + 68] = color;
      pixels[offset + 69] = color;
      pixels[offset + 70] = color;
      pixels[offset + 71] = color;
      pixels[offset + 72] = color;
      pixels[offset + 73] = color;
      pixels[offset + 74] = color;
      pixels[offset + 75] = color;
      pixels[offset + 76] = color;
      pixels[offset + 77] = color;
      pixels[offset + 78] = color;
      pixels[offset + 79] = color;
      pixels[offset + 80] = color;
      pixels[offset + 81] = color;
      pixels[offset + 82] = color;
      pixels[offset + 83] = color;
      pixels[offset + 84] = color;
      pixels[offset + 85] = color;
      pixels[offset + 86] = color;
      pixels[offset + 87] = color;
      pixels[offset + 88] = color;
      pixels[offset + 89] = color;
      pixels[offset + 90] = color;
      pixels[offset + 91] = color;
      pixels[offset + 92] = color;
      pixels[offset + 93] = color;
      pixels[offset + 94] = color;
      pixels[offset + 95] = color;
      pixels[offset + 96] = color;
      pixels[offset + 97] = color;
      pixels[offset + 98] = color;
      pixels[offset + 99] = color;
   }
}
