import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {
   /** 是 opens the operator's page and ends the MIDlet. */
   @Test
   public void yesVisitsPageAndEndsMidlet() throws Exception {
      Phone.choose(2);
      // 31 is the more-games question.
      assertTrue(Phone.reaches(31, 20));
      Phone.press(-5);
      assertTrue(Phone.ended());
   }
}
