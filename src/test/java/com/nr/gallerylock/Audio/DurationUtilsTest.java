/*
 * Checks DurationUtils: formatTime drops the leftover milliseconds and adds an hours part only
 * from one hour up (3725000 ms is 1:02:05). The position/percent conversions truncate (3 of 8
 * gives 37), return 0 for a zero duration, and give 21474836 as 1 percent of Integer.MAX_VALUE
 * with no overflow.
 */
package com.nr.gallerylock.Audio;

import static org.junit.Assert.assertEquals;

import com.nr.gallerylock.DurationUtils;
import org.junit.Test;

public class DurationUtilsTest {

    @Test
    public void formatsClockTimeWithHoursOnlyFromOneHour() {
        assertEquals("0:00", DurationUtils.formatTime(999));
        assertEquals("1:05", DurationUtils.formatTime(65000));
        assertEquals("59:59", DurationUtils.formatTime(3599999));
        assertEquals("1:02:05", DurationUtils.formatTime(3725000));
    }

    @Test
    public void convertsBetweenPositionAndPercentOfSeekBar() {
        assertEquals(37, DurationUtils.toProgress(3, 8));
        assertEquals(100, DurationUtils.toProgress(60000, 60000));
        assertEquals(0, DurationUtils.toProgress(500, 0));
        assertEquals(100000, DurationUtils.toPosition(50, 200000));
        assertEquals(21474836, DurationUtils.toPosition(1, Integer.MAX_VALUE));
    }
}
