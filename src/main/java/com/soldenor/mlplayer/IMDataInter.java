/*
 * Groups the player's callback interfaces with several sets of int constants.
 * IMPlayerUtilityObserver receives progress, frames as int pixel arrays, state changes, errors and
 * an all-completed signal. IMVideoNotify receives frames as byte arrays and requests more data,
 * and IMAudioNotify does the same without frames. IMReferenceClock exposes one int time value. The
 * nested interfaces and classes are implicitly public and static members of IMDataInter.
 */
package com.soldenor.mlplayer;

public interface IMDataInter
{
    // 进度更新接口
    interface IMPlayerUtilityObserver
    {
        public void ProgressChange(int nDuration, int nProgress);

        /**
         * The frame arrives as an int array here, while IMVideoNotify passes a byte array.
         */
        public void VideoDraw(int[] pixels, int width, int height);

        public void StateChange(int oldState, int newState);

        public void OnError(int nError);

        public void OnAllCompleted();
    }

    // 视频输出通知接口
    interface IMVideoNotify
    {
        public void NeedMoreData();

        public void ProgressChange(int nDuration, int nProgress);

        public void VideoDraw(byte[] pixels, int width, int height);
    }

    // 音频输出通知接口
    interface IMAudioNotify
    {
        public void NeedMoreData();

        public void ProgressChange(int nDuration, int nProgress);
    }

    interface IMReferenceClock
    {
        public int GetRefTime();
    }

    class EMediaType
    {
        public static final int NET_VOD = 0;
        public static final int NET_LIVE = 1;
        public static final int LOCAL_FILE = 2;
    }

    /**
     * The declaration order differs from the numeric order. By value, the sequence is EUnKnown 0,
     * EReady 1, EOpening 2, EOpened 3, EPlaying 4, EPaused 5, EStopped 6.
     */
    class EPlayStatus
    {
        public static final int EUnKnown = 0;
        public static final int EReady = 1;
        public static final int EOpened = 3;
        public static final int EOpening = 2;// 连接流
        public static final int EPaused = 5;
        public static final int EPlaying = 4;
        public static final int EStopped = 6;
    }

    class EMode
    {
        /**
         * Each mode has a distinct code from 0x01 to 0x0C. They are declared out of numeric order,
         * so add new codes by value, not by position.
         */
        public static final int EMode_swf = 0x01;
        public static final int EMode_3mv = 0x02;
        public static final int EMode_3gp = 0x09;
        public static final int EMode_3ma = 0x05;
        public static final int EMode_3mt = 0x06;
        public static final int EMode_rtspvod = 0x03;
        public static final int EMode_rtspliv = 0x04;
        public static final int EMode_wml = 0x07;
        public static final int EMode_html = 0x08;
        public static final int EMode_scorm = 0x0A;
        public static final int EMode_xml = 0x0B;
        public static final int EMode_aac = 0x0C;
    }
}
