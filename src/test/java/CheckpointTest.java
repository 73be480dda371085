import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Level 1's checkpoint saves the game and goes on to the next level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheckpointTest {
   private static int savedHealth;

   @BeforeClass
   public static void play() throws Exception {
      Phone.playLevelOne();
   }

   private static Object screen() throws Exception {
      return Phone.get(MIDletBridge.getCurrentMIDlet(), "canvas");
   }

   private static Object player() throws Exception {
      return Phone.get("GameCanvas", "player");
   }

   /** Killing level 1's zombie reaches GAME_SAVE: state 20 saves, then level 2 loads. */
   @Test
   public void a1CheckpointSavesThenNextLevelLoads() throws Exception {
      assertEquals(false, Phone.call(screen(), "hasSaveGame", 1));
      Phone.press(53);
      assertTrue(Phone.reaches(20, 10));
      savedHealth = (Integer)Phone.get(player(), "offsetX");
      assertTrue(Phone.waitFor(screen(), "statusText", ((String[])Phone.get("GameCanvas", "labels"))[20], 10));
      assertEquals(true, Phone.call(screen(), "hasSaveGame", 1));
      assertTrue(Phone.waitFor("GameCanvas", "levelNumber", 2, 30));
      assertTrue(Phone.reaches(3, 30));
   }
}
