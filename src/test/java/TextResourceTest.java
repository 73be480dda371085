/*
 * Loads /qy under the name n73 and checks its frame pair, both flags, ten non-empty segments and
 * the description's prefix.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextResourceTest {
   /** Reads /qy as GameScreen's constructor does. */
   @Test
   public void configKeepsTheFullGamePurchaseRequired() throws Exception {
      Object desc = Phone.load("TextResource").getConstructor(String.class, String.class)
            .newInstance("/qy", "n73");
      int start = (Integer)Phone.call(desc, "getStartFrame");
      assertNotEquals(0, start);
      // Integer division: start 100 and end 250 give 2 and pass, while any end below a positive
      // start gives 0 and fails.
      assertTrue((Integer)Phone.call(desc, "getEndFrame") / start >= 1);
      assertFalse((Boolean)Phone.call(desc, "isFlagB"));
      assertFalse((Boolean)Phone.call(desc, "isFlagD"));
      for(int segment = 0; segment < 10; ++segment) {
         assertFalse(((String)Phone.call(desc, "getSegment", segment)).isEmpty());
      }
      assertTrue(((String)Phone.call(desc, "getDescription")).startsWith("http://localhost/"));
      // The result of these two getters is not checked, so only a thrown exception fails the test.
      Phone.call(desc, "getBodyLine", 1);
      Phone.call(desc, "getCaptionLine", 1);
   }
}
