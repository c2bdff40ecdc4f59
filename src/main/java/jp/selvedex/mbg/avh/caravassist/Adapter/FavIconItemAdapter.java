/*
 * Fills each row of an AdapterView from a UrlInfoModel: the title, an icon decoded from base64,
 * and the URL, using the layout id given to the constructor.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;

public class FavIconItemAdapter extends ArrayAdapter {
    /**
     * The row layout inflated for each item.
     */
    public final int resourceId;

    public FavIconItemAdapter(Context context,int textViewResourceId,List<UrlInfoModel> objects){
        super(context,textViewResourceId,objects);
        resourceId = textViewResourceId;
    }
    public  View getView (int position, View convertView ,ViewGroup parent){
        UrlInfoModel urlInfo = (UrlInfoModel) getItem(position);
        View view;

        // A new row is inflated on every call with no parent, and convertView is ignored.
        view = LayoutInflater.from(getContext()).inflate(resourceId,null);

        TextView textView_name = view.findViewById(R.id.favIconItemName);
        textView_name.setText(urlInfo.getTitle());

        ImageView iconView = view.findViewById(R.id.favIconItemIv);
        iconView.setImageBitmap(ImageUtil.base64ToBitmap(urlInfo.getIcon()));
        TextView urlView = view.findViewById(R.id.favIconItemUrl);
        urlView.setText(urlInfo.getUrl());
        return view;
    }
}
