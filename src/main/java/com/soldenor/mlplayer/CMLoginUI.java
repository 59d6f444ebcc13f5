/*
 * Drives the login screen: it takes an enterprise id, username and password, starts a login
 * through CMLogin, and reacts to the result codes that come back through the IMLoginListener
 * callbacks. onCreate refreshes the bundled configuration, prefills the fields from CMSettings,
 * requests runtime permissions, and sets up the bottom sheet and support buttons. Once permission
 * is granted, an existing SID skips the network login and goes straight to the loading fragment. A
 * successful login stores hang-up and change-password flags in SharedPreferences before the
 * loading step. Login results that require an SMS check open a verify-code dialog that calls
 * StartLoading again with the typed code.
 */
package com.soldenor.mlplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.soldenor.mlplayer.business.CMEnterpriseInfo;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMVerifyCode;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TADImages;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.CMVerifyCodeView;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.PermissionUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

//登录界面
public class CMLoginUI extends BaseActivity implements IMCommon.IMLoginListener {

    /**
     * Request code for the loading dialog fragment; onActivityResult matches it to make the form
     * visible again after loading returns.
     */
    public static final int REQUEST_CODE_LOADING = 10;
    private EditText mEditEid = null;
    private EditText mEditUsername = null;
    private EditText mEditPassword = null;
    private View         eidLine;
    private View         userLine;
    private View         pwdLine;
    LinearLayout mainLayout = null;
    ScrollView   scrollView = null;

    private Button mBtnLogin = null;
    /**
     * Set from the "we_login" extra; when true, a successful login only returns RESULT_OK to the
     * caller and skips the loading fragment.
     */
    private boolean isWeAuth = false;
    /**
     * Visible window height from the last layout pass, so the global layout listener only reacts
     * when the height actually changes, such as when the keyboard opens or closes.
     */
    private int         usableHeightPrevious;
    private CMGeneral   general;
    private CMLogin     mLogin       = null;
    /**
     * Height of the first positive gap seen between the root view and the visible frame; it is
     * captured once and then added back to the scroll view height on API 21 and later.
     */
    private int         statusHeight = 0;
    private Dialog      mDialog      = null;
    private CMVerifyCode cmVerifyCode = null;
    /**
     * Login button handler: an empty eid gives a toast, an empty username or password writes to
     * the desc label, and otherwise a cancelable progress dialog is shown before the login starts.
     * Cancelling that dialog cancels the request through mLogin.
     */
    private OnClickListener mLoginListener = new OnClickListener() {
        public void onClick(View sender) {
            if(mEditEid.getText().toString().length() == 0) {
                Toast.makeText(
                        CMLoginUI.this,
                        getText(R.string.eidempty).toString(),
                        Toast.LENGTH_SHORT).show();
            } else if(mEditUsername.getText().toString().length() == 0 || mEditPassword.getText().toString().length() == 0) {
                TextView textLabel = (TextView) findViewById(R.id.desc);
                textLabel.setText(getText(R.string.userorpassempty));
            } else {
                mDialog = DialogUtils.showProgressDialog(CMLoginUI.this, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //点击取消关掉请求
                        mLogin.CancelLogin();
                    }
                });
                StartLoading(true, "");
            }
        }
    };

    /**
     * Set in onDestroy so that a login result arriving afterwards makes gotoLoading return once
     * without opening the loading fragment; gotoLoading then resets it.
     */
    boolean isCancel = false;

    /**
     * Callback for the permission request made with code 2: a grant checks for a saved SID and
     * prepares the cache directory, and a denial exits the whole app through CMGlobal.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 2:
                    inspectSID();
                    FileUtils.initCacheDirectory(CMLoginUI.this);
                    break;
            }
        }

        @Override
        public void onPermissionDenied() {
            //用户点击了禁止授权，强退出程序
            CMGlobal.getInstance().Exit(CMLoginUI.this);
        }
    };
    private BottomSheetDialogCustom sheetDialog = null;
    private DialogUtils.BottomSheetAdapter bottomSheetAdapter  = null;
    DialogUtils.BottomBindViewCallBack callBack        = null;
    /**
     * String resource ids for the bottom sheet rows; the item click handler switches on these same
     * ids to choose which password-recovery fragment to open.
     */
    int[]                              normalStrIds = {
            R.string.phone_find_pwd_info,
            R.string.mail_find_pwd
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launching intent brought an existing task to the front, this new instance
        // finishes at once, so it does not stack a second login screen on top.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.ui_login);
        // Runs before any CMSettings reads below, so the prefilled values come from the upgraded
        // configuration.
        checkCfg();

        if(general == null) {
            general = new CMGeneral();
        }


        Bundle extras = getIntent().getExtras();
        // An "exitflag" extra tells this screen to close as soon as it is created.
        if(extras != null && extras.getBoolean("exitflag", false)) {
            finish();
            return;
        }
        if(extras != null) {
            isWeAuth = extras.getBoolean("we_login", false);
        }

        if(mLogin == null){
            mLogin = new CMLogin(this);
        }

        mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
        // Reacts to changes in visible height, such as the keyboard showing. For example, a root
        // height of 1920 and a visible height of 1845 set statusHeight to 75. If the keyboard then
        // shrinks the visible area to 1100, the scroll view becomes 1175 tall on API 21 and later.
        // The listener only runs after layout, by which time scrollView has been assigned below.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                int usableHeightNow = r.bottom - r.top;
                if (usableHeightNow != usableHeightPrevious) {
                    int usableHeightSansKeyboard = mainLayout.getRootView().getHeight();
                    int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                    if (heightDifference > 0 && statusHeight == 0) {
                        statusHeight = heightDifference;
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        scrollView.getLayoutParams().height = statusHeight + usableHeightNow;
                    } else {
                        scrollView.getLayoutParams().height = usableHeightNow;
                    }
                    // The touch listener always returns true and consumes every touch, so the user
                    // cannot drag the scroll view; only the code scrolls it.
                    scrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }

                    });
                    mainLayout.requestLayout();
                    usableHeightPrevious = usableHeightNow;
                    // Posted so the scroll runs after the layout requested above, when the child's
                    // measured height reflects the new size and the view can scroll to the bottom.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getMeasuredHeight());
                        }
                    });
                }
            }
        });
        LinearLayout bottomLayout = (LinearLayout) this.findViewById(R.id.bottomLayout);
        int navigationBarHeight = StatusBarUtil.getNavigationBarHeight(this);
        // Adds a bottom margin equal to the navigation bar height so the bottom buttons stay above
        // the bar on a translucent layout.
        if (navigationBarHeight > 0) {
            LinearLayout.LayoutParams bottomLP = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomLP.setMargins(0, 0, 0, navigationBarHeight);
        }
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);

        Button btnService = (Button) this.findViewById(R.id.password);
        Button btnSupport = (Button) this.findViewById(R.id.service);
        btnService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheetDialog(CMLoginUI.this);
            }
        });
        btnSupport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is stored on CMGlobal and its hashCode is sent as the "hash" extra,
                // which pairs the DetailActivity launch with that stored fragment.
                CMServiceAndSupportFragment cmSAndSFragment = CMServiceAndSupportFragment.newInstance();
                Intent intent = new Intent();
                intent.setClass(CMLoginUI.this, DetailActivity.class);
                intent.putExtra("hash", cmSAndSFragment.hashCode());
                CMGlobal.getInstance().mDetailFragment = cmSAndSFragment;
                startActivity(intent);
            }
        });
        CMGlobal dataManager = CMGlobal.getInstance();

        mEditEid = (EditText) this.findViewById(R.id.EditEid);
        mEditUsername = (EditText) this.findViewById(R.id.EditUsername);
        mEditPassword = (EditText) this.findViewById(R.id.EditPassword);

        eidLine=findViewById(R.id.eidLine);
        userLine=findViewById(R.id.userLine);
        pwdLine=findViewById(R.id.pwdLine);
        //用户名，密码聚焦时变色
        setBgByFocus(userLine,mEditUsername);
        // Only the username and password underlines change color on focus; the eid underline keeps
        // its default color.
        setBgByFocus(pwdLine,mEditPassword);

        mBtnLogin = (Button) this.findViewById(R.id.BtnLogin);
        // Runs before the fields are prefilled below, so the setText calls fire the watcher and
        // enable the login button when all three saved values are present.
        initEditHintStyle();
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Send, or an Enter key-down on the password field logs in directly, without
                // the progress dialog the button shows. True is returned whenever the action
                // matches, even when a field is empty, so the keyboard does not handle it further.
                if(actionId == EditorInfo.IME_ACTION_DONE||actionId == EditorInfo.IME_ACTION_SEND
                        ||(null!=event && KeyEvent.KEYCODE_ENTER==event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)){
                    if(mEditEid.getText().toString().length() > 0 && mEditUsername.getText().toString().length() > 0
                            && mEditPassword.getText().toString().length() > 0) {
                        StartLoading(true, "");
                    } else {
                        Toast.makeText(
                                CMLoginUI.this,
                                getText(R.string.userorpassempty).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        mBtnLogin.setOnClickListener(mLoginListener);
        CMFavorites.GetInstance();

        //没有用户名但存在SID时，清除SID
        if(TextUtils.isEmpty(CMSettings.GetInstance().GetRealUsername()) &&
                general.IsSidExist()){
            CMSettings.GetInstance().LogoutWithClearSid();
        }

        // Both branches prefill the eid and username from settings; after an explicit logout the
        // password field is also emptied.
        if(dataManager.mLoginUIData.mLogout == false) {
            mEditEid.setText(CMSettings.GetInstance().GetCustomer());
            mEditUsername.setText(CMSettings.GetInstance().GetUserName());
        } else {
            mEditEid.setText(CMSettings.GetInstance().GetCustomer());
            mEditUsername.setText(CMSettings.GetInstance().GetUserName());
            mEditPassword.setText("");
        }

        if(mLogin == null){
            mLogin = new CMLogin(this);
        }
        //请求获取指定企业的信息
        CMEnterpriseInfo enterpriseInfo=new CMEnterpriseInfo();
        // The enterprise request uses the eid from settings as it is at this point; the properties
        // override below is applied afterwards and does not change this request.
        enterpriseInfo.SetID(mEditEid.getText().toString());
        mLogin.GetEnterpriseInfo(enterpriseInfo);

        // A non-empty "enterpriseId" property fixes the eid and hides its field and underline, so
        // the user only enters a username and password.
        String eId = CMGlobal.getInstance().readPropertiesURL("enterpriseId");
        if(eId!=null&&eId.length()>0){
            mEditEid.setText(eId);
            mEditEid.setVisibility(View.GONE);
            eidLine.setVisibility(View.GONE);
        }

        cmVerifyCode = new CMVerifyCode();
        cmVerifyCode.SetListener(new IMCommon.IMSimpleResultListener() {
            @Override
            public void OnRequestFinish(int iRet) {
                String toastTip = null;
                if(iRet == 0) {
                    toastTip = getString(R.string.checkcodesendsuccess);
                } else if(iRet == -7){
                    toastTip = getString(R.string.phone_verify_resend3);
                } else {
                    toastTip = getString(R.string.netdisconnect);
                }
                Toast.makeText(
                        CMLoginUI.this,
                        toastTip,
                        Toast.LENGTH_SHORT).show();
            }
        });

        //登录之前添加运行时动态权限申请
        inspectPermission();
    }

    @Override
    protected void onDestroy() {
        // Stops the resend timer so it does not keep ticking and updating the dialog button after
        // the screen is gone.
        if(timeCountDown != null){
            timeCountDown.cancel();
        }
        verifyCode = null;
        isCancel = true;
        // A login still in progress is cancelled so its result does not arrive for a destroyed
        // activity.
        if(mLogin != null && mLogin.IsRunning()) {
            mLogin.CancelLogin();
        }
        super.onDestroy();
    }

    public void setBgByFocus(final View line, EditText edit){
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line.setBackgroundColor(getResources().getColor(R.color.state_edit));
                }else{
                    line.setBackgroundColor(getResources().getColor(R.color.idp_tree_zg));
                }
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The input method is hidden for all three fields, and the field values are copied into
     * CMGlobal's login data on both paths. A null verify code becomes "" before CMLogin.Login is
     * called. With needLogin false, no request is made, and the saved session goes straight to
     * gotoLoading(false).
     */
    private void StartLoading(boolean needLogin, String inputVerifyCode) {
        CMGlobal.HideIME(this, mEditEid);
        CMGlobal.HideIME(this, mEditUsername);
        CMGlobal.HideIME(this, mEditPassword);

        CMGlobal dataManager = CMGlobal.getInstance();
        dataManager.mLoginUIData.mEid      = mEditEid.getText().toString();
        dataManager.mLoginUIData.mUserName = mEditUsername.getText().toString();
        dataManager.mLoginUIData.mPassWord = mEditPassword.getText().toString();

        if(needLogin) {
            if(TextUtils.isEmpty(inputVerifyCode)){
                inputVerifyCode = "";
            }
            mLogin.Login(mEditEid.getText().toString(), mEditUsername.getText().toString(),
                    mEditPassword.getText().toString(),"",false, inputVerifyCode);
        } else {

            gotoLoading(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from loading makes the form visible again, since inspectSID may have hidden
        // it. A result other than OK with SMS password recovery enabled triggers an isFirstLogin
        // check for the typed username.
        if(requestCode == REQUEST_CODE_LOADING) {
            mainLayout.setVisibility(View.VISIBLE);
            if (resultCode != RESULT_OK) {
                if (general.SmsFindPasswordEnabled()) {
                    mLogin.isFirstLogin(mEditUsername.getText().toString());
                }
            }
        } else if(requestCode == 101){
            inspectPermission();
        }
    }

    private void gotoLoading(boolean bNeedUpdate) {
        // When the screen was opened for "we_login" authentication, success is only reported back
        // to the caller.
        if(isWeAuth) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        if(isCancel){
            isCancel = false;
            return;
        }
        // Data is loaded from the local databases before the loading fragment starts; bNeedUpdate
        // is true after a fresh network login and false when resuming from a saved SID.
        mLogin.LoadFromDbs();
        startDialogFragmentForResult(CMLoadingFragment.newInstance(bNeedUpdate),REQUEST_CODE_LOADING,null);
    }
    @Override
    public void OnLogin(int iRet, int iValue) {
        // The progress dialog shown by the login button is closed before the result is handled;
        // the Enter-key and verify-code paths never set a new one.
        if(mDialog != null) {
            mDialog.dismiss();
        }
        LoginResult(iRet);
    }

    private void initHangUp(int restoreStatus,int hangUpTime,int heartbeatTime){
        // Stores the hang-up settings from the login response in the "hangupData" preferences
        // under "ishangup", "hangupdurationminute" and "hangupdurationsecond"; apply writes them
        // in the background.
        SharedPreferences hangupSp = this.getSharedPreferences("hangupData", MODE_PRIVATE);
        Editor editorhang = hangupSp.edit();
        editorhang.putInt("ishangup", restoreStatus);
        editorhang.putInt("hangupdurationminute", hangUpTime);
        editorhang.putInt("hangupdurationsecond", heartbeatTime);
        editorhang.apply();
    }

    /**
     * Maps a login result code to a message. -41 and -5 clear the stored cer value and reopen the
     * verify-code dialog. -40 only opens the dialog and shows no text. -6 clears cer. 0 continues
     * to loading, and unknown codes are ignored. Every non-null message is written to the desc
     * label, and only codes -5, -1, 1, 2, -41 and -3 also get a toast.
     */
    private void LoginResult(int iRet) {
        String error = null;
        switch (iRet) {
            case -41:
            case -5:
                error = getText(R.string.checkcodewrong).toString();
                //输入校验码错误
                CMSettings.GetInstance().setCer("");
                showVerifyCodeDialog();
                break;
            case -40:
                showVerifyCodeDialog();
                break;
            case -13:
                error = getText(R.string.userdisabled).toString();
                break;
            case -12:
                error = getText(R.string.userusing).toString();
                break;
            case -10:
                error = getText(R.string.userorpasserror).toString();
                break;
            case -6:
                error = getString(R.string.cer_error);
                CMSettings.GetInstance().setCer("");
                break;
            case -3:
                error = getText(R.string.versionerror).toString();
                break;
            case -1:
                error = getText(R.string.netdisconnect).toString();
                break;
            case 1:
                error = getText(R.string.networkerr).toString();
                break;
            case 2:
                error = getText(R.string.nettimeout).toString();
                break;
            case 0: {
                // On success, the first advertisement image from the response is stored on
                // CMGlobal for the loading screen.
                TADImages tadimages = new TADImages();
                if(mLogin != null)
                    mLogin.GetImagesItem(0, tadimages);

                CMGlobal dataManager = CMGlobal.getInstance();
                dataManager.mLoginUIData.mAdertUrl = tadimages.GetImage();
                gotoLoading(true);
               initHangUp(mLogin.GetIshangup(),mLogin.GetHangupdurationminute(),mLogin.GetHangupdurationsecond());
                // A non-zero change-password value from the response is saved as "ischange" true
                // in the "changepwd" preferences; zero saves false.
                int change = mLogin.GetChangepwd();
                SharedPreferences changeSp = this.getSharedPreferences("changepwd", MODE_PRIVATE);
                Editor editorChange = changeSp.edit();
                if (change == 0) {
                    editorChange.putBoolean("ischange", false);
                }else{
                    editorChange.putBoolean("ischange", true);
                }
                editorChange.apply();

            }
            break;
            default:
                break;
        }
        if(error != null) {
            if(iRet == -5 || iRet == -1 || iRet == 1 || iRet == 2
                    || iRet == -41 || iRet == -3) {
                Toast.makeText(
                        CMLoginUI.this,
                        error,
                        Toast.LENGTH_SHORT).show();
            }

            TextView textLabel = (TextView) this.findViewById(R.id.desc);
            textLabel.setText(error);
        }
    }

    @Override
    public void OnSMSCode(int iRet) {
        // A result of 0 shows nothing. -35 reports a wrong username or password, -28 reports no
        // bound phone, and any other code gives the general authorization error.
        if(iRet != 0){
            if (iRet == -35) {
                Toast.makeText(this,getString(R.string.userorpasserror),
                        Toast.LENGTH_SHORT).show();
            }  else if(iRet == -28){
                Toast.makeText(this, getString(R.string.nobingingphone),Toast.LENGTH_SHORT).show();
            }  else {
                Toast.makeText(this,getString(R.string.authwrong),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back hands control to CMGlobal.Exit instead of only finishing this activity.
        CMGlobal.getInstance().Exit(this);
    }

    private void checkCfg() {
        // Compares the stored "LastVersion" in "cat_info" with "5.8.1". When they differ, or
        // nothing is stored, the value is updated, the raw mlplayer resource is read in 1024-byte
        // chunks into one string, and that string is passed to CMSettings.Upgrade. An IOException
        // ends the loop, and the text read up to that point is still passed on.
        SharedPreferences sp = this.getSharedPreferences("cat_info", MODE_PRIVATE);

        String lastVersion = sp.getString("LastVersion", null);
        if (lastVersion == null || !"5.8.1".equals(lastVersion)) {
            Editor editor = sp.edit();
            editor.putString("LastVersion", "5.8.1");
            editor.apply();

            StringBuffer _sb = new StringBuffer("");
            InputStream inputStream = getResources().openRawResource(R.raw.mlplayer);
            byte _b[] = new byte[1024];
            int len = -1;
            try {
                while ((len = inputStream.read(_b)) != -1) {
                    _sb.append(new String(_b, 0, len));
                }
            } catch (IOException e) {
            }
            //更新配置文件
            CMSettings.GetInstance().Upgrade(_sb.toString());
        }
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar fully translucent, which is why the layout listener adds
        // statusHeight back on API 21 and later.
        StatusBarUtil.setTranslucent(this, 0);
    }

    private void inspectPermission() {
        // Request code 2 must match the case in mPermissionGrant, which is where the granted
        // result is handled.
        PermissionUtils.requestPermission(CMLoginUI.this, 2, mPermissionGrant);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system result to PermissionUtils, which reports back through
        // mPermissionGrant.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    private void inspectSID() {
        // With a saved SID, the form is hidden and loading is posted to the main thread, so the
        // network login is skipped and gotoLoading(false) runs after the current layout.
        if(general.IsSidExist()) {
            mainLayout.setVisibility(View.GONE);
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    StartLoading(false, "");
                }
            });
        }
    }

    public void initEditHintStyle() {
        // The AbsoluteSizeSpan uses dip units, so each hint shows at 16dp in normal style whatever
        // text size the field uses. The same two span objects are reused for all three hints.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        StyleSpan ss = new StyleSpan(Typeface.NORMAL);

        String accountName = getString(R.string.username);
        SpannableString spannableStringAccount = new SpannableString(accountName);
        spannableStringAccount.setSpan(ass, 0, spannableStringAccount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringAccount.setSpan(ss, 0, spannableStringAccount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditUsername.setHint(spannableStringAccount);

        String passwordName = getString(R.string.password);
        SpannableString spannableStringPassword = new SpannableString(passwordName);
        spannableStringPassword.setSpan(ass, 0, spannableStringPassword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringPassword.setSpan(ss, 0, spannableStringPassword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditPassword.setHint(spannableStringPassword);

        String eidName = getString(R.string.eid);
        SpannableString spannableStringEid = new SpannableString(eidName);
        spannableStringEid.setSpan(ass, 0, spannableStringEid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringEid.setSpan(ss, 0, spannableStringEid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditEid.setHint(spannableStringEid);
        //默认状态下，登录按钮为不可点击状态
        mBtnLogin.setEnabled(false);


        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(mEditUsername.getText().toString())&&
                        !TextUtils.isEmpty(mEditEid.getText().toString())&&
                        !TextUtils.isEmpty(mEditPassword.getText().toString())){//状态全部完成即可点击
                    mBtnLogin.setEnabled(true);

                }else{
                    mBtnLogin.setEnabled(false);
                }
            }
        };
        mEditUsername.addTextChangedListener(watcher);
        mEditEid.addTextChangedListener(watcher);
        mEditPassword.addTextChangedListener(watcher);

    }

    private void showBottomSheetDialog(Context context) {
        // The sheet and its adapter are built once; later calls only refresh the adapter's string
        // ids before showing the same dialog.
        if (sheetDialog == null) {
            XRecyclerView.OnItemClickListener bottomSheetListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The adapter item is a string resource id, so the SMS or mail row picks the
                    // matching recovery fragment, which is then pushed to the detail screen before
                    // the sheet is dismissed.
                    int data = bottomSheetAdapter.getItem(position);
                    BaseFragment fragment = null;
                    switch (data) {
                        case R.string.phone_find_pwd_info:
                            fragment = CMRetrievePwdBySMSFragment.newInstance();
                            break;
                        case R.string.mail_find_pwd:
                            fragment = CMFindPasswordFragment.newInstance();
                            break;
                    }
                    PushFragmentToDetails(fragment);

                    sheetDialog.dismiss();
                }
            };

            callBack = new DialogUtils.BottomBindViewCallBack() {

                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
                    // Each row is reset to unselected and labeled with its string resource id.
                    holder.btn.setSelected(false);
                    int itemStr = bottomSheetAdapter.getItem(position);
                    holder.btn.setText(itemStr);

                }
            };
            bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, bottomSheetListener, normalStrIds, callBack, R.layout.li_bottomsheet_new);
            sheetDialog = DialogUtils.createBottomSheetDialog(context, bottomSheetAdapter, R.layout.ui_bottom_sheet_login);
        } else {
            bottomSheetAdapter.updateStrId(normalStrIds);
        }
        sheetDialog.show();
    }

    Dialog verifyCodeDialog = null;
    CMVerifyCodeView verifyCodeView = null;
    String verifyCode = null;
    TimeCountDown timeCountDown = null;

    private void showVerifyCodeDialog() {
        // The dialog, its listeners and the countdown are created only on the first call. Later
        // calls reuse them, clear the typed code, and show the dialog only if it is hidden. The
        // countdown starts automatically only at creation time.
        if(verifyCodeDialog == null){
            View view = LayoutInflater.from(this).inflate(R.layout.ui_verify_code, null);
            verifyCodeDialog = DialogUtils.createBottomDialog(this,view);
            TextView textMsg = view.findViewById(R.id.textMsg);
            Button btnResend = view.findViewById(R.id.btnResend);
            verifyCodeView = view.findViewById(R.id.verifyCodeView);
            Button btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyCodeDialog.dismiss();
                }
            });
            Button btnEnter = view.findViewById(R.id.btnEnter);
            btnEnter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Codes shorter than six characters are ignored. verifyCode is only filled
                    // when the code view reports its input as complete.
                    if(verifyCode == null || verifyCode.length() < 6){
                        return;
                    }
                    StartLoading(true, verifyCode);
                }
            });
            verifyCodeView.setInputCompleteListener(new CMVerifyCodeView.InputCompleteListener() {
                @Override
                public void inputComplete() {
                    verifyCode = verifyCodeView.getEditContent();
                }

                @Override
                public void invalidContent() {

                }
            });
            String phoneMsg = getString(R.string.phone_verify_msg,mLogin.GetPhoneNum());
            textMsg.setText(phoneMsg);
            btnResend.setEnabled(false); //默认不可点击
            // The label starts at 60 while the timer runs for 61 seconds in 1-second ticks. The
            // first tick comes at about 60999 ms, and 60999 / 1000 gives 60, so the text stays
            // consistent.
            btnResend.setText(getString(R.string.phone_verify_resend1, 60)); //默认进来60s
            timeCountDown = new TimeCountDown(61 * 1000, 1000, btnResend);
            btnResend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resend is disabled and the countdown restarts before the request goes out
                    // for the trimmed username; the result arrives in the cmVerifyCode listener
                    // set in onCreate.
                    btnResend.setEnabled(false);
                    timeCountDown.start();
                    cmVerifyCode.ResendVerifyCode(mEditUsername.getText().toString().trim());
                }
            });
            timeCountDown.start(); //启动定时器
        }
        verifyCodeView.clearText();
        if(!verifyCodeDialog.isShowing()){
            verifyCodeDialog.show();
        }

    }

    /**
     * 计时器
     */
    public static class TimeCountDown extends CountDownTimer {
        /**
         * The button is held weakly so a pending timer does not keep the dialog's views alive;
         * each callback checks that the button still exists before touching it.
         */
        WeakReference<Button> weakReference = null;

        public TimeCountDown(long millisInFuture, long countDownInterval, Button btn) {
            super(millisInFuture, countDownInterval);
            weakReference = new WeakReference<>(btn);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != weakReference && weakReference.get() != null) {
                weakReference.get().setEnabled(false);
                // Remaining whole seconds are shown by integer division; for example, 45500 ms
                // left shows 45.
                weakReference.get().setText(weakReference.get().getContext().getString(R.string.phone_verify_resend1, millisUntilFinished / 1000));

            }

        }

        @Override
        public void onFinish() {
            if (null != weakReference && weakReference.get() != null) {
                // When the countdown ends, resend is re-enabled and the label goes back to the
                // plain resend text.
                weakReference.get().setEnabled(true);
                weakReference.get().setText(R.string.phone_verify_resend);

            }
        }
    }
}
