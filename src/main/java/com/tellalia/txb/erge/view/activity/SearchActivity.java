/*
 * Runs a two-page search screen: page 0 is an index fragment that stores past searches, and page 1
 * shows results. The text watcher keeps keyword equal to the trimmed input and shows or hides the
 * clear button. The keyboard search action, the search button and searchFor all lead to search,
 * which checks permission, shows or refreshes the result page, saves the keyword and hides the
 * keyboard. Back returns from results to the index before it finishes the activity.
 */
package com.tellalia.txb.erge.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.CategoryPagerAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import app.commonlist.SearchIndexFragment;
import app.commonlist.SearchResultFragment;

/*
 * 搜索页：索引页 + 结果页
 */
@ContentView(R.layout.layout_activity_search)
public class SearchActivity extends BaseActivity implements TextWatcher {
    @ViewInject(R.id.etSearch)
    public EditText searchInput;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.ivSearchClean)
    private ImageView clearButton;

    private CategoryPagerAdapter pagerAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * Follows the pager through onPageSelected; search and the back button branch on it.
     */
    public int currentPage = 0;
    /**
     * Holds the trimmed input, or an empty string when the input is blank or cleared.
     */
    public String keyword = "";
    /**
     * The casts below rely on this order: index 0 is the index fragment and 1 is the results
     * fragment.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void init() {
        setupPager();
        setupSearchInput();
    }

    private void setupPager() {
        fragments.add(new SearchIndexFragment());
        fragments.add(new SearchResultFragment());

        // With a limit equal to the page count (2), both fragments stay alive while either is
        // shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Any move to page 1, by swipe or by setCurrentItem, refreshes the results; search
                // relies on this when leaving page 0.
                if (position == 1) {
                    ((SearchResultFragment) fragments.get(position)).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupSearchInput() {
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the keyboard search action and a hardware Enter (its key down) trigger a
                // search. Returning true consumes the event, the Enter key up too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before init, because search passes it to the permission
        // check.
        confirmDialog = new ConfirmDialog(context);
        // The input method manager is cached before init so that search can hide the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        searchInput.setFocusable(true);
        // Trimming means "  cat " sets keyword to "cat", and whitespace-only input clears it and
        // hides the clear button.
        String value = s.toString().trim();
        if (value.length() > 0) {
            keyword = value;
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
            keyword = "";
        }
    }

    private void search() {
        // If the permission check fails, nothing else runs: the page does not change and the
        // keyword is not saved.
        if (!DeviceUtils.checkDownloadPermission(this, confirmDialog, false, null)) return;
        // From page 0 the switch to page 1 triggers the refresh through onPageSelected; on page 1
        // the page does not change, so the refresh is called directly.
        if (currentPage == 0) viewPager.setCurrentItem(1, false);
        else ((SearchResultFragment) fragments.get(currentPage)).refresh();
        ((SearchIndexFragment) fragments.get(0)).saveSearch(keyword);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void searchFor(String keyword) {
        // setText fires afterTextChanged, which updates keyword before search reads it.
        searchInput.setText(keyword);
        search();
    }

    @Event({R.id.id_search_btn, R.id.id_back, R.id.ivSearchClean})
    private void onClickEvent(View v) {
        // Every handled click plays the sound effect first.
        SoundPoolUtil.getInstance().playSoundEffect(SearchActivity.this);
        switch (v.getId()) {
            case R.id.id_search_btn:
                search();
                break;
            case R.id.id_back:
                // Back leaves the activity only from the index page; from results it returns to
                // the index without animation.
                if (currentPage == 0) {
                    finish();
                } else {
                    viewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.ivSearchClean:
                searchInput.setText("");
                keyword = "";
                clearButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's in-memory image cache when the screen is destroyed.
        Glide.get(this).clearMemory();
    }
}
