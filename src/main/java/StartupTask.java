/**
 * Switches the owner to the loading state (21) when built, then does the load on its own thread.
 * The page constructor hands a page index to onStateChanged. The level constructor instead reads
 * and runs a named script, stepping and redrawing it until currentMode is 5 again.
 */
final class StartupTask implements Runnable {
   private int pageIndex;
   public Thread worker;
   private final GameCanvas owner;

   public StartupTask(GameCanvas owner, int pageIndex, int loadMode, boolean loadFlag) {
      this.owner = owner;
      owner.switchState(21);
      owner.refresh();
      this.pageIndex = pageIndex;
      owner.isLoadingScreen = true;
      owner.loadMode = loadMode;
      owner.loadFlag = loadFlag;
      owner.scrollX = 0;
   }

   public StartupTask(GameCanvas owner, String levelName, int mode, boolean loadFlag) {
      this.owner = owner;
      owner.switchState(21);
      owner.refresh();
      owner.currentLevel = levelName;
      // -1 marks a level load, which run() checks to take the script branch.
      this.pageIndex = -1;
      owner.isLoadingScreen = true;
      owner.loadMode = 3;
      owner.loadFlag = loadFlag;
      owner.scrollX = 0;
      ++GameCanvas.sceneIndex;
      System.out.println("关数" + GameCanvas.sceneIndex);
   }

   public final void startWorker() {
      this.worker = new Thread(this);
      this.worker.start();
   }

   public final void run() {
      try {
         // Sleeps 20 ms first; an interrupt is ignored and loading goes on.
         Thread.sleep(20L);
      } catch (Exception e) {
      }

      if(this.pageIndex != -1) {
         this.owner.onStateChanged(this.pageIndex);
      } else {
         GameCanvas.currentMode = 5;
         String level = this.owner.readScript(this.owner.currentLevel);
         this.owner.switchScript(level);
         this.owner.setMode(3);

         // Ticks and renders until currentMode returns to 5.
         while(GameCanvas.currentMode != 5) {
            this.owner.stepScript();
            this.owner.refresh();
         }
      }

      // The loading screen is cleared here only if scrollX, zeroed in the constructor, has reached
      // 120 by now.
      if(this.owner.scrollX == 120) {
         this.owner.isLoadingScreen = false;
      }

   }
}
