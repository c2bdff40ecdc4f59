/*
 * Stands in for a bookmark icon as a square tile that shows only the first character of whatever
 * text it gets, centred in white on green. Each constructor runs init, so views built from code
 * and from XML look the same.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import jp.selvedex.mbg.avh.caravassist.R;

/**
 * アイコンのないブックマークの代わりのアイコン：タイトルの先頭1文字を正方形に表示する
 */
public class FavoriteSquareNoImageView extends AppCompatTextView {

    public FavoriteSquareNoImageView(Context context) {
        super(context);
        init();
    }

    public FavoriteSquareNoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FavoriteSquareNoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
        setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
    }

    /**
     * Every text set on the view goes through here, so only one char is kept, e.g. "Bookmarks"
     * becomes "B". Null or empty text is passed on unchanged, since subSequence would fail on it.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // タイトルの先頭1文字だけ
        super.setText(TextUtils.isEmpty(text) ? text : text.subSequence(0, 1), type);
    }

    /**
     * The width spec is also passed as the height, so the height always follows the width. For
     * example, an EXACTLY 120px width gives a 120x120 tile, whatever height the layout asked for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 正方形
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
