/*
 * Forwards every message this handler receives to one registered listener, so callers supply
 * behaviour through setmListen instead of subclassing.
 */
package jp.selvedex.mbg.avh.caravassist.Common;

import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class BaseHandler extends Handler implements Serializable{
	
	public static final int BLE_ERROR_CODE = 1001;
	public static final int BLE_SUCCESS_CODE = 1000;
	
	HandlerListener mListen;
	
	public interface  HandlerListener{
		public void handleProgressMessage(Message msg);
	}

	public HandlerListener getmListen() {
		return mListen;
	}

	public void setmListen(HandlerListener mListen) {
		this.mListen = mListen;
	}
	
	/**
	 * A listener must be set before the first message arrives, because it is called directly here.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		mListen.handleProgressMessage(msg);
	}

}
