/*
 * Shows a lecturer's material list in a refreshable recycler view, with a search bar, a sliding
 * category panel and a favorite toggle on each row. The fragment creates a CMLecturerMaterialList
 * when its view is set up and registers itself as both listeners on it. It cancels and drops that
 * list in onDestroyView, and the adapter reads rows straight from it. A call to
 * mlistView.refreshData leads to the adapter's onRefresh, which requests data by category and
 * search key; results come back through OnUpdateDataFinish, and favorite results come back through
 * OnRequestFinish. Search typing is debounced through mHandler, and updateCurrentCatetoryData
 * toggles the panel, stores the chosen category and reloads.
 */
package com.soldenor.mlplayer.lecturer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMMaterialCategoryFragment;
import com.soldenor.mlplayer.business.CMLecturerMaterialList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMaterialItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

public class CMLecturerMaterialListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {

    /**
     * Hosts the child category fragment and slides in or out through toggleCatgorySelect.
     */
    ViewGroup placeCategoryContent;
    /**
     * Shows the chosen category title. onRefresh also checks whether it is visible to decide if
     * mCategoryID filters the request.
     */
    Button category;

    XRecyclerView mlistView = null;
    LecturerMaterialAdapter mAdapter = null;

    LinearLayout topSearchLayout;
    EditText topSearchEdit;
    Button topSearchBtn;
    /**
     * Current search text. It is the request key, the text highlighted in titles, and the switch
     * between the search and plain empty states.
     */
    String sKey = "";

    /**
     * Favorite state of the last toggled item before its toggle. OnRequestFinish uses it to pick
     * the success message.
     */
    boolean isFavorited = false;

    CMLecturerMaterialList mLecturerMaterialList;
    /**
     * Applied only while the category button is visible, that is, outside search mode.
     */
    String mCategoryID = "";
    String mCategoryTitle = "";

    /**
     * Any message triggers a reload, so the handler works as the search debounce timer. The
     * no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mlistView != null)
            {
                mlistView.refreshData();
            }
        }

    };

    /**
     * The title goes into the arguments, and onActivityCreated and searchSwitch read it back from
     * there. An empty or missing title falls back to the knowledge_material string.
     */
    public static CMLecturerMaterialListFragment newInstance(String title) {
        CMLecturerMaterialListFragment fragment = new CMLecturerMaterialListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_material_layout, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Requires arguments to be set, as newInstance does; without them getArguments returns
        // null here.
        setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.knowledge_material) : getArguments().getString("title"));


        placeCategoryContent = getView().findViewById(R.id.placeCategoryContent);
        category = getView().findViewById(R.id.category);

        category.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCatgorySelect();
            }
        });

        topSearchLayout = getView().findViewById(R.id.titleSearch);
        // The casts depend on the layout order: child 0 must be the EditText and child 1 the
        // Button.
        topSearchEdit = (EditText) topSearchLayout.getChildAt(0);
        topSearchBtn = (Button) topSearchLayout.getChildAt(1);
        topSearchBtn.setText(R.string.cancel);
        // Cancel returns to list mode and clears the search. setText("") fires afterTextChanged
        // while sKey still holds the old text, so a reload with an empty key is scheduled 800 ms
        // later.
        topSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSwitch(true);
                topSearchEdit.setText("");
                sKey = "";
            }
        });

        mlistView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
        mlistView.removeItemDecoration();
        mAdapter = new LecturerMaterialAdapter();

        mlistView.setAdapter(mAdapter);
        // The adapter doubles as the refresh and load-more listener, so every refresh ends in
        // onRefresh.
        mlistView.setmIXListViewListener(mAdapter);

        // onDestroyView sets this to null, so each new view gets a fresh list.
        if(mLecturerMaterialList == null)
            mLecturerMaterialList = new CMLecturerMaterialList();

        // Registers before the first refresh so that its results reach this fragment.
        mLecturerMaterialList.SetListener(this, this);

        searchSwitch(true);

        // Posting defers the first load until the view's message queue runs it, after setup here
        // finishes.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
            }
        });

        this.topSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The case-insensitive check means changing only letter case does not reload.
                // Clearing pending messages restarts the 800 ms wait, so typing "abc" quickly
                // gives one reload, 800 ms after the "c".
                if(!sKey.equalsIgnoreCase(editable.toString()))
                {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(0,800);
                }

                // Updated even when no reload is scheduled, so sKey keeps the exact case of the
                // typed text.
                sKey = editable.toString();
            }
        });

    }


    /**
     * true selects list mode with the category button and search menu; false selects search mode
     * with the search bar. The back arrow appears only in list mode when the host activity is not
     * CMMainUI.
     */
    public void searchSwitch(boolean searchModel)
    {
        if(!(getActivity() instanceof CMMainUI) && searchModel) {
            setLeftBack();
        }
        else {
            setLeftNavNone();
        }

        if (searchModel) {
            this.topSearchLayout.setVisibility(View.GONE);
            category.setVisibility(View.VISIBLE);
            setMenu(R.menu.menu_search);
            // Tapping the search item switches to search mode; the listener returns true for every
            // item.
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_search) {
                        searchSwitch(false);
                    }
                    return true;
                }
            });

            setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.knowledge_material) : getArguments().getString("title"));
        }
        else
        {
            // Passes 0 as the menu id and empties the title while the search bar is shown.
            setMenu(0);
            this.topSearchLayout.setVisibility(View.VISIBLE);
            category.setVisibility(View.GONE);
            setTitle("");
        }
    }

    @Override
    public void onDestroyView() {

        // Cancels any pending request and detaches both listeners before releasing the list. After
        // this, getItemCount reports 0 and hasMore reports false.
        if(mLecturerMaterialList != null)
        {
            mLecturerMaterialList.Cancel();
            mLecturerMaterialList.SetListener(null, null);
        }

        mLecturerMaterialList = null;

        super.onDestroyView();
    }

    @Override
    public void OnRequestFinish(int todo)
    {
        // Skips results that arrive after the view is gone.
        if (getView() == null) return;

        cancelWait();

        if(todo == 0)
        {
            toastShow(isFavorited ? R.string.unfavoritesuccess:R.string.favoritesuccess);

            if(mlistView != null){
                mlistView.refreshData();
            }
        }

        showCallbackMsg(todo);
    }

    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Ends the refresh or load-more. A non-empty key shows the search empty state instead of the
     * plain one.
     */
    @Override
    public void OnUpdateDataFinish(int todo) {

        if (getView() == null) return;

        cancelWait();

        if(sKey == null || TextUtils.isEmpty(sKey))
            mlistView.finishLoad(EmptyType.Empty, todo);
        else
            mlistView.finishLoad(EmptyType.Search, todo);

        showCallbackMsg(todo);
    }


    /**
     * Caches the row's views and hands the click listener to the XRecyclerView holder.
     */
    public static class LecturerMaterialContentHolder extends XRecyclerView.ViewHolder {

        ViewGroup contentLayout;
        TextView title;
        TextView type;
        ImageButton favoriteBtn;
        SimpleDraweeView image;

        public LecturerMaterialContentHolder(@NonNull View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.contentLayout);
            title = itemView.findViewById(R.id.title);
            type = itemView.findViewById(R.id.type);
            favoriteBtn = itemView.findViewById(R.id.favoriteBtn);
            image = itemView.findViewById(R.id.image);

            setOnItemClickListener(listener);
        }
    }

    /**
     * Inner rather than static, so it can read the fragment's list, sKey, category and string
     * resources.
     */
    public class LecturerMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        public LecturerMaterialAdapter() {
            if (onItemClickListener == null) {
                onItemClickListener = new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position)
                    {
                        final TMaterialItem item = getItem(position);
                        // Opens at once when the type has neither "video" nor "audio", or when
                        // CurrentType is 3 or at most 0. For example, "video/mp4" with CurrentType
                        // 1 asks for confirmation first, while the same item with CurrentType 3
                        // opens directly.
                        if (!(item.GetType().contains("video") || item.GetType().contains("audio")) || CMGlobal.getInstance().CurrentType() == 3 || CMGlobal.getInstance().CurrentType() <= 0) {
                            CMGlobal.getInstance().navgateOnlineCourseware(0, getActivity(), "", "", item.GetTitle(), item.GetType(), item.GetUrl(), false, 2, null);
                        } else {
                            DialogUtils.createAlertDialog(view.getContext())
                                    .setMessage(R.string.play_without_wifi)
                                    .setPositiveButton(R.string.player_continue, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            notifyDataSetChanged();
                                            CMGlobal.getInstance().navgateOnlineCourseware(0, getActivity(), "", "", item.GetTitle(), item.GetType(), item.GetUrl(), false, 2, null);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create().show();
                        }
                    }
                };
            }

        }

        XRecyclerView.OnItemClickListener onItemClickListener;

        @Override
        public int getItemCount() {
            // Reports 0 after the list is released in onDestroyView.
            return mLecturerMaterialList == null ? 0 : mLecturerMaterialList.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_lecturer_material, viewGroup, false);
            return new LecturerMaterialContentHolder(v, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseViewHolder, final int i) {

            if(baseViewHolder instanceof  LecturerMaterialContentHolder)
            {
                final TMaterialItem item = getItem(i);
                final LecturerMaterialContentHolder holder = (LecturerMaterialContentHolder) baseViewHolder;

                // Only the first row gets the extra dimen15 top padding; the other rows have none.
                holder.contentLayout.setPadding(
                        holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen12),
                        i == 0 ? holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen15) : 0,
                        holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen12),
                        holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen10)
                );


                // Highlights the first case-insensitive match of sKey. For example, title "Intro
                // to Java" with key "JAVA" gives index 9, so characters 9 to 13 are colored.
                SpannableString ss = new SpannableString(item.GetTitle());
                if (!TextUtils.isEmpty(sKey)) {
                    if (item.GetTitle().toLowerCase().contains(sKey.toLowerCase())) {
                        ss.setSpan(new ForegroundColorSpan(holder.itemView.getResources().getColor(R.color.text_important)), item.GetTitle().toLowerCase().indexOf(sKey.toLowerCase()), item.GetTitle().toLowerCase().indexOf(sKey.toLowerCase()) + sKey.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                holder.title.setText(ss);


                // The placeholder follows the material type. Passing the old controller lets
                // Fresco reuse it when a row is recycled.
                holder.image.getHierarchy().setPlaceholderImage(getActivity().getResources().getDrawable(getMaterialImage(item.GetType())), ScalingUtils.ScaleType.FIT_XY);
                holder.image.setController(Fresco.newDraweeControllerBuilder().setOldController(holder.image.getController()).setUri(Uri.parse(item.GetImage())).setTapToRetryEnabled(true).build());
                holder.type.setText(getMaterialType(item.GetType()));

                // Clicks flip the button at once, show the wait indicator and record the prior
                // state. The request then sends 1 when the item is currently favorited and 0
                // otherwise. The item's own flag is not changed here; the reload after success
                // refreshes it.
                holder.favoriteBtn.setSelected(item.GetIsFavorited());
                holder.favoriteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mLecturerMaterialList != null)
                        {
                            holder.favoriteBtn.setSelected(!item.GetIsFavorited());
                            startWait();
                            CMLecturerMaterialListFragment.this.isFavorited = item.GetIsFavorited();
                            mLecturerMaterialList.FavoriteMaterial(item.GetID(), item.GetIsFavorited() ? 1 : 0);
                        }
                    }
                });
            }

        }

        /**
         * Requires mLecturerMaterialList to be non-null. getItemCount returns 0 when it is null,
         * so the list asks for no rows.
         */
        public TMaterialItem getItem(int i) {
            return mLecturerMaterialList.get(i);
        }

        @Override
        public void onRefresh() {

            if(mLecturerMaterialList != null) {
                // Filters by category only while the category button is visible; search mode sends
                // an empty category id. The search key is sent in both modes.
                mLecturerMaterialList.RequestMaterialListByCategory(category != null && category.getVisibility() == View.VISIBLE ? mCategoryID : "",  sKey);
            }
        }

        @Override
        public void onLoadMore() {

            // Unlike onRefresh, this requires mLecturerMaterialList to be non-null.
            mLecturerMaterialList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return mLecturerMaterialList != null && !mLecturerMaterialList.IsEnd();
        }

        /**
         * Checks run in order: an exact "text/html" first, then case-sensitive substrings. For
         * example, "application/pdf" gives "PDF", and "application/vnd.ms-powerpoint" contains no
         * "ppt", so it falls through to text.
         */
        public String getMaterialType(String type) {
            return
                    (type.equalsIgnoreCase("text/html")) ? getString(R.string.type_text) :
                            (type.contains("pdf") ? "PDF" :
                                    (type.contains("ppt") ? "PPT" :
                                            (type.contains("video") ? getString(R.string.type_video) :
                                                    (type.contains("audio") ? getString(R.string.type_audio) : getString(R.string.type_text))
                                            )
                                    )
                            );
        }

        /**
         * Follows the same check order as getMaterialType, so a row's icon and label always agree.
         */
        @DrawableRes
        public int getMaterialImage(String type) {
            return
                    (type.equalsIgnoreCase("text/html")) ? R.drawable.material_text :
                            (type.contains("pdf") ? R.drawable.material_pdf :
                                    (type.contains("ppt") ? R.drawable.material_ppt :
                                            (type.contains("video") ? R.drawable.material_video :
                                                    (type.contains("audio") ? R.drawable.material_audio : R.drawable.material_text)
                                            )
                                    )
                            );
        }
    }





    /**
     * Created on the first panel open and reused afterwards.
     */
    CMMaterialCategoryFragment mCurrentFragment = null;
    /**
     * The first call adds the category fragment into placeCategoryContent; later calls attach the
     * existing instance.
     */
    private void initTaskFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mCurrentFragment == null)
        {
            mCurrentFragment = CMMaterialCategoryFragment.newInstance();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.add(placeCategoryContent.getId(), mCurrentFragment, "CMMaterialCategoryFragment:content:" + placeCategoryContent.getId());
        }
        else
        {
            ft.attach(mCurrentFragment);
        }

        // Commits even if the host state has already been saved.
        ft.commitAllowingStateLoss();
        System.gc();
    }

    /**
     * Calls toggleCatgorySelect, which closes the panel if it is open and opens it if it is
     * closed. Then it stores the category, shows its title on the button and reloads the list.
     */
    public void updateCurrentCatetoryData(String categoryID, String categoryTitle)
    {
        this.toggleCatgorySelect();

        this.mCategoryID = categoryID;
        this.mCategoryTitle = categoryTitle;

        this.category.setText(mCategoryTitle);

        if(mlistView != null){
            mlistView.refreshData();
        }
    }


    /**
     * Each animator is built on first use and reused afterwards; both run from 0 to 1 over 500 ms.
     */
    ValueAnimator openAnim;
    ValueAnimator closeAnim;
    /**
     * Slide distance for both animators, read again on each toggle.
     */
    int layoutHeight = 0;

    private void toggleCatgorySelect() {

        // Read before any visibility change, so it is the height from the panel's last measure
        // pass.
        layoutHeight = placeCategoryContent.getMeasuredHeight();

        if (placeCategoryContent.getVisibility() == View.VISIBLE) {
            if (closeAnim == null) {
                closeAnim = ValueAnimator.ofFloat(1);
                closeAnim.setTarget(placeCategoryContent);
                closeAnim.setDuration(500);
                closeAnim.setInterpolator(new DecelerateInterpolator(1.2f));
                closeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float value = (float) animation.getAnimatedValue();
                        // Slides up and fades out. For example, with a height of 300 and a value
                        // of 0.5, translationY is -150 and alpha is 0.5.
                        placeCategoryContent.setTranslationY(-layoutHeight * value);
                        placeCategoryContent.setAlpha(1 - value);
                    }
                });
                closeAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Hides the panel and restores alpha. The translation stays at minus the
                        // height until the open animation resets it on each frame.
                        placeCategoryContent.setVisibility(View.GONE);
                        placeCategoryContent.setAlpha(1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            closeAnim.start();
        } else {
            // Made visible before the open animation starts so it is drawn while sliding down.
            placeCategoryContent.setVisibility(View.VISIBLE);
            if (openAnim == null) {
                openAnim = ValueAnimator.ofFloat(1);
                openAnim.setTarget(placeCategoryContent);
                openAnim.setDuration(500);
                openAnim.setInterpolator(new DecelerateInterpolator(1.2f));
                openAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float value = (float) animation.getAnimatedValue();
                        // Moves from minus the height to 0 while fading in.
                        placeCategoryContent.setTranslationY(-layoutHeight * (1 - value));
                        placeCategoryContent.setAlpha(value);
                    }
                });
                openAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The category fragment is added or attached only after the panel has
                        // fully opened.
                        initTaskFragment();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            openAnim.start();
        }
    }

}
