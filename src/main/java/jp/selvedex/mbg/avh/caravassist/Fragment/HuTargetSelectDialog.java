/*
 * Lets the user pick a sales target from the keys of the "SellLocations" dictionary in a bundled
 * property list, shown on a wheel. The keys are sorted, and the device locale's country code or
 * display country name is moved to the top when it is a key. Scrolling the wheel updates the
 * chosen target through onSelected. Next looks up that key's value and passes it, together with
 * the target, to the hosting HomeActivity. Prev returns to the register-type dialog. The property
 * list is parsed again for each lookup.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.CarTargetModelsModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.View.WheelView;

import org.xml.sax.SAXException;

public class HuTargetSelectDialog extends DialogFragment implements WheelView.OnWheelViewListener {
    private static final String TAG = HuTargetSelectDialog.class.getSimpleName();
    private static final String PLIST_MODULE = "CarModelDefaultList.plist";
    private static final int MSG_XML_MODEL_TARGET = 1;
    private WheelView mWheelView;
    private Button mBtnHuTargetSelectNext;
    private Button mBtnHuModelSelectPrev;
    private String[] targetList;
    /**
     * Starts at 1 and is replaced whenever the wheel reports a selection.
     */
    private int mTargetSelectedIndex = 1;
    private String mTarget;
    private List<CarTargetModelsModel> mCarTargetModelsModelList;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hu_target_select, null, false);
        mWheelView = view.findViewById(R.id.wheel_target);
        setWheelView(getTargetList(), 0, this);
        mBtnHuTargetSelectNext = view.findViewById(R.id.btn_target_select_next);
        mBtnHuModelSelectPrev = view.findViewById(R.id.btn_target_select_prev);
        mBtnHuTargetSelectNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup uses the target from the latest onSelected call.
                String models = getTargetModelList(mTarget);
                LogUtil.DLog(TAG, "hu target selected: " + mTarget);
                ((HomeActivity) getActivity()).showModelsSelectDialog(models, mTarget);
                HuTargetSelectDialog.this.getDialog().dismiss();
            }
        });
        mBtnHuModelSelectPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HuTargetSelectDialog.this.getDialog().dismiss();
                ((HomeActivity) getActivity()).showRegisterTypeSelectedDialog();
            }
        });
        builder.setTitle(getString(R.string.where_do_you_live)).setView(view);

        return builder.create();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog exists by onResume, so touch-outside cancelling is disabled here.
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void setWheelView(List<String> items, int selectedIndex, WheelView.OnWheelViewListener onWheelViewListener) {
        // This offset of 2 matches the subtraction of 2 in onSelected, so the two values must
        // change together.
        mWheelView.setOffset(2);
        mWheelView.setItems(items);
        mWheelView.setSeletion(selectedIndex);
        mWheelView.setOnWheelViewListener(onWheelViewListener);
    }

    @Override
    public void onSelected(int selectedIndex, String item) {
        // Subtracts the wheel offset set in setWheelView; for example, a reported index of 5 is
        // stored as 3.
        mTargetSelectedIndex = selectedIndex - 2;
        mTarget = item;
        LogUtil.DLog(TAG, "onSelected index: " + mTargetSelectedIndex);
        LogUtil.DLog(TAG, "onSelected item: " + mTarget);
    }


    /**
     * Parses the property list, takes its "SellLocations" dictionary and returns the target's
     * value converted to a String. If parsing fails, the stack trace is printed and sellLocations
     * stays null, so the return line throws NullPointerException.
     */
    private String getTargetModelList(String target) {
        NSDictionary root;
        NSDictionary sellLocations = null;
        try {
            root = (NSDictionary) PropertyListParser.parse(BaseApplication.getContext().getAssets().open(PLIST_MODULE));
            sellLocations = (NSDictionary) root.objectForKey("SellLocations");
        } catch (PropertyListFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return sellLocations.objectForKey(target).toJavaObject(String.class);
    }

    /**
     * Parses the same property list as getTargetModelList, so a parse failure here likewise leaves
     * sellLocations null and the allKeys call throws NullPointerException.
     */
    private List<String> getTargetList() {
        NSDictionary root;
        NSDictionary sellLocations = null;
        try {
            root = (NSDictionary) PropertyListParser.parse(BaseApplication.getContext().getAssets().open(PLIST_MODULE));
            sellLocations = (NSDictionary) root.objectForKey("SellLocations");
        } catch (PropertyListFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        String[] list = sellLocations.allKeys();
        // binarySearch below needs a sorted array, so the sort must come first.
        Arrays.sort(list);
        List<String> linkedList = new LinkedList<>(Arrays.asList(list));
        // getCountry returns the locale's region code, for example "JP" for a Japan locale.
        String curCountryCode = getResources().getConfiguration().locale.getCountry();
        int position = Arrays.binarySearch(list, curCountryCode);
        LogUtil.DLog(TAG, "getTargetList: " + position);
        //if found, move the current country to the top
        if (position >= 0 && position < list.length) {
            linkedList.remove(position);
            linkedList.add(0, curCountryCode);
        }
        // The display country name, for example "Japan", is also searched against the sorted key
        // array; when found, it is inserted at the front of the list.
        curCountryCode = getResources().getConfiguration().locale.getDisplayCountry();
        int position1 = Arrays.binarySearch(list, curCountryCode);
        if (position1 >= 0 && position1 < list.length) {
            linkedList.remove(position1);
            linkedList.add(0, curCountryCode);
        }
        return linkedList;

    }


}
