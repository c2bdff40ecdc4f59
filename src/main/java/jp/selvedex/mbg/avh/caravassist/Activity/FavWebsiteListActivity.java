/*
 * Shows the saved bookmarks as a list that can be reordered, renamed and pruned, and has a search
 * box that opens BrowserFavActivity with either a URL or a keyword. initData binds the adapter and
 * drag helper to bookMarkList, and initSQLData refills that list from BookMarkHelper; it runs at
 * creation and again whenever BrowserFavActivity returns. Models handed back in resultArr are
 * saved and appended there if not yet stored. The right button toggles edit mode, and leaving it
 * applies the renames and deletions the adapter collected in contents and deleItem. A broadcast
 * receiver refreshes icons for the resultArr entries, and a keyboard listener feeds isKeyBroadShow
 * to onItemClick.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selvedex.mbg.avh.caravassist.Adapter.BookMarkItemTouchHelper;
import jp.selvedex.mbg.avh.caravassist.Adapter.BookMarkRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComBookMarkOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.BookMarkHelper;
import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SoftKeyBoardListener;

public class FavWebsiteListActivity extends BaseActivity implements ComBookMarkOnItemClickListener,
        BookMarkRecyclerAdapter.ItemTouchListener {

    private static final String TAG = FavWebsiteListActivity.class.getSimpleName();
    /**
     * Intent extra keys read by BrowserFavActivity: the URL or keyword to load, whether it passed
     * the URL pattern, and whether it came from a saved bookmark.
     */
    public static final String CLICK_BOOKMARK_URL = "click_bookmark_url";
    /**
     * Broadcast action this screen listens for; the receiver is registered as not exported, so
     * only broadcasts from within the app reach it.
     */
    public static final String BOOKMARK_INFO_UPDATE = "bookmark_info_update";
    public static final String IS_COLLECT = "is_collect";
    public static final String IS_VAlITE_URL = "is_valite_url";
    /**
     * Deleting a bookmark whose URL equals this exact string also clears a stored preference flag.
     */
    public static final String DEFAULT_BOOKMARK_URL = "https://www.youtube.com/";


    private RecyclerView recyclerView;
    private BookMarkRecyclerAdapter mAdapter;
    private List<UrlInfoModel> bookMarkList = new ArrayList<>();
    private SearchView searchBtn;
    private ConstraintLayout searchLayout;
    /**
     * isEdit mirrors edit mode for the adapter and drag callback; isKeyBroadShow is kept current
     * by the soft keyboard listener.
     */
    private boolean isEdit, isKeyBroadShow, isIconUpdate;
    private String regex = "((http|https)://)?[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)";
    /**
     * Bookmark models returned by BrowserFavActivity; kept across reloads, so initSQLData and the
     * receiver revisit them each time.
     */
    private ArrayList<UrlInfoModel> resultArr = new ArrayList<>();
    /**
     * Drag and swipe callback whose edit flag is kept in step with isEdit in onClick.
     */
    BookMarkItemTouchHelper callBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_favwebcitelist);
        super.onCreate(savedInstanceState);

        // The keyboard listener must be in place before onItemClick can rely on isKeyBroadShow.
        SoftKeyBoardListener.setListener(this, onSoftKeyBoardChangeListener);

        // initData needs recyclerView, which initView assigns, and it must install the adapter
        // before initSQLData sends it change notifications.
        initData();
        initSQLData();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BOOKMARK_INFO_UPDATE);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * In-place ascending sort on getOrderIndex; it swaps only on a strict greater-than, so equal
     * indexes keep their stored order. Example: orders [3,1,2] turn into [1,3,2] and then [1,2,3]
     * on the first pass.
     */
    private void BubbleSort(List<UrlInfoModel> urlModels) {
        for (int i = 0; i < urlModels.size() - 1; i++) {
            for (int j = 0; j < urlModels.size() - i - 1; j++) {
                if (urlModels.get(j).getOrderIndex() > urlModels.get(j + 1).getOrderIndex()) {

                    UrlInfoModel temp;
                    temp = urlModels.get(j);
                    urlModels.set(j, urlModels.get(j + 1));
                    urlModels.set(j + 1, temp);

                }

            }
        }
    }

    /**
     * The removal is announced with the old size before the refill, so the adapter never sees a
     * count that disagrees with the list. Rows come from the database sorted by order index; each
     * unsaved model in resultArr is then saved and appended at the end.
     */
    private void initSQLData() {
        int oldSize = bookMarkList.size();
        bookMarkList.clear();
        mAdapter.notifyItemRangeRemoved(0, oldSize);
        bookMarkList.addAll(BookMarkHelper.getInstance().getAllBookMarkList());

        BubbleSort(bookMarkList);


        for (UrlInfoModel model : resultArr) {
            if (model != null && !(BookMarkHelper.getInstance().isSaveBookMark(model))) {
                // The last order is read again for each model after the previous save; for
                // example, if it returns 5, the model is stored with order 6.
                int lastIndex = BookMarkHelper.getInstance().getLastOrder();
                model.setOrderIndex(lastIndex + 1);
                BookMarkHelper.getInstance().saveBookMarkInfo(model);
                bookMarkList.add(model);
            }
        }


        // The edit button is greyed and disabled when there are no rows, since edit mode has
        // nothing to act on; onClick and isDeleteBtnShow apply the same rule.
        if (bookMarkList.size() == 0) {
            rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGray));
            rightBtn.setClickable(false);
        } else {
            rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.key_color));
            rightBtn.setClickable(true);
        }
        mAdapter.notifyItemRangeInserted(0, bookMarkList.size());


        searchBtn.clearFocus();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing focus keeps the permanently expanded search field from pulling up the keyboard
        // on return.
        searchBtn.clearFocus();
        backBtn.setText(getString(R.string.Top));

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.DLog(TAG, "onActivityResult");
        if (data != null && data.getBooleanExtra("isShow", false)) {
            resultArr = data.getBundleExtra("resultBundle").getParcelableArrayList("result");

        }

        initSQLData();


    }

    @Override
    public void initView() {
        super.initView();
        titleTV.setText(getText(R.string.browser_title_text));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getText(R.string.edit));

        searchBtn = findViewById(R.id.btn_website_search);
        // Keeps the search field expanded as a text box rather than an icon.
        searchBtn.onActionViewExpanded();
        searchBtn.setQueryHint("Search");
        searchLayout = findViewById(R.id.searchview_layout);
        // Reaches the SearchView's inner text field by its appcompat id to set the text colour.
        TextView textView = (TextView) searchBtn.findViewById(R.id.search_src_text);
        textView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorWhite));

        ImageView closeBtn = searchBtn.findViewById(R.id.search_close_btn);
        if (closeBtn != null) {
            if (closeBtn.isClickable()) {
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text and hiding the keyboard; the listener is attached only
                        // when the close button is found and clickable.
                        textView.setText(null);
                        hideKeyboard();

                    }
                });
            }
        }
        searchBtn.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String newText) {
                        // Closes the keyboard first. An empty query does nothing, and returning
                        // false leaves the SearchView's default submit handling in place.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBtn.getWindowToken(), 0);
                        String query = searchBtn.getQuery().toString();
                        if (!query.equals("")) {
                            if (!query.contains("http")) {
                                query = "https://" + query;
                            }
                            Matcher matcher = Pattern.compile(regex).matcher(query);
                            if (matcher.matches()) {
                                LogUtil.DLog(TAG, "URL Search -- Search Content = " + query);
                                Intent intent = new Intent(FavWebsiteListActivity.this, BrowserFavActivity.class);
                                intent.putExtra(CLICK_BOOKMARK_URL, query);
                                intent.putExtra(IS_VAlITE_URL, true);
                                intent.putExtra(IS_COLLECT, false);
                                startActivityForResult(intent, 11);
                            } else {
                                // The keyword branch sends the query as typed, without the added
                                // scheme.
                                LogUtil.DLog(TAG, "Key Word Serarch --- Search Content = " + searchBtn.getQuery().toString());
                                Intent intent = new Intent(FavWebsiteListActivity.this, BrowserFavActivity.class);
                                intent.putExtra(CLICK_BOOKMARK_URL, searchBtn.getQuery().toString());
                                intent.putExtra(IS_VAlITE_URL, false);
                                intent.putExtra(IS_COLLECT, false);
                                startActivityForResult(intent, 11);
                            }

                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (TextUtils.isEmpty(newText)) {
                        }
                        // Returning true marks text changes as handled, so no filtering is done on
                        // the list.
                        return true;
                    }
                }
        );
        recyclerView = (RecyclerView) findViewById(R.id.recycler_website);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Vertical list with a custom divider drawable between bookmark rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and a focused view with a window
        // token exists.
        if (imm.isActive() && getCurrentFocus() != null) {

            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }


    public void initData() {


        // The adapter gets the same list instance that initSQLData clears and refills, so edits to
        // bookMarkList plus a notify call are what it draws.
        mAdapter = new BookMarkRecyclerAdapter(bookMarkList, this);
        recyclerView.setAdapter(mAdapter);

        callBack = new BookMarkItemTouchHelper(this);
        // Attaching the helper routes drag gestures through callBack to the ItemTouchListener
        // methods below.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callBack);
        touchHelper.attachToRecyclerView(recyclerView);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            // Toggles edit mode. Entering hides the search area; leaving applies the edits the
            // adapter gathered, then clears them. Both directions end by writing the list back to
            // the database.
            case R.id.rightBtn:
                if (bookMarkList.size() > 0) {
                    if (!isEdit) {
                        rightBtn.setText(getText(R.string.done));
                        searchBtn.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                    } else {
                        rightBtn.setText(getText(R.string.edit));
                        searchBtn.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);

                        View view2 = getWindow().peekDecorView();
                        if (view2 != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                        }
                        //更新Adapter的Title數據
                        for (Integer i : mAdapter.contents.keySet()) {
                            // Keys of contents are list positions; an empty or null entry keeps
                            // the old title.
                            UrlInfoModel model = bookMarkList.get(i);
                            if (mAdapter.contents.get(i) == null || mAdapter.contents.get(i).equals("")) {
                                model.setTitle(model.getTitle());
                            } else {
                                LogUtil.DLog(TAG, "Ranme Bookmark Title --- Old Title = " + model.getTitle()
                                        + " New Title =" + mAdapter.contents.get(i));
                                model.setTitle(mAdapter.contents.get(i));
                            }
                        }

                        List<UrlInfoModel> deleteArr = new ArrayList<>();


                        // deleItem holds positions into the list as it stood before deletion,
                        // which is why models are gathered in deleteArr and removed only after the
                        // loop.
                        for (Integer i : mAdapter.deleItem) {
                            UrlInfoModel model = bookMarkList.get(i);
                            File iconImageFile = new File(model.getIconPath());
                            if (iconImageFile.exists()) {
                                iconImageFile.delete();
                            }
                            LogUtil.DLog(TAG, "Delete Bookmark Position = " + i);


                            BookMarkHelper.getInstance().deleteBookMark(model);
                            deleteArr.add(model);

                            // bookMarkList.get(i) is still the same model here because nothing has
                            // been removed yet.
                            if (bookMarkList.get(i).getUrl().equals(DEFAULT_BOOKMARK_URL)) {
                                SharedPreferences preferencesByType = getSharedPreferences("LOADTEAMDATAFORTHEFIRSTTIME", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferencesByType.edit();
                                editor.putBoolean("SHOW_YOUTOBE_OR_NOT", false);
                                editor.commit();
                            }

                        }
                        bookMarkList.removeAll(deleteArr);
                        mAdapter.deleItem.clear();
                        mAdapter.contents.clear();
                    }

                    if (bookMarkList.size() == 0) {
                        rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGray));
                        rightBtn.setClickable(false);
                    } else {
                        rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.key_color));
                        rightBtn.setClickable(true);
                    }

                    // The adapter gets the new mode, !isEdit, before the flag itself is flipped.
                    mAdapter.setEdited(!isEdit);
                    mAdapter.notifyDataSetChanged();
                    isEdit = !isEdit;
                    callBack.setEdit(isEdit);

                    BookMarkHelper.getInstance().updateBookMarkList(bookMarkList);


                } else {
                    // With no bookmarks the button is only greyed; the mode does not change.
                    rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGray));
                    rightBtn.setClickable(false);
                }

                break;
        }
    }


    /**
     * BookMark Row Click Chenge WebView Load URL
     **/
    @Override
    public void onItemClick(int position) {

        // Ignored in edit mode. A row opens in the browser only when the list has at most 16
        // entries and the position is inside it. Otherwise, for example position 5 in a 5-item
        // list, the search field takes focus instead.
        if (!isEdit) {
            if (bookMarkList.size() <= 16 && position < bookMarkList.size()) {
                UrlInfoModel model = bookMarkList.get(position);
                LogUtil.DLog(TAG, "Load Bookmark Position = " + position
                        + " URL = " + model.getUrl());
                Intent intent = new Intent(FavWebsiteListActivity.this, BrowserFavActivity.class);
                intent.putExtra(CLICK_BOOKMARK_URL, model.getUrl());
                intent.putExtra(IS_VAlITE_URL, true);
                intent.putExtra(IS_COLLECT, true);
                startActivityForResult(intent, 11);
            } else {
                if (!isKeyBroadShow) {
                    searchBtn.setFocusableInTouchMode(true);
                    searchBtn.setFocusable(true);
                    searchBtn.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput would close a visible keyboard, so it runs only while
                    // isKeyBroadShow says the keyboard is hidden.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        }
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onItemChanged(int position, UrlInfoModel model) {
        bookMarkList.get(position).setTitle(model.getTitle());
        BookMarkHelper.getInstance().updateBookMarkList(bookMarkList);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (!isEdit) {
            if (bookMarkList.size() > toPosition && bookMarkList.size() > fromPosition) {
                LogUtil.DLog(TAG, "Sort BookMarK List Exchange BooKmark From:{Position = " + fromPosition + "} To:{Position = " + toPosition + "}");
                UrlInfoModel fromModel = bookMarkList.get(fromPosition);
                int fromIndex = fromModel.getOrderIndex();
                UrlInfoModel toModel = bookMarkList.get(toPosition);
                fromModel.setOrderIndex(toModel.getOrderIndex());
                toModel.setOrderIndex(fromIndex);

                bookMarkList.remove(fromPosition);
                bookMarkList.add(fromPosition, toModel);
                bookMarkList.remove(toPosition);
                bookMarkList.add(toPosition, fromModel);

                // The adapter's exchange flag is raised only while the reordered list is written
                // to the database.
                mAdapter.setExchange(true);
                BookMarkHelper.getInstance().updateBookMarkList(bookMarkList);

                mAdapter.setExchange(false);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        }
    }

    @Override
    public void onItemDelete(int position) {

    }

    @Override
    public void isDeleteBtnShow(boolean isOpen) {
        rightBtn.setText(getText(R.string.done));
        if (bookMarkList.size() == 0) {
            rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGray));
            rightBtn.setClickable(false);
        } else {
            rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.key_color));
            rightBtn.setClickable(true);
        }
    }

    /**
     * On a bookmark update broadcast, fetches each resultArr model's stored version by URL and
     * copies its icon and icon path onto every row with that URL. It then refreshes the last
     * matching row, or row 0 when none matches.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.DLog(TAG, "BroadcastReceiver");
            isIconUpdate = true;

            BookMarkHelper.getInstance().getAllBookMarkList();
            for (UrlInfoModel model : resultArr) {
                UrlInfoModel infoModel = BookMarkHelper.getInstance().getBookmarkModel(model.getUrl());

                int position = 0;
                for (UrlInfoModel urlInfoModel : bookMarkList) {
                    if (infoModel.getUrl().equals(urlInfoModel.getUrl())) {
                        position = bookMarkList.indexOf(urlInfoModel);
                        urlInfoModel.setIcon(infoModel.getIcon());
                        urlInfoModel.setIconPath(infoModel.getIconPath());
                    }
                }


                mAdapter.notifyItemChanged(position);
            }


        }
    };

    /**
     * Only records keyboard visibility; the height is not used.
     */
    private SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShow(int height) {
            isKeyBroadShow = true;
        }

        @Override
        public void keyBoardHide(int height) {
            isKeyBroadShow = false;

        }
    };

}
