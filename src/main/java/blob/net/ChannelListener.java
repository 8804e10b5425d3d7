/*
 * Receives bytes arriving on a channel with the sender's address and port, and the end of the
 * channel.
 */
package blob.net;

import java.net.InetAddress;

public interface ChannelListener {

	public void onData(byte[] data, int length, InetAddress address, int port);

	public void onClosed();
}
