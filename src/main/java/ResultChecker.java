/**
 * Runnable that charges the owner's chargeItem through Billing, sets owner.dialogStep to 1 on
 * success or 2 on failure, then resets Globals.chargeState to 0.
 */
final class ResultChecker implements Runnable {
   private final GameCanvas owner;

   ResultChecker(GameCanvas owner) {
      this.owner = owner;
   }

   public final void run() {
      int item = this.owner.chargeItem;
      if(Billing.charge(item)) {
         this.owner.dialogStep = 1;
         System.out.println("成功");
      } else {
         this.owner.dialogStep = 2;
         System.out.println("失败");
      }

      Globals.chargeState = 0;
   }
}
