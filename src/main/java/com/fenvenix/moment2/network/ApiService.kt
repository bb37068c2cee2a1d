/*
 * Declares the Retrofit endpoint interface for the app's server API. Each method describes one
 * HTTP request: its method, its path relative to the Retrofit base URL, and how its arguments
 * become path segments, query parameters or a serialized body. Each method returns a Call that
 * does nothing until the caller runs execute or enqueue, and a Call runs only once unless cloned.
 * Methods marked @Url skip path resolution and take the request URL straight from the caller. No
 * state is shared between methods, so they can be called in any order.
 */
package com.fenvenix.moment2.network

import com.fenvenix.moment2.datatypes.Attachment
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Chat
import com.fenvenix.moment2.datatypes.ClaimInvitation
import com.fenvenix.moment2.datatypes.Comment
import com.fenvenix.moment2.datatypes.Contact
import com.fenvenix.moment2.datatypes.Event
import com.fenvenix.moment2.datatypes.EventOccurrence
import com.fenvenix.moment2.datatypes.Family
import com.fenvenix.moment2.datatypes.ManagementMemberships
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.Membership
import com.fenvenix.moment2.datatypes.Message
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.Payment
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.datatypes.Profile
import com.fenvenix.moment2.datatypes.PushToken
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.datatypes.Teacher
import com.fenvenix.moment2.datatypes.UrlDetail
import com.fenvenix.moment2.datatypes.VerificationCode
import com.fenvenix.moment2.datatypes.Waiver
import com.fenvenix.moment2.datatypes.requestclasses.AuthenticateRequest
import com.fenvenix.moment2.datatypes.requestclasses.ChangePasswordRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateCaregiverRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateChatRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateCommentRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateEventRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateFamilyRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateMessageRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreatePostImageRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreatePostRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateProfileRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateStudentRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateVideoRequest
import com.fenvenix.moment2.datatypes.requestclasses.DeleteEventOccurrenceRequest
import com.fenvenix.moment2.datatypes.requestclasses.DeletePushTokenRequest
import com.fenvenix.moment2.datatypes.requestclasses.InviteAnotherClassRequest
import com.fenvenix.moment2.datatypes.requestclasses.ResetPasswordRequest
import com.fenvenix.moment2.datatypes.requestclasses.SendAnswersRequest
import com.fenvenix.moment2.datatypes.requestclasses.SendImpressionsRequest
import com.fenvenix.moment2.datatypes.requestclasses.UnreadPostsRequest
import com.fenvenix.moment2.datatypes.requestclasses.UpdateEventOccurrenceRequest
import com.fenvenix.moment2.datatypes.requestclasses.UpdateEventRequest
import com.fenvenix.moment2.datatypes.requestclasses.UpdateMembershipRequest
import com.fenvenix.moment2.datatypes.requestclasses.VerifyPhoneNumber
import com.fenvenix.moment2.datatypes.responseclasses.AbuseReportResponse
import com.fenvenix.moment2.datatypes.responseclasses.AllEventOccurrencesResponse
import com.fenvenix.moment2.datatypes.responseclasses.AppVersionResponse
import com.fenvenix.moment2.datatypes.responseclasses.AwsCredentialsResponse
import com.fenvenix.moment2.datatypes.responseclasses.ChangePasswordResponse
import com.fenvenix.moment2.datatypes.responseclasses.CheckStatusOfEmailResponse
import com.fenvenix.moment2.datatypes.responseclasses.CreatePhotoResponse
import com.fenvenix.moment2.datatypes.responseclasses.CreatePostsResponse
import com.fenvenix.moment2.datatypes.responseclasses.CreateVideoResponse
import com.fenvenix.moment2.datatypes.responseclasses.EventOccurrencesResponse
import com.fenvenix.moment2.datatypes.responseclasses.GetCommentsResponse
import com.fenvenix.moment2.datatypes.responseclasses.GetImagesResponse
import com.fenvenix.moment2.datatypes.responseclasses.GetNotificationCountResponse
import com.fenvenix.moment2.datatypes.responseclasses.GetSchoolLocationsResponse
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.datatypes.responseclasses.UnreadPostCountResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    @GET("families/?bundle_type=medium&limit=100000")
    fun getFamilies(
        @Query("primary") primary: Boolean? = null,
    ): Call<PaginatedResponse<Family>>

    /**
     * No arguments, so every call sends exactly this path and query.
     */
    @GET("v2/rosters/?limit=100000")
    fun getRosters(): Call<PaginatedResponse<Roster>>

    /**
     * The request object is serialized into the body by the Retrofit converter, and the reply is
     * decoded as Me.
     */
    @POST("profiles/authenticate/")
    fun authenticate(@Body authenticateRequest: AuthenticateRequest): Call<Me>

    /**
     * Both parameters are non-null and so are always sent. For example, rosterId 12 with primary
     * false gives profiles/members/?limit=100000&roster_id=12&primary=false.
     */
    @GET("profiles/members/?limit=100000")
    fun getRosterStudents(
        @Query("roster_id") rosterId: Int,
        @Query("primary") primary: Boolean,
    ): Call<PaginatedResponse<Student>>

    /**
     * Either timestamp may be null and is then dropped from the query. The two booleans are always
     * sent as true or false, so passing null for both timestamps still filters by include_max_item
     * and include_blog_posts.
     */
    @GET("v2/rosters/{id}/posts/")
    fun getRosterPosts(
        @Path("id") rosterId: Int,
        @Query("max_timestamp") maxTimestamp: Double?,
        @Query("min_timestamp") minTimestamp: Double?,
        @Query("include_max_item") includeMaxItem: Boolean,
        @Query("include_blog_posts") includeBlogPosts: Boolean,
    ): Call<PaginatedResponse<Post>>

    @GET("schools/{schoolId}/members/{memberId}/?bundle_type=medium")
    fun getSchoolMember(@Path("schoolId") schoolId: Int, @Path("memberId") memberId: Int): Call<Student>

    @GET("families/members/{memberId}/?bundle_type=medium")
    fun getFamilyMember(@Path("memberId") familyId: Int): Call<Student>

    @PUT("profiles/me/change-password/")
    fun changePassword(
        @Body changePasswordRequest: ChangePasswordRequest
    ): Call<ChangePasswordResponse>

    @POST("profiles/forgot-password/")
    fun resetPassword(
        @Body resetPasswordRequest: ResetPasswordRequest
    ): Call<Any>

    @GET("memberships/{membershipId}/")
    fun getMembership(@Path("membershipId") membershipId: Int): Call<Membership>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped. Call<Void> discards the response body, and only the status tells
     * the caller whether the call worked.
     */
    @POST("/api/posts/impressions/bulk-create/")
    fun sendImpressions(@Body sendImpressionsRequest: SendImpressionsRequest)
        : Call<Void>

    /**
     * With a null minTimestamp the request is plain v2/posts/ with no query.
     */
    @GET("v2/posts/")
    fun getPosts(
        @Query("min_timestamp") minTimestamp: Double?
    ): Call<PaginatedResponse<Post>>

    /**
     * Same endpoint as getPosts. It differs only in sending both bounds and the two always-present
     * booleans.
     */
    @GET("v2/posts/")
    fun getPostsPage(
        @Query("max_timestamp") maxTimestamp: Double?,
        @Query("min_timestamp") minTimestamp: Double?,
        @Query("include_max_item") includeMaxItem: Boolean,
        @Query("include_blog_posts") includeBlogPosts: Boolean
    ): Call<PaginatedResponse<Post>>

    @POST("rosters/invite-another-roster/")
    fun inviteAnotherRoster(
        @Body inviteAnotherClassRequest: InviteAnotherClassRequest
    ): Call<Void>

    @GET
    fun getPostsByUrl(@Url url: String): Call<PaginatedResponse<Post>>

    @GET
    fun getNotificationsByUrl(@Url url: String): Call<PaginatedResponse<Notification>>

    @POST("profiles/create/")
    fun createProfile(
        @Body createProfileRequest: CreateProfileRequest
    ): Call<Profile>

    @GET
    fun getProfilesByUrl(@Url url: String): Call<PaginatedResponse<Profile>>

    @GET
    fun getCaregiversByUrl(@Url url: String): Call<PaginatedResponse<Caregiver>>

    /**
     * The whole Family object is serialized as the PATCH body, and the server's reply is decoded
     * as a fresh Family.
     */
    @PATCH("families/{familyId}/")
    fun updateFamily(
        @Path("familyId") familyId: Int,
        @Body family: Family
    ): Call<Family>

    /**
     * The value passed as familyId fills {caregiverId}.
     */
    @PATCH("families/contacts/{caregiverId}/")
    fun updateContactCaregiver(
        @Path("caregiverId") familyId: Int,
        @Body caregiver: Caregiver
    ): Call<Caregiver>

    @GET("profiles/me/")
    fun getMe(): Call<Me>

    @PATCH("profiles/me/")
    fun updateMyProfile(@Body updateMeRequest: Me): Call<Me>

    /**
     * subscription has no default and is always sent as true or false.
     */
    @GET("v2/rosters/{id}/")
    fun getRosterDetail(
        @Path("id") rosterId: Int,
        @Query("subscription") subscription: Boolean
    ): Call<Roster>

    @GET(" families/{familyId}/authorized-pickups/?limit=999")
    fun getAuthorizedPickups(@Path("familyId") familyId: Int): Call<PaginatedResponse<Contact>>

    /**
     * The page-size query is fixed in the path, and the only variable part is {familyId}.
     */
    @GET("families/{familyId}/contacts/?limit=999")
    fun getFamilyCaregivers(
        @Path("familyId") familyId: Int,
    ): Call<PaginatedResponse<Caregiver>>

    @GET("families/{familyId}/emergency-contacts/?limit=999")
    fun getEmergencyContacts(@Path("familyId") familyId: Int): Call<PaginatedResponse<Contact>>

    @POST("families/contacts/{caregiverId}/invite/")
    fun inviteCaregiver(@Path("caregiverId") familyId: Int): Call<Void>

    @POST("families/contacts/")
    fun createCaregiver(@Body createCaregiverRequest: CreateCaregiverRequest): Call<Caregiver>

    /**
     * deleteCaregiverContact and deleteContact build the same families/contacts/{id}/ path and
     * differ only in the placeholder name.
     */
    @DELETE("families/contacts/{contactId}/")
    fun deleteCaregiverContact(@Path("contactId") contactId: Int): Call<Any>

    @DELETE("families/contacts/{contact_id}/")
    fun deleteContact(@Path("contact_id") contactId: Int): Call<Any>

    @DELETE("families/members/{memberId}/")
    fun deleteFamilyMember(@Path("memberId") memberId: Int): Call<Any>

    /**
     * The payments, waivers and questions endpoints below share the memberships/{membershipId}/
     * prefix and each return one paginated list.
     */
    @GET("memberships/{membershipId}/payments/")
    fun getMembershipPayments(@Path("membershipId") membershipId: Int): Call<PaginatedResponse<Payment>>

    @GET("memberships/{membershipId}/waivers/")
    fun getWaivers(@Path("membershipId") membershipId: Int): Call<PaginatedResponse<Waiver>>

    @GET("memberships/{membershipId}/questions/")
    fun getMembershipQuestions(@Path("membershipId") membershipId: Int): Call<PaginatedResponse<Question>>

    /**
     * ResponseBody bypasses the converter and hands the raw bytes to the caller, who must read and
     * close it. The center value is percent-encoded by Retrofit before being added after the fixed
     * zoom, size and maptype parameters.
     */
    @GET("locations/static-map/?zoom=13&size=720x400&maptype=roadmap")
    fun getStaticMapImage(@Query("center") position: String): Call<ResponseBody>

    @GET("notifications/unread-counts/?type_group=8")
    fun getNotificationCount(): Call<GetNotificationCountResponse>

    @POST("v2/schools/{school_id}/events/")
    fun createEvent(@Body request: CreateEventRequest, @Path("school_id") schoolId: Int): Call<Event>

    /**
     * Event ids are Strings in these event endpoints, unlike the Int ids used elsewhere. The value
     * is percent-encoded into the path segment.
     */
    @PATCH("v2/events/{event_id}/")
    fun updateEvent(@Body request: UpdateEventRequest, @Path("event_id") eventId: String): Call<Event>

    @GET("v2/event-occurrences/{occurrence_id}/")
    fun getEventOccurrence(@Path("occurrence_id") eventId: String): Call<EventOccurrence>

    @HTTP(method = "DELETE", path = "v2/event-occurrences/{occurrence_id}/", hasBody = true)
    fun deleteEventOccurrence(
        @Body request: DeleteEventOccurrenceRequest,
        @Path("occurrence_id") eventId: String
    ): Call<Void>

    @GET
    fun getMessagesByUrl(@Url url: String): Call<PaginatedResponse<Message>>

    /**
     * This lists every type_group 8 notification except manual membership invitations. Those are
     * fetched separately by getManualInvitations.
     */
    @GET("v2/notifications/?type_group=8&exclude=manual-membership-invitation")
    fun getNotifications(): Call<PaginatedResponse<Notification>>

    /**
     * The id is an Int here, while chat and event ids are Strings.
     */
    @DELETE("v2/notifications/{id}/")
    fun deleteNotification(@Path("id") id: Int): Call<Void>

    @POST("v2/chat/threads/")
    fun createChat(@Body createChatRequest: CreateChatRequest): Call<Chat>

    /**
     * The PATCH body carries only what UpdateMembershipRequest holds, and the reply is decoded as
     * the full Membership.
     */
    @PATCH("memberships/{membershipId}/")
    fun updateMembership(
        @Body updateMembershipRequest: UpdateMembershipRequest,
        @Path("membershipId") membershipId: Int
    ): Call<Membership>

    /**
     * The url argument is sent as a percent-encoded query value, so a full address with its own
     * query string stays inside the single url parameter.
     */
    @GET("extractor/")
    fun getUrlDetail(@Query("url") url: String): Call<UrlDetail>

    /**
     * Without a timestamp this returns the server's default set of comments. getCommentsBefore
     * calls the same path with a max_timestamp bound.
     */
    @GET("posts/{id}/comments/")
    fun getPostComments(@Path("id") postId: Int): Call<GetCommentsResponse>

    @POST("posts/{id}/comments/")
    fun createComment(
        @Path("id") postId: Int,
        @Body createCommentRequest: CreateCommentRequest
    ): Call<Comment>

    @GET
    fun getChatsByUrl(@Url url: String): Call<PaginatedResponse<Chat>>

    @GET
    fun getTeachersByUrl(@Url url: String): Call<PaginatedResponse<Teacher>>

    /**
     * The reply from profiles/{id}/ is decoded as a Teacher.
     */
    @GET("profiles/{id}/")
    fun getTeacherProfile(@Path("id") id: Int): Call<Teacher>

    @GET("v2/posts/{id}")
    fun getPost(@Path("id") postId: Int): Call<Post>

    @POST("v2/events/{event_id}/email-to-me/")
    fun emailEventToMe(@Path("event_id") eventId: String): Call<Void>

    @GET("rosters/{rosterId}/memberships/")
    fun getRosterMemberships(@Path("rosterId") rosterId: Int): Call<PaginatedResponse<Membership>>

    /**
     * The reply is decoded with the same type that createVideoPost returns.
     */
    @GET("posts/videos/{id}/")
    fun getVideoPost(@Path("id") videoPostId: Int): Call<CreateVideoResponse>

    /**
     * Likes are decoded as a paginated list of Caregiver.
     */
    @GET("posts/{id}/likes/")
    fun getPostLikes(@Path("id") postId: Int): Call<PaginatedResponse<Caregiver>>

    /**
     * The value passed as notificationId fills the invitation {id}, and the ClaimInvitation object
     * becomes the body.
     */
    @POST("manual-membership-invitations/{id}/claim/")
    fun claimInvitation(
        @Path("id") notificationId: Int,
        @Body claimInvitation: ClaimInvitation
    ): Call<Void>

    /**
     * The value passed as rosterId fills {school_id}.
     */
    @GET("schools/{school_id}/locations/")
    fun getRosterLocations(@Path("school_id") rosterId: Int): Call<GetSchoolLocationsResponse>

    @DELETE("families/{familyId}/")
    fun deleteFamily(@Path("familyId") familyId: Int): Call<Any>

    /**
     * Posts, videos and images are created through three separate endpoints, each with its own
     * request and response type.
     */
    @POST("v2/posts/")
    fun createPost(@Body createPostRequest: CreatePostRequest): Call<CreatePostsResponse>

    @POST("posts/videos/")
    fun createVideoPost(@Body createVideoPostRequest: CreateVideoRequest): Call<CreateVideoResponse>

    @POST("posts/images/")
    fun uploadPostImage(@Body createPostImageRequest: CreatePostImageRequest): Call<CreatePhotoResponse>

    @POST("families/members/")
    fun createStudent(@Body createStudentRequest: CreateStudentRequest): Call<Student>

    /**
     * Messages and createMessage share the thread path. GET lists messages and POST adds one.
     */
    @GET("v2/chat/threads/{thread_id}/messages/")
    fun getChatMessages(@Path("thread_id") threadId: String): Call<PaginatedResponse<Message>>

    @POST("v2/chat/threads/{thread_id}/messages/")
    fun createMessage(
        @Path("thread_id") threadId: String,
        @Body createMessageRequest: CreateMessageRequest
    ): Call<Message>

    @PATCH("families/members/{studentId}/")
    fun updateStudent(@Path("studentId") studentId: Int, @Body student: Student): Call<Student>

    @DELETE("memberships/{membershipId}/")
    fun deleteMembership(@Path("membershipId") membershipId: Int): Call<Any>

    @GET("families/{familyId}/?bundle_type=medium")
    fun getFamily(@Path("familyId") familyId: Int): Call<Family>

    @GET("v2/chat/threads/")
    fun getChatThreads(): Call<PaginatedResponse<Chat>>

    @GET("v2/chat/my-recipients/")
    fun getChatRecipients(): Call<PaginatedResponse<Teacher>>

    /**
     * The three queries are all required. The dates are passed through as plain strings, so their
     * format is set entirely by the caller.
     */
    @GET("v2/my-event-occurrences-grouped-by-date/")
    fun getMyEventOccurrences(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("exclude_non_owned_session_occurrences") excludeEventsOthersAttenDistinctlyOn: Boolean
    ): Call<AllEventOccurrencesResponse>

    /**
     * Same query set as getMyEventOccurrences but limited to one roster, and decoded as
     * EventOccurrencesResponse.
     */
    @GET("v2/rosters/{roster_id}/event-occurrences/")
    fun getEventOccurrences(
        @Path("roster_id") rosterId: Int,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("exclude_non_owned_session_occurrences") excludeEventsOthersAttenDistinctlyOn: Boolean
    ): Call<EventOccurrencesResponse>

    @POST("families/")
    fun createFamily(@Body createFamilyRequest: CreateFamilyRequest): Call<Family>

    @GET("v2/rosters/{roster_id}/posts/images/")
    fun getPostImages(@Path("roster_id") rosterId: Int, @Query("post_id") postId: Int): Call<GetImagesResponse>

    @PATCH("v2/event-occurrences/{occurrence_id}/")
    fun updateEventOccurrence(
        @Body request: UpdateEventOccurrenceRequest,
        @Path("occurrence_id") occurrenceId: String
    ): Call<EventOccurrence>

    /**
     * max_timestamp is a String here, while the post endpoints send their timestamps as Double.
     */
    @GET("posts/{id}/comments/")
    fun getCommentsBefore(
        @Path("id") postId: Int,
        @Query("max_timestamp") maxTimestamp: String
    ): Call<GetCommentsResponse>

    @GET
    fun getMorePostsByUrl(@Url url: String): Call<PaginatedResponse<Post>>

    /**
     * Only min_timestamp is sent, and a null value leaves the query out entirely.
     */
    @GET("v2/rosters/{id}/posts/")
    fun getRosterPostsSince(
        @Path("id") rosterId: Int,
        @Query("min_timestamp") minimumTimestamp: Double?
    ): Call<PaginatedResponse<Post>>

    /**
     * This is the only endpoint under the management/ prefix, and it returns ManagementMemberships
     * items.
     */
    @GET("management/rosters/{rosterId}/memberships/")
    fun getManagementMemberships(
        @Path("rosterId") rosterId: Int
    ): Call<PaginatedResponse<ManagementMemberships>>

    /**
     * verifyPhoneNumber and requestPhoneVerificationCode post to different paths under
     * profiles/me/ and return no body.
     */
    @POST("profiles/me/phone-number/")
    fun verifyPhoneNumber(@Body verifyPhoneNumber: VerifyPhoneNumber): Call<Void>

    @POST("profiles/me/phone-number-verification-code/")
    fun requestPhoneVerificationCode(@Body verificationCode: VerificationCode): Call<Void>

    /**
     * The email is placed in the path. Retrofit percent-encodes it, so characters that are
     * reserved in URLs reach the server escaped.
     */
    @GET("profiles/emails/{email}/")
    fun checkEmailStatus(@Path("email") email: String): Call<CheckStatusOfEmailResponse>

    /**
     * This is the complement of getNotifications, asking only for manual membership invitation
     * notifications of the same type group.
     */
    @GET("v2/notifications/?type_group=8&limit=999&type=manual-membership-invitation")
    fun getManualInvitations(): Call<PaginatedResponse<Notification>>

    /**
     * Unread counts are read with a POST, so the request parameters travel in the body rather than
     * the query.
     */
    @POST("posts/unread-counts/")
    fun fetchUnreadPostCounts(
        @Body request: UnreadPostsRequest
    ): Call<UnreadPostCountResponse>

    /**
     * Like unregisterPushToken, this path starts with a slash and so resolves from the host root,
     * not from the base URL path.
     */
    @POST("/api/v2/profiles/me/hello/")
    fun registerPushToken(@Body request: PushToken): Call<PushToken>

    @POST("/api/profiles/me/good-bye/")
    fun unregisterPushToken(@Body request: DeletePushTokenRequest): Call<Any>

    @GET
    fun getMembershipsByUrl(@Url url: String): Call<PaginatedResponse<Membership>>

    @GET("profiles/me/aws-credentials/")
    fun getAwsCredentials(): Call<AwsCredentialsResponse>

    @Multipart
    @POST("families/{familyId}/attachments/")
    fun uploadAttachment(
        @Path("familyId") familyId: Int,
        @Part("description") description: RequestBody,
        @Part part: MultipartBody.Part
    ): Call<Attachment>

    /**
     * likePost and unlikePost share one path, and only the HTTP method decides whether a like is
     * added or removed.
     */
    @POST("posts/{id}/likes/")
    fun likePost(@Path("id") postId: Int): Call<Void>

    @DELETE("posts/{id}/likes/")
    fun unlikePost(@Path("id") postId: Int): Call<Void>

    @DELETE("v2/chat/threads/{thread_id}/")
    fun deleteChatThread(@Path("thread_id") threadId: String): Call<Void>

    @DELETE("comments/{id}/")
    fun deleteComment(@Path("id") commentId: Int): Call<Any>

    /**
     * Comment and post abuse reports both POST with no body and decode the same
     * AbuseReportResponse.
     */
    @POST("comments/{id}/abuse-reports/")
    fun reportCommentAbuse(@Path("id") commentId: Int): Call<AbuseReportResponse>
    @DELETE("v2/posts/{id}/")
    fun deletePost(@Path("id") postId: Int): Call<Any>

    @POST("posts/{id}/abuse-reports/")
    fun reportPostAbuse(@Path("id") postId: Int): Call<AbuseReportResponse>

    @GET("v2/chat/threads/{thread_id}/")
    fun getChatThread(@Path("thread_id") threadId: String): Call<Chat>

    @GET("v2/chat/threads/{thread_id}/members/")
    fun getChatMembers(@Path("thread_id") threadId: String): Call<PaginatedResponse<Profile>>

    @DELETE("manual-membership-invitations/{id}/")
    fun deleteManualInvitation(@Path("id") id: Int): Call<Void>

    /**
     * The answers and waiver confirmations for one membership go in a single body.
     */
    @POST("memberships/{membershipId}/answers-and-waiver-confirmations/")
    fun sendAnswersAndWaivers(@Body request: SendAnswersRequest,
                              @Path("membershipId") membershipId: Int): Call<Void>

    /**
     * The full request URL comes from the caller, so the version check does not depend on the base
     * URL paths used above.
     */
    @GET
    fun getAppVersion(@Url url: String): Call<AppVersionResponse>
}
