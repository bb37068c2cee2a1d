/*
 * Three plain states with no JSON mapping: SENT, SENDING and READY.
 */
package com.fenvenix.moment2.datatypes

enum class MessageBoxStatus {
    SENT, SENDING, READY
}
