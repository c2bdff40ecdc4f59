/*
 * Message model that holds the bookmark list as UrlInfoModel entries, so each entry is serialized
 * under its own field rules. The constructor presets the command "data_bookmark_list_reply" and
 * the step "2-5".
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.List;

@SuppressWarnings("all")
/**
 * 书签列表、对应步骤2-5
 */
public class data_bookmark_list_request extends CommonCmdBaseModel {

    private List<UrlInfoModel> bookmark;

    public data_bookmark_list_request(){
        setCommand("data_bookmark_list_reply");
        setShouldAppearStep("2-5");
    }

    public List<UrlInfoModel> getBookmark() {
        return bookmark;
    }

    public void setBookmark(List<UrlInfoModel> bookmark) {
        this.bookmark = bookmark;
    }

}
