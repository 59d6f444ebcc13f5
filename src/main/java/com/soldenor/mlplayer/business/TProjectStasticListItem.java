/*
 * Native-backed row holding rank, score and dep as strings, plus Clone and a copy method.
 * nativeConstructor runs only from the public constructor, and nativeDestructor runs from
 * finalize.
 */
package com.soldenor.mlplayer.business;

public class TProjectStasticListItem extends CMItem {
    
    public TProjectStasticListItem() {
        super(0);
        
        nativeConstructor();
    }
    
    /**
     * Uses nIdentifier as the native object directly; nativeConstructor is skipped and 0 is not
     * checked.
     */
    protected TProjectStasticListItem(int nIdentifier) {
        super(0);
        mNativeObj = nIdentifier;
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    @Override
    public native CMItem Clone();
    
    public native TProjectStasticListItem CopyFromTProjectStasticListItem(TProjectStasticListItem rhs);
    
    /**
     * Rank and score are passed as strings, so sorting or summing them needs parsing first.
     */
    public native boolean SetRank(String pRank);
    public native boolean SetScore(String pScore);
    public native boolean SetDep(String pDep);
    
    public native String GetRank();
    public native String GetScore();
    public native String GetDep();
    
    private native void nativeConstructor();
    private native void nativeDestructor();
}
