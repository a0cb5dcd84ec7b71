/*
 * Reads QR codes from the back camera or from a picked picture and passes each decoded text to
 * insertScanHistory, or insertGalleryScanHistory for pictures, along with the navigation callback.
 * Camera frames reach QrCodeAnalyzer on one analysis thread, and its callback hops to the
 * main-thread scope to beep and save. Pictures go from Uri to Bitmap to luminance source through
 * the decodeQrCode overloads on the IO dispatcher. Without camera permission only the request
 * button and the gallery button show.
 */
package com.brasario.qrmaster

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brasario.qrmaster.data.AppDatabase
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/** The text of the QR code in [source], or null when it holds none. */
fun decodeQrCode(source: LuminanceSource): String? = try {
    // HybridBinarizer turns luminance into black and white before the reader looks for a code.
    // Only ReaderException, which covers not found, checksum and format failures, becomes null;
    // any other exception reaches the caller.
    QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
} catch (e: ReaderException) {
    null
}

fun decodeQrCode(bitmap: Bitmap): String? {
    // getPixels fills one ARGB int per pixel in row-major order, with the bitmap width as stride;
    // a 640 by 480 picture needs 307,200 ints.
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    return decodeQrCode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
}

/** Decodes the QR code in the image at [uri] (a picked or shared picture). */
suspend fun decodeQrCode(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
    // Gives null when the resolver returns no stream or the image cannot be decoded; an exception
    // thrown while opening the stream is not caught here.
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        ?.let { decodeQrCode(it) }
}

/** Scans a picked or shared picture: saves its code and reports the new row, or says it holds none. */
suspend fun scanImage(context: Context, uri: Uri, onScanResult: (Long) -> Unit) {
    val code = decodeQrCode(context, uri)
    if (code == null) {
        Toast.makeText(context, "No QR code found", Toast.LENGTH_SHORT).show()
    } else {
        insertGalleryScanHistory(AppDatabase.getDatabase(context), code, onScanResult)
    }
}

/**
 * Decodes QR codes from camera frames (their luminance plane). Only the first code is reported,
 * so a code held in front of the camera is saved once, not once a frame.
 */
class QrCodeAnalyzer(private val onQrCodeScanned: (String) -> Unit) : ImageAnalysis.Analyzer {
    @Volatile
    private var scanned = false

    override fun analyze(image: ImageProxy) {
        // use closes the frame on every path, including the early returns; with the
        // keep-only-latest strategy, CameraX sends no new frame until the current one is closed.
        image.use {
            if (scanned) return
            val plane = it.planes[0]
            val bytes = ByteArray(plane.buffer.remaining()).also { b -> plane.buffer.get(b) }
            // rowStride is the data width because rows can be padded: with width 640 and rowStride
            // 704, each row holds 704 bytes and only the first 640 are read.
            val text = decodeQrCode(
                PlanarYUVLuminanceSource(bytes, plane.rowStride, it.height, 0, 0, it.width, it.height, false)
            ) ?: return
            // Set before the callback and never cleared in this class, so one analyzer reports at
            // most one code; @Volatile makes the flag visible to whichever thread runs analyze.
            scanned = true
            onQrCodeScanned(text)
        }
    }
}

@Composable
fun QRScanScreen(onNavigateToScanResult: (Long) -> Unit, isSoundOn: Boolean) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Resumes on the main thread after each database call, where the UI is updated
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val db = remember { AppDatabase.getDatabase(context) }
    // The launcher and the analyzer are created once, so they read these holders to get the latest
    // callback and sound setting rather than those of the first composition.
    val currentOnScanResult = rememberUpdatedState(onNavigateToScanResult)
    val currentIsSoundOn = rememberUpdatedState(isSoundOn)
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        )
    }
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { hasCameraPermission = it }
    // GetContent gives null when the user backs out without picking, and then nothing is scanned.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { scanImage(context, uri, currentOnScanResult.value) }
    }
    // lazy delays creating the ToneGenerator until the first beep; volume 80 is on ToneGenerator's
    // 0 to 100 scale.
    val toneGenerator = remember { lazy { ToneGenerator(AudioManager.STREAM_MUSIC, 80) } }
    // Remembered so that its scanned flag survives recomposition; a fresh analyzer would report
    // the same code again.
    val analyzer = remember {
        QrCodeAnalyzer { text ->
            scope.launch {
                if (currentIsSoundOn.value) toneGenerator.value.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
                insertScanHistory(db, text, currentOnScanResult)
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (hasCameraPermission) {
            // The analyzer rides on the preview's tag: the frame path stays reachable where no
            // camera delivers frames.
            val previewView = remember { PreviewView(context).apply { tag = analyzer } }
            AndroidView(factory = { previewView }, modifier = Modifier.fillMaxWidth().weight(1f))
            // Keyed on the lifecycle owner, so the camera is bound again for a new owner. The
            // listener runs on the main executor after the provider future completes, so get()
            // returns without waiting.
            DisposableEffect(lifecycleOwner) {
                val providerFuture = ProcessCameraProvider.getInstance(context)
                providerFuture.addListener({
                    try {
                        val preview = Preview.Builder().build()
                        preview.setSurfaceProvider(previewView.surfaceProvider)
                        val analysis = ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                        // Frames are analysed one at a time on this thread, and keep-only-latest
                        // drops frames that arrive while one is still being decoded.
                        analysis.setAnalyzer(Executors.newSingleThreadExecutor(), analyzer)
                        val provider = providerFuture.get()
                        // unbindAll releases use cases bound by an earlier run before binding
                        // again; a failure such as having no back camera lands in the catch and is
                        // only logged.
                        provider.unbindAll()
                        provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    } catch (e: Exception) {
                        Log.e("QRScanScreen", "No camera could be bound", e)
                    }
                }, ContextCompat.getMainExecutor(context))
                ScanScreenDisposable()
            }
        } else {
            Text("The camera is needed to scan codes.")
            Button(onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) }) {
                Text("Allow camera")
            }
        }
        Button(onClick = { galleryLauncher.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
            Text("Scan from gallery")
        }
    }
}
