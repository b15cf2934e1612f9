// Replaces the outside module im.arena.profile (not served by any registry): a working stand-in.
package im.arena.profile

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import im.arena.commons.resize

/**
 * A profile picture: photo(url).build() shows the photo, or a round placeholder where there is none.
 */
class Profile @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var url: String? = null

    fun photo(url: String?): Profile {
        this.url = url
        return this
    }

    fun build() {
        resize(url, GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.GRAY)
        })
    }
}
