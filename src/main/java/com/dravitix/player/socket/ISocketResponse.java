package com.dravitix.player.socket;

/**
 * Receives each line the chat socket reads (the Base64 text of a ChatModel). Called on the
 * socket's reader thread.
 */
public interface ISocketResponse {
	/**
	 * txt is never empty: SocketClient drops empty lines before calling this.
	 */
	void onSocketResponse(String txt);
}
