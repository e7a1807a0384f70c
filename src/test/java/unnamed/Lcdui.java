package unnamed;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test set-up: installs a headless MicroEmulator device so lcdui Image, Graphics and Font work in plain JUnit,
 * with a current MIDlet so Image.createImage(String) finds the skin's resources on the class path.
 */
final class Lcdui {
	/**
	 * Set once the device is installed; after that init returns at once, so every test class can
	 * call it.
	 */
	private static boolean ready;

	static synchronized void init() throws Exception {
		if (ready) {
			return;
		}
		// Set before the device is built, so it works without a screen.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			// Resources come from the test class path, which is where the skin images are found.
			public InputStream getResourceAsStream(String name) { return Lcdui.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		// The device is set as the current one before the MIDlet is installed.
		DeviceImpl device = DeviceImpl.create(context, Lcdui.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class);
		DeviceFactory.setDevice(device);
		MIDletBridge.setCurrentMIDlet(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		});
		// Skin images are loaded for a 176 x 220 screen.
		SkinLoader.getInstance().setSkinSize(176, 220);
		ready = true;
	}
}
