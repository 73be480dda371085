/*
 * Choosing title entry 7 reaches state 25, where select must end the MIDlet.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
   @Test
   public void confirmEndsMidlet() throws Exception {
      Phone.choose(7);
      assertTrue(Phone.reaches(25, 20));
      Phone.press(-5);
      assertTrue(Phone.ended());
   }
}
