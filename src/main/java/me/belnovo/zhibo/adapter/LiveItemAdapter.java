/*
 * Fills rows of a live-channel wall, where each row shows up to two cells taken from one
 * ProgramTwoViewItem. Each cell shows either a channel/program pair or a native feed ad. A program
 * cell shows a thumbnail, an optional channel logo, an HD badge, a play-progress bar and a marker
 * for overrun programs. Tapping a program cell opens the player for that channel. Ad cells go
 * through showAdItem, which hides the program-only views and hands clicks and impressions to the
 * ad object. A row with a null or empty item array is treated as impossible and throws.
 */
package me.belnovo.zhibo.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.NativeResponse;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.ad.AdItem;
import me.belnovo.zhibo.activity.PlayerActivity3;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.ProgramTwoViewItem;
import me.belnovo.zhibo.bean.ProgramViewItem;
import me.belnovo.zhibo.model.ChannelProgramPair;
import me.belnovo.zhibo.model.TvRefreshControl;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.UmengUtils;

public class LiveItemAdapter extends SimpleItemAdapter<ProgramTwoViewItem<ChannelProgramPair>> {

    /**
     * itemPosition picks the cell (0 is left, 1 is right), while position is the list row and is
     * only logged. Both branches are the same apart from the view ids. Any other itemPosition
     * draws nothing.
     */
    private void showAdItem(final int itemPosition, SparseViewHolder holder, AdItem adItem, int position) {
        // Only a NativeResponse payload can be drawn. A null ad, or one carrying other data, is
        // just logged as an error, and the cell keeps whatever the recycled view last showed.
        if (adItem != null && adItem.getData() instanceof NativeResponse) {
            final NativeResponse nativeResponse = (NativeResponse) adItem.getData();
            LogUtils.buildTag("alex: ++++++++++++++++++++ showingAD: " + " position = " + position + " itemPosition = " + itemPosition);
            LogUtils.buildTag("alex: ad getImageUrl: " + " " + nativeResponse.getImageUrl());

            if (itemPosition == 0) {
                View adItemView = holder.findView(R.id.live_item_one);
                adItemView.setVisibility(View.VISIBLE);
                holder.setImageUrl(R.id.live_item_one_pic, nativeResponse.getImageUrl());
                holder.setText(R.id.live_item_one_proname, nativeResponse.getDesc());
                holder.setText(R.id.live_item_one_chname, nativeResponse.getTitle());
                // The logo, HD badge, overrun marker and progress bar belong to program cells.
                // They are hidden with INVISIBLE, so the cell keeps its size. bindView shows them
                // again when the cell is later reused for a program.
                holder.findView(R.id.live_item_one_chpic).setVisibility(View.INVISIBLE);
                holder.findView(R.id.live_item_one_hd).setVisibility(View.INVISIBLE);
                holder.findView(R.id.live_item_one_ad).setVisibility(View.INVISIBLE);
                holder.findView(R.id.live_item_one_progress).setVisibility(View.INVISIBLE);

                // The impression is recorded only after the cell is visible and filled, and it is
                // tied to this cell view.
                adItem.recordImpression(adItemView);

                // Clicks are passed to the ad SDK response, which replaces any channel-opening
                // listener left by a recycled program cell.
                adItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeResponse.handleClick(v);
                    }
                });

                // Returns false, so a long press is not consumed and is not treated as handled
                // here.
                adItemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            } else if (itemPosition == 1) {
                View adItemView = holder.findView(R.id.live_item_two);
                adItemView.setVisibility(View.VISIBLE);
                holder.setImageUrl(R.id.live_item_two_pic, nativeResponse.getImageUrl());
                holder.setText(R.id.live_item_two_proname, nativeResponse.getDesc());
                holder.setText(R.id.live_item_two_chname, nativeResponse.getTitle());
                holder.findView(R.id.live_item_two_chpic).setVisibility(View.INVISIBLE);
                holder.findView(R.id.live_item_two_hd).setVisibility(View.INVISIBLE);
                holder.findView(R.id.live_item_two_ad).setVisibility(View.INVISIBLE);
                holder.findView(R.id.live_item_two_progress).setVisibility(View.INVISIBLE);

                adItem.recordImpression(adItemView);

                adItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeResponse.handleClick(v);
                    }
                });

                adItemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
        } else {
            LogUtils.error("alex: showADView failed: adItemInTVWall == null or adItemInTVWall.getData() not correct adItemInTVWall = " + adItem);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_live_item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindView(ViewGroup parent, View convertView, ProgramTwoViewItem<ChannelProgramPair> twoViewItem, SparseViewHolder holder, final int position) {
        super.bindView(parent, convertView, twoViewItem, holder, position);

        // The first entry is always read without a bounds check. That is why an empty array is
        // rejected in the final else branch.
        final ProgramViewItem[] programViewItems = twoViewItem.getProgramViewItems();
        if (programViewItems != null && programViewItems.length != 0) {
            LogUtils.buildTag("loading item: " + " index " + position);
            View adSprite;

            View oneView = holder.findView(R.id.live_item_one);
            // The cell's program is cast to ChannelProgramPair. A null program means the cell is
            // either an ad or left as it was.
            final ChannelProgramPair onePair = (ChannelProgramPair) programViewItems[0].getProgram();
            // One timestamp is taken per bind, so both cells' progress bars are measured against
            // the same instant.
            long currentTime = System.currentTimeMillis();

            if (onePair != null) {
                // These views may have been hidden by showAdItem when this recycled row last
                // showed an ad, so they are made visible again before the cell is filled.
                oneView.setVisibility(View.VISIBLE);
                holder.findView(R.id.live_item_one_chpic).setVisibility(View.VISIBLE);
                holder.findView(R.id.live_item_one_hd).setVisibility(View.VISIBLE);
                holder.findView(R.id.live_item_one_ad).setVisibility(View.VISIBLE);
                holder.findView(R.id.live_item_one_progress).setVisibility(View.VISIBLE);

                adSprite = holder.findView(R.id.live_item_one_ad);
                holder.setImageUrl(R.id.live_item_one_pic, onePair.getPthumb());

                String clogo = onePair.getClogo();
                // An empty logo URL skips the load, so the logo view keeps its previous image.
                if (!TextUtils.isEmpty(clogo)) {
                    holder.setImageUrl(R.id.live_item_one_chpic, clogo);
                }

                holder.setText(R.id.live_item_one_proname, onePair.getCname());

                if (onePair.getHasHd()) {
                    holder.findView(R.id.live_item_one_hd).setVisibility(View.VISIBLE);
                } else {
                    holder.findView(R.id.live_item_one_hd).setVisibility(View.INVISIBLE);
                }

                // The channel-name view shows the program name, with the number appended when
                // present. For example, a name "Evening News" with number "12" gives "Evening
                // News(12)", and with an empty number it gives just "Evening News".
                holder.setText(R.id.live_item_one_chname, onePair.getPname() + (TextUtils.isEmpty(onePair.getPnum()) ? "" : ("(" + onePair.getPnum() + ")")));

                // Without program data both times become 0, which sends the bar to 0 instead of
                // computing a ratio.
                long dbCdate = onePair.getProgramData() == null ? 0L : onePair.getProgramData().getCdate().getTime();
                long dbCeDate = onePair.getProgramData() == null ? 0L : onePair.getProgramData().getCedate().getTime();
                if (dbCdate == 0 || dbCeDate == 0) {
                    holder.findProgressBar(R.id.live_item_one_progress).setProgress(0);
                } else {
                    // 当前节目已播放的百分比
                    int currentProgress = (int) ((currentTime - dbCdate) * 100 / (dbCeDate - dbCdate));
                    holder.findProgressBar(R.id.live_item_one_progress).setProgress(currentProgress);
                }

                // The overrun marker is shown only when program data exists and the refresh
                // control reports that it has run past its duration. Otherwise it is hidden, so a
                // recycled marker does not linger.
                if (onePair.getProgramData() != null && TvRefreshControl.instance.isOverDuration(onePair.getProgramData())) {
                    adSprite.setVisibility(View.VISIBLE);
                } else {
                    adSprite.setVisibility(View.INVISIBLE);
                }

                // The listener captures this pair, so a reused view always opens the channel it
                // currently shows, then logs the live-entry analytics event.
                oneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayerActivity3.Companion.startProgramByCid(v.getContext(),onePair.getCid(),onePair.getCname());
                        UmengUtils.onEventEnterZhibo();
                    }
                });

            } else if (programViewItems[0].getAdItem() != null) {
                // 显示广告
                showAdItem(0, holder, programViewItems[0].getAdItem(), position);
                LogUtils.error("alex: ++++++live_item_one_ad_item showADView");
            }



            final View twoView = holder.findView(R.id.live_item_two);

            // The right cell exists only when the array has a second entry. A single-entry row
            // hides it.
            if (programViewItems.length > 1) {
                // A null second entry is logged and the cell is hidden, instead of failing on
                // getProgram.
                if (programViewItems[1] == null) {
                    LogUtils.logError("LiveItemListAdapter__", "programViewItems[1] = null");
                    holder.findView(R.id.live_item_two).setVisibility(View.INVISIBLE);
                } else {
                    // Same flow as the left cell, using the live_item_two view ids.
                    final ChannelProgramPair twoPair = (ChannelProgramPair) programViewItems[1].getProgram();

                    if (twoPair != null) {
                        twoView.setVisibility(View.VISIBLE);
                        holder.findView(R.id.live_item_two_chpic).setVisibility(View.VISIBLE);
                        holder.findView(R.id.live_item_two_hd).setVisibility(View.VISIBLE);
                        holder.findView(R.id.live_item_two_ad).setVisibility(View.VISIBLE);
                        holder.findView(R.id.live_item_two_progress).setVisibility(View.VISIBLE);

                        adSprite = holder.findView(R.id.live_item_two_ad);
                        holder.setImageUrl(R.id.live_item_two_pic, twoPair.getPthumb());
                        String clogo = twoPair.getClogo();
                        if (!TextUtils.isEmpty(clogo)) {
                            holder.setImageUrl(R.id.live_item_two_chpic, clogo);
                        }

                        LogUtils.buildTag(" twoPair.getCname() " + twoPair.getCname());
                        holder.setText(R.id.live_item_two_proname, twoPair.getCname());
                        if (twoPair.getHasHd()) {
                            holder.findView(R.id.live_item_two_hd).setVisibility(View.VISIBLE);
                        } else {
                            holder.findView(R.id.live_item_two_hd).setVisibility(View.INVISIBLE);
                        }

                        holder.setText(R.id.live_item_two_chname, twoPair.getPname() + (TextUtils.isEmpty(twoPair.getPnum()) ? "" : ("(" + twoPair.getPnum() + ")")));

                        long dbCdate = twoPair.getProgramData() == null ? 0L : twoPair.getProgramData().getCdate().getTime();
                        long dbCeDate = twoPair.getProgramData() == null ? 0L : twoPair.getProgramData().getCedate().getTime();
                        if (dbCdate == 0 || dbCeDate == 0) {
                            holder.findProgressBar(R.id.live_item_two_progress).setProgress(0);
                        } else {
                            int currentProgress = (int) ((currentTime - dbCdate) * 100 / (dbCeDate - dbCdate));
                            holder.findProgressBar(R.id.live_item_two_progress).setProgress(currentProgress);
                        }

                        if (twoPair.getProgramData() != null && TvRefreshControl.instance.isOverDuration(twoPair.getProgramData())) {
                            adSprite.setVisibility(View.VISIBLE);
                        } else {
                            adSprite.setVisibility(View.INVISIBLE);
                        }

                        twoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PlayerActivity3.Companion.startProgramByCid(v.getContext(),twoPair.getCid(),twoPair.getCname());
                                UmengUtils.onEventEnterZhibo();
                            }
                        });
                        twoView.setVisibility(View.VISIBLE);
                    } else if (programViewItems[1].getAdItem() != null) {
                        // 显示广告
                        showAdItem(1, holder, programViewItems[1].getAdItem(), position);
                        LogUtils.error("alex: ++++++--------------live_item_two_ad_item showADView");
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty right half, so a single cell stays
                // the same width as cells in full rows.
                holder.findView(R.id.live_item_two).setVisibility(View.INVISIBLE);
            }

        } else {
            // Reached only for a null or empty item array. The row is not drawn.
            throw new RuntimeException("Surprise! programViewItems = null or programViewItems.length == 0 " + programViewItems);
        }
    }
}
