/**
 * Stand-in for the billing SDK, which is outside code and can't be had here. It charges nothing:
 * every charge answers unpaid (false). Only a test may make it answer paid, through answerPaid.
 */
public final class Billing {
   private static boolean paid;

   public static void init(String appId) {
   }

   /**
    * Answers whether the item was paid for.
    */
   public static boolean charge(int item) {
      return paid;
   }

   /**
    * For tests only: what later charges answer.
    */
   public static void answerPaid(boolean answer) {
      paid = answer;
   }
}
