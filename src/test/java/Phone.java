import java.io.File;
import java.lang.reflect.Method;

import org.microemu.Injected;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * The phone for tests: MicroEmulator's 240x320 device, started once in the test JVM, and the
 * game's classes loaded as the emulator loads a MIDlet's, so that their resource reads find the
 * game's files.
 */
final class Phone {
   private static MIDletClassLoader loader;

   static synchronized Class<?> load(String name) throws Exception {
      if(loader == null) {
         Headless.main(new String[]{"--resizableDevice", "240", "320"});
         loader = new MIDletClassLoader(Phone.class.getClassLoader());
         loader.disableClassPreporcessing(Injected.class);
         loader.addURL(new File("target/classes").toURI().toURL());
         MIDletResourceLoader.classLoader = loader;
      }
      return loader.loadClass(name);
   }

   /** Calls a public method by name on a game object. */
   static Object call(Object target, String name, Object... args) throws Exception {
      for(Method method : target.getClass().getMethods()) {
         if(method.getName().equals(name) && method.getParameterCount() == args.length) {
            return method.invoke(target, args);
         }
      }
      throw new NoSuchMethodException(name);
   }
}
