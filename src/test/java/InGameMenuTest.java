/*
 * Drives the in-game menu on the one emulated game all test classes share. The class-wide setup
 * plays into level 1. Tests run in name order, and each one opens the menu from play and leaves it
 * by right soft, so the next test starts from play, state 3. Only the last test leaves play, for
 * the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Left soft in play opens the in-game menu (state 10); left and right move its cursor. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
   @BeforeClass
   public static void play() throws Exception {
      Phone.playLevelOne();
      // aim away from the zombies: every select key also fires when play resumes
      Phone.press(55);
      assertEquals(true, Phone.get("GameScreen", "gameStarted"));
   }

   /**
    * Waits for play, then left soft must give state 10. Each right press (-4) moves the cursor one
    * entry, and actionState must then equal the entry, which holds only if the menu opens with the
    * cursor on entry 0.
    */
   private static void open(int entry) throws Exception {
      assertTrue(Phone.reaches(3, 20));
      Phone.press(-6);
      assertTrue(Phone.reaches(10, 5));
      for(int step = 0; step < entry; ++step) {
         Phone.press(-4);
      }
      assertEquals(entry, Phone.get("GameCanvas", "actionState"));
   }

   @Test
   public void a1ResumeAndRightSoftReturnToPlay() throws Exception {
      open(0);
      Phone.press(-5);
      assertTrue(Phone.reaches(3, 5));
      open(0);
      Phone.press(-7);
      assertTrue(Phone.reaches(3, 5));
   }

   @Test
   public void a2VolumeStepsAndBackReturnsToMenu() throws Exception {
      open(1);
      Phone.press(-5);
      assertTrue(Phone.reaches(26, 20));
      // One right press raises the static volumeLevel by 11 and one left press (-3) takes it back,
      // so it reads start+11 and then start.
      int start = (Byte)Phone.get("GameScreen", "volumeLevel");
      Phone.press(-4);
      assertEquals(start + 11, (byte)Phone.get("GameScreen", "volumeLevel"));
      Phone.press(-3);
      assertEquals(start, (byte)Phone.get("GameScreen", "volumeLevel"));
      Phone.press(-7);
      assertTrue(Phone.reaches(10, 5));
      // The first right soft returns to the menu, state 10. This second one leaves the menu for
      // play, so the next test's open finds state 3.
      Phone.press(-7);
   }

   @Test
   public void a3HelpAndBackReturnsToMenu() throws Exception {
      open(2);
      Phone.press(-5);
      assertTrue(Phone.reaches(27, 20));
      Phone.press(-7);
      assertTrue(Phone.reaches(10, 5));
      Phone.press(-7);
   }

   /** Back in the "返回主菜单？" question stays in the game; 5 goes to the title without saving. */
   @Test
   public void a4QuitAsksThenReturnsToTitle() throws Exception {
      open(3);
      Phone.press(-5);
      assertEquals(true, Phone.get(Phone.screen(), "confirmQuit"));
      // Right soft dismisses the question but keeps state 10 and clears confirmQuit. Select asks
      // again, and 53, the '5' key, answers it.
      Phone.press(-7);
      assertEquals(10, Phone.get("GameCanvas", "stage"));
      assertEquals(false, Phone.get(Phone.screen(), "confirmQuit"));
      Phone.press(-5);
      Phone.press(53);
      assertTrue(Phone.reaches(2, 20));
      assertEquals(false, Phone.get("GameScreen", "gameStarted"));
      // hasSaveGame(1) must stay false after this quit.
      assertEquals(false, Phone.call(Phone.screen(), "hasSaveGame", 1));
   }
}
