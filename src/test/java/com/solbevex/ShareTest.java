/*
 * Plays a viewer that asks to see this device's screen. The app accepts it, starts
 * ScreenPaintActivity and a chat, requests screen-capture permission, and streams 'S' headers and
 * 's' data as type-0 frames. A fake avc encoder copies input straight to output and records each
 * configured MediaFormat. Bit rates can therefore be checked against the bitRate formula, and
 * frame bytes compared as sent. Other tests follow colour and rotation changes, remote input, the
 * end of projection, and finger drawing on the paint overlay with real rendering.
 */
package com.solbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.example.view.ChatActivity;
import com.nn.screenhelp.AppTest;
import com.nn.screenhelp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.Desktop;

/** Sharing this device's screen with a peer that asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTest {
	/**
	 * Every MediaFormat the app configures an encoder with, in order. Index 0 is the first capture
	 * and index 1 the restart after a colour change.
	 */
	final List<MediaFormat> configured = new CopyOnWriteArrayList<MediaFormat>();
	Peer viewer;
	ScreenPaintActivity paint;
	ChatActivity chat;

	/** The viewer connects and asks; the encoder's shadow hands its input straight out. */
	void accepted() throws Exception {
		// Registered in ShadowMediaCodec's static table, so clearCodecs removes it after each
		// test.
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
				new ShadowMediaCodec.CodecConfig.Codec() {
					public void process(ByteBuffer in, ByteBuffer out) {
						out.put(in);
					}

					public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto,
							int flags) {
						configured.add(format);
					}
				}));
		viewer = connect(4330);
		viewer.send(inc.ASKCONNECT, 0, 0, null);
		// m_conType becomes 2 once the app has accepted the viewer. The reply frame is read only
		// after that.
		waitFor(() -> nnp2p.m_conType == 2);
		viewer.next(inc.ASKCONNECT_RET);
		// Both activities are started from main. launchNext keeps whichever comes first in its
		// pending list, so these two calls work whatever order the app launched them in.
		paint = launchNext(main, ScreenPaintActivity.class);
		chat = launchNext(main, ChatActivity.class);
	}

	@After
	public void clearCodecs() {
		ShadowMediaCodec.clearCodecs();
	}

	/** The next 'S' header: width, height, bits, rotation. */
	int[] header() throws Exception {
		Desktop.Frame f;
		// Type-0 frames other than 'S', such as 's' video data, are skipped. Width and height are
		// read as 16-bit words at offsets 0 and 2, and bits and rotation as single bytes.
		while ((f = viewer.next(0)).sub != 'S')
			;
		return new int[] { inc.byte2WORD(f.data, 0), inc.byte2WORD(f.data, 2), f.data[4], f.data[5] };
	}

	static int bitRate(int[] size, int nColor) {
		// Division comes before the final *1024, so it truncates. For 720x1280 at colour 32:
		// 100*2000*min(8,5) = 1000000, /1120 = 892, *1024 = 913408. At 16 the factor is 4, giving
		// 714*1024 = 731136.
		return 100 * (size[0] + size[1]) * Math.min(nColor / 4, 5) / 1120 * 1024;
	}

	@Test
	public void askingPeerIsAcceptedAndCaptureStarts() throws Exception {
		accepted();
		assertEquals(2, nnp2p.m_conType);
		// After acceptance no request is pending. The chat is named by the viewer's announced port
		// and shows the cursor image.
		assertFalse(nnp2p.mythis.bReq());
		assertEquals("127.0.0.1:4330", chat.getid());
		waitFor(() -> ((TextView) chat.findViewById(R.id.info)).getText().toString().equals("已被连接"));
		assertEquals(R.drawable.cursor, shadowOf(chat.img.getDrawable()).getCreatedFromResId());
		// capture started with the default colour, 32
		waitFor(() -> !configured.isEmpty());
		assertEquals(bitRate(header(), 32), configured.get(0).getInteger(MediaFormat.KEY_BIT_RATE));
	}

	@Test
	public void captureWaitsForPermissionAndStreams() throws Exception {
		accepted();
		assertEquals(0, viewer.next(nnp2p.STATE).arg); // wait for the permission
		// The permission request is a startActivityForResult under PERMISSION_CODE, aimed at the
		// same component as the system's own capture intent.
		ShadowActivity.IntentForResult asked = shadowOf(paint).getNextStartedActivityForResult();
		assertEquals(ScreenCap.PERMISSION_CODE, asked.requestCode);
		Intent capture = ((MediaProjectionManager) paint.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
				.createScreenCaptureIntent();
		assertEquals(capture.getComponent(), asked.intent.getComponent());
		int[] size = header();
		assertEquals(32, size[2]);

		// frames go out as 's' data, and checkSend sees the queue
		videoEncoder enc = new videoEncoder(nnp2p.mythis);
		enc.prepareEncoder(size[0], size[1], 0, 1000);
		byte[] frame = { 1, 2, 3, 4, 5 };
		enc.offervideoEncoder(ByteBuffer.wrap(frame), frame.length, 0);
		Desktop.Frame f;
		while ((f = viewer.next(0)).sub != 's')
			;
		assertEquals(new String(frame), new String(f.data));
		assertTrue(enc.checkSend());
		enc._stop();

		// a refused permission ends the connection
		shadowOf(paint).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
		viewer.next(nnp2p.CLOSE);
		assertEquals(0, nnp2p.m_conType);
		assertTrue(paint.isFinishing());
	}

	@Test
	public void captureFollowsTheViewer() throws Exception {
		accepted();
		int[] size = header();
		// A SEND_SCTYPE with arg 16 restarts capture: a second configure at the 16-colour rate and
		// a fresh 'S' header. The header() call below consumes that header, so the rotation check
		// reads the one after it.
		viewer.send(inc.SEND_SCTYPE, 0, 16, null);
		waitFor(() -> configured.size() == 2);
		assertEquals(bitRate(size, 16), configured.get(1).getInteger(MediaFormat.KEY_BIT_RATE));
		header();

		// ROTATION_90 has the value 1, which the next header carries in its rotation byte.
		shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		main.onConfigurationChanged(main.getResources().getConfiguration());
		assertEquals(1, header()[3]);

		// The arg packs y=50 in the high 16 bits and x=100 in the low ones. The logged input
		// command puts x first.
		viewer.send(201, 0, (50 << 16) | 100, null);
		viewer.send(202, 0, (50 << 16) | 100, null);
		viewer.send(102, 0, 'k', new byte[4]);
		waitFor(() -> logged("input text \"k\""));
		assertTrue(logged("input tap 100 50"));

		// Ending the projection sends CLOSE to the viewer and changes the chat's info text to the
		// interrupted message.
		nnp2p.mythis.onScreenStop(); // the projection ended
		viewer.next(nnp2p.CLOSE);
		waitFor(() -> ((TextView) chat.findViewById(R.id.info)).getText().toString().equals("连接中断"));
	}

	static boolean logged(String end) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nnp2p"))
			if (item.msg.endsWith(end))
				return true;
		return false;
	}

	static int pixel(View v, int x, int y) {
		// Draws the view into an ARGB bitmap. Under the NATIVE graphics mode set on the test, this
		// gives real pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	void stroke(View v, int y) {
		long t = SystemClock.uptimeMillis();
		// A horizontal stroke from x 20 to 100 at one y, so x 50 lies on it. All three events
		// share a time stamp.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
	}

	void paintCommand(String name) {
		paint.sendBroadcast(new Intent(ScreenPaintActivity.ACTION_PAINTOPEN).putExtra("name", name));
		// One looper step lets the broadcast reach the paint activity before the next check.
		waitFor(() -> true);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fingerDrawsOnTheSharedScreen() throws Exception {
		accepted();
		View view = ((android.view.ViewGroup) paint.findViewById(android.R.id.content)).getChildAt(0);
		stroke(view, 30);
		// The first stroke draws red by default.
		assertEquals(Color.RED, pixel(view, 50, 30));
		paintCommand("t3");
		paintCommand("t6");
		stroke(view, 60);
		// Sampled 3 px below the y 60 stroke, so the line drawn after t3 and t6 must both be blue
		// and reach that far.
		assertEquals(Color.BLUE, pixel(view, 50, 63));
		paintCommand("t7");
		// After t7 the earlier red line reads transparent, so the drawing is cleared.
		assertEquals(Color.TRANSPARENT, pixel(view, 50, 30));

		// The back key finishes the activity. destroy then runs its teardown as the system would,
		// after which a paintclose broadcast is expected.
		paint.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(paint.isFinishing());
		destroy(paint);
		waitFor(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				if ("com.nn.screendoc.paintclose".equals(i.getAction()))
					return true;
			return false;
		});
	}
}
