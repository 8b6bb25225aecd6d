package me.belnovo.zhibo.view

import android.widget.AbsListView

/**
 * ScrollChooserView 的滚动监听：手指拖动列表时记为已滚动，松手后由 ScrollChooserView 吸附到最近的一项
 */
class ScrollListener internal constructor(private val scrollChooser: ScrollChooserView) : AbsListView.OnScrollListener {

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            scrollChooser.scrolled = true
        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }
}
