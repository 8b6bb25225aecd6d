/*
 * Search screen that queries as the user types and keeps a saved history of chosen keywords. Each
 * text change cancels the running request and starts a new SearchControl search limited by
 * channelIds, a string built once at startup from the cached channel lists. Picking a result or
 * pressing Enter records a keyword through search(), which updates historyList, the JSON in
 * preferences and the history grid together. The main flipper shows history at child 0 and results
 * at child 1. The result flipper sits on child 0 before any response, then shows 1 for a list and
 * 2 for no results.
 */
package me.belnovo.zhibo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.belnovo.zhibo.AppConfig;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.adapter.SearchHistoryAdapter;
import me.belnovo.zhibo.adapter.SearchResultAdapter;
import me.belnovo.zhibo.bean.ChannelInfo;
import me.belnovo.zhibo.bean.IPTVChannelInfo;
import me.belnovo.zhibo.bean.SearchHistory;
import me.belnovo.zhibo.bean.SearchResult;
import me.belnovo.zhibo.model.SearchControl;
import me.belnovo.zhibo.model.TvRefreshControl;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.GsonUtil;
import me.belnovo.zhibo.utils.PrefsStore;

public class SearchActivity extends BaseActivity implements SearchHistoryAdapter.OnHistoryClickListener, SearchResultAdapter.OnResultClickListener {
    private static String TAG = "SearchActivity";
    private ViewFlipper mainFlipper;
    private View cancelButton;
    private View clearButton;
    private EditText searchEdit;
    private View clearHistoryButton;
    private GridView historyGrid;
    private ListView resultList;
    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter resultAdapter;
    private ViewFlipper resultFlipper;
    private RequestManager<SearchResult> searchRequest;
    /**
     * Comma-separated channel scope sent with every search; only restoreState assigns it, and it
     * stays empty when no channels are cached.
     */
    private String channelIds = "";
    /**
     * In-memory copy of the saved history, newest first; saveHistory builds on it, so syncHistory
     * and clearHistoryList keep it in step with preferences.
     */
    private List<SearchHistory> historyList = new ArrayList<SearchHistory>();
    /**
     * Key returned with the last search response; Enter saves it to history once and then clears
     * it.
     */
    private String pendingKeyword;


    @Override
    public void onResultClick(String keyword) {
        Log.d(TAG, "点击了：" + keyword);
        // Tapping a result only records the keyword in history; the query text and the panels stay
        // as they are.
        search(keyword);
    }

    @Override
    public void onHistoryClick(String keyword) {
        Log.d(TAG, "历史点击：" + keyword);
        // Setting the text fires afterTextChanged, which runs a fresh search for the history
        // keyword; the cursor then moves to the end.
        searchEdit.setText(keyword);
        if (keyword != null) {
            searchEdit.setSelection(keyword.length());
        }
    }


    @Override
    protected void initViews(View inflate) {
        super.initViews(inflate);
        mainFlipper = (ViewFlipper) inflate.findViewById(R.id.search_flipper);
        resultFlipper = (ViewFlipper) inflate.findViewById(R.id.search_reslist_view);
        cancelButton = inflate.findViewById(R.id.search_cancle);
        clearButton = inflate.findViewById(R.id.search_clear);
        searchEdit = (EditText) inflate.findViewById(R.id.search_edit);
        clearHistoryButton = inflate.findViewById(R.id.search_clear_his);
        historyGrid = (GridView) inflate.findViewById(R.id.search_grid);
        resultList = (ListView) inflate.findViewById(R.id.search_result_list);


        //设置主ViewFlipper控制搜索历史界面和搜索结果界面切换
        mainFlipper.setDisplayedChild(0);
        historyAdapter = new SearchHistoryAdapter();
        historyGrid.setAdapter(historyAdapter);
        historyAdapter.setOnHistoryClickListener(this);

        resultAdapter = new SearchResultAdapter();
        resultList.setAdapter(resultAdapter);
        resultAdapter.setOnResultClickListener(this);
        // Must run after historyAdapter is created, because restoreState fills it.
        restoreState();
    }


    @Override
    protected void initData() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty box the button closes the screen; otherwise it only clears the
                // query and returns to history.
                String keya = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keya)) {
                    finish();
                } else {
                    resetSearch(true);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch(true);
            }
        });

        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
                historyAdapter.reset();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged");
                String keyword = s.toString().trim();
                // Cancel the previous request first, so a slow reply for an older prefix cannot
                // overwrite results for the current text.
                if (searchRequest != null) {
                    searchRequest.cancel(true);
                }
                if (!TextUtils.isEmpty(keyword)) {
                    showResultPanel();
                    SearchControl.Type type;
                    // Debug builds search all content types; other builds restrict the search to
                    // ZhiboOnly.
                    if (AppConfig.isDebugMode()) {
                        type = SearchControl.Type.All;
                    } else {
                        type = SearchControl.Type.ZhiboOnly;
                    }

                    searchRequest = new SearchControl(SearchActivity.this).search(keyword, channelIds, type, new ResponseListener<SearchResult>() {
                        @Override
                        public void onFailure(RequestResult<SearchResult> requestResult) {
                            super.onFailure(requestResult);

                            // Failure and server error both end on the no-results page rather than
                            // an error message.
                            showResult(null);
                        }

                        @Override
                        public void onResponseError(RequestResult<SearchResult> requestResult) {
                            super.onResponseError(requestResult);
                            showResult(null);
                        }

                        @Override
                        public void onSuccess(RequestResult<SearchResult> requestResult) {
                            showResult(requestResult.data);
                        }
                    });
                } else {
                    // Passing false avoids setting the text again from inside the watcher;
                    // clearing the box by hand also ends here.
                    resetSearch(false);
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key action is not checked, so this runs for both key down and key up;
                // because pendingKeyword is cleared after the first, the keyword is saved only
                // once per response.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (!TextUtils.isEmpty(pendingKeyword)) {
                        search(pendingKeyword);
                        pendingKeyword = "";
                    }
                }
                // Returning false lets the EditText handle the key as usual.
                return false;
            }
        });
    }

    /**
     * Works on a reversed copy so the oldest entry sits at index 0. An existing key is moved to
     * the end; otherwise the new entry is appended, and index 0 is dropped first once 10 entries
     * are held. Example: saved [C, B, A] and a search for B give [A, B, C], then [A, C, B], then
     * [B, C, A] with B newest. Writes the JSON with a commit, updates historyList and returns the
     * new list.
     */
    private List<SearchHistory> saveHistory(SearchHistory historyBean) {
        List<SearchHistory> searchHistory = getHistory();
        List<SearchHistory> newHistory = new ArrayList<SearchHistory>();

        newHistory.addAll(searchHistory);
        Collections.reverse(newHistory);//反序新list
        boolean exist = replaceExisting(newHistory, historyBean);
        if (!exist) {
            if (newHistory.size() < 10) {
                newHistory.add(historyBean);
            } else {
                newHistory.remove(0);
                newHistory.add(historyBean);
            }
        }//如果是已存的，则移到最后一个
        Collections.reverse(newHistory);//正序，最新的存最前
        String json = GsonUtil.toJsonList(newHistory);
        PrefsStore.getInstance().putStringCommit(SP_KEY_HISTORY, json);//写入sp
        Log.d(TAG, "保存历史：" + json);
        syncHistory(newHistory);
        return newHistory;
    }


    private void refreshHistory(List<SearchHistory> historys) {
        if (historys != null) {
            historyAdapter.replaceAll(historys);
        }
    }

    /**
     * A null result comes from failed requests and shows the empty page. Otherwise pendingKeyword
     * takes the key from the response, and the list or the empty page is chosen by whether any
     * items came back.
     */
    private void showResult(SearchResult result) {
        mainFlipper.setDisplayedChild(1);
        if (result == null || resultAdapter == null) {
            resultFlipper.setDisplayedChild(2);
            return;
        }
        List<SearchResult.SearchItem> list = result.getList();
        pendingKeyword = result.getKey();
        if (list != null && list.size() > 0) {
            resultFlipper.setDisplayedChild(1);
            resultAdapter.replaceAll(result.getList());
        } else {
            resultFlipper.setDisplayedChild(2);
            resultAdapter.reset();
        }
    }

    /**
     * 替换，如果key相同，则移动到最后
     */
    private boolean replaceExisting(List<SearchHistory> histories, SearchHistory newHistory) {
        // Only the first entry with an equal key string is removed, and the new bean takes its
        // place at the end, so its fresh time replaces the old one. When no key matches, the list
        // is left unchanged and false is returned.
        boolean exist = false;
        SearchHistory historyBean = null;
        for (int i = 0; i < histories.size(); i++) {
            SearchHistory temp = histories.get(i);
            if (temp.getKey().equals(newHistory.getKey())) {
                historyBean = temp;
                break;
            }
        }
        if (historyBean != null) {
            histories.remove(historyBean);
            histories.add(newHistory);
            exist = true;
        }
        return exist;
    }

    /**
     * Null is ignored, so a failed read leaves the current list untouched.
     */
    private void syncHistory(List<SearchHistory> histories) {
        if (histories != null) {
            historyList.clear();
            historyList.addAll(histories);
        }
    }

    /**
     * Empties the results and shows the history panel, with the result flipper back on child 0 so
     * the next keystroke passes the showResultPanel check.
     */
    private void resetSearch(boolean resetEdit) {
        if (resetEdit) {
            // This fires afterTextChanged, which cancels any pending request and calls
            // resetSearch(false).
            searchEdit.setText("");
        }
        resultAdapter.reset();
        mainFlipper.setDisplayedChild(0);
        resultFlipper.setDisplayedChild(0);
    }

    /**
     * Stamps the keyword with the current time, saves it to history and redraws the grid; no
     * network search happens here.
     */
    private void search(String keyword) {
        SearchHistory history = new SearchHistory();
        history.setKey(keyword);
        history.setTime(System.currentTimeMillis());
        List<SearchHistory> histories = saveHistory(history);
        refreshHistory(histories);
    }

    /**
     * Loads saved history into both historyList and the grid, then builds the channel scope once
     * for the life of the screen.
     */
    private void restoreState() {
        List<SearchHistory> searchHistory = readHistory();
        syncHistory(searchHistory);
        refreshHistory(searchHistory);
        channelIds = buildChannelIds();
    }

    private void showResultPanel() {
        // Only acts when no response has been shown since the last reset; while a list is on
        // screen, typing keeps it visible until the next response replaces it.
        if (resultFlipper.getDisplayedChild() == 0) {
            mainFlipper.setDisplayedChild(1);
            resultFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Appends "id_country," for each cached channel, then "cid_ctyId," for each IPTV channel, and
     * cuts the text at the last comma. Example: channels 7/a and 9/b give "7_a,9_b"; with nothing
     * cached the result is empty.
     */
    private String buildChannelIds() {
        IPTVChannelInfo iptvChannelInfo = TvRefreshControl.instance.getIptvChannelInfo();
        CopyOnWriteArrayList<ChannelInfo> infos = TvRefreshControl.instance.getChannelInfos();
        StringBuffer ids = new StringBuffer();
        if (infos != null && infos.size() > 0) {
            for (ChannelInfo info : infos) {
                ids.append(info.channelId).append("_").append(info.getCountry()).append(",");
            }
        }
        if (iptvChannelInfo != null && iptvChannelInfo.getChns() != null && iptvChannelInfo.getChns().size() > 0) {
            for (IPTVChannelInfo.chns channel : iptvChannelInfo.getChns()) {
                ids.append(channel.getCid()).append("_").append(channel.getCtyId()).append(",");
            }
        }
        return ids.length() == 0 ? "" : ids.substring(0, ids.lastIndexOf(","));
    }

    /**
     * Returns null when reading or parsing throws; callers treat null as no history.
     */
    private List<SearchHistory> readHistory() {
        List<SearchHistory> searchHistory = null;
        try {
            String json = PrefsStore.getInstance().getString(SP_KEY_HISTORY, null);
            searchHistory = GsonUtil.fromJsonType(json, new TypeToken<List<SearchHistory>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchHistory;
    }


    /**
     * Clears both the stored JSON and the in-memory list, so the next saveHistory starts from
     * empty; the click handler resets the grid separately.
     */
    private void clearHistory() {
        PrefsStore.getInstance().putStringCommit(SP_KEY_HISTORY, "");
        clearHistoryList();
    }

    /**
     * Preferences key shared by readHistory, saveHistory and clearHistory.
     */
    private String SP_KEY_HISTORY = "search_history";

    private List<SearchHistory> getHistory() {
        return historyList;
    }

    private void clearHistoryList() {
        historyList.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_search, -1);
    }
}
