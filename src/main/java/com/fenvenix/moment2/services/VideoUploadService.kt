/*
 * Uploads a chosen video and turns it into a post. The launching intent carries a Uri and a post
 * request, and the service then works through a chain of asynchronous steps. It registers a video
 * record on the server under a timestamp key, fetches temporary AWS credentials, uploads the file
 * to S3 with TransferUtility, then polls the server until the video is processed and starts
 * CreatePostService. Each step starts from the callback of the one before it, and fields such as
 * videoKey, videoFile and videoId carry results between steps. Progress and errors go out as local
 * broadcasts on one reused intent.
 */
package com.fenvenix.moment2.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.fenvenix.moment2.datatypes.requestclasses.CreatePostRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateVideoRequest
import com.fenvenix.moment2.datatypes.responseclasses.AwsCredentialsResponse
import com.fenvenix.moment2.datatypes.responseclasses.CreateVideoResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DimenUtils
import com.fenvenix.moment2.utils.SessionIdentityProvider
import java.io.File
import kotlin.math.max
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * onHandleIntent only starts the chain; the rest runs in Retrofit and transfer callbacks after it
 * has returned.
 */
class VideoUploadService : IntentService("VideoUploadService") {

    /**
     * These two calls are kept so that updateStatus can cancel them. The status polls are not
     * stored, so they are never cancelled.
     */
    private var createVideoCall: Call<CreateVideoResponse>? = null
    private var credentialsCall: Call<AwsCredentialsResponse>? = null

    private var credentials: AwsCredentialsResponse? = null
    /**
     * Set in createVideoRecord and appended to the S3 upload path to form the object key.
     */
    private var videoKey: String? = null
    private var videoFile: File? = null
    /**
     * Taken from the create-video response. While it is null, a finished transfer and the status
     * polls do nothing further.
     */
    private var videoId: Int? = null
    private var videoUri: Uri? = null
    private var createPostRequest: CreatePostRequest? = null

    // Number of status polls made while the server reports no state yet
    private var retryCount = 0

    private val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    /**
     * One intent is reused for every broadcast, so extras set by earlier calls, such as
     * percentage, stay in later broadcasts until they are overwritten.
     */
    private val statusIntent = Intent("actionUploadVideo")

    /**
     * Broadcasts "Submitted" before each request. videoStatusCallback may call this again at once,
     * with no wait between polls.
     */
    private fun pollVideoStatus(id: Int) {
        Log.d("VideoUploadService", "checking status")
        updateStatus("Submitted")
        ApiClient.apiService.getVideoPost(id).enqueue(videoStatusCallback)
    }

    /**
     * Stores the key first, because uploadToS3 reads videoKey after the credentials arrive.
     */
    private fun createVideoRecord(key: String) {
        Log.d("VideoUploadService", "creating video url")
        videoKey = key
        updateStatus("Preparing", 10)
        createVideoCall = ApiClient.apiService.createVideoPost(CreateVideoRequest(key))
        createVideoCall?.enqueue(createVideoCallback)
    }

    private fun fetchCredentials() {
        Log.d("VideoUploadService", "getting Credentials")
        credentialsCall = ApiClient.apiService.getAwsCredentials()
        credentialsCall?.enqueue(credentialsCallback)
    }


    /**
     * The path comes from DimenUtils. The current time in milliseconds, as a string, becomes the
     * key for the server record and the S3 object.
     */
    private fun prepareUpload(videoUri: Uri) {
        videoFile = File(DimenUtils.getPathFromUri(this, videoUri))
        Log.d("VideoUploadService", "" + videoFile)
        createVideoRecord(System.currentTimeMillis().toString())
    }

    // Broadcasts the current upload state; any pending API calls are cancelled first
    private fun updateStatus(status: String? = null, percentage: Int? = null) {
        // On "Error", the post request and Uri are attached so that a receiver has what it needs
        // to call launch again.
        if (status != null) {
            statusIntent.putExtra("videoUploadStatus", status)
            if ("Error" == status) {
                statusIntent.putExtra("createPostObject", createPostRequest)
                statusIntent.putExtra("videoUri", videoUri)
            }
        }

        if (percentage != null) {
            statusIntent.putExtra("percentage", percentage)
        }
        // Every status update cancels these calls, progress updates included. This has no effect
        // on calls that have already completed.
        createVideoCall?.cancel()
        credentialsCall?.cancel()
        broadcastManager.sendBroadcast(statusIntent)
    }


    private fun uploadToS3(credentialsResponse: AwsCredentialsResponse) {
        val uploadUrl = credentialsResponse.permission?.s3?.uploadUrl
        Log.d("VideoUploadService", "uploading to s3" + uploadUrl + videoKey)
        // Regions.fromName throws IllegalArgumentException for a name it does not know.
        val region = Regions.fromName(credentialsResponse.regionName)
        // Each field asserted with !! must be present in the response, or a NullPointerException
        // is thrown here.
        val credentialsProvider = SessionIdentityProvider(
            credentialsResponse.providerName!!,
            credentialsResponse.identityPoolId!!,
            credentialsResponse.identityPoolId,
            credentialsResponse.identityId!!,
            credentialsResponse.token!!,
            region
        )
        // With the moment.server setting, the server there stands in for Cognito's sign-in and
        // for S3 (path-style bucket URLs).
        val server = System.getProperty("moment.server")
        // Without the property, the caching provider keeps credentials on the device. With it, a
        // plain provider is used whose Cognito client points at the given server.
        val credentials = if (server == null) CognitoCachingCredentialsProvider(
            this,
            credentialsProvider,
            region
        ) else CognitoCredentialsProvider(
            credentialsProvider,
            AmazonCognitoIdentityClient(AnonymousAWSCredentials()).apply { setEndpoint(server) }
        )
        val s3Client = AmazonS3Client(credentials, Region.getRegion(region))
        if (server != null) {
            s3Client.setEndpoint(server)
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        }
        // TransferService watches the network for the transfers; TransferUtility expects it running.
        startService(Intent(this, TransferService::class.java))
        val transferUtilityBuilder = TransferUtility.builder()
        transferUtilityBuilder.s3Client(s3Client)
        transferUtilityBuilder.context(this.applicationContext)
        val transferUtility = transferUtilityBuilder.build()
        // The object key joins uploadUrl and videoKey. For example, "videos/" and "1000" give
        // "videos/1000".
        val observer = transferUtility.upload(
            credentialsResponse.permission?.s3?.bucketName, uploadUrl + videoKey,
            videoFile
        )
        observer.setTransferListener(object : TransferListener {

            override fun onStateChanged(id: Int, state: TransferState?) {
                Log.d("VideoUploadService", "State: $state")
                // The server is only polled after the file has fully reached S3.
                if (TransferState.COMPLETED == state) {
                    videoId?.let {
                        pollVideoStatus(it)
                    }
                } else if (TransferState.FAILED == state || TransferState.WAITING_FOR_NETWORK == state) {
                    transferUtility.cancel(id)
                    transferUtility.deleteTransferRecord(id)
                    observer.cleanTransferListener()
                    updateStatus("Error")
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // For example, 5,000,000 of 20,000,000 bytes gives 25. max keeps the reported
                // value at 20 or more, above the 10 sent while preparing. If bytesTotal is 0, the
                // division gives NaN, toInt makes it 0, and 20 is reported.
                val per = ((bytesCurrent.toFloat() / bytesTotal.toFloat()) * 100).toInt()
                updateStatus("Started", max(per, 20))
                Log.d("VideoUploadService", "Total: $bytesTotal" +
                        "  Progress: $per" +
                        "  Bytes: $bytesCurrent")
            }

            // Only logs the exception and broadcasts Error; the transfer is not cancelled here.
            override fun onError(id: Int, ex: Exception?) {
                Log.d("VideoUploadService", ex.toString())
                updateStatus("Error")
            }
        })
    }

    /**
     * Both extras must be present. Otherwise nothing happens and no broadcast is sent.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            videoUri = intent.getParcelableExtra("videoUri")
            createPostRequest = intent.getParcelableExtra("createPostObject")
            when (intent.action) {
                "actionUploadVideo" -> {
                    if (videoUri != null && createPostRequest != null)
                        prepareUpload(videoUri!!)
                }
            }
        }
    }

    companion object Launcher {
        /**
         * Builds the intent that onHandleIntent expects: this action, plus the Uri and post
         * request under the same keys it reads back.
         */
        fun launch(
            context: Context,
            videoUri: Uri,
            createPostRequest: CreatePostRequest
        ) {
            val intent = Intent(context, VideoUploadService::class.java)
            intent.action = "actionUploadVideo"
            intent.putExtra("videoUri", videoUri)
            intent.putExtra("createPostObject", createPostRequest)
            context.startService(intent)
        }
    }

    /**
     * Handles each poll result. "Submitted" polls again, "Completed" starts post creation, an
     * empty state retries, and anything else is an error.
     */
    private val videoStatusCallback = object : Callback<CreateVideoResponse> {
        override fun onResponse(
            call: Call<CreateVideoResponse>?,
            response: Response<CreateVideoResponse>?
        ) {
            // response is asserted non-null, so a null response throws here.
            if (response!!.isSuccessful) {
                val status = response.body()?.state
                // Kotlin's equals on a nullable String returns false for null, so a missing state
                // falls through to the empty check.
                if (status.equals("Submitted")) {
                    Log.d("VideoUploadService", "vid  $videoId")
                    videoId?.let {
                        pollVideoStatus(it)
                    }
                } else if (status.equals("Completed")) {
                    if (createPostRequest != null) {
                        // copy keeps the rest of the post request and fills in the server's video
                        // id.
                        val obj = createPostRequest!!.copy(videoId = videoId)
                        try {
                            // Starting a service while the app is in the background throws
                            // IllegalStateException. In that case this is logged and an Error is
                            // broadcast so a receiver can launch the upload again.
                            startService(CreatePostService.createIntent(this@VideoUploadService, obj))
                        } catch (e: IllegalStateException) {
                            Log.e("VideoUploadService", "Create post service couldn't started. App is in background.")
                            updateStatus("Error")
                        }

                    }
                } else if (TextUtils.isEmpty(status) && retryCount < 100) {
                    retryCount++
                    videoId?.let {
                        pollVideoStatus(it)
                    }
                } else {
                    updateStatus("Error")
                }
            } else {
                // The string template prints the literal "null", not the response.
                Log.d("VideoUploadService", "Stat ${null}")
                updateStatus("Error")
            }
        }

        override fun onFailure(call: Call<CreateVideoResponse>?, t: Throwable?) {
            Log.d("VideoUploadService", "Stat $t")
            updateStatus("Error")
        }
    }

    /**
     * Starts the S3 upload once credentials arrive. A successful response with an empty body leads
     * to neither an upload nor a broadcast.
     */
    private val credentialsCallback = object : Callback<AwsCredentialsResponse> {
        override fun onResponse(
            call: Call<AwsCredentialsResponse>,
            response: Response<AwsCredentialsResponse>
        ) {
            if (response.isSuccessful) {
                response.body()?.let {
                    credentials = it
                    Log.d("VideoUploadService", "credential received")
                    uploadToS3(it)
                }
            } else {
                updateStatus("Error")
            }
        }

        override fun onFailure(call: Call<AwsCredentialsResponse>?, t: Throwable?) {
            Log.d("VideoUploadService", "fail")
            updateStatus("Error")
        }
    }

    /**
     * Moves from record creation to fetching credentials. If the body has no id, the upload still
     * goes ahead, but polling will not start once the transfer finishes.
     */
    private val createVideoCallback = object : Callback<CreateVideoResponse> {
        override fun onResponse(
            call: Call<CreateVideoResponse>?,
            response: Response<CreateVideoResponse>?
        ) {
            if (response!!.isSuccessful) {
                Log.d("VideoUploadService", "video id " + response.body()?.id)
                videoId = response.body()?.id
                fetchCredentials()
            } else {
                Log.d("VideoUploadService", "err")
                updateStatus("Error")
            }
        }

        // A network failure or cancelled call lands here and is reported as Error.
        override fun onFailure(call: Call<CreateVideoResponse>?, t: Throwable?) {
            Log.d("VideoUploadService", "err$t")
            updateStatus("Error")
        }
    }
}
