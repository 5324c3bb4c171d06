/*
 * Base for the Robolectric tests. Before each test it clears two static ChatActivity fields,
 * stores a fresh free port in the "NNScreen" preferences and launches MainActivity, which then
 * listens on that port. After each test it tears down every launched activity and closes every
 * socket, server and desktop stub it registered. Tests play the remote device through Peer
 * objects, which either dial the app (connect) or are dialled by it (Listener). All waiting goes
 * through waitFor, which advances the main looper in steps while the app's socket threads run.
 */
package com.nn.screenhelp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.view.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.Desktop;

/** Starts MainActivity on a free port and plays the other device over loopback sockets. */
public abstract class AppTest {
	protected int port;
	protected MainActivity main;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private final List<AutoCloseable> closing = new ArrayList<AutoCloseable>();
	private final List<Intent> pending = new ArrayList<Intent>();

	/**
	 * The OS picks an unused port for the throwaway socket. It is closed on return, so the caller
	 * or the app can bind the number. A port that nobody then binds refuses connections, which the
	 * offline chat test relies on.
	 */
	protected static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Before
	public void startMain() throws IOException {
		// Statics outlive an activity, so they are reset here to keep one test's chat state from
		// reaching the next.
		ChatActivity.m_sp = null;
		ChatActivity.m_bmpCap = null;
		port = freePort();
		// commit writes synchronously, so the port is stored before MainActivity is created on the
		// next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("NNScreen", 0).edit().putInt("port", port)
				.commit();
		main = launch(MainActivity.class, null);
	}

	@After
	public void stopAll() throws Exception {
		// Reverse launch order destroys later activities before the ones that started them.
		// Activities already destroyed through destroy() are skipped, so no controller is driven
		// twice.
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> c = started.get(i);
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		}
		// Peers, listeners and desktop stubs are closed in registration order, after all
		// activities are down.
		for (AutoCloseable c : closing)
			c.close();
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist on
		// return. The controller is kept for destroy and stopAll.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** What the system does once an activity has finished. */
	protected void destroy(Activity a) {
		// Matched by identity, so an activity not launched through launch is ignored.
		for (ActivityController<?> c : started)
			if (c.get() == a)
				c.pause().stop().destroy();
	}

	/** Launches the activity of this class that from has started, as the system would. */
	protected <T extends Activity> T launchNext(Activity from, Class<T> cls) {
		// Intents started from the activity are drained into the shared pending list. One started
		// alongside the wanted one stays there for a later call, as when ShareTest takes
		// ScreenPaintActivity and then ChatActivity from main. Returning right after remove keeps
		// the for-each from iterating a changed list.
		Intent intent = waitFor(() -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
				pending.add(i);
			for (Intent i : pending)
				if (i.getComponent().getClassName().equals(cls.getName()) && pending.remove(i))
					return i;
			return null;
		});
		return launch(cls, intent);
	}

	/** Runs the main looper, 20 ms of its time a step, until cond gives non-null and non-false. */
	protected static <T> T waitFor(Callable<T> cond) {
		// The 5 s limit is wall time. Each pass advances the looper 20 ms of simulated time, then
		// sleeps 5 ms of real time so socket threads can deliver. Null and Boolean false keep
		// waiting. Any exception from cond becomes an AssertionError, as does the timeout.
		// waitFor(() -> true) runs exactly one looper step.
		long end = System.currentTimeMillis() + 5000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				T v = cond.call();
				if (v != null && !Boolean.FALSE.equals(v))
					return v;
				Thread.sleep(5);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	protected Desktop desktop() throws IOException {
		Desktop d = new Desktop(freePort());
		d.start();
		closing.add(() -> d.close());
		return d;
	}

	/** The other device, one socket to the app. */
	protected class Peer {
		public final Socket sock;
		final DataInputStream in;
		public final OutputStream out;

		Peer(Socket s) throws IOException {
			sock = s;
			// A 5 s read timeout makes a missing frame fail the test instead of blocking it.
			sock.setSoTimeout(5000);
			in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
			closing.add(s);
		}

		public void send(int type, int sub, int arg, byte[] data) throws IOException {
			Desktop.write(out, type, sub, arg, data);
		}

		/**
		 * Frames read while looking for another type, kept in arrival order.
		 */
		final List<Desktop.Frame> others = new ArrayList<Desktop.Frame>();

		/** The next frame of this type; the others are kept for later calls. */
		public Desktop.Frame next(int type) throws IOException {
			for (Desktop.Frame f : others)
				if (f.type == type && others.remove(f))
					return f;
			for (Desktop.Frame f;;) {
				f = Desktop.read(in);
				// A null frame from Desktop.read fails the test here rather than looping.
				assertNotNull(f);
				if (f.type == type)
					return f;
				others.add(f);
			}
		}
	}

	/** A peer that connects to the app and names its own port first, as the app does. */
	protected Peer connect(int myPort) throws IOException {
		Peer p = new Peer(new Socket("127.0.0.1", port));
		p.send(20, 0, myPort, null);
		return p;
	}

	/** A peer that the app connects to: its id, and the socket once accepted. */
	protected class Listener {
		public final ServerSocket server = new ServerSocket(0);
		public final String id = "127.0.0.1:" + server.getLocalPort();

		public Listener() throws IOException {
			closing.add(server);
		}

		public Peer accept() throws IOException {
			server.setSoTimeout(5000);
			Peer p = new Peer(server.accept());
			// The app's first frame on the link is type 20 naming its port. It is consumed here,
			// with any earlier frames buffered, so the test's later next() calls see what follows.
			p.next(20);
			return p;
		}
	}
}
