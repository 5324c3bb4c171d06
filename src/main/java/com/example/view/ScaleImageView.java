/*
 * An ImageView that pans and pinch-zooms its drawable through the image matrix. When mbCtrl is
 * set, it also turns taps, double taps, long presses and drags into pointer calls on
 * ChatActivity.thisId, using coordinates mapped through the inverse image matrix into drawable
 * space. ACTION_DOWN snapshots the matrix into savedMatrix, and later MOVE events rebuild from
 * that snapshot. DoDrag, TurnToCenter and CollisionTesting clamp or centre the result, and
 * checkvideo keeps an overlaid SurfaceView sized to the scaled image. onVideo drives an H.264
 * MediaCodec that decodes frames from m_bvideo onto that surface.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nn.screenhelp.MainActivity;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ScaleImageView extends ImageView {

	/**
	 * mfull is only tested for null. m_sp is the screenPaint drawable whose m_nCx/m_nCy size and
	 * m_rcClip region the mapping code reads and writes.
	 */
	FullShow mfull = null;
	screenPaint m_sp = null;
	/**
	 * When bmain is set, a still tap calls onImgClick and updateRect publishes the visible region
	 * into m_rcClip.
	 */
	boolean bmain = false;
	boolean mbCtrl;
	int msizevideo;
	/**
	 * Set by startShow so the first pinch builds fixMatrix only once.
	 */
	boolean mbinitshow = false;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until the first ACTION_MOVE sets bChange, each measure pass re-snapshots the matrix and
		// applies a zero drag, so the image is clamped or centred for the new size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(!bChange)
		{
			saveMatrix();
			DoDrag(0,0);
		}
	}

    public ScaleImageView(Context context) {
		super(context);
	}
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// These matrices will be used to scale points of the image
	private Matrix matrix = new Matrix();
	/**
	 * Each move rebuilds from this snapshot, so drag offsets and zoom ratios are absolute from the
	 * gesture start, not cumulative.
	 */
	private Matrix savedMatrix = new Matrix();

	// The touch states the user may be in
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int SCROLL = 3;
	int mode = NONE;
	boolean bChange = false;
	boolean bDown = false;
	// these PointF objects are used to record the point(s) the user is touching
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * oldDist is the finger spacing when the zoom began, and curScale is the current spacing
	 * divided by it.
	 */
	float oldDist = 1f;
	float curScale = 1f;
	private static final short snap = 1;
	// 0 - larger than the view both ways, 1 - fits inside the view, 2 - wider only, 3 - taller only
	private short mCenterType = 0;
	/**
	 * curmtx holds the last matrix settled by TurnToCenter and is the baseline for
	 * CollisionTesting. fixMatrix is the fit-to-view matrix built by startShow.
	 */
	private Matrix curmtx = new Matrix();
	private Matrix fixMatrix = new Matrix();
	/**
	 * Overload for screenPaint: it keeps the reference in m_sp and clears bDown, so no drag button
	 * stays marked pressed across drawables.
	 */
	public void setImageDrawable(screenPaint drawable) {
		bDown = false;
		m_sp = drawable;
		super.setImageDrawable(drawable);
	}
	/**
	 * Posted on ACTION_DOWN after the long-press timeout. nStartRun records what happened since: 1
	 * pending, 2 released, 3 moved, 4 consumed by a double tap or zoom. The long-click handler
	 * acts only on 1.
	 */
	private Runnable mPendingCheckForLongPress = null;
	int nStartRun = 0;
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Euclidean distance of pointers 0 and 1: (0,0) and (30,40) give 50. Needs at least two
		// pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	public void setbCtrl(boolean bCtrl) {
		this.mbCtrl = bCtrl;
	}
	public void startHand() {
		// The null guard installs the listener and runnable only once.
		if (mPendingCheckForLongPress == null) {
			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Inverting maps view pixels to drawable pixels. With scale 2 and translation
					// (10,0), view point (110,50) becomes (50,25).
					getImageMatrix().invert(matrix);
					if(nStartRun == 1 && mbCtrl)
					{
						mfp[0] = clickx;
						mfp[1] = clicky;
						matrix.mapPoints(mfp);
						// Clearing mode makes the following ACTION_UP skip the control-mode drag
						// branch, so no extra click follows the right click.
						mode = NONE;
						ChatActivity.thisId.onMouseMove((int)mfp[0],(int)mfp[1]);
						ChatActivity.thisId.onRightClick((int)mfp[0],(int)mfp[1]);
						ChatActivity.thisId.onMouseDesc("右键");
					}
					return true;
				}
			});
			mPendingCheckForLongPress = new Runnable() {
				@Override
				public void run() {
					performLongClick();
				}
			};
		}
	}

	boolean bMoved = false;
	private boolean checkMouse(int nx,int ny)
	{
		// The hit box around (m_sp.mx, m_sp.my) reaches 20 dp left and up but 40 dp right and
		// down. At density 2 that is 40 px, so x must lie between mx-40 and mx+80.
		if (m_sp != null) {
			int w = ScaleImageView.dip2px(ChatActivity.thisId, 20);
			if(nx > m_sp.mx - w && nx < m_sp.mx + w + w &&
					ny > m_sp.my - w && ny < m_sp.my + w + w)return true;
		}
		return false;
	}
	/**
	 * clickx and clicky hold the ACTION_DOWN point; in SCROLL mode clicky tracks the previous y.
	 * clickTime is the first tap's time, 0 right after a double tap, and 1 after a zoom start.
	 */
	float clickx,clicky;
	long clickTime = 0; 
	/**
	 * Scratch pair reused for every mapping; after onClick it keeps that tap's mapped point.
	 */
	float [] mfp = new float[2];
	private void onClick(MotionEvent event)
	{
		// Sends a full move, down and up at the mapped point, and records the view point in start.
		start.x = mfp[0] = event.getX();
		start.y = mfp[1] = event.getY();
		getImageMatrix().invert(matrix);
		matrix.mapPoints(mfp);
		ChatActivity.thisId.onMouseMove((int)mfp[0],(int)mfp[1]);
		ChatActivity.thisId.onMouseDown((int)mfp[0],(int)mfp[1]);
		ChatActivity.thisId.onMouseUp((int)mfp[0],(int)mfp[1]);	
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for every event, so this view keeps receiving the whole gesture.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				clickx = event.getX();
				clicky = event.getY();
				// Double-tap detection. A first down at t=1000 stores 1000. A still second down at
				// t=1200 is 200 ms later, under 350, so clickTime resets to 0, and break skips the
				// snapshot and the long-press post. ACTION_UP then sees 0.
				if(clickTime == 0)
				{
					clickTime = System.currentTimeMillis();
				}
				else
				{
					long ct = System.currentTimeMillis();
					if(!bMoved && ct - clickTime < 350)
					{
						// second tap of a double tap
						clickTime = 0;
						break;
					}
					else
					{
						clickTime = ct;
					}	
				}
				// The previously posted long-press check is cancelled before a new one is posted.
				if(nStartRun > 0)removeCallbacks(mPendingCheckForLongPress);
				if(clickTime != 0)
				{
					postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
					nStartRun = 1;
				}
				saveMatrix();
				start.set(event.getX(), event.getY());
				bMoved = false;
				// Drags on the imgs view move ChatActivity.thisId.img, so that view's matrix is
				// snapshotted too.
				if(this == ChatActivity.thisId.imgs && getDrawable() != null)
				{
					ChatActivity.thisId.img.saveMatrix();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the zoom; the remaining finger does not resume a
				// drag.
				mode = NONE;
				break;
			case MotionEvent.ACTION_UP:
				// Moving 1 to 2 keeps a long press that fires later from acting, because
				// onLongClick requires 1.
				if(nStartRun == 1)nStartRun = 2;
				if (mbCtrl) {
					if (mode == DRAG) {
						// clickTime 0 means this up ends the second tap of a double tap.
						if(clickTime == 0)
						{
							if(!bMoved)
							{
								nStartRun = 4;
								float nx = event.getX();
								float ny = event.getY();
								float offx =  Math.abs(start.x - nx);
								float offy =  Math.abs(start.y - ny);
								// start still holds the first tap's point, because the second
								// ACTION_DOWN broke out before start.set. In the within-8-px case
								// mfp is not remapped, so the down/up reuses the first tap's
								// mapped point.
								if(offx <= 8 && offy <= 8)
								{
									ChatActivity.thisId.onMouseDesc("双击");
								}
								else
								{
									mfp[0] = nx;
									mfp[1] = ny;
									getImageMatrix().invert(matrix);
									matrix.mapPoints(mfp);
									ChatActivity.thisId.onMouseDesc("连续单击");
									ChatActivity.thisId.onMouseMove((int)mfp[0],(int)mfp[1]);
								}
								ChatActivity.thisId.onMouseDown((int)mfp[0],(int)mfp[1]);
								ChatActivity.thisId.onMouseUp((int)mfp[0],(int)mfp[1]);
							}
							else
							{
								mfp[0] = event.getX();
								mfp[1] = event.getY();
								getImageMatrix().invert(matrix);
								matrix.mapPoints(mfp);
								ChatActivity.thisId.onMouseUp((int)mfp[0],(int)mfp[1]);
								ChatActivity.thisId.onMouseDesc("双击拖动抬起");
							}
						} else if (bMoved) {
							mfp[0] = event.getX();
							mfp[1] = event.getY();
							getImageMatrix().invert(matrix);
							matrix.mapPoints(mfp);
							// bDown tells whether ACTION_MOVE pressed the button (drag) or only
							// moved the cursor (started near it).
							if(bDown)
							{
								bDown = false;
								ChatActivity.thisId.onMouseUp((int)mfp[0],(int)mfp[1]);
								ChatActivity.thisId.onMouseDesc("单击拖动抬起");
							}
							else
							{
								ChatActivity.thisId.onMouseDesc("移动抬起");
							}
						}
						else
						{
							onClick(event);
							ChatActivity.thisId.onMouseDesc("单击");
						}
					}
				}
				else if (mode == DRAG) {
					if (!bMoved) {
						if(bmain)
						{
							ChatActivity.thisId.onImgClick();
						}
						else if(mfull == null && this == ChatActivity.thisId.imgs)
						{
							start.x = (m_sp.m_rcClip.left + m_sp.m_rcClip.right)/2 * getWidth()/m_sp.m_nCx;
							start.y = (m_sp.m_rcClip.top + m_sp.m_rcClip.bottom)/2 * getHeight()/m_sp.m_nCy;
							
							float x = event.getX() - start.x;
							float y = event.getY() - start.y;
							x = ChatActivity.thisId.img.getWidth()*x/getWidth();
							y = ChatActivity.thisId.img.getHeight()*y/getHeight();
							x = x*m_sp.m_nCx/m_sp.m_rcClip.width();
							y = y*m_sp.m_nCy/m_sp.m_rcClip.height();
							ChatActivity.thisId.img.DoDrag(-x,-y);
						}
						if(mbCtrl)
						{
							onClick(event);
						}
					} 
				}
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once set, bChange stops onMeasure from re-centring the image.
				bChange = true;
				if (mode == DRAG) {
					float nx = event.getX();
					float  ny = event.getY();
					boolean bmoveoff = bMoved;
					if(!bMoved)
					{
						// 8 px slop: smaller moves are ignored. The first larger one marks bMoved
						// and sets nStartRun to 3 so the long press no longer acts.
						float offx =  Math.abs(clickx - nx);
						float offy =  Math.abs(clicky - ny);
						if(offx > 8 || offy > 8)
						{
							bMoved = true;
							nStartRun = 3;
						}
						else
						{
							break;
						}
					}
					if (mbCtrl) 
					{
						mfp[0] = nx;
						mfp[1] = ny;
						getImageMatrix().invert(matrix);
						matrix.mapPoints(mfp);
						nx = mfp[0];
						ny = mfp[1];
						// On the first move past the slop, a press starting near the cursor only
						// moves it; otherwise the button is pressed at the down point, starting a
						// drag.
						if(!bmoveoff)
						{
							mfp[0] = clickx;
							mfp[1] = clicky;
							getImageMatrix().invert(matrix);
							matrix.mapPoints(mfp);
							if(checkMouse((int)mfp[0], (int)mfp[1]))
							{
								ChatActivity.thisId.onMouseDesc("移动鼠标");
							}
							else
							{
								ChatActivity.thisId.onMouseMove((int)mfp[0],(int)mfp[1]);
								ChatActivity.thisId.onMouseDown((int)mfp[0],(int)mfp[1]);
								bDown = true;
								ChatActivity.thisId.onMouseDesc("拖动");
							}
						}
						ChatActivity.thisId.onMouseMove((int)nx,(int)ny);
						
					} else {
						// A fitted image (type 1) does not pan with one finger.
						if (mCenterType != 1) {
							float x = event.getX() - start.x;
							float y = event.getY() - start.y;
							// Dragging on imgs pans img the opposite way, scaled as in the tap
							// case.
							if(this == ChatActivity.thisId.imgs)
							{
								x = ChatActivity.thisId.img.getWidth()*x/getWidth();
								y = ChatActivity.thisId.img.getHeight()*y/getHeight();
								x = x*m_sp.m_nCx/m_sp.m_rcClip.width();
								y = y*m_sp.m_nCy/m_sp.m_rcClip.height();
								ChatActivity.thisId.img.DoDrag(-x,-y);
							}
							else
							{
								DoDrag(x, y);
							}
						}
					}
					break;
				} else if (mode == ZOOM) {
					if(event.getPointerCount() >= 2)
					{
						float newDist = spacing(event);
						// Under 10 px spacing is skipped, avoiding huge ratios.
						if(newDist > 10f)
						{
							nStartRun = 4;
							curScale = newDist / oldDist;
							if(!bMoved)
							{
								// Example: oldDist 100 and newDist 130 give 1.3, which commits the
								// zoom. Ratios between 0.8 and 1.2 pan with the first finger
								// instead until one is exceeded.
								if (curScale > 1.2 || curScale < 0.8) {
									bMoved = true;
									if(mbCtrl)ChatActivity.thisId.onMouseDesc("缩放");
								}
							}
							if (bMoved) {
								matrix.set(savedMatrix);
								// Scaling savedMatrix about the starting midpoint keeps the zoom
								// anchored between the fingers.
								matrix.postScale(curScale, curScale, mid.x, mid.y);
								// When CollisionTesting snaps to the fit matrix, the zoom ends for
								// the rest of this gesture.
								if (CollisionTesting(matrix) == true) {
									mode = NONE;
									checkvideo(matrix);
								} else {
									setImageMatrix(matrix);
									TurnToCenter(matrix);
									checkvideo(matrix);
								}
							}
							else
							{
								if(mCenterType != 1)
								{
									float x = event.getX() - start.x;
									float y = event.getY() - start.y;
									DoDrag(x, y);
								}
							}
						}
					}
					break;
				}
				else
				if (mode == SCROLL) {
					// Each move reports direction against the previous y: 1 when the finger moved
					// up.
					float y = event.getY( 0 );
					ChatActivity.thisId.onScroll(y < clicky ? 1 : 0,0);
					ChatActivity.thisId.onMouseDesc(y < clicky ? "上滚动":"下滚动");
					clicky = y;
				}
				// falls through: a move with two pointers outside a drag or zoom starts a zoom
			case MotionEvent.ACTION_POINTER_DOWN:
				// The imgs view never zooms.
				if(this == ChatActivity.thisId.imgs)break;
				// with no image yet there is nothing to zoom
				if (event.getPointerCount() >= 2 && getDrawable() != null) {
					oldDist = spacing(event);
					// The first pinch resets the gesture state and builds fixMatrix.
					if(!mbinitshow)startShow(true);
					if (oldDist > 10f) {
						matrix.set(getImageMatrix());
						savedMatrix.set(matrix);
						midPoint(mid, event);
						clickx = event.getX(0);
						clicky = event.getY(0);
						start.set(event.getX(), event.getY());
						mode = ZOOM;
						curScale = 1f;
						bMoved = false;
						// clickTime 1 keeps the next ACTION_DOWN from counting as a double tap and
						// the ACTION_UP from taking the double-tap branch.
						clickTime = 1; 
					}
					nStartRun = 4;
				}
				break;
		}

		return true;
	}
	void onCaret(int pos)
	{
		// Skipped during a gesture or before the drawable size is known. pos packs x in the low 16
		// bits and y above them.
		if(m_sp == null || mode != NONE || m_sp.m_nCx == 0)return;
		int x = pos&0xFFFF;
		int y = pos >> 16;
		if(x < 0 || x > m_sp.m_nCx || y < 0 ||y > m_sp.m_nCy)return;
		float vh = getHeight();
		float vw = getWidth();
		matrix.set(getImageMatrix());
		float [] values = new float[9];
		matrix.getValues(values);
		Rect rect = getDrawable().getBounds();
		float w = rect.width() * values[0];
		float h = rect.height() * values[0];
		if(w > vw && h > vh)
		{
			float left = values[2];
			float top = values[5];
			 // Pans so the point, with x shifted by 64 drawable pixels, lands at the view centre.
			 // With scale 2, x 100→164, vw 400 and current left -50, the delta is -(328-200)+50 =
			 // -78, leaving translation -128 = 200-328.
			 x += 64;
			 left = -(x*values[0] - vw/2) - left;
			 top = -(y*values[0] - vh/2) - top;
			matrix.postTranslate(left, top);
			setImageMatrix(matrix);
		}
	}
	public int getScreenHeight(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	public int getScreenWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	/**
	 * values[0] is used for both axes, so a uniform scale with no rotation is assumed. Each axis
	 * that fits within the view minus a 2 px border is centred with a 1 px inset. In types 2 and 3
	 * the overflowing axis is centred too: width 598 in vw 398 at left 0 shifts by -100.
	 */
	private void TurnToCenter(Matrix mt) {
		Rect rect = getDrawable().getBounds();
		float[] values = new float[9];
		mt.getValues(values);

		float left = values[Matrix.MTRANS_X];
		float top = values[Matrix.MTRANS_Y];
		float right = left + rect.width() * values[0];
		float bottom = top + rect.height() * values[0];
		float height = bottom - top;
		float width = right - left;
		float vh = getHeight() - 2;
		float vw = getWidth() - 2;
		if (width <= vw && height <= vh) {
			float dy = (vh - height) / 2 + 1 - top;
			float dx = (vw - width) / 2 + 1 - left;
			mt.postTranslate(dx, dy);
			setImageMatrix(mt);
			mCenterType = 1;
		} else if(width > vw && height <= vh) {
			float dy = (vh - height) / 2 - top;
			float dx = (vw - width) / 2 - left;
			mt.postTranslate(dx, dy);
			setImageMatrix(mt);
			mCenterType = 2;
		}    else if(width <= vw && height > vh) {
			float dy = (vh - height) / 2 - top;
			float dx = (vw - width) / 2 - left;
			mt.postTranslate(dx, dy);
			setImageMatrix(mt);
			mCenterType = 3;
		}else {
			float vright = getWidth() - 1;
			float vbottom = getHeight() - 1;
			// When larger both ways, only edges pulled inside the 1 px inset are pushed back out.
			if (left >= 1 || top >= 1 || right <= vright || bottom <= vbottom) {
				if (left >= 1) {
					float dx = 1 - left;
					mt.postTranslate(dx, 0);
				}
				if (top >= 1) {
					float dy = 1 - top;
					mt.postTranslate(0, dy);
				}
				if (right <= vright) {
					float dx = vright - right;
					mt.postTranslate(dx, 0);
				}
				if (bottom <= vbottom) {
					float dy = vbottom - bottom;
					mt.postTranslate(0, dy);
				}
				setImageMatrix(mt);
			}
			mCenterType = 0;
		}
		curmtx.set(mt);
	}
	void checkvideo(Matrix mt)
	{
		// With a video buffer, the surface is laid over the scaled m_nCx×m_nCy image. Margins
		// equal the translation, and right/bottom margins go negative by the overflow. Without
		// m_sp the surface simply covers the view.
		if(mt == null)mt = getImageMatrix();
		if(msf != null && m_bvideo != null)
		{
			if(m_sp != null)
			{
				int cx = m_sp.m_nCx;
				int cy = m_sp.m_nCy;
				float [] values = new float[9];
				mt.getValues(values);
				
				float left = values[Matrix.MTRANS_X];
				float top = values[Matrix.MTRANS_Y];
				float right = left + cx * values[0];
				float bottom = top + cy * values[0];
				int mr = getWidth() - (int)(right - left);
				int mb = getHeight() - (int)(bottom - top);
				if(mr > 0)mr = 0;
				if(mb > 0)mb = 0;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msf.getLayoutParams();
				lp.width = (int) (right - left);
				lp.height = (int) (bottom - top);
				lp.setMargins((int)left, (int)top, mr, mb);
				msf.setLayoutParams(lp);
			}
			else
			{
				int cx = getWidth();
				int cy = getHeight();
				if(cx > 0 && cy > 0)
				{
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cx, cy);
					lp.setMargins(getLeft(), getTop(), 0, 0);
					msf.setLayoutParams(lp);
				}
			}
			
		}
		updateRect(mt);
	}
	private void updateRect(Matrix nextmt) {
		if(m_sp != null)
		{
			// Maps the view corners back to drawable space. At scale 2 and translation (-100,-50),
			// a 400×300 view sees (50,25)–(250,175). That region is clamped and stored in m_rcClip
			// only when something is cut off.
			if(bmain && m_bvideo == null)
			{
				float left,top,rt,bt;
				getImageMatrix().invert(matrix);
				mfp[0] = 0;
				mfp[1] = 0;
				matrix.mapPoints(mfp);
				left = mfp[0];
				top = mfp[1];
				mfp[0] = getWidth();
				mfp[1] = getHeight();
				matrix.mapPoints(mfp);
				rt = mfp[0];
				bt = mfp[1];
				if(left > 0 || top > 0 || rt < m_sp.m_nCx || bt < m_sp.m_nCy)
				{
					if(left < 0)left = 0;
					if(top < 0)top = 0;
					if(rt > m_sp.m_nCx)rt = m_sp.m_nCx;
					if(bt > m_sp.m_nCy)bt = m_sp.m_nCy;
					m_sp.m_rcClip.left = (int) left;
					m_sp.m_rcClip.top = (int) top;
					m_sp.m_rcClip.right = (int) rt;
					m_sp.m_rcClip.bottom = (int) bt;
					ChatActivity.thisId.checkImgs(true);
				}
				else
				{
					ChatActivity.thisId.checkImgs(false);
				}
			}
			
		}
	}

	void saveMatrix()
	{
		// The snapshot that the next DoDrag or zoom rebuilds from.
		matrix.set(getImageMatrix());
		savedMatrix.set(matrix);
	}
	/**
	 * 判断是否出边界 及移动
	 * 
	 * @param x
	 * @param y
	 */
	void DoDrag(float x, float y) {
		// No panning while a video buffer exists. Types 2 and 3 move only along the overflowing
		// axis. Edges are kept at the 1 px inset: at width 400, a right edge at 390 shifts by 9,
		// landing on 399.
		if(m_bvideo != null)return;
		float width = getWidth();
		float height = getHeight();
		if (mCenterType == 2) {
			matrix.set(savedMatrix);
			matrix.postTranslate(x, 0);
			Rect rect = getDrawable().getBounds();
			float[] values = new float[9];
			matrix.getValues(values);

			float left = values[Matrix.MTRANS_X];
			float top = values[Matrix.MTRANS_Y];
			float right = left + rect.width() * values[0];
			float bottom = top + rect.height() * values[0];

			if (left >= 1) {
				float dx = 1 - left;
				matrix.postTranslate(dx, 0);
			}
			if (right <= width - 1) {
				float dx = width - 1 - right;
				matrix.postTranslate(dx, 0);
			}
		} else if (mCenterType == 3) {
			matrix.set(savedMatrix);
			matrix.postTranslate(0, y);
			Rect rect = getDrawable().getBounds();
			float[] values = new float[9];
			matrix.getValues(values);
			float left = values[Matrix.MTRANS_X];
			float top = values[Matrix.MTRANS_Y];
			float right = left + rect.width() * values[0];
			float bottom = top + rect.height() * values[0];

			if (top >= 1) {
				float dy = 1 - top;
				matrix.postTranslate(0, dy);
			}
			if (bottom <= height - 1) {
				float dy = height - 1 - bottom;
				matrix.postTranslate(0, dy);
			}
		} else {
			Drawable db = getDrawable();
			if (db == null)return;
			matrix.set(savedMatrix);
			matrix.postTranslate(x, y);
			Rect rect = db.getBounds();

			float[] values = new float[9];
			matrix.getValues(values);
			float left = values[Matrix.MTRANS_X];
			float top = values[Matrix.MTRANS_Y];
			float right = left + rect.width() * values[0];
			float bottom = top + rect.height() * values[0];

			// image larger than the view both ways: keep its edges at the view borders
			if (height - 2 < bottom - top
					&& width - 2 < right - left) {
				if (left >= 1) {
					float dx = 1 - left;
					matrix.postTranslate(dx, 0);
				}
				if (top >= 1) {
					float dy = 1 - top;
					matrix.postTranslate(0, dy);
				}
				if (right <= width - 1) {
					float dx = width - 1 - right;
					matrix.postTranslate(dx, 0);
				}
				if (bottom <= height - 1) {
					float dy = height - 1 - bottom;
					matrix.postTranslate(0, dy);
				}
			} else {
				// If the image no longer overflows both ways it is centred instead, and checkvideo
				// is skipped.
				TurnToCenter(matrix);
				return;
			}
		}
		setImageMatrix(matrix);
		checkvideo(matrix);
	}

	/**
	 * 
	 * 判断当前是否触边，如触边则将Matrix归位
	 * 
	 * 
	 */
	private boolean CollisionTesting(Matrix nextmt) {
		// Compares displayed width and height from curmtx, the candidate and fixMatrix. Example:
		// current 800, fit 400, candidate 350: |350-800| = 450 exceeds 400, so fixMatrix is
		// applied and true ends the zoom, unless the gesture already started at fit.
		Rect rect = getDrawable().getBounds();
		float[] values = new float[9];

		curmtx.getValues(values);
		float curwidth = rect.width() * values[0];
		float curheight = rect.height() * values[0];

		nextmt.getValues(values);
		float nextwidth = rect.width() * values[0];
		float nextheight = rect.height() * values[0];

		fixMatrix.getValues(values);
		float fixwidth = rect.width() * values[0];
		float fixheight = rect.height() * values[0];

		if (Math.abs(nextwidth - curwidth) > Math.abs(fixwidth - curwidth)
				&& Math.abs(nextheight - curheight) > Math.abs(fixheight
						- curheight)) {
			if (fixMatrix.equals(savedMatrix)) {

				return false;
			} else {
				setImageMatrix(fixMatrix);
				mCenterType = 1;
				return true;
			}
		} else {
			return false;
		}

	}
	void startShow(boolean binit)
	{
		// binit discards all gesture state and matrices, so savedMatrix is identity and its
		// translation is 0.
		if(binit)
		{
			matrix = new Matrix();
			savedMatrix = new Matrix();
			mode = NONE;
			start = new PointF();
			mid = new PointF();
			oldDist = 1f;
			curScale = 1f;
			clickTime = 0; 
			mfp = new float [2];
			bMoved = false;
			mCenterType = 0;
			curmtx = new Matrix();
			fixMatrix = new Matrix();
			
		}
		Rect rect = getDrawable().getBounds();
		float vwidth = getWidth() - 2;
		float vheight = getHeight() - 2;
		float [] values = new float[9];
		savedMatrix.getValues(values);
		float left = values[Matrix.MTRANS_X];
		float top = values[Matrix.MTRANS_Y];
		float w,h;
		// Aspect fit into the view minus 2 px. A 1000×500 image (ratio 2) in a 400×300 area (ratio
		// 1.33) gets w 400, h 200 and scale 0.4, then is centred with dy = 51.
		float imagescale = (float)rect.width()/rect.height();
		float viewscale = vwidth/vheight;
		if(imagescale > viewscale)
		{
			w = vwidth;
			h = w/imagescale;
		}
		else
		{
			h = vheight;
			w = h*imagescale;
		}
		fixMatrix.set(savedMatrix);
		float scale = w/rect.width();
		fixMatrix.postScale(scale, scale);
		float dy = (vheight - h)/2 + 1 - top;
		float dx = (vwidth - w)/2  + 1 - left;
		fixMatrix.postTranslate(dx, dy);
		mbinitshow = true;
	}
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds: 20 dp at density 1.5 is 30.5, stored as 30.
        return (int) (dpValue * scale + 0.5f);
   }
	SurfaceHolder msh = null;
	SurfaceView msf = null;
	/**
	 * Must run before a type-1 onVideo for the decoder to render onto this surface; otherwise it
	 * is configured with no surface.
	 */
	void initvideo(SurfaceView sf)
	{
		msf = sf;
		msh = sf.getHolder();
	}
	/**
	 * Frame buffer; while non-null it also disables DoDrag and the clip publishing in updateRect.
	 */
	byte[]  m_bvideo = null;
	private MediaCodec mediaCodec = null;
	MediaCodec.BufferInfo mbufferInfo = null;
	public void onVideo(int ntype,int nSize)
	{
		if(ntype == -1)
		{
			m_bvideo = null;
		}
		else if(ntype == 0 )
		{
			if(nSize < 0)return;
			m_bvideo = new byte[nSize];
			MainActivity.nnapi.nnSend(null, m_bvideo, nSize, 1001);
			
		}
		else if(ntype == 1)
		{
			msizevideo = nSize;
			clearVideo(false);
			// clearVideo has just released the codec, so every type-1 call builds a new decoder.
			if (mediaCodec == null) {
				try {
					mediaCodec = MediaCodec.createDecoderByType("video/avc");
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}  
				// nSize packs the width in the low 16 bits and the height in the high bits
				MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", nSize&0xffff, nSize >> 16);  
		        mediaCodec.configure(mediaFormat, msh != null ? msh.getSurface() : null, null, 0); 
		        mediaCodec.start();  
		        mbufferInfo = new MediaCodec.BufferInfo();  
			}
		}
		else if(mediaCodec != null)
		{
			if(m_bvideo == null || nSize < 0 || nSize > m_bvideo.length)return;
			ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
			// A timeout of -1 blocks until an input buffer is free.
			int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);  
	        if (inputBufferIndex >= 0) 
	        {  
	            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];    
	            inputBuffer.clear();  
	            // A frame larger than the input buffer is queued as zero bytes rather than
	            // overflowing it.
	            int len = nSize <= inputBuffer.remaining() ? nSize : 0;
	            inputBuffer.put(m_bvideo, 0, len);
	            mediaCodec.queueInputBuffer(inputBufferIndex, 0, len,0, 0);  
	        } 
	        checkDec();
		}
	}
	void checkDec()
	{
		// Drains every ready output without waiting, releasing each with render true so it is
		// drawn to the surface.
		ByteBuffer[] decoderOutputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo info = mbufferInfo;
        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 0);  
		while( outputBufferIndex >= 0 )
		{
			ByteBuffer decodedData = decoderOutputBuffers[outputBufferIndex];  
            if (decodedData != null) 
            {    
                decodedData.position(info.offset);  
                decodedData.limit(info.offset + info.size);
            }  
            mediaCodec.releaseOutputBuffer(outputBufferIndex, true);  
            outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 0);  
		}
	}
	void clearVideo(boolean bRelease)
	{
		// Releasing nulls mediaCodec, so later frames are ignored until a type-1 call. bRelease
		// also drops the frame buffer, re-enabling DoDrag.
		if(mediaCodec != null)
		{
			mediaCodec.stop();
			mediaCodec.release();
			mediaCodec = null;
		}
		if(bRelease)m_bvideo = null; 
	}
}
