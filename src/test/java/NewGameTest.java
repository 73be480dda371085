import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, in the order a player meets it: name entry, then level 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
   /** The crosshair starts on the letter R; three shots pick R, R, R, and the next finishes. */
   @Test
   public void a1NameEntryTakesShotLettersThenStartsLevelOne() throws Exception {
      Phone.choose(0);
      assertTrue(Phone.reaches(3, 60));
      assertTrue(Phone.waitFor("GameCanvas", "currentMode", 5, 10));
      // hitMask is a short, so the value must be a short to pass the equals check.
      assertTrue(Phone.waitFor(Phone.actor("board"), "hitMask", (short)1, 10));
      for(int shot = 0; shot < 3; ++shot) {
         // Each 5 press shoots the letter under the crosshair, here R three times.
         Phone.press(53);
      }
      assertArrayEquals(new String[]{"R", "R", "R"}, (String[])Phone.get(Phone.screen(), "nameSlots"));
      assertEquals(true, Phone.get(Phone.screen(), "hasThirdTile"));
      // The fourth shot finishes the name.
      Phone.press(53);
      assertTrue(Phone.waitFor("GameCanvas", "levelNumber", 1, 20));
      assertTrue(Phone.reaches(3, 30));
   }

   @Test
   public void a2DialogueAndChoiceMenuAnswerKeys() throws Exception {
      assertTrue(Phone.waitFor(Phone.screen(), "dialogueVisible", true, 10));
      assertEquals("老兵", Phone.get(Phone.screen(), "speakerName"));
      Phone.press(53);
      assertEquals(false, Phone.get(Phone.screen(), "dialogueVisible"));
      assertTrue(Phone.waitFor(Phone.screen(), "dropItemList", Phone.SET, 5));
      // Down moves the choice cursor from 0 to 1, and 5 then takes that answer into ans.
      Phone.press(-2);
      assertEquals(1, Phone.get(Phone.screen(), "menuIndex"));
      Phone.press(53);
      assertEquals(null, Phone.get(Phone.screen(), "dropItemList"));
      assertEquals("1", Phone.variable("ans"));
   }

   /** A shot on the zombie under the crosshair kills it; then the keys aim and switch aim mode. */
   @Test
   public void a3ShotKillsEnemyAndKeysAim() throws Exception {
      assertTrue(Phone.waitFor("GameCanvas", "currentMode", 5, 5));
      Object zombie = Phone.actor("z1");
      assertTrue(Phone.waitFor(zombie, "hitMask", (short)1, 10));
      Phone.press(53);
      // A single shot brings hp to 0 or below.
      assertTrue((Integer)Phone.get(zombie, "hp") <= 0);
      assertEquals(10, Phone.get(Phone.screen(), "score"));
      // the kill ends level 1; aiming is tried in the next level
      assertTrue(Phone.waitFor("GameCanvas", "levelNumber", 2, 30));
      assertTrue(Phone.reaches(3, 30));
      int x = (Integer)Phone.get(Phone.player(), "screenX");
      int y = (Integer)Phone.get(Phone.player(), "screenY");
      // 51 is the 3 key, which aims up and to the right: x grows, and y shrinks because screen y
      // runs downward.
      Phone.press(51);
      assertTrue((Integer)Phone.get(Phone.player(), "screenX") > x);
      assertTrue((Integer)Phone.get(Phone.player(), "screenY") < y);
      x = (Integer)Phone.get(Phone.player(), "screenX");
      // 52 is the 4 key, which aims left.
      Phone.press(52);
      assertTrue((Integer)Phone.get(Phone.player(), "screenX") < x);
      // 42 (*) toggles flashing, so two presses give true and then false.
      Phone.press(42);
      assertEquals(true, Phone.get(Phone.screen(), "isFlashing"));
      Phone.press(42);
      assertEquals(false, Phone.get(Phone.screen(), "isFlashing"));
      // 35 (#) starts a burst.
      Phone.press(35);
      assertEquals(true, Phone.get(Phone.screen(), "burstActive"));
   }

   /** Each zombie attacks once it has walked its range; level 1's script set full health first. */
   @Test
   public void a4EnemyAttackTakesHealth() throws Exception {
      // Waits up to 200 × 100 ms = 20 s for the first hit.
      for(int wait = 0; wait < 200 && (Integer)Phone.get(Phone.player(), "hp") >= 1024; ++wait) {
         Thread.sleep(100);
      }
      assertTrue((Integer)Phone.get(Phone.player(), "hp") < 1024);
   }
}
