// Stand-in for the remote speed-test server, for runs here: a small HTTP server on 127.0.0.1 that
// answers every GET with a body of the given size, sent in equal chunks with a pause before each
// chunk, as a slower network would deliver it.
package speedtest.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SpeedTestServer {
    private final int bodySize;
    private final int chunks;
    private final long pauseMillis;
    private ServerSocket serverSocket;

    public SpeedTestServer(int bodySize, int chunks, long pauseMillis) {
        this.bodySize = bodySize;
        this.chunks = chunks;
        this.pauseMillis = pauseMillis;
    }

    /** Starts serving on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    serve(socket);
                } catch (IOException | InterruptedException e) {
                    // closed, or the client went away: wait for the next one
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) throws IOException, InterruptedException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String line = reader.readLine();
        while (line != null && !line.isEmpty()) {
            line = reader.readLine();
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + bodySize
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        byte[] chunk = new byte[bodySize / chunks];
        for (int i = 0; i < chunks; i++) {
            Thread.sleep(pauseMillis);
            out.write(i == chunks - 1 ? new byte[bodySize - chunk.length * (chunks - 1)] : chunk);
            out.flush();
        }
    }
}
