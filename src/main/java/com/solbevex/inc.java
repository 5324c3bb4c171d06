/*
 * Holds shared protocol constants and byte-level helpers for building and reading packets, plus a
 * few network and shell utilities. Integers are written and read little-endian, lowest byte first,
 * at a caller-given offset in byte or char arrays. sethead writes the four-byte header that starts
 * with MAGIC. The WM_ values are Windows input message codes for mouse and keyboard events.
 * getLocalHostIp lists the device's IPv4 addresses, and runRootCommand runs one command through su
 * or sh.
 */
package com.solbevex;

import android.net.ParseException;
import android.util.Log;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class inc {

	static public final int  UPDATEMSG=1000;
	static public final int  STARTCHATMSG=UPDATEMSG+1;
	/**
	 * The first byte of every header written by sethead.
	 */
	static public final  char  MAGIC=28;
	static public final  char  SEND_SCTYPE=13;
	static public final  char  SEND_MYCHECK=8;
	static public final  char  SEND_MYTEXT0=9;
	static public final  char  SEND_MYTEXT=10;
	static public final  char  ASKCONNECT=11;
	static public final  char  ASKCONNECT_RET=12;
 
	static public final int RECVLEN_STATUES=-1;
	static public final int RECVTYPE_CON=511;
	static public final int RECVTYPE_CONNECT_CHECK=538;
	static public final int RECVTYPE_CLIP_DATA=0x21c;

	static public final  char SYSTEM_QUERY=254;
	static public final  char SYSTEM_USERMSG=251;
	static public final  char SYSTEM_SERVERMSG=250;
	static public final  char SYSTEM_SETNICK=255;
	static public final  char SYSTEM_STARTINFO=252;
	static public final  char SYSTEM_STARTERR_ORREC=253;

	/* Windows message codes for mouse and keyboard input. */
	static public final int WM_MOUSEFIRST=0x0200;
	/**
	 * The wm mousemove.
	 */
	static public final int WM_MOUSEMOVE=0x0200;
	/**
	 * The wm lbuttondown.
	 */
	static public final int WM_LBUTTONDOWN=0x0201;
	/**
	 * The wm lbuttonup.
	 */
	static public final int WM_LBUTTONUP=0x0202;
	/**
	 * The wm lbuttondblclk.
	 */
	static public final int WM_LBUTTONDBLCLK=0x0203;
	/**
	 * The wm rbuttondown.
	 */
	static public final int WM_RBUTTONDOWN=0x0204;
	/**
	 * The wm rbuttonup.
	 */
	static public final int WM_RBUTTONUP=0x0205;
	/**
	 * The wm rbuttondblclk.
	 */
	static public final int WM_RBUTTONDBLCLK=0x0206;
	/**
	 * The wm mbuttondown.
	 */
	static public final int WM_MBUTTONDOWN=0x0207;
	/**
	 * The wm mbuttonup.
	 */
	static public final int WM_MBUTTONUP=0x0208;
	/**
	 * The wm mbuttondblclk.
	 */
	static public final int WM_MBUTTONDBLCLK=0x0209;
	/**
	 * The wm mousewheel.
	 */
	static public final int WM_MOUSEWHEEL=0x020A;
	/**
	 * Upper bound of the mouse message range that starts at WM_MOUSEFIRST; it lies past
	 * WM_MOUSEWHEEL.
	 */
	static public final int WM_MOUSELAST=0x020D;

	/**
	 * The wm keydown.
	 */
	static public final int WM_KEYDOWN=0x0100;
	/**
	 * The wm keyup.
	 */
	static public final int WM_KEYUP=0x0101;
	static public final int WM_CHAR=0x0102;

	static public void copyString(byte[] pBuf,int p0,String  gn){
		// Writes gn's bytes and a zero terminator, so pBuf needs their count plus one free bytes
		// from p0.
		byte[] b = gn.getBytes();
		// getBytes uses the platform default charset, so for non-ASCII text the byte count can
		// exceed the string length.
		System.arraycopy(b, 0, pBuf, p0, b.length);
		pBuf[p0+b.length]=0;
	}

	// little-endian, low byte first
	static public void long2byte(byte[] p,int k,long d){
		// Only the low 32 bits of d are stored, in four bytes from k; 0x01020304 is written as 04
		// 03 02 01.
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
	}
	/**
	 * Same four-byte layout as long2byte, but each char holds one byte value from 0 to 255.
	 */
	static public void long2char(char[] p,int k,long d){
		p[k]=(char)(d&0xff);d>>=8;k+=1;
		p[k]=(char)(d&0xff);d>>=8;k+=1;
		p[k]=(char)(d&0xff);d>>=8;k+=1;
		p[k]=(char)(d&0xff);d>>=8;k+=1;
	}
	/**
	 * Because the shift keeps the sign, -1 is written as four 0xFF bytes.
	 */
	static public void int2byte(byte[] p,int k,int d){
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
	}
	/**
	 * Only the two low bytes are written, so 0x12345 is stored as 45 23.
	 */
	static public void short2byte(byte[] p,int k,int d){
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
		p[k]=(byte)(d&0xff);d>>=8;k+=1;
	}
	static public void short2char(char[] p,int k,int d){
		p[k]=(char)(d&0xff);d>>=8;k+=1;
		p[k]=(char)(d&0xff);d>>=8;k+=1;
	}

    /**
     * Reads from the highest address down, so the last byte read ends up lowest; 04 03 02 01 gives
     * 0x01020304, and a top byte above 0x7F gives a negative int.
     */
    static  public int byte2int(byte[] buf, int pos) {

        int to=0;

        for(int i=3;i>=0;i--){
            to <<=8;
            to |= (buf[pos+i]&0xff);
        }

        return to;

    }
    /**
     * Two-byte little-endian read giving 0..65535, the same result as byte2short.
     */
    static  public int byte2WORD(byte[] buf, int pos) {

        int to=0;

        for(int i=1;i>=0;i--){
            to <<=8;
            to |= (buf[pos+i]&0xff);
        }

        return to;

    }
	/**
	 * Like byte2int but into a long, so the result is 0..4294967295 and never negative.
	 */
	static  public long byte2long(byte[] buf, int pos) {

		long to=0;

		for(int i=3;i>=0;i--){
			to <<=8;
			to |= (buf[pos+i]&0xff);
		}

		return to;

	}
	/**
	 * Eight-byte little-endian read filling the whole long, which can come out negative.
	 */
	static  public long byte4long(byte[] buf, int pos) {

		long to=0;

		for(int i=7;i>=0;i--){
			to <<=8;
			to |= (buf[pos+i]&0xff);
		}

		return to;

	}

	/**
	 * Each char is masked to its low eight bits, so any higher bits of a char are ignored.
	 */
	static  public long char2long(char[] buf, int pos) {
		long to=0;

		for(int i=3;i>=0;i--){
			to <<=8;
			to |= (buf[pos+i]&0xff);
		}

		return to;
	}

	static  public int char2short(char[] buf, int pos) {
		int to=0;

		for(int i=1;i>=0;i--){
			to <<=8;
			to |= (buf[pos+i]&0xff);
		}

		return to;
	}
	static  public int byte2short(byte[] buf, int pos) {
		int to=0;

		for(int i=1;i>=0;i--){
			to <<=8;
			to |= (buf[pos+i]&0xff);
		}

		return to;
	}
	/**
	 * Four bytes at r: MAGIC, the data id, then the low 16 bits of nId, low byte first.
	 */
	static public void sethead( byte[] pBuf,int r ,  char  dataId, long nId){
		pBuf[r] = MAGIC;
		pBuf[r+1] = (byte)dataId;
		pBuf[r+2] = (byte)((nId)&0xff);
		pBuf[r+3] = (byte)((nId>>8)&0xff);
	}
	/**
	 * Two four-byte little-endian values, nPort at i and dst at i+4.
	 */
	static public void setREGETPORT(byte[] pBuf,int i, long nPort,long dst){
		long2byte( pBuf, i, nPort);
		long2byte( pBuf, i+4, dst);
	}
	static public void setInt2(byte[] pBuf,int i,int nData){
		pBuf[i]=(byte)(nData&0xff);
		pBuf[i+1]=(byte)((nData>>8)&0xff);
	}
	// converts an OLE automation date (days since 1899-12-30) to text
	static public String double2Date(Double d){
		String t="";
		try {
			Calendar c =Calendar.getInstance();
			SimpleDateFormat outFormat=new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			c.clear();
			// Calendar months are zero-based, so 11 is December.
			c.set(1899,11,30,0,0,0);
			c.add(Calendar.DAY_OF_MONTH, d.intValue());
			// The fractional day is turned into milliseconds; 0.5 gives 43200000, which is
			// 12:00:00.
			d=d%1*24l*60l*60l*1000l;
			c.add(Calendar.MILLISECOND, d.intValue());
			t=outFormat.format(c.getTime());
			
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return  t;
	}
	/**
	 * The lowest byte becomes the first octet, so 0x0100A8C0 gives 192.168.0.1.
	 */
	static public String intToIp(int i) { 
		   
	    return (i & 0xFF )  + "." +   
	    ((i >> 8 ) & 0xFF) + "." +   
	    ((i >> 16 ) & 0xFF ) + "." +   
	    ( i >> 24 & 0xFF) ;  
	}
	/**
	 * Each non-loopback IPv4 address of every interface is appended after a CR LF pair, so a
	 * non-empty result starts with CR LF; with no match or a SocketException the result is empty.
	 */
	static public  String getLocalHostIp() {
	
	String ipaddress = "";
	try {
		Enumeration<NetworkInterface> en = NetworkInterface
				.getNetworkInterfaces();
		// 遍历所用的网络接口
		while (en.hasMoreElements()) {
			NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
			Enumeration<InetAddress> inet = nif.getInetAddresses();
			// 遍历每一个接口绑定的所有ip
			while (inet.hasMoreElements()) {
				InetAddress ip = inet.nextElement();
				if (!ip.isLoopbackAddress()
						&& InetAddressUtils.isIPv4Address(ip
								.getHostAddress())) {
					ipaddress +="\r\n"+ip.getHostAddress();
				}
			}
		}
	} catch (SocketException e) {
		Log.e("feige", "获取本地ip地址失败");
		e.printStackTrace();
	}
	return ipaddress;

}
	/**
	 * 在Android的java代码中，执行shell命令
	 */
	public static boolean runRootCommand(String command,boolean isroot)
	{
	    // Returns true once the shell has exited, whatever its exit status; only a failure to
	    // start it, write to it or wait for it returns false.
	    Process process = null;
	    DataOutputStream os = null;
	
	    try
	    {
	        if(isroot)process = Runtime.getRuntime().exec("su");
	        else process = Runtime.getRuntime().exec("sh");
	        os = new DataOutputStream(process.getOutputStream());
	        os.writeBytes(command + "\n");
	        // The exit line ends the shell so that waitFor can return.
	        os.writeBytes("exit\n");
	        os.flush();
	        process.waitFor();
	    } catch (Exception e)
	    {
	    
	        Log.d("NNScreen", "the device is not rooted,  error message： " + e.getMessage());
	        return false;
	    } finally
	    {
	        try
	        {
	            if (os != null)
	            {
	                os.close();
	            }
	            // The stream is closed and the process destroyed on every path, including after an
	            // exception.
	            if(process != null)process.destroy();
	        } catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }
	    return true;
	}
}
