/*
 * Runs two charges against the stubbed Billing, which answers unpaid, so both pass through state
 * 228 to 227. Neither may raise a purchase count or bodyArmorBuys. Both start from level 1 play,
 * which is set up once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** MicroEmulator sends no SMS, so every purchase ends unpaid at "发送失败" (227). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
   @BeforeClass
   public static void play() throws Exception {
      Phone.playLevelOne();
   }

   private static int count(String item) throws Exception {
      return (Integer)Phone.get(Phone.get("GameScreen", item), "count");
   }

   @Test
   public void a1ShopArmourIsRefused() throws Exception {
      // Right soft in play opens the shop, state 29. Down then select picks its second entry,
      // state 224, and left soft starts the send.
      Phone.press(-7);
      assertTrue(Phone.reaches(29, 5));
      Phone.press(-2);
      Phone.press(-5);
      assertTrue(Phone.reaches(224, 5));
      Phone.press(-6);
      assertTrue(Phone.reaches(228, 5));
      assertTrue(Phone.reaches(227, 15));
      assertEquals(0, count("clothesItem"));
      assertEquals(0, Phone.get("GameCanvas", "bodyArmorBuys"));
      Phone.press(-7);
      assertTrue(Phone.reaches(29, 5));
      Phone.press(-7);
      assertTrue(Phone.reaches(3, 5));
   }

   /** After the trial's play frames the run loop asks for the full game; the send fails. */
   @Test
   public void a2FullGamePromptIsRefused() throws Exception {
      // unusedCounter is private static, so it is set through reflection to one below frameStart;
      // the run loop then shows state 221 within a few seconds.
      Field played = Phone.load("GameScreen").getDeclaredField("unusedCounter");
      played.setAccessible(true);
      played.setInt(null, (Integer)Phone.get("GameScreen", "frameStart") - 1);
      assertTrue(Phone.reaches(221, 5));
      Phone.press(-6);
      assertTrue(Phone.reaches(228, 5));
      assertTrue(Phone.reaches(227, 15));
      assertEquals(0, count("openItem"));
      // Left soft on the failure screen goes back to the prompt, and right soft there leaves for
      // the title, state 2.
      Phone.press(-6);
      assertTrue(Phone.reaches(221, 5));
      Phone.press(-7);
      assertTrue(Phone.reaches(2, 5));
   }
}
