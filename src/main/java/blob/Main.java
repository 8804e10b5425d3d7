/*
 * Starts the relay server: takes an optional port (default 7000) and data directory (default "."),
 * reloads the licences once while printing every posted status, then accepts TCP peers forever.
 * Each peer gets its own thread. There, serve wraps the socket in a PacketDispatcher and hands
 * every received packet to that peer's own ConnectionServer. When the link ends or fails, it
 * closes all of that server's connections.
 */
package blob;

import blob.conserver.ConnectionServer;
import blob.dispatch.PacketDispatcher;
import blob.events.NotificationCenter;
import blob.keys.BundledKeyProvider;
import blob.licensing.DefaultLicenseManager;
import blob.licensing.Status;
import blob.log.Log;
import blob.platform.PlatformDeviceInfo;
import blob.protocol.Packet;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

// The start: java -jar conserver.jar [port] [data-dir]
public final class Main {

	static final String APP_TYPE = "conserver";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
		String dataDir = args.length > 1 ? args[1] : ".";
		NotificationCenter center = new NotificationCenter();
		center.addObserver((what, data, sender) -> {
			Status status = (Status) data;
			System.out.println("License status " + status.code + (status.error == null ? "" : ": " + status.error.getMessage()));
		});
		new DefaultLicenseManager(dataDir, new BundledKeyProvider(), new PlatformDeviceInfo(), APP_TYPE, center).reload();
		try (ServerSocket listener = new ServerSocket(port)) {
			System.out.println("Listening on port " + listener.getLocalPort());
			while (true) {
				Socket peer = listener.accept();
				// One thread per peer keeps accept free for the next peer, and the loop has no
				// exit.
				new Thread(() -> serve(peer)).start();
			}
		}
	}

	// One peer's link: its packets go to a ConnectionServer of its own until the link ends
	static void serve(Socket peer) {
		try (peer) {
			PacketDispatcher dispatcher = new PacketDispatcher(peer.getInputStream(), peer.getOutputStream());
			ConnectionServer server = new ConnectionServer(dispatcher);
			try {
				for (Packet packet = dispatcher.receive(); packet != null; packet = dispatcher.receive()) {
					server.handle(packet);
				}
			} finally {
				// Runs even when receive or handle throws, so no connection outlives its peer
				// link.
				server.closeAll();
			}
		} catch (IOException e) {
			Log.warn("Main", "Peer link ended: " + e.getMessage());
		}
	}
}
