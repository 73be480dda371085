import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1's checkpoint saves, the next level ends the game, health 0 is game over, and continue loads the save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheckpointTest {
   /**
    * Filled by a1 and checked by a4. NAME_ASCENDING keeps that order, and each test carries on
    * from the game state the test before it left.
    */
   private static int savedHealth;
   private static int savedDamage;

   @BeforeClass
   public static void play() throws Exception {
      Phone.playLevelOne();
   }

   /** Level 1's first zombie attacks and runs off; play goes on, and the next wave brings another. */
   @Test
   public void a0LeftZombieIsFollowedByTheNextWave() throws Exception {
      Object first = Phone.actor("z1");
      // Waits up to 300 × 100 ms = 30 s until z1 exists again and is a different actor from the
      // first one.
      for(int wait = 0; wait < 300 && (Phone.actor("z1") == null || Phone.actor("z1") == first); ++wait) {
         Thread.sleep(100);
      }
      Object next = Phone.actor("z1");
      assertTrue(next != null && next != first);
      // 1024 is the full health that level 1's script gives, so anything lower means the zombie
      // hit.
      assertTrue((Integer)Phone.get(Phone.player(), "hp") < 1024);
      assertTrue(Phone.waitFor(next, "hitMask", (short)1, 10));
   }

   /** Killing level 1's zombie, also one of a later wave, reaches GAME_SAVE: state 20 saves health, damage, armour and score, then level 2 loads. */
   @Test
   public void a1CheckpointSavesThenNextLevelLoads() throws Exception {
      // Assumes no slot-1 save exists yet, so the later true can only come from this checkpoint.
      assertEquals(false, Phone.call(Phone.screen(), "hasSaveGame", 1));
      // the damage doubled, as the Eagle doubles it, and armour bought
      savedDamage = 2 * (Integer)Phone.get(Phone.player(), "damage");
      Phone.set(Phone.player(), "damage", savedDamage);
      Phone.set("GameCanvas", "bodyArmorBuys", 3);
      // 53 is the 5 key, which fires at the zombie under the crosshair.
      Phone.press(53);
      assertTrue(Phone.reaches(20, 10));
      // Read after state 20, so this is the health the save should hold for a4.
      savedHealth = (Integer)Phone.get(Phone.player(), "hp");
      assertTrue(Phone.waitFor(Phone.screen(), "statusText", ((String[])Phone.get("GameCanvas", "labels"))[20], 10));
      assertEquals(true, Phone.call(Phone.screen(), "hasSaveGame", 1));
      assertTrue(Phone.waitFor("GameCanvas", "levelNumber", 2, 30));
      assertTrue(Phone.reaches(3, 30));
   }

   /** Level 2 ends with GAME_END: the score upload is charged through Billing, which refuses; then the story scrolls. */
   @Test
   public void a2EndingShowsRefusedUploadThenStory() throws Exception {
      assertTrue(Phone.waitFor(Phone.screen(), "scoreDialog", true, 40));
      // a key pressed while the screen still loads is dropped, so select is pressed until it is taken
      for(int tries = 0; tries < 10 && (Integer)Phone.get(Phone.screen(), "dialogStep") == 0; ++tries) {
         Phone.press(-5);
      }
      assertTrue(Phone.waitFor(Phone.screen(), "dialogStep", 2, 10));
      // Right soft closes the score dialog.
      Phone.press(-7);
      assertEquals(false, Phone.get(Phone.screen(), "scoreDialog"));
      assertTrue(Phone.reaches(19, 20));
      assertTrue(Phone.reaches(2, 60));
   }

   /** A new game goes straight to level 1 now; with no health left it fades into game over. */
   @Test
   public void a3NoHealthEndsInGameOverThenTitle() throws Exception {
      Phone.choose(0);
      assertTrue(Phone.reaches(3, 30));
      // level 1's script gives full health once it runs; then the health is taken
      assertTrue(Phone.waitFor(Phone.player(), "hp", 1024, 10));
      // Health is set straight to 0 rather than waiting for zombie hits.
      Phone.set(Phone.player(), "hp", 0);
      assertTrue(Phone.reaches(18, 30));
      // keys wait until the picture has fallen over the whole screen
      assertTrue(Phone.waitFor(Phone.screen(), "gameOverY", 320, 10));
      Phone.press(53);
      assertTrue(Phone.reaches(2, 20));
   }

   /** Continue, offered now that a save exists, loads the saved script, health, damage, armour and score. */
   @Test
   public void a4ContinueResumesSavedLevel() throws Exception {
      // Cleared first, so reaching 2 can only come from the loaded save.
      Phone.set("GameCanvas", "levelNumber", 0);
      Phone.choose(1);
      assertTrue(Phone.waitFor("GameCanvas", "levelNumber", 2, 30));
      assertTrue(Phone.reaches(3, 30));
      assertEquals(true, Phone.get("GameScreen", "gameStarted"));
      assertEquals(savedHealth, Phone.get("GameCanvas", "savedHealth"));
      assertEquals(savedDamage, Phone.get(Phone.player(), "damage"));
      assertEquals(3, Phone.get("GameCanvas", "bodyArmorBuys"));
      // 10 is the score of a1's single kill, as saved.
      assertEquals(10, Phone.get(Phone.screen(), "score"));
   }
}
