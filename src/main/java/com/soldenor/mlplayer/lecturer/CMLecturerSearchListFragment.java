/*
 * Searches people by a typed keyword and shows the matches in a paged list, in one of two modes
 * chosen by the "mode" argument. The editor action runs RequestSearch, which asks the
 * CMLecturerList for all users in mode 1 or for lecturers only otherwise. The list reports back
 * through OnUpdateDataFinish, which stops the wait indicator, picks the empty view and redraws the
 * rows. In mode 1 each row's select button returns that person's short name and id to the caller
 * and closes the screen. In other modes tapping a row opens a lecturer detail dialog, and the like
 * button sends a like whose outcome arrives in OnRating.
 */
package com.soldenor.mlplayer.lecturer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMLecturerList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

public class CMLecturerSearchListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener {
    private CMLecturerList mLecturerList = null;
    private LecturerAdapter mAdapter = null;
    private XRecyclerView mList = null;
    private ClearEditText mName = null;
    /**
     * A value of 1 selects the referrer mode: search all users and pick one to return. Any other
     * value means a lecturer-only search with detail and like.
     */
    private int nMode = 0;

    LinearLayout mEditLayout;

    /**
     * Stores the type under "mode", which onActivityCreated reads back with getArguments(). The
     * fragment must therefore be created through this method, or that read finds no arguments.
     */
    public static CMLecturerSearchListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("mode", type);

        CMLecturerSearchListFragment mir = new CMLecturerSearchListFragment();
        mir.setArguments(args);

        return mir;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatusBarUtil.StatusBarLightMode(getActivity(), true);
        return inflater.inflate(R.layout.ui_lecturer_search, container ,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // nMode stays 0 until this line runs, and the adapter created below reads it to choose row
        // layouts and click behaviour.
        nMode = this.getArguments().getInt("mode");

        mEditLayout = (LinearLayout)getView().findViewById(R.id.editLayout);
        getView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mName = (ClearEditText)getView().findViewById(R.id.edit);
        // Hides the keyboard first. Input that is blank after trimming only shows a toast and
        // sends no request. Both branches return true, so the editor action is consumed either
        // way.
        mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                CMGlobal.HideIME(getActivity(), mName);
                if (mName.getText().toString().trim().length() == 0){
                    toastShow(R.string.search_empty);
                    return true;
                }

                RequestSearch();
                return true;
            }
        });
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the lecturer-only mode replaces the hint; mode 1 keeps whatever hint the layout
        // defines.
        if (nMode != 1){
            mName.setHint(R.string.only_lecture_search_hint);
        }

        // An existing list is reused if the view is recreated on the same fragment instance, so
        // earlier results are shown again.
        if(mLecturerList == null) mLecturerList = new CMLecturerList();
        mLecturerList.setListener(CMLecturerSearchListFragment.this, null , CMLecturerSearchListFragment.this);

        // Pull-to-refresh is turned off and only load-more paging is used, driven by the adapter
        // acting as the list listener. finishLoad(0) reports a result of 0 before any search has
        // run.
        mList = (XRecyclerView) getView().findViewById(R.id.listSearch);
        mList.setRefreshEnable(false);
        mAdapter = new LecturerAdapter();
        mList.setAdapter(mAdapter);
        mList.setmIXListViewListener(mAdapter);
        mList.finishLoad(0);
    }

    @Override
    public void onDestroyView() {
        // Pending list requests are cancelled once the view is gone. Callbacks that still arrive
        // are dropped by the getView() null checks in OnRating and OnUpdateDataFinish.
        if (mList != null) {
            mList.setAdapter(null);
            mList = null;
        }

        super.onDestroyView();
        if (mLecturerList != null)
            mLecturerList.Cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * startWait here is balanced by cancelWait in OnUpdateDataFinish. The same trimmed key that
     * passed the emptiness check is sent, and mode 1 searches all users instead of lecturers.
     */
    private void RequestSearch(){
        startWait();
        String key = mName.getText().toString().trim();
        if (nMode == 1)
            mLecturerList.SearchAllUser(key);
        else
            mLecturerList.SearchLecturer(key);
        CMGlobal.HideIME(getActivity(), mName);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 matches the detail dialog opened from a row click. Any result from it
        // redraws every row, and each bind re-reads its item through Refresh.
        if ((requestCode ==10)&&(mAdapter != null))
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Ignored once the view is destroyed. A result of 0 means the like succeeded, -17 and -14 have
     * their own messages, and every other code goes to showCallbackMsg.
     */
    @Override
    public void OnRating(int nRatingType, int nResult) {
        if (getView() == null)
            return;

        cancelWait();
        mList.finishLoad(nResult);

        if (nResult == 0){
            toastShow(getString(R.string.forum_like_success));
        }
        else if (nResult == -17){
            toastShow(getString(R.string.noPowerLike));
        }
        else if (nResult == -14){
            toastShow(getString(R.string.noPowerDublicate));
        }
        else{
            showCallbackMsg(nResult);
        }
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        if (getView() == null)
            return;

        cancelWait();
        String key = mName.getText().toString().trim();
        if (key == null || TextUtils.isEmpty(key))
            mList.finishLoad(BaseFragment.EmptyType.Empty, result);
        else
            mList.finishLoad(BaseFragment.EmptyType.Search, result);
        if ((result == 0) || (result == 4))
            mAdapter.notifyDataSetChanged();
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int count) {

    }

    /**
     * Matches by substring against localized strings in a fixed order, so the first match wins.
     * For example, a category containing both the external and certified texts gets the external
     * color. It returns a color resource id, not a resolved color.
     */
    public int getCategoryColor(String cate) {
        if (cate.contains(getResources().getString(R.string.lecturerCateExtral))) {
            return R.color.lecturer_cate_external;
        } else if (cate.contains(getResources().getString(R.string.lecturerCateCertified))) {
            return R.color.lecturer_cate_certification;
        } else if (cate.contains(getResources().getString(R.string.lecturerCateCase))) {
            return R.color.lecturer_cate_extraction;
        } else if (cate.contains(getResources().getString(R.string.lecturerCateLessonDesign))) {
            return R.color.lecturer_cate_microdesign;
        } else {
            return R.color.lecturer_cate_default;
        }
    }

    /**
     * Row holder for lecturer-only mode, filled in by the LecturerViewHolder branch of
     * onBindViewHolder.
     */
    public class LecturerViewHolder extends XRecyclerView.ViewHolder {
        TextView name;
        TextView lecturerOrgDep;
        TextView lecturerCommonValue;
        TextView lecturerCategory;
        TextView lecturerCount;
        TextView lecturerTime;
        Button pvbutton;
        SimpleDraweeView leftimage;

        public LecturerViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            lecturerOrgDep = itemView.findViewById(R.id.lecturerOrgDep);
            lecturerCommonValue = itemView.findViewById(R.id.lecturerCommonValue);
            lecturerCategory = itemView.findViewById(R.id.lecturerCategory);
            lecturerCount = itemView.findViewById(R.id.lecturerCount);
            lecturerTime = itemView.findViewById(R.id.lecturerTime);
            pvbutton = (Button) itemView.findViewById(R.id.pvbutton);
            leftimage = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            setOnItemClickListener(listener);
        }
    }

    /**
     * Row holder for mode 1, whose select button returns the chosen person to the caller.
     */
    public class ReferrerViewHolder extends XRecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView name;
        public TextView org;
        public Button btnSelect;

        public ReferrerViewHolder(View v, XRecyclerView.OnItemClickListener listener) {
            super(v);
            image = v.findViewById(R.id.leftimage);
            name = v.findViewById(R.id.name);
            btnSelect = v.findViewById(R.id.btnSelect);
            org = v.findViewById(R.id.org_dep);

            setOnItemClickListener(listener);
        }
    }

    /**
     * Reads rows directly from mLecturerList by position, so its contents change whenever the list
     * loads. It also serves as the paging listener for the XRecyclerView.
     */
    public class LecturerAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public int position = -1;

        private XRecyclerView.OnItemClickListener onItemClickListener = null;

        public LecturerAdapter() {
            // One click listener is shared by every holder. In mode 1 it does nothing, because
            // picking a person goes through btnSelect. Otherwise the dialog is opened with request
            // code 10 and this fragment as the result listener, so onFragmentResult receives its
            // result.
            onItemClickListener = new XRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    if (nMode == 1)
                        return;

                    final TLecturerItem item = getItem(position);
                    if (item == null)
                        return;

                    final BaseActivity activity = (BaseActivity) getActivity();
                    activity.startDialogFragmentForResult(CMLecturerDescNewFragment.newInstance(item.GetID(), item.GetName(), false, ""), 10, CMLecturerSearchListFragment .this);
                }
            };
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // viewType is not used: the layout depends only on nMode, so all rows share one holder
            // class.
            if (nMode == 1){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_lecturer_referrer, parent, false);
                return new ReferrerViewHolder(view,onItemClickListener);
            }

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_lecturer_qualification_list, parent, false);
            return new LecturerViewHolder(view,onItemClickListener);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            final TLecturerItem item = mLecturerList.get(position);
            if (holder instanceof ReferrerViewHolder){
                ReferrerViewHolder vh = (ReferrerViewHolder)holder;
                vh.image.setImageURI(Uri.parse(item.GetIcon()), getActivity());
                // With no account, the plain name is shown. With an account, the teacherName
                // format combines the name part from splitFromFullname with the account.
                if (TextUtils.isEmpty(item.GetAccount()))
                    vh.name.setText(item.GetName());
                else
                    vh.name.setText(getString(R.string.teacherName, Utils.splitFromFullname(item.GetName()), item.GetAccount()));
                vh.org.setText(item.GetDep() + " " + item.GetPosition());

                // The listener captures this bind's item. The result Bundle goes under
                // "feedbackdata" with keys "name" and "id", and RESULT_OK is set before finish()
                // closes the screen.
                vh.btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item == null)
                            return;
                        Intent data = new Intent();
                        Bundle bData = new Bundle();
                        bData.putString("name", Utils.shortFromFullname(item.GetName()));
                        bData.putString("id", item.GetID());

                        data.putExtra("feedbackdata", bData);
                        ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK, data);

                        finish();
                    }
                });
            }else if (holder instanceof LecturerViewHolder) {
                LecturerViewHolder vh = (LecturerViewHolder) holder;
                // Refresh runs on every bind, before any field of the item is read for display.
                mLecturerList.Refresh(item);
                vh.name.setText(item.GetName());
                vh.lecturerOrgDep.setText(item.GetDep());
                vh.lecturerCommonValue.setText(getString(R.string.lecturerCommonValue, item.GetCommonScore()));
                // The grade is appended after a separator character only when it is non-empty; for
                // example, category "A" with grade "B" shows A, the separator, then B.
                vh.lecturerCategory.setText(item.GetCategory()+((TextUtils.isEmpty(item.GetGrade()) ? "" : "\u30fb" +item.GetGrade())));
                // The label hides when the category is empty, even if a grade exists.
                vh.lecturerCategory.setVisibility(TextUtils.isEmpty(item.GetCategory()) ? View.GONE : View.VISIBLE);
                vh.lecturerCategory.setTextColor(getResources().getColor(getCategoryColor(item.GetCategory())));
                ((GradientDrawable)vh.lecturerCategory.getBackground()).setStroke(getResources().getDimensionPixelOffset(R.dimen.divider_width), getResources().getColor(getCategoryColor(item.GetCategory())));
                vh.lecturerCount.setText(getString(R.string.lecturerCount, item.GetTeachCount()));
                vh.lecturerTime.setText(getString(R.string.lecturerRecentTime, item.GetTeachTime()));
                vh.pvbutton.setText(String.valueOf(item.GetPV()));
                vh.pvbutton.setSelected(item.GetIsLike());
                vh.leftimage.setImageURI(Uri.parse(item.GetIcon()));

                // Only an item not yet liked sends a request; pressing the button on a liked item
                // does nothing. The result comes back through OnRating, which cancels this wait.
                vh.pvbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.GetIsLike()) {
                            startWait();
                            mLecturerList.LecturerLike(item.GetID());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while no list exists.
            if (mLecturerList == null) return 0;

            return mLecturerList.size();
        }

        public TLecturerItem getItem(int position) {
            return mLecturerList.get(position);
        }

        @Override
        public void onRefresh() {

        }

        /**
         * Asks for the next page only while the list exists and IsEnd is false; the new rows then
         * arrive through OnUpdateDataFinish.
         */
        @Override
        public void onLoadMore() {
            if (hasMore())
                mLecturerList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return mLecturerList != null && !mLecturerList.IsEnd();
        }
    }

    /**
     * Sets the status bar to white, matching the light-mode icons chosen in onCreateView.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white));
    }
}
