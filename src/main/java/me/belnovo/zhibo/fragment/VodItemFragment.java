/*
 * Fragment that shows one named list of programs, passed as a Serializable argument, and reloads
 * it when fresh data arrives. It registers with EventBus in onCreate and unregisters in onDestroy.
 * Pull-to-refresh casts p() to VodFragment and calls refreshData. Each VodDataEvent then stops the
 * spinner and reloads any list whose space-stripped name matches this one.
 */
package me.belnovo.zhibo.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.VodItemAdapter;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.DianboBean.list;
import me.belnovo.zhibo.bean.VodDataEvent;
import me.belnovo.zhibo.fragment.base.BaseFragment;
import me.belnovo.zhibo.utils.ArrayUtils;
import me.belnovo.zhibo.utils.ToastUtils;

public class VodItemFragment extends BaseFragment {

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private VodItemAdapter adapter;
    private DianboBean.list currentList;
    private String listName;

    @Override
    protected int getLayoutId() {
        return R.layout.fragemnt_vod_item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events are delivered to onEventMainThread on the main thread from here until the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View view) {
        listView= (ListView) view.findViewById(R.id.vod_item_list);
        refreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.vod_view_refreshlayout);
        adapter=new VodItemAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((VodFragment)p()).refreshData();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle=getArguments();
        if(bundle!=null){
            // The list must be stored under the key "VodData"; without arguments nothing loads and
            // listName stays null.
            list obj= (list) bundle.getSerializable("VodData");
            loadList(obj);
        }
    }

    private void loadList(list data) {
        currentList=data;
        // Spaces are stripped on both sides of the comparison, so "A B" here still matches "AB" in
        // a refreshed event.
        listName=currentList.getName().replace(" ","");
        // ArrayUtils.group gets the program list, an empty ArrayList, and a provider of
        // two-element arrays; its result becomes the adapter's data.
        adapter.setData(ArrayUtils.group(currentList.getProgramList(), new ArrayList(), new ArrayUtils.ArrayProvider<list.programList>() {
            @Override
            public list.programList[] newArray() {
                return new list.programList[2];
            }
        }));
    }

    @SuppressWarnings("unused") // Event
    public void onEventMainThread(VodDataEvent event) {
        DianboBean obj=event.getBeanData();
        // The spinner is stopped on every event, even when the data is empty or contains no
        // matching list.
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
        if(obj!=null && obj.getList()!=null && !obj.getList().isEmpty()){
            for(list list:obj.getList()){
                String name=list.getName().replace(" ","");
                // Every matching list is loaded and toasted, so with duplicate names the last one
                // in the event wins.
                if(listName.equals(name)){
                    ToastUtils.show(listName+"：刷新数据");
                    loadList(list);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
