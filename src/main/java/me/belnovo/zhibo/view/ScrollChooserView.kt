/*
 * A ListView that scrolls a chosen item to its vertical middle and reports it as the selection.
 * setup adds equal header and footer spacers, so adapter positions sit one above data indices. If
 * setup was not called, selectPosition runs it from the first real child's height, or throws when
 * no sized child exists. Taps select through the item click listener. On release after a drag,
 * onTouchEvent snaps at once, or after a fling waits for the estimated fling duration before
 * snapping.
 */
package me.belnovo.zhibo.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import me.belnovo.zhibo.utils.FlingCalculator
import me.belnovo.zhibo.utils.LogUtils

class ScrollChooserView : ListView {
    var onPositionSelectedListener:OnPositionSelectedListener? = null

    /**
     * Data index, excluding the header; it changes only through selectPosition.
     */
    var curSelectIndex = 0
        private set
    private var ignoreAutoScroll = false

    /**
     * Called with ListView positions that include the header; setup also calls it with 0 to size
     * the spacers.
     */
    lateinit var listViewItemHeightGetter:(position: Int) -> Int
    var headerFooterHeight = 0

    var setuped = false

    /**
     * Set once the finger moves more than 30 pixels from the down point; it tells a drag from a
     * tap.
     */
    var scrolled = false
    var downY = 0f

    var downX = 0f
    /**
     * FlingListener writes fling and vY during detector.onTouchEvent; ACTION_UP reads them.
     */
    var fling = false
    var vY = 0f
    lateinit var detector: GestureDetector

    private var handler: Handler? = null

    private val flingPhysics = FlingCalculator(context)

    /**
     * The Handler is created on first read, bound to the calling thread's Looper.
     */
    var myHandler: Handler?
        get() {
            if (handler == null) {
                handler = Handler()
            }
            return handler
        }
        set(myHandler) {
            this.handler = myHandler
        }

    public interface OnPositionSelectedListener {
        fun onPositionSelected(parent: View, item: View, position: Int)
    }

    constructor(context: Context) : super(context) {
        this.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            LogUtils.buildTag("x:" + parent.x)
            LogUtils.buildTag("y:" + parent.y)
            LogUtils.buildTag("top:" + view.top)
            LogUtils.buildTag("heigth:" + height)
            LogUtils.buildTag("heigth view:" + view.height)
            LogUtils.buildTag("p,id:" + position + "," + id)
            // The range leaves out the header and the footer. With 5 items the wrapped adapter
            // counts 7, so positions 1..5 map to indices 0..4.
            if (position in 1 until (adapter.count - footerViewsCount)) {
                selectPosition(view, position - 1)
            }
        })

        this.setOnScrollListener(ScrollListener(this))
        // The detector passes gestures to FlingListener, which sets fling and vY on this view.
        detector = GestureDetector(FlingListener(this))
    }


    constructor(context: Context, attrs: AttributeSet ) : super(context, attrs) {
        this.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            LogUtils.buildTag("x:" + parent.x)
            LogUtils.buildTag("y:" + parent.y)
            LogUtils.buildTag("top:" + view.top)
            LogUtils.buildTag("heigth:" + height)
            LogUtils.buildTag("heigth view:" + view.height)
            LogUtils.buildTag("p,id:" + position + "," + id)
            if (position in 1 until (adapter.count - footerViewsCount)) {
                selectPosition(view, position - 1)
            }
        })
        this.setOnScrollListener(ScrollListener(this))
        detector = GestureDetector(FlingListener(this))
    }

    /**
     * Picks the child that spans the middle line. If the content lies wholly below or above the
     * middle, it falls back to the first or last real child.
     */
    private fun snapToNearest() {
        val middle = height / 2
        var showView: View? = null
        var showIndex = -1;
        if (realChildCount > 0) {
            if (firstChild.top > height / 2) {
                showView = firstChild
                showIndex = firstChildIndex
            } else if (height / 2 > lastChild.bottom) {
                showView = lastChild
                showIndex = lastChildIndex;
            }
        }

        // Child 0 and the last child are always skipped as spacers. A child found here replaces
        // the edge fallback.
        for (i in firstChildIndex..lastChildIndex) {
            val child = getChildAt(i)
            if (child.top <= middle && child.bottom >= middle) {
                showView = child
                showIndex = i;
                break;
            }
        }
        if (showView != null) {
            // Child index plus the first visible position gives the adapter position, and minus 1
            // removes the header. For example, 3 + 2 - 1 gives index 4.
            val position = firstVisiblePosition + showIndex - 1
            LogUtils.buildTag("visible position:" + firstVisiblePosition + "," + showIndex)
            selectPosition(showView!!, position)
        }
    }

    private val firstChild: View
        get() = getChildAt(firstChildIndex)

    private val firstChildIndex: Int
        get() = 1

    private val lastChild: View
        get() = getChildAt(lastChildIndex)

    private val lastChildIndex: Int
        get() = childCount - 2

    private val realChildCount: Int
        get() = childCount - 2


    fun selectPosition(selectView: View?, selectIndex: Int) {

        // Auto-setup needs at least one real child with nonzero height. It uses that height for
        // every item.
        if (!setuped) {
            if(realChildCount > 0 && firstChild != null && firstChild!!.height > 0){
                setup(height,{firstChild!!.height})
                LogUtils.buildTag("auto setup:" + height + "," + firstChild!!.height)
            }else{
                throw IllegalAccessException("not setup in right way")
            }
        }


        var distance = 0

        curSelectIndex = selectIndex
        val topChild = getChildAt(0)

        fun listViewItemHeight(i: Int): Int {
            // Position 0 is the header and adapter.count + 1 the footer
            if (i == 0 || i == adapter.count + 1) {
                return headerFooterHeight
            } else {
                return listViewItemHeightGetter(i)
            }
        }

        // The target's list position, index + 1, lies above the first visible row, so the scroll
        // is negative.
        if (curSelectIndex + 1 < firstVisiblePosition) {
//            向上滚动
            for (i in curSelectIndex + 1..firstVisiblePosition - 1) {
                distance += listViewItemHeight(i)
            }
            // Subtracts heights and dividers from topChild.top to reach the target's top, then
            // centers it. With heights 100, view 500, first visible 5, top -20 and target index 2:
            // -(200+20) + 50 - 250 = -420.
            distance = -(distance - topChild.top + (firstVisiblePosition - curSelectIndex - 1) * dividerHeight) + ((listViewItemHeight(curSelectIndex + 1) / 2) - height / 2)

        } else {
            for (i in firstVisiblePosition + 1..curSelectIndex + 1) {
                distance += listViewItemHeight(i)
            }
            // Builds the distance from the view top to the target's bottom, then centers the
            // target. With header 200, heights 100 and view 500, index 0 gives 100 + 200 - 50 -
            // 250 = 0, so it is already centered.
            distance = distance + topChild.bottom + (curSelectIndex + 1 - firstVisiblePosition) * dividerHeight - (listViewItemHeight(curSelectIndex + 1) / 2) - height / 2
        }
        LogUtils.buildTag("distance:" + distance)
        smoothScrollBy(distance, 300)

        // The listener fires at once, before the 300 ms scroll ends. It receives the list itself
        // when no item view was given.
        onPositionSelectedListener?.onPositionSelected(this,selectView ?: this,curSelectIndex)

    }


    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Runs before the switch, so a fling detected on ACTION_UP has already set fling.
        detector.onTouchEvent(ev)
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                scrolled = false
                fling = false
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (Math.abs(ev.x - downX) > 30 || Math.abs(ev.y - downY) > 30) {
                    scrolled = true
                }
            }
            MotionEvent.ACTION_UP -> {
                // Taps skip snapping; the item click listener handles them.
                if (scrolled) {
                    LogUtils.buildTag("isfling:" + fling)
                    if (!fling) {
                        snapToNearest()
                    } else {
                        // The snap waits for the fling to settle, so it centers the item where the
                        // list stops. ds is only logged.
                        val du = flingPhysics.getFlingDuration(vY.toInt())
                        val ds = flingPhysics.getFlingDistance(vY.toInt())
                        LogUtils.buildTag("du:$du")
                        LogUtils.buildTag("ds$ds")

                        myHandler?.postDelayed(Runnable { snapToNearest() }, du.toLong())
                    }

                }

            }

        }


        // Super still performs the actual scrolling and click handling.
        return super.onTouchEvent(ev)
    }

    fun setup(viewHeight: Int, listViewItemHeightGetter: (position: Int) -> Int) {
        // A second call would add a second pair of spacers.
        if (setuped) {
            throw IllegalAccessError("setup twice")
        }
        setuped = true
        this.listViewItemHeightGetter = listViewItemHeightGetter
        // Header and footer padding let the first and last items reach the center
        headerFooterHeight = viewHeight / 2 - listViewItemHeightGetter(0) / 2
        // For example, viewHeight 500 and item height 100 give spacers of 200 each.
        val header = View(context)
        header.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerFooterHeight)
        addHeaderView(header)
        val footer = View(context)
        footer.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerFooterHeight)
        addFooterView(footer)
    }
}
