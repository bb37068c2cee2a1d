/*
 * Gives 25 NotificationType constants the numbers 1 to 25 in a fixed order at class load and
 * leaves all others at 0. Its numbering is independent of FcmNotificationOrdinalMap:
 * CHAT_NEW_MESSAGE is 6 there but 21 here, so a value only makes sense to the code that reads this
 * particular table.
 */
package com.fenvenix.moment2.fcm;

import com.fenvenix.moment2.datatypes.NotificationType;

/**
 * Maps {@link NotificationType} ordinals to switch case indices.
 */
public final class FcmNotificationOrdinalMapAlt {
    /**
     * One slot per enum constant; types not assigned below, such as
     * COMMENTED_ON_A_POST_YOU_COMMENTED and POSTED_AN_IMPORTANT_POST, keep 0, a number that no
     * entry in this table uses.
     */
    public static final int[] NOTIFICATION_TYPE = new int[NotificationType.values().length];

    static {
        // Each number must stay unique within this table, because two types given the same value
        // could not be told apart by any reader of it.
        NOTIFICATION_TYPE[NotificationType.MOMENT_EVENT_CREATED.ordinal()] = 1;
        NOTIFICATION_TYPE[NotificationType.MOMENT_EVENT_UPDATED.ordinal()] = 2;
        NOTIFICATION_TYPE[NotificationType.MOMENT_EVENT_REMINDER.ordinal()] = 3;
        NOTIFICATION_TYPE[NotificationType.MOMENT_EVENT_CANCELLED.ordinal()] = 4;
        NOTIFICATION_TYPE[NotificationType.ADDED_TO_FAMILY.ordinal()] = 5;
        NOTIFICATION_TYPE[NotificationType.MANUAL_MEMBERSHIP_INVITATION.ordinal()] = 6;
        NOTIFICATION_TYPE[NotificationType.ADDED_AS_SCHOOL_ADMIN.ordinal()] = 7;
        NOTIFICATION_TYPE[NotificationType.ADDED_AS_ROSTER_ADMIN.ordinal()] = 8;
        NOTIFICATION_TYPE[NotificationType.PAYMENT_CANCELLED_BY_ADMIN.ordinal()] = 9;
        NOTIFICATION_TYPE[NotificationType.PAYMENT_FAILED.ordinal()] = 10;
        NOTIFICATION_TYPE[NotificationType.PAYMENT_SUCCESSFUL.ordinal()] = 11;
        NOTIFICATION_TYPE[NotificationType.REFUND_SUCCESSFUL.ordinal()] = 12;
        NOTIFICATION_TYPE[NotificationType.PAYMENT_METHOD_DOES_NOT_EXISTS.ordinal()] = 13;
        NOTIFICATION_TYPE[NotificationType.NEW_SCHEDULED_PAYMENT.ordinal()] = 14;
        NOTIFICATION_TYPE[NotificationType.PENDING_QUESTIONS_AND_WAIVERS.ordinal()] = 15;
        NOTIFICATION_TYPE[NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED.ordinal()] = 16;
        NOTIFICATION_TYPE[NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END.ordinal()] = 17;
        NOTIFICATION_TYPE[NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END.ordinal()] = 18;
        NOTIFICATION_TYPE[NotificationType.SCHOOL_SUBSCRIPTION_PAYMENT_FAILED.ordinal()] = 19;
        NOTIFICATION_TYPE[NotificationType.ROSTER_INSTALLMENT_PLAN_UPDATED.ordinal()] = 20;
        NOTIFICATION_TYPE[NotificationType.CHAT_NEW_MESSAGE.ordinal()] = 21;
        NOTIFICATION_TYPE[NotificationType.POSTED_A_PRIVATE_POST_FOR_YOU.ordinal()] = 22;
        NOTIFICATION_TYPE[NotificationType.ADDED_TO_ROSTER.ordinal()] = 23;
        NOTIFICATION_TYPE[NotificationType.COMMENTED_ON_YOUR_POST.ordinal()] = 24;
        NOTIFICATION_TYPE[NotificationType.LIKED_YOUR_POST.ordinal()] = 25;
    }
}
