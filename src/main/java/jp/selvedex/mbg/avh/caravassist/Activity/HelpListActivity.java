/*
 * Lists help topics from string resources and opens InformationHelp_00Activity for the tapped row,
 * passing only its position. When HuDBHelper reports tethering, all twelve topics are shown;
 * otherwise help_07 is left out. Because of that, the same position can name different topics, for
 * example position 7 is help_07 in one list and help_08 in the other.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.informationhelp.InformationHelp_00Activity;
import jp.selvedex.mbg.avh.caravassist.Adapter.HomeRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeClickListener;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.HomeSettingModel;
import jp.selvedex.mbg.avh.caravassist.R;

public class HelpListActivity extends BaseActivity implements HomeClickListener {

    private RecyclerView mRecyclerInfo;
    private HomeRecyclerAdapter mSettingAdapter;
    private List<HomeSettingModel> mSettingList= new ArrayList<>();
    /**
     * Twelve topic titles, used when tethering is reported.
     */
    private final int[] resourceID={R.string.help_00,R.string.help_01,R.string.help_02,R.string.help_03,R.string.help_04,
        R.string.help_05,R.string.help_06,R.string.help_07,R.string.help_08,R.string.help_09,R.string.help_10,R.string.help_11};
    /**
     * Same titles without help_07, eleven in all.
     */
    private final int[] resourceID2={R.string.help_00,R.string.help_01,R.string.help_02,R.string.help_03,R.string.help_04,
            R.string.help_05,R.string.help_06,R.string.help_08,R.string.help_09,R.string.help_10,R.string.help_11};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in the other activities, the layout is set before the base class's onCreate runs.
        setContentView(R.layout.activity_start_guide_view);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        mRecyclerInfo=findViewById(R.id.recycler_help);
        // The title array is chosen once at view setup; each row gets the title with both other
        // fields set to 0.
        if(HuDBHelper.getInstance().isTetheringHuByDB()){
            for(int i=0;i<resourceID.length;i++){
                mSettingList.add(new HomeSettingModel(0,getString(resourceID[i]),0));
            }
        }else{
            for(int i=0;i<resourceID2.length;i++){
                mSettingList.add(new HomeSettingModel(0,getString(resourceID2[i]),0));
            }
        }
        mSettingAdapter=new HomeRecyclerAdapter(mSettingList,this);
        mSettingAdapter.setActivity(true);
        mRecyclerInfo.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerInfo.setAdapter(mSettingAdapter);
        titleTV.setText(getText(R.string.help));
    }

    @Override
    public void onHomeClick(int section, int position) {
        // The section argument is ignored; the detail screen gets only the row position.
        Intent intent = new Intent(HelpListActivity.this, InformationHelp_00Activity.class);
        intent.putExtra("position", position);
        startActivity(intent);

    }
}
