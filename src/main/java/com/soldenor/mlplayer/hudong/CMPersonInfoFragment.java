/*
 * Shows one contact's details as a vertical list: a header row with avatar, name and department,
 * then rows for email, mobile, landline and short number, and optionally a send-message button.
 * The contact is either handed in through newInstance or, when absent, looked up by jid through
 * CMContacts, whose completion arrives in OnUpdateDataFinish and supplies the first result.
 * intDate turns the contact into CMContactDetailItem rows for the nested adapter, which picks a
 * row layout from the fields each item has set. The call and SMS buttons record the contact as a
 * recent contact before dialing or opening messaging.
 */
package com.soldenor.mlplayer.hudong;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMPersonInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	/**
	 * Argument keys: the jid used for the lookup when no contact item was passed in, and the flag
	 * that makes the send-message button just finish this screen instead of opening a chat.
	 */
	private static final String PERSON_TO = "to";
	private static final String PERSON_ISCHAT = "beChat";
	/**
	 * Created in onActivityCreated with this fragment as listener; used both for the jid lookup
	 * and to record recent contacts from the click listeners.
	 */
	private CMContacts cmContacts;
	/**
	 * Must be non-null before intDate runs, because intDate reads it without a check; filled
	 * either by setContactsItem or from the lookup result.
	 */
	private TContactsItem contactsItem;
	private ContactItemAdapter mAdapter = null;
	private RecyclerView mList = null;

	/**
	 * The item is stored on the field, not in the Bundle, so when the system re-creates the
	 * fragment through the empty constructor only "to" and "beChat" survive, and onActivityCreated
	 * falls back to the lookup by jid.
	 */
	public static CMPersonInfoFragment newInstance(String to, boolean beChat, TContactsItem item) {

		CMPersonInfoFragment fragment = new CMPersonInfoFragment();
		fragment.setContactsItem(item);
		Bundle args = new Bundle();
		args.putString(PERSON_TO, to);
		args.putBoolean(PERSON_ISCHAT, beChat);
		fragment.setArguments(args);
		return fragment;
	}

	public CMPersonInfoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_personinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setMenu(0);
		setTitle(R.string.mycenter1);

		mList = (RecyclerView) getView().findViewById(R.id.list);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1, true, true);
		mList.addItemDecoration(itemDecoration);
		mList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mAdapter = new ContactItemAdapter();
		mList.setAdapter(mAdapter);

		// Passing this as listener routes the result of RequestByJid to OnUpdateDataFinish.
		cmContacts = new CMContacts(this);
		// With no contact given, request it by the jid from the arguments and show the wait
		// indicator, which OnUpdateDataFinish cancels; otherwise build the rows at once.
		if (contactsItem == null) {
			cmContacts.RequestByJid(getArguments().getString(PERSON_TO));
			startWait();
		} else {
			intDate();
		}
	}

	/**
	 * Rebuilds every row from contactsItem, clearing first so a second call does not duplicate
	 * rows. The add order fixes the row order: header, email, mobile, landline, short number, then
	 * the optional button. Each do/while(false) block only scopes its local item.
	 */
	@SuppressWarnings("deprecation")
	private void intDate() {
		mAdapter.clear();

		do {
			CMContactDetailItem item = new CMContactDetailItem();
			item.imageUrl = contactsItem.GetIcon();
			// A non-zero defImage is what makes getItemViewType choose the header layout, so only
			// this row sets it.
			item.defImage = R.drawable.image_defuser_fg;
			item.sTitle = Utils.splitFromFullname(contactsItem.GetName());
			item.sContent = getString(R.string.personinfo_dep) + contactsItem.GetDep();
			mAdapter.add(item);
		} while (false);

		do {
			CMContactDetailItem item = new CMContactDetailItem();
			item.sTitle = getString(R.string.mail);
			String email = contactsItem.GetEmail();
			// A null or empty value shows the placeholder string and the row gets no listeners, so
			// no action buttons appear.
			if (null == email || email.equals("")) {
				email = getString(R.string.justempty);
			}
			item.sContent = email;
			mAdapter.add(item);
		} while (false);

		do {
			CMContactDetailItem item = new CMContactDetailItem();
			String mobilenumber = contactsItem.GetMobilenumber();
			if (null == mobilenumber || mobilenumber.equals("")) {
				mobilenumber = getString(R.string.justempty);
			} else {
				// Mobile rows get both a call and an SMS button; each listener reads the number
				// from contactsItem again at click time rather than using the local copy.
				item.phoneClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 添加最近联系人
						if (null != cmContacts && null != contactsItem) {
							cmContacts.addRecentContact(contactsItem);
						}
						CMGlobal.getInstance().MakeCall(getActivity(), contactsItem.GetMobilenumber());
					}
				};
				item.smsClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 添加最近联系人
						if (null != cmContacts && null != contactsItem) {
							cmContacts.addRecentContact(contactsItem);
						}
						CMGlobal.getInstance().OpenSMSG(getActivity(), contactsItem.GetMobilenumber());
					}
				};
			}
			item.sTitle = getString(R.string.mobilenum);
			item.sContent = mobilenumber;
			mAdapter.add(item);
		} while (false);

		do {
			CMContactDetailItem item = new CMContactDetailItem();
			String phonenumber = contactsItem.GetPhonenumber();
			if (null == phonenumber || phonenumber.equals("")) {
				phonenumber = getString(R.string.justempty);
			} else {
				// Landline rows get only a call button, so the SMS button stays hidden.
				item.phoneClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 添加最近联系人
						if (null != cmContacts && null != contactsItem) {
							cmContacts.addRecentContact(contactsItem);
						}
						CMGlobal.getInstance().MakeCall(getActivity(), contactsItem.GetPhonenumber());
					}
				};
			}
			item.sTitle = getString(R.string.phone);
			item.sContent = phonenumber;
			mAdapter.add(item);
		} while (false);

		do {
			CMContactDetailItem item = new CMContactDetailItem();
			String shortnumber = contactsItem.GetShortnumber();
			if (null == shortnumber || shortnumber.equals("")) {
				shortnumber = getString(R.string.justempty);
			} else {
				// Short number rows, like landline rows, get only a call button.
				item.phoneClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 添加最近联系人
						if (null != cmContacts && null != contactsItem) {
							cmContacts.addRecentContact(contactsItem);
						}
						CMGlobal.getInstance().MakeCall(getActivity(), contactsItem.GetShortnumber());
					}
				};
			}
			item.sTitle = getString(R.string.shortNum);
			item.sContent = shortnumber;
			mAdapter.add(item);
		} while (false);
		// The button row appears only when the "hasInvi" property parses as true;
		// Boolean.parseBoolean gives false for null or any text other than "true" in any case.
		if (Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"))) {
			do {
				CMContactDetailItem item = new CMContactDetailItem();
				item.sTitle = getString(R.string.send_msg);
				// A non-null btnClickListener makes this row use the bottom button layout.
				item.btnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When the fragment was opened with beChat true, the button only finishes
						// this screen and pushes no new chat.
						if (getArguments().getBoolean(PERSON_ISCHAT)) {
							finish();
							return;
						}
						CMUser.getOrCreateFromDB(contactsItem);
						// Unlike the call and SMS listeners, which add the recent contact on every
						// click, this one adds it only when it is not already added.
						if (!cmContacts.isAdded(contactsItem)) {
							cmContacts.addRecentContact(contactsItem);
						}
						// The chat is opened for the contact's jid and pushed into the activity's
						// details area, so the activity must be a BaseActivity.
						CMChatFragment cmChatFragment = CMChatFragment.newInstance(0, contactsItem.GetJid(), null);
						((BaseActivity) getActivity()).PushFragmentToDetails(cmChatFragment);
					}
				};

				mAdapter.add(item);
			} while (false);

		}

		// add() does not notify the adapter, so one notify after all rows are added refreshes the
		// list.
		mAdapter.notifyDataSetChanged();

		// The relayout is posted to run after the current pass; the getView check skips it if the
		// view was destroyed before it runs.
		mList.post(new Runnable() {
			@Override
			public void run() {
				if (getView() == null) {
					return;
				}

				mList.requestLayout();
			}
		});
	}

	/**
	 * Ignored once the fragment is detached. On success the first contact in cmContacts becomes
	 * the shown contact and the rows are built; showCallbackMsg runs for every error code, success
	 * included.
	 */
	@Override
	public void OnUpdateDataFinish(int errorCode) {
		if (getActivity() == null) {
			return;
		}
		cancelWait();
		if (errorCode == 0) {
			contactsItem = cmContacts.get(0);
			intDate();
		}
		showCallbackMsg(errorCode);
	}

	/**
	 * Has effect only if called before onActivityCreated; a non-null item there skips the jid
	 * lookup.
	 */
	public void setContactsItem(TContactsItem contactsItem) {
		this.contactsItem = contactsItem;
	}

	@Override
	public void OnUpdateDataProgress(int percent) {
	}

	/**
	 * Holds the rows in mList; clear and add change the list without notifying, so callers must
	 * call notifyDataSetChanged themselves.
	 */
	public static class ContactItemAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
		public static final int VIEW_TYPE_HEAD = 1;
		public static final int VIEW_TYPE_CONTENT = 2;
		public static final int VIEW_TYPE_BOTTOM = 3;

		List<CMContactDetailItem> mList = null;

		public ContactItemAdapter() {
			mList = new ArrayList<CMContactDetailItem>();
		}

		public void clear() {
			mList.clear();
		}

		public void add(CMContactDetailItem item) {
			mList.add(item);
		}

		public CMContactDetailItem getItem(int position) {
			return mList.get(position);
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == VIEW_TYPE_HEAD) {
				// inflate li
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_info_head, parent, false);

				HeadViewHolder holder = new HeadViewHolder(v);
				return holder;
			} else if (viewType == VIEW_TYPE_BOTTOM) {
				// inflate li
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_info_bottom, parent, false);

				BottomViewHolder holder = new BottomViewHolder(v);
				return holder;
			} else {
				// inflate li
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_info_content, parent, false);

				ContentViewHolder holder = new ContentViewHolder(v);
				return holder;
			}
		}

		/**
		 * Checks run in order, so an item with a non-zero defImage is a header even if it also has
		 * a btnClickListener; for example, the email row has neither and is content.
		 */
		@Override
		public int getItemViewType(int position) {
			CMContactDetailItem item = getItem(position);
			if (item.defImage != 0) {
				return VIEW_TYPE_HEAD;
			} else if (item.btnClickListener != null) {
				return VIEW_TYPE_BOTTOM;
			} else {
				return VIEW_TYPE_CONTENT;
			}
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			CMContactDetailItem item = getItem(position);
			if (holder instanceof HeadViewHolder) {
				HeadViewHolder viewHolder = (HeadViewHolder) holder;

				viewHolder.textTitle.setText(item.sTitle);
				viewHolder.textDetail.setText(item.sContent);

				if (item.onClickListener == null) {
					viewHolder.itemView.setClickable(false);
					viewHolder.arrowRight.setVisibility(View.GONE);
				} else {
					viewHolder.itemView.setClickable(true);
					viewHolder.itemView.setOnClickListener(item.onClickListener);
				}

				if (item.imageClickListener != null) {
					viewHolder.imageView.setClickable(true);
					viewHolder.imageView.setOnClickListener(item.imageClickListener);
				} else {
					viewHolder.imageView.setClickable(false);
				}
				GenericDraweeHierarchy hierarchy = viewHolder.imageView.getHierarchy();
				// The defImage resource is shown as a fit-centered placeholder until the image at
				// imageUrl loads.
				hierarchy.setPlaceholderImage(viewHolder.itemView.getContext().getResources().getDrawable(item.defImage), ScalingUtils.ScaleType.FIT_CENTER);
				viewHolder.imageView.setImageURI(Uri.parse(item.imageUrl), viewHolder.itemView.getContext());
			} else if (holder instanceof BottomViewHolder) {
				BottomViewHolder viewHolder = (BottomViewHolder) holder;
				viewHolder.button.setText(item.sTitle);
				// A zero btnBackground keeps the background from the layout.
				if (item.btnBackground != 0) {
					viewHolder.button.setBackgroundResource(item.btnBackground);
				}
				viewHolder.button.setOnClickListener(item.btnClickListener);
			} else {
				ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
				contentViewHolder.textTitle.setText(item.sTitle);
				contentViewHolder.textDetail.setText(item.sContent);

				if (item.onClickListener == null) {
					contentViewHolder.itemView.setClickable(false);
					contentViewHolder.arrowRight.setVisibility(View.GONE);
				} else {
					contentViewHolder.itemView.setClickable(true);
					contentViewHolder.itemView.setOnClickListener(item.onClickListener);
				}
				// Buttons are shown or hidden explicitly on each bind, so a recycled holder does
				// not keep buttons from the row it showed before.
				if (item.phoneClickListener != null) {
					contentViewHolder.btnPhone.setVisibility(View.VISIBLE);
					contentViewHolder.btnPhone.setOnClickListener(item.phoneClickListener);
				} else {
					contentViewHolder.btnPhone.setVisibility(View.GONE);
				}
				if (item.smsClickListener != null) {
					contentViewHolder.btnSms.setVisibility(View.VISIBLE);
					contentViewHolder.btnSms.setOnClickListener(item.smsClickListener);
				} else {
					contentViewHolder.btnSms.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		/**
		 * Row holder for title and detail text with optional call and SMS buttons, looked up from
		 * the content layout.
		 */
		public static class ContentViewHolder extends XRecyclerView.ViewHolder {
			public int itemHeight = 0;
			TextView textTitle;
			TextView textDetail;
			ImageView arrowRight;
			ImageButton btnPhone;
			ImageButton btnSms;

			public ContentViewHolder(View view) {
				super(view);
				textTitle = (TextView) view.findViewById(R.id.textTitle);
				textDetail = (TextView) view.findViewById(R.id.textDetail);
				arrowRight = (ImageView) view.findViewById(R.id.arrowRight);
				btnPhone = (ImageButton) view.findViewById(R.id.phone);
				btnSms = (ImageButton) view.findViewById(R.id.sms);
			}
		}

		/**
		 * Holds the single button of the bottom layout, found by the id save.
		 */
		public static class BottomViewHolder extends XRecyclerView.ViewHolder {
			Button button = null;

			public BottomViewHolder(View view) {
				super(view);
				button = (Button) view.findViewById(R.id.save);
			}
		}

		/**
		 * Holder for the header layout with the avatar image view.
		 */
		public static class HeadViewHolder extends XRecyclerView.ViewHolder {
			TextView textTitle;
			TextView textDetail;
			SimpleDraweeView imageView;
			ImageView arrowRight;

			public HeadViewHolder(View view) {
				super(view);
				textTitle = (TextView) view.findViewById(R.id.textTitle);
				textDetail = (TextView) view.findViewById(R.id.textDetail);
				imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);
				arrowRight = (ImageView) view.findViewById(R.id.arrowRight);
			}
		}
	}

	/**
	 * Row model; which fields are set decides the row layout and which buttons show. defImage and
	 * btnBackground are resource ids where 0 means none.
	 */
	public static class CMContactDetailItem {
		public String sContent;
		public String sTitle;
		public String imageUrl = null;
		public int defImage = 0;
		public int btnBackground = 0;
		public View.OnClickListener imageClickListener = null;
		public View.OnClickListener onClickListener = null;
		public View.OnClickListener phoneClickListener = null;
		public View.OnClickListener smsClickListener = null;
		public View.OnClickListener btnClickListener = null;
	}

}
