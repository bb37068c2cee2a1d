/*
 * Checks and requests camera, gallery and storage permissions for one activity, and shows a
 * rationale dialog first when Android reports that one is due. Each public request method stores
 * the listener and a request code in fields, then runs the matching check. The rationale accept
 * buttons reuse the stored code, so a new request made before a dialog is answered changes which
 * code is sent. The listener is called only when the needed permissions are already granted. After
 * a system prompt, the result goes to the activity's permission-result callback with the stored
 * code.
 */
package com.fenvenix.moment2.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenvenix.moment2.R

class PermissionHelper (activity: Activity) {

    private val activity: Activity = activity
    /**
     * Set by the public request methods: 2222 for camera, 3333 for gallery, 4444 for video and
     * 5555 for storage.
     */
    private var requestCode: Int = 0
    private var callback: PermissionGrantedListener? = null

    interface PermissionGrantedListener {
        fun onPermissionGranted()
    }

    private fun isPermissionDenied(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Camera requests always ask for write storage as well. If the camera is granted but write
     * storage is not and no rationale is due, a denied read-storage permission shows the
     * no-permission dialog instead of a prompt.
     */
    private fun checkCameraPermission(requestCode: Int) {
        if (!isPermissionGranted(Manifest.permission.CAMERA)) {
            if (shouldShowRationale(Manifest.permission.CAMERA)) {
                // Only the video code 4444 selects the video wording for the rationale.
                showCameraRationale(requestCode == 4444)
            } else {
                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                requestPermissions(permissions, requestCode)
            }
        } else if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (shouldShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCameraRationale(requestCode == 4444)
            } else {
                if (isPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    val title: String = activity.getString(R.string.cant_access_to_camera)
                    val description: String = activity.getString(R.string.please_give_storage_access)
                    showNoPermissionDialog(title, description)
                } else {
                    val permissions = arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    requestPermissions(permissions, requestCode)
                }
            }
        } else {
            // Reached only when both camera and write storage are granted.
            if (callback != null) {
                callback!!.onPermissionGranted()
             }
        }
    }

    /**
     * Asks only for read storage, and shows the gallery rationale when Android reports that one is
     * due.
     */
    private fun checkReadStoragePermission(requestCode: Int) {
        if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (shouldShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showGalleryRationale()
            } else requestSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE, requestCode)
        } else {
            if (callback != null) callback!!.onPermissionGranted()
        }
    }

    /**
     * Same shape as the read check, but for write storage, with a plain AlertDialog as the
     * rationale.
     */
    private fun checkWriteStoragePermission(requestCode: Int) {
        if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (shouldShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale()
            } else {
                requestSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode)
            }
        } else {
            if (callback != null) callback!!.onPermissionGranted()
        }
    }

    private fun requestSinglePermission(permission: String, requestCode: Int) {
        val permissions = arrayOf(permission)
        requestPermissions(permissions, requestCode)
    }

    /**
     * The system shows the prompt asynchronously and reports the outcome through the activity,
     * keyed by requestCode.
     */
    private fun requestPermissions(permission: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity , permission, requestCode)
    }

    //*********************Dialogs

    private fun showCameraRationale(isVideo: Boolean) {
        var description: String = ""
        description = if (isVideo) activity.getString(R.string.camera_permission_for_videos) else activity.getString(R.string.camera_permission_for_photos)
        // The dialog is shown before its text is set, which works because the views belong to the
        // inflated layout held here. Accept dismisses the dialog and prompts for write storage and
        // camera; decline only dismisses.
        val alertLayout = (activity.layoutInflater).inflate(R.layout.layout_permission_rationale, null)
        val alert = AlertDialog.Builder(activity)
        alert.setView(alertLayout)
        val dialog = alert.show()
        val title = alertLayout.findViewById<View>(R.id.permissionrationale_textview_title) as TextView
        title.text = activity.getString(R.string.camera_access)
        val detail = alertLayout.findViewById<View>(R.id.permissionrationale_textview_description) as TextView
        detail.text = description
        val acceptBtn = alertLayout.findViewById<View>(R.id.permissionrationale_accept) as TextView
        acceptBtn.setOnClickListener {
            dialog.dismiss()
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            requestPermissions(permissions, requestCode)
        }
        val declineBtn = alertLayout.findViewById<View>(R.id.permissionrationale_decline) as TextView
        declineBtn.setOnClickListener(CameraRationaleDeclineListener(dialog))
    }

    private fun showGalleryRationale() {
        val alertLayout = (activity.layoutInflater).inflate(R.layout.layout_permission_rationale, null)
        val alert = AlertDialog.Builder(activity)
        alert.setView(alertLayout)
        val dialog = alert.show()
        val title = alertLayout.findViewById<View>(R.id.permissionrationale_textview_title) as TextView
        title.text = activity.getString(R.string.gallery_access)
        val detail = alertLayout.findViewById<View>(R.id.permissionrationale_textview_description) as TextView
        detail.text = activity.getString(R.string.gallery_permission_for_media)
        val acceptBtn = alertLayout.findViewById<View>(R.id.permissionrationale_accept) as TextView
        // Reads the requestCode field when tapped, not when the dialog is built.
        acceptBtn.setOnClickListener {
            dialog.dismiss()
            requestSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE, requestCode)
        }
        val declineBtn = alertLayout.findViewById<View>(R.id.permissionrationale_decline) as TextView
        declineBtn.setOnClickListener(GalleryRationaleDeclineListener(dialog))
    }

    private fun showStorageRationale() {
        // AlertDialog buttons dismiss the dialog by themselves, so the positive handler only
        // requests write storage; the negative button uses the shared dismissing listener.
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.storage_access))
            .setMessage(activity.getString(R.string.storage_permission_for_photos))
            .setCancelable(true)
            .setNegativeButton(activity.getString(R.string.no_thanks), DialogCancelListener)
            .setPositiveButton(activity.getString(R.string.give_access),
                DialogInterface.OnClickListener { dialog, which ->
                    requestSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode)
                })
            .show()
    }

    fun requestCameraPermission(listener: PermissionGrantedListener) {
        callback = listener
        requestCode = 2222
        checkCameraPermission(requestCode)
    }

    fun requestGalleryPermission(listener: PermissionGrantedListener) {
        callback = listener
        requestCode = 3333
        checkReadStoragePermission(requestCode)
    }

    fun requestStoragePermission(listener: PermissionGrantedListener) {
        callback = listener
        requestCode = 5555
        checkWriteStoragePermission(requestCode)
    }

    fun requestCameraPermissionForVideo(listener: PermissionGrantedListener) {
        callback = listener
        requestCode = 4444
        checkCameraPermission(requestCode)
    }

    /**
     * True when the user has denied the permission before without choosing not to be asked again.
     */
    fun shouldShowRationale(permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    fun showNoPermissionDialog(title: String, description: String) {
        // Explains a missing permission, with one OK button that only dismisses the dialog.
        val alertLayout = (activity.layoutInflater).inflate(R.layout.layout_nopermisson, null)
        val alert = AlertDialog.Builder(activity)
        alert.setView(alertLayout)
        val dialog = alert.show()
        val titleView = alertLayout.findViewById<View>(R.id.nopermission_textview_title) as TextView
        titleView.text = title
        val detail = alertLayout.findViewById<View>(R.id.nopermission_textview_description) as TextView
        detail.text = description
        val acceptBtn = alertLayout.findViewById<View>(R.id.nopermission_okay) as TextView
        acceptBtn.setOnClickListener(NoPermissionOkayListener(dialog))
    }
}
