package me.belnovo.zhibo.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.utils.DeviceUtils;

/**
 * 列表条目的长按菜单, 显示在按下的位置
 */
public class ItemContextMenu {

    private Context context;
    private PopupWindow popupWindow;

    public ItemContextMenu(Context context) {
        this.context = context;
    }

    /**
     * 显示菜单
     *
     * @param anchor   被长按的条目
     * @param position 被长按的条目的位置
     * @param x        菜单左上角的屏幕坐标
     * @param y        菜单左上角的屏幕坐标
     * @param items    菜单的文字
     */
    public void show(final View anchor, final int position, float x, float y, List<String> items, final MenuActionListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_epi_download_popmenu, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.layout_epi_download_popmenu_item, R.id.popmenu_item_tv, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                popupWindow.dismiss();
                listener.onMenuItemClick(view, index, position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                return listener.onItemLongClick(anchor, view, index);
            }
        });
        popupWindow = new PopupWindow(contentView, DeviceUtils.dpToPx(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        // 控制popupWindow消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, (int) x, (int) y);
    }

    public interface MenuActionListener {

        /** 长按菜单项, 返回是否已处理 */
        boolean onItemLongClick(View anchorView, View itemView, int index);

        /** 点击菜单项: itemId为菜单项的位置, index为被长按的条目的位置 */
        void onMenuItemClick(View menuView, int itemId, int index);
    }
}
