package com.mironor.framemyflorida.provider;

/**
 * Provides a list of overlay images stored in the drawable directory.
 */
public class OverlayImages {

    // Array of overlays specific for Florida.
    public static final int[] overlayFlorida = {
            2131099794,
            2131099778,
            2131099796,
            2131099780,
            2131099802,
            2131099782,
            2131099798,
            2131099792,
            2131099790,
            2131099788,
            2131099804,
            2131099786,
            2131099784,
            2131099800
    };

    // Array of overlays specific for the holidays.
    public static final int[] overlayHoliday = {
            2131099818,
            2131099822,
            2131099806,
            2131099816,
            2131099814,
            2131099810,
            2131099820,
            2131099808,
            2131099812
    };

    // Array of overlays specific for sports.
    public static final int[] overlaySports = {
            2131099836,
            2131099838,
            2131099842,
            2131099844,
            2131099846,
            2131099840,
            2131099832,
            2131099834
    };

    // Array of overlays specific for events, festivals, and music.
    public static final int[] overlayEvent = {
            2131099764,
            2131099770,
            2131099772,
            2131099776,
            2131099824,
            2131099774,
            2131099768,
            2131099766
    };

    // Low memory image assets for Florida overlays.
    public static final int[] overlayFloridaLowMem = {
            2131099795,
            2131099779,
            2131099797,
            2131099781,
            2131099803,
            2131099783,
            2131099799,
            2131099793,
            2131099791,
            2131099789,
            2131099805,
            2131099787,
            2131099785,
            2131099801
    };

    // Low memory image assets for Holiday overlays.
    public static final int[] overlayHolidayLowMem = {
            2131099819,
            2131099823,
            2131099807,
            2131099817,
            2131099815,
            2131099811,
            2131099821,
            2131099809,
            2131099813
    };

    // Low memory image assets for Sports overlays.
    public static final int[] overlaySportsLowMem = {
            2131099837,
            2131099839,
            2131099843,
            2131099845,
            2131099847,
            2131099841,
            2131099833,
            2131099835
    };

    // Low memory image assets for events, festivals, and music.
    public static final int[] overlayEventLowMem = {
            2131099765,
            2131099771,
            2131099773,
            2131099777,
            2131099825,
            2131099775,
            2131099769,
            2131099767
    };

    // Default assignment of the overlay assets.
    public static int[] overlayResources = null;
}
