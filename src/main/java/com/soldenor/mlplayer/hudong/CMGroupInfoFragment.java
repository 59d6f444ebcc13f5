/*
 * Shows the details of one chat group, whose room ID comes from the fragment arguments, as a list
 * of rows in a RecyclerView, and lets the user act on them. A TGroupInfoItem loads the group
 * detail. Its OnUpdateDataFinish callback rebuilds the rows through initView, which builds a
 * different set of rows for non-members, ordinary members and the group creator. Edit, member and
 * manager rows open dialog fragments with request codes 0 to 3, and their results come back
 * through onFragmentResult, which reloads. Joining, applying, leaving and disbanding each use a
 * fresh TGroupInfoItem with its own listener, so infoItem's listeners stay in place. Picking a new
 * group icon goes through GetPictureUtils, then imageUpload, then OnRequestFinish.
 */
package com.soldenor.mlplayer.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.wdxuexi.R;

import java.io.IOException;

/**
 * @className com.soldenor.mlplayer.hudong.CMGroupInfoFragment
 * @description 群组信息
 */
public class CMGroupInfoFragment extends BaseFragment implements
        IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener,
        IMCommon.IMSimpleResultListener, GetPictureUtils.OnSelectPicFinishListener {

    /**
     * Filled in onActivityCreated; initView and the post-layout runnable read it.
     */
    private RecyclerView mList = null;

    /**
     * Adapter borrowed from CMPersonInfoFragment; each row is a CMContactDetailItem whose title,
     * content, image and listener fields decide how it shows and what a tap does.
     */
    private CMPersonInfoFragment.ContactItemAdapter mAdapter = null;
    /**
     * Main detail holder, created in onActivityCreated and detached and nulled in onDestroy; its
     * occupant state and join flag drive every branch in initView and the click listeners.
     */
    private TGroupInfoItem infoItem;

    /**
     * Created lazily on the first icon pick and dropped in onDestroyView, so a rebuilt view gets a
     * new instance tied to the current activity.
     */
    private GetPictureUtils mGetPic = null;

    /**
     * The room ID is kept in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated and is read back in onActivityCreated.
     */
    public static CMGroupInfoFragment newInstance(String roomID) {
        CMGroupInfoFragment f = new CMGroupInfoFragment();

        Bundle args = new Bundle();
        args.putString("roomID", roomID);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_groupinfo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order below matters: infoItem and mAdapter must both exist before onLoad, because
        // onLoad may call initView, which fills mAdapter from infoItem.
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.groupinfo);
        setLeftBack();
        infoItem = new TGroupInfoItem();
        // This fragment serves as both listeners: detail loads report to OnUpdateDataFinish, and
        // simple requests such as the icon upload report to OnRequestFinish.
        infoItem.SetListener(this, this);
        infoItem.SetID(getArguments().getString("roomID"));
        mList = (RecyclerView) getView().findViewById(R.id.list);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getActivity(), 1, true, true);
        mList.addItemDecoration(dividerItemDecoration);
        mList.setLayoutManager(new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false));

        mAdapter = new CMPersonInfoFragment.ContactItemAdapter();
        mList.setAdapter(mAdapter);
        onLoad();
    }

    public void onLoad() {
        // When the request is accepted, the rows are built at once from whatever infoItem already
        // holds, and a wait indicator runs until a callback calls cancelWait; when it is refused,
        // nothing changes.
        if (infoItem.RequestDetailInfo()) {
            initView();
            startWait();
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the listeners keeps late callbacks from reaching a destroyed fragment; the
        // null check covers onDestroy running before onActivityCreated ever created infoItem.
        if (infoItem != null) {
            infoItem.SetListener(null, null);
            infoItem = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mGetPic != null) {
            mGetPic = null;
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataFinish(int errCode) {
        // Callbacks can arrive after the view is gone; returning early avoids touching mList,
        // dialogs or the activity then.
        if (getView() == null)
            return;
        cancelWait();
        if (errCode == 0) {
            initView();
            // Each successful load registers the group with the shared chat list using the freshly
            // loaded data.
            CMChatList.getInstance().addGroupChat(infoItem);
            Intent localIntent = new Intent();
            // Hands the current group name back to the host activity as the result, so a caller
            // sees a rename without querying again.
            localIntent.putExtra("roomName", infoItem.GetName());
            ((BaseActivity) getActivity()).setResult(0, localIntent);
        } else if (errCode == 4) {
            // 4: group does not exist
            toastStr = getString(R.string.group_notexist);
        }
        // Called for every error code, including 0; toastStr is set just before only in the
        // success-free group-missing branch.
        showCallbackMsg(errCode);
    }

    @Override
    public void OnUpdateDataProgress(int px) {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 and 1 are the name and description editors; they reload only when the editor
        // returns RESULT_OK, and a name change also flags the my-groups list for refresh.
        if ((requestCode == 0 || requestCode == 1) && resultCode == Activity.RESULT_OK) {
            onLoad();
            if (requestCode == 0) {
                CMMyGroup.getInstance().setShouldBeRefresh(true);
            }
        }
        // Codes 2 (member list) and 3 (manager) reload whatever the result code, since membership
        // or roles may have changed while the screen was open.
        if (requestCode == 3 || requestCode == 2) {
            onLoad();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Cleared first because initView runs more than once, for example from onLoad and again
        // from OnUpdateDataFinish; without it rows would repeat.
        mAdapter.clear();
        // Occupant state: -2 group missing, -1 not a member, 0 ordinary member, 5 creator
        if (infoItem.GetIsOccupant() == -2) {
            // Returns with no rows when the group is missing.
            return;
        } else if (infoItem.GetIsOccupant() == -1) {
            // Non-member view: five read-only rows (header, room number, description, member
            // count) plus a join button wired to joinListener.
            CMPersonInfoFragment.CMContactDetailItem mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.imageUrl = infoItem.GetIconUrl();
            mDetailItem.defImage = R.drawable.image_defgroup_fg;
            mDetailItem.sTitle = infoItem.GetName();
            mDetailItem.sContent = getString(R.string.groupowner, infoItem.GetOwner());
            mAdapter.add(mDetailItem);

            mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.sTitle = getString(R.string.groupnode);
            mDetailItem.sContent = infoItem.GetRoomNumber();
            mAdapter.add(mDetailItem);

            mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.sTitle = getString(R.string.groupdesc);
            mDetailItem.sContent = infoItem.GetDescription();
            mAdapter.add(mDetailItem);

            mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.sTitle = getString(R.string.groupmenber);
            // Concatenating with "" turns the int member count into the String the row expects.
            mDetailItem.sContent = "" + infoItem.GetUserCount();
            mAdapter.add(mDetailItem);

            mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.sTitle = getString(R.string.joingroup);
            mDetailItem.btnBackground = R.drawable.but_common_bg;
            mDetailItem.btnClickListener = joinListener;
            mAdapter.add(mDetailItem);
        } else {
            // Member view; the header, description and manager rows become editable only when the
            // occupant state is non-zero, so an ordinary member (0) sees them read-only.
            CMPersonInfoFragment.CMContactDetailItem mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.imageUrl = infoItem.GetIconUrl();
            mDetailItem.defImage = R.drawable.image_defgroup_fg;
            mDetailItem.sTitle = infoItem.GetName();
            mDetailItem.sContent = getString(R.string.groupowner, infoItem.GetOwner());
            if (infoItem.GetIsOccupant() != 0) {
                mDetailItem.onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the editor with field type 0 (name) and request code 0, so
                        // onFragmentResult reloads on success.
                        CMUpdateGroupInfoFragment f = CMUpdateGroupInfoFragment
                                .newInstance(
                                        getString(R.string.groupname),
                                        infoItem.GetName(),
                                        0,
                                        infoItem.GetID());
                        ((BaseActivity) getActivity())
                                .startDialogFragmentForResult(f, 0,
                                        CMGroupInfoFragment.this);
                    }
                };
                mDetailItem.imageClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on the header image starts icon selection; the chosen photo comes
                        // back through selectPicFinish.
                        imageSelect();
                    }
                };
            }
            mAdapter.add(mDetailItem);

            mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.sTitle = getString(R.string.groupnode);
            mDetailItem.sContent = infoItem.GetRoomNumber();
            mAdapter.add(mDetailItem);

            mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.sTitle = getString(R.string.groupdesc);
            mDetailItem.sContent = infoItem.GetDescription();
            if (infoItem.GetIsOccupant() != 0) {
                mDetailItem.onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same editor as the name row, with field type 1 and request code 1 for
                        // the description.
                        CMUpdateGroupInfoFragment f = CMUpdateGroupInfoFragment
                                .newInstance(
                                        getString(R.string.introduction),
                                        infoItem.GetDescription(),
                                        1,
                                        infoItem.GetID());
                        ((BaseActivity) getActivity())
                                .startDialogFragmentForResult(f, 1,
                                        CMGroupInfoFragment.this);
                    }
                };
            }
            mAdapter.add(mDetailItem);

            mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.sTitle = getString(R.string.groupmenber);
            mDetailItem.sContent = "" + infoItem.GetUserCount();
            // Every member state may open the member list; the occupant state and join flag are
            // passed on, and request code 2 reloads when it closes.
            mDetailItem.onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CMGroupMemberFragment f = CMGroupMemberFragment
                            .newInstance(
                                    1,
                                    infoItem.GetIsOccupant(),
                                    infoItem.GetID(), infoItem.GetFlag());
                    ((BaseActivity) getActivity())
                            .startDialogFragmentForResult(f, 2,
                                    CMGroupInfoFragment.this);
                }
            };
            mAdapter.add(mDetailItem);

            // The manager row exists only for non-zero occupant states; with request code 3 its
            // closing always reloads.
            if (infoItem.GetIsOccupant() != 0) {
                mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
                mDetailItem.sTitle = getString(R.string.group_manager);
                mDetailItem.sContent = "";
                mDetailItem.onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CMGroupManagerFragment f = CMGroupManagerFragment
                                .newInstance(
                                        infoItem.GetID(), infoItem.GetIsOccupant(), infoItem.GetFlag());
                        ((BaseActivity) getActivity())
                                .startDialogFragmentForResult(f, 3,
                                        CMGroupInfoFragment.this);
                    }
                };
                mAdapter.add(mDetailItem);
            }

            mDetailItem = new CMPersonInfoFragment.CMContactDetailItem();
            mDetailItem.sTitle = getString(R.string.joingroup);
            // The title ends as dissolve for the creator (5) and as exit for every other member
            // state; both cases use exitListener.
            if (infoItem.GetIsOccupant() == 5)
                mDetailItem.sTitle = getString(R.string.dissolvegroup);
            else
                mDetailItem.sTitle = getString(R.string.exitgroup);
            mDetailItem.btnClickListener = exitListener;
            mDetailItem.btnBackground = R.drawable.but_common_red_bg;
            mAdapter.add(mDetailItem);
        }
        mAdapter.notifyDataSetChanged();
        // Relayout is requested after the list has handled the data change; the view check covers
        // the runnable running after the view is destroyed.
        mList.post(new Runnable() {

            @Override
            public void run() {
                if (getView() == null)
                    return;
                mList.requestLayout();
            }
        });
    }

    /**
     * Join button behaviour depends on the group's join flag: refuse with a toast, join directly,
     * or ask for an application message.
     */
    private View.OnClickListener joinListener = new View.OnClickListener() {
        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v) {
            // Join mode: 0 closed, 1 open, otherwise needs an application
            int flag = infoItem.GetFlag();
            if (flag == 0) {
                toastShow(R.string.group_unable_join);
            } else if (flag == 1) {
                // A separate TGroupInfoItem is used so the join result does not replace infoItem's
                // detail listeners; null means no simple-result listener.
                TGroupInfoItem item = new TGroupInfoItem();
                item.SetID(infoItem.GetID());
                item.SetListener(new IMCommon.IMUpdateDataListener() {

                    @Override
                    public void OnUpdateDataProgress(int px) {
                    }

                    @Override
                    public void OnUpdateDataFinish(int errCode) {
                        if (getView() == null)
                            return;
                        cancelWait();
                        if (errCode == 0) {
                            toastStr = String.format(
                                    getString(R.string.group_join1),
                                    infoItem.GetName());
                            CMMyGroup.getInstance().setShouldBeRefresh(true);
                            // After a direct join the screen closes and the my-groups list is
                            // flagged for refresh, so the user sees the new group there.
                            finish();
                        }
                        showCallbackMsg(errCode);
                    }
                }, null);
                // Direct entry sends an empty message because an open group needs no application
                // text.
                item.RequestEnterGroup("");
                startWait();
            } else {
                // Inflated with a null parent because the dialog sets the view itself; that is why
                // the click method carries the InflateParams suppression.
                final EditText editText = (EditText) LayoutInflater.from(
                        getActivity()).inflate(R.layout.edit_applygroup, null);
                editText.setFocusable(true);
                editText.requestFocus();
                DialogUtils
                        .createAlertDialog(getActivity())
                        .setView(
                                editText,
                                getActivity()
                                        .getResources()
                                        .getDimensionPixelOffset(
                                                R.dimen.dialog_space_leftright),
                                getActivity()
                                        .getResources()
                                        .getDimensionPixelOffset(
                                                R.dimen.dialog_space_leftright),
                                getActivity()
                                        .getResources()
                                        .getDimensionPixelOffset(
                                                R.dimen.dialog_space_leftright),
                                0)
                        .setPositiveButton(R.string.menusend,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Each send creates its own request object, which reads
                                        // the message text only when the send button is pressed.
                                        TGroupInfoItem item = new TGroupInfoItem();
                                        item.SetID(infoItem.GetID());
                                        item.SetListener(
                                                new IMCommon.IMUpdateDataListener() {

                                                    @Override
                                                    public void OnUpdateDataProgress(
                                                            int px) {
                                                    }

                                                    @Override
                                                    public void OnUpdateDataFinish(
                                                            int errCode) {
                                                        if (getView() == null)
                                                            return;
                                                        cancelWait();
                                                        if (errCode == 0) {
                                                            toastStr = getString(R.string.sendsuccess);
                                                            // A sent application closes the screen; membership
                                                            // is not assumed, so no chat or group list is
                                                            // updated here.
                                                            finish();
                                                        }
                                                        showCallbackMsg(errCode);
                                                    }
                                                }, null);

                                        item.ApplyEnterGroup(editText.getText()
                                                .toString());

                                    }
                                })
                        .setNegativeButton(R.string.cancel, null).create()
                        .show();
            }
        }
    };

    private View.OnClickListener exitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Creator (5) gets a disband confirmation; any other state gets an exit confirmation
            // that names the group.
            if (infoItem.GetIsOccupant() == 5) {
                DialogUtils.createAlertDialog(getActivity())
                        .setMessage(R.string.dissolvegroup_msg)
                        .setPositiveButton(R.string.dissolvegroup,
                                new  DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // exitGroup assigns the item field first, so the cancel
                                        // listener below can reach the request in flight.
                                        exitGroup();
                                        startWait(getString(R.string.dissolveing), new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // item may still be null if it was cleared or never
                                                // set; the check keeps cancel from failing.
                                                if (item != null)
                                                    item.Cancel();
                                            }
                                        });
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                        .create().show();
            } else {
                DialogUtils.createAlertDialog(getActivity())
                        .setMessage(
                                getString(R.string.exit_group_msg,
                                        infoItem.GetName()))
                        .setPositiveButton(R.string.exitgroup,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitGroup();
                                        startWait(getString(R.string.exiting), new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                if (item != null)
                                                    item.Cancel();
                                            }
                                        });
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        }
    };

    /**
     * Holds the in-flight exit or disband request so the wait dialog's cancel handler can stop it;
     * each exitGroup call replaces it.
     */
    TGroupInfoItem item = null;

    private void exitGroup() {
        item = new TGroupInfoItem();
        item.SetID(infoItem.GetID());
        item.SetListener(new IMCommon.IMUpdateDataListener() {

            @Override
            public void OnUpdateDataProgress(int px) {
            }

            @Override
            public void OnUpdateDataFinish(int errCode) {
                // Same late-callback guard as the other listeners: nothing runs once the view is
                // gone.
                if (getView() == null)
                    return;
                cancelWait();
                if (errCode == 0) {
                    ((BaseActivity)getActivity())
                            .setFragmentResult(Activity.RESULT_OK);
                    // The occupant state is read when the callback runs, so the creator sees the
                    // disband message and everyone else the exit message.
                    final int res = infoItem.GetIsOccupant() == 5 ? R.string.dissolvegroup_success
                            : R.string.exitgroup_success;
                    // Not cancellable, so the only way out is OK, which closes the screen on a
                    // group the user no longer belongs to.
                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(res)
                            .setPositiveButton(
                                    R.string.OK,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).setCancelable(false).create().show();
                    // Drops the group's conversation from the chat list, tagged as a Leave, and
                    // flags the my-groups list so neither keeps showing the group.
                    CMChatList
                            .getInstance()
                            .removeGroupChar(infoItem.GetID(),
                                    CMChat.MsgType.Leave);
                    CMMyGroup.getInstance().setShouldBeRefresh(true);
                } else {
                    // Any non-zero code shows the network error and leaves the screen open for
                    // another try.
                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(R.string.networkerr)
                            .setPositiveButton(R.string.OK, null)
                            .setCancelable(false).create().show();
                }
            }
        }, null);
        // The creator disbands the group, others leave it
        if (infoItem.GetIsOccupant() == 5) {
            // The wait starts only when the request is accepted; a refused request starts no wait,
            // and the callback's cancelWait does not depend on it.
            if (item.DisbandGroup())
                startWait();
        } else {
            if (item.ExitGroup())
                startWait();
        }
    }

    @SuppressLint("InflateParams")
    public void imageSelect() {
        // Reuses the picker while the view lives; onDestroyView clears it.
        if (mGetPic == null) {
            mGetPic = new GetPictureUtils(getActivity(), this);
        }
        mGetPic.getPicWithAlbum(true);
    }

    public void imageUpload(Photo photo) {
        String imagepath = photo.getPath();
        // Photos not marked by isSuch are compressed to a new file first, and the upload uses that
        // file's path instead of the original.
        if (!photo.isSuch()) {
            try {
                imagepath = ImageCaptureManager.compressPhoto(photo
                        .getPath());
            } catch (IOException e) {
                // On a compression failure the upload is skipped and no wait starts, so nothing is
                // left to cancel.
                e.printStackTrace();
                toastShow(R.string.getpic_error);
                return;
            }
        }
        // The upload result comes back through OnRequestFinish, the simple-result listener
        // registered on infoItem.
        infoItem.UploadHead(imagepath);
        startWait();
    }

    /**
     * 返回信息
     */
    @Override
    public void OnRequestFinish(int errCode) {
        // Shared result callback for infoItem's simple requests; success flags the my-groups list
        // and reloads detail so the new icon shows.
        if (getView() == null)
            return;
        cancelWait();
        if (errCode == 0) {
            CMMyGroup.getInstance().setShouldBeRefresh(true);
            onLoad();
        }
        showCallbackMsg(errCode);
    }

    @Override
    public void selectPicFinish(int id, Photo photo) {
        // GetPictureUtils callback once the user has picked a photo; the id is not used.
        imageUpload(photo);
    }

}
