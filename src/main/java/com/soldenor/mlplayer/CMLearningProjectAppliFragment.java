/*
 * Shows a grid of learning-project application tiles and a team-picking panel for the project
 * whose id arrives in the "id" argument. onCreate builds both adapters and then the two list
 * objects. The fragment is the listener for the app list, and the ApplicationAdapter is both
 * listeners for the team list, so the adapters must exist first. onActivityCreated wires the views
 * and, when the global learn project's isRequest flag is set, posts the app-list request;
 * OnUpdateDataFinish then refreshes the grid. Tapping the "team" tile swaps the grid for the team
 * panel, and the confirm button sends PickTeam for the row marked in checkedOption.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMProjectAppList;
import com.soldenor.mlplayer.business.CMProjectTeamList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TProjectAppItem;
import com.soldenor.mlplayer.business.TProjectTeamItem;
import com.soldenor.mlplayer.forum.CMForumHomeFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

public class CMLearningProjectAppliFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    /**
     * Source of the grid tiles; this fragment is registered as its listener in onCreate, so its
     * results arrive in OnUpdateDataFinish below.
     */
    private CMProjectAppList  cmProjectAppList;
    /**
     * Source of the team rows; its callbacks go to myApplicationAdapter rather than to the
     * fragment.
     */
    private CMProjectTeamList cmProjectTeamList;
    GridView   gridView      = null;
    RelativeLayout itemchecklayout = null;
    XRecyclerView itemchecklist    = null;
    ApplicationAdapter myApplicationAdapter = null;
    MyAdapter  myGridAdapter = null;
    Button itemchecksure = null;
    Button teamclose = null;
    /**
     * Project id read from the "id" argument and passed to every list request and detail fragment;
     * it stays "" when the fragment has no arguments.
     */
    String mId = "";
    /**
     * Id of the last team sent to PickTeam by the confirm button.
     */
    String selectOptionId = "";


    public CMLearningProjectAppliFragment() {
    }

    /**
     * Stores the id in the arguments Bundle, which the framework keeps across fragment recreation,
     * so onCreate can read it back.
     */
    public static CMLearningProjectAppliFragment newInstance(String id) {
        CMLearningProjectAppliFragment fragment = new CMLearningProjectAppliFragment();

        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mId = arguments.getString("id");
        }

        // The null checks keep existing adapters and lists if onCreate runs again on the same
        // instance.
        if(myApplicationAdapter == null)
            myApplicationAdapter = new ApplicationAdapter();

        if(myGridAdapter == null)
            myGridAdapter = new MyAdapter();

        if (cmProjectAppList == null)
            cmProjectAppList = new CMProjectAppList();
        cmProjectAppList.SetListener(this);

        if (cmProjectTeamList == null)
            cmProjectTeamList = new CMProjectTeamList();
        // The same adapter is passed twice: as the data-update listener that receives the team
        // list, and as the simple-result listener that receives the PickTeam outcome in
        // OnRequestFinish. It must be created above before this call.
        cmProjectTeamList.SetListener(myApplicationAdapter,myApplicationAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_learnproject_application, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView = (GridView) getView().findViewById(R.id.learnapplication);

        gridView.setAdapter(myGridAdapter);

        itemchecklayout = (RelativeLayout)getView().findViewById(R.id.itemchecklayout);
        itemchecklist = (XRecyclerView)getView().findViewById(R.id.itemchecklist);
        itemchecklist.addItemDecoration(null);
        itemchecklist.setRefreshEnable(false);
        itemchecklist.setAdapter(myApplicationAdapter);

        itemchecksure   = (Button) getView().findViewById(R.id.itemchecksure);
        teamclose   = (Button) getView().findViewById(R.id.teamclose);

        itemchecksure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkedOption is null until the team list is first bound, and again after a
                // successful pick, so a press at those times does nothing.
                if((myApplicationAdapter.checkedOption == null))
                    return;

                // Sends PickTeam for each row marked 1. After a row tap exactly one row is marked;
                // before any tap the marks come from each team's GetSelected state.
                for(int i = 0 ; i < myApplicationAdapter.checkedOption.length; i++)
                    if(myApplicationAdapter.checkedOption[i] == 1){
                        selectOptionId = myApplicationAdapter.getItem(i).GetID();
                        cmProjectTeamList.PickTeam(mId, selectOptionId);
                    }
            }
        });

        teamclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Acts only while the team panel is shown, and brings the grid back.
                if ( itemchecklayout.getVisibility() == View.VISIBLE ) {
                    itemchecklayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }

            }
        });

        // The request is posted to the view's message queue, so it runs on the UI thread after
        // onActivityCreated returns.
        if (CMGlobal.getInstance().mCMLearnProject.isRequest) {
            getView().post(new Runnable() {
                @Override
                public final void run() {
                    cmProjectAppList.GetProjectAppList(mId);
                }
            });
        }
    }

    @Override
    public void OnUpdateDataProgress(int step) {

    }

    @Override
    public void OnUpdateDataFinish(int ret) {
        // The callback can arrive after the view has been destroyed; the early return keeps the
        // grid and messages untouched in that case.
        if (getView() == null) {
            return;
        }

        myGridAdapter.notifyDataSetChanged();
        showCallbackMsg(ret);
    }

    /**
     * Swaps the grid for the team panel, then asks for the project's team list. The result arrives
     * in ApplicationAdapter.OnUpdateDataFinish.
     */
    public void upLoadTeam() {
        itemchecklayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);

        if(itemchecklayout != null)
            itemchecklayout.post(new Runnable() {
                @Override
                public void run() {
                    cmProjectTeamList.GetList(mId);
                }
            });
    }
    /**
     * Grid adapter over cmProjectAppList. Each tile's flag picks both its icon and what a tap on
     * the icon opens.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (cmProjectAppList == null) {
                return 0;
            }

            return cmProjectAppList.size();
        }

        @Override
        public Object getItem(int position) {

            return cmProjectAppList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learnproject_application, parent, false);
                holder = new AppViewHolder();

                holder.pic = (ImageView) convertView.findViewById(R.id.learnprojectapplication);
                holder.title = (TextView)convertView.findViewById(R.id.learnprojecttitle);

                convertView.setTag(holder);
            }
            else {
                holder = (AppViewHolder) convertView.getTag();
            }

            // The cast holds because getItem returns entries of cmProjectAppList.
            final TProjectAppItem item = (TProjectAppItem)getItem(position);

            holder.title.setText(item.GetTitle());
            // A zero id means no drawable matches this flag, so the background is not set.
            int resID = Utils.getDrawableId(Utils.DrawType.TypeMenu, item.GetFlag());
            if(resID != 0)
                holder.pic.setBackgroundResource(resID);

            // The listener is set on every bind so a recycled view acts for the item it now shows.
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BaseFragment detailFragement = null;
                    String typeString = item.GetFlag();

                    // "team" opens the team picker in place; "apply" does nothing here
                    if(typeString.equals("team"))
                    {
                        upLoadTeam();
                        return;
                    }
                    else if(typeString.equals("apply"))
                        return;

                    // Any flag other than the four cases leaves detailFragement null, which shows
                    // the "not open" toast instead of navigating; for example, a flag "exam" ends
                    // in the toast.
                    switch (typeString) {

                        case "comment":
                            detailFragement = CMCommentFragment.newInstance(getString(R.string.coursecomment),
                                    mId, "project", "", true );

                            break;
                        case "evaluation":
                            detailFragement = CMSurveyReportFragment.CMSurveyReportInnerFragment.newInstance(CMLearningProjectAppliFragment.this,
                                    getString(R.string.learnproject_evaluation),
                                    mId, typeString, 0, true);
                            break;
                        case "sign":
                            detailFragement = CMSignListFragment.CMSigninListInnerFragment.newInstanceByProjectID(mId, "project", false);
                            break;
                        case "forum":
                            detailFragement = CMForumHomeFragment.newInstance("project", mId );
                            break;
                    }

                    if(detailFragement != null)
                        ((BaseActivity)getActivity()).PushFragmentToDetails(detailFragement);
                    else
                        toastShow(getString(R.string.notopen));
                }
            });

            return convertView;
        }

        private class AppViewHolder {
            ImageView 	 pic;
            TextView	 title;
        }
    }

    /**
     * Adapter for the team choice. checkedOption holds 1 for a chosen row and 0 elsewhere, indexed
     * like cmProjectTeamList. isLock mirrors the list's locked flag and turns off row taps.
     */
    public class ApplicationAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener{

        int[] checkedOption = null;
        boolean isLock = false;

        public ApplicationAdapter() {
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learnprogect_applicationcheck, parent, false);
            ItemHolder holder = new ItemHolder(v);
            return holder;
        }


        @Override
        public void onBindViewHolder(final XRecyclerView.ViewHolder holder, final int position) {

            if(holder == null)
                return;

            // The marks are rebuilt from the list when missing or when the team count changed. For
            // example, a 3-entry array with 4 teams is rebuilt from GetSelected, and a tapped
            // choice is lost.
            if((checkedOption == null) || (checkedOption.length != getItemCount()))
                initCheckedOption();

            final TProjectTeamItem item = getItem(position);

            final ItemHolder myHolder = (ItemHolder) holder;
            myHolder.itemcheckname.setText(item.GetTitle());

            // A checked row shows the lock icon when locked and the tick icon otherwise; an
            // unchecked row clears its icon with resource 0.
            if(checkedOption[position] == 1) {
                myHolder.teamoption.setSelected(true);
                if(isLock)
                    myHolder.itemcheckbox.setBackgroundResource(R.drawable.ic_xm_yy_suo);
                else
                    myHolder.itemcheckbox.setBackgroundResource(R.drawable.ic_xm_yy_gou);
            }
            else {
                myHolder.teamoption.setSelected(false);
                myHolder.itemcheckbox.setBackgroundResource(0);
            }

            if(isLock)
            {
                myHolder.teamoption.setEnabled(false);
                myHolder.teamoption.setClickable(false);
            }
            else
            {
                myHolder.teamoption.setEnabled(true);
                myHolder.teamoption.setClickable(true);
            }

            // A tap leaves only the tapped row marked. With 3 rows and a tap on index 1 the array
            // becomes {0,1,0}, then a full refresh redraws every row.
            myHolder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    for(int i = 0 ; i < getItemCount(); i++)
                    {
                        if( i == position)
                            checkedOption[i] = 1;
                        else
                            checkedOption[i] = 0;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Seeds the marks from each team's selected state, so the team already chosen shows
         * checked when the panel opens.
         */
        public void initCheckedOption(){

            checkedOption = new int[getItemCount()];
            for(int i = 0 ; i < getItemCount(); i++)
            {
                if((getItem(i)).GetSelected() == true)
                    checkedOption[i] = 1;
                else
                    checkedOption[i] = 0;
            }
        }

        public TProjectTeamItem getItem(int position) {
            return cmProjectTeamList.get(position);
        }

        @Override
        public int getItemCount() {
            if (cmProjectTeamList == null) {
                return 0;
            }

            return cmProjectTeamList.size();
        }
        @Override
        public void OnRequestFinish(int ret){

            if(ret == 0) {
                toastShow(R.string.learnapplication_sure);
                myApplicationAdapter.checkedOption = null;
                itemchecklayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }

            showCallbackMsg(ret);
        }

        @Override
        public void OnUpdateDataProgress(int progress) {

        }

        @Override
        public void OnUpdateDataFinish(int ret) {
            if (getView() == null) {
                return;
            }

            // The confirm button is hidden when the project has no teams.
            if ( cmProjectTeamList.size() == 0 )
                itemchecksure.setVisibility(View.GONE);
            else
                itemchecksure.setVisibility(View.VISIBLE);

            // A locked list sets isLock for the rows and turns the button into a disabled "locked"
            // state; an unlocked list re-enables it as the pick button.
            if(cmProjectTeamList.GetLocked())
            {
                isLock = true;
                itemchecksure.setSelected(true);
                itemchecksure.setEnabled(false);
                itemchecksure.setText(R.string.learnproject_teamlock);
            }
            else
            {
                isLock = false;
                itemchecksure.setSelected(false);
                itemchecksure.setEnabled(true);
                itemchecksure.setText(R.string.learnproject_teampick);
            }

            // Redraws the rows so the new lock state and icons take effect.
            notifyDataSetChanged();
            showCallbackMsg(ret);
        }
    }

    /**
     * Holds the name, the tick or lock icon and the clickable container of one team row.
     */
    public class ItemHolder extends XRecyclerView.ViewHolder {
        TextView 	itemcheckname    = null;
        SimpleDraweeView itemcheckbox = null;
        LinearLayout teamoption = null;

        public ItemHolder(View itemView) {
            super(itemView);
            itemcheckname   = (TextView) itemView.findViewById(R.id.itemcheckname);
            itemcheckbox    = (SimpleDraweeView) itemView.findViewById(R.id.itemcheckbox);
            teamoption = (LinearLayout) itemView.findViewById(R.id.teamoption);
        }


    }

}
