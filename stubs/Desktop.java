package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A stand-in for the maker's desktop program, which can't be had here. Run it with
 * java stubs/Desktop.java [port] and connect the app to 127.0.0.1:port.
 * It listens like a peer, answers ASKCONNECT, sends bitmap frames of a plain picture (one colour,
 * and a white square where the viewer's pointer last went), a new frame after each input, and
 * prints every message it gets.
 * A frame: 28, type, a 16-bit sub code, a 32-bit argument, a 32-bit payload length (all low byte
 * first), then the payload.
 */
public class Desktop extends Thread {
	public static final int W = 320, H = 240;
	static final int HEAD = 12;
	public final ServerSocket server;
	/** Every line printed, for the tests that play the desktop through this stand-in. */
	public final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	int px = W / 2, py = H / 2;

	public Desktop(int port) throws IOException {
		server = new ServerSocket(port);
	}

	public static void main(String[] args) throws IOException {
		Desktop d = new Desktop(args.length > 0 ? Integer.parseInt(args[0]) : 9520);
		System.out.println("listening on port " + d.server.getLocalPort());
		d.run();
	}

	public static class Frame {
		public int type, sub, arg;
		public byte[] data;
	}

	static int le(byte[] b, int p, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (b[p + i] & 0xff);
		return v;
	}

	/** The next frame, or null when the stream ends or is not made of frames. */
	public static Frame read(DataInputStream in) throws IOException {
		byte[] head = new byte[HEAD];
		in.readFully(head);
		if (head[0] != 28)
			return null;
		Frame f = new Frame();
		f.type = head[1] & 0xff;
		f.sub = le(head, 2, 2);
		f.arg = le(head, 4, 4);
		f.data = new byte[le(head, 8, 4)];
		in.readFully(f.data);
		return f;
	}

	public static void write(OutputStream out, int type, int sub, int arg, byte[] data) throws IOException {
		int n = data == null ? 0 : data.length;
		byte[] b = new byte[HEAD + n];
		int[] fields = { 28 | type << 8 | sub << 16, arg, n };
		for (int i = 0; i < HEAD; i++)
			b[i] = (byte) (fields[i / 4] >> (8 * (i % 4)));
		if (n > 0)
			System.arraycopy(data, 0, b, HEAD, n);
		out.write(b);
		out.flush();
	}

	void print(String line) {
		System.out.println(line);
		lines.add(line);
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
			} catch (IOException e) {
				// the viewer went away; wait for the next one
			}
		}
	}

	void serve(DataInputStream in, OutputStream out) throws IOException {
		Frame f;
		while ((f = read(in)) != null) {
			switch (f.type) {
			case 20:
				print("hello from port " + f.arg);
				break;
			case 8:
			case 10:
				print((f.type == 8 ? "check " : "text ") + new String(f.data, Charset.forName("GBK")));
				break;
			case 1:
				print("file " + new String(f.data, "UTF-8"));
				break;
			case 11:
				print("connect");
				write(out, 12, 0, 0, null);
				write(out, 0, 'B', 0, new byte[] { (byte) W, W >> 8, (byte) H, H >> 8, 32, 0 });
				sendFrame(out);
				break;
			case 13:
				print("colour " + f.arg);
				break;
			case 21:
				print("close");
				break;
			case 100:
			case 101:
			case 102:
				print((f.type == 100 ? "key down " : f.type == 101 ? "key up " : "char ") + f.arg + " flags "
						+ le(f.data, 0, 4));
				sendFrame(out);
				break;
			default:
				if (f.type >= 200 && f.type <= 205) {
					px = f.arg & 0xffff;
					py = f.arg >> 16;
					print("mouse " + f.type + " " + px + "," + py);
					sendFrame(out);
				} else
					print("type " + f.type);
			}
		}
	}

	/** The picture as 32-bit pixels (red, green, blue, alpha), rows bottom-up. */
	void sendFrame(OutputStream out) throws IOException {
		byte[] b = new byte[W * H * 4];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				boolean square = Math.abs(x - px) < 8 && Math.abs(y - py) < 8;
				int p = ((H - 1 - y) * W + x) * 4;
				b[p] = (byte) (square ? 255 : 32);
				b[p + 1] = (byte) (square ? 255 : 64);
				b[p + 2] = (byte) (square ? 255 : 128);
				b[p + 3] = (byte) 255;
			}
		}
		write(out, 0, 'b', 0, b);
	}
}
