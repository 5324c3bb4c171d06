package com.nn.screenhelp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.view.ChatActivity;
import com.example.view.SpinerPopWindow;
import com.solbevex.inc;
import com.solbevex.nnp2p;

/**
 * The start: this device's id, the saved peers, and chat or screen connection with a peer.
 */
public class MainActivity extends Activity {
	public static MainActivity thisId;
	public static nnp2p nnapi;
	public ChatActivity m_chat;

	private EditText mUrl;
	private TextView mValue;
	private SpinerPopWindow mSpinerPopWindow;
	private String mOpening;

	/**
	 * Takes nnp2p's events on the main thread. inc.STARTCHATMSG opens the peer's chat when it is
	 * not the open one and hands the event on once it is there (within 5 s); inc.UPDATEMSG only
	 * reaches an open chat.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			nnp2p.ChatEvent ev = (nnp2p.ChatEvent) msg.obj;
			if (m_chat != null && ev.id.equals(m_chat.getid())) {
				mOpening = null;
				ev.run(m_chat);
			} else if (msg.what == inc.STARTCHATMSG && msg.arg1 < 50) {
				if (!ev.id.equals(mOpening)) {
					mOpening = ev.id;
					openChat(ev.id, false);
				}
				sendMessageDelayed(obtainMessage(inc.STARTCHATMSG, msg.arg1 + 1, 0, ev), 100);
			} else if (msg.what == inc.STARTCHATMSG) {
				mOpening = null;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		thisId = this;
		nnapi = new nnp2p(this, mHandler);

		String ids = getString(R.string.myid);
		for (String ip : inc.getLocalHostIp().split("\r\n")) {
			if (!ip.isEmpty())
				ids += "\n" + ip + (nnapi.getPort() == nnp2p.DEFAULT_PORT ? "" : ":" + nnapi.getPort());
		}
		((TextView) findViewById(R.id.hello)).setText(ids);

		mUrl = (EditText) findViewById(R.id.url);
		mValue = (TextView) findViewById(R.id.tv_value);
		mValue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// a new window reads the list as saved, with the rows added since
				mSpinerPopWindow = new SpinerPopWindow(MainActivity.this, new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mUrl.setText(mSpinerPopWindow.getID(position));
						mSpinerPopWindow.dismiss();
					}
				}, null);
				mSpinerPopWindow.setWidth(mValue.getWidth());
				mSpinerPopWindow.showAsDropDown(mValue);
			}
		});
		findViewById(R.id.btadd).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!peerId().isEmpty())
					new SpinerPopWindow(MainActivity.this, null, null).addID(null, peerId(), null);
			}
		});
		findViewById(R.id.btn_chat).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!peerId().isEmpty())
					openChat(peerId(), false);
			}
		});
		findViewById(R.id.btn_con).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!peerId().isEmpty())
					openChat(peerId(), true);
			}
		});
	}

	private String peerId() {
		return mUrl.getText().toString().trim();
	}

	/** Opens the chat with id; bcon also asks the peer to share its screen. */
	void openChat(String id, boolean bcon) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("user", id);
		intent.putExtra("id", id);
		if (bcon) {
			byte[] b = id.getBytes();
			intent.putExtra("ncon", b.length);
			intent.putExtra("bcon", b);
		}
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		nnapi.checkOrg(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		nnapi.close();
	}
}
