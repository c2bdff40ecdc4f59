/*
 * Provides a test screen whose three checkboxes and twelve text fields are mirrored into public
 * static fields, so the values entered can be read without holding a reference to this activity.
 * Each text field has a watcher that copies its full text into the matching static string after
 * every edit. Each checkbox click copies its checked state into a static flag. initData sets every
 * static to false or an empty string; it runs in onCreate before the listeners are attached and
 * again in every onPause, so the values last only while the screen is in the foreground. The back,
 * right and revert buttons are hidden.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.selvedex.mbg.avh.caravassist.R;

public class SppTestActivity extends BaseActivity {
    /**
     * Checkbox states, updated only from onClick and false after initData.
     */
    public static boolean isHomecustomCheck;
    public static boolean isBookmarkCheck;
    public static boolean isSportsCheck;;
    /**
     * Raw text of the matching EditText, never parsed or trimmed; an empty string means the field
     * was cleared or never filled in.
     */
    public static String inputAreapos;
    public static String inputIconId;
    public static String inputWidgetId;
    public static String inputWidgetLocal_x;
    public static String inputWidgetLocal_y;
    public static String inputWidgetSize_x;
    public static String inputWidgetSize_y;
    public static String inputBookmarkTitle;
    public static String inputBookmarkUrl;
    public static String inputSportsName;
    public static String inputLeagueId;
    public static String inputTeamId;
    /**
     * View references found in onCreate; they stay null until setContentView and findViewById have
     * run there.
     */
    private CheckBox swHomecustom;
    private CheckBox swBookmark;
    private CheckBox swSports;
    private EditText textAreapos;
    private EditText textIconId;
    private EditText textWidgetId;
    private EditText textWidgetLocal_x;
    private EditText textWidgetLocal_y;
    private EditText textWidgetSize_x;
    private EditText textWidgetSize_y;
    private EditText textBookmarkTitle;
    private EditText textBookmarkUrl;
    private EditText textSportsName;
    private EditText textLeagueId;
    private EditText textTeamId;
    private Button btnRevert;

    protected void onCreate(Bundle savedInstanceState){
        // The layout must be set before any findViewById below, otherwise every lookup returns
        // null.
        this.setContentView(R.layout.activity_spp_test);
        btnRevert = (Button)this.findViewById(R.id.btn_revert);
        // rightBtn and backBtn are inherited fields assigned here from this layout and then
        // hidden, along with the revert button.
        rightBtn = (Button)this.findViewById(R.id.rightBtn);
        backBtn = (Button) this.findViewById(R.id.back);
        btnRevert.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);

        swHomecustom = (CheckBox)this.findViewById(R.id.sw_homecustom);
        swBookmark = (CheckBox)this.findViewById(R.id.sw_bookmark);
        swSports = (CheckBox)this.findViewById(R.id.sw_sports);
        textAreapos = (EditText)this.findViewById(R.id.area_position);
        textIconId = (EditText)this.findViewById(R.id.icon_id);
        textWidgetId = (EditText)this.findViewById(R.id.widget_id);
        textWidgetLocal_x = (EditText)this.findViewById(R.id.widget_grid_location_x);
        textWidgetLocal_y = (EditText)this.findViewById(R.id.widget_grid_location_y);
        textWidgetSize_x = (EditText)this.findViewById(R.id.widget_grid_size_x);
        textWidgetSize_y = (EditText)this.findViewById(R.id.widget_grid_size_y);
        textBookmarkTitle = (EditText)this.findViewById(R.id.bookmark_title);
        textBookmarkUrl = (EditText)this.findViewById(R.id.bookmark_url);
        textLeagueId = (EditText)this.findViewById(R.id.league_id);
        textSportsName = (EditText)this.findViewById(R.id.sports_name);
        textTeamId = (EditText)this.findViewById(R.id.team_id);

        // initData touches only the static fields, not the widgets, and runs before the listeners
        // exist, so the reset itself triggers no watcher.
        initData();
        // The activity itself is the click listener for all three checkboxes, and onClick below
        // routes by view id.
        swHomecustom.setOnClickListener(this);
        swBookmark.setOnClickListener(this);
        swSports.setOnClickListener(this);

        // Only afterTextChanged does any work; the other two callbacks are empty because the
        // TextWatcher interface requires them.
        textAreapos.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole field rather than the changed range, so the static always equals
                // the field's current text; for example, typing "1" then "2" leaves "12".
                inputAreapos = textAreapos.getText().toString();
            }
        });

        textIconId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored as text, with no check that the id is numeric.
                inputIconId = textIconId.getText().toString();
            }
        });

        textWidgetId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputWidgetId = textWidgetId.getText().toString();
            }
        });

        textWidgetLocal_x.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Grid coordinates stay strings, and this screen never converts them to numbers.
                inputWidgetLocal_x = textWidgetLocal_x.getText().toString();
            }
        });

        textWidgetLocal_y.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputWidgetLocal_y = textWidgetLocal_y.getText().toString();
            }
        });

        textWidgetSize_x.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field stores "", the same value initData writes, so a cleared field
                // and an untouched one look the same to a reader.
                inputWidgetSize_x = textWidgetSize_x.getText().toString();
            }
        });

        textWidgetSize_y.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputWidgetSize_y = textWidgetSize_y.getText().toString();
            }
        });

        textBookmarkTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputBookmarkTitle = textBookmarkTitle.getText().toString();
            }
        });

        textBookmarkUrl.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The URL is kept exactly as typed, with no format check.
                inputBookmarkUrl = textBookmarkUrl.getText().toString();
            }
        });

        textSportsName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The sports name is free text and is not matched against any list here.
                inputSportsName = textSportsName.getText().toString();
            }
        });

        textLeagueId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputLeagueId = textLeagueId.getText().toString();
            }
        });

        textTeamId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is the last of the twelve watchers, and all of them follow the same
                // copy-on-change pattern.
                inputTeamId = textTeamId.getText().toString();
            }
        });
        // super.onCreate runs last, after the layout, the views and every listener are in place.
        super.onCreate(savedInstanceState);
    }

    private void initData(){
        isHomecustomCheck = false;
        isBookmarkCheck = false;
        isSportsCheck = false;
        inputAreapos = "";
        inputIconId = "";
        inputWidgetId = "";
        inputWidgetLocal_x = "";
        inputWidgetLocal_y = "";
        inputWidgetSize_x = "";
        inputWidgetSize_y = "";
        inputBookmarkTitle = "";
        inputBookmarkUrl = "";
        inputSportsName = "";
        inputLeagueId = "";
        inputTeamId  = "";
    }
    public void onClick(View view){
        // BaseActivity's onClick sees every click first; the checkbox ids are then handled here.
        super.onClick(view);
        switch (view.getId()){
            case R.id.sw_homecustom:
                // isChecked already reflects the new state, because a CheckBox toggles before it
                // calls its click listener.
                this.isHomecustomCheck = swHomecustom.isChecked();
            case R.id.sw_bookmark:
                this.isBookmarkCheck = swBookmark.isChecked();
            case R.id.sw_sports:
                this.isSportsCheck = swSports.isChecked();
                break;
            default:
                break;
        }
    }

    /**
     * Resets every static whenever the screen leaves the foreground, so reads after a pause see
     * false and empty strings even while the widgets may still show the old entries.
     */
    protected void onPause(){
        initData();
        super.onPause();
    }

    /**
     * Nothing is reloaded into the statics on resume; they refill only as fields are edited or
     * boxes are clicked.
     */
    protected void onResume (){
        super.onResume();
    }
}
