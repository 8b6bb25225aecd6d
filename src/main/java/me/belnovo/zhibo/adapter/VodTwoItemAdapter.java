/*
 * Binds one list row that shows two cells side by side from a ProgramTwoViewItem holding two
 * slots. Each slot is either a program, shown with its name, title and thumbnail and opening the
 * player when clicked, or a Baidu native ad, shown with its title and image, with its impression
 * recorded and clicks passed to the ad. The second slot may be null; then its cell is hidden.
 * Layout inflation, holder creation and view caching come from SimpleItemAdapter and
 * SparseViewHolder, so each cell's subviews are looked up once per recycled row view.
 */
package me.belnovo.zhibo.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.NativeResponse;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.PlayerActivity3;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.ProgramTwoViewItem;
import me.belnovo.zhibo.bean.ProgramViewItem;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.UmengUtils;

public class VodTwoItemAdapter extends SimpleItemAdapter<ProgramTwoViewItem<DianboBean.list.programList>> {
    @Override
    public int getLayoutId() {
        // Inflated by SimpleItemAdapter.createView, because it is not -1.
        return R.layout.adapter_void_item;
    }

    @Override
    public void bindView(ViewGroup parent, View view, final ProgramTwoViewItem<DianboBean.list.programList> item, SparseViewHolder holder, int position) {
        // The parent bindView has an empty body; the row is filled entirely below.
        super.bindView(parent, view, item, holder, position);
        // Both cell roots are cached in the holder, so a recycled row gets the same views back and
        // each bind overwrites their texts, images and listeners.
        final View viewOne = holder.findView(R.id.vod_item_one);
        final View viewTwo = holder.findView(R.id.vod_item_two);
        final ProgramViewItem<DianboBean.list.programList>[] programViewItems = item.getProgramViewItems();
        if (programViewItems == null) {
            LogUtils.error("programViewItems == null");
        } else {
            // Slot 0 is read without a null check, unlike slot 1.
            final ProgramViewItem oneViewItem = programViewItems[0];
            if (oneViewItem.getProgram() != null) {
                // The cast is needed because oneViewItem is a raw ProgramViewItem.
                final DianboBean.list.programList program = (DianboBean.list.programList) oneViewItem.getProgram();
                holder.setText(R.id.vod_item_one_name, program.getName());
                holder.setText(R.id.vod_item_one_epi, program.getTitle());
                holder.setImageUrl(R.id.vod_item_one_pic, program.getThumb());
                viewOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured program is the one bound now; when a recycled view is bound
                        // again, a new listener replaces this one.
                        PlayerActivity3.Companion.startProgram(v.getContext(), program);
                        // Reports an analytics event each time a program is opened from this cell.
                        UmengUtils.onEventEnterDianbo();
                    }
                });
                LogUtils.buildTag(">>>>> loading one program name " + program.getName());
            } else if (oneViewItem.getAdItem() != null && oneViewItem.getAdItem().getData() instanceof NativeResponse) {
                final NativeResponse ad = (NativeResponse) oneViewItem.getAdItem().getData();
                holder.setText(R.id.vod_item_one_name, ad.getTitle());
                // Clears the episode line, which a recycled view may still show from an earlier
                // program.
                holder.setText(R.id.vod_item_one_epi, "");
                holder.setImageUrl(R.id.vod_item_one_pic, ad.getImageUrl());
                LogUtils.buildTag(">>>>> loading one program ad " + ad.getTitle());
                // Recorded on every bind, so scrolling the row out and back in records it again.
                oneViewItem.getAdItem().recordImpression(viewOne);
                viewOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.handleClick(v);
                    }
                });
                viewOne.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            } else {
                LogUtils.error(">>>>> one item : not program or ad");
            }

            ProgramViewItem twoViewItem = programViewItems[1];
            if (twoViewItem == null) {
                // INVISIBLE keeps the cell's space, so the first cell's place in the row does not
                // change when it has no partner.
                holder.findView(R.id.vod_item_two).setVisibility(View.INVISIBLE);
            } else {
                // Needed because a recycled row may have been hidden by an earlier bind with an
                // empty second slot.
                holder.findView(R.id.vod_item_two).setVisibility(View.VISIBLE);
                if (twoViewItem.getProgram() != null) {
                    final DianboBean.list.programList program = (DianboBean.list.programList) twoViewItem.getProgram();
                    LogUtils.buildTag(">>>>> loading two program name " + program.getName());
                    holder.setText(R.id.vod_item_two_name, program.getName());
                    holder.setText(R.id.vod_item_two_epi, program.getTitle());
                    holder.setImageUrl(R.id.vod_item_two_pic, program.getThumb());
                    viewTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayerActivity3.Companion.startProgram(v.getContext(), program);
                            UmengUtils.onEventEnterDianbo();
                        }
                    });
                } else if (twoViewItem.getAdItem() != null && twoViewItem.getAdItem().getData() instanceof NativeResponse) {
                    final NativeResponse ad = (NativeResponse) twoViewItem.getAdItem().getData();
                    LogUtils.buildTag(">>>>> loading two program ad " + ad.getTitle());
                    holder.setText(R.id.vod_item_two_name, ad.getTitle());
                    // Clears any episode text left in this recycled cell from a program.
                    holder.setText(R.id.vod_item_two_epi, "");
                    holder.setImageUrl(R.id.vod_item_two_pic, ad.getImageUrl());
                    // As with the first cell, the impression is recorded on each bind.
                    twoViewItem.getAdItem().recordImpression(viewTwo);
                    viewTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.handleClick(v);
                        }
                    });
                    viewTwo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });

                } else {
                    LogUtils.error(">>>>> two item : not program or ad");
                }
            }
        }
    }

}
