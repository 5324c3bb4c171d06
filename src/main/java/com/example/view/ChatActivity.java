package com.example.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nn.screenhelp.MainActivity;
import com.nn.screenhelp.R;
import com.solbevex.inc;
import com.solbevex.nnp2p;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatActivity extends Activity {
	private ListView mListView;
	private Button mBtnSend, mBtnMenu;
	private Button mBtnCon;
	private Button mBtnBack;
	private TextView mBtnRcd;
	private RelativeLayout mBottom;
	public  static screenPaint m_sp;

	private ChatMsgViewAdapter mAdapter;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

	private EditText mEditTextContent;

	private ImageView chatting_mode_btn, volume;
	private LinearLayout del_re;
	private ImageView img1, sc_img1;
	private View rcChat_popup;
	private LinearLayout voice_rcd_hint_rcding,voice_rcd_hint_loading,voice_rcd_hint_tooshort;
	private SoundMeter mSensor;
	private static final int POLL_INTERVAL = 300;
	private boolean isShort = false;
	private boolean btn_voice = false;

	private long startVoiceT, endVoiceT;
	private String voiceName;
	private int flag = 1;

	public static ChatActivity thisId;
	protected static final int ASY_MESSAGE = 0x102;
    
	/**
	 * The disconnect is posted through mHandler so that nnConnect runs on the main thread. The
	 * handler acts only on arg1 == 4.
	 */
	public void AsyClose() {
		Message message = new Message();
		message.what = ASY_MESSAGE;
		message.arg1 = 4;
		message.arg2 = 0;
		mHandler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ASY_MESSAGE:
				if( msg.arg1==4)
					nnp2p.mythis.nnConnect(null, 0); // 断开连接
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 一直隐藏

		// Register this instance before the views are built, so callbacks through MainActivity can
		// reach the chat.
		thisId = this;
		MainActivity.thisId.m_chat = this;
		initView();
		initData();

		txTip = (TextView) findViewById(R.id.info);
		TextView tt = (TextView) findViewById(R.id.btn_txt);
		mBtnCon.setVisibility(View.GONE);
		Intent intent = getIntent();
		mstrNick = intent.getStringExtra("user");
		mstrID = intent.getStringExtra("id");
		int ncon = intent.getIntExtra("ncon", 0);

		if (mstrNick != null)
			tt.setText(mstrNick);
		else
			tt.setText("...");
		if (ncon > 0) {
			byte[] bcon = intent.getByteArrayExtra("bcon");
			if (bcon != null) {
				// nnConnect returning 0 means the connection failed.
				if (nnp2p.mythis.nnConnect(bcon, ncon) == 0)
					onText("连接失败! " + mstrNick);
				else {
					nnp2p.setStartCon();
					onText(mstrNick + ":连接...");
					mBtnCon.setText("<断开连接");
					mBtnCon.setVisibility(View.VISIBLE);
				}
			}
		}
		// InitScreen calls onConnect when a connection already exists, so it must run after the
		// connect attempt above.
		InitScreen(ncon > 0);
		String strt = "?";
		byte[] b = strt.getBytes();
		// The "id" extra must be present, because getBytes is called on mstrID unconditionally.
		// This sends "?" as SEND_MYCHECK to the peer.
		nnp2p.mythis.nnSend(mstrID.getBytes(), b, b.length, inc.SEND_MYCHECK);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity.thisId.m_chat = null;
		Log.d("chat", "onDestroy");
	}

	Intent fullDlg = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == FullShow.FULLDIALOG_CLOSE) {
			fullDlg = null;
			gkbdf = null;
			Log.d("chat", "fullDlg=null");
		} else if (resultCode == FileListActivity.FILE_RESULT_CODE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String sFile = bundle.getString("file");
					if( bMyConnected()){
						onText("选择文件:" + sFile + "\r\n");
						File file = new File(sFile);
						long size = file.length();
						// Message layout: directory with trailing slash, newline, file name, tab,
						// size, newline. For example, "/sdcard/a.txt" of 12 bytes becomes
						// "/sdcard/\na.txt\t12\n". A path with no slash gives an empty directory
						// part, and a missing file reports size 0.
						int pos = sFile.lastIndexOf('/');
						String s = sFile.substring(0, pos + 1);
						s += "\n";
						s += sFile.substring(pos + 1);
						s += '\t';
						s += size;
						s += "\n";
						byte[] b;
						try {
							b = s.getBytes("utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							b = s.getBytes();
						}
						if (b != null) {
							byte[] buser = { 'C',0 };
							nnp2p.mythis.nnSend(buser, b, b.length, 1);
						}
					}
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bret = true;
		// Back first closes the control keyboard. Otherwise, while connected with bReq, it asks to
		// disconnect, and only then does it finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( showHideKeyed() ){
				onInput(false);
			}else{
				if( nnp2p.m_conType >0 && nnp2p.mythis.bReq() ){
					onEsc();
				}
				else{
					finish();
				}
			}
		} else {
			bret = super.onKeyDown(keyCode, event);
		}
		return bret;
	}

	PopMenu m_menu;
	// 初始化view
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnMenu = (Button) findViewById(R.id.right_btn);
		mBtnCon = (Button) findViewById(R.id.btn_con);
		mBtnBack = (Button) findViewById(R.id.btn_txt);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		mSensor = new SoundMeter();
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		// 发送消息
		mBtnSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});

		mBtnRcd.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 断开连接
		mBtnCon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( nnp2p.m_conType >0 ){
						onEsc();
				}
			}
		});

		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mBtnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = getApplicationContext()
						.getSharedPreferences("NNScreen", Context.MODE_PRIVATE);
				int nColor = sp.getInt("color", 1);
				int w = ScaleImageView.dip2px(thisId.getApplicationContext(), 150);
				m_menu.initMenu( bMyConnected(), nnp2p.mythis.bReq(), nColor);
				m_menu.showMenu(ChatActivity.this, v, 20, -20, w, menuClick); // 浮动菜单
			}
		});

	}

	boolean bMyConnected(){
		return nnp2p.m_conType == 2 && nnp2p.mythis.getCurConID().equals(mstrID);
	}
	
	boolean bMyConnectedTo(){
		return nnp2p.m_conType == 2 && nnp2p.mythis.bReq()&& nnp2p.mythis.getCurConID().equals(mstrID);
	}

	public String getid() {
		return mstrID;
	}

	public String getnick() {
		return mstrNick;
	}
	
	AdapterView.OnItemClickListener menuClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0 to 4 are colour depths. They are stored as position+1, so the default of
			// 1 means the first entry. They map to 32, 24, 16, 8 and 4 and are sent at once with
			// nnScreenFrame.
			if (position < 5) {
				// 用户选取的是颜色 
				SharedPreferences sp = getApplicationContext().getSharedPreferences("NNScreen", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("color", position+1);
				editor.commit();
				int nColor = 32;
				if( position == 1 )
					nColor = 24;
				else if( position == 2 )
					nColor = 16;
				else if( position == 3 )
					nColor = 8;
				else if( position == 4 )
					nColor = 4;
				nnp2p.mythis.nnScreenFrame(null, 0, nColor);
			} else {
				// Positions 5 to 7 (file list, full screen, and the code 102 send) need
				// bMyConnectedTo. A connection to this peer without bReq allows only the file
				// list.
				if (bMyConnectedTo() ) {
					if (position == 5) {
						Intent intent = new Intent(ChatActivity.this,FileListActivity.class);
						startActivityForResult(intent, FileListActivity.FILE_REQUEST_CODE);
					} else if (position == 6) {
						showFull(true);
					} else if (position == 7) {
						byte []bytes = {-1,0,0,0};
						nnp2p.mythis.nnSend(null, bytes, 255, 102);
					}
				}
				else if (nnp2p.m_conType == 2 && nnp2p.mythis.getCurConID().equals(mstrID) ){
					if (position == 5) {
						Intent intent = new Intent(ChatActivity.this,FileListActivity.class);
						startActivityForResult(intent, FileListActivity.FILE_REQUEST_CODE);
					}
				}
			}
			m_menu.hideMenu();
		}
	};

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	// 更新麦克状态
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();

			updateDisplay(amp);
			// The poll reposts itself every 300 ms until stop removes it.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	public  void initData() {
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
	}

	String mstrNick;
	String mstrID;

	// 初始化图片
	void InitScreen(boolean bCon) {
		img = (ScaleImageView) findViewById(R.id.imageView1);
		img.bmain = true;
		imgs = (ScaleImageView) findViewById(R.id.images);
		imgs.setVisibility(View.GONE);
		img2 = (SurfaceView) findViewById(R.id.videoview);
		img.startHand();
		img.setScaleX(0.5f);
		img.setScaleY(0.5f);
		img.initvideo(img2); // 初始化视频
		img2.setScaleX(0.0001f);
		img2.setScaleY(0.0001f);
		m_menu = new PopMenu();
		toDefImg();
		if (nnp2p.m_conType != 0) {
			onConnect();
		}
	}

	private TextView txTip;

	static String getString(byte[] bytes) {
		String result = "";
		try {
			// If the charset is unavailable, these helpers return "".
			result = new String(bytes, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
	static String getStringu(byte[] bytes) {
		String result = "";
		try {
			result = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	
	public void onText(String strText) {
		txTip.setText(strText);
		txTip.setVisibility(View.VISIBLE);
	}
	public void onText2(String strUser, String strText, boolean bRecv) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(getDate());
		entity.setName(strUser);
		entity.setMsgType(bRecv);
		entity.setText(strText);
		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}

	public void onConnect() {
		if (nnp2p.m_conType == 0)
			onDisconnect("连接中断");
		else {
			String strcid = nnp2p.mythis.getCurConID();

			// An empty current ID, or this chat's ID, means the connection belongs to this chat.
			// Any other ID disables the buttons here.
			if( strcid.isEmpty() || strcid.equals(mstrID)) {
				mBtnCon.setText("<断开连接");
				mBtnCon.setVisibility(View.VISIBLE);
				// Connected without bReq means this side is the one being viewed. The image
				// shrinks to a 40dp cursor icon instead of showing a remote screen.
				if( nnp2p.m_conType == 2 && !nnp2p.mythis.bReq() ){
					int hnew = ScaleImageView.dip2px(this, 40);
					img.getLayoutParams().height = hnew;
					img.setScaleX(1);
					img.setScaleY(1);
					img.setScaleType(ScaleType.FIT_CENTER);
					img.setImageDrawable(null);
					img.setImageResource(R.drawable.cursor);
					onText("已被连接");
				}else{
					int hnew = ScaleImageView.dip2px(this, 240);
					img.getLayoutParams().height = hnew;
				}
				mBtnCon.setEnabled(true);
				mBtnMenu.setEnabled(true);
			}
			else{
				mBtnCon.setEnabled(false);
				mBtnMenu.setEnabled(false);
			}
		}
	}

	public void onDisconnect(String strText) {
		onInput(false);
		showFull(false);
		mBtnCon.setVisibility(View.GONE);
		mBtnCon.setText("[邀请协助]");
		mBtnCon.setEnabled(true);
		mBtnMenu.setEnabled(true);
		if (m_sp != null) {
			// The last frame stays visible but grayed.
			m_sp.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			img.invalidate();
			m_sp.m_nCx = 1;
		}
		img.onVideo(-1, 0);
		imgs.setVisibility(View.GONE);
		toDefImg();
		onText(strText);
	}

	public void onOffline(String s) {
		onText(s);
		mBtnSend.setEnabled(false);
	}

	public void OnUpdateMsg(int n) {
		// n == 0 is a frame repaint. With the full-screen dialog open, the repaint goes by
		// broadcast, because that dialog draws the frame.
		if (n == 0) {
			if (fullDlg != null) {
				Intent intent = new Intent();
				intent.setAction(FullShow.ACTION_PAINT);
				intent.putExtra("name", "paint");
				sendOrderedBroadcast(intent, null);
			} else {
				img.postInvalidate();
				imgs.postInvalidate();
			}
		} else if (n == 1) {

		} else if (n == 2) {
			if (img.m_bvideo != null) {
				img.setScaleType(ScaleType.FIT_CENTER);
				// The video surface goes back to full scale only once video exists.
				img2.setScaleX(1);
				img2.setScaleY(1);
				img.checkvideo(null);
				img.setbCtrl(true);
			}
		}
	}

	private void send() {
		String contString = mEditTextContent.getText().toString();
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setName("发送");
			entity.setMsgType(false);
			entity.setText(contString);
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mEditTextContent.setText("");

			mListView.setSelection(mListView.getCount() - 1);

			// The limit counts characters, not GBK bytes. The message is already in the list even
			// when it is refused or fails to send.
			if( contString.length() > 1024 ){
				Toast.makeText(getApplicationContext(), "文字不能大于1024字节", Toast.LENGTH_SHORT).show();
			}else{
				byte[] b;
				try {
					b = contString.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					b = contString.getBytes();
				}
				// A nonzero return from nnSend means success, and the tip line is hidden.
				if (nnp2p.mythis.nnSend(mstrID.getBytes(), b, b.length, inc.SEND_MYTEXT) != 0)
					txTip.setVisibility(View.GONE);
				else
					Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar months start at 0. Fields are not zero-padded, so 9:05 shows as "9:5".
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins);

		return sbBuffer.toString();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}

		if (btn_voice) {
			System.out.println("1");
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，含虚拟键positio[1]是y轴
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			// flag is 1 when idle and 2 while recording. ACTION_UP is handled only after a DOWN
			// actually started a recording.
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				System.out.println("2");
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					System.out.println("3");
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShort) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					startVoiceT = System.currentTimeMillis();
					voiceName = startVoiceT + ".amr";
					start(voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
				System.out.println("4");
				mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// Releasing over the cancel area stops recording and deletes the file.
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(Environment.getExternalStorageDirectory() + "/" + voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Duration is truncated to whole seconds, so a 950 ms recording gives 0. It is
					// deleted and the too-short hint shows for 500 ms.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						File file = new File(Environment.getExternalStorageDirectory() + "/" + voiceName);
						if (file.exists()) {
							file.delete();
						}
						// isShort stops the delayed 300 ms switch from the loading hint to the
						// recording hint from firing over the too-short hint.
						isShort = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShort = false;
							}

						}, 500);
						return false;
					}

					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setDate(getDate());
					entity.setName("自己");
					entity.setMsgType(false);
					entity.setTime(time + "\"");
					entity.setText(voiceName);
					mDataArrays.add(entity);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);

					rcChat_popup.setVisibility(View.GONE);

				}

			}
			// Moving above the record button shows the cancel area. It is highlighted and animated
			// only while the pointer is inside it.
			if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
				System.out.println("5");
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + del_re.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {
					del_re
							.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {

				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}

	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Callbacks are removed before the meter stops, so no queued poll reads a stopped meter.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);

	}

	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated toward zero, and each pair of integer levels shares one
		// image. For example, 5.8 becomes 5 and shows amp3. Any value of 12 or more, or below 0,
		// falls to amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;

		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;

		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;

		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	public ScaleImageView img;
	ScaleImageView imgs;
	SurfaceView img2;

	void checkImgs(boolean bs) {
		// The second view shows the frame only when requested, with no video and with this chat in
		// control. Every other case clears and hides it.
		if (bs && img.m_bvideo == null) {
			if (bMyConnectedTo() ) {
				imgs.setVisibility(View.VISIBLE);
				imgs.setImageDrawable(m_sp);
				imgs.postInvalidate();
			}
		} else {
			imgs.setImageDrawable(null);
			imgs.setVisibility(View.GONE);
		}
	}

	KeyboardUtil gkbd;
	KeyboardUtil gkbdf;

	void onMouseDesc(String s){
	}

	public void onImgClick() {
		// Taps are ignored while the full-screen dialog is open.
		if (fullDlg == null) {
			if( bMyConnectedTo() && !showHideKeyed() )
				onInput(true);
			txTip.setVisibility(View.GONE);
		}
	}

	public void onMouseDown(int px, int py) {
		if( bMyConnectedTo()){
			// Coordinates are packed as (py << 16) | px. For example, px=100 and py=50 give
			// 0x00320064. px must fit in 16 bits and be non-negative, or it spills into the y
			// half. Codes 200 to 205 are move, down, up, double click, right click and scroll.
			nnp2p.mythis.nnSend(null, null, (py << 16) | px, 201);
		}
	}
	public void onMouseMove(int px, int py) {
		if( bMyConnectedTo()){
			// The local cursor moves first, so the repaint below draws it at the new spot.
			if (m_sp != null) {
				m_sp.mx = px;
				m_sp.my = py;
			}
			byte [] bytes = {1,0,0,0};
			nnp2p.mythis.nnSend(null, bytes, (py << 16) | px, 200);

			if (fullDlg != null) {
				Intent intent = new Intent();
				intent.setAction(FullShow.ACTION_PAINT);
				intent.putExtra("name", "paint");
				sendOrderedBroadcast(intent, null);
			} else {
				img.postInvalidate();
			}
		}
	}

	public void onDoubleClick(int px, int py) {
		if( bMyConnectedTo()){
			nnp2p.mythis.nnSend(null, null, (py << 16) | px, 203);
		}
	}
	public void onRightClick(int px, int py) {
		if( bMyConnectedTo()){
			nnp2p.mythis.nnSend(null, null, (py << 16) | px, 204);
		}
	}



	public void onMouseUp(int px, int py) {
		if( bMyConnectedTo()){
			nnp2p.mythis.nnSend(null, null, (py << 16) | px, 202);
		}
	}
	public void onScroll(int px, int py) {
		if( bMyConnectedTo()){
			nnp2p.mythis.nnSend(null, null, (py << 16) | px, 205);
		}
	}
	
	KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Enter goes out as character 13 and delete as character 8.
			if (primaryCode == Keyboard.KEYCODE_DONE) { // enter key 按下键时调用
				bChar(13);
				onMouseDesc("回车");
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) { // 删除键
				bChar(8);
				onMouseDesc("删除");
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) { // 大小写切换
				// While gkbdf is set it receives shift and number-mode changes; otherwise gkbd
				// does. onActivityResult clears gkbdf when the full-screen dialog closes.
				if (gkbdf != null)
					gkbdf.onChangeShift();
				else
					gkbd.onChangeShift();
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) { // 数字键盘切换
				if (gkbdf != null)
					gkbdf.onChangeNum();
				else
					gkbd.onChangeNum();
			} else if (primaryCode == 57419) { // 左
				// The second argument packs a count of 1 in the low bits and the scan value from
				// bit 16 up. The matching key-up uses the same value with 0xC000 in the upper
				// half.
				bKeyDown(37, (0x14B <<16)|1 );
				bKeyUp(37, (0xC14B <<16)|1 );
				onMouseDesc("向左");
			} else if (primaryCode == 57421) { // 右
				bKeyDown(39, (0x14D <<16)|1);
				bKeyUp(39, (0xC14D <<16)|1 );
				onMouseDesc("向右");
			} else if (primaryCode == 57418) { // 上
				bKeyDown(38, (0x148<<16)|1);
				bKeyUp(38, (0xC148<<16)|1 );
				onMouseDesc("向上");
			} else if (primaryCode == 57420) { // 下
				bKeyDown(40, (0x150<<16)|1);
				bKeyUp(40, (0xC150<<16)|1 );
				onMouseDesc("向下");
			} else if (primaryCode == 57422) { // tab
				bChar(9);
				onMouseDesc("Tab");
			} else if (primaryCode == 57423) { // esc
				thisId.bChar(27);
				onMouseDesc("Esc");
			} else if (primaryCode == 57424) {
				// This only arms the ctrl flag. The next bChar sends it and then clears it.
				mbctrlClick = true;
				onMouseDesc("ctrl ");
			} else if (primaryCode == 57425) { // win
				bKeyDown('[',(0x15B<<16)|1);
				bKeyUp('[',(0xC15B<<16)|1 );
				onMouseDesc("win");
			} else if (primaryCode == 57426) { // home
				bKeyDown(36,(0x147<<16)|1);
				bKeyUp(36,(0xC147<<16)|1 );
				onMouseDesc("home");
			} else if (primaryCode == 57427) { // page up
				bKeyDown(33,(0x149<<16)|1);
				bKeyUp(33,(0xC149<<16)|1 );
				onMouseDesc("page up");
			} else if (primaryCode == 57428) { // page down
				bKeyDown(34,(0x151<<16)|1);
				bKeyUp(34,(0xC151<<16)|1 );
				onMouseDesc("page down");
			} else if (primaryCode == 57429) { // end
				bKeyDown(35,(0x14F<<16)|1);
				bKeyUp(35,(0xC14F<<16)|1 );
				onMouseDesc("end");
			} else if (primaryCode == 57430) { 
				bKeyDown(0xC0,(0x29<<16)|1);
				bKeyUp(0xC0,(0xC029<<16)|1 );
				onMouseDesc("`");
			} else if (primaryCode == 57431) { 
				// Scroll reuses the packed coordinate, with px carrying the direction: 0 for up
				// and 1 for down.
				onScroll(0, 0);
				onMouseDesc("上滚动");
			} else if (primaryCode == 57432) { 
				onScroll(1, 0);
				onMouseDesc("下滚动");
			} else if (primaryCode >= 57112 && primaryCode <= 57123) { // f1 -f12
				// code runs from 0 to 11 for F1 to F12. The key value is 0x70+code and the scan
				// value is code+59 in bits 16 and up. For F5, primaryCode 57116 gives code 4, key
				// 0x74, and down flags 0x003F0001. The up flags carry 0xC000 in the upper half,
				// which makes the int negative; only its bit pattern matters.
				int code = primaryCode - 57112;
				bKeyDown(code + 0x70,(((code+59)&0xff) <<16)|1);
				bKeyUp(code + 0x70,((0xC000|((code+59)&0xff)) <<16)|1 );
				onMouseDesc("F"+(code+1));
			} else {
				// Every other code is sent as a character value through bChar.
				bChar(primaryCode);

				onMouseDesc(Character.toString((char) primaryCode));
			}
		}

	};

	int mtvheight = 0;

	boolean mbctrlClick = false;

	boolean showHideKeyed(){
		// The on-screen keyboard counts as shown exactly when gkbd is non-null.
		return gkbd != null;
	}
	
	void showHideKey(boolean bShow) {
		// Any keyboard show or hide drops a pending ctrl press.
		mbctrlClick = false;
		// No keyboard is created while video is active. A second show request with gkbd already
		// set does nothing.
		if (bShow && img.m_bvideo == null ) {
			if (gkbd == null) {
				gkbd = new KeyboardUtil(R.id.keyboard_view, thisId, thisId,listener);
				gkbd.showKeyboard();
			}
		} else if( gkbd != null )
		{
				gkbd.hideKeyboard();
			gkbd = null;
		}
	}

	void onEsc(){
		String strcid = nnp2p.mythis.getCurConID();
		// The dialog only confirms; the disconnect itself is nnConnect(null, 0).
		if( nnp2p.m_conType > 0 && strcid.isEmpty() || strcid.equals(mstrID) ){
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher).setTitle("系统提示")
			.setMessage("是否断开远程连接？")
			.setPositiveButton("断开",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) 
						{
							nnp2p.mythis.nnConnect(null, 0);
						}

					}).setNegativeButton("取消", null)
			.show();
		}
	}
	
	void onInput(boolean bInput) {
		if( bInput ) {
			if( !showHideKeyed()){
				// Control requires connection type 2.
				if (nnp2p.m_conType != 2) // 如果未连接
					Toast.makeText(getApplicationContext(), "请先点击对方ID号连接屏幕", Toast.LENGTH_SHORT).show();
				else  {
					showHideKey(true);
					img.setbCtrl(true);
					onMouseDesc("允许控制远程屏幕");
				}
			}
		}
		else{
			if (img.mbCtrl) {
				img.setbCtrl(false);
				onMouseDesc("停止远程控制");
			}
			if( showHideKeyed() ) {
				showHideKey(false);
			}
		}
	}
	
	public void OpenKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 显示
	}
	
	public void bKeyDown(int keyCode, int flags) {

		if( bMyConnectedTo()){
			byte bytes[]=new byte[4];
			inc.long2byte(bytes, 0, flags);
			nnp2p.mythis.nnSend(null, bytes, keyCode, 100);
		}
	}

	public void bKeyUp(int keyCode, int flags) {

		if( bMyConnectedTo()){
			byte bytes[]=new byte[4];
			inc.long2byte(bytes, 0, flags);
			nnp2p.mythis.nnSend(null, bytes, keyCode, 101);
		}
	}

	public void bChar(int keyCode) {

		if( bMyConnectedTo()){
			byte bytes[]=new byte[4];
			// Byte 0 carries the ctrl flag for this one character. Clearing it right after the
			// send keeps ctrl from sticking to later keys.
			bytes[0] = (byte) (mbctrlClick ? 1 : 0);
			bytes[1]=0;
			bytes[2]=0;
			bytes[3]=0;
			mbctrlClick = false;
			nnp2p.mythis.nnSend(null, bytes, keyCode, 102);
		}
	}

	public static Bitmap m_bmpCap;
	int m_bsize2 = 0;
	void toDefImg() {
		// A 0dp height collapses the preview while idle.
		int hnew = ScaleImageView.dip2px(this, 0);
		img.getLayoutParams().height = hnew;
		img.setScaleX(0.5f);
		img.setScaleY(0.5f);
		img.setScaleType(ScaleType.FIT_CENTER);
		img.setImageDrawable(null);
		img.setImageResource(R.drawable.ic_launcher2);
		img.clearVideo(true);
		imgs.setImageDrawable(null);
		imgs.setVisibility(View.GONE);
		// The surface is scaled to almost nothing rather than hidden, so it stays in the layout.
		img2.setScaleX(0.0001f);
		img2.setScaleY(0.0001f);
	}
	
	void showFull(boolean bf) {
		if (bf) {
			// Full screen is refused in video mode. The same intent is reused until the dialog
			// reports it has closed.
			if (img.m_bvideo == null ) {
				if (fullDlg == null) {
					fullDlg = new Intent(this, FullShow.class);
				}
				startActivityForResult(fullDlg, FullShow.FULLDIALOG_START);
				Log.d("chat", "show full");
			} else 
				Toast.makeText(getApplicationContext(), "视频模式下暂不支持全屏", Toast.LENGTH_SHORT).show();
		} else {
			RelativeLayout lb = (RelativeLayout) findViewById(R.id.ll_bottom);
			// If the top and bottom bars were hidden, restore them first. Only when they are
			// already visible does a call close the full-screen dialog by broadcast.
			if (lb.getVisibility() != View.VISIBLE) {
				RelativeLayout lt = (RelativeLayout) findViewById(R.id.ll_top);
				lt.setVisibility(View.VISIBLE);
				lb.setVisibility(View.VISIBLE);
				m_bsize2 = 1;
			} else {
				if (fullDlg != null) {
					Intent intent = new Intent();
					intent.setAction(FullShow.ACTION_CLOSE);
					intent.putExtra("name", "paint");
					sendOrderedBroadcast(intent, null);
					fullDlg = null;
					Log.d("chat", "post close");
				}
			}
		}
	}

	public Bitmap StartDecode(int nCx, int nCy) {
		// Compare against the previous frame's size before m_sp is replaced. On the first frame,
		// or when the size changes (for example 1920x1080 followed by 1280x720), the view scale is
		// reset to 1. onDisconnect sets m_nCx to 1, so the first frame after a reconnect always
		// counts as a size change.
		boolean bs = m_sp == null || (m_sp.m_nCx != nCx || m_sp.m_nCy != nCy);
		// A new bitmap and drawable are built on every call, and the caller decodes into the
		// returned bitmap.
		m_bmpCap = Bitmap.createBitmap(nCx, nCy, Config.ARGB_8888);
		m_sp = new screenPaint(m_bmpCap, BitmapFactory.decodeResource(getResources(), R.drawable.cursor));
		m_sp.m_nCx = nCx;
		m_sp.m_nCy = nCy;
		if (bs) {
			img.setScaleX(1);
			img.setScaleY(1);
		}
		img.setImageDrawable(m_sp);
		int ncolor = getApplicationContext().getSharedPreferences("NNScreen", Context.MODE_PRIVATE).getInt("color", 1);
		// The stored colour value is the menu position plus 1, so 2 is the entry that requests 24
		// from nnScreenFrame. Only that setting keeps an active video overlay; every other value
		// clears video and switches to MATRIX scaling.
		if( ncolor != 2 )
		{
			if( img.m_bvideo != null ){
				img.clearVideo(true);
				img2.setScaleX(0.0001f);
				img2.setScaleY(0.0001f);
			}
			img.setScaleType(ScaleType.MATRIX);
		}
		showFull(false);
		return m_bmpCap;
	}
}
