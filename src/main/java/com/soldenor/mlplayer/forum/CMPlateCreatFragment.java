/*
 * Hosts a form for creating or editing a forum plate: title, description, one icon image, a
 * visibility range and anonymity and public switches. newInstance stores a type and an id in the
 * arguments, which onCreate reads back. onActivityCreated wires the commit menu, builds the
 * CMPlateContentList and registers this fragment as both of its listeners. In edit mode it
 * requests the plate's detail, and OnUpdateDataFinish then copies the first item into the form.
 * The commit action sends the form through creatOrEditPlate, and OnRequestFinish closes the wait
 * dialog and, on result 0, closes the screen.
 */
package com.soldenor.mlplayer.forum;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMPlateContentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPlateContentItem;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CMPlateCreatFragment extends BaseFragment implements GetPictureUtils.OnSelectPicFinishListener,IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener{

	/**
	 * onActivityCreated compares mType with these: CREAT selects the create title and any other
	 * value the edit title, while EDIT with a non-empty id also loads the existing plate.
	 */
	public static final String CREAT = "creat";
	public static final String EDIT = "edit";
	public static final int REQUEST_TO_PHOTOPICK = 14;
	/**
	 * Sent as the visibility argument on commit and compared with the loaded item's visible range.
	 */
	private static final String DEPARTMENT = "department";
	private static final String COMPANY = "company";
	private static final String ANONMOUS = "1";
	private static final String NONANONMOUS = "0";
	private static final String ISPUBLIC = "1";
	private static final String ISNOPUBLIC = "0";
	EditText editTitle;
	EditText editDesc;

	TextView textEditCount;

	SimpleDraweeView icon;
	RelativeLayout iconlayout;
	
	Button btnCate;
	SwitchCompat anonymity;
	SwitchCompat ispublic;
	
	/**
	 * Visibility range sent on commit; it starts as COMPANY and is changed only by updateUI and
	 * the bottom sheet rows, not by the ispublic switch.
	 */
	String isVisiable = COMPANY;
	
	CMPlateContentList mPlateList;
	
	/**
	 * Empty defaults keep the equals calls in onActivityCreated from failing when no arguments
	 * were set.
	 */
	String mType = "";
	
	String mID = "";
	
	/**
	 * Passed as the first argument to both RequestDetailById and creatOrEditPlate.
	 */
	String mFlag = "forum";
	/**
	 * Holds at most one photo because showSelectphoto clears it before adding; onActivityCreated
	 * replaces the null with an empty list.
	 */
	List<Photo> photos = null;
	
	private GetPictureUtils mGetPic = null;

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iconlayout:
				// Built lazily on the first tap; the picked photo comes back through
				// selectPicFinish because this fragment is passed as the listener.
				if (mGetPic == null)
					mGetPic = new GetPictureUtils(getActivity(), CMPlateCreatFragment.this);

				mGetPic.getPicWithAlbum(true);
				break;
			}
		}
	};

	/**
	 * Sets an empty id, so in edit mode onActivityCreated skips the detail request.
	 */
	public static CMPlateCreatFragment newInstance(String type) {

		CMPlateCreatFragment fragment = new CMPlateCreatFragment();

		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("id", "");

		fragment.setArguments(bundle);

		return fragment;
	}

	public static CMPlateCreatFragment newInstance(String id, String type) {

		CMPlateCreatFragment fragment = new CMPlateCreatFragment();

		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("id", id);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getArguments();

		if (data != null) {
			mID = data.getString("id", "");
			mType = data.getString("type", "");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_dealsquare, container, false);

		editTitle = (EditText) v.findViewById(R.id.editTitle);
		editDesc = (EditText) v.findViewById(R.id.editDesc);
		textEditCount = (TextView) v.findViewById(R.id.textEditCount);
		
		iconlayout = (RelativeLayout) v.findViewById(R.id.iconlayout);
		iconlayout.setOnClickListener(mListener);
		
		icon = (SimpleDraweeView) v.findViewById(R.id.icon);
		// Stays hidden until a photo is picked or the loaded plate has an image.
		icon.setVisibility(View.INVISIBLE);
		
		btnCate = (Button) v.findViewById(R.id.btnCate);
		
		anonymity = (SwitchCompat) v.findViewById(R.id.anonymity);
		ispublic = (SwitchCompat) v.findViewById(R.id.ispublic);	
		// The listener is attached before setChecked(true), so if the switch starts unchecked the
		// change fires it and btnCate shows the company label.
		ispublic.setOnCheckedChangeListener(changeListener);
		ispublic.setChecked(true);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLeftBack();

		setTitle(mType.equals(CREAT)? getString(R.string.category_square_create_title)
				: getString(R.string.category_square_edit));

		setMenu(R.menu.menu_commit);

		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Both fields lose the keyboard before validation, whether or not the commit goes
				// ahead.
				CMGlobal.HideIME(getActivity(), editTitle);
				CMGlobal.HideIME(getActivity(), editDesc);

				String title = editTitle.getText().toString().trim();
				String desc = editDesc.getText().toString().trim();
				String visiable = isVisiable;
				String anonm = anonymity.isChecked()?"1":"0";
				String ispub = ispublic.isChecked()?"1":"0";
				
				// Empty title is checked before empty description; returning true consumes the
				// click without sending anything.
				if(TextUtils.isEmpty(title)){
					toastShow(R.string.forum_title_empty);
					return true;
				}
				
				if (TextUtils.isEmpty(desc)) {
					toastShow(getString(R.string.forum_desc_not_empty));
					return true;
				}
				// Clearing first stops an image or fields from an earlier attempt from being sent
				// again with this one.
				mPlateList.ClearFormData();
				startWait(getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the wait dialog also cancels the pending request.
						mPlateList.Cancel();
					}
				});
	
				// Only the first photo is attached; showSelectphoto never stores more than one.
				if(photos!=null&&photos.size()!=0){
					mPlateList.AddImage(photos.get(0).getPath());
				}
				
				// One call serves both modes; in create mode mID is the empty string.
				mPlateList.creatOrEditPlate(mID,mFlag,title,desc,visiable,anonm,ispub);
				
				return true;
			}
		});
		
		photos = new ArrayList<>();

		// An existing list is kept, while SetListener below re-registers this fragment in either
		// case.
		if (mPlateList == null) {
			mPlateList = new CMPlateContentList();
		}

		mPlateList.SetListener(this, this);

		// The detail result arrives in OnUpdateDataFinish, which fills the form through updateUI.
		if (mType.equals(EDIT) && !TextUtils.isEmpty(mID)) {
			mPlateList.RequestDetailById(mFlag,mID);
		}
	}

	private void updateUI(){
		// Reads item 0, so it must run only after a successful detail request has filled the list.
		TPlateContentItem item = mPlateList.get(0);
		
		editTitle.setText(item.GetTitle());
		editDesc.setText(item.GetDesc());
		
		if(TextUtils.isEmpty(item.GetImage())){
			icon.setVisibility(View.GONE);
		}else{
			icon.setVisibility(View.VISIBLE);
			icon.setImageURI(item.GetImage());
		}
		
		// Any range other than DEPARTMENT, including an unknown one, is treated as COMPANY.
		if(item.GetVisibleRange().equals(DEPARTMENT)){
			isVisiable = DEPARTMENT;
			btnCate.setText(getString(R.string.category_creat_depart));
		}else{
			isVisiable = COMPANY;
			btnCate.setText(getString(R.string.category_creat_company));
		}
		
		// If this changes the switch state, changeListener fires and replaces the btnCate label
		// just set; isVisiable keeps its value.
		ispublic.setChecked(item.GetIsPublic());
		anonymity.setChecked(item.GetAllowAnonymty());
	}
	
	private void showSelectphoto(Photo photo) {

		String path;
		// When isSuch() is true the path is used unchanged; otherwise a compressed copy is made,
		// and on IOException the method toasts and returns, keeping the previous selection and
		// preview.
		if (photo.isSuch())
			path = photo.getPath();
		else {
			try {
				path = ImageCaptureManager.compressPhoto(photo.getPath());
			} catch (IOException e) {
				e.printStackTrace();
				toastShow(R.string.getpic_error);
				return;
			}
		}

		icon.setVisibility(View.VISIBLE);

		Uri uri = Uri.fromFile(new File(path));

		// Decoding at 160 by 160 keeps the preview bitmap small no matter how large the source
		// photo is.
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(uri)
				.setProgressiveRenderingEnabled(true)
				.setResizeOptions(new ResizeOptions(160, 160)).build();

		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setControllerListener(new CMChatFragment.MyControllerListener(icon)).build();

		icon.setController(controller);
		
		// Replaces any earlier pick, so commit always uploads the latest one.
		photos.clear();
		photos.add(photo);
	}

	/**
	 * Changes only the btnCate label; the value sent on commit stays in isVisiable.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				btnCate.setText(getString(R.string.category_creat_company));
			}else{
				btnCate.setText(getString(R.string.category_creat_depart));
			}
		}
	};

	private BottomSheetDialogCustom sheetDialog = null;
	private DialogUtils.BottomSheetAdapter bottomSheetAdapter = null;
	
	DialogUtils.BottomBindViewCallBack callBack = null;
	
	/**
	 * These string resource ids act as both the row labels and the keys the bottom sheet's click
	 * and bind code switch on.
	 */
	int[] uploadStrIds = new int[] {
			R.string.category_creat_depart,
			R.string.category_creat_company
	};

	/**
	 * The adapter and its callbacks are built on the first call only, but a new dialog around that
	 * adapter is created on every call.
	 */
	private void showBottomSheetDialog(final Context context) {
		if (sheetDialog == null) {
			XRecyclerView.OnItemClickListener itemClickListener = new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Adapter items are the resource ids from uploadStrIds, so the cases compare
					// resource ids, not positions.
					int id = bottomSheetAdapter.getItem(position);
					switch (id) {

					case R.string.category_creat_company:
						isVisiable = COMPANY;
								btnCate.setText(getString(R.string.category_creat_company));
						break;

					case R.string.category_creat_depart:
						isVisiable = DEPARTMENT;
								btnCate.setText(getString(R.string.category_creat_depart));
						break;
					}

					// Any row tap closes the sheet, even for an id neither case matches.
					sheetDialog.dismiss();
				}
			};
			callBack = new DialogUtils.BottomBindViewCallBack(){
				public void onBindViewHolder(DialogUtils.BottomSheetHolder holder,int position){
					// Every row is first shown unselected, so no current choice is highlighted.
					holder.btn.setSelected(false);
					int id = bottomSheetAdapter.getItem(position);
						switch (id) {
						case R.string.category_creat_company:
							holder.btn.setText(R.string.category_creat_company);
							break;

						case R.string.category_creat_depart:
							holder.btn.setText(R.string.category_creat_depart);
							break;
						}
				}
			};
			bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context,
					itemClickListener,
					uploadStrIds, callBack);
		}

		sheetDialog = DialogUtils.createBottomSheetDialogWithTitle(context,
				bottomSheetAdapter, getString(R.string.category_creat_company_depart_title));

		bottomSheetAdapter.updateStrId(uploadStrIds);

		sheetDialog.show();
	}

	@Override
	public void OnUpdateDataProgress(int progress) {
		
	}

	@Override
	public void OnRequestFinish(int result) {
		// A null view means the view was destroyed, so the method returns before touching any
		// widget.
		if(getView() == null)
			return;
		
		cancelWait();
		
		// Result 0 counts as success; showCallbackMsg still runs for every result, including after
		// finish().
		if(result == 0){
			toastShow(R.string.success_creat);
			finish();
		}
		
		showCallbackMsg(result);
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		if(getView() == null)
			return;

		cancelWait();

		// The form is filled only on success; on failure its fields keep their current values.
		if(result == 0){
			updateUI();
		}

		showCallbackMsg(result);
	}
	
	@Override
	public void onDestroyView() {

		// Drops the picker reference; the next tap after the view is rebuilt creates a new one.
		if (mGetPic != null)
			mGetPic = null;

		super.onDestroyView();
	}

	@Override
	public void selectPicFinish(int index, Photo photo) {
		showSelectphoto(photo);
	}
}
