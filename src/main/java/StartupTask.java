/**
 * Shows the loading state at once, then does the loading work on a separate thread.
 */
final class StartupTask implements Runnable {
   private int pageIndex;
   public Thread worker;
   private final Game owner;

   public StartupTask(Game owner, int pageIndex, int loadMode, boolean loadFlag) {
      this.owner = owner;
      owner.setState(21);
      owner.render();
      this.pageIndex = pageIndex;
      owner.loading = true;
      owner.loadMode = loadMode;
      owner.loadFlag = loadFlag;
      owner.loadProgress = 0;
   }

   /**
    * The level-name variant sets pageIndex to -1, which run() uses to choose level loading. It
    * always forces load mode 3 and ignores the mode argument.
    */
   public StartupTask(Game owner, String levelName, int mode, boolean loadFlag) {
      this.owner = owner;
      owner.setState(21);
      owner.render();
      owner.levelName = levelName;
      this.pageIndex = -1;
      owner.loading = true;
      owner.loadMode = 3;
      owner.loadFlag = loadFlag;
      owner.loadProgress = 0;
      ++Game.levelCount;
      System.out.println("关数" + Game.levelCount);
   }

   public final void startWorker() {
      this.worker = new Thread(this);
      this.worker.start();
   }

   public final void run() {
      try {
         // A short sleep gives the loading screen a chance to appear before the heavy work starts.
         Thread.sleep(20L);
      } catch (Exception e) {
         ;
      }

      if(this.pageIndex != -1) {
         this.owner.loadPage(this.pageIndex);
      } else {
         Game.loadState = 5;
         String level = this.owner.readLevel(this.owner.levelName);
         this.owner.buildLevel(level);
         this.owner.setLoadStage(3);

         // Ticks and renders until loadState returns to 5.
         while(Game.loadState != 5) {
            this.owner.tick();
            this.owner.render();
         }
      }

      // Loading is only marked finished when progress has reached exactly 120.
      if(this.owner.loadProgress == 120) {
         this.owner.loading = false;
      }

   }
}
