/*
 * Carries one bookmark both as JSON for the head unit and as a Parcelable passed between Android
 * components. The serialized JSON holds title, url, icon and icon_check_sum. The fields marked
 * serialize=false (local path, order and extra URLs) stay out of that JSON but are still written
 * into Parcels. The Parcel constructor and writeToParcel move all eleven fields in the same order,
 * and CREATOR rebuilds instances from that stream.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * ブックマーク1件（bookmark_info の1行、HUとのブックマーク同期の1項目）
 */
// "stability": Parcelable.getStability() (API 30+), not part of the HU's JSON
@JSONType(ignores = {"stability"})
public class UrlInfoModel implements Parcelable {

    private String title;
    private String url;
    // アイコン（PNGのbase64）
    private String icon;
    // HUが持つアイコンのチェックサム（data_bookmark_list_request で受信）
    private String icon_check_sum;

    // serialize=false only keeps these fields out of generated JSON; they still have setters, so
    // parsing can still fill them.
    @JSONField(serialize = false)
    private String iconPath;
    @JSONField(serialize = false)
    private int orderIndex;
    @JSONField(serialize = false)
    private String baseUrl;
    @JSONField(serialize = false)
    private String firstUrl;
    @JSONField(serialize = false)
    private String seecondUrl;
    @JSONField(serialize = false)
    private String iosHighDefinitionPictureURL;
    @JSONField(serialize = false)
    private String androidHighDefinitionPictureURL;

    // Lets the JSON parser create an empty instance before calling the setters.
    public UrlInfoModel() {
    }

    // Reads in exactly the order that writeToParcel writes. A new field must be added at the same
    // position in both, or every later value is read into the wrong field.
    protected UrlInfoModel(Parcel in) {
        title = in.readString();
        url = in.readString();
        icon = in.readString();
        icon_check_sum = in.readString();
        iconPath = in.readString();
        orderIndex = in.readInt();
        baseUrl = in.readString();
        firstUrl = in.readString();
        seecondUrl = in.readString();
        iosHighDefinitionPictureURL = in.readString();
        androidHighDefinitionPictureURL = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeString(icon_check_sum);
        dest.writeString(iconPath);
        // orderIndex is the only int: it is written with writeInt and must be read with readInt at
        // the same spot.
        dest.writeInt(orderIndex);
        dest.writeString(baseUrl);
        dest.writeString(firstUrl);
        dest.writeString(seecondUrl);
        dest.writeString(iosHighDefinitionPictureURL);
        dest.writeString(androidHighDefinitionPictureURL);
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    // Android looks up this static CREATOR to unparcel instances; newArray serves arrays of them.
    public static final Creator<UrlInfoModel> CREATOR = new Creator<UrlInfoModel>() {
        @Override
        public UrlInfoModel createFromParcel(Parcel in) {
            return new UrlInfoModel(in);
        }

        @Override
        public UrlInfoModel[] newArray(int size) {
            return new UrlInfoModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_check_sum() {
        return icon_check_sum;
    }

    public void setIcon_check_sum(String icon_check_sum) {
        this.icon_check_sum = icon_check_sum;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setFirstUrl(String firstUrl) {
        this.firstUrl = firstUrl;
    }

    public void setSeecondUrl(String seecondUrl) {
        this.seecondUrl = seecondUrl;
    }

    public String getIosHighDefinitionPictureURL() {
        return iosHighDefinitionPictureURL;
    }

    public void setIosHighDefinitionPictureURL(String iosHighDefinitionPictureURL) {
        this.iosHighDefinitionPictureURL = iosHighDefinitionPictureURL;
    }

    public String getAndroidHighDefinitionPictureURL() {
        return androidHighDefinitionPictureURL;
    }

    public void setAndroidHighDefinitionPictureURL(String androidHighDefinitionPictureURL) {
        this.androidHighDefinitionPictureURL = androidHighDefinitionPictureURL;
    }
}
