/*
 * Supports emoticons in chat input. It loads three resource arrays once (drawable IDs plus the
 * face_ch and face_en code strings, where index n in each names the same emoticon), turns
 * bracketed codes in text into image spans, and builds a paged picker whose grid cells insert a
 * code as an image span into an EditText. registFace attaches the picker to an input field and
 * switches it against the soft keyboard and an optional second panel. Each page holds 20 emoticons
 * plus a delete key that removes a whole span or one character and repeats while held.
 */
package com.soldenor.mlplayer.hudong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.ItemAdapter;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FaceUtils {

    /**
     * Shared instance; getInstance is synchronized so the resource arrays are loaded once.
     */
    private static FaceUtils faceUtils = null;
    private List<Integer> ids = null;
    private String[] chs = null;
    private String[] ens = null;
    
    /**
     * Set by the six-argument registFace and kept on the shared instance, so later five-argument
     * calls still hide this view.
     */
    private View controlOtherView;
    
    /**
     * Passed as status to registFace; only FACE_BUTTOM makes registFace add the picker to the
     * container itself.
     */
    public static final int FACE_TOP = 0;
    public static final int FACE_BUTTOM = 1;

    public static synchronized FaceUtils getInstance(Context ctx){
        if(faceUtils==null){
            faceUtils = new FaceUtils(ctx);
        }
        return faceUtils;
    }

    /**
     * Copies the drawable IDs out of the TypedArray before recycling it; getResourceId yields 0
     * for an entry that is not a resource.
     */
    public FaceUtils(Context ctx){

        if(ids==null){
            ids = new ArrayList<>();
            TypedArray ta = ctx.getResources().obtainTypedArray(R.array.face_id);
            int len = ta.length();
            for(int i=0;i<len;i++){
                ids.add(ta.getResourceId(i, 0));
            }
            ta.recycle();
        }
        if(chs==null){
            chs = ctx.getResources().getStringArray(R.array.face_ch);
        }
        if(ens==null){
            ens = ctx.getResources().getStringArray(R.array.face_en);
        }

    }

    /**
     * 设置表情到EditText中
     * @param ctx
     * @param	revealed	为表情字段
     * @param et
     */
    public void setSpan(Context ctx, String revealed, EditText et){
        // Looks up the code in chs. On a match the whole code string becomes one image span at its
        // natural size, inserted at the cursor, or appended when getSelectionStart is negative. An
        // unknown code inserts nothing.
        SpannableString ss = new SpannableString(revealed);

        Drawable db = null;

        for(int j=0;j<chs.length;j++){
            if(revealed.equals(chs[j])){
                db = ctx.getResources().getDrawable(ids.get(j));
                break;
            }
            if(revealed.equals(chs[j])){
                db = ctx.getResources().getDrawable(ids.get(j));
                break;
            }
        }
        if(db!=null){
            db.setBounds(0, 0, db.getIntrinsicWidth(), db.getIntrinsicHeight());

            ss.setSpan(new ImageSpan(db, ImageSpan.ALIGN_BOTTOM), 0,
                    revealed.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            Editable et2 = et.getEditableText();
            int index = et.getSelectionStart();
            ImageSpan [] tmpSpans = ss.getSpans(0, ss.length(), ImageSpan.class);
            if(index<0){
                et2.append(ss);
            }else{
                et2.insert(index, ss);
            }
        }

    }

    /**
     * A length of 0 selects the drawable's intrinsic size.
     */
    public SpannableString addSpan(Context ctx, String revealed) {

        return addSpan(ctx, revealed, 0);
    }

    /**
     * Scans for "[...]" pairs and spans each one found in chs or ens. A non-zero lenth sizes the
     * image lenth by lenth pixels and uses ItemAdapter.MyIm instead of ImageSpan. Example: for
     * "a[ok]b" with "[ok]" known, i=1 and j=4, so the span covers 1..5 and i moves to 4; then no
     * "[" remains, the counters step past the end and the loop stops.
     */
    public SpannableString addSpan(Context ctx, String revealed,int lenth) {

        int size = revealed.length();

        // i: '['位置, j: '['查找起点及']'位置, k: ']'查找起点
        int i = 0;
        int j = 0;
        int k = 0;
        SpannableString ss = new SpannableString(revealed);

        while(i < size)
        {
            // When either bracket is missing, the else branch advances i by one each pass until it
            // reaches size.
            if ((revealed.indexOf("[", j) != -1) && (revealed.indexOf("]", k) != -1))
            {
                i = revealed.indexOf("[", j);
                j = revealed.indexOf("]", k);
                if (i < j)
                {
                    k = j + 1;
                    Drawable db = null;
                    String tmp = revealed.substring(i, k);

                    for(int n=0;n<chs.length;n++){
                        if(tmp.equals(chs[n])){
                            db = ctx.getResources().getDrawable(ids.get(n));
                            break;
                        }else if(tmp.equals(ens[n])){
                            db = ctx.getResources().getDrawable(ids.get(n));
                            break;
                        }
                    }
                    if(db!=null){

                        db.setBounds(0, 0, lenth == 0 ? db.getIntrinsicWidth():lenth, lenth == 0 ? db.getIntrinsicHeight():lenth);
                        if (lenth != 0){
                            ss.setSpan(new ItemAdapter.MyIm(db, ImageSpan.ALIGN_BOTTOM), i, k,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }else {
                            ss.setSpan(new ImageSpan(db, ImageSpan.ALIGN_BOTTOM), i, k,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }else{
                        // An unknown code restarts the search one character after its "["; for
                        // "[x][ok]", "[x]" fails, and the next pass matches "[ok]" at 3..7.
                        i++;
                        j = i;
                        k = j;
                    }
                    i = j;
                }
                else
                {
                    // A "]" came before the "[", so the next pass searches for "]" from the "["
                    // onward.
                    j = i;
                    k = j;
                }
            }
            else
            {
                j++;
                k++;
                i = k;
            }
        }

        return ss;
    }
    /**
     * 初始化表情
     * @param ctx
     * @param container
     * @param edText
     * @param view
     * @param status
     * @param controlOtherView
     */
    public View registFace(Context ctx, LinearLayout container, EditText edText, View view, int status, View controlOtherView){
        
        this.controlOtherView = controlOtherView;
        
        return registFace(ctx, container, edText, view, status);
    }
    /**
     * 初始化表情
     * @param ctx
     * @param container
     * @param edText
     * @param view
     * @param status
     */
    public View registFace(Context ctx, LinearLayout container, EditText edText, View view, int status){

        final View faceView = getFaceView(ctx, edText, container);


        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The fixed face_h height replaces WRAP_CONTENT.
        lp.height = ctx.getResources().getDimensionPixelOffset(R.dimen.face_h);

        if (status == FACE_BUTTOM){
            container.addView(faceView, lp);
            faceView.setVisibility(View.GONE);
        }

        // On focus, every child of the picker's parent is hidden, the picker included. While focus
        // lasts, each touch-down does the same and also hides controlOtherView. The touch listener
        // returns false so the EditText still handles the touch, and it is removed on focus loss.
        edText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    LinearLayout p = (LinearLayout)faceView.getParent();
                    for(int i=0;i<p.getChildCount();i++){
                        p.getChildAt(i).setVisibility(View.GONE);
                    }
                    v.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction()==MotionEvent.ACTION_DOWN){
                                if (controlOtherView != null)
                                    controlOtherView.setVisibility(View.GONE);
                                LinearLayout p = (LinearLayout)faceView.getParent();
                                for(int i=0;i<p.getChildCount();i++){
                                    p.getChildAt(i).setVisibility(View.GONE);
                                }
                            }
                            return false;
                        }
                    });
                }else{
                    v.setOnTouchListener(null);
                }
            }
        });


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening hides the soft keyboard; for FACE_BUTTOM it also hides the sibling
                // panels, which include the picker, so VISIBLE must be set after that loop.
                if(faceView.getVisibility()==View.GONE){

                    CMGlobal.HideIME(ctx, edText);

                    if (status == FACE_BUTTOM){
                        if (controlOtherView != null)
                            controlOtherView.setVisibility(View.GONE);
                        LinearLayout p = (LinearLayout)faceView.getParent();
                        for(int i=0;i<p.getChildCount();i++){
                            p.getChildAt(i).setVisibility(View.GONE);
                        }
                    }

                    faceView.setVisibility(View.VISIBLE);
                }else{
                    faceView.setVisibility(View.GONE);
                }

            }
        });

        return faceView;
    }

    @SuppressLint("InflateParams")
    public View getFaceView(Context ctx,EditText et,ViewGroup parent){
        LayoutInflater inflater  =  LayoutInflater.from(ctx);
        View rootView = inflater.inflate(R.layout.ui_face_pop, parent,false);
        ViewPagerCustom faceViewPager = (ViewPagerCustom)rootView.findViewById(R.id.facePager);
    	LinearLayout pageItem = (LinearLayout) rootView.findViewById(R.id.pageItem);
    	
    	final List<ImageView> imgIndexList = new ArrayList<>();

        // Pages are rounded up: 45 IDs give 45/20+1 = 3 pages, while 40 give 2.
        int pageNum = ids.size()%20==0?ids.size()/20:ids.size()/20+1;

        faceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The dot whose index equals the page shows ic_facepage_n; page 0's dot starts
				// that way below.
				for (int i = 0; i < imgIndexList.size(); i++) {
					if (i == position) {
						imgIndexList.get(i).setImageResource(R.drawable.ic_facepage_n);
					}else{
						imgIndexList.get(i).setImageResource(R.drawable.ic_facepage_s);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

    	List<View> faceList = new ArrayList<>();
    	for(int i=0;i<pageNum;i++){
            ImageView imgIndex = new ImageView(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ctx.getResources().getDimensionPixelOffset(
                    R.dimen.face_item_point), LinearLayout.LayoutParams.WRAP_CONTENT);
            imgIndex.setLayoutParams(params);
            imgIndex.setScaleType(ImageView.ScaleType.CENTER);
            if (i == 0){
            	imgIndex.setImageResource(R.drawable.ic_facepage_n);
            }else{
            	imgIndex.setImageResource(R.drawable.ic_facepage_s);
            }
            // Dots are added in page order, so dot i pairs with page i.
            pageItem.addView(imgIndex, i);
            imgIndexList.add(imgIndex);

            View face = LayoutInflater.from(ctx).inflate(R.layout.list_face, null);
            GridView gv = (GridView) face.findViewById(R.id.faceGrid);

            // Each page's adapter is also its item click listener and serves the codes from index
            // i*20.
            FaceAdapter fa = new FaceAdapter(ctx, i, et);
            gv.setAdapter(fa);
            gv.setOnItemClickListener(fa);
    		faceList.add(face);

    	}
        FacePagerAdapter fpa = new FacePagerAdapter(faceList);
    	faceViewPager.setAdapter(fpa);
    	return rootView;
    }
    private class FaceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        /**
         * 21 cells per page: 20 emoticons and the delete key.
         */
        private int count = 21;
        private int index = 0;
        private Context mContext;
        private EditText mEText;
        public FaceAdapter(Context context,int index,EditText eText) {
            this.mContext = context;
            this.index = index;
            this.mEText = eText;
        }
        @Override
        public int getCount() {
            // Example: with 45 codes, page 2 gets 45-40+1 = 6 cells, five emoticons and the delete
            // key; page 0's 46 is capped at 21.
            int left = chs.length-index*20+1;
            if(left>=count){
                left = count;
            }
            return left;
        }
        @Override
        public Object getItem(int position) {
            int realPosition = index*20+position;
            return chs[realPosition];
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = null;
            if (null == convertView) {
                iv = new ImageView(mContext);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

                int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.face_item_padding);
                iv.setPadding(0, padding, 0, padding);

                iv.setLayoutParams(lp);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setAdjustViewBounds(false);
            } else {
                iv = (ImageView) convertView;
            }
            // The last cell is always the delete key. Other cells show the drawable at
            // index*20+position while it is within ids and are tagged with its code.
            if (position == getCount() - 1) {
                iv.setImageResource(R.drawable.but_faceback_fg);

                iv.setOnTouchListener(mFaceBackTouchListener);
            }else{
                int realPosition = index*20+position;
                if(realPosition<ids.size()){
                    Drawable d = mContext.getResources().getDrawable(ids.get(realPosition));
                    if(d!=null){
                        iv.setImageDrawable(d);
                        iv.setTag(chs[realPosition]);
                    }
                }
            }
            return iv;
        }

        /**
         * Hold delay and repeat interval in milliseconds.
         */
        int downTime = 500;
        int delIntervalTime = 100;
        Timer mTimer = null;
        /**
         * Touch-down starts a Timer that first fires after 500 ms and then every 100 ms. It posts
         * each delete to the EditText so the edit runs on the UI thread. Returning true keeps the
         * key receiving the matching up or cancel event. A release before the first tick deletes
         * once; after it, release only stops the timer.
         */
        private View.OnTouchListener mFaceBackTouchListener = new View.OnTouchListener() {
            boolean isInLong = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        v.setSelected(true);
                        isInLong = false;
                        if(mTimer!=null){
                            mTimer.cancel();
                        }
                        mTimer = null;
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isInLong = true;
                                mEText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteEdit();
                                    }
                                });
                            }
                        }, downTime, delIntervalTime);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setSelected(false);
                        if(!isInLong){
                            deleteEdit();
                        }

                        if(mTimer!=null){
                            mTimer.cancel();
                        }
                        mTimer = null;
                        break;
                }
                return false;
            }
        };
        /**
         * At cursor 0 nothing happens. Otherwise the last ImageSpan that getSpans returns before
         * the cursor is checked: if it ends exactly at the cursor, its whole code is removed,
         * otherwise one character is. Example: "hi[ok]" with the cursor at 6 and a span over 2..6
         * leaves "hi".
         */
        private void deleteEdit(){
            int startSelection = mEText.getSelectionStart();
            Editable editable = mEText.getText();
            if(startSelection<=0){
                return;
            }
            ImageSpan [] imageSpans = editable.getSpans(0, startSelection, ImageSpan.class);
            if(imageSpans.length>0){
                ImageSpan imageSpan = imageSpans[imageSpans.length-1];
                if(editable.getSpanEnd(imageSpan)==startSelection){
                    editable.delete(editable.getSpanStart(imageSpan), editable.getSpanEnd(imageSpan));
                }else{
                    editable.delete(startSelection-1, startSelection);
                }
            }else{
                editable.delete(startSelection-1, startSelection);
            }
        }

        /**
         * Inserts the tapped cell's code through the shared instance.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String strFace = (String) getItem(position);
            if(strFace!=null){
                FaceUtils.getInstance(mContext).setSpan(mContext, strFace, mEText);
            }
        }
    }
    /**
     * Pages are the prebuilt grid views. instantiateItem returns the view itself as the key, which
     * isViewFromObject matches by identity, and destroyItem detaches it.
     */
    private class FacePagerAdapter extends PagerAdapter{
    	private List<View> mViewList;
    	
    	FacePagerAdapter(List<View> list){
    		mViewList = list;
    	}
		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position), 0);
            return mViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
    };
}
