package im.arena.chat.commons

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that asks its callback for the next page when the user scrolls up to the first row.
 * Only one page loads at a time: stopPaging() lets the next one start.
 */
class EndlessRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    interface Callback {
        fun loadMore()

        fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {}

        fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
    }

    private var callback: Callback? = null
    private var paging = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                callback?.onScrolled(recyclerView, dx, dy)
                val firstVisible = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                if (dy < 0 && firstVisible == 0 && !paging) {
                    paging = true
                    callback?.loadMore()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                callback?.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    fun callback(callback: Callback) {
        this.callback = callback
    }

    fun stopPaging() {
        paging = false
    }
}
