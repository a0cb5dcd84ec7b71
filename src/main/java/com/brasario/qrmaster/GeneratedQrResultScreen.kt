/*
 * Loads a history row by id, draws its content as a QR code and offers to share that image as a
 * PNG through the system chooser. generateQrBitmap turns ZXing's bit matrix into black and white
 * pixels. shareQrBitmap writes the bitmap into the app cache and hands it out as a FileProvider
 * content URI.
 */
package com.brasario.qrmaster

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File

fun generateQrBitmap(content: String, size: Int = 512): Bitmap {
    val matrix = QRCodeWriter().encode(
        content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
    )
    // Pixels are row-major while the matrix is read as [x, y], so index i maps to x = i % size and
    // y = i / size. With size 512, i = 513 is the pixel at x 1, y 1.
    val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}

/** Writes [bitmap] as a PNG under the cache path of res/xml/file_paths.xml and shares it. */
fun shareQrBitmap(context: Context, bitmap: Bitmap) {
    // The file name is fixed, so each share overwrites the previous image; mkdirs runs first
    // because the images folder may not exist yet.
    val file = File(File(context.cacheDir, "images").apply { mkdirs() }, "qr_code.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The receiving app can read the content URI only through this grant, since it cannot open
        // the cache file itself.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, "Share QR code"))
}

@Composable
fun GeneratedQrResultScreen(historyId: Long, onDone: () -> Unit) {
    val context = LocalContext.current
    val item = rememberHistoryItem(historyId)
    // Keyed on item, so the bitmap is built once per loaded row rather than on every
    // recomposition; it stays null while the row is loading, and then only Done shows.
    val bitmap = remember(item) { item?.let { generateQrBitmap(it.content) } }
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (item != null && bitmap != null) {
            Image(bitmap.asImageBitmap(), contentDescription = "Generated QR code", modifier = Modifier.size(240.dp))
            Text(item.content)
            Button(onClick = { shareQrBitmap(context, bitmap) }) { Text("Share") }
        }
        Button(onClick = onDone) { Text("Done") }
    }
}
