/*
 * Two-column picker: the left list shows source titles and the right area shows the link entries
 * of the selected title. The right area swaps between a progress view, an error text and the link
 * list. State is a title-to-entries map plus the selected title, entry and entry index.
 * refreshAdapters redraws both lists from that state. Two instances can be paired with
 * setBinderView; after each change, syncBinder copies the selection and the same map reference
 * into the partner and refreshes it. Click handlers update state first, then tell the
 * SelectionListener, then sync the partner.
 */
package me.belnovo.zhibo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.CategoryAdapter;
import me.belnovo.zhibo.adapter.ChooseSourceAdapter;
import me.belnovo.zhibo.model.VideoSourceManager;
import me.belnovo.zhibo.model.VideoSourceManager.VideoUrlEntry;
import me.belnovo.zhibo.view.refreshview.ItemClickCallback;

/**
 * 目的：横向播放源选择控件
 */
public class ChooseSourceMenuView extends LinearLayout {
    private View progressView;
    private ListView sourceListView;
    private ListView urlListView;
    private TextView errorText;
    private ChooseSourceAdapter sourceAdapter = new ChooseSourceAdapter();;
    private CategoryAdapter urlAdapter = new CategoryAdapter();
    SelectionListener listener;
    /**
     * Paired view, linked both ways by setBinderView; null when unpaired.
     */
    private ChooseSourceMenuView binderView;

    public interface SelectionListener{
        void onSourceSelected(String title, List<VideoUrlEntry> urlList, int position);
        void onUrlSelected(String title, VideoUrlEntry urlEntry, int position);
    }
    public ChooseSourceMenuView(Context context) {
        super(context);
        initLayout(0);
    }

    public ChooseSourceMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The display mode comes from the XML attribute and defaults to 0 when it is absent;
        // initLayout hands it to the source adapter.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ChooseSourceMenuView);
        int displayMode = a.getInt(R.styleable.ChooseSourceMenuView_csmv_display_mode, 0);
        a.recycle();
        initLayout(displayMode);
    }

    /**
     * index 0 shows progress, 1 the error text and 2 the link list, with the others INVISIBLE so
     * they keep their space; the forwarded call passes false so the partner does not bounce the
     * change back.
     */
    private void setPanelVisibility(int index, boolean syncBinderView) {
        progressView.setVisibility(index==0 ? View.VISIBLE : View.INVISIBLE);
        errorText.setVisibility(index==1 ? View.VISIBLE : View.INVISIBLE);
        urlListView.setVisibility(index==2 ? View.VISIBLE : View.INVISIBLE);
        if (syncBinderView && binderView != null)
            binderView.setPanelVisibility(index,false);
    }

    /***
     * 往适配器置入视频链接数据
     * @param title
     * @param urlEntrys
     */
    private void putSourceUrls(String title, List<VideoUrlEntry> urlEntrys) {
        // dataMap must already exist, since setDataList creates it; with setUrls the key is the
        // current title, which may be null, and LinkedHashMap accepts that.
        dataMap.put(title, urlEntrys);
        refreshAdapters();
        syncBinder();
    }

    /**
     * 两个view数据同步
     */
    private void syncBinder() {
        if (binderView!=null){
            binderView.selectedUrl = selectedUrl;
            binderView.selectString = selectString;
            binderView.selectUrlIndex = selectUrlIndex;
            // The partner gets the same map object, not a copy, so a later put through either view
            // changes what both show.
            binderView.dataMap = dataMap;
            binderView.refreshAdapters();
        }
    }

    /**
     * 刷新适配器数据
     */
    private void refreshAdapters() {
        // With a selected title, its entries fill the link list and the selected entry is
        // highlighted by indexOf, giving -1 and no highlight if absent. Without one, the first
        // title is selected automatically. Example: {A:[u1,u2], B:[u3]} with no title and u3
        // selected picks A, and indexOf(u3) is -1.
        if (dataMap!=null){
            Set<String> titles = dataMap.keySet();
            sourceAdapter.replaceAll(titles);
            if (selectString != null) {
                sourceAdapter.setSelectedSource(selectString);
                List<VideoUrlEntry> urlEntries = dataMap.get(selectString);
                if (urlEntries!=null){
                    urlAdapter.replaceAll(urlEntries);
                    if (selectedUrl != null){
                        int index = urlEntries.indexOf(selectedUrl);
                        urlAdapter.setSelectedPosition(index);
                        urlAdapter.notifyDataSetChanged();
                    }else{
                        urlAdapter.setSelectedPosition(-1);
                        urlAdapter.notifyDataSetChanged();
                    }
                }else{
                    // A selected title with no entry list empties the link list.
                    urlAdapter.reset();
                }

            }else{
                if (sourceAdapter.getCount()>0){
                    selectString = (String) sourceAdapter.getBean(0);
                    sourceAdapter.setSelectedSource(selectString);
                    List<VideoUrlEntry> urlEntries = dataMap.get(selectString);
                    if (urlEntries!=null){
                        urlAdapter.replaceAll(urlEntries);
                        if (selectedUrl != null){
                            int index = urlEntries.indexOf(selectedUrl);
                            urlAdapter.setSelectedPosition(index);
                            urlAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the selection and both lists but keeps dataMap and selectUrlIndex. The partner
     * receives the cleared selection, and its refresh then selects the first title again if data
     * is present.
     */
    public void reset() {
        selectString = null;
        selectedUrl = null;
        sourceAdapter.reset();
        urlAdapter.reset();
        syncBinder();
    }

    /**
     * 初始化布局，并初始化适配器和监听器设置
     */
    void initLayout(int displayMode) {
        sourceAdapter.setDisplayMode(displayMode);
        setOrientation(HORIZONTAL);
        // With attachToRoot true the returned root is this view, so the lookups below search its
        // inflated children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_choose_source_menu,this, true);
        sourceListView = (ListView) root.findViewById(R.id.lv_choose_source_sources);
        urlListView = (ListView) root.findViewById(R.id.lv_choose_source_urls);
        progressView = root.findViewById(R.id.pb_pasrse_current);
        errorText = (TextView) root.findViewById(R.id.tv_error_text);
        sourceListView.setAdapter(sourceAdapter);
        urlListView.setAdapter(urlAdapter);
        sourceListView.setOnItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The title is stored before refreshAdapters so the link list switches to that
                // title's entries before the listener hears of it.
                selectString = (String) sourceAdapter.getItemAt(id);
                refreshAdapters();
                if (listener != null) {
                    listener.onSourceSelected(selectString, dataMap.get(selectString), (int)id);
                }
                syncBinder();
            }
        });

        urlListView.setOnItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                selectedUrl = (VideoUrlEntry) urlAdapter.getItemAt(id);
                // selectUrlIndex changes only here, and it is what the error-text click reports as
                // the position.
                selectUrlIndex = (int) id;
                urlAdapter.setSelectedPosition((int) id);
                urlAdapter.notifyDataSetChanged();
                if (listener!=null) {
                    listener.onUrlSelected(selectString, selectedUrl, (int) id);
                }
                syncBinder();
            }
        });
        // Clicking the error text fires onSourceSelected again for the current title with its
        // entries.
        errorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onSourceSelected(selectString, dataMap.get(selectString), selectUrlIndex);
                }
            }
        });
    }
    public void setUrls(List<VideoUrlEntry> urlEntrys) {
        putSourceUrls(selectString, urlEntrys);
    }
    public boolean hasData() {
        return dataMap!=null && dataMap.size()>0;
    }
    /**
     * Needs a listener, a non-empty map and titles, which only setDataList sets. With a selection
     * the position is its index in titles, or -1 if absent. Without one, only the first key in
     * insertion order is reported, with position 0; no state changes.
     */
    public void dispatchSelection() {
        if (listener != null && dataMap != null && dataMap.size()>0 && titles != null) {
            if (selectString != null) {
                listener.onSourceSelected(selectString, dataMap.get(selectString), titles.indexOf(selectString));
            }
            else {
                for (String title : dataMap.keySet()) {
                    listener.onSourceSelected(title, dataMap.get(title), 0);
                    break;
                }
            }
        }
    }
    /**
     * second is the error text, first the progress view and third the link list; each call is
     * mirrored to the partner.
     */
    public void showSecondPanel() {
        setPanelVisibility(1, true);
    }
    public void showFirstPanel() {
        setPanelVisibility(0, true);
    }
    public void showThirdPanel() {
        setPanelVisibility(2, true);
    }

    /**
     * Insertion order follows sourceManager.getTitles(), which fixes the list order and which
     * title counts as first.
     */
    private LinkedHashMap<String, List<VideoUrlEntry>> dataMap;
    private String selectString;
    private VideoUrlEntry selectedUrl;
    private int selectUrlIndex;
    /**
     * Holds every title from the manager, including those whose entry list was null and so left
     * out of dataMap.
     */
    private List<String> titles;
    /**
     * Returns the live map, not a copy.
     */
    public LinkedHashMap<String, List<VideoUrlEntry>> getDataList() {
        return dataMap;
    }
    public String getSelectString() {
        return selectString;
    }
    public VideoUrlEntry getSelectUrl() {
        return selectedUrl;
    }
    public int getSelectUrlIndex() {
        return selectUrlIndex;
    }

    /**
     * Links both views to each other; nothing is copied here, so the partner catches up on the
     * next sync.
     */
    public void setBinderView(ChooseSourceMenuView chooseSourceMenuView) {
        binderView = chooseSourceMenuView;
        chooseSourceMenuView.binderView = this;
    }

    /**
     * When origEntry is given the title is cleared and re-chosen as the first title whose list
     * contains it; if none does, refreshAdapters falls back to the first title. With null, the old
     * title is kept even if the new data lacks it, which leaves the link list empty.
     */
    public void setDataList(VideoSourceManager sourceManager, VideoUrlEntry origEntry){
        if (origEntry!=null) {
            this.selectedUrl = origEntry;
            selectString = null;
        }
        LinkedHashMap<String, List<VideoUrlEntry>> dataMap = new LinkedHashMap();
        String[] titleArray = sourceManager.getTitles();
        titles = new ArrayList<>(Arrays.asList(titleArray));
        if (titleArray!=null) {
            for (String title: titleArray){
                List<VideoUrlEntry> list = sourceManager.entriesByTitle(title);
                if (list!=null){
                    dataMap.put(title, list);
                    if (origEntry!=null && selectString == null && list.contains(origEntry)){
                        selectString = title;
                    }
                }
            }
        }
        this.dataMap = dataMap;
        refreshAdapters();
        syncBinder();
        Log.d("parseProcess", selectString +"," + origEntry);
    }

    public void setOnItemClickListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setOritention(boolean horizontal) {
    }

    /**
     * Only stores the title; the lists change on the next refreshAdapters.
     */
    public void setSelectString(String selectString) {
        this.selectString = selectString;
    }
}
