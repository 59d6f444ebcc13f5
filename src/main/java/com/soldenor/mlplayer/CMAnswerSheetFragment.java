/*
 * Shows an answer sheet for the practice or exam session held in CMGlobal's CMWrongQuestion. It
 * reads that session and the fragment arguments, fills three summary boxes at the top, and lays
 * out a five-column grid of question numbers grouped under question-type headers. An nType of 1 is
 * exercise mode: cells are coloured by correctness and a menu action can clear all answers. Any
 * other nType is exam mode: cells are coloured by completion, and a commit action sends the
 * answers, with the outcome arriving later in OnRequestFinish. Tapping a cell moves the session to
 * that question and closes the screen.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMExam;
import com.soldenor.mlplayer.business.CMExamFailedList;
import com.soldenor.mlplayer.business.CMExamFailedListItem;
import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.CMWrongQuestion;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TQuestionItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CMAnswerSheetFragment extends BaseFragment implements AdapterView.OnItemClickListener, IMCommon.IMSimpleResultListener {
    private GridViewAdapter gridvAdpter = null;
    private RecyclerView gridview = null;
    /**
     * Shared session taken from CMGlobal in onActivityCreated; the adapter and both menu actions
     * read it, so it must be set before the grid is built.
     */
    private CMWrongQuestion mExecise = null;
    /**
     * 1 selects exercise mode and any other value exam mode; the value is also handed to
     * GridViewAdapter as its nCount.
     */
    private int nType = 0;
    /**
     * Divided by 60 with integer division before display, so a value of 150 shows as 2.
     */
    private int time = 0;
    private String strId = "";
    private String currentLevelID = "";
    ViewGroup mLayoutAnswerNum = null;
	ViewGroup mLayoutRightNum = null;
	ViewGroup mLayoutRightPct = null;
	View mLayoutRightPct_divider = null;
	private boolean bFromChallenge = false;
	boolean bCutScreen = false;
	/**
	 * Cleared when the user leaves through the title back button, the back key or a grid tap, so
	 * that onStop does not count the leave as a cut screen; onResume sets it again.
	 */
	boolean bUpdateCutScreen = true;
	/**
	 * While true, the exam commit menu item returns without opening the confirm dialog.
	 */
	boolean bIsFinished = false;

    /**
     * Leaves out currentLevelID and ischallenge, so onActivityCreated reads null and false for
     * them.
     */
    public static CMAnswerSheetFragment newInstance(final int nType, final String strId, final int time, final boolean cutScreen) {
        final CMAnswerSheetFragment fragment = new CMAnswerSheetFragment();
        final Bundle args = new Bundle();
        args.putInt("nType", nType);
        args.putString("strId", strId);
        args.putInt("time", time);
        args.putBoolean("cutscreen", cutScreen);
		args.putBoolean("isfinished", false);
        fragment.setArguments(args);
        return fragment;
    }

    public static CMAnswerSheetFragment newInstance(final int nType, final String strId, final String currentLevelID, final int time, final boolean isChallenge, final boolean cutScreen, final boolean isFinished) {
        final CMAnswerSheetFragment fragment = new CMAnswerSheetFragment();
        final Bundle args = new Bundle();
        args.putInt("nType", nType);
        args.putString("strId", strId);
        args.putString("currentLevelID", currentLevelID);
        args.putInt("time", time);
        args.putBoolean("ischallenge", isChallenge);
        args.putBoolean("cutscreen", cutScreen);
		args.putBoolean("isfinished", isFinished);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ui_exam_answer_sheet, container, false);

        return view;
    }

	/**
	 * Flat list behind the grid: the negative entries -1 to -5 are section headers for question
	 * types 1 to 5, and the non-negative entries are question indexes into mExecise; initData
	 * builds it.
	 */
	List<Integer> questionList = new ArrayList<Integer>();
	
	@Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no session this returns before the arguments are read and the views are wired, so
        // the screen stays unpopulated.
        CMWrongQuestion wrongQuestion = CMGlobal.getCmWrongQuestion();
        if (wrongQuestion == null) {
            return;
        }
        mExecise = wrongQuestion;
        nType = getArguments().getInt("nType");
        strId = getArguments().getString("strId");
        currentLevelID = getArguments().getString("currentLevelID");
        time = getArguments().getInt("time");
		bFromChallenge = getArguments().getBoolean("ischallenge", false);
		bCutScreen = getArguments().getBoolean("cutscreen", false);
		bIsFinished = getArguments().getBoolean("isfinished", false);

		// Must run before the adapter and span lookup are attached, because both index into
		// questionList.
		initData();
		
		
        getView().findViewById(R.id.titlebar).setBackgroundColor(Color.TRANSPARENT);
        // Top padding equals the status bar height because setStatusBar makes the bar translucent
        // and the title would otherwise sit under it.
        getView().findViewById(R.id.topTitleLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        setTitle(R.string.endexercise);
        setLeftBack();
        setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
				bUpdateCutScreen = false;
				
                finish();
            }
        });

		mLayoutAnswerNum = (ViewGroup) getView().findViewById(R.id.layoutAnswerNum);
		mLayoutRightNum = (ViewGroup) getView().findViewById(R.id.layoutRightNum);
		mLayoutRightPct = (ViewGroup) getView().findViewById(R.id.layoutRightPct);
		mLayoutRightPct_divider = getView().findViewById(R.id.layoutRightPct_divider);

		// A challenge hides the third summary box together with its divider.
		if (bFromChallenge){
			mLayoutRightPct.setVisibility(View.GONE);
			mLayoutRightPct_divider.setVisibility(View.GONE);
		}
		
        // In exercise mode this is the answered count and the denominator of the right percentage.
        final int count = mExecise.GetDoneCount();
        int rightCount = 0;

        if (nType == 1) {
            setMenu(R.menu.menu_restart);
			((TextView)mLayoutAnswerNum.getChildAt(0)).setText(""+count);
			
			rightCount = new CMExercise().GetRightCountExcise(strId);
			((TextView)mLayoutRightNum.getChildAt(0)).setText(""+rightCount);
			
			// The guard keeps a zero denominator out of the ratio; for example 7 right out of 8
			// done gives 0.875, which the percent format with one fraction digit shows as 87.5% in
			// an English locale.
			if (count > 0){
				double drightpct = rightCount;
				drightpct = drightpct * 1.0 / (count * 1.0);
				NumberFormat format = NumberFormat.getPercentInstance();
				format.setMinimumFractionDigits(1);
				String srightpct = format.format(drightpct);
				
				((TextView)mLayoutRightPct.getChildAt(0)).setText(srightpct);
			} else {
				((TextView)mLayoutRightPct.getChildAt(0)).setText("0%");
			}

            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(R.string.restartexercisetitle)
                            .setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Only a successful clear sets result 3 and closes the screen;
                                    // on failure the dialog closes and the sheet stays.
                                    if (mExecise.ClearAnswer()) {
                                        ((BaseActivity) getActivity()).setFragmentResult(3);
                                        finish();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create().show();

                    return true;
                }
            });
        } else {
            // Registers this fragment as the result listener, so the outcome of a later Commit or
            // CommitChallenge reaches OnRequestFinish.
            mExecise.SetListener(null, this);
            setMenu(R.menu.menu_exam_commit);
			// In exam mode the middle box shows the done count, labelled as answered, while the
			// first box shows the total number of questions.
			rightCount = mExecise.GetDoneCount();
			
			((TextView)mLayoutAnswerNum.getChildAt(0)).setText(""+mExecise.size());
			((TextView)mLayoutAnswerNum.getChildAt(1)).setText(getString(R.string.exam_totalquestion));

			((TextView)mLayoutRightNum.getChildAt(0)).setText(""+rightCount);
			((TextView)mLayoutRightNum.getChildAt(1)).setText(getString(R.string.exam_answertotal));

			
			time /= 60;
			((TextView)mLayoutRightPct.getChildAt(0)).setText(""+time);
			((TextView)mLayoutRightPct.getChildAt(1)).setText(getString(R.string.exam_answerduring));
			

            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (bIsFinished) return true;
                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(R.string.comfirmcommitexam)
                            .setPositiveButton(R.string.commitexam1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    commit();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create().show();

                    return true;
                }
            });
        }

        // The grid is looked up through the activity rather than through getView().
        gridview = (RecyclerView) getActivity().findViewById(R.id.exam_gridview);
        if (gridvAdpter == null) {
            gridvAdpter = new GridViewAdapter(nType);
        }

        GridLayoutManager layoutmanage = new GridLayoutManager(getActivity(),5);
        gridview.setLayoutManager(layoutmanage);
        gridview.setAdapter(gridvAdpter);
        // Header entries span all 5 columns, so each type section starts on its own row and its
        // numbers wrap five per row below it.
        layoutmanage.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (questionList.get(position)<0){
                    return 5;
                } else
                    return 1;
            }
        });
    }

    /**
     * For each type from 1 to 5 it appends the header -i, then scans every question and appends
     * the index of each question of that type. If none matched, it removes the last element, which
     * is the header just added. Questions [type 1, type 1, type 3] give [-1, 0, 1, -3, 2].
     * Questions whose type is outside 1 to 5 never appear. A single TQuestionItem is refilled on
     * each call to GetQuestionItem.
     */
    public void initData() {
		if (mExecise != null) {
			questionList.clear();
			TQuestionItem question = new TQuestionItem();
			for (int i= 1; i <=5; i++) {
				questionList.add(-1 * i);
				int num = 0;
				for (int j = 0; j < mExecise.size(); j++) {
					mExecise.GetQuestionItem(j, question);
					if (question.GetType() == i){
						questionList.add(j);
						num++;
					}
				}
				if (num == 0){
					questionList.remove(questionList.size()-1);
				}
			}
        }
    }

    /**
     * Starts the commit first and then shows a wait dialog; cancelling the dialog cancels the
     * request only while it is still running. The outcome arrives in OnRequestFinish, which also
     * calls this method again for a retry.
     */
    private void commit() {
        if (mExecise != null) {
			if (bFromChallenge) {
				mExecise.CommitChallenge(currentLevelID);
			} else {
				mExecise.Commit();
			}
			
            startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mExecise.IsRunning()) {
                        mExecise.Cancel();
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

		// Resets the flag so that a stop not caused by in-app navigation is counted again.
		bUpdateCutScreen = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

    }

	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
    public void onStop() {
        super.onStop();

		// Counts a cut screen only for nType 2 exams opened with cutscreen, and only when none of
		// the in-app exits cleared bUpdateCutScreen first.
		if (nType == 2 && bCutScreen && bUpdateCutScreen){
			CMExam exam = new CMExam();
			exam.UpdateExamCutScreenNum(strId);
		}
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns early once the view is gone, so no dialog is shown after the screen is torn down.
     * Otherwise it builds a failed-list entry with the id, the title (skipped for challenges) and
     * a commit timestamp. A code of 0 removes that entry and reports success, -17 and -7 each show
     * their own message and close, and any other code stores the entry in the failed list and
     * offers to commit again.
     */
    @Override
    public void OnRequestFinish(final int errorCode) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        // The title comes from the global exam UI data and is used only outside challenges.
        TExamListItem examitem = CMGlobal.getInstance().mExamExeciseUIData.examitem;
        final CMExamFailedListItem item = new CMExamFailedListItem();
        item.SetID(strId);
		if (!bFromChallenge) {
			item.SetTitle(examitem.GetTitle());
		}
        item.SetCommitTime(WebImageCache.createTimestamp(""));
        if (errorCode == 0) {
            CMExamFailedList.GetInstance().RemoveItem(item);
            Intent intent = new Intent();
            intent.putExtra("bool", true);
            BaseActivity ac = (BaseActivity) getActivity();
            // Result 1 carries the extra "bool" set to true; a challenge then overwrites the
            // result with -1 when the dialog is confirmed.
            ac.setFragmentResult(1, intent);

            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(R.string.commitexamsuccess)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
							if (bFromChallenge) {
								((BaseActivity) getActivity()).setFragmentResult(-1);
							}
							
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        } else if (errorCode == -17) {
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(R.string.nopowerexam)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((BaseActivity) getActivity()).setResult(CMExamExerciseFragment.RESULT_DOREFRESH);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
            return;
        } else if (errorCode == -7) {
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(R.string.already_commit_success_exam)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        } else {
            // The entry is stored before the retry dialog is shown, so it stays in the failed list
            // even if the user cancels.
            CMExamFailedList.GetInstance().AddExamFailed(item);
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(R.string.exam_commit_fail)
                    .setPositiveButton(R.string.commitexamagain, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commit();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        }

    }

	@Override
	public boolean onBackPressed() {
		// Back navigation is a deliberate exit, so onStop must not count it as a cut screen.
		bUpdateCutScreen = false;

		return super.onBackPressed();
	}
	
	@Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    /**
     * Renders questionList as header rows and numbered cells. Its nCount is the fragment's nType,
     * not a count, and it selects the colouring rules used in onBindViewHolder.
     */
    private class GridViewAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
        public static final int TYPE_HEAND = 10;
        public static final int TYPE_CONTENT = 11;
        private int nCount = 0;
        private XRecyclerView.OnItemClickListener onItemClickListener = null;

        public GridViewAdapter(final int ncount) {
            nCount = ncount;

            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // The entry at a content position is the question index itself, so it becomes
                    // the session's current question before the screen closes.
                    mExecise.SetCurIndex(getItem(position));
					bUpdateCutScreen = false;
					
                    finish();
                }
            };
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            if (viewType == TYPE_HEAND){
                return new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_exam_answer_sheet_head, parent, false));
            }else
                return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_exam_answer_sheet, parent, false), onItemClickListener);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is chosen by sign: negative entries use the header layout and all
            // others use the numbered cell.
            if (getItem(position) < 0) {
                return TYPE_HEAND;
            } else {
                return TYPE_CONTENT;
            }
        }

        @Override
        public int getItemCount() {
            if (questionList == null) {
                return 0;
            }
            return questionList.size();
        }

        public Integer getItem(final int position) {
            return questionList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder instanceof  ContentViewHolder) {
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                // Cells show index + 1, so numbering is 1-based and follows the session order
                // across all sections rather than restarting under each header.
                viewHolder.textview.setText(String.valueOf(getItem(position).intValue() + 1));
                // In exercise mode the starting background is the wrong-answer drawable, which
                // each branch below keeps or replaces.
                if (nCount == 1) {
                    final TQuestionItem item = new TQuestionItem();
                    mExecise.GetQuestionItem(getItem(position), item);
                    int resid = R.drawable.li_answersheetwrong_bg;
                    // Types other than 4 and 5 are judged by isOptionAnswerRight: a right answer
                    // gets the right background, a wrong and checked one keeps the wrong
                    // background with white text, and an unchecked one gets the normal background.
                    if (item.GetType() != 4
                            && item.GetType() != 5) {
                        //选择题
                        if (!mExecise.isOptionAnswerRight(getItem(position).intValue())) {
                            if (!mExecise.isOptionAnswerRight(getItem(position).intValue()) && item.GetsChecked()) {
                                viewHolder.textview.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                viewHolder.textview.setTextColor(getResources().getColor(R.color.text_dark));
                                resid = R.drawable.li_answersheetnormal_bg;
                            }
                        } else {
                            viewHolder.textview.setTextColor(getResources().getColor(R.color.white));
                            resid = R.drawable.li_answersheetright_bg;
                        }
                    } else {
                        // Types 4 and 5 are judged by comparing the answer string with the right
                        // answer: unchecked cells look normal, and a checked cell whose strings
                        // differ keeps the wrong background.
                        if (!item.GetsChecked()) {
                            viewHolder.textview.setTextColor(getResources().getColor(R.color.text_dark));
                            resid = R.drawable.li_answersheetnormal_bg;
                        } else {
                            viewHolder.textview.setTextColor(getResources().getColor(R.color.white));
                            if (item.GetRightAnswer().equals(item.GetAnswer()))
                                resid = R.drawable.li_answersheetright_bg;
                        }
                    }
                    viewHolder.textview.setBackgroundResource(resid);
                } else if (mExecise.IsQuestionComplete(getItem(position))) {
                    viewHolder.textview.setSelected(true);
                    viewHolder.textview.setTextColor(getResources().getColor(R.color.white));
                } else {
                    viewHolder.textview.setSelected(false);
                    viewHolder.textview.setTextColor(getResources().getColor(R.color.text_normal));
                }
            } else {
                HeadViewHolder viewHolder = (HeadViewHolder) holder;
                // -2 to -5 map to their own type titles, and any other negative value, which here
                // can only be -1, falls through to the single-choice title.
                viewHolder.gridHead.setText(getItem(position).intValue() == -2 ? R.string.topictype_mcq_new : getItem(position).intValue() == -3 ? R.string.topictype_tfing_new : getItem(position).intValue() == -4 ? R.string.topictype_tiankong_new : getItem(position).intValue() == -5 ? R.string.topictype_comp_new : R.string.topictype_single_new);
            }
        }
    }

    /**
     * Numbered cell; every cell shares the adapter's click listener, which receives the adapter
     * position.
     */
    private class ContentViewHolder extends XRecyclerView.ViewHolder{
        TextView textview;

        public ContentViewHolder(View v, XRecyclerView.OnItemClickListener listener) {
            super(v);

            textview=(TextView) v.findViewById(R.id.gridtext);
            setOnItemClickListener(listener);
        }
    }

    /**
     * Section header row that holds only the type title.
     */
    private class HeadViewHolder extends XRecyclerView.ViewHolder{
        TextView gridHead;

        public HeadViewHolder(View v) {
            super(v);

            gridHead=(TextView) v.findViewById(R.id.gridHead);
        }
    }

}
