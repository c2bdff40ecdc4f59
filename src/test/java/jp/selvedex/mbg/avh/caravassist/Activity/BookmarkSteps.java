package jp.selvedex.mbg.avh.caravassist.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.BookMarkHelper;
import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;
import standin.AppHost;

/** Steps that the bookmark tests share: a returning user's Home with a registered HU, its browser row, saved bookmarks. */
public final class BookmarkSteps {

    private BookmarkSteps() {
    }

    /** The app started as a returning user whose HU is registered in slot 1 (the Home menu works only then). */
    public static AppHost startAtHome() {
        AppSteps.registeredHu("KM836", "UC", "1.55000");
        return AppSteps.startAtHome();
    }

    /** Taps Home's browser row. */
    static FavWebsiteListActivity openList(AppHost host) {
        AppSteps.tapRow(host, host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.recycler_home), 0);
        FavWebsiteListActivity list = host.waitForTop(FavWebsiteListActivity.class, 5000);
        // Gives the list time to load and lay out its rows before callers read them.
        host.pump(100);
        return list;
    }

    /**
     * Scrolls to the position, then forces a measure and layout at the list's current size so a
     * holder exists for it. Without that layout pass, findViewHolderForAdapterPosition returns
     * null for a row that has not been laid out yet.
     */
    static RecyclerView.ViewHolder row(FavWebsiteListActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler_website);
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
        recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
        return recycler.findViewHolderForAdapterPosition(position);
    }

    /** The titles shown, top to bottom, of the rows that are bookmarks. */
    static List<String> titles(FavWebsiteListActivity list, int count) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(((android.widget.TextView) row(list, i).itemView.findViewById(R.id.bookmark_title_tv)).getText().toString());
        }
        return titles;
    }

    /** A bookmark as the browser screen saves it; iconColor 0 = no icon file. */
    public static String save(String title, String url, int order, int iconColor) throws IOException {
        AppSteps.freshProcess();
        String iconPath = "";
        if (iconColor != 0) {
            iconPath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + url.replace("/", ".") + ".png";
            try (FileOutputStream out = new FileOutputStream(new File(iconPath))) {
                out.write(png(96, iconColor));
            }
        }
        UrlInfoModel model = new UrlInfoModel();
        model.setTitle(title);
        model.setUrl(url);
        model.setOrderIndex(order);
        model.setIconPath(iconPath);
        BookMarkHelper.getInstance().saveBookMarkInfo(model);
        return iconPath;
    }

    /**
     * A size × size square of one colour, as PNG bytes. For example, png(16, Color.BLUE) is a 16 ×
     * 16 blue image.
     */
    public static byte[] png(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
