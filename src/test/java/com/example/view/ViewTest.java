package com.example.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nn.screenhelp.AppTest;
import com.nn.screenhelp.R;
import com.solbevex.inc;
import com.solbevex.nnp2p;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.Desktop;

/** Viewing and controlling the other side's screen, from MainActivity's btn_con. */
@RunWith(RobolectricTestRunner.class)
public class ViewTest extends AppTest {
	ChatActivity connectTo(String id) {
		((EditText) main.findViewById(R.id.url)).setText(id);
		main.findViewById(R.id.btn_con).performClick();
		return launchNext(main, ChatActivity.class);
	}

	static void expect(Desktop d, String... want) throws InterruptedException {
		for (String w : want)
			assertEquals(w, d.lines.poll(5, TimeUnit.SECONDS));
	}

	static boolean white(int x, int y) {
		return ChatActivity.m_bmpCap != null
				&& ChatActivity.m_bmpCap.getPixel(x, Desktop.H - 1 - y) == Color.WHITE;
	}

	/** Connects to the desktop stand-in and waits for its first frame. */
	ChatActivity viewDesktop(Desktop d) throws Exception {
		ChatActivity chat = connectTo("127.0.0.1:" + d.server.getLocalPort());
		waitFor(() -> white(Desktop.W / 2, Desktop.H / 2));
		d.lines.clear();
		return chat;
	}

	static void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void tap(View v, float x, float y) {
		later(400);
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** Two fingers 40 apart, moved to each span in turn. */
	void pinch(View v, float... spans) {
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(v, MotionEvent.ACTION_DOWN, 120, 120);
		touch(v, MotionEvent.ACTION_POINTER_DOWN | second, 120, 120, 160, 120);
		for (float s : spans)
			touch(v, MotionEvent.ACTION_MOVE, 140 - s / 2, 120, 140 + s / 2, 120);
		touch(v, MotionEvent.ACTION_POINTER_UP | second, 120, 120, 160, 120);
		touch(v, MotionEvent.ACTION_UP, 120, 120);
	}

	ListView menu(ChatActivity chat) {
		chat.findViewById(R.id.right_btn).performClick();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menulist);
	}

	void pick(ChatActivity chat, int row) {
		menu(chat).performItemClick(null, row, row);
	}

	static void confirm(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		later(0);
	}

	@Test
	public void connectAsksThePeerAndShowsTheConnection() throws Exception {
		String nobody = "127.0.0.1:" + freePort();
		((EditText) main.findViewById(R.id.url)).setText(nobody);
		main.findViewById(R.id.btn_con).performClick();
		ChatActivity failed = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity())
				.create().get();
		assertEquals("连接失败! " + nobody, ((TextView) failed.findViewById(R.id.info)).getText().toString());
		assertEquals(0, nnp2p.m_conType);
		failed.finish();

		Listener listener = new Listener();
		ChatActivity chat = connectTo(listener.id);
		Peer peer = listener.accept();
		peer.next(inc.ASKCONNECT);
		assertEquals(1, nnp2p.m_conType);
		peer.send(inc.ASKCONNECT_RET, 0, 0, null);
		waitFor(() -> nnp2p.m_conType == 2);
		assertTrue(nnp2p.mythis.bReq());
		Button con = (Button) chat.findViewById(R.id.btn_con);
		assertEquals("<断开连接", con.getText().toString());
		assertEquals(View.VISIBLE, con.getVisibility());
		assertEquals(ScaleImageView.dip2px(chat, 240), chat.img.getLayoutParams().height);

		pick(chat, 6); // full screen before the first frame: there is nothing to zoom yet
		pinch(launchNext(chat, FullShow.class).img, 60);
	}

	@Test
	public void bitmapFramesShowAndZoomStaysLocal() throws Exception {
		Desktop d = desktop();
		ChatActivity chat = viewDesktop(d);
		assertEquals(Desktop.W, chat.m_sp.m_nCx);
		assertFalse(white(10, 10));
		assertTrue(shadowOf(chat.img).wasInvalidated());

		pinch(chat.img, 60, 120); // the first pinch fits the frame to the view
		pinch(chat.img, 60);
		float[] zoomed = new float[9];
		chat.img.getImageMatrix().getValues(zoomed);
		assertTrue(zoomed[Matrix.MSCALE_X] > 1.2f);
		assertEquals(View.VISIBLE, chat.imgs.getVisibility());
		assertTrue(chat.m_sp.m_rcClip.width() < Desktop.W);

		later(400);
		touch(chat.img, MotionEvent.ACTION_DOWN, 100, 100);
		touch(chat.img, MotionEvent.ACTION_MOVE, 160, 130);
		touch(chat.img, MotionEvent.ACTION_UP, 160, 130);
		float[] panned = new float[9];
		chat.img.getImageMatrix().getValues(panned);
		assertTrue(panned[Matrix.MTRANS_X] > zoomed[Matrix.MTRANS_X]);
		later(100);
		assertTrue(d.lines.isEmpty());
		assertFalse(chat.img.mbCtrl);
	}

	@Test
	public void videoStreamIsDecoded() throws Exception {
		LinkedBlockingQueue<byte[]> decoded = new LinkedBlockingQueue<byte[]>();
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
			byte[] b = new byte[in.remaining()];
			in.get(b);
			decoded.add(b);
		}));
		Listener listener = new Listener();
		ChatActivity chat = connectTo(listener.id);
		Peer peer = listener.accept();
		peer.next(inc.ASKCONNECT);
		peer.send(inc.ASKCONNECT_RET, 0, 0, null);
		peer.send(0, 'S', 0, new byte[] { 64, 1, (byte) 240, 0, 32, 0 });
		waitFor(() -> chat.img.m_bvideo != null);
		assertEquals(320 * 240 * 3 / 2, chat.img.m_bvideo.length);
		assertEquals((240 << 16) | 320, chat.img.msizevideo);
		assertEquals(1f, chat.img2.getScaleX(), 0);
		assertTrue(chat.img.mbCtrl);

		byte[] nal = { 0, 0, 0, 1, 0x65, 1, 2, 3 };
		peer.send(0, 's', 0, nal);
		assertTrue(Arrays.equals(nal, waitFor(() -> decoded.poll())));

		pick(chat, 6);
		assertEquals("视频模式下暂不支持全屏", ShadowToast.getTextOfLatestToast());
		ShadowMediaCodec.clearCodecs();
	}

	@Test
	public void tapsDragsAndKeysControlTheDesktop() throws Exception {
		Desktop d = desktop();
		ChatActivity chat = viewDesktop(d);
		tap(chat.img, 5, 5); // the first tap turns control on
		assertTrue(chat.img.mbCtrl);
		View keyboard = chat.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		expect(d, "mouse 200 5,5", "mouse 201 5,5", "mouse 202 5,5");

		tap(chat.img, 100, 50);
		expect(d, "mouse 200 100,50", "mouse 201 100,50", "mouse 202 100,50");
		waitFor(() -> white(100, 50));

		later(400);
		touch(chat.img, MotionEvent.ACTION_DOWN, 40, 40);
		touch(chat.img, MotionEvent.ACTION_MOVE, 70, 60);
		touch(chat.img, MotionEvent.ACTION_UP, 70, 60);
		expect(d, "mouse 200 40,40", "mouse 201 40,40", "mouse 200 70,60", "mouse 202 70,60");

		later(400);
		touch(chat.img, MotionEvent.ACTION_DOWN, 30, 30);
		later(600);
		expect(d, "mouse 200 30,30", "mouse 204 30,30");
		touch(chat.img, MotionEvent.ACTION_UP, 30, 30);

		chat.listener.onKey('a', null);
		chat.listener.onKey(57419, null); // left arrow
		chat.listener.onKey(57424, null); // ctrl, for the next character
		chat.listener.onKey('c', null);
		chat.listener.onKey(57116, null); // F5
		expect(d, "char 97 flags 0", "key down 37 flags " + ((0x14B << 16) | 1),
				"key up 37 flags " + ((0xC14B << 16) | 1), "char 99 flags 1",
				"key down 116 flags " + ((63 << 16) | 1), "key up 116 flags " + (((0xC000 | 63) << 16) | 1));

		chat.listener.onKey(-1, null); // shift
		assertEquals("A", chat.gkbd.keyboardView.getKeyboard().getKeys().get(10).label.toString());
		android.inputmethodservice.Keyboard letters = chat.gkbd.keyboardView.getKeyboard();
		chat.listener.onKey(-2, null); // mode
		assertNotSame(letters, chat.gkbd.keyboardView.getKeyboard());
		chat.listener.onKey(-2, null);

		pick(chat, 7);
		expect(d, "char 255 flags 255");
	}

	@Test
	public void qualityMenuAsksForEachColourDepth() throws Exception {
		Desktop d = desktop();
		ChatActivity chat = viewDesktop(d);
		int[] depth = { 32, 24, 16, 8, 4 };
		for (int row = 0; row < 5; row++) {
			pick(chat, row);
			expect(d, "colour " + depth[row]);
			assertEquals(row + 1, chat.getSharedPreferences("NNScreen", 0).getInt("color", 0));
			ListView list = menu(chat);
			assertEquals(8, list.getAdapter().getCount());
			for (int i = 0; i < 5; i++) {
				TextView item = (TextView) list.getAdapter().getView(i, null, list);
				assertEquals(i == row, item.getText().toString().endsWith("√"));
			}
		}
	}

	/** A key on the full screen reaches the peer; the peer's next frame repaints the full screen. */
	void key(FullShow full, int code, Peer peer, int type, int arg) throws Exception {
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		assertEquals(arg, peer.next(type).arg);
		later(0);
		shadowOf(full.img).clearWasInvalidated();
		peer.send(0, 'b', 0, new byte[8 * 8 * 4]);
		waitFor(() -> shadowOf(full.img).wasInvalidated());
	}

	@Test
	public void fullScreenShowsTheFrameAndSendsHardwareKeys() throws Exception {
		// the peer sends one frame at a time: Robolectric fails two ordered broadcasts to one
		// receiver queued in the same looper pass
		Listener listener = new Listener();
		ChatActivity chat = connectTo(listener.id);
		Peer peer = listener.accept();
		peer.next(inc.ASKCONNECT);
		peer.send(inc.ASKCONNECT_RET, 0, 0, null);
		peer.send(0, 'B', 0, new byte[] { 8, 0, 8, 0, 32, 0 });
		byte[] white = new byte[8 * 8 * 4];
		Arrays.fill(white, (byte) 255);
		peer.send(0, 'b', 0, white);
		waitFor(() -> ChatActivity.m_bmpCap != null && ChatActivity.m_bmpCap.getPixel(0, 0) == Color.WHITE);
		pick(chat, 6);
		Intent started = shadowOf(chat).peekNextStartedActivityForResult().intent;
		FullShow full = launchNext(chat, FullShow.class);
		assertEquals(chat.m_sp, full.img.getDrawable());

		key(full, KeyEvent.KEYCODE_ENTER, peer, 102, 13);
		key(full, KeyEvent.KEYCODE_DEL, peer, 102, 8);
		key(full, KeyEvent.KEYCODE_VOLUME_UP, peer, 202, 0);
		assertEquals(0, peer.next(201).arg);
		key(full, KeyEvent.KEYCODE_VOLUME_DOWN, peer, 204, 0);

		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(View.VISIBLE, full.findViewById(R.id.keyboard_view1).getVisibility());
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, full.findViewById(R.id.keyboard_view1).getVisibility());
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(full.isFinishing());
		assertEquals(FullShow.FULLDIALOG_CLOSE, shadowOf(full).getResultCode());
		shadowOf(chat).receiveResult(started, FullShow.FULLDIALOG_CLOSE, shadowOf(full).getResultIntent());
		assertEquals(null, chat.fullDlg);

		// open again: the chat's close broadcast ends it
		pick(chat, 6);
		FullShow again = launchNext(chat, FullShow.class);
		chat.onDisconnect("x");
		waitFor(() -> again.isFinishing());
	}

	@Test
	public void chosenFileIsOffered() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(root, "note.txt"))) {
			out.write("hello".getBytes());
		}
		Desktop d = desktop();
		ChatActivity chat = viewDesktop(d);
		pick(chat, 5);
		Intent started = shadowOf(chat).peekNextStartedActivityForResult().intent;
		FileListActivity files = launchNext(chat, FileListActivity.class);
		ListView list = (ListView) files.findViewById(R.id.file_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((File) list.getAdapter().getItem(i)).getName().equals("note.txt"))
				list.performItemClick(null, i, i);
		files.findViewById(R.id.btn_confirm).performClick();
		assertEquals(FileListActivity.FILE_RESULT_CODE, shadowOf(files).getResultCode());
		shadowOf(chat).receiveResult(started, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		expect(d, "file " + root.getAbsolutePath() + "/\nnote.txt\t5\n");
	}

	@Test
	public void disconnectEndsTheLinkOnBothSides() throws Exception {
		Desktop d = desktop();
		ChatActivity chat = viewDesktop(d);
		chat.findViewById(R.id.btn_con).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		expect(d, "close");
		waitFor(() -> ((TextView) chat.findViewById(R.id.info)).getText().toString().equals("连接中断"));
		assertEquals(0, nnp2p.m_conType);
		assertEquals(View.GONE, chat.findViewById(R.id.btn_con).getVisibility());
		assertEquals(0, chat.img.getLayoutParams().height);
		assertEquals(R.drawable.ic_launcher2, shadowOf(chat.img.getDrawable()).getCreatedFromResId());
		chat.finish();

		ChatActivity again = viewDesktop(d);
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm(DialogInterface.BUTTON_POSITIVE);
		expect(d, "close");
		assertEquals(0, nnp2p.m_conType);
	}
}
