package sy.taxi.app.ui.account

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * اختيار صورة من المعرض أو التقاطها بالكاميرا (FileProvider، R.xml.file_paths).
 * يُنشأ حقلاً في الشاشة (قبل onCreate) كي تُسجَّل نتائج النشاط في وقتها.
 * ملف الكاميرا مسمّى بالمفتاح [key]، فتبقى الصورة قابلة للاستلام بعد إعادة بناء الشاشة.
 */
class PhotoPick(private val activity: ComponentActivity, private val key: String, private val onPicked: (Uri) -> Unit) {

    private val galleryLauncher = activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPicked(uri)
    }

    private val cameraLauncher = activity.registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) onPicked(Uri.fromFile(shotFile(activity)))
    }

    private fun shotFile(ctx: Context): File = File(File(ctx.cacheDir, "pick").apply { mkdirs() }, "$key.jpg")

    fun gallery() = try { galleryLauncher.launch("image/*") } catch (_: Exception) { }

    fun camera() {
        val f = shotFile(activity)
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", f)
        try { cameraLauncher.launch(uri) } catch (_: Exception) { }
    }

    companion object {
        /**
         * Reads [uri], turns it upright (EXIF), scales its longer side to at most [maxPx] and
         * writes it as JPEG named [name] in the cache: the file to upload and its bitmap for the
         * preview. Null when the image cannot be read.
         */
        suspend fun prepare(ctx: Context, uri: Uri, name: String, maxPx: Int = 1080): Pair<File, Bitmap>? =
            withContext(Dispatchers.IO) {
                try {
                    val cr = ctx.contentResolver
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@withContext null
                    var sample = 1
                    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPx) sample *= 2
                    val raw = cr.openInputStream(uri)?.use {
                        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
                    } ?: return@withContext null
                    val degrees = try {
                        when (cr.openInputStream(uri)?.use { ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) }) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270
                            else -> 0
                        }
                    } catch (_: Exception) { 0 }
                    val scale = minOf(1f, maxPx.toFloat() / maxOf(raw.width, raw.height))
                    val m = Matrix().apply { if (scale < 1f) postScale(scale, scale); if (degrees != 0) postRotate(degrees.toFloat()) }
                    val bmp = if (m.isIdentity) raw else Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, m, true)
                    val out = File(ctx.cacheDir, name)
                    out.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                    out to bmp
                } catch (_: Exception) { null }
            }
    }
}
