/*
 * Sizes a SurfaceView for video from the video size, a container size set from outside and an
 * AspectRatio mode. getSize turns these into a width and height. onMeasure uses that result during
 * layout, and setVideoSize pushes it into the layout params when the video size changes. Changing
 * aspect requests a new layout. The container setters only store values, which take effect at the
 * next measure or video size change.
 */
package me.belnovo.zhibo.view.videoview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceView
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.view.videoview.TVMaoVideoView.AspectRatio

class SurfaceRenderView : SurfaceView {


    val TAG = "SurfaceRenderView"
    private var videoHeight = 0
    private var videoWidth = 0
    private var videoContainerWidth: Int = 0

    private var videoContainerHeight: Int = 0

    var aspect: AspectRatio = if (DeviceUtils.isLandscape()) AspectRatio.Auto else AspectRatio.Auto
        set(aspectRatio) {
            field = aspectRatio
            requestLayout()
        }

    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = getSize()
        if (size != null) setMeasuredDimension(size[0], size[1])
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun getSize(): IntArray? {
        Log.d(TAG, "aspect real:" + aspect)
        var aspect = this.aspect
        val containerWidth = videoContainerWidth
        val containerHeight = videoContainerHeight
        // Auto picks fit or fill depending on whether the container is narrower than the video
        if (aspect == AspectRatio.Auto) {
            // Example: a 1080x1920 container (0.56) with 1280x720 video (1.78) picks FitParent,
            // while a 1920x1080 container with the same video picks FillParent. With no video size
            // yet, 0/0f is NaN, the test is false and FillParent is used.
            aspect = if (containerWidth / containerHeight.toFloat() < videoWidth / videoHeight.toFloat())
                AspectRatio.FitParent
            else
                AspectRatio.FillParent
        }
        Log.d(TAG, "aspect:$aspect")
        Log.d(TAG, "playerview size:" + containerWidth + "," + containerHeight)
        when (aspect) {
            AspectRatio.WrapContent -> return intArrayOf(videoWidth, videoHeight)
            // Keeps one container side and scales the other by the video ratio. For a 1080x1920
            // container and 1280x720 video, the height is 1080/1280*720 = 607.5, truncated to 607,
            // giving 1080x607.
            AspectRatio.FitParent -> if (containerWidth / containerHeight.toFloat() > videoWidth / videoHeight.toFloat()) {
                val width = (containerHeight.toFloat() / videoHeight * videoWidth).toInt()
                Log.d(TAG, "onmeasuse:$width,$containerHeight")
                return intArrayOf(width, containerHeight)
            } else {
                val height = (containerWidth.toFloat() / videoWidth * videoHeight).toInt()
                Log.d(TAG, "onmeasuse:$containerWidth,$height")
                return intArrayOf(containerWidth, height)
            }
            AspectRatio.FillParent -> return intArrayOf(containerWidth, containerHeight)
            else -> {}
        }
        return null
    }

    fun setVideoSize(vW: Int, vH: Int) {
        // Returning early on an unchanged size avoids rewriting the layout params and forcing
        // another layout pass.
        if (this.videoHeight == vH && videoWidth == vW) {
            Log.d(TAG, "view大小不需更改:" + this.videoWidth + "," + videoHeight + "-" + vW + "," + vH)
            return
        }
        Log.d(TAG, "view 大小变更:" + this.videoWidth + "," + videoHeight + "-" + vW + "," + vH)
        videoWidth = vW
        videoHeight = vH

        val size = getSize()
        if (layoutParams != null && size != null) {
            layoutParams.height = size[1]
            layoutParams.width = size[0]
            // Assigning the params back goes through setLayoutParams, which makes the view lay out
            // again at the new size; changing the fields alone does not.
            layoutParams = layoutParams
            Log.d(TAG, "resize:" + size[0] + "," + size[1])
        }
    }

    fun getVideoContainerWidth(): Int {
        return videoContainerWidth
    }

    fun setVideoContainerWidth(videoContainerWidth: Int) {
        this.videoContainerWidth = videoContainerWidth
    }

    fun getVideoContainerHeight(): Int {
        return videoContainerHeight
    }

    fun setVideoContainerHeight(videoContainerHeight: Int) {
        this.videoContainerHeight = videoContainerHeight
    }
}
