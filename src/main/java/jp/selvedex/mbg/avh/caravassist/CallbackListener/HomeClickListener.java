/*
 * A callback that passes the two class indices of a clicked home-screen item.
 */
package jp.selvedex.mbg.avh.caravassist.CallbackListener;

public interface HomeClickListener {

    public void onHomeClick(int mainClass, int subClass);
}
