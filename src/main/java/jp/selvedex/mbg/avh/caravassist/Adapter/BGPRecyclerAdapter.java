/*
 * Shows a list of bitmaps in a RecyclerView, one ri_bgp item per bitmap. A tap on an item reports
 * that item's position to the ComOnItemClickListener passed in at construction.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.R;

public class BGPRecyclerAdapter extends RecyclerView.Adapter {
    private List<Bitmap> imageList;
    private ComOnItemClickListener listener;

    public BGPRecyclerAdapter(List<Bitmap> list, ComOnItemClickListener listener) {
        // The list is held, not copied, so the item count and the bitmaps always follow this list.
        // Callers must notify the adapter after changing it.
        imageList = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because the RecyclerView attaches each item view itself.
        return new BGPRecyclerAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_bgp, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((BGPRecyclerAdapter.Holder) holder).IV.setImageBitmap(imageList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the item was bound, so it
                // stays correct after items move. It can be RecyclerView.NO_POSITION (-1) if the
                // item was removed before the next layout.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    class Holder extends RecyclerView.ViewHolder{
        private ImageView IV;
        public Holder(View itemView) {
            super(itemView);
            IV = (ImageView) itemView.findViewById(R.id.ri_bgp_image);
        }
    }
}
