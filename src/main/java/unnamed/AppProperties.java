/*
 * Parses a text of key/value lines and copies the keys it recognises into static fields that the
 * rest of the program reads as settings. load splits the stream into entries, skipping blank
 * characters and '#' comment lines, and hands each trimmed key and value to setProperty.
 * setProperty matches the key against a fixed list, converts the value with parseNumber or
 * isTruthy and stores it. A key it does not know is passed on to the static fallback instance.
 * Because every setting is static, all instances, including the fallback, read and write the same
 * values, and a later call overwrites an earlier one.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Instances carry no state of their own: every field below is static, so a value set through any
 * instance is seen by all, and each field keeps its initial default until a matching key is
 * loaded.
 */
public class AppProperties {
   public static String videoMicrocode;
   public static String canvas;
   public static String premiumPackage;
   /**
    * canvasWidth and canvasHeight stay 0 unless canvas_width and canvas_height are loaded.
    */
   public static int canvasWidth = 0;
   public static int canvasHeight = 0;
   public static int softKeyLeft = -6;
   public static int softKeyRight = -7;
   public static int softKeyCenter = Integer.MAX_VALUE;
   public static int clearKeyCode = -8;
   public static int videoOffsetY = 0;
   public static boolean mediaHideOnClose = false;
   public static boolean useInputStreamAvailable = true;
   public static String muteType = "standard";
   /**
    * setProperty compares keys against this field rather than a literal, so assigning it before
    * loading changes which key sets ignorePauseApp.
    */
   public static String ignorePauseAppKey = "ignorePauseApp";
   public static boolean muteApiSyncedWithVolumeKeys = true;
   public static boolean volumeApiSilentAtZeroLevel = true;
   public static boolean deviceUnmuteOnStart;
   public static boolean keyEventOnVolumeChange;
   public static boolean requiresRewindToResume = false;
   public static int memoryThreshold = 100000;
   public static boolean softkeyPaintingOnExitFix = false;
   public static boolean removeInteractivityOnMiniguide = false;
   public static boolean customKeyCodes = false;
   public static boolean useCancelNow = false;
   public static boolean exitToWapCanAccommodateNetworkRequests;
   public static boolean exitToWapCanResumeSafely = true;
   public static boolean deferStreamStart;
   public static boolean joinOnMediaPlaybackThreadHangs;
   public static boolean ignoreFullScreenBackground = true;
   public static boolean doNotCallMuteOnPause = false;
   public static boolean disableMute = false;
   // receives every key not handled here
   public static AppProperties fallback;
   public static boolean ignorePauseApp = false;
   public static boolean enableExternalCanvasSongInfo = true;
   public static boolean pausePlayerOnDeviceUnavailable = false;
   public static boolean cleanupOnShutdown = true;
   public static boolean supportFullScreen;
   public static boolean supportMultipleDimensions;
   public static int canvasPointerOffsetY = 0;
   public static int timeToFlickSingleRow = 800;
   public static boolean selectedListItemShouldScroll = true;
   public static boolean enableDataWarning = true;
   public static boolean enableSendToFriend = true;
   public static boolean enableHelpUrl = false;
   public static boolean enableWelcomeMovie = true;
   public static boolean enablePreloadHelpAlternateTranslationText = false;
   public static boolean enableOutOfBandWebserviceForChunks = false;
   public static boolean enableSetMuteOnResume = true;
   public static boolean fullScreenResetVolume;
   public static boolean enableClippedRepaint = true;
   public static boolean forceBackLightOn = false;
   public static boolean forceSideKeyVolumeAdjustment = false;

   /**
    * Reads entries until the end of the stream; a null stream is ignored. Each entry is a key
    * ending at the first ':' or '=', then a value ending at a line break, both trimmed, so "  a =
    * 1 " gives key "a" and value "1". The stream is not closed here.
    */
   public final void load(InputStream source) throws IOException {
      if(source == null) {
         return;
      }

      Reader reader = new CharReader(new InputStreamReader(new BufferedInput(source)));
      StringBuffer buffer = new StringBuffer();

      while(true) {
         int ch;
         // Line breaks and spaces between entries are skipped; a tab is not, so it starts the next
         // key and is only removed later by trim.
         do {
            ch = reader.read();
         } while(ch == '\r' || ch == '\n' || ch == ' ');

         String key;
         // A '#' comment runs to the next line break; readChar throws EOFException when the '#' is
         // the last character of the stream.
         if(ch == '#') {
            // it's a comment
            skipUntil(readChar(reader), reader, "\n\r");
         } else {
            // End of input is accepted only here, between entries; running out inside an entry
            // throws from readChar instead.
            if(ch == -1) {
               break;
            }

            // The key runs to the first ':' or '=' and may span line breaks, since neither is a
            // delimiter here; a key with no ':' or '=' before the end of input reaches readChar on
            // -1 and throws EOFException.
            readToken((char)ch, reader, buffer, ":=");
            // The key must be copied out of buffer here, because the next readToken clears and
            // refills the same buffer.
            key = buffer.toString().trim();
            // readToken has already consumed the ':' or '='; readChar takes the next character and
            // starts the value with it, so "a=" followed by a line break gives an empty value,
            // because that first character is already a delimiter.
            readToken((char)readChar(reader), reader, buffer, "\n\r");
            String value = buffer.toString().trim();
            // Anything setProperty throws, such as NumberFormatException from parseNumber, ends
            // the whole load, and later entries are not read.
            setProperty(key, value);
         }
      }
   }

   /**
    * Fills buffer from ch until a delimiter or end of input and returns the character that stopped
    * it, or -1 at the end. The stopping delimiter has been read from the reader but is not
    * appended.
    */
   private static int readToken(int ch, Reader reader, StringBuffer buffer, String delimiters) throws IOException {
      buffer.setLength(0);

      while(ch != -1 && delimiters.indexOf(ch) == -1) {
         if(ch == '\\') {
            // escape sequence after a backslash
            ch = readChar(reader);
            // An escaped character is appended without the delimiter test, so "a\:b=1" yields key
            // "a:b". \0, \n and \r become control characters, \\ becomes a backslash, and any
            // other escaped character stands for itself. A backslash as the last character makes
            // readChar throw EOFException.
            switch(ch) {
               case '0':
                  ch = 0;
                  break;
               case '\\':
                  ch = '\\';
                  break;
               case 'n':
                  ch = '\n';
                  break;
               case 'r':
                  ch = '\r';
                  break;
               default:
                  break;
            }
         }

         buffer.append((char)ch);
         ch = reader.read();
      }

      return ch;
   }

   /**
    * Advances until a delimiter or end of input and returns the character that stopped it.
    */
   private static char skipUntil(char ch, Reader reader, String delimiters) throws IOException {
      while(ch != '\uffff' && delimiters.indexOf(ch) == -1) {
         ch = (char)reader.read();
      }

      return ch;
   }

   /**
    * Reads decimal, or hex after a lowercase "0x" prefix: "0x1F" gives 31, "-6" gives -6, and null
    * or "" gives 0. Anything else that Integer.parseInt rejects, including "0X1F" or "0x" alone,
    * throws NumberFormatException.
    */
   public static int parseNumber(String text) {
      return text != null && text.length() >= 1?(text.length() > 2 && text.charAt(0) == '0' && text.charAt(1) == 'x'?Integer.parseInt(text.substring(2), 16):Integer.parseInt(text)):0;
   }

   /**
    * Only the first character after trimming counts: "true", "T1" and "1" are true, while "yes",
    * "false" and "0" are false. null or "" give false.
    */
   public static boolean isTruthy(String input) {
      if(input == null || input.length() <= 0) {
         return false;
      }

      char initialChar = input.trim().charAt(0);
      if(initialChar == 'T' || initialChar == 't' || initialChar == '1') {
         return true;
      }

      return false;
   }

   /**
    * Produces "T" or "F", which isTruthy reads back as true and false.
    */
   public static String toFlag(boolean value) {
      return value?"T":"F";
   }

   /**
    * Tests the key against each known name in turn and stops at the first match. An unknown key is
    * passed to fallback, or dropped when fallback is null. Numbers go through parseNumber, flags
    * through isTruthy, and text is stored as given.
    */
   public void setProperty(String key, String value) {
      if("video_microcode".equals(key)) {
         videoMicrocode = value;
         return;
      }

      if("apn_name".equals(key)) {
         // apn_name is ignored
         return;
      }

      if("video_offset_y".equals(key)) {
         videoOffsetY = parseNumber(value);
         return;
      }

      if("canvas".equals(key)) {
         canvas = value;
         return;
      }

      if("softKeyCode_left".equals(key)) {
         softKeyLeft = parseNumber(value);
         return;
      }

      if("softKeyCode_right".equals(key)) {
         softKeyRight = parseNumber(value);
         return;
      }

      if("softKeyCode_center".equals(key)) {
         softKeyCenter = parseNumber(value);
         return;
      }

      if("clearKeyCode".equals(key)) {
         clearKeyCode = parseNumber(value);
         return;
      }

      // Recognised but stored nowhere: the value is parsed and discarded, yet the key counts as
      // handled here and never reaches fallback.
      if("fullscreen_on".equals(key)) {
         isTruthy(value);
         return;
      }

      if("canvas_width".equals(key)) {
         canvasWidth = parseNumber(value);
         return;
      }

      if("canvas_height".equals(key)) {
         canvasHeight = parseNumber(value);
         return;
      }

      // The number is parsed and discarded, so a non-numeric value still throws
      // NumberFormatException.
      if("external_canvas_width".equals(key)) {
         parseNumber(value);
         return;
      }

      if("external_canvas_height".equals(key)) {
         parseNumber(value);
         return;
      }

      if("media_hide_on_close".equals(key)) {
         mediaHideOnClose = isTruthy(value);
         return;
      }

      if("use_cancel_now".equals(key)) {
         useCancelNow = isTruthy(value);
         return;
      }

      if("mute_type".equals(key)) {
         muteType = value;
         return;
      }

      if("muteApiSyncedWithVolumeKeys".equals(key)) {
         muteApiSyncedWithVolumeKeys = isTruthy(value);
         return;
      }

      if("volumeApiSilentAtZeroLevel".equals(key)) {
         volumeApiSilentAtZeroLevel = isTruthy(value);
         return;
      }

      if("deviceUnmuteOnStart".equals(key)) {
         deviceUnmuteOnStart = isTruthy(value);
         return;
      }

      if("keyEventOnVolumeChange".equals(key)) {
         keyEventOnVolumeChange = isTruthy(value);
         return;
      }

      if("memory_threshold".equals(key)) {
         memoryThreshold = parseNumber(value);
         return;
      }

      if("showBackgroundImage".equals(key)) {
         isTruthy(value);
         return;
      }

      if("requiresRewindToResume".equals(key)) {
         requiresRewindToResume = isTruthy(value);
         return;
      }

      if("use_input_stream_available".equals(key)) {
         useInputStreamAvailable = isTruthy(value);
         return;
      }

      if("exitToWapCanAccommodateNetworkRequests".equals(key)) {
         exitToWapCanAccommodateNetworkRequests = isTruthy(value);
         return;
      }

      if("exitToWapCanResumeSafely".equals(key)) {
         exitToWapCanResumeSafely = isTruthy(value);
         return;
      }

      // The key name differs from the field it sets, so a search for deferStreamStart will not
      // find this key.
      if("rtspBreaksNetworking".equals(key)) {
         deferStreamStart = isTruthy(value);
         return;
      }

      if("softkeyPainting_OnExit_Fix".equals(key)) {
         softkeyPaintingOnExitFix = isTruthy(value);
         return;
      }

      if("local_Setting_Optin_Fix".equals(key)) {
         isTruthy(value);
         return;
      }

      if("local_SettingAccpeted_decided".equals(key)) {
         isTruthy(value);
         return;
      }

      if("local_SettingAccpeted_value".equals(key)) {
         isTruthy(value);
         return;
      }

      if("media_hide_on_close".equals(key)) {
         // duplicates the first key check media_hide_on_close
         mediaHideOnClose = isTruthy(value);
         return;
      }

      if("joinOnMediaPlaybackThreadHangs".equals(key)) {
         joinOnMediaPlaybackThreadHangs = isTruthy(value);
         return;
      }

      if("doNotCallMuteOnPause".equals(key)) {
         doNotCallMuteOnPause = isTruthy(value);
         return;
      }

      if("disableMute".equals(key)) {
         disableMute = isTruthy(value);
         return;
      }

      if(ignorePauseAppKey.equals(key)) {
         ignorePauseApp = isTruthy(value);
         return;
      }

      if("enableDataWarning".equals(key)) {
         enableDataWarning = isTruthy(value);
         return;
      }

      if("enableSendToFriend".equals(key)) {
         enableSendToFriend = isTruthy(value);
         return;
      }

      if("enableSetMuteOnResume".equals(key)) {
         enableSetMuteOnResume = isTruthy(value);
         return;
      }

      if("enableHelpURL".equals(key)) {
         enableHelpUrl = isTruthy(value);
         return;
      }

      // The key name here also differs from the field it sets.
      if("enableATTWelcomeMovie".equals(key)) {
         enableWelcomeMovie = isTruthy(value);
         return;
      }

      if("enablePreloadHelpAlternateTranslationText".equals(key)) {
         enablePreloadHelpAlternateTranslationText = isTruthy(value);
         return;
      }

      if("pausePlayerOnDeviceUnavailable".equals(key)) {
         pausePlayerOnDeviceUnavailable = isTruthy(value);
         return;
      }

      if("cleanupOnShutdown".equals(key)) {
         cleanupOnShutdown = isTruthy(value);
         return;
      }

      if("supportFullScreen".equals(key)) {
         supportFullScreen = isTruthy(value);
         return;
      }

      if ("supportMultipleDimensions".equals(key)) {
         supportMultipleDimensions = isTruthy(value);
         return;
      }

      if ("canvasPointerOffsetY".equals(key)) {
         canvasPointerOffsetY = this.parseNumber(value);
         return;
      }

      if ("timeToFlickSingleRow".equals(key)) {
         timeToFlickSingleRow = this.parseNumber(value);
         return;
      }

      if ("selectedListItemShouldScroll".equals(key)) {
         selectedListItemShouldScroll = this.isTruthy(value);
         return;
      }

      if ("removeInteractivityOnMiniguide".equals(key)) {
         removeInteractivityOnMiniguide = this.isTruthy(value);
         return;
      }

      if ("enableOutOfBandWebserviceForChunks".equals(key)) {
         enableOutOfBandWebserviceForChunks = this.isTruthy(value);
         return;
      }

      if ("ignoreFullScreenBackground".equals(key)) {
         ignoreFullScreenBackground = this.isTruthy(value);
         return;
      }

      if ("enableClippedRepaint".equals(key)) {
         enableClippedRepaint = this.isTruthy(value);
         return;
      }

      if ("fullScreenResetVolume".equals(key)) {
         fullScreenResetVolume = this.isTruthy(value);
         return;
      }

      if ("enableExternalCanvasSongInfo".equals(key)) {
         enableExternalCanvasSongInfo = this.isTruthy(value);
         return;
      }

      if ("forceBackLightOn".equals(key)) {
         forceBackLightOn = this.isTruthy(value);
         return;
      }

      if ("forceSideKeyVolumeAdjustment".equals(key)) {
         forceSideKeyVolumeAdjustment = this.isTruthy(value);
         return;
      }

      if ("customKeyCodes".equals(key)) {
         customKeyCodes = this.isTruthy(value);
         return;
      }

      if ("is_rim_qwerty_keyboard".equals(key)) {
         this.isTruthy(value);
         return;
      }

      if ("connectThroughRimGateway".equals(key)) {
         this.isTruthy(value);
         return;
      }

      if ("telusPremiumPackage".equals(key)) {
         premiumPackage = value;
         return;
      }

      // Reached only when no key above matched.
      if (AppProperties.fallback != null) {
         AppProperties.fallback.setProperty(key, value);
      }
   }

   /**
    * Unlike reader.read, treats end of input as an error by throwing EOFException; used where
    * another character must follow.
    */
   private static char readChar(Reader reader) throws IOException {
      int ch = reader.read();
      if(ch == -1) {
         throw new EOFException("Unexpected end of properties file");
      } else {
         return (char)ch;
      }
   }
}
