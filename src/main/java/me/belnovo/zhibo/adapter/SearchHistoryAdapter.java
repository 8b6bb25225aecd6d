/*
 * Lists past search keys as tappable text. A tap hands the key to the registered listener, if any.
 */
package me.belnovo.zhibo.adapter;

import android.view.View;
import android.view.ViewGroup;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.SearchHistory;

public class SearchHistoryAdapter extends SimpleItemAdapter<SearchHistory>{

    private OnHistoryClickListener historyClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.adapter_search_history;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, final SearchHistory bean, SparseViewHolder holder, int position) {
        super.bindView(parent, convertView, bean, holder, position);

        
        holder.setText(R.id.search_his_text, bean.getKey());
        // Only the text view is clickable, not the whole row. With no listener set, a tap does
        // nothing.
        holder.findView(R.id.search_his_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(historyClickListener != null) {
                    historyClickListener.onHistoryClick(bean.getKey());
                }
            }
        });
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener){historyClickListener = listener;}

    /**
     * Callback that receives the key of the tapped history entry.
     */
    public interface OnHistoryClickListener {
        void onHistoryClick(String key);
    }
}
