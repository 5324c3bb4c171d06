/*
 * Drives the chat screens. It covers saving and picking peer addresses on MainActivity, and
 * opening a chat that probes the peer with a SEND_MYCHECK frame carrying "?". It also covers the
 * checks send applies before a text leaves in GBK, and a chat opened by an incoming text.
 */
package com.nn.screenhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.view.ChatActivity;
import com.example.view.ChatMsgEntity;
import com.solbevex.inc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
	/**
	 * The address field belongs to MainActivity. Any other id is looked up in the chat held by the
	 * static ChatActivity.thisId, so it targets the chat opened last.
	 */
	void type(int id, String text) {
		((EditText) (id == R.id.url ? main : ChatActivity.thisId).findViewById(id)).setText(text);
	}

	ChatActivity openChat(String id) {
		type(R.id.url, id);
		main.findViewById(R.id.btn_chat).performClick();
		return launchNext(main, ChatActivity.class);
	}

	static ListAdapter rows(ChatActivity chat) {
		return ((ListView) chat.findViewById(R.id.listview)).getAdapter();
	}

	@Test
	public void savedPeersStayAndArePicked() {
		type(R.id.url, "10.0.0.7");
		main.findViewById(R.id.btadd).performClick();
		// The first add shows no toast. Adding the same address again shows the duplicate message
		// naming it.
		assertNull(ShadowToast.getLatestToast());
		main.findViewById(R.id.btadd).performClick();
		assertEquals("10.0.0.7 已经在列表中", ShadowToast.getTextOfLatestToast());

		// A fresh MainActivity still lists the address, so the list outlives the activity. Tapping
		// tv_value shows it in a popup, and picking the row fills the field and closes the popup.
		main.finish();
		main = launch(MainActivity.class, null);
		main.findViewById(R.id.tv_value).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("10.0.0.7", ((TextView) main.findViewById(R.id.url)).getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void chatChecksThePeerAndShowsWhenItIsOffline() throws Exception {
		Listener peer = new Listener();
		ChatActivity chat = openChat(peer.id);
		assertEquals(peer.id, chat.getIntent().getStringExtra("id"));
		assertEquals("?", new String(peer.accept().next(inc.SEND_MYCHECK).data));
		assertTrue(chat.findViewById(R.id.btn_send).isEnabled());
		chat.finish();

		// freePort closed its socket, so nothing listens at this address, the check fails and send
		// is disabled.
		ChatActivity offline = openChat("127.0.0.1:" + freePort());
		waitFor(() -> !offline.findViewById(R.id.btn_send).isEnabled());
		assertTrue(((TextView) offline.findViewById(R.id.info)).getText().toString().endsWith("不在线"));
	}

	@Test
	public void sendFollowsItsRules() throws Exception {
		Listener listener = new Listener();
		ChatActivity chat = openChat(listener.id);
		Peer peer = listener.accept();

		chat.findViewById(R.id.btn_send).performClick();
		// An empty field adds no row.
		assertEquals(0, rows(chat).getCount());
		// 1025 single-byte characters, one over the 1024-byte limit named in the toast.
		String longText = new String(new char[1025]).replace('\0', 'x');
		type(R.id.et_sendmessage, longText);
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("文字不能大于1024字节", ShadowToast.getTextOfLatestToast());

		type(R.id.et_sendmessage, "你好");
		chat.findViewById(R.id.btn_send).performClick();
		// only the text under the limit went out, in GBK
		assertEquals("你好", new String(peer.next(inc.SEND_MYTEXT).data, "GBK"));
		// Two rows after one send. The sent row is at index 1, and getMsgType false marks it as
		// the device's own, against true for a received row.
		assertEquals(2, rows(chat).getCount());
		ChatMsgEntity own = (ChatMsgEntity) rows(chat).getItem(1);
		assertEquals("你好", own.getText());
		assertFalse(own.getMsgType());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		// Both the peer socket and its server are closed. The 500 ms sleep lets the app see the
		// broken link, so the next send reports failure by toast.
		peer.sock.close();
		listener.server.close();
		Thread.sleep(500);
		type(R.id.et_sendmessage, "再见");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receivedTextOpensThePeersChat() throws Exception {
		Peer peer = connect(4322);
		peer.send(inc.SEND_MYTEXT, 0, 0, "在吗".getBytes("GBK"));
		// The incoming text alone makes MainActivity start a chat named by the port the peer
		// announced in connect.
		ChatActivity chat = launchNext(main, ChatActivity.class);
		assertEquals("127.0.0.1:4322", chat.getid());
		ChatMsgEntity row = waitFor(() -> rows(chat).getCount() > 0 ? (ChatMsgEntity) rows(chat).getItem(0) : null);
		assertEquals("在吗", row.getText());
		assertTrue(row.getMsgType());
		// The opened chat also probes the sender with the same check frame as a chat opened by
		// hand.
		assertEquals("?", new String(peer.next(inc.SEND_MYCHECK).data));
	}
}
