/*
 * A bold white text button for the action bar that can carry one 35dp icon on its left or right
 * and records which bar side it belongs to. Shared setup in init runs in both constructors, and
 * the XML constructor then reads title, icons and side from attributes.
 */
package me.belnovo.zhibo.view.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.utils.DeviceUtils;

public class ActionbarItem extends TextView {
    /**
     * Side code read from XML, defaulting to 2. Items built in code keep 0, which
     * ActionbarCustomView.addView drops, so they must be placed with addLeftView or addRightView.
     */
    private int lr;

    public ActionbarItem(Context context) {
        super(context);
        init(context);
    }

    public ActionbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.ActionbarItem);
        String title=typedArray.getString(R.styleable.ActionbarItem_ict_titletext);
        int lid=typedArray.getResourceId(R.styleable.ActionbarItem_ict_lefticon, -1);
        int rid=typedArray.getResourceId(R.styleable.ActionbarItem_ict_righticon,-1);
        lr=typedArray.getInt(R.styleable.ActionbarItem_ict_lr,2);
        if(null!=title) setTitleText(title);
        if(-1!=lid) setLeftIcon(lid);
        // Each icon setter replaces all four compound drawables, so when both attributes are given
        // only the right icon remains.
        if(-1!=rid) setRightIcon(rid);
        typedArray.recycle();
    }

    public ActionbarItem setTitleText(String text){
        setText(text);
        return this;
    }

    private int iconSize;
    private int iconPadding;

    void init(Context context) {
        // Gives DeviceUtils a context when it has none, before the dp conversions below.
        if(DeviceUtils.getAppContext()==null){
            DeviceUtils.initContext(context,false);
        }
        iconSize = DeviceUtils.dpToPx(35);
        iconPadding=DeviceUtils.dpToPx(8);
        setCompoundDrawablePadding(0);
        setTextColor(Color.WHITE);
        setTextSize(14f);
        setBackgroundResource(R.drawable.selector_btn_back_tran_grey_stlib);
        setGravity(Gravity.CENTER);
        getPaint().setFakeBoldText(true);
        setPadding(iconPadding,0,iconPadding,0);
        // An empty listener still makes the view clickable, so it takes taps and shows the pressed
        // state of its selector background.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ActionbarItem setLeftIcon(int drawable){
        Drawable d=getResources().getDrawable(drawable);
        d.setBounds(0,0,iconSize,iconSize);
        setCompoundDrawables(d, null, null, null);
        return this;
    }

    public ActionbarItem  setRightIcon(int drawable){
        Drawable d=getResources().getDrawable(drawable);
        d.setBounds(0,0,iconSize,iconSize);
        setCompoundDrawables(null, null, d, null);
        return this;
    }

    public int getLr() {
        return lr;
    }
}
