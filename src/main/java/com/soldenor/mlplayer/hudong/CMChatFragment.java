/*
 * Shows a one-to-one or group chat conversation backed by a CMChat object, where the user can type
 * text with emoji, send pictures and open sender, share or group details. The arguments written by
 * a newInstance factory choose the mode, whether the title bar shows and which chat is used.
 * onActivityCreated resolves the chat through CMChatList, registers this fragment as its message
 * and page-up listener, wires the input views and then loads the chat. The CMChat callbacks
 * (onChatLoaded, onMessageChanged, pageUpFinish) refresh MyListAdapter, which reads rows straight
 * from that same chat. The draft text is written back into the chat on pause, and an empty chat
 * with no draft is removed from CMChatList on destroy.
 */
package com.soldenor.mlplayer.hudong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMNewWmlFragment;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the chat's message and page-up listener, as the result target of the group info dialog
 * and as the receiver of picked photos, so each of these callbacks works on the same mChat.
 */
public class CMChatFragment extends BaseFragment implements CMChat.IMChatListener,
		BaseActivity.OnFragmentResultListener, GetPictureUtils.OnSelectPicFinishListener,CMChat.IMPageUpListener {

	private int mode = 0;// 0:个人聊天，1:群聊
	CMChat mChat = null;
	MyListAdapter mAdapter = null;
	XRecyclerView mListView = null;
	LinearLayout layout = null;
	LinearLayout faceLayout = null;
	/**
	 * Set only in group mode (mode 1); it stays null for a personal chat.
	 */
	private RoomInfoWrap infoWrap;
	/**
	 * 1 when the fragment was built by either of the longer newInstance factories, which hides the
	 * title bar in onActivityCreated.
	 */
	private int mflag = 0;
	ImageButton mFace;
	EditText mEditText;
	ImageButton mAdd;
	Button mBtnCmt;
	/**
	 * Set after onChatLoaded sends a share found in the arguments. It is cleared when that share
	 * comes back as this user's message with isSend 2, and the fragment then closes.
	 */
	boolean isShare = false;
	View titlelayout;
	/**
	 * Created on the first tap of the add button and released in onDestroyView.
	 */
	private GetPictureUtils mGetPic = null;

	/**
	 * Builds a chat that keeps its title bar (mflag 0). "to" is stored only for mode 0 and
	 * "infoWrap" only for mode 1; any other mode stores neither.
	 */
	public static CMChatFragment newInstance(int mode, String to,
			RoomInfoWrap info) {

		CMChatFragment f = new CMChatFragment();
		Bundle args = new Bundle();
		args.putInt("mflag", 0);
		args.putInt("mode", mode);
		if (mode == 0)
			args.putString("to", to);
		else if (mode == 1)
			args.putParcelable("infoWrap", info);

		f.setArguments(args);
		return f;
	}

	/**
	 * Same arguments as the first factory but with mflag 1, so the title bar is hidden; the int
	 * parameter is not written into the arguments.
	 */
	public static CMChatFragment newInstance(int mode,String to,RoomInfoWrap info,int i){
		CMChatFragment f = new CMChatFragment();
		Bundle args = new Bundle();
		args.putInt("mflag", 1);
		args.putInt("mode", mode);
		if (mode == 0)
			args.putString("to", to);
		else if (mode == 1)
			args.putParcelable("infoWrap", info);

		f.setArguments(args);
		return f;
	}
	/**
	 * Like the mflag-1 factory, and also stores trainId. onActivityCreated copies trainId onto the
	 * chat only in group mode and only when it is non-empty.
	 */
	public static CMChatFragment newInstance(int mode, String to,
			RoomInfoWrap info,int i,String trainId) {

		CMChatFragment f = new CMChatFragment();
		Bundle args = new Bundle();
		args.putInt("mflag", 1);
		args.putInt("mode", mode);
		args.putString("trainId",trainId);
		if (mode == 0)
			args.putString("to", to);
		else if (mode == 1)
			args.putParcelable("infoWrap", info);

		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_chatmessage, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();

		// Read first because the chat lookup, the menu and the title bar visibility all depend on
		// them; mflag falls back to 0 when the key is absent.
		mode = getArguments().getInt("mode");
		mflag = getArguments().getInt("mflag",0);
		if (mode == 0) {
			// Personal mode: the user record is loaded from the database or created from the "to"
			// string, and the chat is keyed by that user's jid.
			CMUser user = CMUser.getOrCreateFromDB(getArguments().getString(
					"to"));
			mChat = CMChatList
					.getInstance().getOrCreateChat(user.jid);
			mChat.addChatListener(this);
			setTitle(Utils.splitFromFullname(user.name));

			setMenu(R.menu.menu_personinfo);
		} else if (mode == 1) {
			infoWrap = getArguments().getParcelable("infoWrap");
			// Group mode: the chat comes from CMChatList by the room info passed in the arguments.
			mChat = CMChatList.getInstance().getGroupChat(
					infoWrap);
			mChat.addChatListener(this);
			String trainId = getArguments().getString("trainId");
			if(trainId!=null&&trainId.length()>0)
				mChat.trainId = trainId;
			setMenu(R.menu.menu_groupinfo);
			setTitle(infoWrap.getRoomName());
		}

		// Registered in both modes so that the result of a pull-to-refresh reaches pageUpFinish.
		mChat.setmPageUpListener(this);
		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Personal mode opens the person page only when online. Group mode opens group
				// info as a dialog with request code 0, and its result returns through
				// onFragmentResult.
				if (mode == 0) {
					if (new CMGeneral().IsOffline()) {
						toastShow(R.string.networkerr);
						return true;
					}
					CMPersonInfoFragment f = CMPersonInfoFragment.newInstance(
							getArguments().getString("to"), true, null);
					((BaseActivity) getActivity()).PushFragmentToDetails(f);

				} else if (mode == 1) {
					CMGroupInfoFragment f = CMGroupInfoFragment
							.newInstance(infoWrap.getRoomID());
					((BaseActivity) getActivity()).startDialogFragmentForResult(
							f, 0, CMChatFragment.this);
				}
				// The click counts as handled in every case, including the offline toast.
				return true;
			}
		});
		titlelayout = getView().findViewById(R.id.titlebar);
		if(mflag==1){
			titlelayout.setVisibility(View.GONE);
		}
		
		mListView = (XRecyclerView) getView().findViewById(R.id.list);
		mListView.setShowEmpty(false);
		mListView.setEnableAnim(false);
		layout = (LinearLayout) getView().findViewById(R.id.commitrepaly);
		layout.setVisibility(View.VISIBLE);
		mFace = (ImageButton) getView().findViewById(R.id.face);
		mEditText = (EditText) getView().findViewById(R.id.edit);
		faceLayout = (LinearLayout) getView().findViewById(R.id.faceLayout);
		// Hooks the emoji panel to the edit box and the face button.
		FaceUtils.getInstance(getActivity()).registFace(getActivity(),
				faceLayout, mEditText, mFace,1);
		mAdd = (ImageButton) getView().findViewById(R.id.add);
		mAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mGetPic == null) {
					mGetPic = new GetPictureUtils(getActivity(),
							CMChatFragment.this);
				}
				// The picked picture arrives later through selectPicFinish.
				mGetPic.getPicWithAlbum(false);
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the send button enabled only while the box holds text. mBtnCmt is looked
				// up a few steps below, before loadChat can restore a draft into the box.
				if (s.length() == 0) {
					mBtnCmt.setEnabled(false);
				} else {
					mBtnCmt.setEnabled(true);
				}
			}
		});
		mBtnCmt = (Button) getView().findViewById(R.id.replaycomit);
		// Starts disabled because the box is still empty at this point.
		mBtnCmt.setEnabled(false);
		mBtnCmt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});

		// The adapter reads its rows from the same mChat. It also acts as the list's refresh
		// listener, so a pull-down calls mChat.pageUp.
		mAdapter = new MyListAdapter(this, mChat);
		mListView.setAdapter(mAdapter);
		mListView.setmIXListViewListener(mAdapter);
		mListView.removeItemDecoration();

		// Runs last because onChatLoaded may be called at once from here, and it uses the adapter
		// and the list.
		loadChat();
	}

	/**
	 * Hides the keyboard first, then rejects empty text with a toast. Only when SendTextMessage
	 * returns true is the box cleared, the list refreshed and the emoji panel hidden; otherwise
	 * the text stays in the box.
	 */
	private void sendMsg() {
		CMGlobal.HideIME(getActivity(), mEditText);
		if (mEditText.getText().toString().length() == 0) {
			toastShow(R.string.content_isempty);
			return;
		}

		mChat.addChatListener(this);
		if (mChat.SendTextMessage(mEditText.getText().toString())) {
			mEditText.setText("");
			mAdapter.notifyDataSetChanged();

			for (int i = 0; i < faceLayout.getChildCount(); i++) {
				faceLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A true result from Load means loading is still under way: the wait indicator shows and
	 * onChatLoaded arrives later as a callback. A false result means the data is ready, so
	 * onChatLoaded is called directly.
	 */
	private void loadChat() {

		if (mChat.Load())
			startWait();
		else
			onChatLoaded();
	}

	@Override
	public void onPause() {
		// The draft is stored even when it is empty, so clearing the box also clears any earlier
		// draft. setFlag(false) here pairs with setFlag(true) in onResume.
		String str = mEditText.getText().toString();

		if (mChat != null) {
			mChat.preparedMsg = str;
			mChat.Save(false);
			mChat.setFlag(false);
			// Only a group chat with a non-empty draft is added to CMChatList here.
			if(mChat.isGroupChat() && str != null && !str.equals("")){
				CMChatList
				.getInstance().add(mChat);
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		mChat.setFlag(true);
		super.onResume();
	}

	@Override
	public void onDestroyView() {

		// Drops the picture helper and detaches the adapter from the list. mChat and mAdapter are
		// kept until onDestroy.
		if (mGetPic != null) {
			mGetPic = null;
		}

		if (mListView != null) {
			mListView.setAdapter(null);
			mListView = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		if (mChat != null) {

			// A chat with no messages and no draft is removed from CMChatList, so a conversation
			// opened but never used is not kept. The listener is removed in every case.
			if (mChat.GetItemCount() == 0 && (mChat.preparedMsg == null||mChat.preparedMsg .equals("")))
				CMChatList
						.getInstance().remove(mChat);

			mChat.removeChatListener(this);
			mChat = null;
		}

		if (mAdapter != null) {
			mAdapter = null;
		}

	}

	@Override
	public void onChatLoaded() {
		// The callback can arrive after the view is gone; in that case it does nothing.
		if (getView() == null)
			return;

		cancelWait();
		
		if (mChat.preparedMsg != null) {
			// Restores the saved draft with its emoji spans.
			mEditText.setText(FaceUtils.getInstance(getActivity()).addSpan(getActivity(), mChat.preparedMsg));
		}

		// Sends a share passed in the arguments once. Clearing the arguments stops a later load
		// from sending it again, and isShare waits for the sent copy to come back.
		if (getArguments().containsKey("content")) {
			mChat.SendShareMessage(getArguments());
			getArguments().clear();
			isShare = true;
		}
		mAdapter.notifyDataSetChanged();
		scrollMyListViewToBottom();
	}

	/**
	 * Posted so the scroll happens after the list has laid out the new rows. The runnable checks
	 * mListView again because onDestroyView may have cleared it in the meantime.
	 */
	private void scrollMyListViewToBottom() {
		if (mListView != null) {
			mListView.post(new Runnable() {
				@Override
				public void run() {

					if (mListView == null || mAdapter.getItemCount() <= 0) {
						return;
					}
					mListView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
				}
			});
		}
	}

	@Override
	public void onMessageChanged(CMChat.MsgType mType, List<CMMessage> msgList) {

		if (getView() == null)
			return;

		cancelWait();
		// Being removed from the group (BeLeave) or the group not existing (NotExist) shows a
		// dialog that cannot be cancelled, whose OK button closes the fragment. The list is not
		// refreshed in these cases.
		if (mType != null && mType.equals(CMChat.MsgType.BeLeave)) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.chat_group_beleave)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CMChatFragment.this.finish();
								}

							}).setCancelable(false).create().show();
			return;
		}else if (mType != null && mType.equals(CMChat.MsgType.NotExist)){
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.chat_group_notexist)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CMChatFragment.this.finish();
								}

							}).setCancelable(false).create().show();
			return;
		}

		// A course or QA share from this user that has reached isSend 2 (the state in which its
		// row shows neither the error icon nor the spinner) confirms the pending share. It
		// triggers the success toast and closes the fragment once.
		if (msgList != null) {
			for (CMMessage msg : msgList) {
				if ((msg.share != null || msg.shareQA != null) &&
						msg.isSend == 2 && msg.who.equals(mChat.me)){
					if (isShare){
					toastShow(R.string.share_success);
					isShare = false;
					finish();
					}
				}
			}
		}

		mAdapter.notifyDataSetChanged();

		scrollMyListViewToBottom();
	}

	public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ContentHolder>
			implements XRecyclerView.IXListViewListener {

		/**
		 * The same CMChat passed in by the fragment; it hides the fragment's field inside the
		 * adapter.
		 */
		private CMChat mChat = null;
		/**
		 * Returned by getItemViewType and used by onCreateViewHolder to pick the row layout.
		 */
		public static final int ITEM_TYPE_OTHER = 1;// 别人
		public static final int ITEM_TYPE_ME = 2;// 自己

		/**
		 * Looks up the views of both row layouts. imgError and loading are null-checked when
		 * binding, so a layout may lack them.
		 */
		public class ContentHolder extends XRecyclerView.ViewHolder{
			TextView time;
			SimpleDraweeView headImg;
			TextView name;
			FrameLayout chatLayout;
			SimpleDraweeView imageMsg;
			TextView textMsg;
			LinearLayout shareLayout;
			SimpleDraweeView shareImage;
			TextView shareTitle;
			TextView shareDesc;
			ImageView imgError;
			ProgressBar loading;

			public ContentHolder(View itemView,int viewType) {
				super(itemView);
				time=(TextView)itemView.findViewById(R.id.time);
				headImg=(SimpleDraweeView)itemView.findViewById(R.id.headImg);
				name=(TextView)itemView.findViewById(R.id.name);
				chatLayout=(FrameLayout)itemView.findViewById(R.id.chat);
				imageMsg=(SimpleDraweeView)itemView.findViewById(R.id.imageMsg);
				textMsg=(TextView)itemView.findViewById(R.id.textMsg);
				shareLayout=(LinearLayout)itemView.findViewById(R.id.shareLayout);
				shareImage=(SimpleDraweeView)itemView.findViewById(R.id.shareImage);
				shareTitle=(TextView)itemView.findViewById(R.id.shareTitle);
				shareDesc=(TextView)itemView.findViewById(R.id.shareDesc);
				imgError=(ImageView)itemView.findViewById(R.id.imgSendError);
				loading=(ProgressBar)itemView.findViewById(R.id.sending);
			}
		}

		/**
		 * 180000 ms is 3 minutes: a row shows its time when it is at least this far from the
		 * previous message.
		 */
		private static final long subTime = 180000;
		CMBrowser mBrowser;

		public MyListAdapter(Fragment parent, CMChat chat) {
			this.mChat = chat;
		}

		@Override
		public int getItemCount() {
			return mChat.GetItemCount();
		}

		public Object getItem(int position) {
			return mChat.GetItem(position);
		}

		@Override
		public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v=null;
			switch (viewType){
				case ITEM_TYPE_OTHER:
					v= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_chatother, parent, false);
					break;
				case ITEM_TYPE_ME:
					v=LayoutInflater.from(parent.getContext()).inflate(R.layout.li_chatmy,parent,false);
					break;
			}
			return new ContentHolder(v,viewType);
		}

		@Override
		public void onBindViewHolder(final ContentHolder holder, int position) {

			// Replaces the sender with the cached CMUserList entry when there is one, so the name
			// and portrait follow the latest user data.
			final CMMessage item = (CMMessage) getItem(position);

			CMUser user = CMUserList.getInstance()
					.getItem(item.who.jid);
			if (user != null) {
				item.who = user;
			}

			// Own messages keep the layout's defaults. Recycling only reuses holders of the same
			// view type, so own rows never pick up the name or avatar settings made for other
			// senders below.
			if (item.who.jid.equalsIgnoreCase(XmppConnection.getInstance().getMe())) {
			} else {
				if (mChat.isGroupChat()) {
					holder.name.setVisibility(View.VISIBLE);
					holder.headImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							CMPersonInfoFragment f = CMPersonInfoFragment
									.newInstance(item.who.jid, false,
											null);
							((BaseActivity) holder.itemView.getContext()).PushFragmentToDetails(f);
						}
					});
				} else {
					holder.name.setVisibility(View.GONE);
					holder.headImg.setClickable(false);
				}
			}

			holder.name.setText(Utils.cutFromFullName(item.who.name)[0]);

			// Resets the share title and description on every bind because recycled holders keep
			// old values. Only the QA branch fills shareDesc, and its visibility is decided after
			// the branches.
			holder.shareTitle.setSingleLine(true);
			holder.shareDesc.setText("");
			// Checks the row kinds in order: course share, QA share, picture (send), and otherwise
			// plain text. Each branch sets the image, text and share views and the row's click
			// action.
			if (item.share != null) {
				holder.chatLayout.setEnabled(true);
				holder.chatLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Model 0 opens the course info page. Any other model opens the WML page
						// through PushFragmentToDetailsWithPopAll.
						if (item.share.model == 0) {
							CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(
									-1, item.share.sid, item.share.model);
							((BaseActivity)holder.itemView.getContext()).PushFragmentToDetails(f);
						} else {
							CMNewWmlFragment f = CMNewWmlFragment.newInstance(item.share.sid,
									1, "course", "", "", "", "", "", false,
									false);
							((BaseActivity)holder.itemView.getContext()).PushFragmentToDetailsWithPopAll(f);
						}
					}
				});
				holder.imageMsg.setVisibility(View.GONE);
				holder.textMsg.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.shareTitle.setText(item.share.title);
				holder.shareTitle.setSingleLine(false);
				holder.shareTitle.setMaxLines(3);

				holder.shareImage.setImageURI(Uri.parse(item.share.image),getActivity());
			} else if (item.shareQA != null) {
				holder.chatLayout.setEnabled(true);
				holder.chatLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CMGlobal.getInstance().mQaUIData.item = null;
						CMQDetailFragment f = CMQDetailFragment.newInstance(item.shareQA.qaid);
						((BaseActivity)holder.itemView.getContext()).PushFragmentToDetails(f);
					}
				});
				holder.imageMsg.setVisibility(View.GONE);
				holder.textMsg.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.shareTitle.setText(String.format(holder.itemView.getContext()
						.getString(R.string.questioner), item.shareQA.questioner));
				holder.shareTitle.setSingleLine(true);
				holder.shareDesc.setText(item.shareQA.question);
				// A QA share always shows the same bundled image.
				holder.shareImage.setImageURI(Uri.parse("res://com.soldenor.ulp/2130838426"),CMChatFragment.this.getActivity());

			} else if (item.send != null) {
				holder.chatLayout.setEnabled(true);
				holder.chatLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ArrayList<Photo> mChk = new ArrayList<Photo>();
						// Tapping a picture opens a one-photo pager. If the url does not parse as
						// a Photo, a new one is built from the url and thumbnail with a random id.
						Photo cp=Photo.getPhotoFromJson(item.send.url);
						if(cp==null){
							cp=new Photo(UUID.randomUUID().hashCode(),item.send.url,item.send.thumbUrl,true);
						}
						mChk.add(cp);
						ImagePagerFragment f = ImagePagerFragment.newInstance(mChk,
								0, 3);
						((BaseActivity) holder.itemView.getContext()).PushFragmentToDetails(f);
					}
				});
				holder.imageMsg.setVisibility(View.VISIBLE);
				holder.textMsg.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.GONE);

				// Square until the image loads, when MyControllerListener sets the real ratio.
				holder.imageMsg.setAspectRatio(1.0f);
				String url = item.send.thumbUrl;
				Photo p=Photo.getPhotoFromJson(url);
				if(p!=null){
					url=p.getPath();// 使用缓存地址
				}
				Uri uri = url.startsWith("http") ? Uri
						.parse(url) : Uri.parse("file://" + url);
				ImageRequest requests = ImageRequestBuilder
						.newBuilderWithSource(uri)
						.setProgressiveRenderingEnabled(true).build();

				PipelineDraweeControllerBuilder controller = Fresco
						.newDraweeControllerBuilder().setImageRequest(requests)
						.setAutoPlayAnimations(true);
				controller.setControllerListener(new MyControllerListener(
						holder.imageMsg));

				holder.imageMsg.setController(controller.build());

			} else {
				// A plain text row disables the click and clears it, so a recycled holder does not
				// keep a handler from another branch.
				holder.chatLayout.setEnabled(false);
				holder.chatLayout.setOnClickListener(null);
				holder.imageMsg.setVisibility(View.GONE);
				holder.textMsg.setVisibility(View.VISIBLE);
				holder.shareLayout.setVisibility(View.GONE);
				if (item.body != null && !item.body.equals(""))
					holder.textMsg.setText(FaceUtils
							.getInstance(holder.itemView.getContext()).addSpan(holder.itemView.getContext(), item.body));
				else
					holder.textMsg.setText("");
			}
			holder.headImg.setImageURI(Uri.parse(item.who.portrait));

			// Hides the description whenever no branch wrote text into it.
			if (holder.shareDesc.length() == 0) {
				holder.shareDesc.setVisibility(View.GONE);
			} else {
				holder.shareDesc.setVisibility(View.VISIBLE);
			}

			if(holder.imgError != null) {

				// isSend 0 shows the error icon and replaces the branch's click action with a
				// resend prompt. 1 shows the spinner, and any other value shows neither.
				if (item.isSend == 0) {
					holder.imgError.setVisibility(View.VISIBLE);
					holder.loading.setVisibility(View.GONE);
					holder.chatLayout.setEnabled(true);
					holder.chatLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							DialogUtils.createAlertDialog(view.getContext()).setMessage(R.string.msg_send_again)
									.setNegativeButton(R.string.cancel,null)
									.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Resends through the fragment's chat, then redraws
											// the list to show the new send state.
											CMChatFragment.this.mChat.resendMessage(item);
											notifyDataSetChanged();
											dialog.dismiss();
										}
									}).create().show();
						}
					});
				} else if (item.isSend == 1) {
					holder.imgError.setVisibility(View.GONE);
					holder.loading.setVisibility(View.VISIBLE);
				} else {
					holder.imgError.setVisibility(View.GONE);
					holder.loading.setVisibility(View.GONE);
				}
			}

			// The first row shows its time whenever it has a timestamp. Later rows show it only
			// when the gap to the previous row reaches subTime: 10:00:00 then 10:02:59 is 179000
			// ms, so hidden, while 10:03:00 is shown. Math.abs makes the order of the two times
			// irrelevant.
			if (position == 0) {
				if (item.timestamp != null) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(Utils.showTimeCompareNow(item.timestamp, holder.itemView.getContext()));
				}
			} else {
				CMMessage upItem = (CMMessage) getItem(position - 1);

				if (item.timestamp != null) {
					if (upItem.timestamp != null) {
						if (Math.abs(item.timestamp.getTime()
								- upItem.timestamp.getTime()) >= subTime) {
							holder.time.setVisibility(View.VISIBLE);
						} else {
							holder.time.setVisibility(View.GONE);
						}
					} else {
						// The previous row has no time to compare against, so this row's time is
						// shown.
						holder.time.setVisibility(View.VISIBLE);
					}
					holder.time.setText(Utils.showTimeCompareNow(item.timestamp, holder.itemView.getContext()));
				} else {
					holder.time.setVisibility(View.GONE);
				}

			}

		}

		@Override
		public int getItemViewType(int position) {
			CMMessage item = (CMMessage) getItem(position);
			// A message counts as the user's own when its jid matches the current XMPP user,
			// ignoring case.
			if (item.who.jid.equalsIgnoreCase(XmppConnection.getInstance().getMe())) {
				return ITEM_TYPE_ME;
			}
			return ITEM_TYPE_OTHER;
		}

		@Override
		public void onRefresh() {
			// Asks the chat for older messages; the result arrives at pageUpFinish.
			mChat.pageUp();
		}

		@Override
		public boolean hasMore() {
			// Reports no pages at the bottom, so older messages load only through the pull-down in
			// onRefresh.
			return false;
		}

		@Override
		public void onLoadMore() {

		}
	}

	/**
	 * Resizes a drawee to the shape of the image once it has loaded, for example 800x600 gives a
	 * ratio of about 1.333.
	 */
	public static class MyControllerListener extends BaseControllerListener<ImageInfo> {
		SimpleDraweeView mView = null;

		public MyControllerListener(SimpleDraweeView view) {
			super();
			mView = view;
		}

		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo,
									Animatable animatable) {
			super.onFinalImageSet(id, imageInfo, animatable);

			if (mView == null)
				return;

			// Multiplying by 1f makes the division use floats; with integers, 800 / 600 would give
			// 1.
			float ratio = (float) (imageInfo.getWidth() * 1f / imageInfo
					.getHeight());
			mView.setAspectRatio(ratio);
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			super.onFailure(id, throwable);
		}

	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// The group info dialog (request 0, group mode) returning OK passes the group id back to
		// the activity and closes this chat. Any OK result also hides the emoji panel.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0 && mode == 1) {
				Intent i = new Intent();
				i.putExtra("groupId", infoWrap.getRoomID());
				((BaseActivity) getActivity()).setFragmentResult(
						Activity.RESULT_OK, i);
				finish();
			}

			for (int i = 0; i < faceLayout.getChildCount(); i++) {
				faceLayout.getChildAt(i).setVisibility(View.GONE);
			}

		}

		// A resultCode of 0 (Activity.RESULT_CANCELED) that carries a roomName updates the title,
		// for example after the group was renamed.
		if (resultCode == 0 && data != null) {
			String name = data.getStringExtra("roomName");

			if (name != null) {
				setTitle(name);
			}
		}
	}

	@Override
	public void selectPicFinish(int mode, Photo photo) {
		// Hides the emoji panel, then sends the picture. The mode parameter here hides the
		// fragment's chat mode field.
		for (int i = 0; i < faceLayout.getChildCount(); i++) {
			faceLayout.getChildAt(i).setVisibility(View.GONE);
		}
		mChat.SendPicMessage(mode, photo);
	}

	@Override
	public void pageUpFinish(int count) {
		if (getView() == null)
			return;
		// A count other than -1 that is under 10 turns off pull-to-refresh. The count new rows are
		// then inserted at the top of the list.
		mListView.finishLoad(count);
		if (count != -1 && count < 10) {
			mListView.setRefreshEnable(false);
		}
		mAdapter.notifyItemRangeInserted(0, count);
	}

}
