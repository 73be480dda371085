/**
 * Static values shared between classes.
 */
final class Globals {
   /**
    * The color FrameBuffer's buffer was last filled with.
    */
   static int lastFillColor;
   /**
    * Set while a charge is under way; ResultChecker resets it to 0 when the charge ends.
    */
   static int chargeState;
}
