/*
 * Draws a bitmap turned upside down as a Drawable, and when m_nCy is positive adds a second bitmap
 * as a 16-pixel marker at (mx, my) plus, on narrow canvases, a red outline of m_rcClip. Callers
 * set the public position fields and the clip rectangle before the drawable is drawn.
 */
package com.example.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class screenPaint extends Drawable
{
	private Bitmap mBitmap;
	private Paint mPaint;
	private Bitmap mBc;
	public double m_scalex=1.0f;
	public double m_scaley=1.0f;
	public int mx;
	public int my;
	public int m_nCx;
	public int m_nCy;
	Rect m_rcClip;
	public screenPaint(Bitmap bitmap,Bitmap bc)
	{
		this.mBitmap = bitmap;
		this.mPaint = new Paint();
		mx=0;
		my=0;
		this.mBc=bc;
		m_nCx=0;
		m_nCy=0;
		this.m_rcClip=new Rect(0,0,0,0);
	}
	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);
	}
	@Override
	public void draw(Canvas canvas)
	{
		int saved = canvas.save();
		Matrix bitmapMatrix = new Matrix();
		bitmapMatrix.postScale(1.0f, -1.0f);
		canvas.concat(bitmapMatrix);
		// With y flipped, drawing at -height places the image in rows 0 to height, mirrored
		// vertically.
		final float x=0.f,y=-mBitmap.getHeight();
		canvas.drawBitmap(this.mBitmap, x,y, this.mPaint);
		if (m_nCy>0)
		{
			bitmapMatrix.postScale(1.0f, 1.0f);
			// The matrix is still the flip, so concatenating it again cancels the first one, and
			// the marker and rectangle use unflipped coordinates.
			canvas.concat(bitmapMatrix);
			// For mx=100, my=50 the marker fills (97,49)-(113,65).
			final Rect rDst=new Rect(this.mx-3,this.my-1, this.mx+16-3, this.my+16-1);
			canvas.drawBitmap(mBc, null, rDst, this.mPaint);  
			Resources resources=ChatActivity.thisId.getResources();
			DisplayMetrics dm =resources.getDisplayMetrics();
			// Canvas width in density-independent pixels; the outline is drawn only at 241 dp or
			// less.
			float maxscale = canvas.getWidth()/dm.density;
			int width=(int)maxscale;
			if (width <= 241)
			{
				this.mPaint.setColor(Color.RED);
				this.mPaint.setStyle(Paint.Style.STROKE);
				this.mPaint.setStrokeWidth(10f);
				canvas.drawRect(this.m_rcClip, this.mPaint);
			}
		}
		canvas.restoreToCount(saved);
	}
	@Override
	public int getIntrinsicWidth()
	{
		return this.mBitmap.getWidth();
	}
	@Override
	public int getIntrinsicHeight()
	{
		return this.mBitmap.getHeight();
	}
	
	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public void setAlpha(int alpha)
	{
		this.mPaint.setAlpha(alpha);	
	}
	
	@Override
	public void setColorFilter(ColorFilter cf)
	{
		this.mPaint.setColorFilter(cf);		
	}
}
