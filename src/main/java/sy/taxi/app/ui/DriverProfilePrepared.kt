package sy.taxi.app.ui

import android.graphics.Bitmap
import android.net.Uri

import java.io.File

/**
 * Passes the call straight to preparePhoto with the same Uri and returns its file and bitmap pair.
 */
internal suspend fun DriverProfileActivity.preparedPhoto(uri: Uri): Pair<File, Bitmap> = preparePhoto(uri)
