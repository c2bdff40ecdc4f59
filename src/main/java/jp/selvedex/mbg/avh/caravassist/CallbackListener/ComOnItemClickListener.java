/*
 * A single callback that reports the adapter position of a clicked list item.
 */
package jp.selvedex.mbg.avh.caravassist.CallbackListener;

public interface ComOnItemClickListener {

    void onItemClick(int position);
}
