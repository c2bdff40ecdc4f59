/*
 * Holds a debug screen whose five checkboxes and ten text fields are copied, as the user changes
 * them, into public static flags and strings that any class can read. onCreate binds the views,
 * resets every static through initData, then sets a click listener on each checkbox and a text
 * watcher on each field. Besides initData, onClick and the watchers are the only code here that
 * writes these statics. initData also runs in onPause, so the values set here hold only while this
 * screen is in the foreground and go back to false and empty strings once it is left.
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

public class HttpTestActivity extends BaseActivity{
    private Button btnRevert;
    private CheckBox checkBox1, checkBox2, checkBox3,checkBox4, checkBox5;
    /**
     * Each flag mirrors one checkbox, in order: sw_data_version, sw_data_version_detail,
     * sw_data_transfer, sw_data_transfer_end and sw_version_info. Each starts false, and in this
     * class only onClick and initData write it.
     */
    public static boolean isDataVersionCheck = false, isDataVersionDetailCheck = false, isDataTransferCheck = false,isDataTransferEndCheck = false, isVersionCheck = false;
    /**
     * URL and content-type texts in pairs numbered 1 to 5, matching the url_errorN and
     * content_type_errorN fields. Each holds the full text of its field after every edit, or the
     * empty string after initData.
     */
    public static String inputUrlError1, inputContentError1, inputUrlError2, inputContentError2,
            inputUrlError3, inputContentError3, inputUrlError4, inputContentError4,
            inputUrlError5, inputContentError5;
    private EditText textUrlError1, textContentError1, textUrlError2, textContentError2,
            textUrlError3, textContentError3, textUrlError4, textContentError4,
            textUrlError5, textContentError5;
    @Override
    protected void onCreate(Bundle paramBundle)
    {
        setContentView(R.layout.activity_http_test);
        btnRevert = (Button) findViewById(R.id.btn_revert);
        // rightBtn and backBtn are not declared in this class, so they come from BaseActivity. The
        // back and revert buttons are hidden on this screen.
        rightBtn = (Button) findViewById(R.id.rightBtn);
        backBtn = (Button) findViewById(R.id.back);
        btnRevert.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        checkBox1 = (CheckBox)findViewById(R.id.sw_data_version);
        checkBox2 = (CheckBox)findViewById(R.id.sw_data_version_detail);
        checkBox3 = (CheckBox)findViewById(R.id.sw_data_transfer);
        checkBox4 = (CheckBox)findViewById(R.id.sw_data_transfer_end);
        checkBox5 =  (CheckBox)findViewById(R.id.sw_version_info);

        textUrlError1 = (EditText) findViewById(R.id.url_error1);
        textContentError1 = (EditText) findViewById(R.id.content_type_error1);

        textUrlError2 = (EditText) findViewById(R.id.url_error2);
        textContentError2 = (EditText) findViewById(R.id.content_type_error2);

        textUrlError3 = (EditText) findViewById(R.id.url_error3);
        textContentError3 = (EditText) findViewById(R.id.content_type_error3);

        textUrlError4 = (EditText) findViewById(R.id.url_error4);
        textContentError4 = (EditText) findViewById(R.id.content_type_error4);

        textUrlError5 = (EditText) findViewById(R.id.url_error5);
        textContentError5 = (EditText) findViewById(R.id.content_type_error5);

        // 初期値（全てfalse）
        initData();

        // Makes this activity the click listener for every checkbox. onClick below reads the new
        // checked state, because a CheckBox toggles itself before its click listener runs.
        checkBox1.setOnClickListener(this);
        checkBox2.setOnClickListener(this);
        checkBox3.setOnClickListener(this);
        checkBox4.setOnClickListener(this);
        checkBox5.setOnClickListener(this);

        // Each watcher copies the whole field text into its static string in afterTextChanged, so
        // the static matches what is on screen after every edit. The before-change and on-change
        // callbacks stay empty. The ten watchers differ only in which field and which static they
        // pair.
        textUrlError1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputUrlError1 = textUrlError1.getText().toString();
            }
        });

        textContentError1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputContentError1 = textContentError1.getText().toString();
            }
        });

        textUrlError2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputUrlError2 = textUrlError2.getText().toString();
            }
        });

        textContentError2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputContentError2 = textContentError2.getText().toString();
            }
        });

        textUrlError3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputUrlError3 = textUrlError3.getText().toString();
            }
        });

        textContentError3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputContentError3 = textContentError3.getText().toString();
            }
        });

        textUrlError4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputUrlError4 = textUrlError4.getText().toString();
            }
        });

        textContentError4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputContentError4 = textContentError4.getText().toString();
            }
        });

        textUrlError5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputUrlError5 = textUrlError5.getText().toString();
            }
        });

        textContentError5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputContentError5 = textContentError5.getText().toString();
            }
        });

        // super.onCreate runs last, after every view is bound and every listener is set.
        super.onCreate(paramBundle);
    }

    /**
     * Puts every shared value back to its default: all five flags false and all ten strings empty.
     * It is called from onCreate and onPause.
     */
    private void initData(){
        isDataVersionCheck = false;
        isDataVersionDetailCheck = false;
        isDataTransferCheck = false;
        isDataTransferEndCheck = false;
        isVersionCheck = false;
        inputUrlError1 = "";
        inputContentError1 = "";
        inputUrlError2 = "";
        inputContentError2 = "";
        inputUrlError3 = "";
        inputContentError3 = "";
        inputUrlError4 = "";
        inputContentError4 = "";
        inputUrlError5 = "";
        inputContentError5 = "";
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first. The switch then updates only the flag
        // whose checkbox id matched, and any other id falls to default with no change. Example:
        // checking sw_data_transfer sets isDataTransferCheck to true and leaves the other four
        // flags as they were.
        super.onClick(v);
        switch(v.getId()){
            case R.id.sw_data_version:
                isDataVersionCheck = checkBox1.isChecked();
                break;
            case R.id.sw_data_version_detail:
                isDataVersionDetailCheck = checkBox2.isChecked();
                break;
            case R.id.sw_data_transfer:
                isDataTransferCheck = checkBox3.isChecked();
                break;
            case R.id.sw_data_transfer_end:
                isDataTransferEndCheck = checkBox4.isChecked();
                break;
            case R.id.sw_version_info:
                isVersionCheck = checkBox5.isChecked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Clears the shared values before the base pause logic runs, so code that reads them after
        // this screen is left sees false and empty strings.
        initData();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
