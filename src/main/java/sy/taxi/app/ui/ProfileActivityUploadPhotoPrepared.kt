package sy.taxi.app.ui

import android.graphics.Bitmap
import java.io.File
import sy.taxi.app.ui.account.PhotoPick

// يجهّز الصورة المختارة للرفع كصورة الملف الشخصي (ملف + معاينة).
internal suspend fun ProfileActivity.prepareUploadPhoto(uri: android.net.Uri): Pair<File, Bitmap>? =
    PhotoPick.prepare(this, uri, "upload-profile.jpg")
