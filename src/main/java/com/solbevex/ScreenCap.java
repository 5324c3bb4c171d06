/*
 * Captures the device screen into a video encoder through a MediaProjection virtual display,
 * scaled down to fit one of six preset resolutions. init must run first to get the projection
 * manager. startCap works out the capture size and bitrate, reports them to the nnp2p callback and
 * prepares the encoder. It then either asks the user for capture permission or, when a projection
 * already exists, attaches the virtual display to the encoder's input surface at once.
 * OnActivityok receives the permission result and finishes that attachment if capture is still
 * wanted. m_nStart is the shared started flag that turns repeated startCap and stopCap calls into
 * no-ops.
 */
package com.solbevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import java.nio.ByteBuffer;

public class ScreenCap {
	private static final String TAG = "nnscreencap";
	public static final int PERMISSION_CODE = 1;
	public static final int PERMISSION_APPCODE = 2;
	public double mscale = 1.0d;
	public int mrotation=0;
	public Bitmap mbitmap;
	ImageReader mImageReader;
	
	nnp2p actthis;
	videoEncoder menc;
	private MediaProjectionManager mProjectionManager;  
	private MediaProjection mMediaProjection = null;  //交给管理类的 控制类
	private VirtualDisplay mVirtualDisplay = null;   //虚拟器  Mirroring
	private int mScreenDensity;      
	private Surface mSurface;
	int m_screenWidth,m_screenHeight;
	int m_sOrgWidth,m_sOrgHeight,m_depth,m_pixelformat;
	Image  m_lastImg;
	/**
	 * m_nStart is 1 while capture runs and 0 otherwise; mcolor and msize keep the last startCap
	 * arguments so checkOrg can restart with them.
	 */
	int m_nStart=0,mcolor,msize,mrowstride;
	
	ScreenCap(){}
	public  boolean  init(nnp2p act1,Activity act){
        actthis = act1;
		mProjectionManager = (MediaProjectionManager) act.getSystemService(Context.MEDIA_PROJECTION_SERVICE);// 初始化 控制类
		return  true;
	}
	
    /**
     * Does nothing unless capture is running; otherwise a stop and start rebuilds the encoder and
     * virtual display for the new screen shape.
     */
    public void checkOrg(Activity act){
        if(m_nStart == 0)return;

        //横竖屏不一样
        int org = act.getWindowManager().getDefaultDisplay().getOrientation();
        if(org != mrotation){
            stopCap();
            startCap(mcolor,msize,act);
        }
    }

	/**
	 * 开始捕获屏幕
	 */
	
	public  boolean  startCap(int nColor, int nSize, Activity act){
		// A repeated call while running returns at once without touching the encoder.
		if(m_nStart == 1)return  true;
		mcolor=nColor;msize=nSize;
        m_lastImg = null;
		int nW=640,nH=480;
		int[] nWs= {640,800,1024,1280,1360,1600},nHs={480,600,768,720,768,900};    // 分辨率
		// nSize is clamped to 1..6 to pick a row of the tables, so 0 or a negative value gives
		// 640x480 and anything above 6 gives 1600x900.
		if(nSize-1<0)nSize=1;
		else if(nSize-1>5)nSize=6;
		nW=nWs[nSize-1];nH=nHs[nSize-1];
		DisplayMetrics metrics = new DisplayMetrics();
        Display display =act.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

        m_screenWidth = metrics.widthPixels;
		m_screenHeight = metrics.heightPixels;
        // On API 14 to 16 the raw size is read by reflection; any failure keeps the DisplayMetrics
        // size.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT< 17)try {
			m_screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
			m_screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
		} catch (Exception ignored) {
		}

		 // From API 17 getRealSize replaces the values above; errors are ignored and the earlier
		 // size stays.
		 if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)try {
			 Point realSize = new Point();
			 Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
			 m_screenWidth = realSize.x;
			 m_screenHeight = realSize.y;
		 } catch (Exception ignored) {  
		 }
		m_pixelformat =display.getPixelFormat();
		PixelFormat pixelFormat = new PixelFormat();
		PixelFormat.getPixelFormatInfo(m_pixelformat, pixelFormat);
		m_depth =pixelFormat.bytesPerPixel;
		m_sOrgWidth=m_screenWidth;m_sOrgHeight=m_screenHeight;
		// Shrinks to fit inside nW by nH while keeping the aspect ratio, width first and then
		// height; a 1920x1080 screen with nSize 1 gets width 640 and height 360, which already
		// fits under 480.
		if(m_screenWidth>nW){
			m_screenWidth=nW;m_screenHeight=(m_screenWidth*m_sOrgHeight)/m_sOrgWidth;
		}
		if(m_screenHeight>nH){
			m_screenHeight=nH;m_screenWidth=(m_screenHeight*m_sOrgWidth)/m_sOrgHeight;
		}

		// 让他 是 8 的整数倍
		m_screenWidth +=7;m_screenWidth &=0xFFF8;
		// Adding 7 and then masking with 0xFFF8 rounds up, so a height of 361 becomes 368 while
		// 360 stays 360; the width line above does the same.
		m_screenHeight +=7;m_screenHeight &=0xFFF8;
        // Taken from widths only, after rounding; 1920 over 640 gives 3.0.
        mscale = (double)m_sOrgWidth/m_screenWidth;
		// nColor divided by 4 and clamped to 1..5 scales the bitrate; for 640x360 with nq 1, nbps
		// is 100*1000*1/1120 = 89, and the encoder gets 89*1024.
		int nq=nColor/4;
		if(nq<1){
			nq=1;
		}else if(nq>5){
			nq=5;
		}
		int nbps=100*(m_screenWidth+m_screenHeight)*nq/1120;
		mScreenDensity = metrics.densityDpi;


        // The rotation index is stored for checkOrg and passed on as index times 90 degrees.
        mrotation=display.getRotation();
		//回调
        actthis.onScreenStart(m_screenWidth,m_screenHeight,nbps,mrotation*90,m_depth);

		int nt= MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
		menc =new videoEncoder(actthis);
        menc.mrotation=mrotation;
        menc.prepareEncoder(m_screenWidth,m_screenHeight,nt ,nbps*1024);
		// The encoder's input surface becomes the virtual display's target, so screen frames go
		// straight to the encoder.
		mSurface=menc.mSurface;
        // Set before the permission request so that OnActivityok knows capture is still wanted
        // when the result arrives.
        m_nStart=1;
		if (mMediaProjection == null) {
             Log.d(TAG, "---startActivityForResult");
            // The permission dialog is shown only when sendWait returns true.
            if(actthis.sendWait())
				act.startActivityForResult( mProjectionManager.createScreenCaptureIntent(), PERMISSION_CODE);   // 结果在 onActivityResult 中交给 OnActivityok
		}else{
			mVirtualDisplay = createVirtualDisplay();
			actthis.sendStart();
		}
		return  true;
	}
	
	/**
	* 停止捕获屏幕
	*/
	public  void  stopCap(){
		// Releases only the virtual display and the encoder; the projection stays, so a later
		// startCap can reuse it without asking again until clear ends it.
		if (m_nStart == 0)return;
		m_nStart=0;
		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();//释放
			mVirtualDisplay = null;
	    }
		menc._stop();
	}
	/**
	 * When the encoder reports it can send, the previous image is closed before the latest one is
	 * acquired, so at most one Image is held. Plane 0 is offered as height times row stride bytes.
	 * Any exception is logged, and the result is 0 in every case.
	 */
	public int checkFrame() {
		if(menc.checkSend()){
			 Log.d(TAG, "---可以发送");
			if(m_lastImg!=null){
				m_lastImg.close();
				m_lastImg =null;
			}
			try{
				m_lastImg=mImageReader.acquireLatestImage();
				if (m_lastImg != null){
					Image.Plane[] planes = m_lastImg.getPlanes();
					ByteBuffer bf = planes[0].getBuffer();
					mrowstride=planes[0].getRowStride();
					Log.d(TAG, "---encode frame:" +mrowstride+" pan:"+planes.length);
					menc.offervideoEncoder(bf,m_screenHeight*mrowstride,m_lastImg.getTimestamp());
					// Rewinds the buffer once the encoder has taken it.
					bf.position(0);
				}else{
					Log.d(TAG, "---readFrame no");
				}
			}catch(Exception e){
				Log.d(TAG, "---readFrame err");
				e.printStackTrace();
			}
		}

		return  0;
	}

	/**
	 * Takes the permission result, stores the projection and registers a stop callback; the
	 * display is built only if startCap has run and none exists yet.
	 */
	public  void  OnActivityok( int resultCode, Intent data){
        mMediaProjection =  mProjectionManager.getMediaProjection(resultCode, data);  //得到控制类
        mMediaProjection.registerCallback(new MediaProjectionCallback(), null);// 注册一个停止的回调
          
          if(m_nStart!=0 && mVirtualDisplay==null){
        	  mVirtualDisplay = createVirtualDisplay();//MediaProjection  创建虚拟屏幕（虚拟屏幕  表面 mSurface ）
        	  actthis.sendStart();
          }		  
	}

	/**
	 * Stops and drops the projection, so the next startCap has to ask for permission again.
	 */
	public  void clear(){
		if(mMediaProjection!=null){
			mMediaProjection.stop();
			mMediaProjection=null;
		}
	}

	/**
	 * Mirrors the screen at the scaled size into mSurface, using the density saved by startCap.
	 */
	private VirtualDisplay createVirtualDisplay() {
	    return mMediaProjection.createVirtualDisplay("ScreenSharingnn", m_screenWidth, m_screenHeight, mScreenDensity,
	            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
	}

	/**
	 * Only reports the stop to nnp2p; m_nStart and the virtual display are left as they are.
	 */
	private class MediaProjectionCallback extends MediaProjection.Callback {
	 @Override
	 public void onStop() {
			Log.d(TAG, "MediaProjection.Callback onstop");
			actthis.onScreenStop();
	      
	 }
	}
}
