// Stand-in for GSYVideoPlayer (not served by any registry): the single media player; nothing is decoded, the position follows the clock while playing.
package com.gsyvideo;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import com.gsyvideo.video.base.GSYVideoView;

import java.util.HashMap;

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
        private long mDuration;
        private long mPosition;
        private long mStartedAt;
        private float mSpeed = 1f;
        private boolean mPlaying;

        // the duration is the source's metadata; a source that can't be opened throws
        public void prepare(String url) {
            mPlaying = false;
            mPosition = 0;
            mDuration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url, new HashMap<String, String>());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    mDuration = Long.parseLong(duration);
                }
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // nothing held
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
