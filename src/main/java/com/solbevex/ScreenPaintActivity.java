/*
 * Shows a full-screen ScreenPaintView sized to the display and lets other components change its
 * pen through broadcasts. onCreate registers the receiver and asks nnp2p.mythis.StartScreen to
 * begin; if that returns false, it brings MainActivity to the front and finishes. A result
 * arriving in onActivityResult is passed on to nnp2p.mythis, and the activity then closes. On
 * destroy it sends an ordered paintclose broadcast and unregisters its receiver.
 */
package com.solbevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nn.screenhelp.MainActivity;

import java.util.List;
import java.util.Map;

public class ScreenPaintActivity  extends Activity
{
	public  static final String ACTION_PAINTOPEN="com.nn.screendoc.paintopen";  
	private ScreenPaintView tuyaView = null;											// 图形
	private List<Map<String, String>> listLeft,listSize;							// 画笔集合
	private ListView menulistLeft;
	private PopupWindow popLeft;													// 标签栏
	public ButtonBroadcastReceiver bReceiver;
	Context context;
	int[] colorArr;
	private View  layoutLeft;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;	

        DisplayMetrics dm=new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);

		tuyaView = new ScreenPaintView(ScreenPaintActivity.this,dm.widthPixels,dm.heightPixels);		// 画图
		setContentView(tuyaView);												// 设置该Activity的View

		// The receiver uses only indexes 2 to 4, which are red, green and blue.
		colorArr = new int[] { Color.BLACK, Color.WHITE, Color.RED,Color.GREEN,Color.BLUE};	// 颜色数组

	    bReceiver=new ButtonBroadcastReceiver();
	    IntentFilter intentFilter = new IntentFilter();  
	    intentFilter.addAction(ACTION_PAINTOPEN);
	    this.registerReceiver(bReceiver, intentFilter);
	    if(!nnp2p.mythis.StartScreen(ScreenPaintActivity.this)){
		   Intent intent=new Intent(nnp2p.mainAct, MainActivity.class); 
		   intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		   startActivity(intent);
		   finish();
		}
		
	}
	void toBack(){
		 moveTaskToBack(false);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data);  
	    nnp2p.mythis.onActivityResult(requestCode, resultCode, data);					// 回调
	    // Any result, whatever its request code, closes the activity after it has been passed on.
	    finish();	    
	}     
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the activity instead of taking the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	void onExit(){

		finish();
	}
	
	@Override
	public void onDestroy() {  
		  Intent intent = new Intent();  
	      intent.setAction("com.nn.screendoc.paintclose");  
	      intent.putExtra("name","paint" );  
	      // Sent before the receiver is unregistered, with the name extra set to paint to mark the
	      // sender.
	      sendOrderedBroadcast(intent, null);  
	      if(bReceiver!=null)unregisterReceiver(bReceiver);
	      
		  super.onDestroy();
	}	
	

	
	/**
	 * Maps the name extra of a paintopen broadcast to a pen change: t1 to t3 set red, green or
	 * blue, t4 to t6 set width 1, 4 or 8, and t7 clears the view. paint and unknown names change
	 * nothing, and every received action is logged.
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver   
	{  
	    @Override  
	    public void onReceive(Context context, Intent intent)   
	    {  
	        String action = intent.getAction();  
	        if(action.equals(ACTION_PAINTOPEN)){ 
	        	String s=intent.getStringExtra("name");  
	        	if(s.equals("paint")){
	        		
	        	}else if(s.equals("t1")){
	        		tuyaView.setTextColor(colorArr[2]);
	        	}else if(s.equals("t2")){
	        		tuyaView.setTextColor(colorArr[3]);
	        	}else if(s.equals("t3")){
	        		tuyaView.setTextColor(colorArr[4]);
	        	}else if(s.equals("t4")){
	        		tuyaView.setPenWidth(1);
	        	}else if(s.equals("t5")){
	        		tuyaView.setPenWidth(4);
	        	}else if(s.equals("t6")){
	        		tuyaView.setPenWidth(8);
	        	}else if(s.equals("t7")){
	        		tuyaView.clear();
	        	}
	        }
	        Log.d("paint cast",action);   
	    }
	}
}
