/*
 * TextView that reads HTML text and compound-drawable bounds from XML attributes. setHtml swaps
 * color placeholders such as #grey for colors from resources before parsing the HTML. setBounds
 * sizes or places every non-null compound drawable, and -1 in any argument means that edge was not
 * given.
 */
package me.belnovo.zhibo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.utils.StringUtils;

public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyTextView);
        String text = a.getString(R.styleable.MyTextView_html_text);
        // -1 is the default, so an absent attribute reaches setBounds as not given.
        int left = a.getDimensionPixelSize(R.styleable.MyTextView_drawable_left, -1);
        int top = a.getDimensionPixelSize(R.styleable.MyTextView_drawable_top, -1);
        int right = a.getDimensionPixelSize(R.styleable.MyTextView_drawable_right, -1);
        int bottom = a.getDimensionPixelSize(R.styleable.MyTextView_drawable_bottom, -1);
        int size = a.getDimensionPixelSize(R.styleable.MyTextView_drawable_size, -1);
        // Runs after super has set the compound drawables from XML, so they exist to be resized.
        setBounds(left, top, right, bottom, size);
        setHtml(text);
        a.recycle();
    }

    /**
     * Each non-null drawable gets the same treatment. With all four edges given, the exact
     * rectangle is used. With none, the drawable becomes size by size, or stays unchanged without
     * a size. With at least one horizontal and one vertical edge missing, see below. Other mixes
     * match no branch.
     */
    public void setBounds(int left, int top, int right, int bottom, int size) {
        Drawable[] drawables = getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                if (-1 != left && -1 != right && -1 != top && -1 != bottom) {
                    drawables[i].setBounds(left, top, right, bottom);
                    // Setting the drawables again makes the TextView use the new bounds.
                    MyTextView.this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                } else if (-1 == left && -1 == right && -1 == top && -1 == bottom) {
                    if (size != -1) {
                        drawables[i].setBounds(0, 0, size, size);
                        MyTextView.this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                    }
                } else if ((-1 == left || -1 == right) && (-1 == top || -1 == bottom)) {
                    //不是全部指定
                    int height;
                    int width;
                    if (size != -1) {
                        height = size;
                        width = size;
                    } else {
                        height = drawables[i].getIntrinsicHeight();
                        width = drawables[i].getIntrinsicWidth();
                    }
                    int l = 0;
                    int t = 0;
                    int r = l + width;
                    int b = t + height;
                    if (-1 != left) {
                        l = left;
                        r = l + width;
                    }
                    if (-1 != top) {
                        t = top;
                        b = t + height;
                    }
                    if (-1 != right) {
                        r = right;
                        l = r - width;
                    }
                    if (-1 != bottom) {
                        b = bottom;
                        t = b - height;
                    }
                    drawables[i].setBounds(l, t, r, b);
                    MyTextView.this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                }
            }
        }

    }
    /**
     * A null text leaves the current text as it is; placeholders are replaced in the raw string,
     * so they can sit inside HTML color attributes before parsing.
     */
    public void setHtml(String text) {
        if (text != null) {
            text = text.replace("#grey", StringUtils.colorToString(getResources().getColor(R.color.text_color_grey)));
            text = text.replace("#pink", StringUtils.colorToString(getResources().getColor(R.color.text_color_pink)));
            text = text.replace("#blue", StringUtils.colorToString(getResources().getColor(R.color.text_color_blue)));
            text = text.replace("#orange", StringUtils.colorToString(getResources().getColor(R.color.text_color_orange)));
            text = text.replace("#yellow", StringUtils.colorToString(getResources().getColor(R.color.text_color_yellow)));
            // #red maps to a fixed #ff0000 instead of a color resource.
            text = text.replace("#red", "#ff0000");
            setText(Html.fromHtml(text));
        }
    }
}
