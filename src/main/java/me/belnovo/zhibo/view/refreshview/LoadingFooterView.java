/*
 * A centered horizontal row with a 20dp spinner and a text label, built to sit at the bottom of a
 * list. It has two modes: showHint hides the spinner and shows only text, while showLoading and
 * showLoadingText show both. isLoading is read from the spinner's visibility, so it follows
 * whichever mode was set last.
 */
package me.belnovo.zhibo.view.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.belnovo.zhibo.utils.DeviceUtils;

/**
 * 放在listview的底部,用于显示加载中/提示文字
 */
public class LoadingFooterView extends LinearLayout{
    ProgressBar progressBar;
    TextView hintView;
    public LoadingFooterView(Context context) {
        super(context);
        // AbsListView.LayoutParams, since the row is meant to be placed in a list as a footer.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        progressBar=new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LayoutParams layoutParams=new LayoutParams(DeviceUtils.dpToPx(20),DeviceUtils.dpToPx(20));
        addView(progressBar, layoutParams);
        hintView=new TextView(context);
        layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,DeviceUtils.dpToPx(45));
        layoutParams.leftMargin=DeviceUtils.dpToPx(10);
        hintView.setGravity(Gravity.CENTER);
        hintView.setLayoutParams(layoutParams);
        addView(hintView);
        // The empty listener makes the row clickable, so it consumes its own taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void showHintView(){
        hintView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Makes the spinner and the text visible again after showHint hid the spinner.
     */
    private void showAllChildren(){
        for(int i=0;i<getChildCount();i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    private void setHintText(CharSequence text){
        hintView.setText(text);
    }

    public void showHint(CharSequence hint) {
        hintView.setText(hint);
        showHintView();
    }

    public boolean isLoading() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    public void showLoading() {
        showLoadingText("载入中,请稍候...");
    }

    public void showLoadingText(CharSequence text){
        hintView.setText(text);
        showAllChildren();
    }
}
