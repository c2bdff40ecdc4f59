/*
 * Shows a list of bookmarks as RecyclerView rows and lets the user select, retitle and add
 * entries. In browse mode each row shows a tappable button and the title, followed by a trailing
 * "add website" row. In edit mode each row shows a checkbox and an editable title, and the add row
 * is dropped. The host reads the selected positions from deleItem and the typed titles from
 * contents, both keyed by adapter position. Taps, long presses and the on/off state of a delete
 * button are reported through ComBookMarkOnItemClickListener. After calling setEdited, the host
 * must notify the adapter, because both the layout and the item count depend on that flag.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComBookMarkOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.View.FavoriteSquareNoImageView;

public class BookMarkRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = BookMarkRecyclerAdapter.class.getSimpleName();

    /**
     * The constructor replaces this with the caller's list. Later changes to that list appear here
     * after a notify call. Every position stored in deleItem and contents indexes into this list.
     */
    private List<UrlInfoModel> bookMarkList = new ArrayList<>();
    /**
     * Maps an adapter position to the trimmed title typed for it in edit mode.
     * ComTextChangedListener fills it, and nothing in this adapter clears it.
     */
    public HashMap<Integer,String> contents =  new HashMap<>();
    /**
     * Holds the adapter positions checked in edit mode. The checkbox listener updates it, and
     * binding reads it back so that a recycled row shows the right check state.
     */
    public List<Integer> deleItem =  new ArrayList<>();
    /**
     * Chooses the row layout in onBindViewHolder and whether getItemCount adds the add row.
     */
    private boolean isEdited;
    /**
     * Only stored and returned by the accessors below.
     */
    private boolean isExchange;
    private ComBookMarkOnItemClickListener listener;
    private ComBookMarkOnItemClickListener itemTouchListener;

    /**
     * The raw List is assumed to hold UrlInfoModel objects, since onBindViewHolder reads elements
     * through that type.
     */
    public BookMarkRecyclerAdapter(List bookMarkList, ComBookMarkOnItemClickListener lis) {
        this.bookMarkList= bookMarkList;
        listener = lis;
    }


    public boolean isExchange() {
        return isExchange;
    }

    public void setExchange(boolean exchange) {
        isExchange = exchange;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    /**
     * Converts dp to pixels using the screen density, adding 0.5 before truncating so the result
     * rounds to nearest. For example, 150dp at density 1.5 gives 225.5, which becomes 225; at
     * density 2.0 it gives 300. This needs the BaseApplication context to be available.
     */
    public static int dip2px(float dpValue) {
        final float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching gives the row RecyclerView.LayoutParams,
        // which onBindViewHolder casts and resizes.
        return new BookMarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_bookmark, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final BookMarkViewHolder holder = (BookMarkViewHolder) viewHolder;
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // A position at or beyond the list size is the add row. getItemCount only produces one
        // when not editing and the list holds fewer than 16 bookmarks.
        if (position < bookMarkList.size()) {
            UrlInfoModel mUrlInfoModel = bookMarkList.get(position);
            if (isEdited) {
                holder.itemView.setVisibility(View.VISIBLE);
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                param.height =  dip2px(150f);
                holder.itemView.setLayoutParams(param);
                holder.selectCB.setVisibility(View.VISIBLE);
                // The check state is restored from deleItem because a recycled holder keeps its
                // old checkbox state. When this changes the state, the checkbox listener runs and
                // reports the delete-button state again.
                if (deleItem.contains(position)) {
                    holder.selectCB.setChecked(true);
                } else {
                    holder.selectCB.setChecked(false);
                }
                holder.itemBtn.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
                holder.titleET.setText(mUrlInfoModel.getTitle());
                holder.titleET.setVisibility(View.VISIBLE);
                // Each watcher writes into contents under the holder's adapter position at the
                // moment of typing, not under the position bound here.
                holder.titleET.addTextChangedListener(new ComTextChangedListener(holder,contents));
                holder.titleTV.setVisibility(View.GONE);
                // The title is editable only in edit mode; the browse branch turns focus off
                // again.
                holder.titleET.setFocusable(true);
                holder.titleET.setFocusableInTouchMode(true);
                LogUtil.DLog(TAG, "BookMarkRecyclerAdapter ="+isEdited);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Browse rows are 146dp high, against 150dp in edit mode.
                param.height =  dip2px(146f);
                holder.itemView.setLayoutParams(param);
                holder.titleET.setFocusable(false);
                holder.titleET.setFocusableInTouchMode(false);
                holder.selectCB.setVisibility(View.GONE);
                holder.itemBtn.setVisibility(View.VISIBLE);
                holder.titleTV.setText(mUrlInfoModel.getTitle());
                holder.titleTV.setVisibility(View.VISIBLE);
                holder.editLayout.setVisibility(View.GONE);
                LogUtil.DLog(TAG, "BookMarkRecyclerAdapter ="+isEdited);
            }
            // The icon views are reset first because a recycled holder may have last shown the add
            // row or a letter placeholder.
            holder.IconIV.setVisibility(View.VISIBLE);
            holder.frameLayout.setVisibility(View.GONE);
            holder.addWebSiteLayout.setVisibility(View.GONE);
            // Icon sources are tried in order: a base64 string, then a readable file at the icon
            // path, then the first letter of the title.
            if (null != mUrlInfoModel.getIcon()){
                LogUtil.DLog(TAG, "BookMarkRecyclerAdapter ="+3+mUrlInfoModel.getIcon());
                holder.IconIV.setImageBitmap(ImageUtil.base64ToBitmap(mUrlInfoModel.getIcon()));
            } else {
                LogUtil.DLog(TAG, "BookMarkRecyclerAdapter ="+4);
                if (mUrlInfoModel.getIconPath() != null){
                    LogUtil.DLog(TAG, "BookMarkRecyclerAdapter = "+5+mUrlInfoModel.getIcon());
                    File file = new File(mUrlInfoModel.getIconPath());
                    if (file.exists() && file.canRead()){
                        LogUtil.DLog(TAG, "BookMarkRecyclerAdapter ="+6);
                        holder.IconIV.setImageBitmap(BitmapFactory.decodeFile(mUrlInfoModel.getIconPath()));
                    } else {
                        // No usable icon: show the first letter of the title instead
                        holder.IconIV.setVisibility(View.GONE);
                        holder.frameLayout.setVisibility(View.VISIBLE);
                        String word = null;
                        if (null != mUrlInfoModel && null != mUrlInfoModel.getTitle()){
                            LogUtil.DLog(TAG, " BookMarkRecyclerAdapter   model.getTitle()="+mUrlInfoModel.getTitle());
                            LogUtil.DLog(TAG, " BookMarkRecyclerAdapter   model.getTitle().length()=" + mUrlInfoModel.getTitle().length());
                            if (mUrlInfoModel.getTitle().length() > 0) {
                                // Takes the first character of the title, so "Maps" shows as "M".
                                word = mUrlInfoModel.getTitle().substring(0, 1);
                            }
                        }
                        if (word == null || "".equals(word)) {
                            LogUtil.DLog(TAG, "BookMarkRecyclerAdapterword=null8");
                        } else {
                            LogUtil.DLog(TAG,  "BookMarkRecyclerAdapter =7" + word);
                            holder.textView.setText(word);
                        }
                    }

                } else {
                    // With no icon path at all, the same first-letter placeholder is used.
                    holder.IconIV.setVisibility(View.GONE);
                    holder.frameLayout.setVisibility(View.VISIBLE);
                    String word = null;
                    if (null != mUrlInfoModel.getTitle() && mUrlInfoModel.getTitle().length() > 0) {
                        word = mUrlInfoModel.getTitle().substring(0, 1);
                    }
                    if (word == null || "".equals(word)){
                        LogUtil.DLog(TAG, "BookMarkRecyclerAdapter =10word=null");
                    } else {
                        LogUtil.DLog(TAG,  "BookMarkRecyclerAdapter =9"+word);
                        holder.textView.setText(word);
                    }
                }
            }
        } else {
            // Trailing "add website" item
            LogUtil.DLog(TAG, "BookMarkRecyclerAdapter =11");
            // Every bookmark widget is hidden so that a recycled bookmark holder shows only the
            // add layout, at 127dp high.
            holder.titleET.setVisibility(View.GONE);
            holder.IconIV.setVisibility(View.GONE);
            holder.itemBtn.setVisibility(View.GONE);
            holder.selectCB.setVisibility(View.GONE);
            holder.titleTV.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.GONE);
            holder.frameLayout.setVisibility(View.GONE);
            holder.addWebSiteLayout.setVisibility(View.VISIBLE);
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height =  dip2px(127f);
            holder.itemView.setLayoutParams(param);
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // Set again on every bind, this replaces the previous listener. For the add row the
        // reported position equals bookMarkList.size(), which lets the listener tell it apart from
        // a bookmark.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(viewHolder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is capped at 16. Below 16 bookmarks, browse mode adds one for the add row and
        // edit mode does not; for example, 5 bookmarks give 6 when browsing and 5 when editing. At
        // 16 or more the count is 16, so there is no add row and bookmarks past the sixteenth are
        // not shown.
        return bookMarkList.size()<16?(isEdited?bookMarkList.size():bookMarkList.size() + 1):16;
    }

    /**
     * Declares callbacks for moving an item from one position to another and for deleting an item
     * by position.
     */
    public interface ItemTouchListener {
        void onItemMove(int from, int target);
        void onItemDelete(int position);
    }

    /**
     * Views are looked up once per holder. Its listeners call getAdapterPosition when the event
     * fires, so they follow the row's current position.
     */
    public class BookMarkViewHolder extends RecyclerView.ViewHolder {
        Button itemBtn;
        CheckBox selectCB;
        TextView titleTV;
        EditText titleET;
        LinearLayout editLayout;
        ImageView IconIV;
        Button deleteBtn;
        FrameLayout frameLayout;
        TextView textView;

        FavoriteSquareNoImageView noImageView;
        LinearLayout addWebSiteLayout;
        ImageView addImg;
        TextView addTV;
        ConstraintLayout mConstraintLayout;
        public BookMarkViewHolder(View itemView) {
            super(itemView);
            mConstraintLayout = (ConstraintLayout)itemView.findViewById(R.id.bookmark_constrant);
            itemBtn = (Button) itemView.findViewById(R.id.bookmark_item_btn);
            itemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   listener.onItemClick(getAdapterPosition());
                }
            });
            // Returning true consumes the long press so that no click follows it.
            itemBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(getAdapterPosition());
                    return true;
                }
            });
            selectCB = (CheckBox) itemView.findViewById(R.id.bookmark_checkbox);
            selectCB.setChecked(false);
            // Keeps deleItem in step with the checkbox. A check adds the position without making
            // duplicates; an uncheck removes it. The listener is then told whether any selection
            // remains, so it can show or hide the delete button.
            selectCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!deleItem.contains(getAdapterPosition())) {
                            deleItem.add(getAdapterPosition());
                        }
                        if (deleItem.size() > 0) {
                            listener.isDeleteBtnShow(true);
                        }
                    } else {
                        if (deleItem.contains(getAdapterPosition())) {
                            // Integer.valueOf makes this call remove(Object), which removes the
                            // matching value. A plain int would call remove(int) and remove by
                            // index instead.
                            deleItem.remove(Integer.valueOf(getAdapterPosition()));
                        }
                        if (deleItem.size() > 0) {
                            listener.isDeleteBtnShow(true);
                        } else {
                            listener.isDeleteBtnShow(false);
                        }
                    }
                }
            });

            titleTV = (TextView) itemView.findViewById(R.id.bookmark_title_tv);
            editLayout = (LinearLayout)itemView.findViewById(R.id.edit_title_layout);
            titleET = (EditText) itemView.findViewById(R.id.bookmark_title);
            // The title starts unfocusable; only an edit-mode bind enables focus.
            titleET.setFocusable(false);
            titleET.setFocusableInTouchMode(false);
            titleET.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdited) {
                    }
                }
            });
            IconIV = (ImageView) itemView.findViewById(R.id.bookmark_icon);

            addWebSiteLayout =(LinearLayout)itemView.findViewById(R.id.add_website_layout);
            addImg = (ImageView)itemView.findViewById(R.id.bookmark_add_image);
            addTV = (TextView)itemView.findViewById(R.id.bookmark_add_text);
            noImageView = (FavoriteSquareNoImageView) itemView.findViewById(R.id.noimageview_icon);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.test_framelayout);
            textView = (TextView) itemView.findViewById(R.id.texttest);
        }
    }

    /**
     * Copies the edited title into the shared contents map, keyed by the holder's adapter
     * position.
     */
    public class ComTextChangedListener implements TextWatcher {
        public BookMarkViewHolder holder;
        public HashMap<Integer,String> contents;
        public ComTextChangedListener(BookMarkViewHolder h, HashMap<Integer,String> c){
            holder = h;
            contents = c;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(null != holder && null != contents){
                // If the holder is not bound to a position, getAdapterPosition returns
                // RecyclerView.NO_POSITION (-1), and the text is stored under that key.
                int mPostion = holder.getAdapterPosition();
                // Whitespace is trimmed, so "  News " is stored as "News".
                contents.put(mPostion,s.toString().trim());
            }

        }
    }
}
