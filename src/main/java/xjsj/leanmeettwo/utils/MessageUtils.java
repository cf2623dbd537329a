/*
 * Sends an empty Message that carries only a what code, and does nothing when the handler is null.
 */
package xjsj.leanmeettwo.utils;

import android.os.Handler;
import android.os.Message;

public class MessageUtils {
	public static void sendNormalMessage(int what, Handler handler) {
		if (handler==null){
			return;
		}
		Message message = Message.obtain();
		message.what = what;
		handler.sendMessage(message);
	}
}
