// Stand-in for the unserved, customised RobotoCalendarView library: the day markers the app sets.
package com.marcohc.robotocalendar;

public enum a {
    HOLIDAY(0xFFE53935),
    EVENT_IN_HOLIDAY(0xFFFB8C00),
    MULTIPLE(0xFF3949AB),
    SINGLE(0xFF43A047);

    public final int color;

    a(int color) {
        this.color = color;
    }
}
