/*
 * Shows a list of string/boolean pairs as selectable rows, where the boolean drives an unclickable
 * checkbox. The hasImage flag given to the constructor fixes one layout and one holder class for
 * every row: the image variant shortens the label and maps the full string to a product picture.
 * Clicks report only the adapter position to ComOnItemClickListener. The checkbox changes only
 * during binding, so a new selection shows once the pair's boolean changes and the row is bound
 * again.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Model.StringBooleanPairs;
import jp.selvedex.mbg.avh.caravassist.R;

/**
 * Uses the raw Adapter type, so onBindViewHolder casts to the holder class that matches mHasImage.
 */
public class HuModelSelectRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = "HuModelSelectRecyclerAdapter";

    private ComOnItemClickListener mComOnItemClickListener;
    private List<StringBooleanPairs> mStringList;
    /**
     * Fixed for the adapter's lifetime; getItemViewType is not overridden, because all rows share
     * one layout.
     */
    private boolean mHasImage;

    public HuModelSelectRecyclerAdapter(List<StringBooleanPairs> integerList, ComOnItemClickListener l, boolean hasImage) {
        this.mStringList = integerList;
        this.mComOnItemClickListener = l;
        this.mHasImage = hasImage;
    }

    /**
     * Row holder for ri_hu_model_select: label, product image and selection checkbox.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;
        CheckBox mCheckBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_purchase_hu);
            mImageView = itemView.findViewById(R.id.img_purchase_hu);
            mCheckBox = itemView.findViewById(R.id.cb_ri_select_with_image);
            //make check box unclickable
            mCheckBox.setClickable(false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(mTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
        }

        /**
         * Called only from onBindViewHolder, to mirror the pair's boolean.
         */
        public void setSelectedMode() {
            mCheckBox.setChecked(true);
        }

        public void setUnselectedMode() {
            mCheckBox.setChecked(false);
        }
    }

    /**
     * Row holder for ri_select_without_image: label and checkbox only.
     */
    public class NoImageViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        CheckBox mCheckBox;

        public NoImageViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_ri_select_without_image);
            mCheckBox = itemView.findViewById(R.id.cb_ri_select_without_image);
            //make check box unclickable
            mCheckBox.setClickable(false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(mTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
        }

        public void setSelectedMode() {
            mCheckBox.setChecked(true);
        }

        public void setUnselectedMode() {
            mCheckBox.setChecked(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The same flag picks the holder here and the cast in onBindViewHolder, so the two always
        // agree.
        if (mHasImage) {
            return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.ri_hu_model_select, viewGroup, false));
        } else {
            return new NoImageViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.ri_select_without_image, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final RecyclerView.ViewHolder finalViewHolder = viewHolder;
        // A new listener is set on each bind, and it reads the position when clicked, so it stays
        // correct after items move.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mComOnItemClickListener.onItemClick(finalViewHolder.getAdapterPosition());
            }
        });

        if (mHasImage) {
            // The cast is valid because onCreateViewHolder built an ImageViewHolder under the same
            // mHasImage value.
            ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            //show the model name without the region suffix
            int len = mStringList.get(position).getString().lastIndexOf("/");
            // Keeps everything before the last "/": "A/B/UC" shows "A/B". A string with no "/"
            // gives -1, and substring(0, -1) throws StringIndexOutOfBoundsException.
            String temp = mStringList.get(position).getString().substring(0, len);
            imageViewHolder.mTextView.setText(temp);

            //set the product image for the model
            switch (mStringList.get(position).getString()) {
                case "DMH-Z6350BT/CS":
                case "DMH-Z6350BT/GS":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs6_km837_cs_gs_wvga_6);
                    break;
                case "DMH-Z6380TV/BR":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs5_km836_br_wvga_7);
                    break;
                case "DMH-ZF8550BT/CS":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs9_kb045_cs_hd_10);
                    break;
                case "DMH-ZF8550BT/GS":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs9_kb045_gs_hd_10);
                    break;
                case "DMH-ZF8550TV/BR":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs9_kb045_br_hd_10);
                    break;
                case "DMH-ZF9350BT/GS":
                case "DMH-ZS9350BT/CS":
                case "DMH-ZS9350BT/GS":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs8_km831_cs_gs_951_gs_hd_9);
                    break;
                case "DMH-ZF9380TV/BR":
                case "DMH-ZS9380TV/BR":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs7_km830_950_br_hd_9);
                    break;
                case "DMH-WT7600NEX/DMH-WT76NEX/UC":
                case "DMH-WC6600NEX/UC":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs3_km950_955_830_uc_hd_9);
                    break;
                case "DMH-WT8600NEX/DMH-WT86NEX/UC":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs3_km950_955_830_uc_hd_10);
                    break;
                case "DMH-WT3800NEX/DMH-WT38NEX/UC":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs9_kb045_uc_hd_11);
                    break;
                case "DMH-WC5700NEX/UC":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs1_km975_uc_wvga_6);
                    break;
                case "DMH-W4600NEX/UC":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs2_km837_uc_wvga_6);
                    break;
                case "DMH-W4660NEX/UC":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs1_km836_uc_wvga_6);
                    break;
                case "DMH-SF700/JP":
                    imageViewHolder.mImageView.setImageResource(R.drawable.jp3_km951_jp_hd_9);
                    break;
                case "DMH-SF500/JP":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs9_kb045_jp_hd_10);
                    break;
                case "DMH-SZ700/JP":
                    imageViewHolder.mImageView.setImageResource(R.drawable.jp1_km837_jp_wvga_6);
                    break;
                case "SPH-EVO64DAB/EW5":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs1_km975_ew5_wvga_6);
                    break;
                case "SPH-EVO93DAB/EW5":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs4_km830_ew5_hd_9);
                    break;
                case "SPH-EVO950DAB/EW5":
                    imageViewHolder.mImageView.setImageResource(R.drawable.ovs9_kb045_ew5_hd_10);
                    break;
            }

            // The checkbox is set in both branches, so a recycled holder never keeps the previous
            // row's check state.
            if (mStringList.get(position).getBoolean()) {
                imageViewHolder.setSelectedMode();
            } else {
                imageViewHolder.setUnselectedMode();
            }
        } else {
            NoImageViewHolder imageViewHolder = (NoImageViewHolder) viewHolder;
            // The no-image layout shows the full string, with no suffix removed.
            imageViewHolder.mTextView.setText(mStringList.get(position).getString());
            if (mStringList.get(position).getBoolean()) {
                imageViewHolder.setSelectedMode();
            } else {
                imageViewHolder.setUnselectedMode();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per pair, so an empty list shows no rows.
        return mStringList.size();
    }
}
