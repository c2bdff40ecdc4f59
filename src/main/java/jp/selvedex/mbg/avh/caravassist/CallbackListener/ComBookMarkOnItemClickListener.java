/*
 * Callbacks a bookmark list sends to its host: clicks, long clicks, edits with the new
 * UrlInfoModel, and whether the delete button is shown.
 */
package jp.selvedex.mbg.avh.caravassist.CallbackListener;

import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;

public interface ComBookMarkOnItemClickListener {

    public void onItemClick(int position);

    public void onItemChanged(int position,UrlInfoModel info);

    public void onItemLongClick(int position);

    public void isDeleteBtnShow(boolean isShow);
}
