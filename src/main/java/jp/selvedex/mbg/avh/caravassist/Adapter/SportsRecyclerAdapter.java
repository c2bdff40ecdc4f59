/*
 * Feeds a RecyclerView with GNSPreferenceModel rows in one of three display modes chosen at
 * construction: sports and leagues share a text-and-marker row, while teams use a row with a logo
 * and a checkbox. For team rows the logo is read from a PNG on storage. When that file is missing,
 * a pool thread downloads the logo, first looking up an icon URL from a remote images endpoint if
 * the model has none and saving the chosen URL through SportsDBHelper. Download callbacks post the
 * row position to a Handler, whose notifyItemChanged makes the row rebind and look for the file
 * again. Item clicks report the holder's current adapter position to the listener.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectionTask;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSTeamIconModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

/**
 * 显示数据Adapter
 */
public class SportsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = SportsRecyclerAdapter.class.getSimpleName();
    private List<String> mStrings; //列表数据字串, 本类中未被使用
    /**
     * Backs getItemCount and every bind; only the three-argument constructor assigns it.
     */
    private List<GNSPreferenceModel> mTeamList; //提供给RV的List数据
    private ComOnItemClickListener mOnItemClickListener;
    public static final int TYPE_SPORTS =1;
    public static final int TYPE_TEAMS =2;
    public static final int TYPE_LEAGUES =3;
    /**
     * One mode per adapter: getItemViewType is not overridden, so viewType is ignored and every
     * row of an adapter gets the same layout and bind branch.
     */
    private int mSportType = TYPE_SPORTS; //初始值为TYPE_SPORTS

    /**
     * Static, so it is resolved once when the class loads and shared by all adapters.
     */
    private static final String filePath = StorageUtil.getStoragePath(StorageUtil.Directory.SPORTS_FILE);
    private boolean isStopScroll = true;

    /**
     * At most ten icon downloads run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(10);

    //构造方法
    public SportsRecyclerAdapter(List<String> mStrings, ComOnItemClickListener listener) {
        this.mStrings = mStrings;
        this.mOnItemClickListener = listener;
    }

    /**
     * 构造方法
     * @param mTeamList List<GNSPreferenceModel> mTeamList 列表数据
     * @param listener item点击监听
     * @param type 决定team选择View界面的展示格式
     */
    public SportsRecyclerAdapter(List<GNSPreferenceModel> mTeamList, ComOnItemClickListener listener ,int type) {
        this.mTeamList = mTeamList;
        this.mOnItemClickListener = listener;
        this.mSportType = type;
    }

    public void setStopScroll(boolean stopScroll) {
        isStopScroll = stopScroll;
    }

    /**
     * 创建ViewHolder VH
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sports and leagues both inflate ri_sports; TYPE_TEAMS and any other value inflate
        // ri_sports_team.
        if (mSportType == TYPE_SPORTS || mSportType == TYPE_LEAGUES) {
            return new SportsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_sports,
                    parent, false));
        } else {
            return new TeamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_sports_team,
                    parent, false));
        }

    }

    /**
     *
     * @param holder
     * @param pos 此次数据刷新在RV中的position
     * @param payloads 局部刷新数据, 非空时只刷新选中状态
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, for example from the Handler's
        // notifyItemChanged. Any payload at all only syncs the checkbox with isSelected, and the
        // cast assumes the adapter is in team mode.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, pos);
        } else {
            if (mTeamList.get(pos).isSelected()) {
                ((TeamViewHolder) holder).mTeamSelection.setChecked(true);
            } else {
                ((TeamViewHolder) holder).mTeamSelection.setChecked(false);
            }
        }
    }

    /**
     * Activity 主线程(UI线程)  onBindViewHolder()
     * 将数据展示到item
     * @param viewHolder VH
     * @param position RV 此次刷新在RV里的pos
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder,final int position) {
        LogUtil.DLog(TAG ,"item index = " + position);
        // Sports rows show the sport name and reveal the marker that SportsViewHolder hides at
        // creation.
        if (mSportType == TYPE_SPORTS) {
            ((SportsViewHolder) viewHolder).mTextView.setText(mTeamList.get(position).getSportName());
            ((SportsViewHolder) viewHolder).mImgSelection.setVisibility(View.VISIBLE);
        } else if (mSportType == TYPE_TEAMS) {
            ((TeamViewHolder) viewHolder).mTeamSelection.setVisibility(View.VISIBLE);
            // Both states are set explicitly because recycled holders keep the checkbox state of
            // their previous row.
            if (mTeamList.get(position).isSelected()){
                ((TeamViewHolder) viewHolder).mTeamSelection.setChecked(true);
            }else {
                ((TeamViewHolder) viewHolder).mTeamSelection.setChecked(false);
            }

            //渲染TeamName
            if(mTeamList.get(position).getTeamName() != null){
                // A null or empty team name both fall back to the undefined string resource.
                if(mTeamList.get(position).getTeamName().equals("")){
                    ((TeamViewHolder) viewHolder).mTextView.setText(R.string.undefined);
                }else {
                    ((TeamViewHolder) viewHolder).mTextView.setText(mTeamList.get(position).getTeamName());
                }
            }else {
                ((TeamViewHolder) viewHolder).mTextView.setText(R.string.undefined);
            }

            //渲染TeamIcon. 本地没有图片时异步下载
            Bitmap bitmap = ImageUtil.getSDBitmap(filePath + "/" + mTeamList.get(position).getLeagueId() + "-" + mTeamList.get(position).getTeamName() + ".png");
            if (bitmap != null){
                ((TeamViewHolder) viewHolder).mImgLogo.setImageBitmap(bitmap);
            }else {
                ((TeamViewHolder) viewHolder).mImgLogo.setImageResource(R.drawable.ic_launcher_round);
                // Runs off the UI thread with the position captured at bind time. While the file
                // is still missing, every bind of this row queues another download task.
                threadPool.execute(()->downloadedTeamIcon(mTeamList.get(position) ,position));//传递了GNSPreferenceModel对象和position数字
            }
        } else {
            ((SportsViewHolder) viewHolder).mImgSelection.setVisibility(View.VISIBLE);
            // League rows mirror the team-name rule: a null or empty league name shows the
            // undefined string.
            if (mTeamList.get(position).getLeagueName() != null){
                if (!mTeamList.get(position).getLeagueName().equals("")){
                    ((SportsViewHolder) viewHolder).mTextView.setText(mTeamList.get(position).getLeagueName());
                }else {
                    ((SportsViewHolder) viewHolder).mTextView.setText(R.string.undefined);
                }
            }else {
                ((SportsViewHolder) viewHolder).mTextView.setText(R.string.undefined);
            }
        }

        // A new listener replaces the old one on each bind, so a recycled holder never reports the
        // row it showed before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, so moves since the bind are reflected. A
                // holder whose row was removed reports RecyclerView.NO_POSITION (-1).
                mOnItemClickListener.onItemClick(viewHolder.getAdapterPosition());
            }
        });
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that built the adapter, not on the pool thread that sent them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // msg.what carries the adapter position of the row whose icon finished downloading.
            LogUtil.DLog(TAG,"Image Download Success Position = "+msg.what);
            notifyItemChanged(msg.what);
        }
    };

    /**
     * 队伍图标未下载时, GNS下载队伍图标信息的函数入口
     * @param model
     * @param position
     */
    private void downloadedTeamIcon(GNSPreferenceModel model,int position){
        HttpConnectionTask signInTask2 = new HttpConnectionTask();
        String iconUrl = model.getIconUrl();
        LogUtil.DLog(TAG,"downloadedTeamIcon: iconUrl = "+iconUrl);
        // A null or empty URL first needs a lookup by team id, which then downloads on its own.
        if(iconUrl == null || "".equals(iconUrl)){
            requestIconUrl(model,position);
        } else {
            // On success only the position is posted and the rebind reads the image from storage.
            // On error the row keeps the launcher placeholder until its next bind retries.
            signInTask2.dowaloadImage(model, new HttpConnectionTask.HttpResponseListener() {
                @Override
                public void onSuccessResponse(String response, int taskCode) {
                    Message message = new Message();
                    message.what = position;
                    handler.sendMessage(message);
                }
                @Override
                public void onErrorResponse(int errorCode, String errorMessage, int taskCode) {
                    LogUtil.DLog(TAG ,"onErrorResponse: ");
                }
            });
        }
    }

    /**
     * Fetches the team's image list, picks one URL, stores it in the database, downloads it and
     * then triggers a rebind of the row at the given position.
     */
    private void requestIconUrl(GNSPreferenceModel model, int position) {
        HttpConnectionTask signInTask2 = new HttpConnectionTask();
        HttpConnectionTask.HttpResponseListener responseListener = new HttpConnectionTask.HttpResponseListener() {
            @Override
            public void onSuccessResponse(String response, int taskCode) {
                LogUtil.DLog(TAG, "step3 onSuccessResponse taskNum:" + taskCode);
                LogUtil.DLog(TAG, "step3 onSuccessResponse response:" + response);
                // Responses that are not JSON end the lookup with no log beyond the raw response.
                if (judgeJSONString(response)) { //字符串是否JSON格式
                    GNSTeamIconModel gnsTeamIconModel = JSON.parseObject(response, GNSTeamIconModel.class); //JSONString转化JSON对象
                    // A fresh model copies only the ids and names; its icon URL is set only inside
                    // the loop below, so it stays null when the image list is empty.
                    GNSPreferenceModel gnsPreferenceModel = new GNSPreferenceModel();
                    gnsPreferenceModel.setTeamId(model.getTeamId());
                    gnsPreferenceModel.setTeamName(model.getTeamName());
                    gnsPreferenceModel.setLeagueName(model.getLeagueName());
                    gnsPreferenceModel.setLeagueId(model.getLeagueId());
                    // Every match overwrites the URL, so the last qualifying image wins. For sizes
                    // [60x60, 300x300, 100x100] the 300x300 URL is kept, because 100x100 is not
                    // one of the accepted sizes.
                    for (GNSTeamIconModel.GnsBean.ImagesBean.ImageBean imageBean : gnsTeamIconModel.getGns().getImages().getImage()) {
                        if (imageBean.getExifData().getEntry().size() >= 2) {
                            // The first two EXIF entries are read as width and height. A
                            // non-numeric value throws NumberFormatException here.
                            int widthValue = Integer.parseInt(((GNSTeamIconModel.GnsBean.ImagesBean.ImageBean.ExifDataBean.EntryBean)(imageBean.getExifData().getEntry().get(0))).getValue());
                            int heightValue = Integer.parseInt(((GNSTeamIconModel.GnsBean.ImagesBean.ImageBean.ExifDataBean.EntryBean)(imageBean.getExifData().getEntry().get(1))).getValue());
                            if (widthValue == 60 && heightValue == 60) {
                                gnsPreferenceModel.setIconUrl(imageBean.getUrl());
                            } else if (widthValue == 150 && heightValue == 150) {
                                gnsPreferenceModel.setIconUrl(imageBean.getUrl());
                            } else if (widthValue == 300 && heightValue == 300) {
                                gnsPreferenceModel.setIconUrl(imageBean.getUrl());
                            }
                        } else {
                            // An image with fewer than two EXIF entries is accepted whatever its
                            // size.
                            gnsPreferenceModel.setIconUrl(imageBean.getUrl());
                        }
                    }
                    // Stores the chosen URL, so the next bind of this team can skip the lookup and
                    // go straight to downloadedTeamIcon's download branch.
                    SportsDBHelper.getmInstance().updateTeamsIcon(gnsPreferenceModel); //更新数据库该VH的IconUrl
                    // Failures of this download are ignored, so the row stays on its placeholder.
                    new HttpConnectionTask().dowaloadImage(gnsPreferenceModel, new HttpConnectionTask.HttpResponseListener() {
                        @Override
                        public void onSuccessResponse(String response, int taskCode) {
                            Message message = new Message();
                            message.what = position;
                            handler.sendMessage(message);
                        }
                        @Override
                        public void onErrorResponse(int errorCode, String errorMessage, int taskCode) {

                        }
                    });
                }
            }
            @Override
            public void onErrorResponse(int errorCode, String errorMessage, int taskCode) {
                LogUtil.DLog(TAG, "step4 onErrorResponse taskNum:" + taskCode);
            }
        };
        // The team id selects the entity whose images are listed, and position is passed as the
        // request's extra argument.
        signInTask2.connectGetRequest("https://api.sports.gracenote.com/gns-api/entities/" + model.getTeamId() + "/images?api_key=YOUR_API_KEY", responseListener,position);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException when the adapter was built with the two-argument
        // constructor, since mTeamList is then null.
        return mTeamList.size();
    }

    public class TeamViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        ImageView mImgLogo;
        CheckBox mTeamSelection;
        TeamViewHolder(View view) {
            super(view);
            mTextView= view.findViewById(R.id.tv_ri_sports_team);
            mImgLogo = view.findViewById(R.id.img_ri_team_logo);
            mTeamSelection = view.findViewById(R.id.team_selection);
            // Not clickable, so a tap lands on itemView's listener, and selection is shown only
            // through isSelected during binding.
            mTeamSelection.setClickable(false);
            mTeamSelection.setVisibility(View.INVISIBLE);
        }
    }

    public class SportsViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        ImageView mImgSelection;
        SportsViewHolder(View view) {
            super(view);
            mTextView= view.findViewById(R.id.tv_ri_sports);
            mImgSelection = view.findViewById(R.id.search_league_select);
            // Hidden until bound; only the sports and leagues bind branches make it visible.
            mImgSelection.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the smallest image whose first EXIF value is at least 60, saves that URL and downloads
     * it, posting the position to the Handler on success.
     */
    private void getTeamIcon(GNSPreferenceModel model,int position){
        LogUtil.DLog(TAG ,"start download Image position = " + position);
        HttpConnectionTask signInTask2 = new HttpConnectionTask();
        signInTask2.connectGetRequest("https://api.sports.gracenote.com/gns-api/entities/" + model.getTeamId() +
                "/images?api_key=YOUR_API_KEY", new HttpConnectionTask.HttpResponseListener() {
            @Override
            public void onSuccessResponse(String response, int taskCode) {
                if (judgeJSONString(response)){
                    GNSTeamIconModel gnsTeamIconModel = JSON.parseObject(response, GNSTeamIconModel.class);
                    GNSPreferenceModel gnsPreferenceModel =new GNSPreferenceModel();
                    gnsPreferenceModel.setTeamId(model.getTeamId());
                    gnsPreferenceModel.setTeamName(model.getTeamName());
                    gnsPreferenceModel.setLeagueName(model.getLeagueName());
                    gnsPreferenceModel.setLeagueId(model.getLeagueId());

                    // Start value larger than any expected width, so the first image of at least
                    // 60 is always taken.
                    int size = 100000;
                    for (GNSTeamIconModel.GnsBean.ImagesBean.ImageBean imageBean : gnsTeamIconModel.getGns().getImages().getImage()){
                        if (imageBean.getExifData().getEntry().size() > 0){
                            // With widths [300, 60, 150]: 300 is taken (size 300), then 60 (size
                            // 60), and 150 is skipped because it is not below 60.
                            if (Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue()) < size) {
                                if (Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue()) >= 60) {
                                    gnsPreferenceModel.setIconUrl(imageBean.getUrl());
                                    size = Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue());
                                }
                            }
                        }else {
                            // An image without EXIF entries overwrites the URL whatever was chosen
                            // before it.
                            gnsPreferenceModel.setIconUrl(imageBean.getUrl());
                        }
                    }
                    // This second pass runs only when the first chose nothing, e.g. when every
                    // image reports a width below 60.
                    if (gnsPreferenceModel.getIconUrl() == null) {
                        size = 0;
                        for (GNSTeamIconModel.GnsBean.ImagesBean.ImageBean imageBean : gnsTeamIconModel.getGns().getImages().getImage()) {
                            if (imageBean.getExifData().getEntry().size() > 0) {
                                if (Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue()) < size) {
                                    gnsPreferenceModel.setIconUrl(imageBean.getUrl());
                                    size = Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue());
                                }
                            }else {
                                gnsPreferenceModel.setIconUrl(imageBean.getUrl());
                            }

                        }
                    }
                    LogUtil.DLog(TAG, "GN emtpoikdupdateTeamsIcon"+gnsPreferenceModel.getTeamId() + "---------" + gnsPreferenceModel.getLeagueId());

                    SportsDBHelper.getmInstance().updateTeamsIcon(gnsPreferenceModel);

                    new HttpConnectionTask().dowaloadImage(gnsPreferenceModel, new HttpConnectionTask.HttpResponseListener() {
                        @Override
                        public void onSuccessResponse(String response, int taskCode) {
                            Message message = new Message();
                            message.what = position;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onErrorResponse(int errorCode, String errorMessage, int taskCode) {

                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage, int taskCode) {
                // Only error code 1002 triggers a download with the model as passed in; all other
                // errors, and both outcomes of that download, are dropped.
                if (errorCode == 1002){
                    new HttpConnectionTask().dowaloadImage(model, new HttpConnectionTask.HttpResponseListener() {
                        @Override
                        public void onSuccessResponse(String response, int taskCode) {

                        }

                        @Override
                        public void onErrorResponse(int errorCode, String errorMessage, int taskCode) {

                        }
                    });
                }
            }
        },0);
    }

    /**
     * Returns true only when fastjson can parse the text as a JSON object. The parsed value is
     * discarded.
     */
    private boolean judgeJSONString(String jsonString) {//字符串是否JsonString
        try {
            // A null argument throws NullPointerException on isEmpty, which the catch below turns
            // into false.
            if (jsonString.isEmpty() || jsonString.equals("")) {
                LogUtil.ELog(TAG, "not a JSON String ");
                return false;
            }
            JSONObject.parseObject(jsonString);
            return true;
        } catch (Exception e) {
            LogUtil.ELog(TAG,"not a JSON String ");
            return false;
        }
    }
}
