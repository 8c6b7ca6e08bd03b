package com.cyririo.template;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs the replacement forum server (stubs/forumserver) in its own JVM: start() (re)starts it with
 * fresh data and waits until it listens on port 80 and 443; stop() ends it, as does JVM exit.
 */
public class ForumServerProcess {
	private static Process process;
	private static volatile boolean listening;
	/** The server's "credentials over plain http" lines since the last start. */
	public static final List<String> cleartext = new CopyOnWriteArrayList<>();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(ForumServerProcess::stop));
	}

	public static synchronized void start() throws Exception {
		stop();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// C1 only: the server then starts in under a second instead of about three
		ProcessBuilder pb = new ProcessBuilder(java, "-XX:TieredStopAtLevel=1", "-cp", System.getProperty("java.class.path"), "forumserver.ForumServer");
		pb.directory(new File(System.getProperty("basedir", System.getProperty("user.dir"))));
		pb.redirectErrorStream(true);
		listening = false;
		cleartext.clear();
		final Process p = process = pb.start();
		Thread out = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
				for (String line; (line = r.readLine()) != null; ) {
					System.out.println("[forum server] " + line);
					if (line.contains("listening")) listening = true;
					if (line.startsWith("credentials over plain http")) cleartext.add(line);
				}
			} catch (Exception e) {
				// the server has ended
			}
		});
		out.setDaemon(true);
		out.start();
		long end = System.currentTimeMillis() + 30000;
		while (!(listening && accepts(80) && accepts(443))) {
			if (!p.isAlive()) throw new IllegalStateException("forum server ended with exit code " + p.exitValue());
			if (System.currentTimeMillis() > end) {
				stop();
				throw new IllegalStateException("forum server did not listen on ports 80 and 443 within 30 s");
			}
			Thread.sleep(50);
		}
	}

	public static synchronized void stop() {
		if (process == null) return;
		process.destroy();
		try {
			if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
		} catch (InterruptedException e) {
			process.destroyForcibly();
		}
		process = null;
	}

	private static boolean accepts(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
