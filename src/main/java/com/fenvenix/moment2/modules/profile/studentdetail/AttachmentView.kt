/*
 * Shows one attachment as a tappable row that downloads the file through the system
 * DownloadManager into the public Downloads directory and then lets the user open it. A tap starts
 * a download once storage permission is granted. A completion broadcast whose id matches the
 * enqueued one switches the row to its open state, and later taps open the system downloads
 * screen. The receiver is registered in the constructor and again on attach if needed, and
 * unregistered on detach, with isReceiverRegistered keeping register and unregister calls paired.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Attachment
import com.fenvenix.moment2.utils.PermissionHelper
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

class AttachmentView(
    context: Context,
    private val attachment: Attachment
) : RelativeLayout(context) {

    /**
     * Set only by registerDownloadReceiver; while null, enqueueDownload returns null and no
     * download starts.
     */
    private var downloadManager: DownloadManager? = null
    private var isDownloading = false
    private var isDownloaded = false
    /**
     * Id returned by enqueue; while null, no broadcast id can equal it, so the receiver never
     * reacts.
     */
    private var downloadId: Long? = null
    private var isReceiverRegistered = false

    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            // DownloadManager broadcasts completion for every download, so only the one this view
            // enqueued is acted on; -1 is the default when the extra is absent.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
                showOpenState()
            }
        }
    }

    private fun registerDownloadReceiver() {
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        context.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        isReceiverRegistered = true
    }

    private fun downloadWithPermission(downloadUrl: String) {
        // The context must be an Activity, or this cast throws.
        PermissionHelper(context as Activity).requestStoragePermission(object : PermissionHelper.PermissionGrantedListener {
            override fun onPermissionGranted() {
                findViewById<ProgressBar>(ViewIds.answerDownloadProgressBar).show()
                isDownloading = true
                // isDownloading is set before the enqueue so further taps are ignored until
                // completion.
                downloadId = enqueueDownload(downloadUrl)
            }
        })
    }

    private fun showOpenState() {
        isDownloaded = true
        findViewById<ProgressBar>(ViewIds.answerDownloadProgressBar)?.hide()
        findViewById<TextView>(ViewIds.answerDownloadTextView).text = String.format(context.getString(R.string.open_file), attachment.name)
    }

    private fun openDownloadsScreen() {
        context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
    }

    private fun enqueueDownload(url: String): Long? {
        val uri = Uri.parse(url)
        // Creates the Downloads directory if it is absent, so the destination set below exists.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        return downloadManager?.enqueue(DownloadManager.Request(uri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(context.getString(R.string.app_name))
                .setDescription(attachment.name)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, attachment.name))
    }

    private fun unregisterDownloadReceiver() {
        if (!isReceiverRegistered) return
        context.unregisterReceiver(downloadReceiver)
        isReceiverRegistered = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isReceiverRegistered) registerDownloadReceiver()
    }

    override fun onDetachedFromWindow() {
        unregisterDownloadReceiver()
        super.onDetachedFromWindow()
    }

    /**
     * Removing any child from this layout also unregisters the receiver.
     */
    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        unregisterDownloadReceiver()
    }

    init {
        inflate(context, R.layout.item_question_download, this)

        registerDownloadReceiver()

        findViewById<TextView>(ViewIds.answerDownloadTextView).text = String.format(context.getString(R.string.download_file), attachment.name)
        setOnClickListener {
            if (isDownloaded) {
                openDownloadsScreen()
            } else if (!isDownloading) {
                downloadWithPermission(attachment.downloadUrl!!)
            }
        }
    }
}
