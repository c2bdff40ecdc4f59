/*
 * Shows the user's favourite sports teams in a RecyclerView, with an optional trailing "add team"
 * row while the list holds other than five teams. In browse mode each team row shows a collect
 * button; in edit mode it shows a selection checkbox instead. The checkbox listeners keep
 * deleteItemArr up to date, and the host reads it to delete the selected teams. OnItemListListener
 * reports whether that selection is empty and carries collect toggles, while
 * ComOnItemClickListener receives taps on the add row. After calling setEdit, the caller must
 * notify the adapter, because both the row layout and the count depend on that flag.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

/*
        スポーツカテゴリのお気に入りチーム一覧画面用アダプタ
*/
public class FavTeamRecyclerAdapter extends RecyclerView.Adapter{

    // TeamLogo保存場所
    private static final String filePath = StorageUtil.getStoragePath(StorageUtil.Directory.SPORTS_FILE);
    // Favorite Team List
    private List<GNSPreferenceModel> mSportsTeamModelList;

    /**
     * Receives row taps. onBindViewHolder leaves only the add row clickable.
     */
    private ComOnItemClickListener mComOnItemClickListener;

    /**
     * Told whether the delete selection is empty, and about each collect-button tap.
     */
    private OnItemListListener onDeleteItemListListener;
    //最後にバインドしたチームの関心度
    public boolean isCollect;
    //削除対象として選択された位置
    public List<Integer> deleteItemArr = new ArrayList<>();
    /**
     * 编辑模式
     */
    private boolean isEdit;

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * getItemCount and the row mode depend on this flag, so a notify call must follow any change.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public FavTeamRecyclerAdapter(List<GNSPreferenceModel> mSportsTeamModelList,
                                  ComOnItemClickListener mComOnItemClickListener, OnItemListListener onDeleteItemListListener) {
        this.mSportsTeamModelList = mSportsTeamModelList;
        this.mComOnItemClickListener = mComOnItemClickListener;
        this.onDeleteItemListListener = onDeleteItemListListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SportsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_fav_team,parent,false));
    }
    /*
        お気に入りチーム設定
    */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        // Set again on every bind. It reports the holder's adapter position at the time of the
        // tap.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 追加ボタンタップ
                mComOnItemClickListener.onItemClick(viewHolder.getAdapterPosition());
            }
        });
        ((SportsViewHolder)viewHolder).mCheckBox.setChecked(false);
        // Both branches bind alike; only the isEdit value passed to setCheckBoxHidden and
        // setAddMode differs.
        if (isEdit){// 編集モード
            if (i < mSportsTeamModelList.size()){// チーム
                ((SportsViewHolder)viewHolder).setTeamMode(mSportsTeamModelList.get(i));
                // Overwritten on every bind, so it holds only the flag of the last team bound.
                isCollect = mSportsTeamModelList.get(i).isCollect();
                ((SportsViewHolder)viewHolder).setCheckBoxHidden(isEdit);
            } else {// 追加
                ((SportsViewHolder)viewHolder).setAddMode(isEdit);
            }
        } else {// 編集モードでない場合
            if (i < mSportsTeamModelList.size()){//チーム
                ((SportsViewHolder)viewHolder).setTeamMode(mSportsTeamModelList.get(i));
                isCollect = mSportsTeamModelList.get(i).isCollect();
                ((SportsViewHolder)viewHolder).setCheckBoxHidden(isEdit);
            } else {//　追加
                ((SportsViewHolder)viewHolder).setAddMode(isEdit);
            }
        }
        // With exactly five teams no row is clickable. Otherwise only the position equal to the
        // list size, the add row, accepts taps; with 3 teams, for example, that is position 3.
        if (mSportsTeamModelList.size() == 5) {
            viewHolder.itemView.setClickable(false);
        } else {
            if (i == mSportsTeamModelList.size()){
                viewHolder.itemView.setClickable(true);
            } else {
                viewHolder.itemView.setClickable(false);
            }
        }
    }
    /*
        アイテム数することを返す
    */
    @Override
    public int getItemCount() {
        // The count is the list size, plus one for the add row unless the list holds exactly five,
        // minus that extra row in edit mode. For example, 3 teams give 4 when browsing and 3 when
        // editing, while 5 teams give 5 in either mode.
        int size = mSportsTeamModelList.size()==5? mSportsTeamModelList.size():mSportsTeamModelList.size()+1;
        return isEdit && mSportsTeamModelList.size()!=5?size-1:size;
    }

    public interface OnItemListListener {
        //お気に入りチームを削除するかとカウント
        void isDeleteIteListEmpty(boolean isEmpty);
        //チームエリアをタップする場合
        void isCollectTeam(boolean isClick,int position);
    }

    public class SportsViewHolder extends RecyclerView.ViewHolder{

        //お気に入りチーム・追加
        ImageView mTvFavTeamAdd;
        // チーム名
        TextView mTvFavTeamName;
        // チームロゴ
        ImageView mImgFavTeamLogo;
        // 選択CheckBox
        CheckBox mCheckBox;
        //関心度追加
        Button colleccBtn;
        ImageView mImgFavTeamStar;
        //追加チーム
        LinearLayout addTeamLayout;
        //追加チーム テキスト
        TextView mTvFavTeamAddText;

        public SportsViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvFavTeamAdd = (ImageView) itemView.findViewById(R.id.tv_ri_fav_team_add);
            mTvFavTeamName = (TextView) itemView.findViewById(R.id.tv_ri_fav_team_name);
            mImgFavTeamLogo = (ImageView) itemView.findViewById(R.id.img_ri_fav_team_logo);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.cb_ri_fav_team_select);
            addTeamLayout = (LinearLayout)itemView.findViewById(R.id.add_team_layout);
            mTvFavTeamAddText = (TextView)itemView.findViewById(R.id.add_team_text);

            colleccBtn = (Button)itemView.findViewById(R.id.btn_ri_fav_team_collect);
            // If the tapped team is already collected, the button shows the unselected state and
            // the listener is told false. Otherwise the database's collected list must hold fewer
            // than five teams; then the button shows as selected and the position is reported. If
            // it already holds five or more, true is reported with position -1.
            colleccBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mSportsTeamModelList.get(getAdapterPosition()).isCollect()) {
                        colleccBtn.setBackgroundResource(R.drawable.unselected);
                        onDeleteItemListListener.isCollectTeam(false,getAdapterPosition());
                    } else {
                        SportsDBHelper.getmInstance().getCollectTeamsList();
                        if (SportsDBHelper.getmInstance().getCollectTeamsList().size() < 5) {
                            colleccBtn.setBackgroundResource(R.drawable.selected);
                            onDeleteItemListListener.isCollectTeam(true,getAdapterPosition());
                        } else {
                            onDeleteItemListListener.isCollectTeam(true,-1);
                        }
                    }
                }
            });

            // Mirrors the delete selection the same way the bookmark adapter does. A check adds
            // the position without making duplicates, and an uncheck removes it by value through
            // Integer.valueOf, not by index. The listener is then told whether the selection is
            // now empty.
            mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!deleteItemArr.contains(getAdapterPosition())) {
                            deleteItemArr.add(getAdapterPosition());
                        }
                        if (deleteItemArr.size() > 0) {
                            onDeleteItemListListener.isDeleteIteListEmpty(false);
                        }

                    } else {
                        if (deleteItemArr.contains(getAdapterPosition())) {
                            deleteItemArr.remove(Integer.valueOf(getAdapterPosition()));
                        }
                        if (deleteItemArr.size() > 0) {
                            onDeleteItemListListener.isDeleteIteListEmpty(false);
                        } else {
                            onDeleteItemListListener.isDeleteIteListEmpty(true);
                        }
                    }
                }
            });
        }
        /**
         * 修改CheckBox可见性
         */
        void setCheckBoxHidden(boolean visibility) {
            // Exactly one of the checkbox and the collect button is visible: the checkbox in edit
            // mode, the button otherwise.
            if (visibility){//编辑模式
                mCheckBox.setVisibility(View.VISIBLE);
                colleccBtn.setVisibility(View.GONE);
            }else{//浏览模式
                mCheckBox.setVisibility(View.GONE);
                colleccBtn.setVisibility(View.VISIBLE);
            }
        }
        /**
         *新規の場合
         */
        void setAddMode(boolean visibility) {
            // The team widgets are hidden and the add layout shown, because a recycled holder may
            // have shown a team.
            mTvFavTeamName.setVisibility(View.GONE);
            mImgFavTeamLogo.setVisibility(View.GONE);
            mCheckBox.setVisibility(View.GONE);
            colleccBtn.setVisibility(View.GONE);
            addTeamLayout.setVisibility(View.VISIBLE);
            if (visibility){//编辑模式
                // In edit mode the add row is dimmed to 30% opacity; in browse mode it is fully
                // opaque.
                mTvFavTeamAddText.setAlpha(0.3f);
                mTvFavTeamAdd.setAlpha(0.3f);
            }else{//浏览模式
                mTvFavTeamAddText.setAlpha(1.0f);
                mTvFavTeamAdd.setAlpha(1.0f);
            }
        }
        /**
         *既に設定されている場合
         */
        void setTeamMode(GNSPreferenceModel team) {
            // The add layout is hidden because a recycled holder may have been the add row.
            addTeamLayout.setVisibility(View.GONE);
            mTvFavTeamName.setVisibility(View.VISIBLE);
            mImgFavTeamLogo.setVisibility(View.VISIBLE);

            // The logo path is built as storage dir + "/" + leagueId + "-" + teamName + ".png".
            // For league 12 and team "Tigers" that gives ".../12-Tigers.png". If getSDBitmap
            // returns null, the launcher icon is shown instead.
            String teamLogoPath = filePath + "/" + team.getLeagueId() +
                    "-" + team.getTeamName() + ".png";
            Bitmap b = ImageUtil.getSDBitmap(teamLogoPath);
            if (b != null) {
                mImgFavTeamLogo.setImageBitmap(b);
            } else {
                mImgFavTeamLogo.setImageResource(R.drawable.ic_launcher_round);
            }
            if (team.isCollect() == true) {
                colleccBtn.setBackgroundResource(R.drawable.favorite_registered);
            } else {
                colleccBtn.setBackgroundResource(R.drawable.favorite_unregistered);
            }

            // A null or empty team name shows the "undefined" string resource.
            if (null != team.getTeamName()){
                if(team.getTeamName().equals("")){
                    mTvFavTeamName.setText(R.string.undefined);
                }else {
                    mTvFavTeamName.setText(team.getTeamName());
                }
            }else {
                mTvFavTeamName.setText(R.string.undefined);
            }
        }

    }

}
