/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DeviceControl: there is no
 * backlight here, so setLights only records the last level asked for each
 * light, where a run or a test can read it.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    private static final int[] levels = new int[2];

    public static void setLights(int num, int level) {
        // Only stores the level. Nokia's DeviceControl sets the device lights themselves.
        levels[num] = level;
    }

    public static int getLights(int num) {
        return levels[num];
    }
}
