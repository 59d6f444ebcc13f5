/*
 * Shows the user's groups from the CMMyGroup singleton in an XRecyclerView, with a search row at
 * position 0, and opens a chat or a share dialog when a group is tapped. onActivityCreated reads
 * "mode" from the parent fragment's arguments. It then makes the adapter both the list adapter and
 * the pull-refresh listener, and registers this fragment with CMMyGroup so that updateFinish
 * receives the end of each list request. onResume requests the list when the cache is empty or
 * marked for refresh, and isresume (true between onResume and onPause) gates refreshList.
 * onDestroy clears both singleton listeners.
 */
package com.soldenor.mlplayer.hudong;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

public class CMGroupListFragment extends PageFragment implements CMMyGroup.MyGroupListener, CMAdminMessageList.IMNotifyApply {
	MyListAdapter mAdapter = null;
	XRecyclerView mListView = null;
	TextView textView = null;
	private LinearLayout layout;
	/**
	 * Set from the parent fragment's "mode" argument in onActivityCreated; any value other than 0
	 * takes the sharing branch in both the search header and the item click.
	 */
	int mode = 0; //0:互动 1:问答
	/**
	 * refreshList only issues a request while this is true.
	 */
	boolean isresume = false;
	
	public CMGroupListFragment() {
	}

	public static CMGroupListFragment newInstance() {
		CMGroupListFragment f = new CMGroupListFragment();
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_interactivelist, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When the parent fragment has no arguments, mode keeps its default of 0.
		if (getParentFragment().getArguments() != null) {
			mode = getParentFragment().getArguments().getInt("mode");
		}

		mListView = (XRecyclerView) getView().findViewById(R.id.list);
		textView = (TextView) getView().findViewById(R.id.browser_nullp);
		if (mode == 0)
			textView.setText(getString(R.string.group_nothing));
		else
			textView.setText(getString(R.string.chat_nothing1));
		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list_groupempty_fg, 0, 0);
		mListView.removeItemDecoration();
		// The built-in empty view is turned off; updateFinish shows or hides textView itself based
		// on the item count.
		mListView.setShowEmpty(false);

		// 添加搜索栏
		layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ui_interactive_search_top, mListView, false).findViewById(R.id.messageSearch);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				((CMInteractiveFragment) getParentFragment()).goSearchAnim(new BaseActivity.OnSearchClick() {
					@Override
					public void searchClick() {
						CMInteractiveSearchFragment searchFragment = CMInteractiveSearchFragment.newInstance(0, null);
						((BaseActivity) getActivity()).PushFragmentToDialogs(searchFragment);
					}
				});
			}
		});

		// The adapter survives view recreation: onDestroyView only detaches it from the list, and
		// this same instance is attached again to the new list.
		if (mAdapter == null) {
			mAdapter = new MyListAdapter();
		}

		// Makes updateFinish the callback for group list requests; onDestroy sets the listener
		// back to null.
		CMMyGroup.getInstance().setListener(this);
		// The adapter also handles pull-refresh through onRefresh, and hasMore returning false
		// disables paging.
		mListView.setmIXListViewListener(mAdapter);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		CMAdminMessageList.getInstance().setNotifyApply(null);
		CMMyGroup.getInstance().setListener(null);
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// Clearing mListView makes updateFinish skip the list update while there is no view.
		if (mListView != null) {
			mListView.setAdapter(null);
			mListView = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		isresume = true;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		// Cached items are redrawn first, and a network request is made only when the cache is
		// empty or CMMyGroup reports it stale.
		if (CMMyGroup.getInstance().size() == 0 || CMMyGroup.getInstance().isShouldBeRefresh()) {
			CMMyGroup.getInstance().requestGroupList();
		}
		super.onResume();
	}

	/**
	 * Row 0 is the search header and rows 1..n map to CMMyGroup items at index position - 1; with
	 * 3 groups getItemCount returns 4.
	 */
	public class MyListAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
		public static final int VIEW_TYPE_HEAD = 2;
		public static final int VIEW_TYPE_CONTENT = 1;

		EditText editText = null;

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == VIEW_TYPE_CONTENT) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_group, parent, false);
				return new ContentHolder(view);
			} else {
				// The header uses the same search layout, inflated against mListView for layout
				// params but not attached by this call.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_interactive_search_top, mListView, false);
				return new HeadHolder(view);
			}
		}

		public class HeadHolder extends XRecyclerView.ViewHolder {
			LinearLayout layout = null;

			public HeadHolder(View view) {
				super(view);
				layout = (LinearLayout) view.findViewById(R.id.messageSearch);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						((CMInteractiveFragment) getParentFragment()).goSearchAnim(new BaseActivity.OnSearchClick() {
							@Override
							public void searchClick() {
								// Mode 0 opens a plain search; otherwise the parent's arguments go
								// to the search and it is started for a result with request code
								// 1, delivered to the parent CMInteractiveFragment.
								if (mode == 0) {
									CMInteractiveSearchFragment searchFragment = CMInteractiveSearchFragment.newInstance(0, null);
									((BaseActivity) getActivity()).PushFragmentToDialogs(searchFragment);
								} else {
									CMInteractiveSearchFragment searchFragment = CMInteractiveSearchFragment.newInstance(1, getParentFragment().getArguments());
									((BaseActivity) getActivity()).startFragmentForResultToDialogs(searchFragment, 1, (CMInteractiveFragment) getParentFragment());
								}
							}
						});
					}
				});
			}
		}

		public class ContentHolder extends XRecyclerView.ViewHolder {
			SimpleDraweeView leftImg;
			TextView textView;

			public ContentHolder(View view) {
				super(view);
				leftImg = (SimpleDraweeView) view.findViewById(R.id.defaultimage);
				textView = (TextView) view.findViewById(R.id.textview);
			}
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder hold, final int position) {
			if (hold instanceof ContentHolder) {
				ContentHolder holder = (ContentHolder) hold;
				// The -1 skips the header, so adapter position 1 shows group index 0.
				final TGroupInfoItem info = (TGroupInfoItem) getItem(position - 1);
				holder.textView.setText(info.GetName());
				holder.leftImg.setImageURI(Uri.parse(info.GetIconUrl()), getActivity());

				hold.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The item is looked up again at click time instead of reusing info, and
						// the click does nothing if CMMyGroup returns null for that index.
						final TGroupInfoItem infoItem = (TGroupInfoItem) mAdapter.getItem(position - 1);
						if (infoItem == null) {
							return;
						}
						if (mode == 0) {
							CMChatFragment youtubeFragment = CMChatFragment.newInstance(1, null, new RoomInfoWrap(infoItem));
							((BaseActivity) getActivity()).PushFragmentToDetails(youtubeFragment);
						} else {
							// In sharing mode the dialog is filled from the parent's arguments:
							// "desc" is preferred over "question", and "title" falls back to the
							// qadetail string formatted with "name".
							Bundle argus = getParentFragment().getArguments();

							String image = argus.getString("image");
							String question = argus.containsKey("desc") ? argus.getString("desc") : argus.getString("question");
							String title = argus.containsKey("title") ? argus.getString("title") : getString(R.string.qadetail, argus.getString("name"));

							// The presence of "qaimage" picks the Q&A share icon and also passes
							// the question text to the dialog; without it the default image is
							// used and no text is passed.
							boolean isVideo = argus.containsKey("qaimage");

							// The EditText returned by the dialog is kept so the confirm callback
							// can read what the user typed.
							editText = DialogUtils.createShareDialog(getActivity(), image, isVideo ? R.drawable.image_chatqashare_fg : R.drawable.image_default_1and1, title, isVideo ? question : null, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											if (editText == null) {
												return;
											}

											CMChatFragment youtubeFragment = CMChatFragment.newInstance(1, null, new RoomInfoWrap(infoItem));

											Bundle bundle = youtubeFragment.getArguments();
											// The chat fragment gets all of the parent's arguments
											// on top of its own, and then a "content" entry.
											bundle.putAll(getParentFragment().getArguments());

											// "content" is the typed text, or "" when nothing was
											// entered.
											bundle.putString("content", (editText.getText().toString().equalsIgnoreCase("") || editText.getText() == null) ? "" : editText.getText().toString());

											((BaseActivity) getActivity()).PushFragmentToDetails(youtubeFragment);
											// After the chat is pushed, finish() is called.
											finish();
										}
									}, null);
						}
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			// The +1 is the header row, so the count is never below 1, even with no groups.
			return CMMyGroup.getInstance().size() + 1;
		}

		public Object getItem(int index) {
			return CMMyGroup.getInstance().getItem(index);
		}

		@Override
		public void onRefresh() {
			// A false return ends the pull-refresh immediately with code 0; otherwise the refresh
			// stays open until updateFinish calls finishLoad.
			boolean ret = CMMyGroup.getInstance().requestGroupList();
			if (!ret) {
				mListView.finishLoad(0);
			}
		}

		@Override
		public boolean hasMore() {
			return false;
		}

		@Override
		public void onLoadMore() {
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return VIEW_TYPE_HEAD;
			}
			return VIEW_TYPE_CONTENT;
		}
	}

	@Override
	public void updateFinish(int nReturnCode) {
		// Callbacks that arrive after the view is gone are ignored.
		if (getView() == null) {
			return;
		}
		if (mAdapter != null && mListView != null) {
			mListView.finishLoad(nReturnCode);
			mAdapter.notifyDataSetChanged();
			// A count of 1 means only the header row exists, so the empty-list text is shown.
			if (mAdapter.getItemCount() == 1) {
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
		// The result message for the return code is shown only while CMChatList reports a
		// connection.
		if (CMChatList.getInstance().isConnected) {
			showCallbackMsg(nReturnCode);
		}
	}

	public boolean refreshList() {

		// The return value tells the caller whether a request was actually made; false means the
		// fragment is paused or has no view.
		if (isresume && getView() != null) {
			CMMyGroup.getInstance().requestGroupList();
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		isresume = false;
		super.onPause();
	}

	@Override
	protected void onSelected() {
	}

	@Override
	public void onApply(AdminMessage message) {

		if (getActivity() == null) {
			return;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// While this page is visible, the parent CMInteractiveFragment records it as the
			// current inner fragment.
			if (getParentFragment() != null && getParentFragment() instanceof CMInteractiveFragment) {
				((CMInteractiveFragment) getParentFragment()).currentInnerFragment = this;
			}
		}
	}

	@Override
	public void selectFirstOfList() {
		super.selectFirstOfList();
		if (mListView != null) {
			if (mAdapter.getItemCount() > 0) {
				mListView.smoothScrollToPosition(0);
			}
		}
	}
}
