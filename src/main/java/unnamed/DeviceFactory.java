/*
 * Lazily creates one shared helper per device feature and caches it in a static field. Each getter
 * probes for platform classes by name and creates a matching implementation by name through
 * reflection. A paired loaded flag is set before the attempt, so detection runs at most once even
 * when it yields null, and callers must handle a null result. The getters are synchronized on the
 * class, so two first calls cannot both probe.
 */
package unnamed;

import device.BacklightNokia;
import device.Sms;

public abstract class DeviceFactory {

   private static Sms sms;
   private static boolean smsLoaded;
   private static BacklightNokia backlight;
   private static boolean backlightLoaded;
   private static Checkable fullscreen;
   private static boolean fullscreenLoaded;
   private static NetworkDevice network;
   private static boolean networkLoaded;

   private DeviceFactory() {   
   }

   /**
    * Any Throwable, including ClassNotFoundException and linkage errors, counts as absent.
    */
   public static boolean isClassAvailable(String className) {
      try {
         return Class.forName(className) != null;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Returns null if the class is missing, cannot be instantiated with a no-argument constructor,
    * or its constructor throws.
    */
   public static Object newInstanceOf(String className) {
      try {
         Class type;
         return (type = Class.forName(className)) != null?type.newInstance():null;
      } catch (Throwable e) {
         return null;
      }
   }

   public static synchronized Sms getSms() {
      initSms();
      return sms;
   }

   /**
    * Returns the same Sms instance as getSms, typed as a Job.
    */
   public static synchronized Job getSmsService() {
      initSms();
      return sms;
   }

   private static void initSms() {
      // smsLoaded is set before construction, so if the Sms constructor throws, later calls return
      // null without retrying.
      if(sms == null && !smsLoaded) {
         smsLoaded = true;
         sms = new Sms();
      }
   }

   public static synchronized BacklightNokia getBacklight() {
      if(backlight == null && !backlightLoaded) {
         backlightLoaded = true;
         // Branches are tried in order and the first platform found wins; within a branch, a
         // second implementation is tried when the first cannot be created.
         if(isClassAvailable("com.sprintpcs.util.Location")) {
            backlight = (BacklightNokia)newInstanceOf("device.BacklightSprint");
            if (backlight == null) {
               backlight = (BacklightNokia)newInstanceOf("device.BacklightSprintMobiEnabled");
            }
         } else if(isClassAvailable("com.nokia.mid.ui.DeviceControl")) {
            backlight = (BacklightNokia)newInstanceOf("device.BacklightNokia");
         } else if(isClassAvailable("com.motorola.funlight.FunLight")) {
            backlight = (BacklightNokia)newInstanceOf("device.BacklightMotorola");
            if(backlight == null) {
               backlight = (BacklightNokia)newInstanceOf("device.BacklightMotoAltImpl");
            }
         } else if (isClassAvailable("net.rim.device.api.system.Backlight")) {
            backlight = (BacklightNokia)newInstanceOf("device.BacklightBlackBerry");
         }
      }

      return backlight;
   }

   public static synchronized Checkable getFullscreen() {
      if(fullscreen == null && !fullscreenLoaded) {
         fullscreenLoaded = true;
         if (isClassAvailable("com.sprintpcs.util.Location")) {
            fullscreen = (Checkable)newInstanceOf("device.FullscreenSprint");
         }
      }

      return fullscreen;
   }

   public static synchronized NetworkDevice getNetwork() {
      if(network == null && !networkLoaded) {
         networkLoaded = true;
         if(isClassAvailable("com.sprintpcs.lcdui.SecondaryCanvas")) {
            network = (NetworkDevice)newInstanceOf("device.NetworkSprint");
         } else if(isClassAvailable("com.nokia.mid.commdb.IAPTable")) {
            network = (NetworkDevice)newInstanceOf("device.NetworkNokia");
         } else if (isClassAvailable("net.rim.device.api.servicebook.ServiceBook")) {
            network = (NetworkDevice)newInstanceOf("device.NetworkBlackBerry");
         }
      }

      return network;
   }
}
