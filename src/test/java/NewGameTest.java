import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** New game, in the order a player meets it: name entry, then level 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
   private static Object screen() throws Exception {
      return Phone.get(MIDletBridge.getCurrentMIDlet(), "canvas");
   }

   private static Object player() throws Exception {
      return Phone.get("GameCanvas", "player");
   }

   /** The crosshair starts on the letter R; three shots pick R, R, R, and the next finishes. */
   @Test
   public void a1NameEntryTakesShotLettersThenStartsLevelOne() throws Exception {
      Phone.choose(0);
      assertTrue(Phone.reaches(3, 60));
      assertTrue(Phone.waitFor("GameCanvas", "currentMode", 5, 10));
      assertTrue(Phone.waitFor(Phone.actor("board"), "hitMask", (short)1, 10));
      for(int shot = 0; shot < 3; ++shot) {
         Phone.press(53);
      }
      assertArrayEquals(new String[]{"R", "R", "R"}, (String[])Phone.get(screen(), "nameSlots"));
      assertEquals(true, Phone.get(screen(), "hasThirdTile"));
      Phone.press(53);
      assertTrue(Phone.waitFor("GameCanvas", "levelNumber", 1, 20));
      assertTrue(Phone.reaches(3, 30));
   }

   @Test
   public void a2DialogueAndChoiceMenuAnswerKeys() throws Exception {
      assertTrue(Phone.waitFor(screen(), "dialogueVisible", true, 10));
      assertEquals("老兵", Phone.get(screen(), "speakerName"));
      Phone.press(53);
      assertEquals(false, Phone.get(screen(), "dialogueVisible"));
      assertTrue(Phone.waitFor(screen(), "dropItemList", Phone.SET, 5));
      Phone.press(-2);
      assertEquals(1, Phone.get(screen(), "menuIndex"));
      Phone.press(53);
      assertEquals(null, Phone.get(screen(), "dropItemList"));
      Object variables = Phone.get("GameCanvas", "globalEffectList");
      String[] answer = null;
      for(int index = 0; index < (Integer)Phone.call(variables, "size"); ++index) {
         String[] variable = (String[])Phone.call(variables, "get", index);
         if(variable[0].equals("ans")) {
            answer = variable;
         }
      }
      assertEquals("1", answer[1]);
   }

   /** A shot on the zombie under the crosshair kills it; then the keys aim and switch aim mode. */
   @Test
   public void a3ShotKillsEnemyAndKeysAim() throws Exception {
      assertTrue(Phone.waitFor("GameCanvas", "currentMode", 5, 5));
      Object zombie = Phone.actor("z1");
      assertTrue(Phone.waitFor(zombie, "hitMask", (short)1, 10));
      Phone.press(53);
      assertTrue((Integer)Phone.get(zombie, "offsetX") <= 0);
      assertEquals(10, Phone.get(screen(), "score"));
      // the kill ends level 1; aiming is tried in the next level
      assertTrue(Phone.waitFor("GameCanvas", "levelNumber", 2, 30));
      assertTrue(Phone.reaches(3, 30));
      int x = (Integer)Phone.get(player(), "screenX");
      int y = (Integer)Phone.get(player(), "screenY");
      Phone.press(51);
      assertTrue((Integer)Phone.get(player(), "screenX") > x);
      assertTrue((Integer)Phone.get(player(), "screenY") < y);
      x = (Integer)Phone.get(player(), "screenX");
      Phone.press(52);
      assertTrue((Integer)Phone.get(player(), "screenX") < x);
      Phone.press(42);
      assertEquals(true, Phone.get(screen(), "isFlashing"));
      Phone.press(42);
      assertEquals(false, Phone.get(screen(), "isFlashing"));
      Phone.press(35);
      assertEquals(true, Phone.get(screen(), "burstActive"));
   }

   /** Each zombie attacks once it has walked its range; level 1's script set full health first. */
   @Test
   public void a4EnemyAttackTakesHealth() throws Exception {
      for(int wait = 0; wait < 200 && (Integer)Phone.get(player(), "offsetX") >= 1024; ++wait) {
         Thread.sleep(100);
      }
      assertTrue((Integer)Phone.get(player(), "offsetX") < 1024);
   }
}
