package com.fenvenix.moment2.squarecamera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenvenix.moment2.R
import java.io.IOException
import java.util.UUID

/**
 * Capture page of the camera: the back camera's preview and a shutter. Each shot is cut to a
 * centred square, turned upright and handed to the host as a BitmapPhotoItem. At 10 selected
 * photos the host is asked to show its limit alert instead.
 */
class CaptureFragment : Fragment(), SurfaceHolder.Callback {

    interface SelectionListener {
        fun onPhotoAdded(photoInfo: BitmapPhotoItem)
        fun onPhotoAlertShown()
    }

    private var listener: SelectionListener? = null
    private var camera: Camera? = null
    private var cameraOrientation = 0
    private var surfaceHolder: SurfaceHolder? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.squarecamera_fragment_capture, container, false)
        view.findViewById<SurfaceView>(R.id.capture_surfaceview_preview).holder.addCallback(this)
        view.findViewById<View>(R.id.capture_button_shutter).setOnClickListener { takePhoto() }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The camera permission was granted before CameraActivity started.
        try {
            camera = Camera.open()
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(0, info)
            cameraOrientation = info.orientation
            camera?.setDisplayOrientation(cameraOrientation)
        } catch (e: RuntimeException) {
            // No back camera, or it is in use: the page stays without a preview.
            e.printStackTrace()
        }
        surfaceHolder?.let { startPreview(it) }
    }

    override fun onPause() {
        super.onPause()
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    private fun startPreview(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun takePhoto() {
        if (((activity as? CameraActivity)?.selectedCount ?: 0) >= 10) {
            listener?.onPhotoAlertShown()
            return
        }
        camera?.takePicture(null, null, Camera.PictureCallback { data, shotCamera ->
            // The preview stops for a shot; it starts again for the next one.
            shotCamera?.startPreview()
            val picture = BitmapFactory.decodeByteArray(data, 0, data?.size ?: 0) ?: return@PictureCallback
            listener?.onPhotoAdded(BitmapPhotoItem(UUID.randomUUID().toString(), BitmapEncoder.rotate(cameraOrientation, square(picture))))
        })
    }

    private fun square(picture: Bitmap): Bitmap {
        val side = minOf(picture.width, picture.height)
        return Bitmap.createBitmap(picture, (picture.width - side) / 2, (picture.height - side) / 2, side, side)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        camera?.stopPreview()
    }
}
