/*
 * Builds a themed action bar from an inflated layout holding left and right item containers, a
 * title and a search box with a hint view. The XML constructor inflates first and only then
 * applies the styled attributes, because the title, display mode and back button all write into
 * the inflated views. ActionbarItem children declared in XML are routed by addView into a
 * container, and any other child is added directly.
 */
package me.belnovo.zhibo.view.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.RectUtils;

public class ActionbarCustomView extends RelativeLayout {
    ViewGroup leftContainer;
    ViewGroup rightContainer;
    TextView titleView;
    EditText searchEdit;
    TextView searchHint;
    boolean searchMode;

    public ActionbarCustomView(Context context) {
        super(context);
        initViews();
    }

    public ActionbarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.ActionbarCustomView);
        String title=typedArray.getString(R.styleable.ActionbarCustomView_acv_titletext);
        // The back button is on unless the attribute turns it off. XML children are inflated after
        // the constructor returns, so the back button comes first in the left container.
        boolean hasBack=typedArray.getBoolean(R.styleable.ActionbarCustomView_acv_backbutton, true);
        boolean searchMode=typedArray.getBoolean(R.styleable.ActionbarCustomView_acv_search_mode,false);
        boolean focus=typedArray.getBoolean(R.styleable.ActionbarCustomView_acv_focus_search_edit,false);
        if(null != title) setTitle(title);
        setDisplayMode(searchMode,focus);
        if(hasBack) {
            addBackButton();
        }
        typedArray.recycle();
    }

    private void initViews(){
        setBackgroundResource(R.color.theme);
        // Inflating with attach true sends the layout root through the addView override below. It
        // is not an ActionbarItem, so it reaches super.addView.
        View view=LayoutInflater.from(getContext()).inflate(R.layout.actionbar_custom_layout_stlib, this, true);
        leftContainer  = (ViewGroup)view.findViewById(R.id.ll_actionbar_custom_left_item_bucket);
        rightContainer = (ViewGroup)view.findViewById(R.id.ll_actionbar_custom_right_item_bucket);
        titleView      = (TextView)view.findViewById(R.id.tv_actionbar_custom_title);
        searchEdit = (EditText)view.findViewById(R.id.et_search);
        searchHint = (TextView)this.findViewById(R.id.tv_search);
    }

    private void setOnSearchListener(OnFocusChangeListener l){
        searchEdit.setOnFocusChangeListener(l);
    }

    public void addBackButton(){
        ActionbarItem back=new ActionbarItem(getContext());
        back.setPadding(0, 0, 0, 0);
        back.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Drawable d=getResources().getDrawable(R.drawable.actionbar_return_stlib);
        Rect r=new Rect();
        RectUtils.computeCropRect(DeviceUtils.dpToPx(50), DeviceUtils.dpToPx(50), DeviceUtils.dpToPx(20),DeviceUtils.dpToPx(20), d.getIntrinsicWidth(), d.getIntrinsicHeight(), r);
        // Moves the rectangle up so its top is 0 while keeping its height, e.g. top 15 and bottom
        // 35 become 0 and 20. Left is kept and reused below as the gap between icon and text.
        r.bottom-=r.top;r.top=0;
        d.setBounds(r);
        back.setCompoundDrawables(d, null, null, null);
        back.setText("返回"); // 返回图是占位方块，配上文字；文字排在方块右侧
        back.setCompoundDrawablePadding(r.left);
        // Finishes the hosting screen, so the view's context must be an Activity, or the cast
        // fails on tap.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)v.getContext()).finish();
            }
        });
        addLeftView(back);
    }

    public void addLeftView(View view) {
        leftContainer.addView(view);
    }

    /**
     * The first flag chooses between the search pair and the title, and focus then picks the edit
     * box over the hint. The stored field takes the focus value, which getSearchView reads.
     */
    public void setDisplayMode(boolean searchMode,boolean focus) {
        this.searchMode=focus;
        if(searchMode) {
            searchEdit.setVisibility(focus ? VISIBLE : GONE);
            searchHint.setVisibility(focus?GONE:VISIBLE);
            titleView.setVisibility(GONE);
        } else {
            searchHint.setVisibility(GONE);
            searchEdit.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
        }
    }

    /**
     * ActionbarItem children never join this layout itself. Their lr value sends them to a
     * container, any other value drops them, and index and params are ignored for them.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if(child instanceof ActionbarItem) {
            ActionbarItem ict=(ActionbarItem)child;
            //1:左侧 2:右侧
            switch (ict.getLr()){
                case 1:addLeftView(ict);break;
                case 2:addRightView(ict);break;
                default:break;
            }
        } else {
            super.addView(child, index, params);
        }
    }

    public void addRightView(View view) {
        rightContainer.addView(view);
    }

    /**
     * Returns the edit box when the stored flag is true and the hint otherwise, so setSearchHint
     * writes to whichever one that is.
     */
    public TextView getSearchView(){
        return searchMode?searchEdit:searchHint;
    }

    public void setSearchHint(String text){
        getSearchView().setHint(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
