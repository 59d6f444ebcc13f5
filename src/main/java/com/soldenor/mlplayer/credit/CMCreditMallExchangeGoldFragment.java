/*
 * Shows a screen where the user trades one of up to three balances, flagged "integral", "credit"
 * or "studytime" in the rule list, for gold coins. On creation it requests the exchange rules, and
 * OnUpdateDataFinish rebuilds the header of balances and the rule text when they arrive. The user
 * picks a preset amount from a three-column grid, or picks the last cell and types an amount;
 * checkExchange tests it against each rule's balance, minimum and ratio, then opens a bottom sheet
 * with the cost in each balance. Tapping an affordable row asks for confirmation and commits
 * through the gold exchange list, whose OnRequestFinish resets the screen and reloads the rules on
 * success.
 */
package com.soldenor.mlplayer.credit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMMallCreditExchangeRuleList;
import com.soldenor.mlplayer.business.CMMallGoldExchangeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMallCreditExchangeRuleItem;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

/**
 * 兑换金币Fragment
 */
public class CMCreditMallExchangeGoldFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
    /**
     * Holds the user's exchange rules, one item per balance type; it reports to
     * OnUpdateDataFinish. It is kept across view recreation and nulled in onDestroy, which the
     * callbacks and onFragmentResult check before using it.
     */
    CMMallCreditExchangeRuleList mMallCreditExchangeRuleList = null;
    /**
     * Sends the exchange request and reports the outcome to OnRequestFinish through the
     * simple-result listener it is given in onActivityCreated.
     */
    CMMallGoldExchangeList mMallGoldExchangeList = null;

    /**
     * Title from the "title" argument of newInstance; when empty, the screen falls back to the
     * default exchange title.
     */
    String mTitle = null;
    TextView integralDetails;// 积分兑换金币说明
    RecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    /**
     * Grid labels: eight preset gold amounts and a last "other" entry. Several checks compare a
     * position with data.length - 1 (index 8) to detect the "other" cell, so that entry must stay
     * last.
     */
    String[] data;
    ScrollView scrollView;
    ViewGroup headContent;
    ViewGroup inputCountLayout;
    EditText countEdit;
    Button confirmCount;
    TextView editDesc;

    ImageButton closeImage;
    TextView exchangeGoldValue;
    ViewGroup bottomDialogSelectContent;
    Button btnClose;
    /**
     * Created on first use in showBottomSheetDialog and reused after that; only its rows and
     * listeners are rebuilt on each show.
     */
    private BottomSheetDialogCustom sheetDialog = null;

    /**
     * Puts the title into the arguments bundle, so onCreate can read it back after the system
     * recreates the fragment.
     */
    public static CMCreditMallExchangeGoldFragment newInstance(String title) {
        CMCreditMallExchangeGoldFragment fragment = new CMCreditMallExchangeGoldFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString("title");
        }
        // Built here, not in a field initializer, because getString needs the fragment attached to
        // a context.
        data = new String[]{"10", "50", "100", "200", "500", "1000", "2000", "10000", getString(R.string.other_value)};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_exchange_gold_list, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A back button is shown only when the host is not the main screen.
        if (!(getActivity() instanceof CMMainUI)) {
            setLeftBack();
        }
        setTitle(TextUtils.isEmpty(mTitle) ? getString(R.string.exchange_gold_coin) : mTitle);
        setMenu(0);

        scrollView = (ScrollView) getView().findViewById(R.id.scrollView);

        headContent = (ViewGroup) getView().findViewById(R.id.headContent);
        // Hidden until the rule list loads and initView fills it.
        headContent.setVisibility(View.GONE);
        integralDetails = (TextView) getView().findViewById(R.id.integralDetails);
        editDesc = (TextView) getView().findViewById(R.id.editDesc);
        inputCountLayout = (ViewGroup) getView().findViewById(R.id.inputCountLayout);
        countEdit = (EditText) getView().findViewById(R.id.countEdit);
        confirmCount = (Button) getView().findViewById(R.id.confirmCount);
        // Stays disabled until the text watcher finds a non-zero amount that some rule can cover.
        confirmCount.setEnabled(false);
        confirmCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //进入金币兑换

                if (!TextUtils.isEmpty(countEdit.getText().toString().trim())) {
                    // When the text can't be parsed as a long, count stays 0. Passing -1 as the
                    // position tells checkExchange the amount came from the text box, so it
                    // validates the cost and keeps the typed text.
                    Long count = 0L;
                    try {
                        count = Long.parseLong(countEdit.getText().toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    checkExchange(count, -1);
                }

            }
        });

        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit and keeps the confirm button and the "not enough" hint
                // (editDesc) in step with the typed amount. Empty input and a typed 0 both disable
                // the button and hide the hint.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    try {
                        if (Long.parseLong(countEdit.getText().toString().trim()) == 0) {
                            confirmCount.setEnabled(false);
                            editDesc.setVisibility(View.GONE);
                            return;
                        }
                        // The hint shows only when no rule can cover the amount. For a value too
                        // large for a long, parsing throws, the catch logs it, and the button and
                        // hint keep their previous state.
                        boolean isExchange = checkExchange(Long.parseLong(countEdit.getText().toString().trim()));
                        confirmCount.setEnabled(isExchange);
                        editDesc.setVisibility(isExchange ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    confirmCount.setEnabled(false);
                    editDesc.setVisibility(View.GONE);
                }
            }
        });

        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        // Three columns, so the nine entries of data fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter and both lists are reused when the view is recreated, so the current
        // selection and any loaded rules survive.
        if (mAdapter == null)
            mAdapter = new RecyclerAdpater();
        recyclerView.setAdapter(mAdapter);

        if (mMallCreditExchangeRuleList == null)
            mMallCreditExchangeRuleList = new CMMallCreditExchangeRuleList();
        // The rule list reports to OnUpdateDataFinish. The gold list gets null as its first
        // listener and this fragment as its second, so its result arrives in OnRequestFinish.
        mMallCreditExchangeRuleList.SetListener(this);

        if (mMallGoldExchangeList == null)
            mMallGoldExchangeList = new CMMallGoldExchangeList();
        mMallGoldExchangeList.SetListener(null, this);

        // Draws the header from whatever rules are already loaded; with none loaded it hides the
        // header and description.
        initView();

        // The first request is queued on the view, so startWait and the network call run after
        // this method has returned.
        getView().post(new Runnable() {
            @Override
            public void run() {
                startWait();
                mMallCreditExchangeRuleList.RequestList();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the input, deselects the grid, closes the bottom sheet and hides the keyboard
        // before the requests are dropped.
        initEmptyUI();
        if (mMallCreditExchangeRuleList != null) {
            mMallCreditExchangeRuleList.Cancel();
            // Both requests are cancelled and their listeners cleared, so nothing in flight calls
            // back into this fragment after it is gone.
            mMallCreditExchangeRuleList.SetListener(null);
            mMallCreditExchangeRuleList = null;
        }
        if (mMallGoldExchangeList != null) {
            mMallGoldExchangeList.Cancel();
            mMallGoldExchangeList.SetListener(null, null);
            mMallGoldExchangeList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Reloads the rules whenever a fragment opened from here returns a result, so the balances
        // shown stay current.
        if (mMallCreditExchangeRuleList != null) {
            startWait();
            mMallCreditExchangeRuleList.RequestList();
        }
    }

    @Override
    public void OnRequestFinish(int errCode) {
        // The view is null once the fragment's view has been destroyed; the callback then returns
        // early and touches no widgets.
        if (getView() == null) {
            return;
        }
        cancelWait();

        // On success (0) the screen is reset, the rules are fetched again to show the new
        // balances, and the host activity is given RESULT_OK. Two known error codes get their own
        // messages, and any other code is passed to toastShow.
        if (errCode == 0) {
            toastShow(R.string.exchange_success);
            initEmptyUI();
            if (mMallCreditExchangeRuleList != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        startWait();
                        mMallCreditExchangeRuleList.RequestList();
                    }
                });
            }
            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
        } else if (errCode == -49) {
            toastShow(R.string.exchange_fail);
        } else if (errCode == -8) {
            toastShow(R.string.exchange_params_fail);
        } else {
            toastShow(errCode);
        }
    }

    /**
     * Puts the screen back to its starting state. currentPosition 0 is a preset cell, and
     * onBindViewHolder highlights only the last cell, so the "other" cell loses its highlight.
     */
    private void initEmptyUI() {
        countEdit.setText("");
        inputCountLayout.setVisibility(View.GONE);
        editDesc.setVisibility(View.GONE);
        if (mAdapter != null) {
            mAdapter.setCurrentPosition(0);
        }
        // The sheet may still be open when an exchange succeeds, so it is closed here.
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
        CMGlobal.HideIME(this.getActivity(), countEdit);
    }

    @Override
    public void OnUpdateDataFinish(int errCode) {
        // Called by the rule list once a request ends. It stops the wait indicator, redraws the
        // header from the loaded rules (empty if the request failed), then lets showCallbackMsg
        // report any error code.
        if (getView() == null) {
            return;
        }
        cancelWait();

        initView();

        // 出错操作
        showCallbackMsg(errCode);
    }

    @Override
    public void OnUpdateDataProgress(int percent) {
    }

    /**
     * Fills headContent with one row per rule, showing the user's balance and a label chosen by
     * the rule's flag. It also joins one description sentence per rule into integralDetails. With
     * no rules, both views are hidden.
     */
    private void initView() {
        if (mMallCreditExchangeRuleList != null && mMallCreditExchangeRuleList.size() > 0) {
            headContent.setVisibility(View.VISIBLE);
            headContent.removeAllViews();
            StringBuilder builder = new StringBuilder();
            String childExchangeRuleDesc = "";
            for (int i = 0; i < mMallCreditExchangeRuleList.size(); i++) {
                // Reset on each pass; a rule whose flag matches none of the three adds an empty
                // sentence but still adds a row with only its value.
                childExchangeRuleDesc = "";
                View view = LayoutInflater.from(getContext()).inflate(R.layout.li_exchange_gold_head_value, headContent, false);
                TextView headValue = (TextView) view.findViewById(R.id.headValue);
                headValue.setText(String.valueOf(mMallCreditExchangeRuleList.get(i).GetMyValue()));
                if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("integral")) {
                    ((TextView) view.findViewById(R.id.headTag)).setText(R.string.my_study_integral);
                    childExchangeRuleDesc = getString(R.string.integral_exchange_rule_details, mMallCreditExchangeRuleList.get(i).GetExchangeRatio(), mMallCreditExchangeRuleList.get(i).GetExchangeCoin(), mMallCreditExchangeRuleList.get(i).GetMiniExchangeValue());
                } else if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("credit")) {
                    ((TextView) view.findViewById(R.id.headTag)).setText(R.string.my_credit_new);
                    childExchangeRuleDesc = getString(R.string.credit_exchange_rule_details, mMallCreditExchangeRuleList.get(i).GetExchangeRatio(), mMallCreditExchangeRuleList.get(i).GetExchangeCoin(), mMallCreditExchangeRuleList.get(i).GetMiniExchangeValue());
                } else if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("studytime")) {
                    ((TextView) view.findViewById(R.id.headTag)).setText(R.string.my_study_duration);
                    childExchangeRuleDesc = getString(R.string.learntime_exchange_rule_details, mMallCreditExchangeRuleList.get(i).GetExchangeRatio(), mMallCreditExchangeRuleList.get(i).GetExchangeCoin(), mMallCreditExchangeRuleList.get(i).GetMiniExchangeValue());
                }

                builder.append(childExchangeRuleDesc);
                // The last rule ends with "。" and every other rule ends with "；" plus a newline.
                // Two rules A and B give "A；\nB。".
                builder.append(i == mMallCreditExchangeRuleList.size() - 1 ? "。" : "；");
                builder.append(i == mMallCreditExchangeRuleList.size() - 1 ? "" : "\n");
                // The divider is hidden only on the first row, so the dividers sit between rows.
                view.findViewById(R.id.headLine).setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
                headContent.addView(view);
            }
            integralDetails.setText(builder.toString());
            integralDetails.setVisibility(View.VISIBLE);
        } else {
            headContent.setVisibility(View.GONE);
            integralDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Tests an amount typed in the box; changes no views. It looks up the rule for each flag and
     * returns true when the first of credit, integral or studytime that has a rule passes the
     * checks: non-zero balance, at least the rule's minimum, and at least the cost goldCount *
     * ratio / coin. Example: ratio 10, coin 1, balance 400, minimum 100, 50 gold → cost 500 > 400,
     * so that rule fails and the next one is tried.
     */
    private boolean checkExchange(Long goldCount) {
        TMallCreditExchangeRuleItem creditRule = null;
        TMallCreditExchangeRuleItem integralRule = null;
        TMallCreditExchangeRuleItem studyRule = null;
        // If two rules share a flag, the later one replaces the earlier one.
        for (int i = 0; i < mMallCreditExchangeRuleList.size(); i++) {
            if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("integral")) {
                integralRule = mMallCreditExchangeRuleList.get(i);
            } else if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("credit")) {
                creditRule = mMallCreditExchangeRuleList.get(i);
            } else if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("studytime")) {
                studyRule = mMallCreditExchangeRuleList.get(i);
            }
        }

        boolean canExchange = false;

        // With none of the three flags present, the result stays false.
        canExchange = !(creditRule == null && integralRule == null && studyRule == null);

        if (canExchange) {
            if (creditRule != null && creditRule.GetMyValue() != 0 && creditRule.GetMyValue() >= creditRule.GetMiniExchangeValue() && creditRule.GetMyValue() >= (goldCount * creditRule.GetExchangeRatio() / creditRule.GetExchangeCoin())) {
                canExchange = true;
            } else if (integralRule != null && integralRule.GetMyValue() != 0 && integralRule.GetMyValue() >= integralRule.GetMiniExchangeValue() && integralRule.GetMyValue() >= (goldCount * integralRule.GetExchangeRatio() / integralRule.GetExchangeCoin())) {
                canExchange = true;
            } else if (studyRule != null && studyRule.GetMyValue() != 0 && studyRule.GetMyValue() >= studyRule.GetMiniExchangeValue() && studyRule.GetMyValue() >= (goldCount * studyRule.GetExchangeRatio() / studyRule.GetExchangeCoin())) {
                canExchange = true;
            } else
                canExchange = false;
        }
        return canExchange;
    }

    /**
     * 显示编辑按钮点击时，键盘显示在编辑框之上，而不是被键盘盖住
     */
    public void showSoftInputFromWindow(Activity activity, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, getResources().getDimensionPixelOffset(R.dimen.dimen80));
                editText.requestFocus();
            }
        }, 300);
    }

    /**
     * Tests a grid choice (position 0–8) or the confirm button (position -1) and acts on the
     * result. For the "other" cell it checks only the balance and minimum, then shows or hides the
     * input box. For a fixed amount it also checks the cost and opens the bottom sheet. On failure
     * it shows an alert. The adapter updates its selection only when this returns true.
     */
    private boolean checkExchange(Long goldCount, int position) {
        TMallCreditExchangeRuleItem creditRule = null;
        TMallCreditExchangeRuleItem integralRule = null;
        TMallCreditExchangeRuleItem studyRule = null;
        for (int i = 0; i < mMallCreditExchangeRuleList.size(); i++) {
            if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("integral")) {
                integralRule = mMallCreditExchangeRuleList.get(i);
            } else if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("credit")) {
                creditRule = mMallCreditExchangeRuleList.get(i);
            } else if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("studytime")) {
                studyRule = mMallCreditExchangeRuleList.get(i);
            }
        }

        boolean canExchange = false;

        canExchange = !(creditRule == null && integralRule == null && studyRule == null);

        // goldCount is 0 here because onItemClick does not parse the "other" label; the amount is
        // typed later.
        if (canExchange && position == data.length - 1) {//点击“其他”
            if (creditRule != null && creditRule.GetMyValue() != 0 && creditRule.GetMyValue() >= creditRule.GetMiniExchangeValue()) {
                canExchange = true;
            } else if (integralRule != null && integralRule.GetMyValue() != 0 && integralRule.GetMyValue() >= integralRule.GetMiniExchangeValue()) {
                canExchange = true;
            } else if (studyRule != null && studyRule.GetMyValue() != 0 && studyRule.GetMyValue() >= studyRule.GetMiniExchangeValue()) {
                canExchange = true;
            } else
                canExchange = false;

            // A second tap on "other" while the input is open closes it. Either way the text is
            // cleared, and opening the box also raises the keyboard.
            if (canExchange) {
                if (inputCountLayout.getVisibility() == View.VISIBLE) {
                    inputCountLayout.setVisibility(View.GONE);
                    countEdit.setText("");
                } else {
                    inputCountLayout.setVisibility(View.VISIBLE);
                    countEdit.setText("");
                    showSoftInputFromWindow(getActivity(), countEdit);
                }
            } else {
                inputCountLayout.setVisibility(View.GONE);
                editDesc.setVisibility(View.GONE);
            }

        } else {
            // Same checks as the single-argument overload, in the same order of credit, integral,
            // studytime.
            if (creditRule != null && creditRule.GetMyValue() != 0 && creditRule.GetMyValue() >= creditRule.GetMiniExchangeValue() && creditRule.GetMyValue() >= (goldCount * creditRule.GetExchangeRatio() / creditRule.GetExchangeCoin())) {
                canExchange = true;
            } else if (integralRule != null && integralRule.GetMyValue() != 0 && integralRule.GetMyValue() >= integralRule.GetMiniExchangeValue() && integralRule.GetMyValue() >= (goldCount * integralRule.GetExchangeRatio() / integralRule.GetExchangeCoin())) {
                canExchange = true;
            } else if (studyRule != null && studyRule.GetMyValue() != 0 && studyRule.GetMyValue() >= studyRule.GetMiniExchangeValue() && studyRule.GetMyValue() >= (goldCount * studyRule.GetExchangeRatio() / studyRule.GetExchangeCoin())) {
                canExchange = true;
            } else
                canExchange = false;

            if (canExchange) {
                // A preset tap clears and hides the custom input. The confirm button passes -1,
                // which keeps the typed amount on screen while the sheet is open.
                if (position != -1) {
                    countEdit.setText("");
                    inputCountLayout.setVisibility(View.GONE);
                    editDesc.setVisibility(View.GONE);
                }
                //提示底部选择兑换弹窗：
                showBottomSheetDialog(getContext(), goldCount);
            }
        }

        // The alert can't be cancelled by touching outside it; its OK button only closes it.
        if (!canExchange) {
            //提示：该资源不满足兑换条件
            DialogUtils.createAlertDialog(getActivity()).setCancelable(false)
                    .setMessage(R.string.resource_can_not_exchange)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }).show();
        }
        return canExchange;
    }

    /**
     * Lists one row per rule showing what goldCount would cost in that balance. A row the user
     * can't afford shows the "less than required" text and is disabled. Its close controls only
     * dismiss the sheet; the sheet itself can't be cancelled.
     */
    private void showBottomSheetDialog(Context context, Long goldCount) {
        if (sheetDialog == null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.ui_bottom_exchange_gold, null);
            closeImage = (ImageButton) dialogView.findViewById(R.id.closeImage);
            exchangeGoldValue = (TextView) dialogView.findViewById(R.id.exchangeGoldValue);
            bottomDialogSelectContent = (ViewGroup) dialogView.findViewById(R.id.bottomDialogSelectContent);
            btnClose = (Button) dialogView.findViewById(R.id.btnClose);
            sheetDialog = DialogUtils.createBottomSheetDialog(context, dialogView);
            sheetDialog.setCancelable(false);
        }

        // The sheet header shows the gold amount chosen, not a cost.
        exchangeGoldValue.setText(String.valueOf(goldCount));
        bottomDialogSelectContent.removeAllViews();
        for (int i = 0; i < mMallCreditExchangeRuleList.size(); i++) {
            TMallCreditExchangeRuleItem rule = mMallCreditExchangeRuleList.get(i);
            // gold holds the cost in this rule's balance, or 0 when any check fails. Example:
            // ratio 100, coin 1, 10 gold → 1000, kept only if the balance is at least 1000 and at
            // least the minimum.
            Long gold = (rule.GetMyValue() != 0 && rule.GetMyValue() >= rule.GetMiniExchangeValue() && rule.GetMyValue() >= (goldCount * rule.GetExchangeRatio() / rule.GetExchangeCoin())) ? (goldCount * rule.GetExchangeRatio() / rule.GetExchangeCoin()) : 0L;
            View dialogBottomView = LayoutInflater.from(context).inflate(R.layout.li_exchange_gold_dialog_selected, null);
            dialogBottomView.findViewById(R.id.dialogTag).setEnabled(gold > 0);
            ((TextView) dialogBottomView.findViewById(R.id.dialogValue)).setText(gold > 0 ? String.valueOf(gold) : getString(R.string.less_than_demand));
            dialogBottomView.findViewById(R.id.dialogLine).setVisibility(i == mMallCreditExchangeRuleList.size() - 1 ? View.GONE : View.VISIBLE);
            // The cost goes into the row's tag so the click listener can read it back. The
            // listeners ignore a tag of 0, which makes rows the user can't afford do nothing.
            dialogBottomView.setTag(gold);
            if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("integral")) {
                ((TextView) dialogBottomView.findViewById(R.id.dialogTag)).setText(R.string.values);
                dialogBottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 0 marks the "integral" row, which is sent to toExchangeGold.
                        if (Long.parseLong(String.valueOf(v.getTag())) == 0)
                            return;
                        toExchangeGold(v, 0, Long.parseLong(String.valueOf(v.getTag())), goldCount);
                    }
                });
            } else if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("credit")) {
                ((TextView) dialogBottomView.findViewById(R.id.dialogTag)).setText(R.string.credit_d);
                dialogBottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 1 marks the "credit" row.
                        if (Long.parseLong(String.valueOf(v.getTag())) == 0)
                            return;
                        toExchangeGold(v, 1, Long.parseLong(String.valueOf(v.getTag())), goldCount);
                    }
                });
            } else if (mMallCreditExchangeRuleList.get(i).GetFlag().equalsIgnoreCase("studytime")) {
                ((TextView) dialogBottomView.findViewById(R.id.dialogTag)).setText(R.string.learn_time);
                dialogBottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 2 marks the "studytime" row.
                        if (Long.parseLong(String.valueOf(v.getTag())) == 0)
                            return;
                        toExchangeGold(v, 2, Long.parseLong(String.valueOf(v.getTag())), goldCount);
                    }
                });
            }
            bottomDialogSelectContent.addView(dialogBottomView);
        }

        // Listeners are set again on each show; they close the reused sheet without changing the
        // grid or the input.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheetDialog != null)
                    sheetDialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheetDialog != null)
                    sheetDialog.dismiss();
            }
        });
        sheetDialog.show();
    }

    /**
     * Asks the user to confirm trading integalCount of the balance picked by flag (0 integral, 1
     * credit, 2 studytime) for gold coins. The same flag picks the unit label in the message and
     * the flag string sent with the commit.
     */
    private void toExchangeGold(View view, final int flag, final Long integalCount, final Long gold) {
        View messageView = LayoutInflater.from(view.getContext()).inflate(R.layout.ui_exchange_gold_dialog_message, null);
        ((TextView) messageView.findViewById(R.id.exchangeStartValue)).setText(new StringBuilder(String.valueOf(integalCount)).append(getString(flag == 0 ? R.string.values : flag == 1 ? R.string.credit_d : R.string.learn_time)).toString());
        ((TextView) messageView.findViewById(R.id.exchangeEndValue)).setText(new StringBuilder(String.valueOf(gold)).append(getString(R.string.gold_coin)).toString());
        // The confirmation dialog can't be cancelled by touching outside it; "cancel" just closes
        // it and sends nothing.
        DialogUtils.createAlertDialog(getActivity()).setCancelable(false)
                .setTitle("").setView(messageView)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The commit runs only while the gold list still exists, but the wait
                        // indicator starts either way. The result arrives in OnRequestFinish,
                        // which stops the indicator.
                        if (mMallGoldExchangeList != null)
                            mMallGoldExchangeList.CommitExchangeGold(flag == 0 ? "integral" : flag == 1 ? "credit" : "studytime", String.valueOf(integalCount), String.valueOf(gold));
                        startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the wait indicator aborts the commit only while it is
                                // still running, and only then closes the indicator.
                                if (mMallGoldExchangeList.IsRunning()) {
                                    mMallGoldExchangeList.Cancel();
                                    cancelWait();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).show();
    }

    /**
     * Holds the amount label of one grid cell and sends taps on the cell to the adapter's click
     * listener.
     */
    public static class ContentViewHolder extends XRecyclerView.ViewHolder {
        TextView count;

        public ContentViewHolder(View view, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(view);

            count = (TextView) view.findViewById(R.id.count);
            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Recycler适配器
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
        /**
         * Index into data of the chosen cell. Only the last ("other") cell draws a selected state,
         * so this matters only when it equals data.length - 1.
         */
        private int currentPosition = 0;//当前选择的哪个item
        /**
         * Turns a tap into an amount: preset labels are parsed as longs, while the "other" cell
         * keeps 0. The selection changes only when checkExchange accepts the tap, so a failed
         * choice leaves the previous cell selected.
         */
        XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Long count = 0L;
                if (position != data.length - 1) {
                    try {
                        count = Long.parseLong(data[position]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (checkExchange(count, position)) {
                    currentPosition = position;
                    notifyDataSetChanged();
                }

            }
        };

        /**
         * Sets the selection and redraws every cell.
         */
        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
            notifyDataSetChanged();
        }


        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mall_exchange_gold_count, parent, false);
            return new ContentViewHolder(view, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {

            if (holder == null) {
                return;
            }

            if (holder instanceof ContentViewHolder) {
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                contentViewHolder.count.setText(data[position]);
                // The last cell gets the up/down arrow and is the only one whose selected state
                // follows currentPosition. Every other cell is drawn with no icon and is never
                // selected, which also clears the state of recycled views.
                if (position == getItemCount() - 1) {
                    contentViewHolder.count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_down_gold, 0);
                    contentViewHolder.count.setSelected(currentPosition == position);
                } else {
                    contentViewHolder.count.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    contentViewHolder.count.setSelected(false);
                }

            }
        }

        /**
         * One cell per entry in data, including the "other" cell.
         */
        @Override
        public int getItemCount() {
            return data.length;
        }

    }

}
