/*
 * Shows a full-screen dialog that streams the camera into a SurfaceView, decodes codes with the
 * Play Services vision BarcodeDetector and hands the first decoded value to a registered listener
 * before dismissing itself. The camera starts either when the surface is created or when the
 * camera permission is granted, stops when the surface is destroyed, and the camera source and
 * detector are released when the view is destroyed. A global-layout listener sizes the side edges
 * and corner markers so the visible scanning window is square. The listener must be set through
 * setOnCodeDetected before a code arrives, or the value is dropped.
 */
package br.welvora.app.util

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import br.welvora.app.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import io.solmetia.core.extensions.setTextFromHtml
import java.util.Date

class ScanQRCodeDialogFragment : DialogFragment() {

    private var onCodeDetected: OnCodeScanned? = null
    /**
     * Set when the fragment is constructed, so detections in the first two seconds after
     * construction are ignored as well.
     */
    private var lastDetectedTime: Date = Date()
    private var scanner: SurfaceView? = null
    /**
     * Both are built in onCreateView and must exist before the surface callbacks or onDestroyView
     * touch them.
     */
    private lateinit var cameraSource: CameraSource
    private lateinit var barcodeDetector: BarcodeDetector
    private var cornerTopLeft: View? = null
    private var cornerTopRight: View? = null
    private var cornerBottomLeft: View? = null
    private var cornerBottomRight: View? = null
    private var title: TextView? = null
    private var scannerWindow: FrameLayout? = null
    private var leftEdge: FrameLayout? = null
    private var rightEdge: FrameLayout? = null

    init {
        // Applied in init so the style is in place before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.CustomDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Called on the freshly created dialog, before any content view is attached, which
        // requestFeature requires.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onStart() {
        super.onStart()

        val dialog = getDialog()

        if (dialog != null) {
            // Done in onStart, when the dialog window exists, to stretch it to full screen.
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.dialog_scan_qrcode, container)
        scanner = view.findViewById(R.id.scanner)
        title = view.findViewById(R.id.title)
        scannerWindow = view.findViewById(R.id.scanner_window)
        leftEdge = view.findViewById(R.id.edge_left)
        rightEdge = view.findViewById(R.id.edge_right)
        cornerTopLeft = view.findViewById(R.id.corner_top_left)
        cornerTopRight = view.findViewById(R.id.corner_top_right)
        cornerBottomLeft = view.findViewById(R.id.corner_bottom_left)
        cornerBottomRight = view.findViewById(R.id.corner_bottom_right)

        title?.setTextFromHtml(R.string.scan_qrcode_title)
        barcodeDetector = BarcodeDetector.Builder(context).build()
        // The camera source pushes frames into barcodeDetector, whose processor below receives the
        // results.
        cameraSource = CameraSource.Builder(context, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build()

        scanner?.holder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Without camera permission the source is not started here; the permission is
                // asked for, and onRequestPermissionsResult starts it once granted.
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
                } else {
                    cameraSource.start(holder)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stops the camera when its drawing surface goes away; it starts again only when a
                // new surface is created.
                cameraSource.stop()
            }

        })
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val now = Date()
                // Ignore detections within two seconds of the last handled one
                if (now.time - lastDetectedTime.time > 2000) {
                    lastDetectedTime = now
                    val data = detections.detectedItems
                    if (data.size() != 0) {
                        try {
                            // A new player is created for each handled code and releases itself on
                            // completion; a failure is only logged and does not stop delivery of
                            // the code.
                            val beep = MediaPlayer.create(activity, R.raw.beep)
                            beep.start()
                            beep.setOnCompletionListener { it.release() }
                        } catch (e: Exception) {
                            Log.e(javaClass.simpleName, e.localizedMessage, e)
                        }

                        // Only the first detected item is delivered; with no listener set, the
                        // value is lost but the dialog still closes.
                        onCodeDetected?.scanned(data.valueAt(0).displayValue)
                        dismiss()
                    }
                }
            }

            override fun release() {

            }
        })

        scannerWindow?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs on every layout pass, not only the first, so the margins follow later size
                // changes.
                createSquareScannerWindow()
            }
        })

        return view
    }

    private fun createSquareScannerWindow() {
        val height = scannerWindow?.height
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels

        if (height != null) {
            // Centers a square: with a screen 1080 px wide and a window 600 px high, each edge
            // gets 240 px, leaving 600 px between them.
            val marginSize = (screenWidth - height) / 2
            val rightParams = rightEdge?.layoutParams
            rightParams?.width = marginSize
            val leftParams = leftEdge?.layoutParams
            leftParams?.width = marginSize

            rightEdge?.layoutParams = rightParams
            leftEdge?.layoutParams = leftParams

            (cornerTopLeft?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // Each corner's margin is reduced by its own height, so with a 240 px margin and a
                // 30 px corner, the margin becomes 210 px.
                it.setMargins(marginSize - cornerTopLeft!!.height, 0, 0, 0)
                cornerTopLeft?.requestLayout()
            }

            (cornerTopRight?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.setMargins(0, 0, marginSize - cornerTopRight!!.height, 0)
                cornerTopRight?.requestLayout()
            }

            (cornerBottomLeft?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.setMargins(marginSize - cornerBottomLeft!!.height, 0, 0, 0)
                cornerBottomLeft?.requestLayout()
            }
            (cornerBottomRight?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.setMargins(0, 0, marginSize - cornerBottomRight!!.height, 0)
                cornerBottomRight?.requestLayout()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The surface already exists when the camera is allowed, so the scanner starts here.
        if (requestCode == REQUEST_CODE_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // Uses the surface that already exists; if the view has no holder, nothing starts.
            scanner?.holder?.let { cameraSource.start(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs when the view is torn down, after which this camera source and detector are not
        // restarted.
        cameraSource.release()
        barcodeDetector.release()
    }

    /**
     * Replaces any earlier listener; only the last one set receives the scanned code.
     */
    fun setOnCodeDetected(onCodeScanned: OnCodeScanned) {
        this.onCodeDetected = onCodeScanned
    }

    interface OnCodeScanned {
        fun scanned(code: String)
    }

    companion object {
        /**
         * Passed to requestPermissions; the result comes back to this dialog.
         */
        const val REQUEST_CODE_CAMERA = 1
    }
}
