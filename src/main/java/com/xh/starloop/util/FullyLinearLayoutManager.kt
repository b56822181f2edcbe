package com.xh.starloop.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * LinearLayoutManager for a list nested in another list: it measures all its items (auto-measure),
 * so a wrap_content RecyclerView takes the size of its content.
 */
class FullyLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {

    override fun isAutoMeasureEnabled(): Boolean = true
}
