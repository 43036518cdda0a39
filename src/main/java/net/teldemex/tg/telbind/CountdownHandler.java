/*
 * Forwards each message's what code (MSG_START 0, MSG_DELAYED 1, MSG_TICK 2) to a
 * CountdownListener on the thread of the handler's looper. setListener must be called before any
 * message is handled, or handleMessage has no listener to call.
 */
package net.teldemex.tg.telbind;

import android.os.Handler;
import android.os.Message;

public class CountdownHandler extends Handler {
	public static final int MSG_START   = 0;
	public static final int MSG_DELAYED = MSG_START + 1;
	public static final int MSG_TICK    = MSG_START + 2;
	
	
	private CountdownListener listener;
	
	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void handleMessage(Message msg) {
		listener.onTimerTick(msg.what);
	}
	
	public interface CountdownListener {
		void onTimerTick(int msg);
	}
}
