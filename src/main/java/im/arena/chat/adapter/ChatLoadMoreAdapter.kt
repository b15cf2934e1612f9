/*
 * Shows a single full-width ProgressBar row while paging is on, and none otherwise. setPaging
 * reports the change to RecyclerView as an insert or a removal at position 0, which keeps the
 * notifications matched to getItemCount.
 */
package im.arena.chat.adapter

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/**
 * One loading row while older messages load, none otherwise.
 */
class ChatLoadMoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var paging = false

    fun setPaging(paging: Boolean) {
        // Repeating the current value returns early; an insert notified while the count stays 1
        // would leave RecyclerView out of step with the adapter.
        if (this.paging == paging) return
        this.paging = paging
        if (paging) notifyItemInserted(0) else notifyItemRemoved(0)
    }

    override fun getItemCount(): Int = if (paging) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val progressBar = ProgressBar(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(progressBar) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}
