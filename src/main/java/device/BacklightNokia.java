/*
 * Keeps the Nokia display backlight at full level while enabled. setBacklight stores the flag and
 * applies it at once. On the first enable it posts this object to UiScheduler to repeat every 2000
 * ms, so run keeps reapplying the lights.
 */
package device;

import com.nokia.mid.ui.DeviceControl;

import unnamed.UiScheduler;

public class BacklightNokia implements Runnable {
    private boolean enable = false;
    private boolean backlightTimerLaunched = false;

    public final synchronized boolean setBacklight(boolean enable) {
        this.enable = enable;
        applyLights();

        if (this.enable) {
            // The flag is never reset here, so the repeating task is posted once per instance.
            // After disabling, each run finds enable false and does nothing.
            if (!backlightTimerLaunched) {
                backlightTimerLaunched = true;
                UiScheduler.postRepeating(this, 2000L);
            }
        }
        return true;
    }

    private synchronized void applyLights() {
        try {
            if (enable)
                DeviceControl.setLights(0, 100);
        }
        catch (Throwable e) {
        }
    }

    public void run() { applyLights(); }
}
