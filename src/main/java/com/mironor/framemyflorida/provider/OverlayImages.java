package com.mironor.framemyflorida.provider;

import com.mironor.framemyflorida.R;

/**
 * Provides a list of overlay images stored in the drawable directory.
 */
public class OverlayImages {

    // Array of overlays specific for Florida.
    public static final int[] overlayFlorida = {
            R.drawable.overlay_florida_01,
            R.drawable.overlay_florida_02,
            R.drawable.overlay_florida_03,
            R.drawable.overlay_florida_04,
            R.drawable.overlay_florida_05,
            R.drawable.overlay_florida_06,
            R.drawable.overlay_florida_07,
            R.drawable.overlay_florida_08,
            R.drawable.overlay_florida_09,
            R.drawable.overlay_florida_10,
            R.drawable.overlay_florida_11,
            R.drawable.overlay_florida_12,
            R.drawable.overlay_florida_13,
            R.drawable.overlay_florida_14
    };

    // Array of overlays specific for the holidays.
    public static final int[] overlayHoliday = {
            R.drawable.overlay_holiday_01,
            R.drawable.overlay_holiday_02,
            R.drawable.overlay_holiday_03,
            R.drawable.overlay_holiday_04,
            R.drawable.overlay_holiday_05,
            R.drawable.overlay_holiday_06,
            R.drawable.overlay_holiday_07,
            R.drawable.overlay_holiday_08,
            R.drawable.overlay_holiday_09
    };

    // Array of overlays specific for sports.
    public static final int[] overlaySports = {
            R.drawable.overlay_sports_01,
            R.drawable.overlay_sports_02,
            R.drawable.overlay_sports_03,
            R.drawable.overlay_sports_04,
            R.drawable.overlay_sports_05,
            R.drawable.overlay_sports_06,
            R.drawable.overlay_sports_07,
            R.drawable.overlay_sports_08
    };

    // Array of overlays specific for events, festivals, and music.
    public static final int[] overlayEvent = {
            R.drawable.overlay_event_01,
            R.drawable.overlay_event_02,
            R.drawable.overlay_event_03,
            R.drawable.overlay_event_04,
            R.drawable.overlay_event_05,
            R.drawable.overlay_event_06,
            R.drawable.overlay_event_07,
            R.drawable.overlay_event_08
    };

    // Low memory image assets for Florida overlays.
    public static final int[] overlayFloridaLowMem = {
            R.drawable.overlay_florida_01_lowmem,
            R.drawable.overlay_florida_02_lowmem,
            R.drawable.overlay_florida_03_lowmem,
            R.drawable.overlay_florida_04_lowmem,
            R.drawable.overlay_florida_05_lowmem,
            R.drawable.overlay_florida_06_lowmem,
            R.drawable.overlay_florida_07_lowmem,
            R.drawable.overlay_florida_08_lowmem,
            R.drawable.overlay_florida_09_lowmem,
            R.drawable.overlay_florida_10_lowmem,
            R.drawable.overlay_florida_11_lowmem,
            R.drawable.overlay_florida_12_lowmem,
            R.drawable.overlay_florida_13_lowmem,
            R.drawable.overlay_florida_14_lowmem
    };

    // Low memory image assets for Holiday overlays.
    public static final int[] overlayHolidayLowMem = {
            R.drawable.overlay_holiday_01_lowmem,
            R.drawable.overlay_holiday_02_lowmem,
            R.drawable.overlay_holiday_03_lowmem,
            R.drawable.overlay_holiday_04_lowmem,
            R.drawable.overlay_holiday_05_lowmem,
            R.drawable.overlay_holiday_06_lowmem,
            R.drawable.overlay_holiday_07_lowmem,
            R.drawable.overlay_holiday_08_lowmem,
            R.drawable.overlay_holiday_09_lowmem
    };

    // Low memory image assets for Sports overlays.
    public static final int[] overlaySportsLowMem = {
            R.drawable.overlay_sports_01_lowmem,
            R.drawable.overlay_sports_02_lowmem,
            R.drawable.overlay_sports_03_lowmem,
            R.drawable.overlay_sports_04_lowmem,
            R.drawable.overlay_sports_05_lowmem,
            R.drawable.overlay_sports_06_lowmem,
            R.drawable.overlay_sports_07_lowmem,
            R.drawable.overlay_sports_08_lowmem
    };

    // Low memory image assets for events, festivals, and music.
    public static final int[] overlayEventLowMem = {
            R.drawable.overlay_event_01_lowmem,
            R.drawable.overlay_event_02_lowmem,
            R.drawable.overlay_event_03_lowmem,
            R.drawable.overlay_event_04_lowmem,
            R.drawable.overlay_event_05_lowmem,
            R.drawable.overlay_event_06_lowmem,
            R.drawable.overlay_event_07_lowmem,
            R.drawable.overlay_event_08_lowmem
    };

    // Default assignment of the overlay assets.
    public static int[] overlayResources = null;
}
