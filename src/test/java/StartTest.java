import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
   /** Logos, the intro CG on a first launch, then the title menu with its first entry chosen. */
   @Test
   public void firstStartPlaysIntroThenShowsTitleMenu() throws Exception {
      assertTrue(Phone.reaches(2, 180));
      assertEquals(0, Phone.get("GameCanvas", "actionState"));
   }

   /** Once the intro has been seen, a new start asks whether to watch it again (state 23). */
   @Test
   public void laterStartAsksWhetherToWatchIntro() throws Exception {
      assertTrue(Phone.reaches(2, 180));
      // A second GameScreen reads the saved cgSeen afresh.
      Canvas screen = (Canvas)Phone.load("GameScreen").getConstructor().newInstance();
      Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(screen);
      // the hidden first screen pauses (state 9); a new start begins with the logos, state 0
      assertTrue(Phone.reaches(9, 10));
      // Stage 0 makes the game start again from the logos.
      Phone.load("GameCanvas").getField("stage").setInt(null, 0);
      // The intro played when the game first booted, so the flag is already saved as 1.
      assertEquals((byte)1, Phone.get(screen, "cgSeen"));
      assertTrue(Phone.reaches(23, 30));
   }
}
