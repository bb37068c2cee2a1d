/*
 * Builds a lookup table that turns each NotificationType constant into a small fixed case number,
 * indexed by the constant's ordinal. The array is sized from NotificationType.values(), so it has
 * one slot per constant, and it is filled once, in the static initializer, when the class is first
 * used. Code that branches on a notification type can read the slot for type.ordinal() and switch
 * on the returned integer instead of on the enum.
 */
package com.fenvenix.moment2.modules.activities;

import com.fenvenix.moment2.datatypes.NotificationType;

public final class NotificationTypeSwitchMap {
    /**
     * The slot index is the enum ordinal and the value is the case number, from 1 to 25; a
     * constant that the block below does not assign keeps Java's default of 0, which matches no
     * numbered case.
     */
    public static final int[] $SwitchMap$com$moment$moment2$datatypes$NotificationType = new int[NotificationType.values().length];

    static {
        // Case numbers follow the order of these lines, not the ordinals, so reordering the enum's
        // declaration only moves which slot is written, while reordering these lines changes the
        // number callers receive; for example, ADDED_TO_ROSTER yields 1 wherever it sits in the
        // enum.
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.ADDED_TO_ROSTER.ordinal()] = 1;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.MOMENT_EVENT_CREATED.ordinal()] = 2;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.MOMENT_EVENT_UPDATED.ordinal()] = 3;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.MOMENT_EVENT_REMINDER.ordinal()] = 4;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.MOMENT_EVENT_CANCELLED.ordinal()] = 5;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.POSTED_A_PRIVATE_POST_FOR_YOU.ordinal()] = 6;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.POSTED_AN_IMPORTANT_POST.ordinal()] = 7;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.COMMENTED_ON_YOUR_POST.ordinal()] = 8;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.LIKED_YOUR_POST.ordinal()] = 9;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.COMMENTED_ON_A_POST_YOU_COMMENTED.ordinal()] = 10;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.ADDED_TO_FAMILY.ordinal()] = 11;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.ADDED_AS_ROSTER_ADMIN.ordinal()] = 12;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.ADDED_AS_SCHOOL_ADMIN.ordinal()] = 13;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.PENDING_QUESTIONS_AND_WAIVERS.ordinal()] = 14;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.ROSTER_INSTALLMENT_PLAN_UPDATED.ordinal()] = 15;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.PAYMENT_CANCELLED_BY_ADMIN.ordinal()] = 16;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.PAYMENT_FAILED.ordinal()] = 17;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.PAYMENT_METHOD_DOES_NOT_EXISTS.ordinal()] = 18;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.NEW_SCHEDULED_PAYMENT.ordinal()] = 19;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.PAYMENT_SUCCESSFUL.ordinal()] = 20;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.REFUND_SUCCESSFUL.ordinal()] = 21;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED.ordinal()] = 22;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END.ordinal()] = 23;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END.ordinal()] = 24;
        $SwitchMap$com$moment$moment2$datatypes$NotificationType[NotificationType.SCHOOL_SUBSCRIPTION_PAYMENT_FAILED.ordinal()] = 25;
    }
}
