// Stand-in for GSYVideoPlayer (not served by any registry): the single media player; nothing is decoded, the duration is what the media's header declares, the position follows the clock while playing.
package com.gsyvideo;

import android.os.SystemClock;

import com.gsyvideo.video.base.GSYVideoView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class GSYVideoManager {
    private static GSYVideoManager sInstance;
    private final Player mPlayer = new Player();
    private GSYVideoView mListener;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    public Player getMediaPlayer() {
        return mPlayer;
    }

    public GSYVideoView listener() {
        return mListener;
    }

    public void setListener(GSYVideoView listener) {
        mListener = listener;
    }

    public static class Player {
        // Layer III bitrates (kbit/s) by the header's index: MPEG-1, and MPEG-2/2.5
        private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        private long mDuration;
        private long mPosition;
        private long mStartedAt;
        private float mSpeed = 1f;
        private boolean mPlaying;

        // the duration is what the source's header declares; a source that can't be opened or read throws
        public void prepare(String url) {
            // Opens and reads the source on the calling thread and returns only when done, whereas
            // the library prepares asynchronously and reports readiness through callbacks.
            mPlaying = false;
            mPosition = 0;
            mDuration = 0;
            try {
                URLConnection source = new URL(url.startsWith("/") ? "file:" + url : url).openConnection();
                try (DataInputStream in = new DataInputStream(source.getInputStream())) {
                    mDuration = duration(in, source.getContentLengthLong());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        // MP3: the first frame header's bitrate over the file's length; MP4: the mvhd box's duration over its timescale
        private static long duration(DataInputStream in, long length) throws IOException {
            int head = in.readInt();
            if (head >>> 21 == 0x7ff) {
                // Takes the first frame's bitrate for the whole file, so a variable-bitrate file
                // gets an estimate rather than a decoded length: 4,000,000 bytes at 128 kbit/s
                // give 4,000,000 × 8 / 128 = 250,000 ms.
                return length * 8 / ((head >>> 19 & 3) == 3 ? MPEG1_KBPS : MPEG2_KBPS)[head >>> 12 & 15];
            }
            for (int size = head; ; size = in.readInt()) {
                byte[] type = new byte[4];
                in.readFully(type);
                String box = new String(type, StandardCharsets.US_ASCII);
                if (box.equals("mvhd")) {
                    boolean v1 = in.readInt() >>> 24 == 1;
                    in.skipBytes(v1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    return (v1 ? in.readLong() : in.readInt() & 0xffffffffL) * 1000 / timescale;
                }
                if (!box.equals("moov")) {
                    in.skipBytes(size - 8);
                }
            }
        }

        public void start() {
            if (!mPlaying) {
                mStartedAt = SystemClock.uptimeMillis();
                mPlaying = true;
            }
        }

        public void pause() {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }

        public boolean isPlaying() {
            return mPlaying;
        }

        public void seekTo(long msec) {
            mPosition = msec;
            mStartedAt = SystemClock.uptimeMillis();
        }

        public void setSpeed(float speed) {
            mPosition = getCurrentPosition();
            mStartedAt = SystemClock.uptimeMillis();
            mSpeed = speed;
        }

        public float getSpeed() {
            return mSpeed;
        }

        public long getCurrentPosition() {
            long position = mPosition + (mPlaying ? (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed) : 0);
            return mDuration > 0 ? Math.min(position, mDuration) : position;
        }

        public long getDuration() {
            return mDuration;
        }
    }
}
