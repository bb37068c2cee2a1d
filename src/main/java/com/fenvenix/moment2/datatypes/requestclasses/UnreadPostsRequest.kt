package com.fenvenix.moment2.datatypes.requestclasses

/**
 * Has no fields: the server counts the unread posts of the signed-in user.
 */
class UnreadPostsRequest
