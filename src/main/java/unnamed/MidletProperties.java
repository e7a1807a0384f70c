/*
 * Builds the application settings from resource files and then from MIDlet descriptor properties,
 * and writes changed settings to persistent storage. create sets the shared fallback, loads each
 * file in list order, and finally applies the listed descriptor keys, so each later source
 * overrides an earlier one for the same key. setStringProperty and setBoolean need storage to be
 * assigned first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class MidletProperties extends AppProperties {
   private MIDlet midlet;
   public RecordStoreMap storage;

   public static MidletProperties create(MIDlet midlet, String[] fileList, AppProperties defaults, String[] keys) {
      MidletProperties app = new MidletProperties();
      app.midlet = midlet;
      AppProperties.fallback = defaults;

      for(int i = 0; i != fileList.length; ++i) {
         // A missing file is skipped; a parse error propagates out of create.
         app.loadResource(fileList[i]);
      }

      if(keys != null && keys.length > 0) {
         for(int i = 0; i < keys.length; ++i) {
            String value = midlet.getAppProperty(keys[i]);
            if(value != null) {
               app.setProperty(keys[i], value);
            }
         }
      }

      return app;
   }

   /**
    * Resolves the file through SkinLoader, so a copy in the skin directory wins over one in a
    * parent directory. The stream is closed even when parsing throws.
    */
   public final void loadResource(String filePath) {
      try {
         if(filePath == null) {
            return;
         }

         InputStream in;
         if((in = SkinLoader.getInstance().getResourceStream(filePath)) != null) {
            try {
               load(in);
            } finally {
               in.close();
            }

            return;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   protected MidletProperties() {
   }

   public final void flush() throws IOException {
      if(storage == null) {
         return;
      } else {
         if(storage.hasPendingChanges()) {
            storage.flush();
         }
      }
   }

   public final void setBoolean(String key, boolean value) {
      setStringProperty(key, toFlag(value));
   }

   public final void setStringProperty(String key, String value) {
      if(storage != null) {
         storage.setProperty(key, value);
         // Passing null also resets the in-memory setting to the descriptor's value for that key.
         if(value == null) {
            setProperty(key, midlet.getAppProperty(key));
         }
      } else {
         throw new IllegalStateException("Must open persistent storage first");
      }
   }

   // passes checked exceptions on without declaring them
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
