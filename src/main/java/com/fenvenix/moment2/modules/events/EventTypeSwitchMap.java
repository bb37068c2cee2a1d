package com.fenvenix.moment2.modules.events;

/**
 * Class containing switch maps for Event type
 */
public final class EventTypeSwitchMap {
    /**
     * Only HOLIDAY gets a case number, which is 1. Every other EventType stays 0 and goes to
     * default.
     */
    public static final int[] $SwitchMap$com$moment$moment2$modules$events$EventType = new int[EventType.values().length];

    static {
        $SwitchMap$com$moment$moment2$modules$events$EventType[EventType.HOLIDAY.ordinal()] = 1;
    }
}
