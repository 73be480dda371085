import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/** The level scripts' engine: a section's lines, each its opcode then its fields, run as a level's loading runs them. */
public class ScriptTest {
   /** A loop (opcode 12) on loopRuns<3, its body adding 1 to loopRuns and loopBody, and its end (13). */
   @Test
   public void loopRunsItsBodyUntilTheConditionHolds() throws Exception {
      // While loopRuns<3 the body runs for loopRuns 0, 1 and 2: three passes, leaving both
      // variables at "3".
      String[][] lines = {{"5", "loopRuns", "0"}, {"5", "loopBody", "0"}, {"12", "loopRuns<3"},
            {"7", "loopRuns=loopRuns+1"}, {"7", "loopBody=loopBody+1"}, {"13"}, {"11"}};
      Object section = Phone.load("ObjectList").getConstructor().newInstance();
      for(String[] fields : lines) {
         Object line = section.getClass().getConstructor().newInstance();
         for(String field : fields) {
            Phone.call(line, "add", field);
         }
         Phone.call(section, "add", line);
      }
      ((Hashtable<String, Object>)Phone.get("GameCanvas", "imageCache")).put("[loop]", section);
      Object screen = Phone.screen();
      Phone.call(screen, "switchScript", "loop");
      // Steps at most 100 times, stopping once currentMode is 5.
      for(int step = 0; step < 100 && !Phone.get("GameCanvas", "currentMode").equals(5); ++step) {
         Phone.call(screen, "stepScript");
      }
      assertEquals("3", Phone.variable("loopRuns"));
      assertEquals("3", Phone.variable("loopBody"));
   }
}
