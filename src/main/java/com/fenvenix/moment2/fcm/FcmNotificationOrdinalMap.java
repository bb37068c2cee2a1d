/*
 * Filled once when the class loads: thirteen NotificationType constants get the numbers 1 to 13,
 * and every other constant keeps the array default 0, so 0 means the type has no entry here.
 */
package com.fenvenix.moment2.fcm;

import com.fenvenix.moment2.datatypes.NotificationType;

/**
 * Maps {@link NotificationType} ordinals to switch case indices.
 */
public final class FcmNotificationOrdinalMap {
    /**
     * Sized from values().length so every ordinal is a valid index, including constants added to
     * the enum later, which read 0 until they are given a number.
     */
    public static final int[] NOTIFICATION_TYPE = new int[NotificationType.values().length];

    static {
        NOTIFICATION_TYPE[NotificationType.COMMENTED_ON_YOUR_POST.ordinal()] = 1;
        NOTIFICATION_TYPE[NotificationType.LIKED_YOUR_POST.ordinal()] = 2;
        NOTIFICATION_TYPE[NotificationType.POSTED_A_PRIVATE_POST_FOR_YOU.ordinal()] = 3;
        NOTIFICATION_TYPE[NotificationType.COMMENTED_ON_A_POST_YOU_COMMENTED.ordinal()] = 4;
        NOTIFICATION_TYPE[NotificationType.POSTED_AN_IMPORTANT_POST.ordinal()] = 5;
        NOTIFICATION_TYPE[NotificationType.CHAT_NEW_MESSAGE.ordinal()] = 6;
        NOTIFICATION_TYPE[NotificationType.ADDED_TO_ROSTER.ordinal()] = 7;
        NOTIFICATION_TYPE[NotificationType.ADDED_TO_FAMILY.ordinal()] = 8;
        NOTIFICATION_TYPE[NotificationType.PENDING_QUESTIONS_AND_WAIVERS.ordinal()] = 9;
        NOTIFICATION_TYPE[NotificationType.MOMENT_EVENT_CREATED.ordinal()] = 10;
        NOTIFICATION_TYPE[NotificationType.MOMENT_EVENT_UPDATED.ordinal()] = 11;
        NOTIFICATION_TYPE[NotificationType.MOMENT_EVENT_REMINDER.ordinal()] = 12;
        NOTIFICATION_TYPE[NotificationType.MOMENT_EVENT_CANCELLED.ordinal()] = 13;
    }
}
