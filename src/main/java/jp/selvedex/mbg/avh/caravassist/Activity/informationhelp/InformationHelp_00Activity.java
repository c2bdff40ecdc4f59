/*
 * Shows one help page whose text and images come from resources looked up by name. initView turns
 * the "position" extra into a page number and a variant number. The variant depends on whether the
 * head unit is in tethering mode, as read from the database, and on its model number. Together
 * they select a string named "long_content<page>_<variant>". composeContent splits that string on
 * ★ and appends one TextView or ImageView per piece, in order, to the content LinearLayout. Image
 * drawables are found by names built from the same page and variant numbers plus a running image
 * count.
 */
package jp.selvedex.mbg.avh.caravassist.Activity.informationhelp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.selvedex.mbg.avh.caravassist.Activity.BaseActivity;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class InformationHelp_00Activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "InformationHelp_00Activity";
    /**
     * One-based page number, after the shifts in initView.
     */
    private int positionInt;
    /**
     * Variant suffix for the page; it stays 0 unless one of the cases in initView sets it.
     */
    private int positionDecimal;
    private LinearLayout linearLayout;
    private String currentStringContent;
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infomation_help_00_layout);
        super.onCreate(savedInstanceState);
    }

    /**
     * Calls the base setup first, then resolves the page and renders it. Example: position 3 gives
     * page 4, variant 1 in tethering mode and variant 2 otherwise.
     */
    public void initView() {
        super.initView();
        titleTV.setText(getResources().getString(R.string.help));
        positionInt = getIntent().getIntExtra("position", 0);
        positionInt++;
        int isTopMenu = getIntent().getIntExtra("isTopMenu", 0);

        // Outside tethering mode, pages above 7 move up by one, so position 7 gives page 9 and
        // page 8 is never reached. In tethering mode, position 7 stays page 8.
        if(HuDBHelper.getInstance().isTetheringHuByDB()){
            if(positionInt == 4){
                positionDecimal = 1;
            }
        }else{
            if(positionInt == 4){
                positionDecimal = 2;
            }
            if(positionInt > 7){
                positionInt++;
            }
        }

        // Only reachable in tethering mode. A head unit with model number "KB045" gets variant 1
        // of page 8, so it uses long_content8_1 instead of long_content8_0.
        if(positionInt == 8){
            if(BaseApplication.getHu() != null){
                if(BaseApplication.getHu().getModelNumber()!= null){
                    if(BaseApplication.getHu().getModelNumber().equals("KB045")){
                        positionDecimal = 1;
                    }
                }
            }
        }
        LogUtil.DLog(TAG,"long_content"+positionInt + "   positionDecimal  ="+positionDecimal);
        // getIdentifier returns 0 when no string with this name exists, and getString(0) then
        // throws Resources.NotFoundException.
        int contentResId = getResources().getIdentifier("long_content" + positionInt+"_"+positionDecimal, "string", getPackageName());
        currentStringContent = getResources().getString(contentResId);

        btnBack = (Button) findViewById(R.id.back);
        // A value of 1 for isTopMenu relabels the back button with the top_back text. Any other
        // value, including an absent extra, keeps the label from the layout.
        if(isTopMenu == 1){
            btnBack.setText(getResources().getString(R.string.top_back));
        }
        linearLayout = (LinearLayout) findViewById(R.id.content_main_id);
        composeContent();
    }

    /**
     * Builds the page in the order of the source text. Example: "Intro★IMG★More" on page 2,
     * variant 0, adds a TextView "Intro", an ImageView from image2_0_1, then a TextView "More".
     * The text after an image prefix is never displayed.
     */
    private void composeContent(){
        if(currentStringContent == null || "".equals(currentStringContent)){
            return;
        }

        String[] contentSplits = currentStringContent.split("★");
        // A string made only of ★ splits into an empty array, so neither branch runs and nothing
        // is added.
        if(contentSplits.length > 1){
            // A single counter is shared by both image prefixes, so they number images in one
            // sequence.
            int imageCount = 0;
            for(int i = 0; i< contentSplits.length; i++){
                String s =contentSplits[i];
                // These images keep their natural size and use names with three numbers: page,
                // variant and image count.
                if(s.startsWith("IMG")){
                    imageCount++;
                    String pictureName = "image" + positionInt+"_"+positionDecimal+"_"+imageCount;
                    LogUtil.DLog(TAG,"pictureName = " + pictureName);
                    int imageResId = getResources().getIdentifier(pictureName, "drawable", getPackageName());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ImageView imageView = new ImageView(this);
                    imageView.setImageResource(imageResId);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    linearLayout.addView(imageView, params);
                }else if(s.startsWith("ΕΙΚ")){
                    imageCount++;
                    String pictureName = "image" + positionInt + "_" + imageCount;
                    // Page 1 reuses existing images for its 7th and 8th placeholders
                    if(positionInt == 1 && imageCount == 7){
                        pictureName = "image" + positionInt + "_1";
                    }
                    if(positionInt == 1 && imageCount == 8){
                        pictureName = "image" + positionInt + "_7";
                    }
                    int imageResId = getResources().getIdentifier(pictureName, "drawable", getPackageName());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ImageView imageView = new ImageView(this);
                    imageView.setImageResource(imageResId);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    linearLayout.addView(imageView, params);
                }else{
                    TextView textView = new TextView(this);
                    textView.setText(s);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                    textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout.addView(textView, params);
                }
            }
        }else if(contentSplits.length == 1){//只有文字
            TextView textView = new TextView(this);
            textView.setText(currentStringContent);
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(textView, params);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back id is handled, by closing this screen; clicks from other views are
        // ignored.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
