/*
 * Encodes raw frames to H.264 with MediaCodec and passes each encoded buffer to nnp2p.nnSend.
 * prepareEncoder builds and starts the codec and then starts this thread. Frames given to
 * offervideoEncoder go to a single-thread executor, which runs _offervideoEncoder: it drains
 * pending output and then queues the frame as input. In parallel, run() on this thread drains
 * output whenever checkSend passes, so drainEncoder is synchronized. A size and rotation header is
 * sent once, when the output format arrives, and encoded data is only sent after it. _stop ends
 * both threads and then releases the codec.
 */
package com.solbevex;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class videoEncoder extends Thread{
	private static final String TAG = "videoEncoder";
	/**
	 * Static, so all instances share it. prepareEncoder resets it, and while it is zero the next
	 * frame's timestamp becomes the baseline.
	 */
	private static long videoBytesReceived = 0;
	private MediaCodec.BufferInfo mVideoBufferInfo;
	private MediaCodec mVideoCodec;
	/**
	 * Stays false until INFO_OUTPUT_FORMAT_CHANGED has been handled. Until then, encoded buffers
	 * are released without being sent.
	 */
	private boolean mgetFormat = false;
	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int FRAME_RATE = 15;
    /**
     * KEY_I_FRAME_INTERVAL is in seconds, so at 15 fps this asks for a key frame about every 1500
     * frames.
     */
    private static final int IFRAME_INTERVAL = 100;
	public Surface mSurface;
	
	public videoEncoder( nnp2p api ) {
		// Two-byte tag, 's' then a zero byte, passed with every data send and used for both
		// arguments in checkSend.
		mbUser[0] = 's';
		mbUser[1] = 0;
		m_api =api;
	}
	
	private nnp2p m_api;
	
	/**
	 * Calls nnSend with an empty payload and passes only if the returned value is below 1000.
	 */
	boolean checkSend(){
		return m_api.nnSend(mbUser, mbUser, 0, 0) <1000;
	}
	
	private long videoStartTime;
	
	/**
	 * Volatile because _stop writes it from another thread while run() polls it.
	 */
	private volatile boolean eosReceived = false;
	private ExecutorService encodingService = Executors.newSingleThreadExecutor();
	int m_ncx,m_ncy;
    int mrotation=0;

	/**
	 * Once the executor has been shut down, frames are dropped without encoding.
	 */
	public void offervideoEncoder(ByteBuffer input,int nSize, long presentationTimeStampNs) {
		if(!encodingService.isShutdown()){
			Log.d(TAG, "encodingService--submit");
			encodingService.submit(new VideoEncodeTask(this, input, nSize, presentationTimeStampNs));
		}
	}
	

	/**
	 * Must run before frames are offered, because it creates the codec. It returns false only if
	 * the encoder cannot be created. Because it calls Thread.start, it can succeed only once per
	 * instance.
	 */
	public boolean prepareEncoder( int nVideoWidth, int nVideoHeight,int nFormat, int nbr) {
		eosReceived = false;
		videoBytesReceived = 0;
		m_ncx = nVideoWidth;
		m_ncy = nVideoHeight;
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, nVideoWidth, nVideoHeight);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,nFormat);
	    format.setInteger(MediaFormat.KEY_BIT_RATE, nbr);
	    format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
	    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
	    
	    try {
	    	mVideoCodec =   MediaCodec.createEncoderByType(MIME_TYPE);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	    mVideoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	    mVideoBufferInfo = new MediaCodec.BufferInfo();
	    mSurface = mVideoCodec.createInputSurface();
	    mVideoCodec.start();
	    Log.d(TAG,"---prepareEncoder:"+m_ncx+"x"+m_ncy+":"+nFormat);
	    this.start();
		return true;
	}

		public void _offervideoEncoder(ByteBuffer input,int nSize, long pts) {
			// Tasks still queued when the codec has been closed are dropped.
			if (mVideoCodec == null)
				return;
			// The timestamp is made relative to the first frame. For example, a first pts of
			// 2,000,000,000 ns and a next pts of 2,066,666,666 ns give 0 µs and 66,666 µs.
			if (videoBytesReceived == 0) {
				videoStartTime = pts;
			}
			videoBytesReceived += nSize;
			
			// Draining first frees output buffers, which helps the blocking dequeueInputBuffer(-1)
			// below obtain a slot.
			drainEncoder(mVideoCodec, mVideoBufferInfo, false);
			try {
				ByteBuffer[] inputBuffers = mVideoCodec.getInputBuffers();
				int inputBufferIndex = mVideoCodec.dequeueInputBuffer(-1);
				if (inputBufferIndex >= 0) {
					ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
					inputBuffer.clear();
					// Copies the input's remaining bytes, but the size queued to the codec is
					// nSize as passed in.
					inputBuffer.put(input);
					long presentationTimeUs = (pts - videoStartTime) / 1000;
					Log.d(TAG, "presentationTimeUs--" + presentationTimeUs);
					if (eosReceived) {
						mVideoCodec.queueInputBuffer(inputBufferIndex, 0, nSize,
								presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						closeEncoder();
						encodingService.shutdown();
					} else {
						mVideoCodec.queueInputBuffer(inputBufferIndex, 0, nSize, presentationTimeUs, 0);
					}
				}
			} catch (Throwable t) {
				Log.e(TAG, "_offervideoEncoder exception");
				t.printStackTrace();
			}
		}

	byte[] mbUser = new byte[2];
	/**
	 * Both the executor thread and this thread call it on the same codec.
	 */
	public synchronized void drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo bufferInfo,
			boolean endOfStream) {
		ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
		while (true) {
			// Waits up to 1000 µs for an output buffer.
			int encoderIndex = encoder.dequeueOutputBuffer(bufferInfo, 1000);
				if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// When endOfStream is false, as in every call here, the loop exits as soon as
					// no output is ready.
					if (!endOfStream) {
						break;
					} else {
						Log.d(TAG, "no output available, spinning to await EOS");
					}
				}else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					if (mgetFormat) { // should happen before receiving buffers,
								// and should only happen once
						Log.d(TAG, "format 在muxer启动后发生了改变");
						continue;
					}
					String	sT = mVideoCodec.getOutputFormat().getString(MediaFormat.KEY_MIME);// 获取视频正确的编码格式

					Log.d(TAG, "mgetFormat type:"+sT);
					mgetFormat = true;
					// Header sent under tag 'S': width and height as 16-bit little-endian values,
					// then the byte 32, then the rotation byte. A width of 640 becomes 0x80, 0x02.
					byte[] buser = {'S',0};					
					byte[] b = new byte[6];
					b[0] = (byte)(m_ncx&0xff);
					b[1] = (byte)((m_ncx>>8)&0xff);
					b[2] = (byte)(m_ncy&0xff);
					b[3] = (byte)((m_ncy>>8)&0xff);
					b[4] = 32;
					b[5] = (byte)mrotation;
					
					m_api.nnSend(buser,b,b.length, 0);
				} else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					encoderOutputBuffers = encoder.getOutputBuffers();
				} else if (encoderIndex < 0) {
					Log.w(TAG, "encoderIndex 非法"+encoderIndex);
				} else {
					ByteBuffer encodeData;
					encodeData = encoderOutputBuffers[encoderIndex];
					if (encodeData == null) {
						throw new RuntimeException("编码数据为空");
					}					
					
					// Zero-size buffers, and any buffers arriving before the format, are skipped
					// but still released below.
					if (bufferInfo.size != 0&& mgetFormat) {
						encodeData.position(bufferInfo.offset);
						encodeData.limit(bufferInfo.offset + bufferInfo.size);
                         
						byte[] bb = new byte[bufferInfo.size];
						encodeData.get(bb);
						m_api.nnSend(mbUser,bb,bufferInfo.size, 0);
					}
				    
					// Every dequeued buffer is handed back so the codec can reuse it.
					encoder.releaseOutputBuffer(encoderIndex, false);

					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break; // out of while
					}
				}
		}
	}
	
	/**
	 * The null check makes repeated calls harmless. Setting the field to null makes any queued
	 * tasks return early.
	 */
	public void closeEncoder() {
		if (mVideoCodec != null) {
			mVideoCodec.signalEndOfInputStream();
			mVideoCodec.stop();
			mVideoCodec.release();
			mVideoCodec = null;
		}
	}
	
	
	
	@Override public void run() {
		while (!eosReceived) {
		      // If the check fails, this thread sleeps 100 ms before trying again instead of
		      // draining.
		      if(checkSend()){
		          drainEncoder(mVideoCodec, mVideoBufferInfo, false);
		   }else{
                 try { 
					 sleep( 100 );
                   } catch (InterruptedException e) {
					e.printStackTrace();
				}
		   }
		}
	}
	
	public void _stop() {
			// The flag is set first so run() can finish. join() then waits for it before
			// closeEncoder, so the drain loop is no longer using the codec when it is released.
			eosReceived = true;
			encodingService.shutdown();
				try {
					this.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			closeEncoder();
			Log.d(TAG, "停止编码");
	}

	
	enum EncoderTaskType {
		ENCODE_FRAME,
		FINALIZE_ENCODER
	}
	
	
	/**
	 * Carries either one frame or a finalize request. is_initialized is cleared after the first
	 * run, so a second run only logs an error.
	 */
	class VideoEncodeTask implements Runnable {

		private static final String TAG = "videoEncoderTask";
		private boolean is_initialized = false;
		private EncoderTaskType type;
		private videoEncoder encoder;
		private ByteBuffer m_videodata;
		private int mnSize;
		long pts;
		
		/**
		 * For any type other than FINALIZE_ENCODER, this constructor stores no encoder and leaves
		 * the task uninitialized.
		 */
		public VideoEncodeTask(videoEncoder encoder, EncoderTaskType type) {
			this.type = type;
			if(type == EncoderTaskType.FINALIZE_ENCODER) {
				this.encoder = encoder;
				this.is_initialized = true;
			}
			Log.d(TAG, "完成..."); 
		}
		
		public VideoEncodeTask(videoEncoder encoder, ByteBuffer data, int nSize, long pts) {
			this.encoder = encoder;
			this.m_videodata = data;
			
			this.pts = pts;
			mnSize = nSize;
			this.is_initialized = true;
			type = EncoderTaskType.ENCODE_FRAME;
		}
		
		private void encodeFrame() {
			if((m_videodata != null) && (encoder != null)) {
				encoder._offervideoEncoder(m_videodata,mnSize, pts);
				
				// Clears the buffer reference after handing it over, so the task no longer holds
				// the frame.
				m_videodata = null;
			}
		}
		
		private void finalizeEncoder() {
				encoder._stop();
		}
		
		@Override
		public void run() {
			if(is_initialized) {
				switch(type) {
				case ENCODE_FRAME:
					encodeFrame();
					break;
				case FINALIZE_ENCODER:
					finalizeEncoder();
					break;
				default:
					break;
				}
				is_initialized = false;
			} else Log.e(TAG, TAG+" is not initiallized");
		}
	}
	
	
	class TrackIndex {
		int index = 0;
	}
}
