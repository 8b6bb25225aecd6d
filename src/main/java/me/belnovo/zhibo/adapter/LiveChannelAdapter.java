/*
 * Binds live channel rows: a logo, the channel name, the current program with its episode number
 * in parentheses, and a click that starts playback by channel ID and logs an analytics event. The
 * large logo is preferred, with the normal logo as the fallback. When tvwall logging is enabled in
 * UserConfig, the name shown gets the channel ID and priority appended.
 */
package me.belnovo.zhibo.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.activity.PlayerActivity3;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.model.ChannelProgramPair;
import me.belnovo.zhibo.utils.UmengUtils;

public class LiveChannelAdapter extends SimpleItemAdapter<ChannelProgramPair> {


    @Override
    public int getLayoutId() {
        return R.layout.adapter_live_channel;
    }

    @Override
    public void bindView(ViewGroup parent, View view, final ChannelProgramPair item, SparseViewHolder holder, int position) {
        super.bindView(parent, view, item, holder, position);
        final String clogolarge = item.getClogolarge();
        final String clogo = item.getClogo();
        if (!TextUtils.isEmpty(clogolarge)) {
            holder.setImageUrl(R.id.adapter_live_channel_icon, clogolarge);
        } else {
            holder.setImageUrl(R.id.adapter_live_channel_icon, clogo); // 没有台标时清掉复用行的旧图
        }
        String cname = item.getCname();
        // 调试模式下频道名后附加频道 ID 和优先级
        String pname = cname + "-" + item.getCid() + "-";
        // For example, cname "CCTV1", cid 5 and priority 3 give "CCTV1-5-3"; without channel info
        // the result is "CCTV1-5-".
        pname += (item.getChannelInfo() == null ? "" : (item.getChannelInfo().getPriority() + ""));
        holder.setText(R.id.adapter_live_channel_name,UserConfig.instance.getEnableTvwallLog() ? pname:cname);
        // For example, program "News" with pnum "12" shows "News(12)", and an empty or null pnum
        // shows just "News".
        holder.setText(R.id.adapter_live_channel_proname, item.getPname() + ((TextUtils.isEmpty(item.getPnum())) ? ("") : (("(" + item.getPnum()) + ")")));

        // The listener is replaced on every bind, so a recycled row starts the channel it
        // currently shows.
        holder.findView(R.id.adapter_live_channel_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity3.Companion.startProgramByCid(v.getContext(), item.getCid(), item.getCname());
                UmengUtils.onEventEnterZhibo();
            }
        });
    }


}
