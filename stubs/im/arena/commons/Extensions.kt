// Replaces the outside module im.arena.commons (not served by any registry): a working stand-in.
package im.arena.commons

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formatByPattern(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.goneViews(vararg views: View) = views.forEach { it.gone() }

fun View.visibleViews(vararg views: View) = views.forEach { it.visible() }

fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Shows the placeholder, then the image at url scaled to the view, read off the main thread. With
 * no url, or when the image can't be read, the placeholder stays.
 */
fun ImageView.resize(url: String?, placeholder: Drawable?) {
    setImageDrawable(placeholder)
    tag = url
    if (url == null) return
    Single.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) }!! }
        .map { if (width > 0 && height > 0) Bitmap.createScaledBitmap(it, width, height, true) else it }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ if (tag == url) setImageBitmap(it) }, { })
}
