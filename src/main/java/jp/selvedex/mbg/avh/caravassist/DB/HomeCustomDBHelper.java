/*
 * Stores and loads the home-screen layout for each display order id, keeping widgets in
 * homewidget_info and a comma-separated icon list with its area position in homeicon_info, all
 * through CompDBDao. Every method calls initTable with the application context before touching a
 * table. Reads finish with closeReadDB and writes with close. Widget grid coordinates are 1-based
 * in the table and 0-based in CommonWidget: saving adds 1 and loading subtracts 1. Reads return
 * null rather than an empty result when no row exists.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class HomeCustomDBHelper {
    private final static String TAG = "HomeCustomDBHelper";

    private static HomeCustomDBHelper mInstance ;


    public static HomeCustomDBHelper getInstance() {
        if (mInstance == null) {
            synchronized (HomeCustomDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new HomeCustomDBHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds one CommonWidget per row matching displayOrderID, in cursor order; returns null when
     * the cursor is null or empty.
     */
    public List<CommonWidget> getWidgets(String displayOrderID) {
        CompDBDao.getInstance().initTable(BaseApplication.getContext());
        Cursor cursor = CompDBDao.getInstance().queryData("homewidget_info", "display_order_id = ?", new String[]{displayOrderID});
        if (cursor != null && cursor.moveToFirst()) {
            List<CommonWidget> commonWidgets = new ArrayList<>();
            do {
                int widgetIDIndex = cursor.getColumnIndex("widget_id");
                int gridLocationXIndex = cursor.getColumnIndex("grid_location_x");
                int gridLocationYIndex = cursor.getColumnIndex("grid_location_y");
                int gridSizeXIndex = cursor.getColumnIndex("grid_size_x");
                int gridSizeYIndex = cursor.getColumnIndex("grid_size_y");

                CommonWidget widget = new CommonWidget();
                widget.setId(cursor.getInt(widgetIDIndex));
                // Converts the stored 1-based position to 0-based: a stored grid_location_x of 1
                // becomes 0. Sizes are copied unchanged.
                widget.setGrid_location_x(cursor.getInt(gridLocationXIndex) - 1);
                widget.setGrid_location_y(cursor.getInt(gridLocationYIndex) - 1);
                widget.setGrid_size_x(cursor.getInt(gridSizeXIndex));
                widget.setGrid_size_y(cursor.getInt(gridSizeYIndex));
                commonWidgets.add(widget);
            } while (cursor.moveToNext());
            // The read connection is closed on both the found and not-found paths before
            // returning.
            CompDBDao.getInstance().closeReadDB();
            return commonWidgets;
        }
        CompDBDao.getInstance().closeReadDB();

        return null;
    }

    // icon ids are stored as a comma separated string
    public List<Integer> getIcons(String displayOrderID) {
        // Only the first matching row is read; returns null when there is none.
        CompDBDao.getInstance().initTable(BaseApplication.getContext());
        Cursor cursor = CompDBDao.getInstance().queryData("homeicon_info", "display_order_id = ?", new String[]{displayOrderID});
        if (cursor != null && cursor.moveToFirst()) {
            List<Integer> iconIds = null;
            String iconPosition;
            int iconIDIndex = cursor.getColumnIndex("icon_ids");
            int iconAreaPositionIndex = cursor.getColumnIndex("icon_area_position");
            iconPosition = cursor.getString(iconAreaPositionIndex); //upper or lower


            String iconIds_str = cursor.getString(iconIDIndex);


            iconIds = new ArrayList<>();
            // Square brackets are stripped, so "[3,7,12]" and "3,7,12" both parse to [3, 7, 12].
            // Each piece goes to Integer.valueOf, so entries must be plain digits, which is how
            // saveIcons writes them.
            String[] tempStrArray = iconIds_str.replace("[", "").replace("]", "").split(",");
            if (!tempStrArray.equals("")) {
                for (String str : tempStrArray) {
                    // Empty pieces are skipped: a stored "" gives an empty list, and "3,,7" gives
                    // [3, 7].
                    if (!str.equals("")) {
                        iconIds.add(Integer.valueOf(str));
                    }
                }
            }
            CompDBDao.getInstance().closeReadDB();
            return iconIds;
        }
        CompDBDao.getInstance().closeReadDB();
        return null;
    }

    /**
     * Returns the "upper" or "lower" value written by saveIcons for the first matching row, or
     * null when no row exists.
     */
    public String getIconAreaPosition(String displayOrderID) {
        CompDBDao.getInstance().initTable(BaseApplication.getContext());
        Cursor cursor = CompDBDao.getInstance().queryData("homeicon_info", "display_order_id = ?", new String[]{displayOrderID});
        if (cursor != null && cursor.moveToFirst()) {
            String iconPosition;
            int iconAreaPositionIndex = cursor.getColumnIndex("icon_area_position");
            iconPosition = cursor.getString(iconAreaPositionIndex); //upper or lower
            CompDBDao.getInstance().closeReadDB();
            return iconPosition;
        }
        CompDBDao.getInstance().closeReadDB();
        return null;
    }

    /**
     * Replaces the layout rather than merging it: all old rows for displayOrderID are deleted
     * before one row per widget is inserted, so an empty list leaves no widget rows.
     */
    public void saveWidgetsToDB(List<CommonWidget> widgets, String displayOrderID) {
        //1. 先删除数据库中原有自定义首页的顺序数据
        CompDBDao.getInstance().initTable(BaseApplication.getContext());
        CompDBDao.getInstance().deleteData("homewidget_info", "display_order_id = ?", new String[]{displayOrderID});

        //2.遍历widgets,拿到widget的坐标，宽，高信息，然后保存到数据库中
        for (CommonWidget widget : widgets) {
            ContentValues values = new ContentValues();
            values.put("widget_id", widget.getId());
            // Stored 1-based, the reverse of the -1 in getWidgets: an x of 0 is written as 1.
            values.put("grid_location_x", widget.getGrid_location_x() + 1);
            values.put("grid_location_y", widget.getGrid_location_y() + 1);
            values.put("grid_size_x", widget.getGrid_size_x());
            values.put("grid_size_y", widget.getGrid_size_y());
            values.put("display_order_id", displayOrderID);
            CompDBDao.getInstance().insertData("homewidget_info", values);
        }
        CompDBDao.getInstance().close();
    }

    /**
     * Writes a single row per display order: the icon list [3, 7, 12] becomes "3,7,12" and
     * isLowerIconArea becomes "lower" or "upper".
     */
    public void saveIcons(List<Integer> icons, String displayOrderID, boolean isLowerIconArea) {
        ContentValues values = new ContentValues();
        values.put("icon_area_position", isLowerIconArea ? "lower" : "upper");
        values.put("display_order_id", displayOrderID);
        StringBuilder iconStr = new StringBuilder();
        for (Integer i : icons) {
            iconStr.append(i).append(",");
        }
        // Drops the trailing comma; an empty list leaves "" as the stored value.
        if (iconStr.length() > 0) {
            iconStr.delete(iconStr.length()-1, iconStr.length());
        }
        values.put("icon_ids", iconStr.toString());
        CompDBDao.getInstance().initTable(BaseApplication.getContext());


        LogUtil.DLog(TAG, "saveIcons: " + iconStr.toString());
        // Update is tried first. When updateData returns false, the same values are inserted
        // instead, so a display order with no row yet gets one.
        boolean result = CompDBDao.getInstance().updateData("homeicon_info", values, "display_order_id = ?", new String[]{displayOrderID});
        if(!result){
            CompDBDao.getInstance().insertData("homeicon_info", values);
            LogUtil.DLog(TAG, "saveIcons by insert: ");
        }else {
            LogUtil.DLog(TAG, "saveIcons by update: ");
        }
        CompDBDao.getInstance().close();
    }

    /**
     * Deletes both the icon row and the widget rows for displayOrderID, so later reads for it
     * return null.
     */
    public void delAllHuItem(String displayOrderID) {
        CompDBDao.getInstance().initTable(BaseApplication.getContext());
        //删除首页自定义数据
        CompDBDao.getInstance().deleteData("homeicon_info", "display_order_id = ?", new String[]{displayOrderID});
        CompDBDao.getInstance().deleteData("homewidget_info", "display_order_id = ?", new String[]{displayOrderID});
        CompDBDao.getInstance().close();

    }
}
