/*
 * Serves one client connection. It builds an HttpSession over the socket's streams and the client
 * address, runs execute repeatedly until the socket is closed, then closes the streams and the
 * socket and removes itself from the server's running list.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.logging.Level;

public final class SocketHandler 
implements Runnable {
    public final HttpServer server;
    public final InputStream inputStream;
    public final Socket socket;

    public SocketHandler(HttpServer server, InputStream inputStream, Socket socket) {
        this.server = server;
        this.inputStream = inputStream;
        this.socket = socket;
    }

    @Override
    public final void run() {
        // Declared outside the try so the finally block can close it; it stays null if
        // getOutputStream fails.
        OutputStream outputStream = null;
        try {
            outputStream = this.socket.getOutputStream();
            ((TempFileManagerFactory)this.server.tempFileManagerFactory).getClass();
            TempFileManagerImpl tempFileManager = new TempFileManagerImpl(8);
            HttpSession session = new HttpSession(this.server, tempFileManager, this.inputStream, outputStream, this.socket.getInetAddress());
            // The loop ends only when the socket is closed or execute throws.
            while (!this.socket.isClosed()) {
                session.execute();
            }
        }
        catch (Exception exception) {
            // a server shutdown or a read timeout ends the connection without an error report
            if (!(exception instanceof SocketException && "NanoHttpd Shutdown".equals(exception.getMessage())
                    || exception instanceof SocketTimeoutException)) {
                HttpServer.LOG.log(Level.SEVERE, "Communication with the client broken, or an bug in the handler code", exception);
            }
        }
        finally {
            // Runs on success and on failure alike. Removal from the running list comes last,
            // after the streams and the socket are closed.
            HttpServer.safeClose(outputStream);
            HttpServer.safeClose(this.inputStream);
            HttpServer.safeClose(this.socket);
            ((List)((AsyncRunner)this.server.asyncRunner).running).remove(this);
        }
    }
}
