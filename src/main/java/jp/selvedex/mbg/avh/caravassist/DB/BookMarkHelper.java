/*
 * Maps bookmark records between UrlInfoModel objects and the bookmark_info table, using the url
 * column as the key for every lookup, update and delete. Each method fetches the shared DAO with
 * the application context and builds ContentValues or a url selection. Returned cursor rows are
 * turned back into models, with icon images loaded from their stored file path and encoded as
 * Base64. Saving works as an upsert: an update by url is tried first, and an insert follows only
 * when no row changed.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;

public class BookMarkHelper {

    private static BookMarkHelper mInstance;
    private static final String TAG = "BookMarkHelper";

    /**
     * Lazily created singleton; the helper keeps no state of its own beyond this instance.
     */
    public static BookMarkHelper getInstance() {
        if (mInstance == null) {
            synchronized (BookMarkHelper.class) {
                if (mInstance == null) {
                    mInstance = new BookMarkHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 獲取所有書籤資訊
     */
    public List<UrlInfoModel> getAllBookMarkList() {
        // Returns every row in the order the query yields it, since no sort order is passed; an
        // empty table or failed query gives an empty list, never null.
        List<UrlInfoModel> resultList = new ArrayList<>();

        BookMarkDao bookMarkDao = BookMarkDao.getInstance(BaseApplication.getContext());
        Cursor cursor = bookMarkDao.queryData("bookmark_info", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int titleIndex = cursor.getColumnIndex("title");
            int urlIndex = cursor.getColumnIndex("url");
            int iconIndex = cursor.getColumnIndex("icon");
            int orderIndex = cursor.getColumnIndex("display_order");
            do {
                UrlInfoModel model = new UrlInfoModel();
                model.setTitle(cursor.getString(titleIndex));
                model.setIconPath(cursor.getString(iconIndex));
                String iconPath = model.getIconPath();
                // The icon is decoded only when a non-empty path names an existing file; otherwise
                // the model keeps just the path.
                if(iconPath != null && !"".equals(iconPath) && new File(model.getIconPath()).exists()){
                    model.setIcon(ImageUtil.imageToBase64(ImageUtil.getSDBitmap(model.getIconPath())));
                }
                model.setUrl(cursor.getString(urlIndex));
                model.setOrderIndex(cursor.getInt(orderIndex));
                resultList.add(model);
            } while(cursor.moveToNext());
        }
        return resultList;
    }

    /**
     * 保存書籤資訊
     */
    public void saveBookMarkInfo(UrlInfoModel urlInfoModel) {
        BookMarkDao bookMarkDao = BookMarkDao.getInstance(BaseApplication.getContext());
        ContentValues values = new ContentValues();
        values.put("title", urlInfoModel.getTitle());
        values.put("icon", urlInfoModel.getIconPath());
        values.put("display_order", urlInfoModel.getOrderIndex());
        // For a url not yet stored, the update matches zero rows and returns false, so the url is
        // added to the same values and the row is inserted. An update that throws also returns
        // false and likewise leads to an insert attempt.
        boolean bookmarkStatus = bookMarkDao.updateData("bookmark_info", values, "url = ?", new String[]{urlInfoModel.getUrl()});
        if (!bookmarkStatus) {
            values.put("url", urlInfoModel.getUrl());
            bookMarkDao.insertData("bookmark_info", values);
        }
    }

    /**
     * 判斷書籤是否已經收藏
     */
    public boolean isSaveBookMark(UrlInfoModel urlInfoModel) {
        boolean isSave = false;
        BookMarkDao bookMarkDao = BookMarkDao.getInstance(BaseApplication.getContext());
        Cursor cursor = bookMarkDao.queryData("bookmark_info", "url = ?", new String[]{urlInfoModel.getUrl()});
        if (cursor != null) {
            // One matching row is enough to return true; the empty loop only walks the cursor to
            // its end.
            if (cursor.moveToFirst()) {
                isSave = true;
                while (cursor.moveToNext()) {
                }
            }
        }
        return isSave;
    }

    public String getBookMarkPath(UrlInfoModel urlInfoModel) {
        String iconUrl = "";
        BookMarkDao bookMarkDao = BookMarkDao.getInstance(BaseApplication.getContext());
        Cursor cursor = bookMarkDao.queryData("bookmark_info", "url = ?", new String[]{urlInfoModel.getUrl()});

        if (cursor != null) {
            int iconPathIndex = cursor.getColumnIndex("icon");
            // If several rows share the url, the icon of the last one wins; no match or a null
            // cursor leaves the empty string.
            if (cursor.moveToFirst()) {
                do {
                    iconUrl = cursor.getString(iconPathIndex);
                } while (cursor.moveToNext());
            }
        }
        return iconUrl;
    }

    /**
     * 刪除書籤
     */
    public void deleteBookMark(UrlInfoModel urlInfoModel) {
        BookMarkDao bookMarkDao = BookMarkDao.getInstance(BaseApplication.getContext());
        bookMarkDao.deleteData("bookmark_info", "url = ?", new String[]{urlInfoModel.getUrl()});
    }

    public void updateBookMarkList(List<UrlInfoModel> urlInfoModelList) {
        BookMarkDao bookMarkDao = BookMarkDao.getInstance(BaseApplication.getContext());
        // Only order and title are rewritten; entries whose url has no row are skipped silently
        // because the update result is ignored.
        for (UrlInfoModel urlInfoModel : urlInfoModelList) {
            ContentValues values = new ContentValues();
            values.put("display_order", urlInfoModel.getOrderIndex());
            values.put("title", urlInfoModel.getTitle());
            bookMarkDao.updateData("bookmark_info", values, "url = ?", new String[]{urlInfoModel.getUrl()});
        }
    }

    public int getLastOrder() {
        int lastOrder = 0;

        BookMarkDao bookMarkDao = BookMarkDao.getInstance(BaseApplication.getContext());
        Cursor cursor = bookMarkDao.queryData("bookmark_info", null, null);
        // Takes the highest display_order, starting from 0: orders 3, 7, 5 give 7, while an empty
        // table or only negative orders give 0.
        if (cursor != null && cursor.moveToFirst()) {
            int orderIndex = cursor.getColumnIndex("display_order");
            do {
                int order = cursor.getInt(orderIndex);
                if (order > lastOrder) {
                    lastOrder = order;
                }
            } while(cursor.moveToNext());
        }
        return lastOrder;
    }

    public UrlInfoModel getBookmarkModel(String url) {
        BookMarkDao bookMarkDao = BookMarkDao.getInstance(BaseApplication.getContext());
        Cursor cursor = bookMarkDao.queryData("bookmark_info", "url = ?", new String[]{url});
        int titleIndex;
        int urlIndex;
        int iconIndex;
        int orderIndex;
        // A fresh model is returned even when nothing matches, so callers get empty fields rather
        // than null; with several matches the last row's values remain.
        UrlInfoModel model = new UrlInfoModel();
        if (cursor != null && cursor.moveToFirst()) {
            titleIndex = cursor.getColumnIndex("title");
            urlIndex = cursor.getColumnIndex("url");
            iconIndex = cursor.getColumnIndex("icon");
            orderIndex = cursor.getColumnIndex("display_order");
            do {
                model.setTitle(cursor.getString(titleIndex));
                model.setIconPath(cursor.getString(iconIndex));
                // Decoding is skipped for a null path or a file that does not exist.
                if (model.getIconPath() != null && new File(model.getIconPath()).exists()) {
                    model.setIcon(ImageUtil.imageToBase64(ImageUtil.getSDBitmap(model.getIconPath())));
                }
                model.setUrl(cursor.getString(urlIndex));
                model.setOrderIndex(cursor.getInt(orderIndex));
            } while(cursor.moveToNext());
        }
        return model;
    }
}
