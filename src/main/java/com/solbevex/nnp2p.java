package com.solbevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.example.view.ChatActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The peer link. Every device listens on one TCP port (SharedPreferences "NNScreen", key "port");
 * a peer's id is its address, with ":port" when that is not DEFAULT_PORT.
 * A frame is a head from inc.sethead (MAGIC, type, sub), the int arg, the int payload length and
 * the payload. Incoming frames are handled on the main thread; what concerns a chat reaches it
 * through MainActivity's Handler as a ChatEvent (inc.STARTCHATMSG opens the chat first).
 */
public class nnp2p {
	private static final String TAG = "nnp2p";
	public static final int DEFAULT_PORT = 9520;
	static final int HEAD = 12;
	// frame types beside inc's: the sender's port, the end of a connection, the sharer's state
	static final char HELLO = 20;
	static final char CLOSE = 21;
	static final char STATE = 22;
	// ScreenCap's size limit, 1024x768
	static final int SIZE = 3;

	public static nnp2p mythis;
	public static Activity mainAct;
	/** 0 none, 1 asked for and waiting for ASKCONNECT_RET, 2 connected. */
	public static int m_conType = 0;

	private boolean mReq = false;
	private String mCurID = "";
	private int mPort;
	private Handler mHandler;
	private ServerSocket mServer;
	private final Map<String, Peer> mPeers = new HashMap<String, Peer>();
	// sockets are opened and written off the main thread; the screen stream has a queue of its own
	private final ExecutorService mNet = Executors.newSingleThreadExecutor();
	private final ExecutorService mOut = Executors.newSingleThreadExecutor();
	private final AtomicInteger mQueued = new AtomicInteger();
	private byte[] mVideoBuf;
	private Bitmap mBmp;
	private ScreenCap mcap;
	private int mColor = 32;
	private int mDownX, mDownY;

	/** Something for the chat with peer id, run on the main thread. */
	public static abstract class ChatEvent {
		public final String id;

		ChatEvent(String id) {
			this.id = id;
		}

		public abstract void run(ChatActivity chat);
	}

	public nnp2p(Activity act, Handler handler) {
		mythis = this;
		mainAct = act;
		mHandler = handler;
		m_conType = 0;
		mPort = act.getSharedPreferences("NNScreen", Context.MODE_PRIVATE).getInt("port", DEFAULT_PORT);
		try {
			mServer = new ServerSocket(mPort);
		} catch (IOException e) {
			Log.e(TAG, "can't listen on " + mPort, e);
			return;
		}
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = mServer.accept();
						new Peer(s, s.getInetAddress().getHostAddress()).start();
					}
				} catch (IOException e) {
					Log.d(TAG, "listening ended");
				}
			}
		}.start();
	}

	public int getPort() {
		return mPort;
	}

	public static void setStartCon() {
		mythis.mReq = true;
		m_conType = 1;
	}

	public boolean bReq() {
		return mReq;
	}

	public String getCurConID() {
		return mCurID;
	}

	class Peer extends Thread {
		final Socket sock;
		final OutputStream out;
		String id;

		Peer(Socket s, String id) throws IOException {
			sock = s;
			out = s.getOutputStream();
			this.id = id;
		}

		synchronized boolean write(byte[] frame) {
			try {
				out.write(frame);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			try {
				sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			byte[] head = new byte[HEAD];
			try {
				DataInputStream in = new DataInputStream(sock.getInputStream());
				while (true) {
					in.readFully(head);
					int n = inc.byte2int(head, 8);
					if (head[0] != inc.MAGIC || n < 0)
						break;
					byte[] data = new byte[n];
					in.readFully(data);
					onFrame(this, head[1] & 0xff, inc.byte2WORD(head, 2), inc.byte2int(head, 4), data);
				}
			} catch (IOException e) {
				Log.d(TAG, id + " closed");
			}
			close();
			synchronized (mPeers) {
				if (mPeers.get(id) == this)
					mPeers.remove(id);
			}
			final String lost = id;
			mHandler.post(new Runnable() {
				public void run() {
					if (m_conType != 0 && lost.equals(mCurID))
						endCon();
				}
			});
		}
	}

	static byte[] frame(int type, int sub, int arg, byte[] data, int len) {
		byte[] b = new byte[HEAD + len];
		inc.sethead(b, 0, (char) type, sub);
		inc.int2byte(b, 4, arg);
		inc.int2byte(b, 8, len);
		if (len > 0)
			System.arraycopy(data, 0, b, HEAD, len);
		return b;
	}

	/** The open socket to id, or a new one when connect is set; null when it can't be reached. */
	private Peer getPeer(String id, boolean connect) {
		synchronized (mPeers) {
			Peer p = mPeers.get(id);
			if (p != null || !connect)
				return p;
		}
		try {
			int i = id.lastIndexOf(':');
			String host = i < 0 ? id : id.substring(0, i);
			int port = i < 0 ? DEFAULT_PORT : Integer.parseInt(id.substring(i + 1));
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 3000);
			Peer p = new Peer(s, id);
			synchronized (mPeers) {
				mPeers.put(id, p);
			}
			p.start();
			p.write(frame(HELLO, 0, mPort, null, 0));
			return p;
		} catch (Exception e) {
			Log.d(TAG, "can't reach " + id + ": " + e);
			return null;
		}
	}

	/** Writes a frame to id, opening the socket when needed: 1 when sent, 0 when not. */
	private int sendTo(final String id, final byte[] f) {
		if (id.isEmpty())
			return 0;
		try {
			return mNet.submit(new Callable<Integer>() {
				public Integer call() {
					Peer p = getPeer(id, true);
					return p != null && p.write(f) ? 1 : 0;
				}
			}).get();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Queues a frame of the screen stream for the connected peer. */
	private int queue(final byte[] f) {
		final Peer p = getPeer(mCurID, false);
		if (p == null)
			return 0;
		mQueued.addAndGet(f.length);
		mOut.execute(new Runnable() {
			public void run() {
				p.write(f);
				mQueued.addAndGet(-f.length);
			}
		});
		return f.length;
	}

	/**
	 * Types 8 and 10 go to the peer named by user; 1 (the file offer), 100-102 (len = key code)
	 * and 200-205 (len = (y<<16)|x) to the connected peer; 0 is the screen stream (user 'S' the
	 * 6-byte header, 's' data, 's' with len 0 asks how much is still queued); 1001 hands in the
	 * buffer that received video is copied into.
	 */
	public int nnSend(byte[] user, byte[] data, int len, int type) {
		switch (type) {
		case inc.SEND_MYCHECK:
		case inc.SEND_MYTEXT:
			final String id = new String(user);
			int r = sendTo(id, frame(type, 0, 0, data, len));
			if (r == 0 && type == inc.SEND_MYCHECK) {
				toChat(inc.UPDATEMSG, new ChatEvent(id) {
					public void run(ChatActivity chat) {
						chat.onOffline(id + " 不在线");
					}
				});
			}
			return r;
		case 0:
			if (len > 0)
				return queue(frame(0, user[0], 0, data, len));
			return mQueued.get();
		case 1001:
			mVideoBuf = data;
			return len;
		case 1:
			return sendTo(mCurID, frame(1, 0, 0, data, len));
		default:
			return sendTo(mCurID, frame(type, 0, len, data, data == null ? 0 : data.length));
		}
	}

	/**
	 * Asks the peer named by bcon to share its screen, 0 when it can't be reached; bcon null ends
	 * the connection on both sides.
	 */
	public int nnConnect(byte[] bcon, int ncon) {
		if (bcon == null) {
			if (m_conType != 0) {
				sendTo(mCurID, frame(CLOSE, 0, 0, null, 0));
				endCon();
			}
			return 1;
		}
		String id = new String(bcon, 0, ncon);
		if (sendTo(id, frame(inc.ASKCONNECT, 0, 0, null, 0)) == 0)
			return 0;
		mCurID = id;
		return 1;
	}

	/** Asks the sharer for another colour depth. */
	public int nnScreenFrame(byte[] b, int n, int nColor) {
		return sendTo(mCurID, frame(inc.SEND_SCTYPE, 0, nColor, null, 0));
	}

	private void endCon() {
		final String id = mCurID;
		m_conType = 0;
		mReq = false;
		mCurID = "";
		if (mcap != null)
			mcap.stopCap();
		toChat(inc.UPDATEMSG, new ChatEvent(id) {
			public void run(ChatActivity chat) {
				chat.onConnect();
			}
		});
	}

	private void toChat(int what, ChatEvent ev) {
		mHandler.sendMessage(mHandler.obtainMessage(what, ev));
	}

	/** Runs on the peer's reader thread: input is replayed there, the rest goes to the main thread. */
	void onFrame(final Peer p, final int type, final int sub, final int arg, final byte[] data) {
		if (type == HELLO) {
			String host = p.sock.getInetAddress().getHostAddress();
			synchronized (mPeers) {
				p.id = arg == DEFAULT_PORT ? host : host + ":" + arg;
				mPeers.put(p.id, p);
			}
		} else if ((type >= 100 && type <= 102) || (type >= 200 && type <= 205)) {
			if (m_conType == 2 && !mReq && p.id.equals(mCurID))
				replay(type, arg);
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					onMessage(p.id, type, sub, arg, data);
				}
			});
		}
	}

	private void onMessage(final String id, int type, int sub, int arg, final byte[] data) {
		switch (type) {
		case inc.SEND_MYTEXT:
		case 1:
			final String text;
			try {
				text = new String(data, type == 1 ? "utf-8" : "GBK");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			toChat(inc.STARTCHATMSG, new ChatEvent(id) {
				public void run(ChatActivity chat) {
					chat.onText2(id, text, true);
				}
			});
			break;
		case inc.ASKCONNECT:
			mCurID = id;
			mReq = false;
			m_conType = 2;
			sendTo(id, frame(inc.ASKCONNECT_RET, 0, 0, null, 0));
			toChat(inc.STARTCHATMSG, new ChatEvent(id) {
				public void run(ChatActivity chat) {
					chat.onConnect();
				}
			});
			mainAct.startActivity(new Intent(mainAct, ScreenPaintActivity.class));
			break;
		case inc.ASKCONNECT_RET:
			if (m_conType == 1 && id.equals(mCurID)) {
				m_conType = 2;
				toChat(inc.UPDATEMSG, new ChatEvent(id) {
					public void run(ChatActivity chat) {
						chat.onConnect();
					}
				});
			}
			break;
		case CLOSE:
			if (m_conType != 0 && id.equals(mCurID))
				endCon();
			break;
		case STATE:
			final String state = arg == 0 ? "等待对方允许共享屏幕" : "对方开始共享屏幕";
			toChat(inc.UPDATEMSG, new ChatEvent(id) {
				public void run(ChatActivity chat) {
					chat.onText(state);
				}
			});
			break;
		case inc.SEND_SCTYPE:
			mColor = arg;
			if (mcap != null && m_conType == 2 && !mReq && id.equals(mCurID)) {
				mcap.stopCap();
				mcap.startCap(mColor, SIZE, mainAct);
			}
			break;
		case 0:
			if (id.equals(mCurID))
				toChat(inc.UPDATEMSG, onStream(id, sub, data));
			break;
		default:
			Log.d(TAG, "type " + type + " from " + id);
		}
	}

	/**
	 * 'S' starts a video stream (width, height, bits, rotation), 's' is its data; 'B' starts a
	 * bitmap stream (the desktop program's), 'b' is a frame of 32-bit pixels, rows bottom-up.
	 */
	private ChatEvent onStream(String id, final int sub, final byte[] data) {
		return new ChatEvent(id) {
			public void run(ChatActivity chat) {
				if (sub == 'S' || sub == 'B') {
					int w = inc.byte2WORD(data, 0);
					int h = inc.byte2WORD(data, 2);
					mBmp = chat.StartDecode(w, h);
					if (sub == 'S') {
						chat.img.onVideo(0, w * h * 3 / 2);
						chat.img.onVideo(1, (h << 16) | w);
						chat.OnUpdateMsg(2);
					}
				} else if (sub == 's') {
					if (mVideoBuf != null && data.length <= mVideoBuf.length) {
						System.arraycopy(data, 0, mVideoBuf, 0, data.length);
						chat.img.onVideo(2, data.length);
					}
				} else if (sub == 'b' && mBmp != null && data.length >= mBmp.getByteCount()) {
					mBmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
					chat.OnUpdateMsg(0);
				}
			}
		};
	}

	/** Replays the viewer's taps and typed characters on this device, which needs root. */
	private void replay(int type, int arg) {
		double s = mcap != null ? mcap.mscale : 1.0d;
		int x = (int) ((arg & 0xffff) * s);
		int y = (int) ((arg >> 16) * s);
		String cmd = null;
		if (type == 201) {
			mDownX = x;
			mDownY = y;
		} else if (type == 202) {
			cmd = x == mDownX && y == mDownY ? "input tap " + x + " " + y
					: "input swipe " + mDownX + " " + mDownY + " " + x + " " + y;
		} else if (type == 102) {
			cmd = arg == 13 ? "input keyevent 66" : arg == 8 ? "input keyevent 67" : "input text \"" + (char) arg + "\"";
		}
		if (cmd != null)
			Log.d(TAG, (inc.runRootCommand(cmd, true) ? "replayed " : "can't replay ") + cmd);
	}

	/** ScreenPaintActivity's start: capture with the colour the viewer last asked for. */
	public boolean StartScreen(Activity act) {
		if (mcap == null)
			mcap = new ScreenCap();
		return mcap.init(this, act) && mcap.startCap(mColor, SIZE, act);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != ScreenCap.PERMISSION_CODE)
			return;
		if (resultCode == Activity.RESULT_OK)
			mcap.OnActivityok(resultCode, data);
		else
			nnConnect(null, 0);
	}

	/** Tells the viewer that the capture permission is pending; false when no viewer is there. */
	public boolean sendWait() {
		return sendTo(mCurID, frame(STATE, 0, 0, null, 0)) != 0;
	}

	public void sendStart() {
		sendTo(mCurID, frame(STATE, 0, 1, null, 0));
	}

	public void onScreenStart(int w, int h, int nbps, int rotation, int depth) {
		Log.d(TAG, "screen " + w + "x" + h + " " + nbps + "kbps rotation " + rotation + " depth " + depth);
	}

	/** The projection ended: capture stops and the viewer is told. */
	public void onScreenStop() {
		nnConnect(null, 0);
	}

	public void checkOrg(Activity act) {
		if (mcap != null)
			mcap.checkOrg(act);
	}

	public void close() {
		mCurID = "";
		try {
			if (mServer != null)
				mServer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (mPeers) {
			for (Peer p : new ArrayList<Peer>(mPeers.values()))
				p.close();
		}
		mNet.shutdown();
		mOut.shutdown();
	}
}
