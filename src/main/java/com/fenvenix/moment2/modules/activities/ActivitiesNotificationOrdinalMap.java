/*
 * Holds two independent lookup tables from NotificationType ordinal to case number, both filled in
 * one static block. The primary table numbers 28 types 1 to 28. The secondary table numbers 24 of
 * them 1 to 24 in a different order and leaves out MANUAL_MEMBERSHIP_INVITATION,
 * PENDING_QUESTIONS_AND_WAIVERS, CHAT_NEW_MESSAGE and POSTED_A_PRIVATE_POST_FOR_YOU. Local
 * variables hold each constant that both tables use, so the second pass can reuse them. Unassigned
 * ordinals read 0 in either table.
 */
package com.fenvenix.moment2.modules.activities;

import com.fenvenix.moment2.datatypes.NotificationType;

/**
 * Maps {@link NotificationType} ordinals to switch case indices.
 */
public final class ActivitiesNotificationOrdinalMap {
    /**
     * Primary table with one slot per enum constant, so any ordinal is in range; for example,
     * PAYMENT_FAILED reads 4 here.
     */
    public static final int[] NOTIFICATION_TYPE = new int[NotificationType.values().length];
    /**
     * Declared without an initializer, so as a static final field it must be assigned exactly once
     * inside the static block, which happens only after the primary table is complete.
     */
    public static final int[] NOTIFICATION_TYPE_SECONDARY;

    static {
        NOTIFICATION_TYPE[NotificationType.MANUAL_MEMBERSHIP_INVITATION.ordinal()] = 1;
        // Cached in a local because the secondary table below reuses it; the four types indexed
        // inline in this block appear only in the primary table.
        NotificationType waitListInvitation = NotificationType.WAIT_LIST_INVITATION;
        NOTIFICATION_TYPE[waitListInvitation.ordinal()] = 2;
        NotificationType paymentMethodDoesNotExist = NotificationType.PAYMENT_METHOD_DOES_NOT_EXISTS;
        NOTIFICATION_TYPE[paymentMethodDoesNotExist.ordinal()] = 3;
        NotificationType paymentFailed = NotificationType.PAYMENT_FAILED;
        NOTIFICATION_TYPE[paymentFailed.ordinal()] = 4;
        NotificationType gracePeriodStarted = NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED;
        NOTIFICATION_TYPE[gracePeriodStarted.ordinal()] = 5;
        NotificationType gracePeriodAboutToEnd = NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END;
        NOTIFICATION_TYPE[gracePeriodAboutToEnd.ordinal()] = 6;
        NotificationType gracePeriodEnd = NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END;
        NOTIFICATION_TYPE[gracePeriodEnd.ordinal()] = 7;
        NotificationType subscriptionPaymentFailed = NotificationType.SCHOOL_SUBSCRIPTION_PAYMENT_FAILED;
        NOTIFICATION_TYPE[subscriptionPaymentFailed.ordinal()] = 8;
        NotificationType newScheduledPayment = NotificationType.NEW_SCHEDULED_PAYMENT;
        NOTIFICATION_TYPE[newScheduledPayment.ordinal()] = 9;
        NotificationType paymentCancelledByAdmin = NotificationType.PAYMENT_CANCELLED_BY_ADMIN;
        NOTIFICATION_TYPE[paymentCancelledByAdmin.ordinal()] = 10;
        NotificationType paymentSuccessful = NotificationType.PAYMENT_SUCCESSFUL;
        NOTIFICATION_TYPE[paymentSuccessful.ordinal()] = 11;
        NotificationType refundSuccessful = NotificationType.REFUND_SUCCESSFUL;
        NOTIFICATION_TYPE[refundSuccessful.ordinal()] = 12;
        // PENDING_QUESTIONS_AND_WAIVERS gets no local because the secondary table has no entry for
        // it, so it reads 0 there.
        NOTIFICATION_TYPE[NotificationType.PENDING_QUESTIONS_AND_WAIVERS.ordinal()] = 13;
        NotificationType addedAsRosterAdmin = NotificationType.ADDED_AS_ROSTER_ADMIN;
        NOTIFICATION_TYPE[addedAsRosterAdmin.ordinal()] = 14;
        NotificationType addedAsSchoolAdmin = NotificationType.ADDED_AS_SCHOOL_ADMIN;
        NOTIFICATION_TYPE[addedAsSchoolAdmin.ordinal()] = 15;
        NotificationType addedToFamily = NotificationType.ADDED_TO_FAMILY;
        NOTIFICATION_TYPE[addedToFamily.ordinal()] = 16;
        NotificationType addedToRoster = NotificationType.ADDED_TO_ROSTER;
        NOTIFICATION_TYPE[addedToRoster.ordinal()] = 17;
        NotificationType likedYourPost = NotificationType.LIKED_YOUR_POST;
        NOTIFICATION_TYPE[likedYourPost.ordinal()] = 18;
        NotificationType postedAnImportantPost = NotificationType.POSTED_AN_IMPORTANT_POST;
        NOTIFICATION_TYPE[postedAnImportantPost.ordinal()] = 19;
        NotificationType commentedOnYourPost = NotificationType.COMMENTED_ON_YOUR_POST;
        NOTIFICATION_TYPE[commentedOnYourPost.ordinal()] = 20;
        NotificationType commentedOnAPostYouCommented = NotificationType.COMMENTED_ON_A_POST_YOU_COMMENTED;
        NOTIFICATION_TYPE[commentedOnAPostYouCommented.ordinal()] = 21;
        // CHAT_NEW_MESSAGE and POSTED_A_PRIVATE_POST_FOR_YOU likewise exist only in this table and
        // read 0 in the secondary one.
        NOTIFICATION_TYPE[NotificationType.CHAT_NEW_MESSAGE.ordinal()] = 22;
        NOTIFICATION_TYPE[NotificationType.POSTED_A_PRIVATE_POST_FOR_YOU.ordinal()] = 23;
        NotificationType eventCancelled = NotificationType.MOMENT_EVENT_CANCELLED;
        NOTIFICATION_TYPE[eventCancelled.ordinal()] = 24;
        NotificationType eventUpdated = NotificationType.MOMENT_EVENT_UPDATED;
        NOTIFICATION_TYPE[eventUpdated.ordinal()] = 25;
        NotificationType eventCreated = NotificationType.MOMENT_EVENT_CREATED;
        NOTIFICATION_TYPE[eventCreated.ordinal()] = 26;
        NotificationType eventReminder = NotificationType.MOMENT_EVENT_REMINDER;
        NOTIFICATION_TYPE[eventReminder.ordinal()] = 27;
        NotificationType rosterInstallmentPlanUpdated = NotificationType.ROSTER_INSTALLMENT_PLAN_UPDATED;
        NOTIFICATION_TYPE[rosterInstallmentPlanUpdated.ordinal()] = 28;
        // The secondary table has its own numbering: PAYMENT_FAILED is 4 above but 6 here, so code
        // must read the value from the table that matches the switch it feeds.
        NOTIFICATION_TYPE_SECONDARY = new int[NotificationType.values().length];
        // Numbers start again at 1 and each value appears once. A type's position here is
        // unrelated to its position in the primary table: WAIT_LIST_INVITATION is 2 above and 1
        // here.
        NOTIFICATION_TYPE_SECONDARY[waitListInvitation.ordinal()] = 1;
        NOTIFICATION_TYPE_SECONDARY[addedAsSchoolAdmin.ordinal()] = 2;
        NOTIFICATION_TYPE_SECONDARY[addedAsRosterAdmin.ordinal()] = 3;
        NOTIFICATION_TYPE_SECONDARY[addedToRoster.ordinal()] = 4;
        NOTIFICATION_TYPE_SECONDARY[paymentCancelledByAdmin.ordinal()] = 5;
        NOTIFICATION_TYPE_SECONDARY[paymentFailed.ordinal()] = 6;
        NOTIFICATION_TYPE_SECONDARY[paymentMethodDoesNotExist.ordinal()] = 7;
        NOTIFICATION_TYPE_SECONDARY[newScheduledPayment.ordinal()] = 8;
        NOTIFICATION_TYPE_SECONDARY[paymentSuccessful.ordinal()] = 9;
        NOTIFICATION_TYPE_SECONDARY[refundSuccessful.ordinal()] = 10;
        NOTIFICATION_TYPE_SECONDARY[gracePeriodStarted.ordinal()] = 11;
        NOTIFICATION_TYPE_SECONDARY[gracePeriodAboutToEnd.ordinal()] = 12;
        NOTIFICATION_TYPE_SECONDARY[gracePeriodEnd.ordinal()] = 13;
        NOTIFICATION_TYPE_SECONDARY[subscriptionPaymentFailed.ordinal()] = 14;
        NOTIFICATION_TYPE_SECONDARY[rosterInstallmentPlanUpdated.ordinal()] = 15;
        NOTIFICATION_TYPE_SECONDARY[addedToFamily.ordinal()] = 16;
        // The event types run created, reminder, updated, cancelled here (17 to 20), while the
        // primary table orders them cancelled, updated, created, reminder (24 to 27).
        NOTIFICATION_TYPE_SECONDARY[eventCreated.ordinal()] = 17;
        NOTIFICATION_TYPE_SECONDARY[eventReminder.ordinal()] = 18;
        NOTIFICATION_TYPE_SECONDARY[eventUpdated.ordinal()] = 19;
        NOTIFICATION_TYPE_SECONDARY[eventCancelled.ordinal()] = 20;
        NOTIFICATION_TYPE_SECONDARY[postedAnImportantPost.ordinal()] = 21;
        NOTIFICATION_TYPE_SECONDARY[likedYourPost.ordinal()] = 22;
        NOTIFICATION_TYPE_SECONDARY[commentedOnYourPost.ordinal()] = 23;
        NOTIFICATION_TYPE_SECONDARY[commentedOnAPostYouCommented.ordinal()] = 24;
    }
}
