/*
 * Time helpers for the audio player: milliseconds as a clock label, and conversion between a
 * playing position and the 0 to 100 seek bar.
 */
package com.nr.gallerylock;

public class DurationUtils {

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on; 65000 gives "1:05" and 3725000
     * gives "1:02:05".
     */
    public static String formatTime(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return hours + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
        }
        return minutes + ":" + twoDigits(seconds);
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * The current position as a whole percentage of the total, from 0 to 100; 0 while the total
     * is not known.
     */
    public static int toProgress(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        long progress = (currentDuration * 100) / totalDuration;
        return (int) Math.max(0, Math.min(100, progress));
    }

    /**
     * The position in milliseconds for a 0 to 100 seek bar value; 50 of 200000 gives 100000.
     */
    public static int toPosition(int progress, int totalDuration) {
        return (int) (((long) progress * totalDuration) / 100);
    }
}
