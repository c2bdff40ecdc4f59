/*
 * A contract with two methods, one to start a service and one to stop it.
 */
package jp.selvedex.mbg.avh.caravassist.CallbackListener;

public interface StrongService {

    void startService();

    void stopService();
}
