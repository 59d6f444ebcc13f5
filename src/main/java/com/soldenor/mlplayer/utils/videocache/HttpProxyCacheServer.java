/*
 * Runs a loopback HTTP proxy on a free port that streams remote media to the player while saving a
 * full copy to a cache directory. getProxyUrl returns a file URL when a cached copy exists;
 * otherwise it returns a proxy URL carrying a random per-instance token and the encoded remote
 * URL. handle checks the token, decodes the URL, and either serves the cached file or fetches from
 * the network. Only responses that start at byte zero are written to disk, first as a .download
 * file that is renamed into place once complete. trimCache then deletes the least recently used
 * files above the limit.
 */
package com.soldenor.mlplayer.utils.videocache;

import android.content.Context;
import android.net.Uri;

import com.soldenor.mlplayer.MD5;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

/**
 * 视频缓存代理：在127.0.0.1上把远程视频边下边播，并存入缓存文件，之后直接播放本地文件。
 */
public class HttpProxyCacheServer {

    private final File mCacheDir;
    private final int mMaxCacheFilesCount;
    /**
     * handle drops any request whose path does not begin with "/<token>/", so only URLs built by
     * this instance's getProxyUrl are served.
     */
    private final String mToken = UUID.randomUUID().toString();
    private ServerSocket mServerSocket;

    private HttpProxyCacheServer(File cacheDir, int maxCacheFilesCount) {
        mCacheDir = cacheDir;
        mMaxCacheFilesCount = maxCacheFilesCount;
        mCacheDir.mkdirs();
        try {
            // Port 0 lets the system pick a free port, with a backlog of 8. If binding fails the
            // field stays null, and getProxyUrl then returns URLs unchanged.
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }, "HttpProxyCacheServer");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            mServerSocket = null;
        }
    }

    /**
     * 已缓存则返回本地文件地址，否则返回经本地代理的地址；代理不可用时返回原地址
     */
    public String getProxyUrl(String url) {
        File cached = getCacheFile(url);
        if (cached.exists()) {
            // Updating the modification time marks the file as recently used, which protects it
            // from trimCache.
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        // The prefix test admits both http and https; any other scheme is returned as is.
        if (mServerSocket == null || !url.startsWith("http")) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + mToken + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private File getCacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        String ext = "";
        // Keeps the extension only when the dot is not the first character and the extension is at
        // most five characters including the dot. "v.mp4" gives ".mp4"; "v.abcdef" gives none.
        if (path != null && path.lastIndexOf('.') > 0 && path.length() - path.lastIndexOf('.') <= 5) {
            ext = path.substring(path.lastIndexOf('.'));
        }
        // The name depends only on the full URL, so the same URL always maps to the same cache
        // file.
        return new File(mCacheDir, new MD5().getMD5ofStr(url) + ext);
    }

    private void acceptLoop() {
        while (mServerSocket != null && !mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            long rangeStart = 0;
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    // Only the start offset is taken. "Range: bytes=1000-" gives 1000 and any end
                    // value is ignored; a malformed value leaves 0.
                    String value = lower.substring(lower.indexOf("bytes=") + 6);
                    try {
                        rangeStart = Long.parseLong(value.substring(0, value.indexOf('-')).trim());
                    } catch (RuntimeException ignored) {
                    }
                }
            }
            // A malformed request line is closed without any response.
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            String path = requestLine.split(" ")[1];
            if (!path.startsWith("/" + mToken + "/")) {
                return;
            }
            // Skips the leading "/" plus the token plus "/" (token length + 2), leaving the
            // encoded remote URL.
            String url = URLDecoder.decode(path.substring(mToken.length() + 2), "UTF-8");
            if (!url.startsWith("http")) {
                return;
            }
            File cached = getCacheFile(url);
            OutputStream out = socket.getOutputStream();
            if (cached.exists()) {
                serveFile(cached, rangeStart, out);
            } else {
                fetchAndServe(url, cached, rangeStart, out);
            }
            out.flush();
        } catch (IOException ignored) {
        } catch (RuntimeException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serveFile(File file, long start, OutputStream out) throws IOException {
        long length = file.length();
        // Clamped to the file length, so a start offset past the end sends an empty body. The type
        // is always video/mp4, whatever the file.
        start = Math.min(start, length);
        writeHead(out, start, length, "video/mp4");
        InputStream in = new FileInputStream(file);
        try {
            in.skip(start);
            copy(in, out, null);
        } finally {
            in.close();
        }
    }

    /**
     * 从头请求时边转发边写入缓存，完整下载后才成为缓存文件；从中间请求时只转发
     */
    private void fetchAndServe(String url, File cached, long start, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        // This is -1 when the length is unknown. For a 206 it is the remaining length, so start is
        // added: start 1000 and 4000 returned bytes give total 5000, answered as 1000-4999/5000.
        long total = conn.getContentLength();
        if (start > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
            total += start;
        } else {
            // When the upstream server ignores Range and sends 200, start becomes 0. The client
            // then gets the whole body, and it is cached.
            start = 0;
        }
        String mime = conn.getContentType() != null ? conn.getContentType() : "video/mp4";
        writeHead(out, start, total, mime);
        InputStream in = conn.getInputStream();
        File temp = new File(cached.getPath() + ".download");
        // Only a body starting at byte zero is written to disk; a partial fetch is forwarded
        // without being saved.
        OutputStream cache = start == 0 ? new FileOutputStream(temp) : null;
        try {
            copy(in, out, cache);
            if (cache != null) {
                cache.close();
                cache = null;
                // The file is renamed only when its length matches the expected total, or when the
                // total is unknown.
                if (total < 0 || temp.length() == total) {
                    temp.renameTo(cached);
                    trimCache();
                }
            }
        } finally {
            in.close();
            conn.disconnect();
            if (cache != null) {
                cache.close();
            }
            // After a successful rename this delete does nothing, since the file has moved;
            // otherwise it removes the partial download.
            temp.delete();
        }
    }

    private void trimCache() {
        File[] files = mCacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Files still being downloaded are not counted and are never deleted here.
                return !file.getName().endsWith(".download");
            }
        });
        if (files == null || files.length <= mMaxCacheFilesCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest modification time first, so the loop below deletes the files used least
                // recently. For example, 12 files with a limit of 10 lose the 2 oldest.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - mMaxCacheFilesCount; i++) {
            files[i].delete();
        }
    }

    private static void copy(InputStream in, OutputStream out, OutputStream cache) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            if (cache != null) {
                // Each chunk goes to the cache before the client.
                cache.write(buffer, 0, len);
            }
            out.write(buffer, 0, len);
        }
    }

    private static void writeHead(OutputStream out, long start, long total, String mime) throws IOException {
        // Returns 206 whenever start > 0. With an unknown total, neither Content-Length nor
        // Content-Range is sent, and the body ends when the connection closes.
        StringBuilder sb = new StringBuilder(start > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\nContent-Type: ").append(mime).append("\r\n");
        if (total >= 0) {
            sb.append("Content-Length: ").append(total - start).append("\r\n");
            if (start > 0) {
                sb.append("Content-Range: bytes ").append(start).append('-').append(total - 1).append('/').append(total).append("\r\n");
            }
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        // Returns null only at end of stream with nothing read; a blank line returns "" and ends
        // the header loop.
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }

    public static final class Builder {
        private final File cacheDir;
        /**
         * Used when maxCacheFilesCount is not called.
         */
        private int maxCacheFilesCount = 10;

        public Builder(Context context) {
            // Uses the external cache directory when the platform returns one, otherwise the
            // internal cache directory.
            File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheDir = new File(root, "video-cache");
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheFilesCount);
        }
    }
}
