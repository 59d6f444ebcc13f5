/*
 * Declares the listener interfaces that the native-backed wrappers in this package call from their
 * main-thread Handlers, and the integer result codes passed to them. A wrapper's Handler hands
 * each listener values taken straight from the message arguments. CmVoteContentList, for example,
 * compares the finish result with TResult.ESuccessCache before deciding whether to notify.
 */
package com.soldenor.mlplayer.business;

public class IMCommon {
    public interface IMUpdateDataListener {
        /**
         * Wrappers call this for message type 1 and OnUpdateDataFinish for type 2, in both cases
         * with msg.arg1 as the argument.
         */
        void OnUpdateDataProgress(int iPercent);

        void OnUpdateDataFinish(int iResult);
    }

    public interface IMLoginListener {
        void OnSMSCode(int iResult);

        void OnLogin(int iResult, int iUserID);
    }

    /**
     * Called for message type 3 by CmVoteContentList and TBookExperienceListItem, with arg1 as the
     * result.
     */
    public interface IMSimpleResultListener {
        void OnRequestFinish(int iResult);
    }
    
    public interface IMGetImageListener {
        void OnFinish(int iResult, int iUserID);
    }
    
    /**
     * TBookExperienceListItem calls this for message type 6, passing arg1 as the first argument
     * and arg2 as the second.
     */
    public interface IMRatingListener {
        void OnRating(int iRating, int iID);
    }

    /**
     * The codes are not contiguous. There is no -2, -9, -11, -25, -27, -29 or -37, and
     * ENetDisconnect through ENotSupportOffline are positive (1 to 8), so a check such as result <
     * 0 does not catch every failure. Because the fields are compile-time constants,
     * IMCommon.TResult.X works without an instance of this inner class.
     */
    public class TResult {
        public static final int EUnknownError = -1;
        public static final int ESuccess = 0;
        public static final int EVersionError = -3;
        public static final int EKicked = -4;
        public static final int ESmscode = -5;
        public static final int ECer = -6;
        public static final int EAlreadyDone = -7;
        public static final int EParams = -8;
        public static final int EUserOrPassError = -10;
        public static final int EUserusing = -12;
        public static final int EUserdisabled = -13;
        public static final int EDuplicaterating = -14;
        public static final int EIsGone = -15;
        public static final int EBound = -16;
        public static final int ENoPowerCourse = -17;
        public static final int ESMSSERVIC = -18;
        public static final int ENetDisconnect = 1;
        public static final int EFORMATERROR = -19;
        public static final int ENetTimeout = 2;
        public static final int EPartialContent = 3;
        public static final int ENothing = 4;
        public static final int ENotSupportFormat = 5;
        public static final int EUnknownFormat = 6;
        public static final int EProtocolFormatError = 7;
        public static final int EBeCancel = -32;
        public static final int ENotSupportOffline = 8;
        public static final int EJoinGroupError = -20;
        public static final int ECreateGroupError = -21;
        public static final int EGetGroupListError = -22;
        public static final int EGetGroupInfoError = -23;
        public static final int EApplyGroupError = -24;
        public static final int ENoBingdingPhone = -28;
        public static final int EGroupInexistence = -26;
        public static final int ETimeNotStart = -30;
        public static final int ETimeEnd = -31;
        public static final int ENotBelong = -33;
        public static final int EOutNum = -34;
        public static final int ESMSPHONENULL = -35;
        public static final int ESameData = -36;
        public static final int ENotEnough = -39;
        public static final int ECannotShowAnswer = -38;
        public static final int ENeedVerifyCode = -40;
        public static final int EVerifyCodeInvalid = -41;
        public static final int EHasSensitiveWord = -42;
        public static final int EAPPLYTimeNotStart = -43;
        public static final int EAPPLYTimeEnd = -45;
        public static final int ENOResource = -44;
        /**
         * Positive and well apart from the other codes. CmVoteContentList treats it as a finish
         * that does not notify the listener.
         */
        public static final int ESuccessCache = 100;
        
        public static final int ERR_CAPTCHA = -46;
        public static final int ERR_NOPOWERVOTE = -47;
        public static final int ERR_TODAYFINISHVOTE = -48;
        public static final int ERR_NOTICKETVOTE = -49;
        public static final int ERR_NOMORETICKETVOTE = -50;
    }
}
