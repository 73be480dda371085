import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for tests: the game started once in the 240x320 keypad device (emulator/device), as
 * the emulator starts a MIDlet, with its classes reached through the MIDlet's class loader.
 */
final class Phone {
   private static ClassLoader loader;

   /**
    * The first call boots the emulator. Every later call, from any test class, reuses it, so all
    * tests share one running game. Classes come from the MIDlet's loader, so the statics read are
    * the game's own.
    */
   static synchronized Class<?> load(String name) throws Exception {
      if(loader == null) {
         Headless.main(new String[]{"--resizableDevice", "240", "320", "--device", "device/keypad.xml", "MyMidlet"});
         loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
      }
      return loader.loadClass(name);
   }

   /** A field of a game object, or a static one when target is a class name. */
   static Object get(Object target, String name) throws Exception {
      // A String target is always taken as a class name, so a String can't be used as an instance
      // target.
      Class<?> type = target instanceof String ? load((String)target) : target.getClass();
      // Walks up the superclasses so that inherited private fields are found too. A field in a
      // subclass hides one of the same name further up.
      for(; type != null; type = type.getSuperclass()) {
         try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof String ? null : target);
         } catch (NoSuchFieldException e) {
         }
      }
      throw new NoSuchFieldException(name);
   }

   /** Waits up to the given seconds for GameCanvas.stage to reach the state. */
   static boolean reaches(int stage, int seconds) throws Exception {
      return waitFor("GameCanvas", "stage", stage, seconds);
   }

   /** Presses and releases a key as the phone's keypad does, a few frames apart. */
   static void press(int keyCode) throws Exception {
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      display.keyPressed(keyCode);
      // The waits let the game loop see the press and the release in separate frames.
      Thread.sleep(200);
      display.keyReleased(keyCode);
      Thread.sleep(200);
   }

   /** Sets a field of a game object, or a static one when target is a class name. */
   static void set(Object target, String name, Object value) throws Exception {
      Class<?> type = target instanceof String ? load((String)target) : target.getClass();
      for(; type != null; type = type.getSuperclass()) {
         try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target instanceof String ? null : target, value);
            return;
         } catch (NoSuchFieldException e) {
         }
      }
      throw new NoSuchFieldException(name);
   }

   /** Marks a value that waitFor takes as "anything but null". */
   static final Object SET = new Object();

   /** Waits up to the given seconds for a field of a game object, or a static one, to hold the value. */
   static boolean waitFor(Object target, String name, Object value, int seconds) throws Exception {
      // The 1000L keeps seconds × 1000 in long arithmetic, so it can't overflow int.
      for(long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
         Object now = get(target, name);
         // equals needs the same boxed type as the field. For a short field (short)1 matches, but
         // a plain 1 is an Integer and never does.
         if(value == SET ? now != null : value == null ? now == null : value.equals(now)) {
            return true;
         }
         Thread.sleep(100);
      }
      // On timeout, prints the stage and the last value so a failure can be traced.
      System.out.println("waited for " + name + " = " + value + ", stage " + get("GameCanvas", "stage") + ": " + get(target, name));
      return false;
   }

   /** Waits for the title menu, moves its cursor down to the entry and selects it. */
   static void choose(int entry) throws Exception {
      // 180 s leaves time for the logos and the intro.
      if(!reaches(2, 180)) {
         throw new AssertionError("no title menu");
      }
      // Entries the menu skips are never reached, so eight presses without a match end the wait.
      for(int step = 0; (Integer)get("GameCanvas", "actionState") != entry; ++step) {
         if(step == 8) {
            throw new AssertionError("no title entry " + entry);
         }
         press(-2);
      }
      press(-5);
   }

   /** The game's canvas, GameScreen, as the MIDlet shows it. */
   static Object screen() throws Exception {
      return get(MIDletBridge.getCurrentMIDlet(), "canvas");
   }

   /** The crosshair, the player actor. */
   static Object player() throws Exception {
      return get("GameCanvas", "player");
   }

   /** The game's actor with the given name, or null. */
   static Object actor(String name) throws Exception {
      Object screen = screen();
      // spriteCount is read again on each pass, since actors come and go while the loop runs.
      for(int index = 0; index < (Integer)call(screen, "spriteCount"); ++index) {
         Object sprite = call(screen, "getActor", index);
         if(name.equals(get(sprite, "name"))) {
            return sprite;
         }
      }
      return null;
   }

   /** The value of a script variable, or null. */
   static String variable(String name) throws Exception {
      Object variables = get("GameCanvas", "globalEffectList");
      for(int index = 0; index < (Integer)call(variables, "size"); ++index) {
         // Each variable is a String[] holding its name and then its value.
         String[] variable = (String[])call(variables, "get", index);
         if(variable[0].equals(name)) {
            return variable[1];
         }
      }
      return null;
   }

   /** Starts a new game, shoots a name and answers level 1's dialogue and choice: play is on. */
   static void playLevelOne() throws Exception {
      choose(0);
      if(!reaches(3, 60) || !waitFor(actor("board"), "hitMask", (short)1, 10)) {
         throw new AssertionError("no name entry");
      }
      // Three shots pick letters and the fourth finishes the name.
      for(int shot = 0; shot < 4; ++shot) {
         press(53);
      }
      Object screen = screen();
      if(!waitFor("GameCanvas", "levelNumber", 1, 20) || !waitFor(screen, "dialogueVisible", true, 40)) {
         throw new AssertionError("no level 1");
      }
      press(53);
      // The result is ignored; the next press answers the choice either way.
      waitFor(screen, "dropItemList", SET, 5);
      press(53);
      if(!waitFor("GameCanvas", "currentMode", 5, 5) || !waitFor(actor("z1"), "hitMask", (short)1, 10)) {
         throw new AssertionError("level 1 script did not settle");
      }
   }

   /** Waits up to ten seconds for the MIDlet to end: the emulator then runs its launcher, or none. */
   static boolean ended() throws Exception {
      for(int wait = 0; wait < 100; ++wait) {
         Object midlet = MIDletBridge.getCurrentMIDlet();
         // A MIDlet from another class loader is the emulator's launcher, which runs once the game
         // has ended.
         if(midlet == null || midlet.getClass().getClassLoader() != loader) {
            return true;
         }
         Thread.sleep(100);
      }
      return false;
   }

   /** Calls a public method by name on a game object. */
   static Object call(Object target, String name, Object... args) throws Exception {
      // Takes the first public method with a matching name and argument count, so overloads of the
      // same arity are ambiguous. int arguments are boxed and unboxed by invoke.
      for(Method method : target.getClass().getMethods()) {
         if(method.getName().equals(name) && method.getParameterCount() == args.length) {
            return method.invoke(target, args);
         }
      }
      throw new NoSuchMethodException(name);
   }
}
