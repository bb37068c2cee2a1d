/*
 * Carries one video string, with the JSON key taken from the property name.
 */
package com.fenvenix.moment2.datatypes.requestclasses

class CreateVideoRequest(val video: String)
