package com.dravitix.player.socket;

import com.dravitix.player.receiver.GetOffLineMsgTask;
import com.dravitix.player.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's TCP connection to the chat server at Constants.CHAT_HOST:CHAT_PORT. Messages are one
 * line each. sendMsg queues a line for the sender thread, which connects when there is no open
 * connection (so the first send, or the first after close() or a dropped link, reconnects). A
 * reader thread per connection hands every received line to the registered ISocketResponse;
 * a line that arrives while none is registered (no chat is open) goes to GetOffLineMsgTask,
 * which keeps it as unread.
 */
public class SocketClient {
	/**
	 * Unbounded, so offer never blocks or fails, and the one sender thread writes lines in the
	 * order they were sent.
	 */
	private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private volatile ISocketResponse respListener;
	private Socket socket;
	private Writer writer;

	public SocketClient() {
		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// take blocks until a line is queued; an interrupt ends the sender thread.
						write(queue.take());
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "SocketClient-send");
		// Daemon, so this thread does not keep the process alive.
		sender.setDaemon(true);
		sender.start();
	}

	/** The receiver of incoming lines; null to stop receiving. */
	public void setRespListener(ISocketResponse respListener) {
		this.respListener = respListener;
	}

	/** Sends one line (a Base64 ChatModel text) without blocking the caller. */
	public void sendMsg(String msg) {
		queue.offer(msg);
	}

	/**
	 * Synchronized with close and closeIfCurrent, so socket and writer always change together. If
	 * connect or write throws, that line is dropped and the link closed; the next queued line
	 * reconnects.
	 */
	private synchronized void write(String msg) {
		try {
			if (socket == null) {
				connect();
			}
			writer.write(msg + "\n");
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
	}

	private void connect() throws IOException {
		final Socket current = new Socket(Constants.CHAT_HOST, Constants.CHAT_PORT);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				current.getInputStream(), "UTF-8"));
		// socket is set only after the socket and its reader have opened, so a throw before this
		// leaves it null and the next write tries again.
		socket = current;
		writer = new OutputStreamWriter(current.getOutputStream(), "UTF-8");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						// Read into a local once, so a listener cleared between the check and the
						// call cannot cause a call on null.
						ISocketResponse listener = respListener;
						if (listener != null && line.length() > 0) {
							listener.onSocketResponse(line);
						} else if (line.length() > 0) {
							new GetOffLineMsgTask().execute(line);
						}
					}
				} catch (IOException e) {
					// the connection was closed or dropped
				}
				// Closes only if this reader's socket is still the current one, so an old reader
				// ending late cannot close a newer connection.
				closeIfCurrent(current);
			}
		}, "SocketClient-read");
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized void closeIfCurrent(Socket ended) {
		if (socket == ended) {
			close();
		}
	}

	/** Closes the connection; a later sendMsg opens a new one. */
	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
			writer = null;
		}
	}
}
