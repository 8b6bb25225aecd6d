/*
 * Shows a drop-down list of menu entries in a PopupWindow anchored to a view, for picking one
 * entry. The constructor builds the list and the window at a fixed size. setItems swaps the
 * entries and refreshes MenuAdapter, show opens the window and records which index to highlight,
 * and the click listener passes the picked PopMenuItem to the caller and closes the window. Row
 * views are looked up through ViewUtils, which caches each row's child views in a SparseArray
 * stored as the row's tag.
 */
package me.belnovo.zhibo.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.utils.DeviceUtils;

@SuppressWarnings("deprecation")
public class EpiDownloadPopMenu {

    private List<PopMenuItem> items;

    private ListView listView;
    private PopupWindow popupWindow;
    private Context context;
    /**
     * The row at this position is drawn in the accent color; the default 0 highlights the first
     * row until show passes another index.
     */
    private int selectedIndex;

    public EpiDownloadPopMenu(Context context, int width, int height) {
        this.context = context;
        initView(width, height);
    }

    public int getWidth() {
        return popupWindow.getWidth();
    }

    void initView(int width, int height) {
        items = new ArrayList<>();
        // 加载popupWindow的布局文件
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_epi_download_popmenu, null);
        listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new MenuAdapter());
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);
        popupWindow = new PopupWindow(contentView, width, height);

        // 控制popupWindow消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * 显示菜单
     */
    public void show(View anchor, int x, int y, int selectedIndex) {
        popupWindow.showAsDropDown(anchor, x, y);
        // Focusable and outside-touchable are set after showing, so update() is needed to apply
        // them to the window already on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        this.selectedIndex = selectedIndex;
    }

    public void setItems(List<PopMenuItem> newItems) {
        // The adapter reads this field on every call, so assigning it and notifying is enough;
        // newItems must not be null because getCount calls size() on it.
        items = newItems;
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    public void setOnItemSelectListener(final OnItemSelectListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // index is the clicked row's position, which equals the list index because the
                // adapter maps positions straight onto items.
                if (items != null) {
                    listener.onItemSelected(items.get(index));
                    dismiss();
                }
            }

        });

    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private final class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows keep their tag cache, so findView can skip findViewById for them.
            if (convertView == null) {
                convertView = ViewUtils.inflate2(R.layout.layout_epi_download_popmenu_item, context);
            }

            PopMenuItem item = items.get(position);

            TextView itemTv = ViewUtils.findView(convertView, R.id.popmenu_item_tv);
            itemTv.setText(item.getText());

            if (item.getIconRes() > 0) {
                Drawable dr = context.getResources().getDrawable(item.getIconRes());
                // Bounds come from the drawable's minimum size because setCompoundDrawables,
                // unlike its WithIntrinsicBounds variant, draws nothing without bounds.
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                itemTv.setCompoundDrawables(dr, null, null, null);
                itemTv.setCompoundDrawablePadding(DeviceUtils.dpToPx( 7));
            }
            // The selected row gets 0xFF6777E9 text and every other row gets 0xFF1A1A1A; both
            // branches set a color, so a reused row doesn't keep an old highlight.
            if (position == selectedIndex) {
                itemTv.setTextColor(0xFF6777E9);
            } else {
                itemTv.setTextColor(0xFF1A1A1A);
            }
            return convertView;
        }
    }


    /**
     * 菜单item
     */
    public static class PopMenuItem {

        /**
         * 菜单的id
         */
        private int id;
        /**
         * 菜单的文字
         */
        private String text;
        /**
         * 菜单的图标，没有则为0
         */
        private int iconRes;

        public PopMenuItem(int id, String text, int iconRes) {
            this.id = id;
            this.text = text;
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    public interface OnItemSelectListener {

        /** 回调返回选择的PopMenuItem */
        void onItemSelected(PopMenuItem info);
    }


    public static class ViewUtils {
        public static View inflate2(int res, Context context) {
            return LayoutInflater.from(context).inflate(res, null, false);
        }

        /**
         * 避免那些恼人的类型转换
         *
         * @param view 容器view
         * @param id   子view的id
         * @return 类型转换后子view
         */
        public static <T extends View> T findView(View view, int id) {
            // The unchecked cast expects the tag to be unset or a SparseArray placed here by this
            // method; any other tag throws ClassCastException.
            SparseArray<View> tag = (SparseArray<View>) view.getTag();
            if (null == tag) {
                tag = new SparseArray<>();
                view.setTag(tag);
            }
            View childView = tag.get(id);
            // A missing id is looked up once and cached. If findViewById returns null, that null
            // is stored and the lookup repeats on the next call.
            if (null == childView) {
                childView = view.findViewById(id);
                tag.put(id, childView);
            }
            // Unchecked cast: a wrong T fails only where the caller uses the result.
            return (T) childView;
        }
    }
}
