/*
 * Checks the title menu, state 2, and each screen it opens. Every test ends back at the title, so
 * the next one can start there. The cursor is GameCanvas's static actionState, read through
 * cursor().
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleMenuTest {
   private static int cursor() throws Exception {
      return (Integer)Phone.get("GameCanvas", "actionState");
   }

   @Test
   public void cursorWrapsAndSkipsEntriesWithoutSave() throws Exception {
      assertTrue(Phone.reaches(2, 180));
      // Down presses first bring the cursor to entry 0, wherever an earlier test left it.
      while(cursor() != 0) {
         Phone.press(-2);
      }
      // With no save, down goes from 0 to 2 and from 2 to 4, skipping 1 and 3, then wraps from 7
      // to 0. Up from 0 wraps back to 7.
      for(int expected : new int[]{2, 4, 5, 6, 7, 0}) {
         Phone.press(-2);
         assertEquals(expected, cursor());
      }
      Phone.press(-1);
      assertEquals(7, cursor());
      Phone.press(-1);
      assertEquals(6, cursor());
   }

   @Test
   public void volumeStepsByElevenAndBackReturns() throws Exception {
      Phone.choose(4);
      assertTrue(Phone.reaches(5, 20));
      // Each right press adds 11, so two give start+22, and one left press takes it back to
      // start+11.
      int start = (Byte)Phone.get("GameScreen", "volumeLevel");
      Phone.press(-4);
      Phone.press(-4);
      assertEquals(start + 22, (byte)Phone.get("GameScreen", "volumeLevel"));
      Phone.press(-3);
      assertEquals(start + 11, (byte)Phone.get("GameScreen", "volumeLevel"));
      Phone.press(-7);
      assertTrue(Phone.reaches(2, 20));
   }

   @Test
   public void controlsHelpShowsKeysAndBackReturns() throws Exception {
      Phone.choose(5);
      assertTrue(Phone.reaches(7, 20));
      Object screen = Phone.screen();
      String[] lines = (String[])Phone.get(screen, "menuTexts");
      assertEquals("-操作说明-", lines[0]);
      // Up at the top of the help text leaves textScroll at 0.
      Phone.press(-1);
      assertEquals(0, Phone.get(screen, "textScroll"));
      Phone.press(-7);
      assertTrue(Phone.reaches(2, 20));
   }

   @Test
   public void aboutShowsTextSplitOnCaret() throws Exception {
      Phone.choose(6);
      assertTrue(Phone.reaches(8, 20));
      Object screen = Phone.screen();
      // Label 26, split at every caret, must match helpTexts line for line.
      String about = ((String[])Phone.get("GameCanvas", "labels"))[26];
      assertArrayEquals(about.split("\\^"), (String[])Phone.get(screen, "helpTexts"));
      Phone.press(-7);
      assertTrue(Phone.reaches(2, 20));
   }

   @Test
   public void moreGamesAndExitReturnOnBack() throws Exception {
      Phone.choose(2);
      assertTrue(Phone.reaches(31, 20));
      Phone.press(-7);
      assertTrue(Phone.reaches(2, 20));
      Phone.choose(7);
      assertTrue(Phone.reaches(25, 20));
      Phone.press(-7);
      assertTrue(Phone.reaches(2, 20));
   }

   @Test
   public void hiddenScreenPausesAndRightSoftResumes() throws Exception {
      assertTrue(Phone.reaches(2, 180));
      // pauseApp is called on the MIDlet directly; state 9 follows, and right soft then returns to
      // the title.
      Phone.call(MIDletBridge.getCurrentMIDlet(), "pauseApp");
      assertTrue(Phone.reaches(9, 5));
      Phone.press(-7);
      assertTrue(Phone.reaches(2, 5));
   }
}
