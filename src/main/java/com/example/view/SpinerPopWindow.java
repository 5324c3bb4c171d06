/*
 * Keeps a list of up to 20 entries, each a map of idc, name and desc strings, shows it in a popup
 * ListView, and saves it as tab-separated lines under the key "list" in the "NNScreen"
 * preferences. The constructor loads m_data before building the adapter, and the adapter reads
 * m_data directly, so list changes need notifyDataSetChanged. addID inserts at the front, trims to
 * the cap, refreshes the view and saves. The caller's click handlers get positions that index
 * m_data, which getText, getID, findID and findNick also use.
 */
package com.example.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nn.screenhelp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description POPwindow弹出窗口
 * 
 */
public class SpinerPopWindow extends PopupWindow
{
	private ListView mListView;

	private LayoutInflater inflater;

	private MyAdapter mAdapter;
	/**
	 * Cap applied both when loading the saved list and when adding an entry.
	 */
	protected static final int MAX_LIST = 20;

	/**
	 * Each map holds String values for "idc", "name" and "desc"; when idc is an integer string it
	 * is only a position number and name is shown, otherwise idc is a nickname shown in its place.
	 */
	public List<HashMap<String, Object>> m_data;
	private Context mContext;

	public SpinerPopWindow(Context context, AdapterView.OnItemClickListener clickListener, AdapterView.OnItemLongClickListener longClickListener)
	{
		super(context);
		// mContext must be set before initData, which opens preferences through it, and initData
		// must run before init, whose adapter reads m_data.
		mContext=context;
		initData();
		inflater = LayoutInflater.from(context);
		init(clickListener,longClickListener);
	}

	private void init(AdapterView.OnItemClickListener clickListener, AdapterView.OnItemLongClickListener longClickListener)
	{
		View view = inflater.inflate(R.layout.spiner_window_layout, null);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);

		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter = new MyAdapter());
		mListView.setOnItemClickListener(clickListener);
		mListView.setOnItemLongClickListener(longClickListener);
	}
    public boolean isInteger(String str) {  
    	// Accepts an optional sign followed by digits: "12" and "-3" match, "ab1" does not.
    	Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");   
        return pattern.matcher(str).matches();     
     } 
    public boolean isNumeric(String str){
    	// Unlike isInteger, requires at least one digit and allows no sign.
    	Pattern pattern = Pattern.compile("[0-9]+");
    	Matcher isNum = pattern.matcher(str);
    	return isNum.matches();
    	}
    public String getCurTime()
    {
		// Two-digit year, then month, day, hour and minute, in the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat ("yy年MM月dd日 HH:mm");       
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
        String str = formatter.format(curDate);   
        return str;	
    }

	public String getText(int n)
	{
	    HashMap<String, Object> obj = m_data.get(n);
	    // Example: {idc="2", name="12345"} gives "12345", while {idc="home", name="12345"} gives
	    // "home".
	    String s=(String) obj.get("idc");
	    if(this.isInteger(s))
	    	s=(String) obj.get("name");
		return s;
	}
	
	public String getID(int n)
	{
	    HashMap<String, Object> obj = m_data.get(n);
	    return (String) obj.get("name");
	}
	
	public void initData()
	{
		m_data=new ArrayList<HashMap<String, Object>>();
		// Each saved line is tab-separated with at least three fields; the first field is not
		// read, field 1 becomes name and field 2 becomes desc.
		SharedPreferences sp = mContext.getSharedPreferences("NNScreen", Context.MODE_PRIVATE);
		String list=sp.getString("list", null);
		if(list != null) 
		{
			String[] sList=list.split("\n");
			int id=1;
			int n=sList.length;
			// Only the first MAX_LIST lines are considered, even if some of them are then skipped.
			if (n>MAX_LIST) n=MAX_LIST;
			for (int i=0;i<n;i++)
			{
				String sv=sList[i];
				if (sv==null)
				 	return;
				HashMap<String, Object> item = new HashMap<String, Object>();
				{
					String[] s=sv.split("\t");
					if ( s.length>=3)
					{
						// idc is renumbered from the line position, and id also advances for
						// skipped lines: lines "a\tA\tx", "bad", "b\tB\ty" yield idc "1" and "3".
						item.put("idc", String.valueOf(id));
						item.put("name", s[1]);
						item.put("desc", s[2]);
						m_data.add(item);
					}			
					id++;
				}
			}
			return;
		}
	}
	public void SaveList()
	{
		SharedPreferences sp = mContext.getSharedPreferences("NNScreen", Context.MODE_PRIVATE);
		SharedPreferences.Editor e=sp.edit();
		String strSave="";
		int n=m_data.size();
		for (int i=0;i<n;i++)
		{
			String s= (String) m_data.get(i).get("name");
			String s2= (String) m_data.get(i).get("desc");
			s+="\t"+s2;
			String s21= (String) m_data.get(i).get("idc");
			// Only entries whose idc is an integer string are written, as idc, name and desc
			// joined by tabs; entries with a nickname in idc are left out of the saved list.
			if (this.isInteger(s21))
				strSave+=s21+"\t"+s+'\n';
		}
		e.putString("list", strSave);
		// commit writes synchronously and replaces the whole stored list.
		e.commit();
	}
	
	/**
	 * Linear search on name; when bSetIdc is non-null the matching entry's idc is overwritten with
	 * it. Returns the position or -1.
	 */
	public int findID(String strid,String bSetIdc)
	{	
		int n=m_data.size();
		for (int i=0;i<n;i++)
		{
			String s= (String) m_data.get(i).get("name");
			if ( s.equals(strid))
			{
				if (bSetIdc!=null)
					m_data.get(i).put("idc", bSetIdc);
				return i;
			}
		}
		return -1;
	}
	public int findNick(String strNick)
	{	
		int n=m_data.size();
		for (int i=0;i<n;i++)
		{
			// Matches on idc, so it finds an entry by nickname or by its position-number string.
			String s= (String) m_data.get(i).get("idc");
			if ( s.equals(strNick))
				return i;
		}
		return -1;
	}
	public boolean addID(String index, String strid,String sText)
	{
		boolean bAdd = false;
		HashMap<String, Object> item;
		// Duplicates are detected by name only; a repeated name shows a toast and returns false.
		int nIndex = findID(strid,null);
		if (nIndex < 0)
		{
			nIndex = 0;
			// New entries go to position 0, so the one at the end is dropped first: with 20
			// entries the last is removed and the list is back at 20 after the insert.
			if (m_data.size()>=MAX_LIST)
			{
				m_data.remove(m_data.size()-1);
				Toast.makeText(mContext, "数量太多，第20条记录被删除", Toast.LENGTH_SHORT).show();
			}
				
			item = new HashMap<String, Object>();
			// A null index defaults idc to "1", and a null sText uses the current time as desc.
			item.put("idc", index==null?String.valueOf(1):index);
			item.put("name", strid);
			if (sText == null)
			{
				sText=this.getCurTime();
				item.put("desc", sText);
			}
			else
				item.put("desc", sText);				
			m_data.add(nIndex, item);
			// The view is refreshed before saving; the method returns true only when an entry was
			// inserted.
			mAdapter.notifyDataSetChanged();
			SaveList();
			bAdd = true;
		}else{
			Toast.makeText(mContext, strid + " 已经在列表中", Toast.LENGTH_SHORT).show();
		}
		return bAdd;
	}
	
	/**
	 * Stores any value in the same preferences file; using the key "list" would replace the saved
	 * entry list.
	 */
	public void saveKey(String strkey,String strdata)
	{
		SharedPreferences sp = mContext.getSharedPreferences("NNScreen", Context.MODE_PRIVATE);
		SharedPreferences.Editor e=sp.edit();
		e.putString(strkey, strdata);
		e.commit();
	}
	
	public String getKey(String strkey)
	{
		SharedPreferences sp = mContext.getSharedPreferences("NNScreen", Context.MODE_PRIVATE);
		// Missing keys give an empty string rather than null.
		return sp.getString(strkey, "");
	}
	
	
	/**
	 * Shows m_data directly, so its count and items follow the list; item ids are just positions.
	 */
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its TextViews cached in a ViewHolder tag
			// only when no view is supplied.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.spiner_item_layout, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> obj = (HashMap<String, Object>) this.getItem(position);
			String s=(String) obj.get("idc");
		    // Same rule as getText: an integer idc shows the name, otherwise the nickname.
		    if(isInteger(s))
		    	s=(String) obj.get("name");
			holder.tvName.setText(s);
			
			s=(String) obj.get("desc");
			if( s!=null)
				holder.tvDesc.setText(s);
			return convertView;
		}
	}

	/**
	 * Caches the two row TextViews so findViewById runs once per inflated row.
	 */
	private class ViewHolder
	{
		private TextView tvName;
		private TextView tvDesc;
	}
}
