/*
 * Maps the string keys in a notification's type field to constants, with NONE as the catch-all.
 * fromString scans values() in declaration order and returns the first constant whose key equals
 * the input, so each key must be unique for the lookup to be unambiguous.
 */
package com.fenvenix.moment2.datatypes

enum class NotificationType(val key: String) {
    PAYMENT_METHOD_DOES_NOT_EXISTS("payment-method-does-not-exist"),
    PAYMENT_FAILED("payment-failed"),
    NEW_SCHEDULED_PAYMENT("new-scheduled-payment"),
    PAYMENT_CANCELLED_BY_ADMIN("payment-cancelled-by-admin"),
    PAYMENT_SUCCESSFUL("payment-successful"),
    REFUND_SUCCESSFUL("refund-successful"),
    MANUAL_MEMBERSHIP_INVITATION("manual-membership-invitation"),
    WAIT_LIST_INVITATION("waitlist-invitation"),
    PENDING_QUESTIONS_AND_WAIVERS("pending-questions-and-waivers"),
    ADDED_AS_ROSTER_ADMIN("added-as-roster-admin"),
    ADDED_AS_SCHOOL_ADMIN("added-as-school-admin"),
    ADDED_TO_FAMILY("added-to-family"),
    ADDED_TO_ROSTER("added-to-roster"),
    LIKED_YOUR_POST("liked-your-post"),
    POSTED_AN_IMPORTANT_POST("posted-an-important-post"),
    COMMENTED_ON_YOUR_POST("commented-on-your-post"),
    COMMENTED_ON_A_POST_YOU_COMMENTED("commented-on-a-post-you-commented"),
    CHAT_NEW_MESSAGE("chat-new-message"),
    POSTED_A_PRIVATE_POST_FOR_YOU("posted-a-private-post-for-you"),
    MOMENT_EVENT_CANCELLED("moment-event-cancelled"),
    MOMENT_EVENT_UPDATED("moment-event-updated"),
    MOMENT_EVENT_CREATED("moment-event-created"),
    MOMENT_EVENT_REMINDER("moment-event-reminder"),
    /**
     * The three grace-period keys use a longer wire name than their constant names suggest, so
     * match on key, not on the constant name.
     */
    SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED("school-communication-and-management-subscription-grace-period-started"),
    SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END("school-communication-and-management-subscription-grace-period-is-about-to-end"),
    SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END("school-communication-and-management-subscription-grace-period-end"),
    SCHOOL_SUBSCRIPTION_PAYMENT_FAILED("school-subscription-payment-failed"),
    ROSTER_INSTALLMENT_PLAN_UPDATED("roster-installment-plan-updated"),

    NONE("");

    companion object{

        /**
         * A case-sensitive linear search over all constants. Example: "payment-failed" returns
         * PAYMENT_FAILED, while "Payment-Failed" matches no key and returns NONE. A null input
         * never equals a non-null key, so it also ends at NONE.
         */
        fun fromString(type: String?): NotificationType {
            val typesArray = values()
            var notificationType: NotificationType? = null
            for(it in typesArray) {
                if(it.key == type) {
                    notificationType = it
                    // Stop at the first match; later constants are not checked.
                    break
                }

            }
            if (notificationType != null) {
                return notificationType
            }
            // Reached when no key matched, so callers never receive null.
            return NONE
        }

    }
}
