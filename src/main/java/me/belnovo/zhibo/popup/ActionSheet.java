/*
 * Builds a bottom-anchored popup list of text items with a cancel button, sliding the content
 * panel in when built and out before closing. The constructor inflates the layout and wires the
 * adapter and window. setItems and setOnItemClickListener fill the sheet, and show attaches it to
 * the activity's decor view. Item taps, cancel and clicks on the root view all run the animation
 * from createDismissAnimation, which hides the panel and only then dismisses the window, so the
 * slide-out is seen before the window goes away.
 */
package me.belnovo.zhibo.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.BaseListAdapter;
import me.belnovo.zhibo.adapter.view.ActionSheetAdapter;
import me.belnovo.zhibo.utils.DeviceUtils;

public class ActionSheet {
    public interface OnSheetItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Loads the slide-out animation at a fixed 250 ms with acceleration, and swaps the window
     * animation style away from the one the constructor set. When the animation ends, the panel is
     * made invisible so it does not flash back at its start position. Dismiss is then posted to a
     * Handler instead of being called inside the callback, so the window is torn down after the
     * callback returns.
     */
    static Animation createDismissAnimation(final View contentView, Context context, final PopupWindow popupWindow) {
        popupWindow.setAnimationStyle(R.style.Base_Animation_AppCompat_Dialog);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
        animation.setDuration(250);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.setVisibility(View.INVISIBLE);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * As an inner class it reaches the enclosing sheet's contentView and popupWindow. The user
     * callback runs first with the tapped index, then the sheet animates out; with a null listener
     * the sheet still closes.
     */
    public class SheetItemClickAdapterListener implements ActionSheetAdapter.OnItemClickListener {
        OnSheetItemClickListener listener;

        @Override
        public void onItemClick(ViewGroup parent, View view, int index, BaseListAdapter adapter) {
            if (listener != null) {
                listener.onItemClick(index);
            }
            contentView.startAnimation(createDismissAnimation(contentView, view.getContext(), popupWindow));
        }
    }

    PopupWindow popupWindow;
    View contentView;
    ListView listView;
    ActionSheetAdapter adapter;

    /**
     * Relies on the window content having been inflated from an Activity context, as the
     * constructor does; any other context makes the cast fail.
     */
    public Activity getActivity() {
        return (Activity) popupWindow.getContentView().getContext();
    }

    /**
     * Appends rather than replaces, so a second call adds its items after the first list.
     */
    public ActionSheet setItems(List<String> items) {
        adapter.appendAll(items);
        return this;
    }


    /**
     * Replaces the default listener, which has no callback, with one that forwards the tapped
     * index.
     */
    public ActionSheet setOnItemClickListener(OnSheetItemClickListener listener) {
        SheetItemClickAdapterListener cl = new SheetItemClickAdapterListener();
        cl.listener = listener;
        adapter.setListener(cl);
        return this;
    }

    public ActionSheet show() {
        // Anchored at the bottom with zero offset; together with the full-screen width set in the
        // constructor, the sheet spans the bottom edge.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public ActionSheet(Activity activity) {
        popupWindow = new PopupWindow(activity);
        // Together with the background drawable set next, these let the platform close the window
        // on an outside tap, which skips the slide-out animation.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_action_sheet_window_back_stlib));
        View rootView = LayoutInflater.from(activity).inflate(R.layout.popup_action_sheet_stlib, null, false);
        contentView = rootView.findViewById(R.id.ll_content);
        // The entry animation starts here, before show. fillAfter keeps the panel at its end
        // position.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        animation.setFillAfter(true);
        animation.setDuration(250);
        contentView.startAnimation(animation);
        listView = (ListView) rootView.findViewById(R.id.lv);
        TextView cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        cancel.setBackgroundResource(R.drawable.selector_action_sheet_item_back_both_stlib);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentView.startAnimation(createDismissAnimation(contentView, view.getContext(), popupWindow));
            }
        });
        // Clicks that reach the root view close the sheet with the same animation as cancel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.startAnimation(createDismissAnimation(contentView, v.getContext(), popupWindow));
            }
        });

        adapter = new ActionSheetAdapter();
        // The default listener has a null callback, so an item tap closes the sheet even when no
        // listener was set.
        adapter.setListener(new SheetItemClickAdapterListener());
        listView.setAdapter(adapter);
        // Full screen width; the height wraps the list.
        popupWindow.setWidth(DeviceUtils.getScreenWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(rootView);
        popupWindow.setAnimationStyle(R.style.actionsheet_anim_style);
    }
}
