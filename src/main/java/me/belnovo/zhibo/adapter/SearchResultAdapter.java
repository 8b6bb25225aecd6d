/*
 * Shows search results with a name, a label and a type icon. Tapping a result records the click in
 * AppModel, tells the optional listener, and then opens the player. Types 1 and 3 are opened as
 * live channels, and type 2 as an on-demand program.
 */
package me.belnovo.zhibo.adapter;

import android.view.View;
import android.view.ViewGroup;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.PlayerActivity3;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.SearchResult;
import me.belnovo.zhibo.model.AppModel;

public class SearchResultAdapter extends SimpleItemAdapter<SearchResult.SearchItem>{

    private OnResultClickListener resultClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.adapter_search_result;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, final SearchResult.SearchItem item, SparseViewHolder holder, int position) {
        super.bindView(parent, convertView, item, holder, position);
        holder.setText(R.id.search_result_name, item.getName());
        holder.setText(R.id.search_result_tag, item.getLabel());

        // Types 1 and 3 get the live icon and type 2 gets the video icon. Other types set no icon,
        // so a recycled row keeps its old one.
        switch (item.getType()) {
            case 1:
            case 3:
                holder.setImage(R.id.search_result_icon, R.drawable.search_live);
                break;
            case 2:
                holder.setImage(R.id.search_result_icon, R.drawable.search_video);
                break;
        }
        holder.findView(R.id.search_result_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded before the listener runs and before the player is started.
                AppModel.getInstance().onSearchResultClicked();
                if (resultClickListener != null) {
                    resultClickListener.onResultClick(item.getName());
                }

                String[] split;
                switch (item.getType()) {
                    case 1:
                    case 3:
                        // Only the part of the resource id before the first "_" is used as the
                        // channel id. For example, "123_4" gives "123", and an id without "_" is
                        // used whole.
                        split = item.getResId().split("_");
                        PlayerActivity3.Companion.startProgramByCid(v.getContext(),split[0],item.getName());
                        break;
                    case 2:
                        // An on-demand result is wrapped in a program-list bean, with the numeric
                        // type id turned into a string, because that is the form startProgram
                        // takes. Any other type only triggers the record and the callback.
                        DianboBean.list.programList programList = new DianboBean.list.programList();
                        programList.setTypeId(item.getTypeId()+"");
                        programList.setProgramId(item.getResId());
                        programList.setName(item.getName());
                        PlayerActivity3.Companion.startProgram(v.getContext(),programList);
                        break;
                }
            }
        });
    }

    public void setOnResultClickListener(OnResultClickListener listener){resultClickListener = listener;}

    /**
     * Callback that receives the name of the tapped result.
     */
    public interface OnResultClickListener {
        void onResultClick(String key);
    }
}
