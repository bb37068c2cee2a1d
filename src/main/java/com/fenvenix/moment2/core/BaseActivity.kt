/*
 * Supplies every screen that extends it with shared helpers: analytics events through a lazily
 * created Mixpanel instance, email and browser links, loading and alert dialogs, a report or
 * delete bottom sheet, logout, and image or video picking. Picking runs as a chain. A chooser or a
 * direct call asks PermissionHelper for a permission, and the granted callback starts a camera or
 * picker activity with a private request code. onActivityResult then routes RESULT_OK data to the
 * onImagesPicked or onVideoPicked hooks that subclasses override. If a grant is reported through
 * onRequestPermissionsResult, the fields galleryRequested, cameraAllowed and pendingUrl hold what
 * to resume.
 */
package com.fenvenix.moment2.core

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Device
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.requestclasses.DeletePushTokenRequest
import com.fenvenix.moment2.modules.intro.IntroActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.services.DeleteService
import com.fenvenix.moment2.services.ReportService
import com.fenvenix.moment2.squarecamera.CameraActivity
import com.fenvenix.moment2.squarecamera.PhotoItem
import com.fenvenix.moment2.utils.DatabaseHolder
import com.fenvenix.moment2.utils.PermissionHelper
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.PrefsHelper
import com.fenvenix.moment2.utils.findView
import com.fenvenix.moment2.utils.getAbsoluteUri
import com.fenvenix.moment2.utils.largeImageUrl
import com.fenvenix.moment2.customviews.CustomToolbar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Base class with some shared functions
 */

abstract class BaseActivity : AppCompatActivity() {
    // Pick key for camera request
    private val PICK_CAMERA_REQUEST = 999
    /**
     * Request code that onActivityResult matches to a gallery pick, which is checked for a video
     * MIME type before use.
     */
    private val PICK_VIDEO_REQUEST = 888
    /**
     * Request code for the system video capture app; its result URI goes through getAbsoluteUri
     * before onVideoPicked.
     */
    private val PICK_CAMERA_VIDEO_REQUEST = 4444
    // Permission request codes
    private val REQUEST_CAMERA_PERMISSION = 2222
    /**
     * Permission request codes compared in onRequestPermissionsResult; each branch resumes a
     * different pending action when the grant arrives there.
     */
    private val REQUEST_STORAGE_PERMISSION = 3333
    private val REQUEST_CAMERA_PERMISSION_FOR_VIDEO = 4444
    private val REQUEST_STORAGE_PERMISSION_FOR_DOWNLOAD = 5555
    /**
     * Set on first use by getMixpanel, which is the only place this field is read.
     */
    private lateinit var mixpanelAPI: MixpanelAPI
    /**
     * Last galleryPick flag passed to pickVideo, replayed when storage permission is granted
     * later.
     */
    private var galleryRequested: Boolean = false
    /**
     * When true, finish() swaps in the slide-out exit animation.
     */
    private var slideOutOnFinish = false
    /**
     * Dialog most recently shown by showLoadingDialog; dismissLoadingDialog closes it.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * Mirrors the selectMultiple flag of the last showPhotoChooser call, so a later camera
     * permission grant reopens the camera in the same mode.
     */
    private var cameraAllowed: Boolean = false
    /**
     * Full-size URL from the last downloadMediaFromUrl call, kept so a storage grant can still
     * save it; it is not cleared after saving.
     */
    private var pendingUrl: String? = null
    /**
     * A getter, so each access builds a new PrefsHelper instead of holding one.
     */
    private val prefsHelper: PrefsHelper
        get() = PrefsHelper()

    /**
     * Built on first use, with this activity as its argument.
     */
    private val permissionHelper by lazy { PermissionHelper(this) }
    /**
     * Looked up on each access rather than cached.
     */
    private val inputMethodManager: InputMethodManager
        get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager


    /**
     * Lets a caller replace the default action behind each choice in showPhotoChooser: gallery,
     * camera and video recording.
     */
    interface ImagePickerCallback {
        fun onGalleryPick()

        fun onCameraPick()
        fun onVideoPick()
    }

    /**
     * Called from onActivityResult with the camera screen's non-empty list of URIs.
     */
    protected open fun onImagesPicked(imageUris: ArrayList<Uri>) {
        // Override in subclasses to handle the picked images
    }

    /**
     * Called with the URI after getAbsoluteUri, for both recorded and picked videos.
     */
    protected open fun onVideoPicked(uri: Uri) {
        // Override in subclasses to handle the picked video
    }

    /**
     * Opens a chooser of email apps addressed to mail, with message and subject as extras even
     * when they are empty strings.
     */
    fun sendMail(mail: String, message: String = "", subject: String = "") {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:$mail") // only email apps should handle this
            putExtra(Intent.EXTRA_TEXT, message)
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        // If no installed app handles mailto, nothing is launched and the call has no visible
        // effect.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)))
        }
    }

    fun trackAction(trackingTag: String, properties: Map<String, Any?>?) {
        trackEvent("Mobile - Action:", trackingTag, properties)
    }

    /**
     * Builds the event name as prefix, a space, then the tag, e.g. "Mobile - Action:" and "like"
     * become "Mobile - Action: like". Null properties send the event with none attached.
     */
    private fun trackEvent(prefix: String, tracker: String, properties: Map<String, Any?>?) {
        val eventTag = "$prefix $tracker"
        if (properties == null) {
            getMixpanel(this).track(eventTag)
        } else {
            getMixpanel(this).trackMap(eventTag, properties)
        }
    }

    /**
     * Screen views use their own prefix, so trackScreen("Feed") records "Mobile - Screen: Feed".
     */
    fun trackScreen(trackingTag: String, properties: Map<String, Any?>? = null) {
        trackEvent("Mobile - Screen:", trackingTag, properties)
    }

    override fun finish() {
        super.finish()
        // The transition override comes after super.finish() so that it applies to the finish just
        // requested.
        if (slideOutOnFinish) {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK results are routed; a cancelled pick or capture only logs.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PICK_CAMERA_REQUEST -> {
                    // The camera screen returns its photos as a parcelable list under the "uris"
                    // extra; a missing or empty list calls nothing.
                    val filePaths: ArrayList<Uri>? = intent?.getParcelableArrayListExtra<Uri>("uris")
                    try {
                        if (filePaths != null && filePaths.isNotEmpty()) {
                            onImagesPicked(filePaths)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                PICK_CAMERA_VIDEO_REQUEST -> {
                    intent?.let {
                        try {
                            // The capture app reports the recorded video as the intent's data URI;
                            // a null URI is ignored.
                            val videoUri = it.data
                            if (videoUri != null) {
                                onVideoPicked(getAbsoluteUri(videoUri))
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
                PICK_VIDEO_REQUEST -> {
                    intent?.let {
                        // Gallery results are checked by MIME type: "video/mp4" passes, while
                        // "image/jpeg" or a null type is dropped without a call.
                        it.data?.apply {
                            //check if its video
                            if (contentResolver.getType(this)?.startsWith("video") == true)
                                onVideoPicked(getAbsoluteUri(this))
                        }
                    }
                }
            }
        } else {
            Log.d("BaseActivity", "NOK")
        }
    }

    /**
     * Reached only from the granted callback in downloadMediaFromUrl.
     */
    private fun saveMedia(url: String) {
        prefsHelper.saveMedia(this, url)
    }

    /* Runtime permissions callback: continue the pending action when granted, explain when denied for good. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Each branch has the same shape. An empty grantResults array does nothing. A denial for
        // which shouldShowRationale returns false gets the explanation dialog. A grant resumes the
        // pending action.
        when (requestCode) {
            REQUEST_STORAGE_PERMISSION -> {
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED
                                    && !permissionHelper.shouldShowRationale(permissions[0]))) {
                        permissionHelper.showNoPermissionDialog(
                                getString(R.string.cant_access_to_gallery),
                                getString(R.string.please_give_storage_access))
                    }
                } else {
                    // Replays the gallery pick with the flag saved by pickVideo.
                    pickVideo(galleryRequested)
                }
            }
            REQUEST_STORAGE_PERMISSION_FOR_DOWNLOAD -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Goes back through downloadMediaFromUrl, which applies largeImageUrl to the
                    // stored URL and asks PermissionHelper again before saving.
                    pendingUrl?.let { downloadMediaFromUrl(it) }
                }
            }
            REQUEST_CAMERA_PERMISSION -> {
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED
                                    && !permissionHelper.shouldShowRationale(permissions[0]))) {
                        permissionHelper.showNoPermissionDialog(
                                getString(R.string.cant_access_to_camera),
                                getString(R.string.please_give_camera_access))
                    }
                } else {
                    if (title != null) {
                        // Reopens the camera with the selectMultiple mode saved in cameraAllowed.
                        openCamera(cameraAllowed)
                    }
                }
            }
            REQUEST_CAMERA_PERMISSION_FOR_VIDEO -> {
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED
                                    && !permissionHelper.shouldShowRationale(permissions[0]))) {
                        permissionHelper.showNoPermissionDialog(
                                getString(R.string.cant_access_to_camera),
                                getString(R.string.please_give_camera_access))
                    }
                } else {
                    openVideoCamera()
                }
            }
        }
    }

    /**
     * Uses the profile id as the Mixpanel people identity; a null profile gives the text "null".
     */
    fun identifyUser(userProfile: Me?) {
        // Identify by internal id
        getMixpanel(this).people.identify(userProfile?.id.toString())
    }

    fun toggleKeyboard() {
        // SHOW_FORCED toggles the soft keyboard: hidden becomes shown and shown becomes hidden.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun getMixpanel(context: Context): MixpanelAPI {
        if (!::mixpanelAPI.isInitialized) {
            // The token comes from string resources; the instance is kept in mixpanelAPI for all
            // later calls from this activity.
            mixpanelAPI = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token))
        }
        return mixpanelAPI
    }

    private fun goToIntro() {
        // Preferences are cleared here, so logoutUser reads the push token before it calls this.
        AppPreferences.clearPreferences()
        val intent = Intent(this, IntroActivity::class.java).apply {
            // The new-task and clear-task flags remove every activity in the task, leaving the
            // intro screen alone, so back cannot return to a logged-in screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        }
        startActivity(intent)
        this.finish()
    }

    protected fun logoutUser() {
        // The roster table is emptied on a background thread that logout does not wait for.
        AsyncTask.execute {
            DatabaseHolder.database.rosterDao().deleteAll()
        }
        // unregister push token also
        val context = this
        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels every notification this app has posted.
        notificationManager.cancelAll()
        // Without a push token there is nothing to unregister, so logout goes straight to the intro.
        // The token is the one the app was handed (onNewToken), as the registration reads it.
        val iid_token = AppPreferences.pushToken.ifBlank { null } ?: return goToIntro()
        // Both the response and the failure callback go to the intro, so logout finishes whatever
        // the server returns, and also when the network fails.
        iid_token!!.let {
            val device = Device(it)
            val request = DeletePushTokenRequest(device = device)
            ApiClient.apiService.unregisterPushToken(request).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    goToIntro()
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    goToIntro()
                }
            })
        }
    }

    fun showLoadingDialog() {
        // Only builds a new dialog when none is showing, so repeated calls do not stack dialogs.
        if (loadingDialog == null || !loadingDialog!!.isShowing) {
            val builder = AlertDialog.Builder(this)
            val inflater = this.layoutInflater
            builder.setView(inflater.inflate(R.layout.layout_loading, null))
            loadingDialog = builder.show()
            if (loadingDialog != null) {
                // Not cancelable, so back cannot close it; dismissLoadingDialog does.
                loadingDialog!!.setCancelable(false)
                // A transparent window background leaves only the inflated layout visible.
                loadingDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    protected fun showNoNetworkDialog() {
        // Not cancelable, so the button, which does nothing else, is the way to close it.
        AlertDialog.Builder(this)
                .setMessage(R.string.alert_no_network)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes) { dialog, which ->
                    //do nothing
                }
                .show()
    }

    fun hideKeyboard(view: View): Boolean {
        return inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    protected fun showLoggedOutDialog() {
        // The only button both closes the dialog and starts logoutUser.
        AlertDialog.Builder(this)
                .setMessage(R.string.error_logged_out)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes) { dialog, which ->
                    logoutUser()
                }
                .show()
    }

    /**
     * Shows a bottom sheet with one action row whose label and click both come from type; userId
     * is read only when deleting a comment.
     */
    protected fun showActionMenu(postId: Int, userId: Int, type: String) {
        val view = (this.baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.menu_report, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)

        val action = findView<TextView>(view, R.id.menu_layout_textview_action)

        // An unmatched type keeps the label from the layout, and a click then only dismisses the
        // sheet.
        when (type) {
            "com.fenvenix.momentapp.services.DeleteComment" -> {
                action.text = getString(R.string.remove_comment)
            }

            "com.fenvenix.momentapp.services.DeletePost" ->
                action.text = getString(R.string.remove_post)

            "com.fenvenix.momentapp.services.ReportPost" ->
                action.text = getString(R.string.report_post)

            "com.fenvenix.momentapp.services.ReportComment" ->
                action.text = getString(R.string.report_comment)
        }

        action.setOnClickListener {
            when (type) {
                "com.fenvenix.momentapp.services.DeleteComment" -> {
                    DeleteService.startDeleteComment(this@BaseActivity, postId, userId)
                }

                "com.fenvenix.momentapp.services.DeletePost" ->
                    DeleteService.startDeletePost(this@BaseActivity, postId)

                "com.fenvenix.momentapp.services.ReportPost" ->
                    ReportService.start(this@BaseActivity, postId, "com.fenvenix.momentapp.services.ReportPost")

                "com.fenvenix.momentapp.services.ReportComment" ->
                    ReportService.start(this@BaseActivity, postId, "com.fenvenix.momentapp.services.ReportComment")
            }
            // The sheet closes after the service call is started.
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Passes -1 as userId, which only the delete-comment branch reads.
     */
    fun showActionMenuFor(postId: Int, type: String) {
        showActionMenu(postId, -1, type)
    }

    /**
     * Handle image or video picking
     */
    /* Show a sheet to pick a video from the gallery or record one, or go straight to the camera. */
    protected fun showPhotoChooser(galleryPick: Boolean = false, listener: ImagePickerCallback? = null, selectMultiple: Boolean = false) {
        setTitle(title)
        cameraAllowed = selectMultiple
        // With galleryPick, a sheet offers gallery and video recording; without it, the camera
        // opens at once, or onCameraPick runs when a listener is given.
        if (galleryPick) {
            val dialog = BottomSheetDialog(this)
            val sheetView = layoutInflater.inflate(R.layout.layout_image_picker, null)

            sheetView.findViewById<View>(R.id.image_picker_layout_gallery).setOnClickListener {
                if (listener != null) {
                    listener.onGalleryPick()
                } else {
                    // Proceed with video picking
                    pickVideo(galleryPick)
                }
                // Each row dismisses the sheet after acting.
                dialog.dismiss()
            }

            sheetView.findViewById<View>(R.id.imagepicker_layout_video).setOnClickListener {
                if (listener != null) {
                    listener.onVideoPick()
                } else {
                    // Proceed with video picking
                    openVideoCamera()
                }
                dialog.dismiss()
            }

            dialog.setContentView(sheetView)
            dialog.show()

        } else if (listener != null) {
            listener.onCameraPick()
        } else {
            openCamera(selectMultiple)
        }
    }

    /**
     * pickImages, showImagePicker and openImagePicker all forward unchanged to showPhotoChooser.
     */
    protected fun pickImages(galleryPick: Boolean = false, listener: ImagePickerCallback? = null, selectMultiple: Boolean = false) = showPhotoChooser(galleryPick, listener, selectMultiple)

    protected fun showImagePicker(galleryPick: Boolean = false, listener: ImagePickerCallback? = null, selectMultiple: Boolean = false) = showPhotoChooser(galleryPick, listener, selectMultiple)

    protected fun openImagePicker(galleryPick: Boolean = false, listener: ImagePickerCallback? = null, allowMultiple: Boolean = false) = showPhotoChooser(galleryPick, listener, allowMultiple)

    fun setupToolbar(title: String) = setToolbarTitle(title)

    /**
     * Sets the activity title and, when the layout has one, the CustomToolbar with id customToolbar.
     */
    fun setToolbarTitle(title: String) {
        setTitle(title)
        findViewById<CustomToolbar>(R.id.customToolbar)?.setToolbarTitle(title)
    }

    fun trackPageView(trackingTag: String, properties: Map<String, Any?>) = trackScreen(trackingTag, properties as Map<String, Any>)

    protected open fun openCamera(selectMultiple: Boolean) {
        permissionHelper.requestCameraPermission(object : PermissionHelper.PermissionGrantedListener {
            override fun onPermissionGranted() {
                // The camera screen gets no existing photos; its result returns to the
                // PICK_CAMERA_REQUEST branch of onActivityResult.
                startActivityForResult(CameraActivity.createIntent(this@BaseActivity, null, selectMultiple), PICK_CAMERA_REQUEST)
            }
        })

    }

    protected open fun openCameraWithImages(title: String?, existingImages: ArrayList<PhotoItem>) {
        permissionHelper.requestCameraPermission(object : PermissionHelper.PermissionGrantedListener {
            override fun onPermissionGranted() {
                // Passes the existing photos and always allows multiple selection, with the result
                // going to the same PICK_CAMERA_REQUEST branch.
                startActivityForResult(CameraActivity.createIntent(this@BaseActivity, existingImages, true), PICK_CAMERA_REQUEST)
            }
        })
    }

    protected open fun openVideoCamera() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // If no app can record video, no permission is requested and nothing happens.
        if (takeVideoIntent.resolveActivity(packageManager) != null) {
            permissionHelper.requestCameraPermissionForVideo(object : PermissionHelper.PermissionGrantedListener {
                override fun onPermissionGranted() {
                    startActivityForResult(takeVideoIntent, PICK_CAMERA_VIDEO_REQUEST)
                }
            })
        }
    }

    protected fun downloadMediaFromUrl(url: String) {
        // Converted with largeImageUrl and stored before the request, so a later grant in
        // onRequestPermissionsResult can still find it.
        pendingUrl = url.largeImageUrl()
        permissionHelper.requestStoragePermission(object : PermissionHelper.PermissionGrantedListener {
            override fun onPermissionGranted() {
                pendingUrl?.let { saveMedia(it) }
            }
        })
    }

    protected open fun pickVideo(galleryPick: Boolean) {
        galleryRequested = galleryPick
        permissionHelper.requestGalleryPermission(object : PermissionHelper.PermissionGrantedListener {
            override fun onPermissionGranted() {
                val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                pickIntent.type = "video/*"
                pickIntent.action = Intent.ACTION_GET_CONTENT
                pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                startActivityForResult(pickIntent, PICK_VIDEO_REQUEST)
            }
        })
    }

    fun dismissLoadingDialog() {
        loadingDialog?.isShowing
        // Nothing happens when no dialog was ever shown.
        loadingDialog?.dismiss()
    }

    /**
     * Opens url in a Custom Tab whose toolbar is tinted with the dusty_orange colour.
     */
    fun openLink(url: String) {
        val colorInt = ContextCompat.getColor(this, R.color.dusty_orange)

        val customTabsIntent = CustomTabsIntent.Builder().apply {
            // colour the custom tab
            setToolbarColor(colorInt)
        }.build()

        val uri =
                if (!url.startsWith("http")) {
                    Uri.parse("http://" + url)
                } else {
                    Uri.parse(url)
                }

        customTabsIntent.launchUrl(this, uri)
    }

}
