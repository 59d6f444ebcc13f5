/*
 * Shows a promotion map of positions as nested horizontal RecyclerViews: one head cell for the
 * root position, with rows of positions above and below it that expand on demand. An expand button
 * calls startLoadData, which records the node's dash-separated index path and direction and asks
 * the shared CMPromotionMap for that node's up or down neighbours. OnUpdateDataFinish then passes
 * the result to addData, which walks the path through the TDataItem tree, appends children and
 * refreshes the adapter. Tapping a shown position instead fills mSelectList, mSelectItem and
 * mParentItem and slides open a task panel, whose open animation ends by building the pick-list
 * popup and a CMIDPInnerFragment for the chosen pair. mIsSelectedRequest is set per request and
 * decides which of the two paths a finished response takes.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMPromotionMap;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TNodeItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMPositionDevelopMapFragment extends PageFragment implements IMCommon.IMUpdateDataListener {
    /**
     * Collapse animator for the task panel, built on the first close and reused afterwards;
     * openAnim is its counterpart.
     */
    ValueAnimator closeAnim;

    /**
     * Node of the position tree. id is the index path from the root, such as "0-2-1". Only the
     * root, whose id is "0", fills mListDown; deeper nodes on either side keep their children in
     * mListUp, and the side is carried by the adapter that shows them.
     */
    public class TDataItem {
        CMItem item;
        String id = "0";
        int direction = 0; // 0 头像，1-上方，2-下方
        List<TDataItem> mListUp = new ArrayList<TDataItem>();
        List<TDataItem> mListDown = new ArrayList<TDataItem>();
    }

    Button closePosition;
    private ImageButton positionNav;
    private ScrollView positionScrollView;
    /**
     * Adapter for the head row; created only when null, so it outlives a destroyed view.
     */
    private MyAdapter mAdapter = null;
    private RecyclerView mPositionList = null;
    /**
     * Source of map data and the single request channel; this fragment is its listener, and
     * onDestroyView cancels and drops it.
     */
    private CMPromotionMap mPromotionMap = null;
    /**
     * True while a request started by tapping a position is pending, so OnUpdateDataFinish routes
     * the reply to updateDownloadUI instead of addData.
     */
    private boolean mIsSelectedRequest = false;
    /**
     * Set when onSelected could not request the root yet; onActivityCreated then issues that
     * request.
     */
    private boolean mNeedLoad = false;
    private TDataItem currentData = null;

    /**
     * Index path of the node being expanded; set by startLoadData, read by addData, then reset to
     * null.
     */
    private String strPositionID = null;
    /**
     * Side of the pending expansion, 1 up or 2 down; reset to 0 by addData.
     */
    private int direction = 0;

    /**
     * Renders one level of the tree. nDirection 0 shows a single head cell for data; 1 and 2 show
     * data's children above or below, and each cell may nest another MyAdapter of the same
     * direction for its own expanded children.
     */
    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private int nDirection = 0;
        private TDataItem data = null;

        public MyAdapter(TDataItem data, int nDirection) {
            this.data = data;
            this.nDirection = nDirection;
        }


        /**
         * Picks the layout by direction: head cell, upper-row cell or lower-row cell.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            if (nDirection == 0) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_position_map_head, parent, false);
            } else if (nDirection == 1) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_position_map, parent, false);
            } else if (nDirection == 2) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_position_map_down, parent, false);
            }

            return new ViewHolder(itemView);
        }

        /**
         * The head returns data itself for any pos. A down list of the root reads mListDown and
         * every other list reads mListUp, matching where addData stores children.
         */
        public TDataItem getItem(int pos) {
            if (nDirection == 0) {
                return data;
            } else {

                if (nDirection == 2 && data != null && data.id.equalsIgnoreCase("0")) {
                    return data.mListDown.get(pos);
                }

                return data.mListUp.get(pos);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Captured by the click listeners below, so each listener acts on the node bound at
            // this time.
            TDataItem dataItem = getItem(position);

            // Only the head has a downward expander. It toggles: when children are shown, clearing
            // mListDown collapses them; otherwise a down request for the root starts.
            if (nDirection == 0) {
                holder.topContentLayoutDown.setVisibility(View.GONE);
                holder.otherPositionLineDown.setVisibility(View.GONE);
                holder.otherPositionBtnDown.setVisibility(View.GONE);
                holder.otherPositionListDown.setVisibility(View.GONE);
                holder.otherPositionBtnDown.setSelected(false);
                holder.otherPositionBtnDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dataItem.mListDown.size() > 0) {
                            dataItem.mListDown.clear();
                            holder.otherPositionBtnDown.setSelected(true);
                            holder.otherPositionListDown.setVisibility(View.GONE);
                            holder.otherPositionLineDown.setVisibility(View.GONE);
                            // Notifies the head adapter, so the whole tree is rebound from the
                            // top.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (dataItem != null && dataItem.item != null) {
                                // Passes the node's index path and its position ID; the path tells
                                // addData where to attach the reply.
                                startLoadData(getItem(position).id, getItem(position).item.GetID(), 2);
                            }
                        }
                    }
                });
            }

            // Each cell hides its expander views first because holders are recycled and may still
            // show another node's state.
            holder.topContentLayout.setVisibility(View.GONE);
            holder.otherPositionLine.setVisibility(View.GONE);
            holder.otherPositionBtn.setVisibility(View.GONE);
            holder.otherPositionList.setVisibility(View.GONE);
            holder.otherPositionBtn.setSelected(false);
            // The upward or in-row expander toggles the same way, through mListUp.
            holder.otherPositionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataItem.mListUp.size() > 0) {
                        dataItem.mListUp.clear();
                        holder.otherPositionBtn.setSelected(true);
                        holder.otherPositionList.setVisibility(View.GONE);
                        holder.otherPositionLine.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (dataItem != null && dataItem.item != null) {
                            // The head expands upward (1); nested cells keep their list's
                            // direction, so a node in a lower row loads further down.
                            startLoadData(getItem(position).id, getItem(position).item.GetID(), nDirection==0?1:nDirection);
                        }
                    }
                }
            });

            if (dataItem.item != null) {
                if (nDirection == 0) {
                    // An expander appears only when the node reports children on that side with
                    // the flag value 1.
                    if (((TNodeItem)dataItem.item).GetHasChildren() == 1) {
                        holder.topContentLayout.setVisibility(View.VISIBLE);
                        holder.otherPositionBtn.setVisibility(View.VISIBLE);
                    }
                    if (((TNodeItem)dataItem.item).GetHasDownChildren() == 1) {
                        holder.topContentLayoutDown.setVisibility(View.VISIBLE);
                        holder.otherPositionBtnDown.setVisibility(View.VISIBLE);
                    }
                    if (getItem(position).mListUp.size() > 0) {
                        holder.otherPositionList.setVisibility(View.VISIBLE);
                        // The up list reuses the horizontal layout manager set in the ViewHolder
                        // constructor.
                        holder.otherPositionList.setAdapter(new MyAdapter(getItem(position), 1));
                        holder.otherPositionLine.setVisibility(View.VISIBLE);
                        holder.otherPositionBtn.setSelected(true);
                    }
                    if (getItem(position).mListDown.size() > 0) {
                        holder.otherPositionListDown.setVisibility(View.VISIBLE);
                        // The down list gets its horizontal layout manager here, on each bind,
                        // since the constructor sets none for it.
                        holder.otherPositionListDown.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                        holder.otherPositionListDown.setAdapter(new MyAdapter(getItem(position), 2));
                        holder.otherPositionLineDown.setVisibility(View.VISIBLE);
                        holder.otherPositionBtnDown.setSelected(true);
                    }
                } else {
                    // A row cell shows its expander only when it has children on the side its row
                    // runs.
                    if ((nDirection == 1 && ((TNodeItem)dataItem.item).GetHasChildren() == 1) || (nDirection == 2 && ((TNodeItem)dataItem.item).GetHasDownChildren() == 1)) {
                        holder.topContentLayout.setVisibility(View.VISIBLE);
                        holder.otherPositionBtn.setVisibility(View.VISIBLE);
                    }
                    if (getItem(position).mListUp.size() > 0) {
                        holder.otherPositionList.setVisibility(View.VISIBLE);
                        // Children of a row cell nest with the same direction as the row itself.
                        holder.otherPositionList.setAdapter(new MyAdapter(getItem(position), nDirection));
                        holder.otherPositionLine.setVisibility(View.VISIBLE);
                        holder.otherPositionBtn.setSelected(true);
                    }
                }
            }

            if (nDirection == 0) {
                holder.myPosition.setText(dataItem.item != null ? getItem(position).item.GetTitle(): "");
            } else {
                if (dataItem.item != null) {
                    holder.otherPosition.setText(dataItem.item.GetTitle());
                    // Selected state marks nodes whose cross-post flag is 1.
                    holder.otherPosition.setSelected(((TNodeItem)dataItem.item).GetCrossPost() == 1);
                    holder.otherPosition.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps are ignored while the task panel is open.
                            if (taskLayout.getVisibility() != View.VISIBLE) {

                                // For a lower-row tap the tapped node becomes the parent and the
                                // node above it the target. The pick list is fetched as the tapped
                                // node's upward neighbours, and updateDownloadUI opens the panel
                                // when they arrive.
                                if (nDirection == 2) {
                                    requestTargetPositionData(dataItem.item.GetID(), 1);
                                    mSelectItem = data;
                                    mParentItem = dataItem;
                                    selectPosition.setText(mSelectItem.item.GetTitle());
                                } else {
                                    // For an upper-row tap the siblings form the pick list, the
                                    // tapped node is the target and the node below is the parent;
                                    // the panel opens at once.
                                    mSelectList = data.mListUp;
                                    mSelectItem = dataItem;
                                    mParentItem = data;
                                    selectPosition.setText(mSelectItem.item.GetTitle());
                                    toggleCatgorySelect();
                                }
                            }
                        }
                    });
                }

                // Connector stubs: the first cell hides its left half and the last its right half,
                // so the horizontal line spans only between siblings; a lone child hides both.
                holder.otherBelowLeftLine.setVisibility(View.VISIBLE);
                holder.otherBelowRightLine.setVisibility(View.VISIBLE);

                if (position == 0) {
                    holder.otherBelowLeftLine.setVisibility(View.INVISIBLE);
                }

                if (position == getItemCount()  - 1) {
                    holder.otherBelowRightLine.setVisibility(View.INVISIBLE);
                }
            }

        }

        /**
         * The head shows one cell when data exists; lists mirror getItem's choice between
         * mListDown and mListUp.
         */
        @Override
        public int getItemCount() {
            if (nDirection == 0) {
                return data == null ? 0 : 1;
            } else {
                if (nDirection == 2 && data != null && data.id.equalsIgnoreCase("0")) {
                    return data.mListDown.size();
                }

                return data.mListUp.size();
            }
        }
    }

    /**
     * Holds views for all three layouts. findViewById returns null for ids a layout lacks, so
     * which fields can be used depends on the layout that was inflated.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        public TextView otherPosition;
        public ViewGroup otherPositionLayout;
        public ViewGroup topContentLayout;
        public ImageButton otherPositionBtn;
        public RecyclerView otherPositionList;
        public View otherPositionLine;
        public View otherBelowLine;
        public View otherBelowLeftLine;
        public View otherBelowRightLine;
        public ViewGroup rootMyPosition;
        public TextView myPosition;
        public ImageButton otherPositionBtnDown;
        public View otherPositionLineDown;
        public RecyclerView otherPositionListDown;
        public ViewGroup topContentLayoutDown;

        public ViewHolder(View itemView) {
            super(itemView);

            otherPosition = itemView.findViewById(R.id.otherPosition);
            otherPositionLayout = itemView.findViewById(R.id.otherPositionLayout);
            topContentLayout = itemView.findViewById(R.id.topContentLayout);
            otherPositionBtn = itemView.findViewById(R.id.otherPositionBtn);
            otherPositionList = itemView.findViewById(R.id.otherPositionList);
            // The up-side nested list always scrolls horizontally.
            otherPositionList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            otherPositionLine = itemView.findViewById(R.id.otherPositionLine);
            otherBelowLine = itemView.findViewById(R.id.otherBelowLine);
            otherBelowLeftLine = itemView.findViewById(R.id.otherBelowLeftLine);
            otherBelowRightLine = itemView.findViewById(R.id.otherBelowRightLine);
            rootMyPosition = itemView.findViewById(R.id.rootMyPosition);
            myPosition = itemView.findViewById(R.id.myPosition);
            otherPositionBtnDown = itemView.findViewById(R.id.otherPositionBtnDown);
            otherPositionLineDown = itemView.findViewById(R.id.otherPositionLineDown);
            otherPositionListDown = itemView.findViewById(R.id.otherPositionListDown);
            topContentLayoutDown = itemView.findViewById(R.id.topContentLayoutDown);
        }
    }


    public static CMPositionDevelopMapFragment newInstance() {
        final CMPositionDevelopMapFragment f = new CMPositionDevelopMapFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_position_map, container, false);
    }

    /**
     * Creates the root placeholder if needed, binds the panel and map views, and starts the root
     * request if onSelected asked for it before the view existed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (currentData == null) {
            currentData = new TDataItem();
            currentData.id = "0";
            currentData.direction = 0;
            currentData.item = null;
        }

        taskLayout = (ViewGroup) getView().findViewById(R.id.taskLayout);
        mLayoutCategory = getView().findViewById(R.id.layoutCategory);
        selectedPositionLayout = (ViewGroup)getView().findViewById(R.id.selectedPositionLayout);
        selectPosition = (TextView) getView().findViewById(R.id.selectPosition);
        closePosition = (Button)getView().findViewById(R.id.closePosition);
        // Opens the pick-list popup, once initPopMenu has built it.
        selectedPositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopMenu != null) {
                    mPopMenu.openPopupWindow(view, 0,0);
                }
            }
        });
        // Closes the panel and clears the selection; the close animation's end hides the panel and
        // dismisses the popup.
        closePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCatgorySelect();
                mSelectList = null;
                mSelectItem = null;
                mParentItem = null;
                selectPosition.setText("");
            }
        });
        if (mAdapter == null) {
            mAdapter = new MyAdapter(currentData, 0);
        }
        positionScrollView = (ScrollView) getView().findViewById(R.id.positionScrollView);
        positionNav = (ImageButton) getView().findViewById(R.id.positionNav);
        positionNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the task panel is open, scrolling is delegated to the task fragment.
                if (taskLayout.getVisibility() == View.VISIBLE && mCurrentFragment != null) {
                    mCurrentFragment.locationBottom();
                } else {
                    positionScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    // Scrolls the head row so the head cell's centre meets the centre of the width
                    // held by CMGlobal. For a 1000 px cell at left -100 and a width of 600, it
                    // scrolls by 500 - 300 - 100 = 100, moving the centre from 400 to 300.
                    mPositionList.scrollBy((mPositionList.getChildAt(0).getMeasuredWidth() / 2) - (CMGlobal.getInstance().mWidth / 2) - Math.abs(mPositionList.getChildAt(0).getLeft()), 0);
                }
            }
        });
        mPositionList = (RecyclerView) getView().findViewById(R.id.positionList);
        mPositionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mPositionList.setAdapter(mAdapter);
        // After onDestroyView dropped the previous map a new one is made; either way this fragment
        // becomes its listener.
        if (mPromotionMap == null) {
            mPromotionMap = new CMPromotionMap();
        }
        mPromotionMap.SetListener(this);

        // Posting waits until the list is attached; empty arguments request the root map.
        if (mNeedLoad && currentData != null && currentData.item == null) {
            mNeedLoad = false;
            mPositionList.post(new Runnable() {
                @Override
                public void run() {
                    if (mPromotionMap != null) {
                        startWait();
                        mIsSelectedRequest = false;
                        mPromotionMap.SetRequestType(0);
                        mPromotionMap.RequestMap("", "");
                    }
                }
            });
        }
    }

    /**
     * Expands node strID toward side d by requesting neighbours of position posID.
     */
    private void startLoadData(String strID, String posID, int d) {
        // Nothing happens without a view or an index path; the position ID is checked later inside
        // the posted task.
        if (getView() != null && !TextUtils.isEmpty(strID)) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (mPromotionMap != null && !TextUtils.isEmpty(posID)) {
                        startWait();
                        mIsSelectedRequest = false;
                        // Remembered for addData, which runs when OnUpdateDataFinish reports
                        // success.
                        strPositionID = strID;
                        direction = d;
                        mPromotionMap.SetRequestType(0);
                        mPromotionMap.RequestMap(posID, d == 2 ? "down" : "up");
                    }
                }
            });
        }
    }

    /**
     * Fetches the neighbour list used as the pick list; setting mIsSelectedRequest routes the
     * reply to updateDownloadUI rather than into the tree.
     */
    private void requestTargetPositionData(String posID, int d) {
        if (getView() != null && !TextUtils.isEmpty(posID) && mPromotionMap != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    startWait();
                    mIsSelectedRequest = true;
                    mPromotionMap.SetRequestType(0);
                    mPromotionMap.RequestMap(posID, d == 2 ? "down" : "up");
                }
            });
        }
    }

    /**
     * Runs when the open animation ends. The first time it adds a CMIDPInnerFragment into
     * positionTaskContent with the parent and target titles and IDs; later it reattaches the same
     * instance and retargets it. mParentItem and mSelectItem must both be set before this runs.
     */
    private void initTaskFragment() {
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment == null) {
            mCurrentFragment = CMIDPFragment.CMIDPInnerFragment.newInstance(mParentItem.item.GetTitle(), mParentItem.item.GetID(), mSelectItem.item.GetTitle(), mSelectItem.item.GetID());
            trans.setTransition(0);
            trans.add(R.id.positionTaskContent, mCurrentFragment, "CMPositionDevelopMapFragment:content:2131756692");
        } else {
            trans.attach(mCurrentFragment);
            if (mCurrentFragment != null) {
                mCurrentFragment.setTargetPosition(mParentItem.item.GetTitle(), mParentItem.item.GetID(), mSelectItem.item.GetTitle(), mSelectItem.item.GetID());
            }
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // was saved, at the cost of it not being restored with that state.
        trans.commitAllowingStateLoss();

        System.gc();
    }

    /**
     * Releases the list's adapter and the root's up list and drops the root, then, after super,
     * unhooks this fragment from the map and cancels its request.
     */
    @Override
    public void onDestroyView() {
        if (mPositionList != null) {
            mPositionList.setAdapter(null);
            mPositionList = null;
        }

        if (currentData != null) {
            currentData.mListUp.clear();
            currentData = null;
        }

        if (mPopMenu != null) {
            mPopMenu.setSelectView(null);
        }

        super.onDestroyView();

        if (mPromotionMap != null) {
            mPromotionMap.SetListener(null);
            mPromotionMap.Cancel();
            mPromotionMap = null;
        }
    }


    /***************
     * 右侧岗位选择菜单
     *************** **/
    private ViewGroup selectedPositionLayout;
    /**
     * Shows the title of the current target position.
     */
    TextView selectPosition;
    /**
     * Task panel that toggleCatgorySelect slides in and out.
     */
    private ViewGroup taskLayout;
    private RecyclerView mPopListView = null;
    private PopAdapterCenter mPopAdapter = null;
    private PopUtils mPopMenu = null;

    View mLayoutCategory = null;

    /**
     * Pick list for the popup, the chosen target within it, and the fixed parent position; a tap
     * sets them together and the close button clears them.
     */
    List<TDataItem> mSelectList = null;
    TDataItem mSelectItem = null;
    TDataItem mParentItem = null;

    /**
     * Task fragment, created once by initTaskFragment and reattached afterwards.
     */
    CMIDPFragment.CMIDPInnerFragment mCurrentFragment = null;

    /**
     * Builds the popup once, then fills it with titles from mSelectList and highlights the entry
     * whose ID matches mSelectItem ignoring case. mSelectList and mSelectItem must be set first.
     */
    @SuppressLint("InflateParams")
    private void initPopMenu() {
        if (mPopMenu == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pop_right, null);
            mPopListView = (RecyclerView) contentView
                    .findViewById(R.id.listview);
            mPopListView.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.task_pop_width);
            mPopMenu = new PopUtils(getActivity(), contentView, mLayoutCategory);
            mPopMenu.setSelectView(getView().findViewById(R.id.selectPositionTag));
        }

        List<String> list = new ArrayList<String>();
        int nSelect = -1;
        for (int i = 0; i < mSelectList.size(); i++) {
            list.add(mSelectList.get(i).item.GetTitle());
            // With repeated IDs the last match wins; with none the index stays -1.
            if (mSelectList.get(i).item.GetID().equalsIgnoreCase(mSelectItem.item.GetID())) {
                nSelect = i;
            }
        }

        if (mPopAdapter == null) {
            mPopAdapter = new PopAdapterCenter(getActivity(), list, mPopListView,
                    new XRecyclerView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            // Picking an entry updates the label and mSelectItem, closes the popup
                            // and retargets the task fragment while keeping the parent.
                            mPopAdapter.setCurrIndex(position);
                            selectPosition.setText(mSelectList.get(position).item.GetTitle());
                            mSelectItem = mSelectList.get(position);
                            mPopAdapter.notifyDataSetChanged();
                            mPopMenu.dismiss();
                            if (mCurrentFragment != null) {
                                mCurrentFragment.setTargetPosition(mParentItem.item.GetTitle(), mParentItem.item.GetID(), mSelectItem.item.GetTitle(), mSelectItem.item.GetID());
                            }
                        }
                    });
            mPopAdapter.setCurrIndex(nSelect);
            mPopListView.setAdapter(mPopAdapter);
        } else {
            // Later calls replace the titles on the existing adapter instead of building a new
            // one.
            mPopAdapter.setListData(list);
            mPopAdapter.setCurrIndex(nSelect);
            mPopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Progress reports are ignored; only the finish callback drives the UI.
     */
    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Loads the root only while a view exists and the root is still missing; otherwise sets
     * mNeedLoad. When the root is already loaded, onActivityCreated still skips the request
     * because it checks the root item too.
     */
    @Override
    protected void onSelected() {
        if (getView() != null && currentData != null && currentData.item == null) {
            mNeedLoad = false;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (mPromotionMap != null) {
                        startWait();
                        mIsSelectedRequest = false;
                        mPromotionMap.SetRequestType(0);
                        mPromotionMap.RequestMap("", "");
                    }
                }
            });

        } else {
            mNeedLoad = true;
        }
    }

    /**
     * Applies the map's reply to the tree; an empty reply changes nothing. With a pending index
     * path and a loaded root, each result becomes a child whose id extends that path; otherwise
     * the first result becomes the root. Then the adapter refreshes, the page scrolls toward the
     * expanded side and the pending path and direction clear.
     */
    public void addData() {
        if (mPromotionMap == null || mPromotionMap.size() == 0) {
            return;
        }

        if (this.currentData == null) {
            this.currentData = new TDataItem();
            this.currentData.id = "0";
            this.currentData.item = null;
        }

        if (!TextUtils.isEmpty(strPositionID) && this.currentData.item != null) {
            // walk the "-" separated index path down to the node that was expanded
            String [] strIDs = strPositionID.split("-");
            TDataItem item = null;

            // A single path segment means the root itself.
            if (strIDs.length <= 1) {
                item = this.currentData;
            } else {
                for (int i = 0; i < strIDs.length; i++) {
                    if (i == 0) {
                        item = this.currentData;
                    } else if (i == 1) {
                        // Only the first step after the root picks a side, since only the root
                        // keeps a separate down list; deeper steps always go through mListUp. Path
                        // "0-2-1" with direction 2 takes the root's mListDown entry 2, then that
                        // node's mListUp entry 1.
                        if (direction == 2) {
                            item = item.mListDown.get(Integer.parseInt(strIDs[i]));
                        } else {
                            item = item.mListUp.get(Integer.parseInt(strIDs[i]));
                        }
                    } else {
                        item = item.mListUp.get(Integer.parseInt(strIDs[i]));
                    }
                }
            }

            for (int i = 0; i < mPromotionMap.size(); i++) {
                TDataItem subItem = new TDataItem();
                // Child ids extend the parent path: expanding "0-1" with three results gives
                // "0-1-0", "0-1-1" and "0-1-2".
                subItem.id = strPositionID + "-" + i;
                subItem.direction = direction;
                subItem.item = mPromotionMap.get(i);
                // Only a downward expansion of the root goes into mListDown, matching getItem.
                if (item.id == "0" && direction == 2) {
                    item.mListDown.add(subItem);
                } else {
                    item.mListUp.add(subItem);
                }
            }
        } else {
            // First load, or no path pending: the first result becomes the root shown in the head
            // cell.
            this.currentData.id = "0";
            this.currentData.item = mPromotionMap.get(0);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Scrolls after layout so the new row is in view: to the bottom for a downward row, to the
        // top for an upward one.
        if (direction == 2) { // down
            getView().post(new Runnable() {
                @Override
                public void run() {
                    positionScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

        } else if (direction == 1) { // up
            getView().post(new Runnable() {
                @Override
                public void run() {
                    positionScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }

        // Cleared so a later root request, which sets no path, is not attached to an old node.
        strPositionID = null;
        direction = 0;
    }

    /**
     * Codes 0 and 4 both count as success and feed the result in; the empty-result toast and
     * showCallbackMsg run for every code once a view exists.
     */
    @Override
    public void OnUpdateDataFinish(int errCode) {
        // Replies that arrive after the view is gone are dropped.
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (errCode == 0 || errCode == 4) {
            if (mIsSelectedRequest) {
                updateDownloadUI();
            } else {
                addData();
            }
        }
        if (mPromotionMap.size() == 0) {
            autoToastShow(R.string.position_empty_notice);
        }
        showCallbackMsg(errCode);
        // Reset so the next reply defaults to the tree path unless a new target request sets it
        // again.
        mIsSelectedRequest = false;
    }

    /**
     * Turns a target-list reply into mSelectList with blank ids, since these entries are not
     * placed in the tree. mSelectItem is kept only if its ID appears in the results, else the
     * first result is chosen; then the panel opens.
     */
    private void updateDownloadUI() {
        if (mPromotionMap == null || mPromotionMap.size() == 0 || mSelectItem == null) {
            return;
        }

        List<TDataItem> list = new ArrayList<TDataItem>();
        boolean bFind = false;
        for (int i = 0; i < mPromotionMap.size(); i++) {
            TDataItem item = new TDataItem();
            item.id = "";
            item.item = mPromotionMap.get(i);
            list.add(item);
            if (mSelectItem.item.GetID().equalsIgnoreCase(mPromotionMap.get(i).GetID())) {
                bFind = true;
            }
        }

        if (bFind == false) {
            mSelectItem = list.get(0);
        }

        mSelectList = list;
        toggleCatgorySelect();
    }

    /**
     * Panel height captured at each toggle; both animators read this field, so a new height takes
     * effect without rebuilding them.
     */
    int layoutHeight = 0;
    ValueAnimator openAnim;

    /**
     * Slides the task panel up out of view or down into view over 500 ms. ofFloat with one value
     * runs from 0 to 1; closing maps it to translation 0 to -height and alpha 1 to 0, opening to
     * -height to 0 and alpha 0 to 1. For a 400 px panel at 0.25, closing sits at -100 px with
     * alpha 0.75.
     */
    private void toggleCatgorySelect() {
        layoutHeight = taskLayout.getMeasuredHeight();

        if (taskLayout.getVisibility() == View.VISIBLE) {
            if (closeAnim == null) {
                closeAnim = ValueAnimator.ofFloat(1.0f);
                closeAnim.setTarget(taskLayout);
                closeAnim.setDuration(500);
                closeAnim.setInterpolator(new DecelerateInterpolator(1.2f));
                closeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float currentValue = (float) valueAnimator.getAnimatedValue();
                        taskLayout.setTranslationY(-layoutHeight * currentValue);
                        taskLayout.setAlpha(1.0f - currentValue);
                    }
                });
                closeAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hidden only after the slide ends; alpha goes back to 1 so the panel
                        // rests opaque.
                        taskLayout.setVisibility(View.GONE);
                        taskLayout.setAlpha(1.0f);
                        mPopMenu.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

            }
            closeAnim.start();
        } else {
            // Made visible before animating so the slide is drawn.
            taskLayout.setVisibility(View.VISIBLE);

            if (openAnim == null) {
                openAnim = ValueAnimator.ofFloat(1.0f);
                openAnim.setTarget(taskLayout);
                openAnim.setDuration(500);
                openAnim.setInterpolator(new DecelerateInterpolator(1.2f));
                openAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float currentValue = (float) valueAnimator.getAnimatedValue();
                        taskLayout.setTranslationY(-layoutHeight  * (1 - currentValue));
                        taskLayout.setAlpha(currentValue);
                    }
                });
                openAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Popup and task fragment are built only once the panel is fully open;
                        // both rely on the selection fields set by the tap.
                        initPopMenu();
                        initTaskFragment();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            openAnim.start();
        }
    }

}
