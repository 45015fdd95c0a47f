/*
 * Serves HTTP over plain sockets: start binds the port and a daemon accept thread hands each
 * connection to a pool of daemon workers. There handleConnection parses one Request, and dispatch
 * asks the VirtualHost for the longest matching Context, checks the method and calls its handler.
 * The Response writes a single reply before the socket is closed. Handlers either send themselves
 * and return 0, or return a status that dispatch turns into a plain-text reply, a 405 with Allow,
 * or a 302 to the 404 redirect url. The contexts map has its own lock, so contexts can be added
 * while requests are served.
 */
package com.obridex.library.http_server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP/1.1 server on plain sockets. Each connection carries one request and is closed
 * after the response. Requests are routed to the context whose path is the longest match.
 */
public class SimpleHttpServer {

    /**
     * Bound on all local addresses; fixed at construction.
     */
    private final int port;
    private final VirtualHost host = new VirtualHost();
    /**
     * While null, a 404 is sent as is.
     */
    private String url404Redirect = null;
    /**
     * Null while stopped; start and stop use it as the running flag.
     */
    private ServerSocket serverSocket;
    private ExecutorService executor;

    public SimpleHttpServer(int port) {
        this.port = port;
    }

    /**
     * Only the default host (null name) exists.
     */
    public VirtualHost getVirtualHost(String name) {
        return name == null ? host : null;
    }

    /**
     * A 404 is answered with a redirect to this url instead.
     */
    public void setUrl404Redirect(String url) {
        this.url404Redirect = url;
    }

    public void start() throws IOException {
        // A second start keeps the first socket and thread pool.
        if (serverSocket != null) return;

        ServerSocket socket = new ServerSocket();
        try {
            // Set before bind so a restart can rebind a port whose old connections are still in
            // TIME_WAIT.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            // A failed bind closes the socket and leaves serverSocket null, so start can be tried
            // again.
            socket.close();
            throw e;
        }
        serverSocket = socket;
        // Daemon threads keep open connections from holding the process alive; the cached pool
        // adds a thread per concurrent connection and reuses idle ones.
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                return thread;
            }
        });

        // Local copies, because stop() nulls the fields; after stop this loop sees its own socket
        // closed and ends.
        final ServerSocket acceptSocket = serverSocket;
        final ExecutorService acceptExecutor = executor;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!acceptSocket.isClosed()) {
                    try {
                        final Socket socket = acceptSocket.accept();
                        acceptExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                handleConnection(socket);
                            }
                        });
                    } catch (SocketException e) {
                        // closed by stop()
                    } catch (Exception e) {
                        // Any other error is logged and accepting goes on.
                        e.printStackTrace();
                    }
                }
            }
        });
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() {
        if (serverSocket == null) return;

        try {
            // Closing makes the blocked accept throw a SocketException, which ends the accept
            // loop.
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        executor.shutdownNow();
        serverSocket = null;
        executor = null;
    }

    /**
     * Sends the whole stream with a content type taken from the extension of path.
     */
    public static void serveAndroidFileContent(InputStream inputStream, String path, Request req, Response resp) throws IOException {
        // The whole stream is held in memory so its length is known before the head is written.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }

        // A Content-Type set by the handler wins over the guess from the extension.
        if (resp.headers.get("Content-Type") == null) {
            resp.headers.add("Content-Type", getContentType(path));
        }
        resp.send(200, bytes.toByteArray());
    }

    private static String getContentType(String path) {
        // Lowercased with Locale.US so the match does not depend on the device locale; "a.min.JS"
        // gives "js", and "README" has no dot, so it gives "" and falls to
        // application/octet-stream.
        String name = path.toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1);

        switch (extension) {
            case "html":
            case "htm":
                return "text/html; charset=utf-8";
            case "js":
                return "text/javascript; charset=utf-8";
            case "css":
                return "text/css; charset=utf-8";
            case "json":
                return "application/json; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            case "svg":
                return "image/svg+xml";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "ico":
                return "image/x-icon";
            case "woff":
                return "font/woff";
            case "woff2":
                return "font/woff2";
            case "ttf":
                return "font/ttf";
            default:
                return "application/octet-stream";
        }
    }

    private void handleConnection(Socket socket) {
        try {
            // A 15 second read timeout frees the worker when a client stalls; the timeout arrives
            // as an exception caught below.
            socket.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());

            Request req = Request.read(in);
            // The connection closed before a request line, so nothing is written.
            if (req == null) return;

            Response resp = new Response(out);
            // A missing or invalid target gets 400 without consulting any context.
            if (req.path == null) {
                resp.send(400, "Bad Request");
            } else {
                dispatch(req, resp);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing here ends the connection after its one response, matching the
                // Connection: close header.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatch(Request req, Response resp) throws IOException {
        int status;
        Context context = host.findContext(req.path);

        if (context == null) {
            status = 404;
        } else if (!context.methods.contains(req.method)) {
            resp.headers.add("Allow", String.join(", ", context.methods));
            status = 405;
        } else {
            // Set only here, so FileContextHandler can strip the context prefix from the path.
            req.contextPath = context.path;
            try {
                status = context.handler.serve(req, resp);
            } catch (Exception e) {
                e.printStackTrace();
                // A handler exception becomes 500, unless the handler had already sent its
                // response.
                status = 500;
            }
        }

        // Once a handler has sent its own response, the status it returned is ignored.
        if (resp.isSent) return;

        // A handler that returned 0 but sent nothing gets an empty 200.
        if (status == 0) {
            resp.send(200, "");
        } else if (status == 404 && url404Redirect != null && !req.path.equals(url404Redirect)) {
            resp.headers.add("Location", url404Redirect);
            resp.send(302, "");
        } else {
            // For example, 405 sends the body "Method Not Allowed"; a status not listed below
            // sends an empty body.
            resp.send(status, getReasonPhrase(status));
        }
    }

    /**
     * Also used in the status line, where an unknown code leaves the phrase empty.
     */
    private static String getReasonPhrase(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 302:
                return "Found";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            case 500:
                return "Internal Server Error";
            default:
                return "";
        }
    }

    public interface ContextHandler {
        /**
         * Either sends the response and returns 0, or sends nothing and returns the status the
         * server answers with.
         */
        int serve(Request req, Response resp) throws IOException;
    }

    /**
     * Holds a normalized path and upper-case method names.
     */
    private static class Context {
        private final String path;
        private final ContextHandler handler;
        private final List<String> methods;

        Context(String path, ContextHandler handler, List<String> methods) {
            this.path = path;
            this.handler = handler;
            this.methods = methods;
        }
    }

    public static class VirtualHost {
        /**
         * Keyed by normalized path, so adding the same path again replaces the earlier context.
         */
        private final Map<String, Context> contexts = new HashMap<>();

        /**
         * Handles requests to path and below it. Without methods only GET is allowed.
         */
        public void addContext(String path, ContextHandler handler, String... methods) {
            String contextPath = trimTrailingSlash(path);
            List<String> methodList = new ArrayList<>();
            // For example, addContext("/api/", h, "post", "get") stores key "/api" with methods
            // [POST, GET].
            if (methods.length == 0) {
                methodList.add("GET");
            } else {
                for (String method : methods) {
                    methodList.add(method.toUpperCase(Locale.US));
                }
            }
            // Worker threads read this map in findContext at the same time.
            synchronized (contexts) {
                contexts.put(contextPath, new Context(contextPath, handler, methodList));
            }
        }

        private Context findContext(String path) {
            // Drops one segment per pass: with contexts "/" and "/api", "/api/users/7" tries
            // "/api/users/7", "/api/users", then "/api", which matches; "/" is the last try, so a
            // root context catches everything.
            String current = trimTrailingSlash(path);
            synchronized (contexts) {
                while (true) {
                    Context context = contexts.get(current);
                    if (context != null) return context;
                    if (current.equals("/")) return null;
                    int slash = current.lastIndexOf('/');
                    // slash <= 0 means only the leading slash is left, so "/docs" becomes "/".
                    current = slash <= 0 ? "/" : current.substring(0, slash);
                }
            }
        }

        private static String trimTrailingSlash(String path) {
            // Adds a leading slash and strips trailing ones but keeps a lone "/": "docs//" gives
            // "/docs" and "///" gives "/".
            String trimmed = path.startsWith("/") ? path : "/" + path;
            while (trimmed.length() > 1 && trimmed.endsWith("/")) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            }
            return trimmed;
        }
    }

    /**
     * Serves the files under a folder; a folder path serves its index.html.
     */
    public static class FileContextHandler implements ContextHandler {
        private final File baseDir;

        public FileContextHandler(File baseDir) {
            this.baseDir = baseDir;
        }

        @Override
        public int serve(Request req, Response resp) throws IOException {
            String relativePath = req.getPath();
            if (!req.contextPath.equals("/")) {
                // With context "/static", "/static/css/a.css" becomes "/css/a.css" and "/static/"
                // becomes "/"; a root context keeps the full path.
                relativePath = relativePath.substring(req.contextPath.length());
            }

            // Canonical paths resolve ".." and symbolic links before the prefix check, so "/../x"
            // ends outside base and is rejected.
            File base = baseDir.getCanonicalFile();
            File file = new File(base, relativePath).getCanonicalFile();
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }

            // The trailing separator keeps a sibling folder such as "www2" from passing as inside
            // "www".
            String basePath = base.getPath() + File.separator;
            // A missing file or a folder without index.html also returns 404, so dispatch can
            // apply the redirect.
            if (!file.getPath().startsWith(basePath) || !file.isFile()) {
                return 404;
            }

            FileInputStream inputStream = new FileInputStream(file);
            try {
                serveAndroidFileContent(inputStream, file.getName(), req, resp);
            } finally {
                inputStream.close();
            }
            // 0 tells dispatch the response was already sent.
            return 0;
        }
    }

    public static class Request {
        private String method;
        private String path;
        /**
         * Stays "/" until dispatch sets the matched context's path.
         */
        private String contextPath = "/";
        /**
         * Names are stored lower-case; a repeated header keeps only its last value.
         */
        private final Map<String, String> headers = new HashMap<>();
        /**
         * Stays empty when no Content-Length was given.
         */
        private byte[] body = new byte[0];

        private Request() {
        }

        /**
         * Reads the request line, the headers and a Content-Length body. Returns null when the
         * connection closed before a request line; the path stays null when the target is invalid.
         */
        private static Request read(InputStream in) throws IOException {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return null;

            Request req = new Request();
            // "GET /a?b=1 HTTP/1.1" splits into method, target and version; the version is not
            // checked.
            String[] parts = requestLine.split(" ");
            req.method = parts[0].toUpperCase(Locale.US);

            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    req.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }

            if (parts.length >= 2) {
                try {
                    // getPath drops the query and decodes escapes, so "/a%20b?x=1" gives "/a b";
                    // "*" gives a path without a leading slash and is set to null below.
                    req.path = URI.create(parts[1]).getPath();
                } catch (IllegalArgumentException e) {
                    req.path = null;
                }
                if (req.path != null && !req.path.startsWith("/")) {
                    req.path = null;
                }
            }

            String contentLength = req.headers.get("content-length");
            if (contentLength != null) {
                // A non-numeric value throws, and handleConnection closes the connection without a
                // response; a negative value leaves the body empty.
                int length = Integer.parseInt(contentLength);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int offset = 0;
                while (offset < length) {
                    // Reads no more than the remaining bytes so nothing past the body is consumed.
                    int count = in.read(buffer, 0, Math.min(buffer.length, length - offset));
                    // A body shorter than announced ends the connection without a response.
                    if (count == -1) throw new IOException("Request body ended early");
                    body.write(buffer, 0, count);
                    offset += count;
                }
                req.body = body.toByteArray();
            }
            return req;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') break;
                bytes.write(b);
            }
            // End of stream with no bytes means no line; a last line without a newline is still
            // returned.
            if (b == -1 && bytes.size() == 0) return null;

            // ISO-8859-1 maps each byte to one char, and removing a trailing CR accepts both CRLF
            // and bare LF endings.
            String line = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            return line;
        }

        public String getPath() {
            return path;
        }

        public String getBodyText() {
            // Always decoded as UTF-8, whatever charset the request declared.
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Response {
        private final OutputStream out;
        /**
         * Kept in insertion order with duplicates allowed, and written in that order.
         */
        private final Headers headers = new Headers();
        /**
         * Set by the first send; dispatch reads it to know a handler answered.
         */
        private boolean isSent = false;

        private Response(OutputStream out) {
            this.out = out;
        }

        public Headers getHeaders() {
            return headers;
        }

        public void send(int status, String text) throws IOException {
            // The text default applies only when the handler set no Content-Type.
            if (headers.get("Content-Type") == null) {
                headers.add("Content-Type", "text/plain; charset=utf-8");
            }
            send(status, text.getBytes(StandardCharsets.UTF_8));
        }

        private void send(int status, byte[] body) throws IOException {
            // Only one response per request; a second send throws.
            if (isSent) throw new IOException("Response already sent");
            isSent = true;

            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status).append(' ').append(getReasonPhrase(status)).append("\r\n");
            for (String[] header : headers.list) {
                head.append(header[0]).append(": ").append(header[1]).append("\r\n");
            }
            // Content-Length and Connection are always appended after the handler's headers, so
            // adding them through Headers would send them twice.
            head.append("Content-Length: ").append(body.length).append("\r\n");
            head.append("Connection: close\r\n\r\n");

            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        }
    }

    public static class Headers {
        private final List<String[]> list = new ArrayList<>();

        public void add(String name, String value) {
            list.add(new String[]{name, value});
        }

        /**
         * Matches names case-insensitively and returns the first match.
         */
        private String get(String name) {
            for (String[] header : list) {
                if (header[0].equalsIgnoreCase(name)) return header[1];
            }
            return null;
        }
    }
}
