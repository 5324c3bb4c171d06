/*
 * Shows ChatActivity.m_sp full screen in a ScaleImageView and turns hardware keys into remote
 * input sent through ChatActivity.thisId. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy, so other components can close this screen or make it redraw. Back
 * either hides the on-screen keyboard or opens a dialog that offers to open the keyboard or leave
 * full screen. Leaving sets the result FULLDIALOG_CLOSE with the extra "full" set to "exit". The
 * keyboard built by showHideKey is also stored in ChatActivity.thisId.gkbdf and is cleared there
 * again when it is hidden.
 */
package com.example.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nn.screenhelp.R;

public class FullShow extends Activity {
	ScaleImageView img=null;
	
	public static final int msClose = 1;
	public static final int msPaint = 2;
	
    public ButtonBroadcastReceiver bReceiver = null;
    
	long exitTime = 0;
	public static final String ACTION_PAINT="com.nn.nnscreen.callpaint";
	public static final String ACTION_CLOSE="com.nn.nnscreen.callclose";
	public static final String ACTION_END="com.nn.nnscreen.callend";
	
	public static int FULLDIALOG_START=200;
	public static int FULLDIALOG_CLOSE = 201;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.full);
        img = (ScaleImageView)findViewById(R.id.imageView1);
        img.setImageDrawable(ChatActivity.m_sp);
        img.setbCtrl(true);
 		img.mfull = this;
 		// bReceiver is null on a new instance, so the receiver is registered once per activity;
 		// onDestroy unregisters it.
 		if(bReceiver==null)
 		     initButtonReceiver();
 		
 		img.startHand();
    }  
    
    public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CLOSE);	
		filter.addAction(ACTION_PAINT);
		registerReceiver(bReceiver, filter);
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		if (bReceiver != null)
			unregisterReceiver(bReceiver);
	}
    
    KeyboardUtil gkbd;
    
    /**
     * Show creates a keyboard only when none exists, so repeated calls keep a single instance.
     * Hide makes it invisible and drops the references here and in ChatActivity, so the next show
     * builds a new keyboard and works out its docking edge again.
     */
    void showHideKey(boolean bShow){
		if(bShow){
    		if(gkbd==null){
    			// Put the keyboard on the opposite half from the cursor
    			boolean bTop = (img.m_sp.my > (img.getHeight() / 2));
    			gkbd = new KeyboardUtil(R.id.keyboard_view1,FullShow.this , this,	ChatActivity.thisId.listener);
    			gkbd.showKeyboard();
    			ChatActivity.thisId.gkbdf = gkbd;
    			// One edge rule is added and the other removed so the view is never pinned to both
    			// edges. Example: with a 1000-pixel-high image and the cursor at y 700, bTop is
    			// true and the keyboard docks to the top.
    			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gkbd.keyboardView.getLayoutParams();
				params.addRule(bTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.removeRule(bTop ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
				gkbd.keyboardView.setLayoutParams(params);
    		}
    		// Control mode must stay on, because onKeyDown routes keys only while it is set.
    		img.setbCtrl(true);
    	}	else{
    		if(gkbd!=null){
    			gkbd.hideKeyboard();
    			gkbd =null;
    			ChatActivity.thisId.gkbdf = null;
    		}
    	}
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// The filter lets in only the two registered actions, so action is one of them.
			if(action.equals(ACTION_CLOSE)){
				FullShow.this.finish();
			}else if(action.equals(ACTION_PAINT)){
				if(img!=null)
				   img.invalidate();
			}
		}
	}
		
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
	/**
	 * Reads the display metrics of the context passed in, not of this activity's window.
	 */
	public int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight=dm.heightPixels;
        return screenHeight;
    }
	 
	public int getScreenWidth(Context context) {
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        int screenWidth=dm.widthPixels;
	        return screenWidth;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are captured only while the image view is in control mode; otherwise the platform
		// handles them, so back then finishes the activity as normal.
		if(null!=img && img.mbCtrl){	
			// Back closes an open on-screen keyboard first, and asks what to do only when no
			// keyboard is open.
			if (keyCode == KeyEvent.KEYCODE_BACK)	{
				if(gkbd!=null){
					showHideKey(false);
				}else{
					 AlertDialog.Builder dia=new AlertDialog.Builder(FullShow.this).setIcon(R.drawable.ic_launcher).setTitle("系统提示").setMessage("请选择操作方式！");
					    dia.setNeutralButton("打开键盘", new DialogInterface.OnClickListener() {
			                 @Override         
			                public void onClick(DialogInterface dialog, int which) {
			                	 showHideKey(true);
							}
						});
					    dia.setPositiveButton("退出全屏", new DialogInterface.OnClickListener() {
		                 @Override         
		                public void onClick(DialogInterface dialog, int which) {
					           Intent intent = new Intent(FullShow.this,ChatActivity.class);
					           intent.putExtra("full", "exit");
					           FullShow.this.setResult(FULLDIALOG_CLOSE, intent);
					           FullShow.this.finish();
													
							}
						});
					    dia.setNegativeButton("取消", null);
					    dia.show();		
				}
		    }else if(keyCode==KeyEvent.KEYCODE_ENTER){
		    	// Enter and Delete are sent as the character codes for carriage return (0x0d) and
		    	// backspace (0x08).
		    	ChatActivity.thisId.bChar(0x0d);
		    }else if(keyCode == KeyEvent.KEYCODE_DEL){
		        ChatActivity.thisId.bChar(0x08);
		    }else if( keyCode==KeyEvent.KEYCODE_VOLUME_UP){
		        if(img.m_sp!=null){
		        	ChatActivity.thisId.onMouseDown(img.m_sp.mx, img.m_sp.my);	
		        	ChatActivity.thisId.onMouseUp(img.m_sp.mx, img.m_sp.my);	
		        }
		    }else if( keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
		        if(img.m_sp!=null)
		            ChatActivity.thisId.onRightClick(img.m_sp.mx, img.m_sp.my);
		    }else{
		    	 // getUnicodeChar gives 0 for keys that have no character, and that 0 is still
		    	 // sent.
		    	 ChatActivity.thisId.bChar(event.getUnicodeChar()); //先取按键对应的unicode编码
			}
			// Returning true consumes the key in control mode, so the platform does not act on it
			// as well.
			return true;	
		}else
		    return super.onKeyDown(keyCode, event);			
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
