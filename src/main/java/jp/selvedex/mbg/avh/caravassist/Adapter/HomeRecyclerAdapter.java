/*
 * Fills the home menu rows from a list of HomeSettingModel entries, and uses each entry's resource
 * id to choose between an image row and a text row and to pick the item type that a click reports.
 * Two flags, set from outside through setActivity and setFirmwareItemActivity, decide which rows
 * are dimmed and which can be clicked. A change to either flag shows only when rows are bound
 * again. The firmware count badge depends on those flags, on a status read from HuDBHelper for the
 * current head unit, and on the row's position. Clicks go to the HomeClickListener with the item
 * type and the row's current adapter position.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.HomeSettingModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.ViewHolder> {
    private static final String TAG = "HomeRecyclerAdapter";
    /**
     * When false, rows are dimmed to 0.3 alpha and made unclickable, except the help row and the
     * settings-transfer row.
     */
    private boolean isActivity = false;
    /**
     * Read only while isActivity is true, and only for the firmware_update_menu row.
     */
    private boolean isFirmwareActivity = false;
    private HomeClickListener mHomeClickListener;
    private List<HomeSettingModel> mHomeSettingModelList;

    /**
     * The list is kept as given, so changes the caller makes to it show on the next bind.
     */
    public HomeRecyclerAdapter(List<HomeSettingModel> power_items, HomeClickListener homeClickListener) {
        mHomeSettingModelList = power_items;
        this.mHomeClickListener = homeClickListener;
    }

    public boolean isActivity() {
        return isActivity;
    }

    public void setActivity(boolean activity) {
        isActivity = activity;
    }

    public void setFirmwareItemActivity(boolean enable) {
        isFirmwareActivity = enable;
    }

    @NonNull
    @Override
    public HomeRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.li_home_setting, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final HomeRecyclerAdapter.ViewHolder holder, int position) {
        // item type passed to the click listener: 1 = image, 2 = settings transfer, 0 = text
        int itemType;
        // getResId holds either a drawable id or a string id, so image rows are told apart by
        // matching the three drawables.
        if (mHomeSettingModelList.get(position).getResId() == R.drawable.top_browser ||
                mHomeSettingModelList.get(position).getResId() == R.drawable.top_sports ||
                mHomeSettingModelList.get(position).getResId() == R.drawable.top_notification) {
            itemType = 1;
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mImageView.setImageResource(mHomeSettingModelList.get(position).getResId());
        } else if (mHomeSettingModelList.get(position).getResId() == R.string.home_transfer_of_settings) {
            itemType = 2;
            holder.mImageView.setVisibility(View.GONE);
        } else {
            itemType = 0;
            holder.mImageView.setVisibility(View.GONE);
            if (mHomeSettingModelList.get(position).getResId() == R.string.del) {
                holder.mImageArrow.setVisibility(View.GONE);
            }
        }
        LogUtil.DLog(TAG, "onBindViewHolder: " + mHomeSettingModelList.get(position).getTitle());
        holder.mTextView.setText(mHomeSettingModelList.get(position).getTitle());
        //Update firmware number
        if (HuDBHelper.getInstance().getHUUpdateIconStatus(BaseApplication.getHu()) == 1
                && mHomeSettingModelList.get(position).getNumber() != 0
                && position == 3 && isActivity
                && BaseApplication.getHu().getHu_id() != null) {
            // The badge needs all five conditions: with status 1, number 2, isActivity true and a
            // non-null hu id, position 3 shows "2", while the same data at position 2 stays
            // hidden.
            holder.mTvNumber.setVisibility(View.VISIBLE);
            holder.mTvNumber.setText(String.valueOf(mHomeSettingModelList.get(position).getNumber()));
        } else {
            holder.mTvNumber.setVisibility(View.GONE);
        }
        // itemType is assigned in several branches, so the lambda needs this effectively final
        // copy.
        int finalItemType = itemType;
        // getAdapterPosition is read at click time, so a row that has moved reports its current
        // index rather than the bind-time position.
        holder.itemView.setOnClickListener(view ->
                mHomeClickListener.onHomeClick(finalItemType, holder.getAdapterPosition()));

        //Enable or dim items depending on the activity state
        if (!isActivity) {
            // Text and arrow alpha go back to 1 because a recycled holder may still carry the 0.3
            // set on the firmware row. setClickable(false) must follow setOnClickListener, which
            // would otherwise make the row clickable again.
            holder.mTextView.setAlpha(1f);
            holder.mImageArrow.setAlpha(1f);
            holder.itemView.setClickable(false);
            holder.itemView.setAlpha(0.3f);
            if (mHomeSettingModelList.get(position).getResId() ==
                    R.string.home_vehicle_mounted_machine_help) {
                holder.itemView.setClickable(true);
                holder.itemView.setAlpha(1f);
            }
            if (mHomeSettingModelList.get(position).getResId() ==
                    R.string.home_transfer_of_settings) {
                holder.itemView.setClickable(true);
                holder.itemView.setAlpha(1f);
            }
        } else {
            // Every row starts enabled here, and then only the firmware row may be dimmed,
            // depending on isFirmwareActivity.
            holder.itemView.setClickable(true);
            holder.itemView.setAlpha(1f);
            if (mHomeSettingModelList.get(position).getResId() == R.string.firmware_update_menu) {
                if (!isFirmwareActivity) {
                    holder.itemView.setClickable(false);
                    holder.mTextView.setAlpha(0.3f);
                    holder.mImageArrow.setAlpha(0.3f);
                } else {
                    holder.itemView.setClickable(true);
                    holder.mTextView.setAlpha(1f);
                    holder.mImageArrow.setAlpha(1f);
                }
            }

            //test
            if (BaseApplication.OTA_TEST) {
                // When the OTA_TEST flag is set, the firmware row's dimming above is undone, so
                // that row is always enabled.
                holder.itemView.setClickable(true);
                holder.mTextView.setAlpha(1f);
                holder.mImageArrow.setAlpha(1f);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mHomeSettingModelList.size();
    }

    /**
     * Holds the four views of li_home_setting so they are looked up once, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTextView;
        TextView mTvNumber;
        ImageView mImageArrow;

        public ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.img_home);
            mTextView = view.findViewById(R.id.tv_home_setting_name);
            mTvNumber = view.findViewById(R.id.tv_home_firmware_number);
            mImageArrow = view.findViewById(R.id.btn_home_setting);

            // Below API 26, uniform text autosizing is applied through TextViewCompat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(mTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
        }
    }
}
