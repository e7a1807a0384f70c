/*
 * Singleton that loads images and resource streams from a skin directory chosen by screen size,
 * falling back to each parent directory in turn when a resource is missing. setSkinSize fixes the
 * directory; until it is called the path is null and only the root is searched.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SkinLoader {
   private static SkinLoader instance = new SkinLoader();
   private String skinPath;

   public static SkinLoader getInstance() {
      return instance;
   }

   private SkinLoader() {
   }

   public final Image getImage(String resource) {
      return loadImage(skinPath, resource);
   }

   /**
    * For skin path "/s/240x320" and "a.png" it tries "/s/240x320/a.png", then "/s/a.png", then
    * "/a.png". The empty path has no slash, so the search stops and null is returned.
    */
   private Image loadImage(String path, String resource) {
      Image image = null;
      String resourcePath = joinPath(path, resource);
      if(resourcePath != null) {
         try {
            // An IOException leaves image null, and the search moves on to the parent directory.
            image = Image.createImage(resourcePath);
         } catch (IOException e) {
         }
         if (image != null) {
            return image;
         }

         int lastSlashPos;
         if (path != null && (lastSlashPos = path.lastIndexOf('/')) >= 0 && lastSlashPos < path.length()) {
            String parentDir = path.substring(0, lastSlashPos);
            return loadImage(parentDir, resource);
         }
      }

      return null;
   }

   public final InputStream getResourceStream(String resource) {
      return openStream(skinPath, resource);
   }

   private InputStream openStream(String path, String resource) {
      String resourcePath = joinPath(path, resource);
      if(resourcePath != null) {
         InputStream in;
         if((in = SkinLoader.class.getResourceAsStream(resourcePath)) != null) {
            return in;
         }

         // retry one directory up

         int lastSlashPos;
         if (path != null && (lastSlashPos = path.lastIndexOf('/')) >= 0 && lastSlashPos < path.length()) {
            String parentDir = path.substring(0, lastSlashPos);
            return openStream(parentDir, resource);
         }
      }

      return null;
   }

   public final void setSkinSize(int width, int height) {
      this.skinPath = "/mobitv_skin/" + width + "x" + height;
   }

   /**
    * A null resource gives null, which both loaders treat as not found. A missing leading slash is
    * added to the directory, and a blank directory is left out.
    */
   private static String joinPath(String directory, String resource) {
      if(resource == null) {
         return null;
      } else {
         StringBuffer path = new StringBuffer();
         if(directory != null && directory.trim().length() > 0) {
            if(!directory.startsWith("/")) {
               path.append("/");
            }
            path.append(directory);
         }

         if(!resource.startsWith("/")) {
            // separator before the resource name
            path.append("/");
         }

         path.append(resource);
         return path.toString();
      }
   }
}
