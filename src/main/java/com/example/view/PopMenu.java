/*
 * Builds and shows a popup list menu. initMenu fills listSize with five quality and colour
 * options, adds a send-file entry when bcon is set and, when bReq is also set, adds full-screen
 * and Ctrl+Alt+Del entries; it also records which option is selected. showMenu inflates the list,
 * binds MyAdapter over listSize and shows it in a PopupWindow anchored to a view, which closes on
 * an outside touch or on hideMenu. initMenu must run before showMenu, because the adapter reads
 * listSize and listSize stays null until initMenu sets it. Item clicks reach the caller's listener
 * with the row position, and what that position means depends on which optional entries were
 * added.
 */
package com.example.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nn.screenhelp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopMenu {
	private ListView menulistLeft;
	private View layoutLeft;
	private PopupWindow popLeft;
	private List<Map<String, String>> listSize;
	/**
	 * 1-based number of the selected option among the first five rows, so 1 means the first row.
	 */
	int mnColorSel=1;
	
	public void initMenu(boolean bcon,boolean bReq,int nColor){
		  listSize = new ArrayList<Map<String,String>>();
		  Map<String, String> mapTemp = new HashMap<String, String>();  
		  mapTemp.put("item", "   较高质量");  
		  listSize.add(mapTemp);
		  
		  mapTemp = new HashMap<String, String>();  
		  mapTemp.put("item", "   视频模式");  
		  listSize.add(mapTemp); 		  
		  
		  mapTemp = new HashMap<String, String>();  
		  mapTemp.put("item", "   较低带宽");  
		  listSize.add(mapTemp); 
		  
		  mapTemp = new HashMap<String, String>();  
		  mapTemp.put("item", "   8位色");  
		  listSize.add(mapTemp);
		  
		  mapTemp = new HashMap<String, String>();  
		  mapTemp.put("item", "   4位色");  
		  listSize.add(mapTemp);
		  
		  if(bcon){
			  mapTemp = new HashMap<String, String>();  
			  mapTemp.put("item", " 发送文件");  
			  listSize.add(mapTemp);
			  
			  if(bReq){
				  mapTemp = new HashMap<String, String>();  
				  mapTemp.put("item", "   全屏");  
				  listSize.add(mapTemp);
				  
				  mapTemp = new HashMap<String, String>();  
				  mapTemp.put("item", "发送Ctrl+Alt+Del");  
				  listSize.add(mapTemp);
			  }
		  }
		  
		  // nColor is stored as given, and only values 1 to 5 match a row and get marked.
		  mnColorSel=nColor;
	}
	
	public final class ViewHolder   
    {   
        public TextView titleText;   
    }    
	
	public class MyAdapter extends BaseAdapter   
    {
	    private int menuType = -1;
	    private int color2 = -1;
	    private LayoutInflater mInflater;
	    public MyAdapter(Context context,int nType) {   
	    	menuType = nType;
	        mInflater = LayoutInflater.from(context);
	    }   
	   
	    public int getCount()   
	    {   
	        return listSize.size();    
	    }   
	   
	    public Object getItem(int arg0)   
	    {   
	        return listSize.get(arg0);    
	    }   
	   
	    public long getItemId(int arg0)   
	    {   
	        return arg0;    
	    }   
	    
	    
		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			ViewHolder holder;    
		    if(v == null) {    
		        holder = new ViewHolder();      
		        v=mInflater.inflate(R.layout.pop_menuitem, null);    
		        holder.titleText = (TextView) v.findViewById(R.id.menuitem);
		        
		        v.setTag(holder);               

		    } else  {     
		        holder = (ViewHolder)v.getTag();    
		    }  
		    
			Map<String, String> list=listSize.get(position);
		    String sizeText=list.get("item");
		    
		    // Row 7 exists only when both bcon and bReq were set; it is the last row and is drawn
		    // on dark grey.
		    if(position==7){
		    	v.setBackgroundColor(0xff696969);//深灰色
		    }else if(position<5){
		    	// Mark the currently selected quality/colour option
	        	if(mnColorSel == position+1){
	        		v.setBackgroundColor(0xff505080);	    		
	        		sizeText += "  √";
	        	}
	        	else{	
	        		v.setBackgroundColor(0x00000000);
	        	}
		    }

		    holder.titleText.setText(sizeText);    
			return v;
		}
		
		public void setMenuType(int nType){
			 menuType = nType;
		}    
    } 
	
	public void hideMenu(){
		// Does nothing when the menu was never shown or is already closed.
		if( popLeft!=null && popLeft.isShowing() )
			popLeft.dismiss();
	}
	public void showMenu(Activity ct,View view,int x,int y,int w,AdapterView.OnItemClickListener listen){
		
		layoutLeft = ct.getLayoutInflater().inflate(R.layout.pop_menulist, null);
		menulistLeft = (ListView)layoutLeft.findViewById(R.id.menulist);
		MyAdapter listAdapter = new MyAdapter(ct,mnColorSel); 
		menulistLeft.setAdapter(listAdapter); 
		menulistLeft.setOnItemClickListener(listen);
        
        // Each call builds a new list and popup; the width is w and the height wraps the rows.
        popLeft = new PopupWindow(layoutLeft, w, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(0);
        popLeft.setBackgroundDrawable(cd);
        popLeft.setAnimationStyle(R.style.PopupAnimation);
        popLeft.update();
        popLeft.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); 
        popLeft.setTouchable(true);
        popLeft.setOutsideTouchable(true);
        popLeft.setFocusable(true);
        // The x offset x-w+20 moves the popup left by its width less 20 pixels. For example, x 300
        // and w 200 place it 120 pixels right of the anchor's left edge.
        popLeft.showAsDropDown(view, x-w+20, y);
        
        popLeft.setTouchInterceptor(new View.OnTouchListener()   
        {   
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bConsume = false;
				// Outside touches close the popup and are consumed, while other touches reach the
				// list as usual.
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					popLeft.dismiss(); 
					bConsume = true;
				}
				return bConsume;
			}       						
        });
	}
}
