/*
 * A FrameLayout that takes touch events away from its children once a drag moves mostly leftward,
 * for a side-swipe opening effect. onInterceptTouchEvent compares each move with the point stored
 * at the last non-move event, and onTouchEvent only logs and lets FrameLayout handle the rest.
 */
package me.belnovo.zhibo.view.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.ViewUtils;

/**
 * 用于实现屏幕往左侧打开的view侧滑打开效果
 */
public class OpenLayout extends FrameLayout {
    public OpenLayout(Context context) {
        super(context);
        init();
    }

    public OpenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){

    }

    /**
     * Last recorded touch point. Moves do not update it, so each move is measured from the press
     * point. Example: a down at (100,50) and a move to (80,55) give dx 20 over dy 5 with x
     * smaller, so the gesture is intercepted.
     */
    float lastX=-1,lastY=-1;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //ACTION_DOWN 时记下按下位置，保持初始值 false，不拦截
        boolean isScrollLeft=false;
        LogUtils.buildTag("onInterceptTouchEvent:"+ev.getX()+","+ev.getY()+","+ ViewUtils.findFieldName(MotionEvent.class, ev.getAction()));
        switch (ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                isScrollLeft=ev.getX()<lastX&&Math.abs(ev.getX()-lastX)>Math.abs(ev.getY()-lastY);
                break;
            case MotionEvent.ACTION_DOWN:
                lastX=ev.getX();
                lastY=ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            default:
                lastX=ev.getX();
                lastY=ev.getY();
                isScrollLeft=super.onInterceptTouchEvent(ev);
                break;
        }
        return isScrollLeft;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.buildTag("onTouchEvent:"+ev.getX()+","+ev.getY());
        return super.onTouchEvent(ev);
    }
}
