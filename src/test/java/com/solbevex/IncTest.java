/*
 * Exercises the static byte helpers of inc in both directions on fixed buffers. It then tests the
 * nnp2p link through AppTest peers: naming a peer by its announced port, dropping a link after an
 * unreadable frame, and sends with no connection. Finally it checks that the manifest routes
 * package and boot broadcasts to MyInstalledReceiver, and what that receiver logs.
 */
package com.solbevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.example.view.ChatActivity;
import com.nn.screenhelp.AppTest;
import com.nn.screenhelp.MyInstalledReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.util.Arrays;

/** The byte layouts beneath the frames, the peer link's own rules, and the install receiver. */
@RunWith(RobolectricTestRunner.class)
public class IncTest extends AppTest {
	@Test
	public void littleEndianWritesAndReads() {
		byte[] b = new byte[8];
		// Lowest byte first: 0x12345678 lands as 78 56 34 12 and 0xABCD as CD AB, leaving the last
		// two bytes zero.
		inc.long2byte(b, 0, 0x12345678L);
		inc.short2byte(b, 4, 0xABCD);
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12, (byte) 0xCD, (byte) 0xAB, 0, 0 }, b);
		inc.int2byte(b, 4, -2);
		// The same bytes FE FF FF FF read as -2 signed and 4294967294 through byte2long. Both
		// 16-bit readers give 0xFFFE, so none of them sign-extends.
		assertEquals(-2, inc.byte2int(b, 4));
		assertEquals(4294967294L, inc.byte2long(b, 4));
		assertEquals(0xFFFE, inc.byte2WORD(b, 4));
		assertEquals(0xFFFE, inc.byte2short(b, 4));
		// byte4long reads eight bytes: the low half 0x12345678 from bytes 0 to 3 and the high half
		// 0xFFFFFFFE from bytes 4 to 7.
		assertEquals(0xFFFFFFFE12345678L, inc.byte4long(b, 0));

		char[] c = new char[6];
		// Values with the top bit set check that the char forms come back unsigned.
		inc.long2char(c, 0, 0x80000001L);
		inc.short2char(c, 4, 0x8001);
		assertEquals(0x80000001L, inc.char2long(c, 0));
		assertEquals(0x8001, inc.char2short(c, 4));

		inc.sethead(b, 0, inc.SEND_MYTEXT, 0x1234);
		// The last argument is stored little-endian in bytes 2 and 3.
		assertArrayEquals(new byte[] { 28, 10, 0x34, 0x12 }, Arrays.copyOf(b, 4));
		// The int's lowest byte, 0xC0, becomes the first octet, 192.
		assertEquals("192.168.0.1", inc.intToIp(0x0100A8C0));
		// The whole part counts days and the fraction is the time of day: .5 gives 12:00:00 and
		// .25 gives 06:00:00.
		assertEquals("1899-12-31 12:00:00", inc.double2Date(1.5));
		assertEquals("2023-03-15 06:00:00", inc.double2Date(45000.25));
		byte[] s = new byte[8];
		inc.copyString(s, 1, "名字");
		// The text starts at offset 1 in the platform charset, followed by a zero byte. In UTF-8
		// the two characters take six bytes, so 1 + 6 + 1 fills the buffer.
		assertArrayEquals(Arrays.copyOf("\0名字\0".getBytes(), 8), s);
	}

	@Test
	public void peersAreNamedByPortAndBadFramesCloseTheSocket() throws Exception {
		// a peer on the default port is named by its address alone
		Peer peer = connect(nnp2p.DEFAULT_PORT);
		peer.send(inc.SEND_MYTEXT, 0, 0, "hi".getBytes());
		assertEquals("127.0.0.1", launchNext(main, ChatActivity.class).getid());

		Peer bad = connect(4340);
		bad.out.write(new byte[] { 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		// read() returns -1 only at end of stream, so the app has closed its side after the frame
		// it cannot parse.
		assertEquals(-1, new DataInputStream(bad.sock.getInputStream()).read());

		assertEquals(0, nnp2p.mythis.nnSend(null, null, 0, 200)); // no connection: nothing to control
		assertEquals(0, nnp2p.mythis.nnScreenFrame(null, 0, 16));
	}

	@Test
	public void installReceiverIsRegisteredAndLogsOthers() {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"));
		for (Intent i : new Intent[] { added, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:x")),
				new Intent(Intent.ACTION_BOOT_COMPLETED) }) {
			// get(0) throws if no receiver matches, so each of the three actions must resolve to
			// MyInstalledReceiver within the app package.
			assertEquals(MyInstalledReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
					.queryBroadcastReceivers(i.setPackage("com.nn.screenhelp"), 0).get(0).activityInfo.name);
		}
		MyInstalledReceiver r = new MyInstalledReceiver();
		r.onReceive(RuntimeEnvironment.getApplication(), added);
		// A package-added intent writes nothing under the homer tag. An unknown action is logged
		// as the action, a colon, then the data URI.
		assertTrue(ShadowLog.getLogsForTag("homer").isEmpty());
		r.onReceive(RuntimeEnvironment.getApplication(), new Intent("x.OTHER", Uri.parse("package:y")));
		assertEquals("x.OTHER:package:y", ShadowLog.getLogsForTag("homer").get(0).msg);
	}
}
