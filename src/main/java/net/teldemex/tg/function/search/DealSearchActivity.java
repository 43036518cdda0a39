/*
 * Search screen with a text field, a clear icon, a search button and a history list kept in
 * CacheManager under "search_history". Searching opens the results through
 * CommonUtils.openSearchResults, records the word at the front of the cached history, and empties
 * the field. Tapping the field loads the cached history into the list, and tapping a word there
 * searches it again. The back key closes the list before it leaves the screen.
 */
package net.teldemex.tg.function.search;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.cache.CacheManager;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.adapter.SearchHistoryAdapter;

/**
 * 搜索界面
 *
 */
public class DealSearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private EditText searchInput;
    private Button searchButton;
    private ListView historyList;
    private ArrayList<String> historyItems;
    /**
     * True while the history list is shown; onKeyDown uses it to close the list instead of leaving
     * the screen.
     */
    private boolean historyVisible = false;
    private ImageView clearButton;
    private SearchHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.search_fragment);
        showTitleRes(R.string.analyse_search);
        initViews();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setHint("搜索"
                + ((TeldeMexApplication) getApplication()).getCityName() + "的团购");
        searchInput.setHintTextColor(Color.parseColor("#cccccc"));
        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchInput.setOnClickListener(new HistoryToggleListener());
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(new ClearClickListener());
        searchButton = (Button) findViewById(R.id.search);
        searchButton.setOnClickListener(new SearchButtonListener());
        historyList = (ListView) findViewById(R.id.history);
        historyList.setOnItemClickListener(this);
        historyItems = new ArrayList<String>();
        // The adapter starts with an empty list; loadHistory replaces the field with the cached
        // list, so the toggle passes the new list in through setItems.
        historyAdapter = new SearchHistoryAdapter(this, historyItems);
        historyList.setAdapter(historyAdapter);
    }

    @Override
    protected void handleAction(int action) {
        switch (action) {
            case BACK_ID:
                finish();
                break;
            default:
        }
    }

    /**
     * Replaces historyItems with whatever the cache returns for the key; the caller checks the
     * result for null before using it.
     */
    protected void loadHistory() {
        if ("search_history" != null && !TextUtils.isEmpty("search_history"))
            historyItems = (ArrayList<String>) CacheManager.getInstance(this)
                    .readCache("search_history");
    }

    // Overwrites the stored search history with an empty list
    protected void saveHistory(boolean persist) {
        ArrayList<String> emptyHistory = new ArrayList<String>();
        if ("search_history" != null
                && !TextUtils.isEmpty("search_history"))
            CacheManager.getInstance(this).writeCache("search_history",
                    emptyHistory, persist);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A tap on a history word repeats that search; a position past the last word clears the
        // stored history instead.
        if (position < historyItems.size()) {
            CommonUtils.openSearchResults(this, historyItems.get(position));
            searchInput.setText("");
            historyList.setVisibility(View.GONE);
            historyVisible = false;

        } else {
            saveHistory(true);
            historyList.setVisibility(View.GONE);
            historyVisible = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides an open history list and consumes the key; only a later press reaches
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && historyVisible) {
            historyList.setVisibility(View.GONE);
            historyVisible = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class HistoryToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            loadHistory();
            // The list appears only when at least one cached word exists; otherwise it is hidden.
            if (historyItems != null && historyItems.size() > 0) {
                historyAdapter.setItems(historyItems);
                historyAdapter.notifyDataSetChanged();
                historyList.setVisibility(View.VISIBLE);
                historyVisible = true;
            } else {
                historyList.setVisibility(View.GONE);
                historyVisible = false;
            }
        }
    }

    private class SearchButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Empty input only shows a hint toast; any non-empty text, spaces included, is
            // searched.
            if (searchInput.getText().toString().length() < 1)
                CommonUtils.showToast(DealSearchActivity.this, "请输入要搜索的关键字",
                        Toast.LENGTH_LONG);
            else {
                CommonUtils.openSearchResults(DealSearchActivity.this, searchInput.getText()
                        .toString());
                // History is recorded after the results open and before the field is cleared,
                // since both calls read the field text.
                addHistory(true, searchInput.getText().toString());
                searchInput.setText("");
                historyList.setVisibility(View.GONE);
                historyVisible = false;
            }
        }
    }

    /**
     * Reads the cached history, or starts a new list if none is cached, and inserts word at the
     * front unless it is already present. With history [b, a], searching c gives [c, b, a];
     * searching a again leaves the order as it was rather than moving a to the front.
     */
    protected void addHistory(boolean persist, String word) {
        ArrayList<String> items = (ArrayList<String>) CacheManager.getInstance(this)
                .readCache("search_history");
        if (items == null) items = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(word)) {
                return;
            }
        }
        items.add(0, word);
        CacheManager.getInstance(this).writeCache("search_history", items, persist);
    }

    private class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            searchInput.setText("");
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {
            // The clear icon shows only while the field holds text; INVISIBLE keeps its space in
            // the layout.
            if (text == null || text.toString().equals("")) {
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
}
