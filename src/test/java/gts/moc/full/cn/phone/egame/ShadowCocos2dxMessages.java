/*
 * Stands in for Cocos2dxMessages' two native send calls, so each message is kept in the static
 * list sent as "type:content", where tests search it.
 */
package gts.moc.full.cn.phone.egame;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's side of Cocos2dxMessages: records each message sent to native as "type:content". */
@Implements(Cocos2dxMessages.class)
public class ShadowCocos2dxMessages {
	/**
	 * Copy-on-write, since background work may add while a test reads; the harness clears it
	 * before each test.
	 */
	public static final List<String> sent = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void SendMessageToNativeS(int type, String content) {
		sent.add(type + ":" + content);
	}

	@Implementation
	protected static void SendMessageToNativeI(int type, int content) {
		sent.add(type + ":" + content);
	}
}
