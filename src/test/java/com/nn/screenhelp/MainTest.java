/*
 * Checks that MainActivity shows its own id: the myid string followed by one "ip:port" line per
 * non-empty local address, using the preference port. It then checks that a chat to a peer that
 * dialled in goes out on that peer's inbound socket.
 */
package com.nn.screenhelp;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.example.view.ChatActivity;
import com.solbevex.inc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {
	@Test
	public void startsListensAndShowsOwnId() throws Exception {
		String shown = ((TextView) main.findViewById(R.id.hello)).getText().toString();
		String expected = main.getString(R.string.myid);
		for (String ip : inc.getLocalHostIp().split("\r\n"))
			if (!ip.isEmpty())
				expected += "\n" + ip + ":" + port;
		assertEquals(expected, shown);

		// a peer connects and names its port; the app then reaches it over that same socket
		Peer peer = connect(4321);
		// The pause lets the app take the announced port before the chat opens. Nothing listens on
		// 4321, so the check frame can only arrive on this socket.
		Thread.sleep(500);
		((EditText) main.findViewById(R.id.url)).setText("127.0.0.1:4321");
		main.findViewById(R.id.btn_chat).performClick();
		launchNext(main, ChatActivity.class);
		assertEquals("?", new String(peer.next(inc.SEND_MYCHECK).data));
	}
}
