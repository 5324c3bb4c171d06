/*
 * Lets the user browse external storage, pick a non-empty file and return its full path to the
 * caller as the "file" extra. initData lists a directory's children, sorts them with directories
 * first and then by name, and builds a new adapter each time. Tapping a directory opens it, and
 * tapping a file records its name, its size and the directory it was listed in. The path text view
 * also holds the current directory: the back button reads it to find the parent, and confirm falls
 * back to it when no file was picked. Confirm sets FILE_RESULT_CODE with the path and finishes,
 * while cancel finishes without setting a result.
 */
package com.example.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nn.screenhelp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileListActivity extends Activity {	
	public static final int FILE_REQUEST_CODE =102;
	/**
	 * Result code passed to setResult, together with the path intent, when confirm is pressed.
	 */
	public static final int FILE_RESULT_CODE = 101;
	private ListView mFileList;
	private Button mBtnOK;
	private Button mBtnCancel;
	private Button mBtnBack;
	private TextView mPathText;
	private TextView mFileSelected;
	private TextView mFileSize;
	/**
	 * A new adapter replaces this one on every initData call, so a row click always indexes the
	 * list currently shown.
	 */
	private FilelistAdapter mFileAdapter;  
	// the directory that the selected file was picked in
	private String mSelectedDir = null;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
		InitLayoutView();
	}
	
	private void InitLayoutView(){
		mFileList = (ListView)findViewById(R.id.file_list);
		mPathText = (TextView)findViewById(R.id.file_path);
		mFileSelected = (TextView)findViewById(R.id.tv_selectfile);
		mFileSize = (TextView)findViewById(R.id.tv_selectsize);
		mBtnOK = (Button)findViewById(R.id.btn_confirm);
		mBtnCancel = (Button)findViewById(R.id.btn_cancel);
		mBtnBack = (Button)findViewById(R.id.btn_back);	
		
		BtnEventListener btnListener = new BtnEventListener();
		mBtnOK.setOnClickListener(btnListener);
		mBtnCancel.setOnClickListener(btnListener);
		mBtnBack.setOnClickListener(btnListener);
		
		// Browsing starts at the external storage root, whose path initData also shows.
		File mPath = Environment.getExternalStorageDirectory();
		initData(mPath);
		
		mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {			
				// position indexes the adapter's sorted list, so directories come first.
				File mItemFile = (File)mFileAdapter.getItem(position);
				if(mItemFile.isDirectory()){				
					mPathText.setText(mItemFile.getAbsolutePath());
					initData(mItemFile);
				} else {
					// Zero-length files are ignored, so the selected name, directory and size keep
					// their earlier values.
					if(mItemFile.length()>0){
						mFileSelected.setText(mItemFile.getName());
						// The path text holds the directory being listed when the tap happens, so
						// this fixes the file's directory even if the user browses elsewhere
						// before confirming.
						mSelectedDir = mPathText.getText().toString();
						mFileSize.setText(mItemFile.length()+" Byts");
					}						
				}
			}
		});
	}
	
	/**
	 * Shows mFile's path and replaces the list with its children. listFiles gives null for an
	 * unreadable path or a non-directory, and that case and an empty directory both give an empty
	 * list.
	 */
	private void initData(File mFile){
		mPathText.setText(mFile.getAbsolutePath());
		ArrayList<File> mFileArray = new ArrayList<File>();
		File[] files1 = mFile.listFiles();
		if( (files1!=null) && (files1.length>0)){	
			for (File file : files1) {  
				mFileArray.add(file);  					
	        }  
		}		
		// Directories first, then by name
		Collections.sort(mFileArray,new Comparator<File>(){

			@Override
			public int compare(File lhs, File rhs) {
				// Example: a folder "b" sorts before a file "a". Two files "B" and "a" compare
				// case-sensitively, so "B" (66) comes before "a" (97).
				if(lhs.isDirectory() && rhs.isFile())
                    return -1;  
                else if(lhs.isFile() && rhs.isDirectory())  
                    return 1;  
                else  
                    return lhs.getName().compareTo(rhs.getName()); 
			}
			
		});
		mFileAdapter = new FilelistAdapter(FileListActivity.this,mFileArray);
		mFileList.setAdapter(mFileAdapter);  
	}
	
	private class FilelistAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<File> files;
		private LayoutInflater mInflater;
		
		public FilelistAdapter(Context context,ArrayList<File> files) {  
            this.context = context;  
            this.files = files;
            this.mInflater = LayoutInflater.from(this.context);
        }
		
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Reused rows already carry a holder from when they were first inflated, so only new
			// rows are inflated and have their child views looked up.
			if( null == convertView){
				viewholder = new ViewHolder();    
				convertView = mInflater.inflate(R.layout.filelistitem, null);    
                convertView.setTag(viewholder);                
			    viewholder.title = (TextView) convertView.findViewById(R.id.file_title);					
				viewholder.img = (ImageView) convertView.findViewById(R.id.filedialogitem_img);
			} else {
				viewholder = (ViewHolder)convertView.getTag();
			}
						
			File mFileTemp = (File)getItem(position);
			String fname = mFileTemp.getName();
			viewholder.title.setText(fname);
			// Both branches set the colour and the icon, so a reused row never keeps the previous
			// item's styling.
			if(mFileTemp.isDirectory()){
				viewholder.title.setTextColor(Color.RED);
				viewholder.img.setImageResource(R.drawable.fold);
			} else {
				viewholder.title.setTextColor(Color.BLACK);
				viewholder.img.setImageResource(R.drawable.files);
			}
			return convertView;
		}
		
		class ViewHolder{     
		    private TextView title;     
		    private ImageView img;     
		}   
	}
	
	private class BtnEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {	
			switch(v.getId()){
			case R.id.btn_confirm:
				Intent intent = new Intent(FileListActivity.this,ChatActivity.class);
				Bundle bundle = new Bundle();
				// The path is the directory the last selected file was picked in plus "/" plus its
				// name; with no selection, the directory shown in the path text plus "/".
				bundle.putString("file", (mSelectedDir != null ? mSelectedDir : mPathText.getText().toString())+"/"+mFileSelected.getText().toString());
				intent.putExtras(bundle);
				setResult(FILE_RESULT_CODE, intent);	
				finish();
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_back:
				// The current directory is read back from the path text, so back goes up from
				// whatever is shown. At the filesystem root getParent is null and nothing changes.
				File mFile = new File(mPathText.getText().toString());
				if(mFile.getParent()!=null){
					File parent = mFile.getParentFile();
					initData(parent);
				}
				break;
			default:break;
			}
		}
	}
}
