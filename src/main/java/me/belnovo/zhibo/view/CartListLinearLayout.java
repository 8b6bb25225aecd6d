/*
 * Vertical-list container that gives every child added to it the same white background and a 10dp
 * bottom margin, on a light grey background of its own. It does this by overriding the addView
 * overload that the ViewGroup add methods and XML inflation funnel into.
 */
package me.belnovo.zhibo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.belnovo.zhibo.utils.DeviceUtils;

public class CartListLinearLayout  extends LinearLayout {
    /**
     * Opaque white, set on each added child.
     */
    private int childBackground = 0xFFFFFFFF;
    private int backgroundColor = Color.parseColor("#F5F6F8");
    private int bottomMargin;
    public CartListLinearLayout(Context context) {
        super(context);
        setup();
    }


    public CartListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup(){
        setBackgroundColor(backgroundColor);
        // In the layout editor DeviceUtils is given this view's context first, because dpToPx is
        // used on the next line.
        if(isInEditMode())
            DeviceUtils.initContext(getContext(), false);
        // Converted once in setup and reused for every child.
        bottomMargin = DeviceUtils.dpToPx(10);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The margin replaces any bottom margin the caller set; params of other types are passed
        // through unchanged.
        if(params instanceof MarginLayoutParams){
            MarginLayoutParams lp = (MarginLayoutParams) params;
            lp.bottomMargin = bottomMargin;
        }
        if (child!=null)
                child.setBackgroundColor(childBackground);
        super.addView(child, index, params);
    }
}
