/*
 * Stand-in for the native OpenConnect tunnel library, which no registry serves and which can't be
 * had here. It opens a TCP connection to the server (host or host:port), sends a small keep-alive
 * at an interval, counts the bytes that pass each way, and returns from mainloop() when the far end
 * closes or cancel() is called. It carries no packets of the tun device.
 */
package org.infradead.libopenconnect;

import android.net.VpnService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class LibOpenConnect {

    public static final int DEFAULT_PORT = 443;
    public static final int KEEPALIVE_INTERVAL_MS = 1000;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final byte[] KEEPALIVE = "KEEPALIVE\n".getBytes(StandardCharsets.US_ASCII);

    private final String mHost;
    private final int mPort;
    private volatile Socket mSocket;
    private volatile boolean mCancelled;
    private volatile long mTxBytes;
    private volatile long mRxBytes;

    public LibOpenConnect(String server) {
        int colon = server.lastIndexOf(':');
        if (colon > 0 && server.substring(colon + 1).matches("\\d+")) {
            mHost = server.substring(0, colon);
            mPort = Integer.parseInt(server.substring(colon + 1));
        } else {
            mHost = server;
            mPort = DEFAULT_PORT;
        }
    }

    /** Opens the connection; the service's protect() keeps it out of the tunnel itself. */
    public void connect(VpnService service) throws IOException {
        Socket socket = new Socket();
        mSocket = socket;
        service.protect(socket);
        socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT_MS);
        if (mCancelled) {
            socket.close();
        }
    }

    /** Runs the connection until the far end closes it or cancel() is called. */
    public void mainloop() {
        Socket socket = mSocket;
        byte[] buffer = new byte[4096];
        long nextKeepalive = 0;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (!mCancelled) {
                long now = System.currentTimeMillis();
                if (now >= nextKeepalive) {
                    out.write(KEEPALIVE);
                    out.flush();
                    mTxBytes += KEEPALIVE.length;
                    nextKeepalive = now + KEEPALIVE_INTERVAL_MS;
                }
                socket.setSoTimeout((int) Math.max(1, nextKeepalive - now));
                try {
                    int read = in.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    mRxBytes += read;
                } catch (SocketTimeoutException e) {
                    // time for the next keep-alive
                }
            }
        } catch (IOException e) {
            // the connection was reset, or cancel() closed it
        } finally {
            cancel();
        }
    }

    public void cancel() {
        mCancelled = true;
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public long getTxBytes() {
        return mTxBytes;
    }

    public long getRxBytes() {
        return mRxBytes;
    }
}
