/*
 * Serves files under a root directory over HTTP on the loopback address, with one thread per
 * connection and support for byte ranges. GetScormVer walks up from a course entry file to find
 * imsmanifest.xml and stores the detected version in a static field. framePage later writes that
 * field into the generated page, so GetScormVer must run before the frame page is requested.
 * handle parses each request and passes it to serve, which answers with a redirect, the frame
 * page, a file under the root, or 404.
 */
package com.soldenor.mlplayer.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

/**
 * 在127.0.0.1:8000上提供已下载的HTML/SCORM课件文件的本地HTTP服务。
 * SCORM课件（目录中有imsmanifest.xml）由一个框架页装入，框架页加载根目录Scripts下的脚本（SCORM API）。
 */
public class LocalScormWebServer {

    public static final int PORT = 8000;

    /**
     * Shared by all instances: GetScormVer writes it and framePage reads it, so the course checked
     * most recently decides the version written into every frame page.
     */
    private static String sScormVer = "1.2";

    private final File mRoot;
    private final Map<String, String> mMap;
    private final boolean mNoFrame;
    private final boolean mScroll;
    private ServerSocket mServerSocket;

    private LocalScormWebServer(String root, Map<String, String> map, boolean noFrame, boolean scroll) {
        mRoot = new File(root);
        mMap = map;
        mNoFrame = noFrame;
        mScroll = scroll;
    }

    /**
     * @param map "@index"为课件入口文件相对root的路径
     */
    public static LocalScormWebServer RunSimpleWebServer(String root, Map<String, String> map, boolean noFrame, boolean scroll) {
        // Only constructs the object; nothing listens until start is called.
        return new LocalScormWebServer(root, map, noFrame, scroll);
    }

    private static File findManifest(String strUrl) {
        File dir = new File(strUrl.replaceFirst("^file://", "")).getParentFile();
        for (; dir != null; dir = dir.getParentFile()) {
            File manifest = new File(dir, "imsmanifest.xml");
            if (manifest.isFile()) {
                return manifest;
            }
            // The directory holding Scripts is checked for a manifest first, then the walk stops
            // there, so no ancestor above it is searched.
            if (new File(dir, "Scripts").isDirectory()) {
                break; // 到达下载根目录
            }
        }
        return null;
    }

    /**
     * 读取课件的SCORM版本（"1.2"或"2004"）
     */
    public static String GetScormVer(String strUrl) {
        // Reset first, so a course with no manifest, or one that fails to read, reports "1.2"
        // rather than the previous course's value.
        sScormVer = "1.2";
        File manifest = findManifest(strUrl);
        if (manifest != null) {
            try {
                String text = readText(manifest);
                // A plain substring test over the whole manifest text, so "2004" appearing
                // anywhere in the file selects 2004.
                if (text.contains("2004") || text.contains("adlcp_v1p3")) {
                    sScormVer = "2004";
                }
            } catch (IOException ignored) {
            }
        }
        return sScormVer;
    }

    /**
     * 非SCORM课件直接打开入口页，不需要框架页
     */
    public static boolean noFrameSet(String strUrl) {
        // Uses the same upward walk, so a course counts as SCORM if any directory up to the one
        // holding Scripts contains imsmanifest.xml.
        return findManifest(strUrl) == null;
    }

    private static String readText(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line, including the last, is followed by '\n', whatever terminator the file
                // used.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    public void start() throws IOException {
        // The socket is created unbound so that SO_REUSEADDR can be set before bind; this lets a
        // restart rebind port 8000 while old connections are still in TIME_WAIT.
        final ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        mServerSocket = serverSocket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // accept throws once stop closes the socket, and the catch below ends the loop.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }, "LocalScormWebServer");
        // A daemon thread, so the accept loop does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException ignored) {
            }
            // Clearing the field makes a second stop a no-op and lets start bind a fresh socket.
            mServerSocket = null;
        }
    }

    private void handle(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            String range = null;
            String line;
            // Headers are read up to the blank line. Only Range is kept; its name is matched
            // case-insensitively and its value is kept as sent.
            while ((line = readLine(in)) != null && line.length() > 0) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            // For "GET /a%20b.html?x=1 HTTP/1.1", parts[1] is "/a%20b.html?x=1". The query is then
            // cut off and the rest decoded to "/a b.html" (URLDecoder also turns '+' into a
            // space).
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2) {
                // The method token is never checked; any request line with at least two tokens is
                // served.
                writeHead(out, "400 Bad Request", "text/plain", 0, null);
            } else {
                String path = parts[1];
                int q = path.indexOf('?');
                if (q >= 0) {
                    path = path.substring(0, q);
                }
                serve(URLDecoder.decode(path, "UTF-8"), range, out);
            }
            out.flush();
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(String path, String range, OutputStream out) throws IOException {
        String index = mMap.get("@index");
        // Only in no-frame mode is the bare root redirected to the entry page.
        if ("/".equals(path) && mNoFrame && index != null) {
            writeHead(out, "302 Found", "text/plain", 0, "Location: " + index + "\r\n");
            return;
        }
        // In frame mode, the entry path plus a trailing slash returns the generated frame page
        // instead of a file. For example, with index "/c/index.html", a request for
        // "/c/index.html/" gets the frame page.
        if (!mNoFrame && index != null && path.equals(index + "/")) {
            byte[] page = framePage(index).getBytes("UTF-8");
            writeHead(out, "200 OK", "text/html; charset=utf-8", page.length, null);
            out.write(page);
            return;
        }
        File file = new File(mRoot, path);
        if (file.isDirectory()) {
            // A directory request is answered with that directory's index.html.
            file = new File(file, "index.html");
        }
        // The canonical path resolves ".." and symlinks and must lie strictly inside the root. A
        // request for the root itself, or for anything outside it, gets 404.
        if (!file.isFile() || !file.getCanonicalPath().startsWith(mRoot.getCanonicalPath() + File.separator)) {
            writeHead(out, "404 Not Found", "text/plain", 0, null);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String status = "200 OK";
        String extra = "Accept-Ranges: bytes\r\n";
        // For length 1000: "bytes=100-" gives 100-999; "bytes=100-5000" gives 100-999 because end
        // is capped; "bytes=-300" gives 700-999. A part that is not a number throws before status
        // changes, so the response stays 200.
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            try {
                if (se[0].length() > 0) {
                    start = Long.parseLong(se[0]);
                    if (se.length > 1 && se[1].length() > 0) {
                        end = Math.min(Long.parseLong(se[1]), length - 1);
                    }
                } else if (se.length > 1) {
                    start = Math.max(0, length - Long.parseLong(se[1]));
                }
                status = "206 Partial Content";
                extra += "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n";
            } catch (NumberFormatException ignored) {
            }
        }
        // Clamped at zero so an inverted range never yields a negative Content-Length.
        writeHead(out, status, getMimeType(file.getName()), Math.max(0, end - start + 1), extra);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            byte[] buffer = new byte[16 * 1024];
            long remain = end - start + 1;
            int len;
            // Each read is bounded by remain, so no more than the requested range is sent; the int
            // cast holds because the value never exceeds the buffer size.
            while (remain > 0 && (len = raf.read(buffer, 0, (int) Math.min(buffer.length, remain))) != -1) {
                out.write(buffer, 0, len);
                remain -= len;
            }
        } finally {
            raf.close();
        }
    }

    private String framePage(String index) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\">");
        // Defined before the API scripts load, so those scripts can read scormVersion.
        sb.append("<script>var scormVersion=\"").append(sScormVer).append("\";</script>");
        // list returns null when there is no Scripts directory, and the page then has no script
        // tags.
        String[] scripts = new File(mRoot, "Scripts").list();
        if (scripts != null) {
            // Sorting by file name fixes the order in which the scripts load.
            java.util.Arrays.sort(scripts);
            for (String name : scripts) {
                if (name.endsWith(".js")) {
                    sb.append("<script src=\"/Scripts/").append(name).append("\"></script>");
                }
            }
        }
        // A single frame takes the full height, and mScroll chooses "auto" or "no" scrolling.
        sb.append("</head><frameset rows=\"100%,*\" frameborder=\"0\"><frame src=\"").append(index)
                .append("\" scrolling=\"").append(mScroll ? "auto" : "no").append("\"></frameset></html>");
        return sb.toString();
    }

    private static String getMimeType(String name) {
        String lower = name.toLowerCase(Locale.US);
        // A fixed list of extensions, matched case-insensitively, takes priority; other names fall
        // back to URLConnection's guess, then to application/octet-stream.
        if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html";
        } else if (lower.endsWith(".js")) {
            return "application/javascript";
        } else if (lower.endsWith(".css")) {
            return "text/css";
        } else if (lower.endsWith(".xml")) {
            return "text/xml";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        String mime = URLConnection.guessContentTypeFromName(name);
        return mime != null ? mime : "application/octet-stream";
    }

    private static void writeHead(OutputStream out, String status, String mime, long length, String extra) throws IOException {
        // Every response says Connection: close, matching handle, which closes the socket after
        // one request. Each header in extra must end with CRLF, because the blank line that ends
        // the head is appended right after it.
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + mime + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n" + (extra == null ? "" : extra) + "\r\n";
        out.write(head.getBytes("UTF-8"));
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        // Reads one byte at a time and maps each byte to one char, dropping '\r'.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        // Returns null only at end of stream with nothing read, so a blank line returns "" and
        // ends the header loop.
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }
}
