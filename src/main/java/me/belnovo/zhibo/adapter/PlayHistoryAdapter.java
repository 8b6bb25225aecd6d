/*
 * Shows the user's playback history, with a title, episode text, cover image and latest-episode
 * text per row, and reopens the player when a row is tapped.
 */
package me.belnovo.zhibo.adapter;

import android.view.View;
import android.view.ViewGroup;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.PlayerActivity3;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.db.PlayHistory;

public class PlayHistoryAdapter extends SimpleItemAdapter<PlayHistory> {
    @Override
    public int getLayoutId() {
        return R.layout.adapter_my_history;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, final PlayHistory bean, SparseViewHolder holder, int position) {
        super.bindView(parent, convertView, bean, holder, position);
        holder.setText(R.id.tv_title, bean.getName());
        holder.setText(R.id.tv_ep, bean.getEp());
        holder.setImageUrl(R.id.iv_img, bean.getImg());
        holder.setText(R.id.tv_update_ep, bean.getUpdateEp());
        // The listener is replaced on every bind, so a recycled row opens the entry it now shows.
        // Type 0 entries open by channel id. Any other type opens by program id and type id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getType() == 0) {
                    PlayerActivity3.Companion.startProgramByCid(v.getContext(), bean.getCid(), bean.getName());
                } else {
                    PlayerActivity3.Companion.startProgram(v.getContext(), bean.getName(), bean.getPid(), bean.getTypeid());
                }
            }
        });
    }
}
