/*
 * Binds a list of GNSPreferenceModel entries to rows that show either a team (checkbox visible) or
 * a league (marker image visible). A row tap reports the row's adapter position to
 * ComOnItemClickListener. The private icon helpers use HttpConnectionTask to fetch a team's image
 * list, pick an icon URL from each image's EXIF size entries, store it through SportsDBHelper and
 * download the image. On a successful download they post a Message with the row position to the
 * handler, which rebinds that row. The list reference is shared with the caller through the getter
 * and setter.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectionTask;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSTeamIconModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

/**
 * リサイル用スポーツメイン
 *
 */
public class SportsSerarchRecycAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = SportsSerarchRecycAdapter.class.getSimpleName();

    private List<GNSPreferenceModel> mTeamList;
    private static final String filePath = StorageUtil.getStoragePath(StorageUtil.Directory.SPORTS_FILE);

    private ComOnItemClickListener mOnItemClickListener;

    private ExecutorService threadPool = Executors.newFixedThreadPool(10);

    private List<Integer> downloadedImagePositionArr = new ArrayList<>();

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the adapter. Download callbacks post here so that notifyItemChanged runs on that
     * thread, whatever thread the callback itself runs on; msg.what carries the row position.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            LogUtil.DLog(TAG, "Image Download Success Position = " + msg.what);
            // The position is the one captured when the request started, not looked up again, so
            // it refers to whatever row sits at that index now.
            notifyItemChanged(msg.what);
        }
    };

    /**
     * Keeps the caller's list and listener as given; the listener must be non-null before any row
     * is tapped, because the click handler calls it without a check.
     */
    public SportsSerarchRecycAdapter(List<GNSPreferenceModel> mTeamList, ComOnItemClickListener onItemClickListener) {
        this.mTeamList = mTeamList;
        mOnItemClickListener = onItemClickListener;
    }

    public List<GNSPreferenceModel> getmTeamList() {
        return mTeamList;
    }

    /**
     * Replaces the backing list without any notify call, so the caller has to notify the adapter
     * itself to keep RecyclerView's counts in step.
     */
    public void setmTeamList(List<GNSPreferenceModel> mTeamList) {
        this.mTeamList = mTeamList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SportsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_sports_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // A non-null team id makes a team row; a row with no team id and no team name makes a
        // league row. A row with a team name but no team id matches neither branch, so its text
        // and marker visibility stay as the recycled holder last showed them.
        final GNSPreferenceModel model = mTeamList.get(position);

        if (model.getTeamId() != null) {
            ((SportsViewHolder) viewHolder).mTeamSelected.setVisibility(View.VISIBLE);
            ((SportsViewHolder) viewHolder).mLeagueSelected.setVisibility(View.INVISIBLE);
            // A team id without a name shows the undefined string resource instead of empty text.
            if (model.getTeamName() != null) {
                ((SportsViewHolder) viewHolder).mTextView.setText(model.getTeamName());
                LogUtil.DLog(TAG, "selected === " + model.getTeamName());
            } else {
                ((SportsViewHolder) viewHolder).mTextView.setText(R.string.undefined);
            }
        } else if ( model.getTeamName() == null && model.getTeamId() == null) {
            ((SportsViewHolder) viewHolder).mTeamSelected.setVisibility(View.INVISIBLE);
            ((SportsViewHolder) viewHolder).mLeagueSelected.setVisibility(View.VISIBLE);

            if (model.getLeagueName() != null) {
                ((SportsViewHolder) viewHolder).mTextView.setText(model.getLeagueName());
            } else {
                ((SportsViewHolder) viewHolder).mTextView.setText(R.string.undefined);
            }
        }
        LogUtil.DLog(TAG, "selected === " + model.isSelected());
        // The checked state is set for every row, league rows included, so a recycled holder never
        // keeps a previous row's check.
        if (model.isSelected()) {
            ((SportsViewHolder) viewHolder).mTeamSelected.setChecked(true);
        } else {
            ((SportsViewHolder) viewHolder).mTeamSelected.setChecked(false);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than captured from the
                // bind argument, so it follows later moves; it is RecyclerView.NO_POSITION (-1)
                // while the item is pending removal.
                mOnItemClickListener.onItemClick(viewHolder.getAdapterPosition());
            }
        });
    }


    /**
     * With a non-null, non-empty icon URL on the model the image is downloaded straight away;
     * otherwise requestIconUrl fetches the URL first. Either path posts the row position to the
     * handler on success, and here a failed download is only logged.
     */
    private void downloadedTeamIcon (final GNSPreferenceModel model, final int position) {
        HttpConnectionTask connectionTask = new HttpConnectionTask();
        final String iconUrl = model.getIconUrl();
        LogUtil.DLog(TAG, "downloadedTeamIcon: iconUrl = " + iconUrl);

        if (iconUrl!= null && !"".equals(iconUrl)) {
            connectionTask.dowaloadImage(model, new HttpConnectionTask.HttpResponseListener() {
                @Override
                public void onSuccessResponse(String response, int taskNum) {
                    Message message = new Message();
                    message.what = position;
                    handler.sendMessage(message);
                }

                @Override
                public void onErrorResponse(int error, String ErrorStatus, int taskNum) {
                    LogUtil.DLog(TAG,"onErrorResponse: ");
                }
            });
        } else {
            requestIconUrl(model, position);
        }
    }

    private void requestIconUrl(final GNSPreferenceModel model, final int position) {
        HttpConnectionTask connectionTask = new HttpConnectionTask();
        // The image-list request is keyed by team id; the row position is passed as the task
        // number, which comes back to the callbacks as taskNum.
        String getUrlStr = "https://api.sports.gracenote.com/gns-api/entities/"+ model.getTeamId() +"/images?api_key=YOUR_API_KEY"  ;

        connectionTask.connectGetRequest(getUrlStr, new HttpConnectionTask.HttpResponseListener() {
            @Override
            public void onSuccessResponse(String response, int taskNum) {
                LogUtil.DLog(TAG, "step3 onSuccessResponse taskNum:" + taskNum);
                LogUtil.DLog(TAG, "step3 onSuccessResponse response:" + response);

                // An empty response, or one that does not parse as a JSON object, is dropped,
                // leaving the row unchanged.
                if (judgeJSONString(response)) {

                    GNSTeamIconModel gnsTeamIconModel = JSON.parseObject(response, GNSTeamIconModel.class);
                    // The new model copies only ids and names; its icon URL comes from the image
                    // list below, and this copy is what gets stored and downloaded.
                    final GNSPreferenceModel model2 = new GNSPreferenceModel();
                    model2.setTeamId(model.getTeamId());
                    model2.setTeamName( model.getTeamName());
                    model2.setLeagueName(model.getLeagueName());
                    model2.setLeagueId(model.getLeagueId());

                    for (GNSTeamIconModel.GnsBean.ImagesBean.ImageBean imageBean : gnsTeamIconModel.getGns().getImages().getImage()) {
                        // The first EXIF entry is read as height and the second as width. Every
                        // image that is exactly 60x60, 150x150 or 300x300 overwrites the URL, and
                        // so does any image with fewer than two entries, so the last qualifying
                        // image in list order wins: for [60x60 A, 300x300 B, 120x90 C] the URL
                        // ends as B. A non-numeric value makes parseInt throw
                        // NumberFormatException.
                        if (imageBean.getExifData().getEntry().size() >= 2) {

                            int imageHeight = Integer.parseInt(imageBean.getExifData().getEntry().get(0).getValue());
                            int imageWidth = Integer.parseInt(imageBean.getExifData().getEntry().get(1).getValue());
                            if (imageHeight == 60 && imageWidth == 60) {
                                model2.setIconUrl(imageBean.getUrl());
                            } else if (imageHeight == 150 && imageWidth == 150) {
                                model2.setIconUrl(imageBean.getUrl());
                            } else if (imageHeight == 300 && imageWidth == 300) {
                                model2.setIconUrl(imageBean.getUrl());
                            }
                        } else {
                            model2.setIconUrl(imageBean.getUrl());
                            continue;
                        }

                    }

                    // The chosen URL is stored before the download starts; if no image qualified,
                    // model2 is stored with a null icon URL.
                    SportsDBHelper.getmInstance().updateTeamsIcon(model2);

                    HttpConnectionTask connectionTask = new HttpConnectionTask();
                    connectionTask.dowaloadImage(model2, new HttpConnectionTask.HttpResponseListener() {
                        @Override
                        public void onSuccessResponse(String response, int taskNum) {
                            Message message = new Message();
                            message.what = position;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onErrorResponse(int error, String ErrorStatus, int taskNum) {

                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(int error, String ErrorStatus, int taskNum) {
                LogUtil.DLog(TAG,"step4 onErrorResponse taskNum:" + taskNum);
            }
        }, position);
    }


    /**
     * Fetches the team's image list and picks the smallest image whose first EXIF entry is at
     * least 60. It stores that choice through SportsDBHelper, downloads the image and then posts
     * the row position for a refresh. Unlike requestIconUrl, it passes 0 rather than the position
     * as the task number.
     */
    private void getTeamIcon(final GNSPreferenceModel model, final int position) {
        LogUtil.DLog(TAG, "start download Image position = " + position);


        //先获取iconUrl
        HttpConnectionTask connectionTask = new HttpConnectionTask();
        String getUrlStr = "https://api.sports.gracenote.com/gns-api/entities/"+ model.getTeamId() +"/images?api_key=YOUR_API_KEY"  ;
        connectionTask.connectGetRequest(getUrlStr, new HttpConnectionTask.HttpResponseListener() {
            @Override
            public void onSuccessResponse(String response, int taskNum) {

                if (judgeJSONString(response)) {

                    GNSTeamIconModel gnsTeamIconModel = JSON.parseObject(response, GNSTeamIconModel.class);
                    final GNSPreferenceModel model2 = new GNSPreferenceModel();
                    model2.setTeamId(model.getTeamId());
                    model2.setTeamName( model.getTeamName());
                    model2.setLeagueName(model.getLeagueName());
                    model2.setLeagueId(model.getLeagueId());


                    // 100000 is the starting bound. Only the first EXIF entry is compared, and an
                    // image with no entries overwrites the URL without moving the bound. Example:
                    // for heights 300, 150, 60, 40 the URL moves from 300 to 150 to 60; 40 is
                    // under the 60 floor, so the 60-high image is kept.
                    int minHeight  = 100000;
                    for (GNSTeamIconModel.GnsBean.ImagesBean.ImageBean imageBean : gnsTeamIconModel.getGns().getImages().getImage()) {
                        if (imageBean.getExifData().getEntry().size() > 0) {
                            if (Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue()) < minHeight && Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue()) >= 60) {
                                model2.setIconUrl(imageBean.getUrl());
                                minHeight =  Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue());
                            }
                        } else {
                            model2.setIconUrl(imageBean.getUrl());
                            continue;
                        }
                    }
                    // The second pass runs only when the first pass set no URL, and it restarts
                    // the bound at 0.
                    if (model2.getIconUrl() == null) {
                        minHeight = 0;
                        for (GNSTeamIconModel.GnsBean.ImagesBean.ImageBean imageBean : gnsTeamIconModel.getGns().getImages().getImage()) {
                            if (imageBean.getExifData().getEntry().size() > 0) {
                                if (Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue()) < minHeight ) {
                                    model2.setIconUrl(imageBean.getUrl());
                                    minHeight =  Integer.valueOf(imageBean.getExifData().getEntry().get(0).getValue());
                                }
                            } else {
                                model2.setIconUrl(imageBean.getUrl());
                                continue;
                            }
                        }
                    }

                    LogUtil.DLog(TAG, "GN emtpoikd" + "updateTeamsIcon" + model2.getTeamId() + "---------" + model2.getLeagueId());
                    SportsDBHelper.getmInstance().updateTeamsIcon(model2);

                    // 下载头像
                    HttpConnectionTask connectionTask = new HttpConnectionTask();
                    connectionTask.dowaloadImage(model2, new HttpConnectionTask.HttpResponseListener() {
                        @Override
                        public void onSuccessResponse(String response, int taskNum) {
                            Message message = new Message();
                            message.what = position;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onErrorResponse(int error, String ErrorStatus, int taskNum) {
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(int error, String ErrorStatus, int taskNum) {
                // Only for error code 1002, the original model is downloaded with the icon URL it
                // already holds; both outcomes are ignored, so no row refresh is posted.
                if (error == 1002) {
                    HttpConnectionTask connectionTask = new HttpConnectionTask();
                    connectionTask.dowaloadImage(model, new HttpConnectionTask.HttpResponseListener() {
                        @Override
                        public void onSuccessResponse(String response, int taskNum) {
                        }

                        @Override
                        public void onErrorResponse(int error, String ErrorStatus, int taskNum) {

                        }
                    });
                }
            }
        },0);
    }


    @Override
    public int getItemCount() {
        // Throws if the list was set to null through setmTeamList.
        return mTeamList.size();
    }

    public class SportsViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        CheckBox mTeamSelected;
        ImageView mLeagueSelected;

        SportsViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv_ri_sports);
            mTeamSelected = (CheckBox) itemView.findViewById(R.id.search_team_select);
            // The checkbox only displays state. Being non-clickable, it does not consume taps, so
            // they reach the itemView listener that reports the position.
            mTeamSelected.setClickable(false);
            mLeagueSelected = (ImageView) itemView.findViewById(R.id.search_league_select);
            mLeagueSelected.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only for a non-empty string that fastjson parses as a JSON object. A null
     * string throws NullPointerException from isEmpty, and the catch turns that into false, as it
     * does any parse exception.
     */
    private boolean judgeJSONString(String JSONString) {
        try {
            if (!JSONString.isEmpty() && !JSONString.equals("")) {
                JSONObject.parseObject(JSONString);
            } else {
                LogUtil.ELog(TAG,"not a JSON String ");
                return false;
            }
        } catch (Exception e) {
            LogUtil.ELog(TAG,"not a JSON String ");
            return false;
        }
        return true;
    }

}
