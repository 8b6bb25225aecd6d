/*
 * Lays out a VOD category page as a flat list of three row kinds chosen by
 * DianboCategoryItem.itemType. A title row shows a string. A two-program row is drawn by a
 * VodTwoItemAdapter, adapted through a converter. A "more" row opens VodCategoryDetailActivity, on
 * click, for the item's vodTypeId and title under this adapter's categoryId. The value field holds
 * a String for title and more rows and a ProgramTwoViewItem for program rows, and the binders cast
 * it without checking, so itemType and value must agree when items are built.
 */
package me.belnovo.zhibo.adapter;

import android.view.View;
import android.view.ViewGroup;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.VodCategoryDetailActivity;
import me.belnovo.zhibo.adapter.base.DefaultViewBinder;
import me.belnovo.zhibo.adapter.base.MultiTypeAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.ProgramTwoViewItem;
import me.belnovo.zhibo.utils.ListUtil;

public class DianboCategoryAdapter extends MultiTypeAdapter<DianboCategoryAdapter.DianboCategoryItem, SparseViewHolder> {
    /**
     * Fixed at construction and passed into every "more" click, so one adapter serves a single
     * top-level category.
     */
    private int categoryId;

    public DianboCategoryAdapter(int categoryId) {
        this.categoryId = categoryId;
        addViewBinder(new DefaultViewBinder<DianboCategoryItem>() {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_dianbo_category_title;
            }

            @Override
            public void bindView(ViewGroup parent, View view, DianboCategoryItem item, SparseViewHolder holder, int position) {
                holder.findTextView(R.id.tv_title).setText((String) item.value);
            }
        });
        addViewBinder(DefaultViewBinder.adapt(new VodTwoItemAdapter(),new ListUtil.Converter<DianboCategoryAdapter.DianboCategoryItem, ProgramTwoViewItem<DianboBean.list.programList>>(){
            @Override
            public ProgramTwoViewItem<DianboBean.list.programList> convert(DianboCategoryItem item) {
                // The cast is unchecked, so an item whose value is not a ProgramTwoViewItem fails
                // only when the program row uses it.
                return (ProgramTwoViewItem<DianboBean.list.programList>) item.value;
            }
        }));
        addViewBinder(new DefaultViewBinder<DianboCategoryItem>() {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_dianbo_category_more;
            }

            @Override
            public void bindView(ViewGroup parent, View view, final DianboCategoryItem item, SparseViewHolder holder, int position) {
                holder.findTextView(R.id.tv_more).setText((String)item.value);
                // The listener is replaced on every bind, so a recycled row opens the category of
                // the item it now shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VodCategoryDetailActivity.start(categoryId,item.vodTypeId,item.categoryTitle,v.getContext());
                    }
                });
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return getBean(position).itemType;
    }

    /**
     * Immutable row record; vodTypeId and categoryTitle are only read by the "more" row's click.
     */
    public static class DianboCategoryItem {
        public final int itemType;
        public final Object value;
        public final int vodTypeId;
        public final String categoryTitle;

        public DianboCategoryItem(int itemType, Object value, int vodTypeId, String categoryTitle) {
            this.itemType = itemType;
            this.value = value;
            this.vodTypeId = vodTypeId;
            this.categoryTitle = categoryTitle;
        }
    }

}
