/*
 * Shows one question with its answers and lets the user follow it, like answers, pick a best
 * answer and post an answer with an optional photo. Question data lives in mItem, which is taken
 * from the shared CMGlobal UI data or requested by ID. The fragment listens to mItem for question
 * info, answer submission and follow results. The answer list comes from mContenthandler, which
 * QADetailAdapter creates lazily and listens to for loads, likes and best-answer requests. The
 * header's composer, the picture picker callback and the photo pager result all share mPhoto; it
 * is cleared after each list reload and each answer result.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.business.CMQuestionDetail;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TAnswerItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CMQDetailFragment extends BaseFragment implements IMCommon.IMSimpleResultListener,
        BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener,
        GetPictureUtils.OnSelectPicFinishListener {
	/**
	 * Used only to format the counter under the answer box; nothing in this class truncates the
	 * text to this length.
	 */
	public static final int ANSWER_MAX_LENGTH=500;

	/**
	 * Row 0 is the question header, then an optional best-answer row, then the handler's answer
	 * list. The adapter is also every listener that mContenthandler reports to.
	 */
	public class QADetailAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements IMCommon.IMUpdateDataListener,
			IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener, XRecyclerView.IXListViewListener {
		public final static int VIEWTYPE_HEAD = 1;
		public final static int VIEWTYPE_BEST = 2;
		public final static int VIEWTYPE_FIRST = 3;
		public final static int VIEWTYPE_NORMAL = 4;
		
		/**
		 * The composer's initial visibility is set only on the first header bind after the handler
		 * exists, so later rebinds keep whatever the user toggled.
		 */
		boolean isFirst=true;
		
		/**
		 * Set by the fragment after a successful answer; the next header bind clears the text and
		 * the anonymity box, then resets the flag.
		 */
		boolean resertEdit=false;

		/**
		 * With no question there are 0 rows, and with no handler only the header. For example, 5
		 * listed answers with a best answer give 5 + 2 = 7 rows.
		 */
		@Override
		public int getItemCount() {
			if ((mItem == null) || (mItem.GetQuestion() == null))
				return 0;
			if (mContenthandler==null) return 1;
			else return mContenthandler.size() + (mContenthandler.HasAnswerFlag()?2:1);
		}

		/**
		 * Position 0 is the header, so it returns null. With a best answer, position 1 is a new
		 * TAnswerItem filled by GetHasFlagAnswerItem, and list rows are offset by 2, otherwise by
		 * 1. For example, with a best answer, position 3 maps to list index 1. Each list item is
		 * refreshed before it is returned.
		 */
		public TAnswerItem getItem(int position) {
			if (position == 0) return null;
			if ((position == 1)&&(mContenthandler.HasAnswerFlag())) {
				TAnswerItem item = new TAnswerItem();
				mContenthandler.GetHasFlagAnswerItem(item);
				return item;	
			} else{
				TAnswerItem item = mContenthandler.get(position - (mContenthandler.HasAnswerFlag()?2:1));
				mContenthandler.Refresh(item);
				return item;
			}
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * With a best answer: 1 is BEST, 2 is FIRST, 3 and up are NORMAL. Without one: 1 is FIRST,
		 * 2 and up are NORMAL. mContenthandler is non-null here for positions above 0, because
		 * getItemCount returns 1 while it is null.
		 */
		public int getItemViewType(int position) {
			if (position == 0)
				return VIEWTYPE_HEAD;
			else if ((position == 1)&&(mContenthandler.HasAnswerFlag())){
				return VIEWTYPE_BEST;
			}else if(mContenthandler.HasAnswerFlag()){
				if (position == 1)
					return VIEWTYPE_BEST;
				else if (position == 2)
					return VIEWTYPE_FIRST;
			}else if (position == 1)
				return VIEWTYPE_FIRST;
			return VIEWTYPE_NORMAL;
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Each type inflates its own layout; BEST, FIRST and NORMAL all bind through the same
			// ViewHolder class.
			if (viewType == VIEWTYPE_HEAD) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_questiondetail, viewGroup, false);
				return new ViewHeader(view);
			} else if (viewType== VIEWTYPE_BEST) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_qaanswer_best, viewGroup, false);
				return new ViewHolder(view);
			} else if (viewType== VIEWTYPE_FIRST) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_qaanswer_first, viewGroup, false);
				return new ViewHolder(view);
			} else {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_qaanswer, viewGroup, false);
				return new ViewHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder viewHolder, int position) {
			int Viewtype = getItemViewType(position);
			if (Viewtype == VIEWTYPE_HEAD) {
				ViewHeader myViewHolder = (ViewHeader) viewHolder;
				// The first three characters "img" are replaced by the reward icon, and the value
				// is colored from index 4 to 4 + its length. For example, a value of 20 gives "img
				// 20  question", with the icon over 0–3 and the color over 4–6.
				if (mItem.GetValue()>0){
					String value=String.valueOf(mItem.GetValue());
					 SpannableString spanSign = new SpannableString("img "+value+"  " + mItem.GetQuestion());
					 spanSign.setSpan(new ItemAdapter.MyIm(getActivity(),R.drawable.ic_rewardintegral),0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					 spanSign.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_important)), 4,value.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					myViewHolder.textQuestion.setText(spanSign);
				}else{
					myViewHolder.textQuestion.setText(mItem.GetQuestion());
				}
				
				
				// The image is shown only when the thumbnail URL is non-empty. The else branch
				// hides it because recycled holders may still be visible from an earlier bind.
				if((mItem.GetThumburl() != null)	&&(! mItem.GetThumburl().equals(""))){
					 myViewHolder.imageQa.setVisibility(View.VISIBLE);
					 myViewHolder.imageQa.setAspectRatio(1.0f);
					 ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mItem.GetThumburl()))
					         .setProgressiveRenderingEnabled(true)
					         .build();
					     AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					         .setImageRequest(request).setControllerListener(new CMChatFragment.MyControllerListener(myViewHolder.imageQa)).build();
					     myViewHolder.imageQa.setController(controller);
						
				}else{
					
					myViewHolder.imageQa.setVisibility(View.GONE);
				}
				
				// When the handler exists, its count replaces the stored one and is written back
				// into mItem with SetAnswercount and Update.
				if (mContenthandler == null)
					myViewHolder.textAnswerCount.setText(getString(R.string.answerda) + " " + mItem.GetAnswercount());
				else {
					int count = mContenthandler.GetAnswerCount();
					myViewHolder.textAnswerCount.setText(getString(R.string.answerda) + " " + count);
					mItem.SetAnswercount(count);
					mItem.Update();
				}
				 
				myViewHolder.textPv.setText(getString(R.string.qapv) + " " + mItem.GetPV());
				myViewHolder.textPubDate.setText(mItem.GetPubdate());
				
				// The follow box is hidden when the trimmed asker name equals the viewer's name.
				// It is re-enabled on every bind because its click disables it until the result
				// triggers a rebind.
				if (mItem.GetQuestioner_username().trim().equals(CMSettings.GetInstance().GetRealUsername().trim()))
					myViewHolder.checkAttention.setVisibility(View.GONE);
				else
					myViewHolder.checkAttention.setVisibility(View.VISIBLE);
				myViewHolder.checkAttention.setEnabled(true);
				myViewHolder.checkAttention.setChecked((mItem.GetAttention() == 1));
				myViewHolder.checkAttention.setText(myViewHolder.checkAttention.isChecked() ? R.string.qa_attention_checked : R.string.qa_attention_unchecked);
				
				// The composer starts open when there is no best answer yet, and collapsed
				// otherwise.
				if (isFirst&&(mContenthandler != null)) {
					if (!mContenthandler.HasAnswerFlag()) {
						myViewHolder.layoutAnswer.setVisibility(View.VISIBLE);
						myViewHolder.butAnswerToggle.setSelected(true);
					} else {
						myViewHolder.layoutAnswer.setVisibility(View.GONE);
						myViewHolder.butAnswerToggle.setSelected(false);
					}
					isFirst=false;
				}
				
				// Clearing the EditText fires its watcher, which disables the commit button and
				// updates the counter.
				if (resertEdit){
					myViewHolder.editAnswer.setText("");
					myViewHolder.checkAnoy.setChecked(false);
					resertEdit=false;
				}
				// Refreshed on every bind, because the TextWatcher only updates the counter when
				// the text changes.
				myViewHolder.textEditLength.setText(Html.fromHtml(getString(R.string.content_continue,Integer.valueOf(myViewHolder.editAnswer.length()),Integer.valueOf(ANSWER_MAX_LENGTH))));
				// The picked photo is previewed from a file URI, decoded at 160×160. The delete
				// button is visible only while a photo is held.
				if(mPhoto!=null){
					//显示图片
					 ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+mPhoto.getPath()))
					         .setProgressiveRenderingEnabled(true)
					         .setResizeOptions(new ResizeOptions(160, 160))
					         .build();
					     AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					         .setImageRequest(request).setControllerListener(new CMChatFragment.MyControllerListener(myViewHolder.butTakePic)).build();
					     myViewHolder.butTakePic.setController(controller);
					myViewHolder.butDelImage.setVisibility(View.VISIBLE);
				}else{
					myViewHolder.butTakePic.setImageResource(R.drawable.but_getpic);
					myViewHolder.butDelImage.setVisibility(View.GONE);
				}
				
				
				
				
			} else {
				ViewHolder myViewHolder = (ViewHolder) viewHolder;
				// The best row's item is rebuilt from the handler on each getItem call.
				if (Viewtype == VIEWTYPE_BEST) {
					TAnswerItem item = getItem(position);

					final String thumburl = item.GetThumburl();// 缩略图
					if (!TextUtils.isEmpty(item.GetThumburl())) {
						// 加载图片
						myViewHolder.qaimage.setVisibility(View.VISIBLE);
						myViewHolder.qaimage.setAspectRatio(1.0f);
						 ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumburl))
						         .setProgressiveRenderingEnabled(true)
						         .build();
						     AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						         .setImageRequest(request).setControllerListener(new CMChatFragment.MyControllerListener(myViewHolder.qaimage)).build();
						     myViewHolder.qaimage.setController(controller);
					} else {
						myViewHolder.qaimage.setVisibility(View.GONE);
					}

					// The clicked row's item is looked up again when the click happens, and its
					// full picture and thumbnail open in the image pager.
					myViewHolder.qaimage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final ImagePagerFragment pagerFragment = ImagePagerFragment.newInstanceReview(
									getItem(position).GetPic_url(), getItem(position).GetThumburl());
							final BaseActivity baseActivity = (BaseActivity) getActivity();
							baseActivity.PushFragmentToDetails(pagerFragment);
						}
					});

					myViewHolder.name.setText(item.GetAnswerer_fullname());
					myViewHolder.title.setText(item.GetAnswer());
					myViewHolder.pvbutton.setText(String.valueOf(item.GetPV()));
					if (item.GetIsliked() == 0)
						myViewHolder.pvbutton.setSelected(false);
					else
						myViewHolder.pvbutton.setSelected(true);

					myViewHolder.pubdate.setText(Utils.convertTimeRules(item.GetPubdate(),
							new WeakReference<>(getContext())));
					
					myViewHolder.qadetailtext.setText(getString(R.string.qarightansw));
					myViewHolder.qadetailtext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qaanswerbest, 0, 0, 0);
					// The best row never offers the set-best button.
					myViewHolder.button.setVisibility(View.GONE);
					myViewHolder.imageHead.setImageURI(Uri.parse(item.GetAnswerer_icon()),getActivity());
					
					// A selected button means the answer is already liked, so only a toast is
					// shown. Otherwise the best item is fetched again, the like is sent, and the
					// shown count becomes PV + 1 locally without waiting for the reply.
					myViewHolder.pvbutton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.isSelected()) {
								toastShow(R.string.commentlikdupli);
								return;
							}
							
							TAnswerItem item =new TAnswerItem();
							mContenthandler.GetHasFlagAnswerItem(item);
							mContenthandler.LikeAnswer(mQuestionID, item.GetID());
							((Button) v).setText(String.valueOf(item.GetPV() + 1));
							v.setSelected(true);
						}
					});

				} else {
					TAnswerItem item = getItem(position);

					final String thumburl = item.GetThumburl();// 缩略图

					if (TextUtils.isEmpty(item.GetThumburl())) {
						myViewHolder.qaimage.setVisibility(View.GONE);
					} else {
						myViewHolder.qaimage.setVisibility(View.VISIBLE);
						myViewHolder.qaimage.setAspectRatio(1.0f);
						 ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumburl))
						         .setProgressiveRenderingEnabled(true)
						         .build();
						     AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						         .setImageRequest(request).setControllerListener(new CMChatFragment.MyControllerListener(myViewHolder.qaimage)).build();
						     myViewHolder.qaimage.setController(controller);
					}
					
					myViewHolder.qaimage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							final ImagePagerFragment pagerFragment = ImagePagerFragment.newInstanceReview(
									getItem(position).GetPic_url(), getItem(position).GetThumburl());
							final BaseActivity baseActivity = (BaseActivity) getActivity();
							baseActivity.PushFragmentToDetails(pagerFragment);
						}
					});

					myViewHolder.pvbutton.setText(String.valueOf(item.GetPV()));
					// Answers already liked show as selected and disabled, so their click handler
					// is not reached.
					if (item.GetIsliked() == 0) {
						myViewHolder.pvbutton.setSelected(false);
						myViewHolder.pvbutton.setEnabled(true);
					} else {
						myViewHolder.pvbutton.setSelected(true);
						myViewHolder.pvbutton.setEnabled(false);
					}
					myViewHolder.imageHead.setImageURI(Uri.parse(item.GetAnswerer_icon()),getActivity());

					// The like is shown right away: the button is selected and its count raised
					// before the request is sent through the handler.
					myViewHolder.pvbutton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TAnswerItem item = getItem(position);
							if (v.isSelected()) {
								toastShow(R.string.commentlikdupli);
								return;
							}
							v.setSelected(true);
							((Button) v).setText(String.valueOf(item.GetPV() + 1));
							mContenthandler.LikeAnswer(mQuestionID, item.GetID());
						}
					});
					
					// The result arrives in the adapter's OnRequestFinish, which marks the
					// question resolved and reloads the detail on success.
					myViewHolder.button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TAnswerItem item = getItem(position);
							mContenthandler.SetBestAnswer(mQuestionID, item.GetID());
							mAdapter.notifyDataSetChanged();
						}
					});
					// Only the first list row carries the section icon and label.
					if (Viewtype == VIEWTYPE_FIRST)
						myViewHolder.qadetailtext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qaanswer, 0, 0, 0);

					// Once a best answer exists, no row offers the set-best button. Before that,
					// only the asker sees it, and on the asker's own answer only when the question
					// is anonymous.
					if (mContenthandler.HasAnswerFlag()) {
						if (Viewtype == VIEWTYPE_FIRST)
							myViewHolder.qadetailtext.setText(getString(R.string.qaother));
						myViewHolder.button.setVisibility(View.GONE);
					} else {
						if(!mItem.GetQuestioner_username().trim().equals(CMSettings.GetInstance().GetRealUsername().trim())){
							if (Viewtype == VIEWTYPE_FIRST)
								myViewHolder.qadetailtext.setText(getString(R.string.qaresult));
							myViewHolder.button.setVisibility(View.GONE);
						}else{
							if (Viewtype == VIEWTYPE_FIRST)
								myViewHolder.qadetailtext.setText(getString(R.string.qaresult));
							if(item.GetAnswerer_username().equals(CMSettings.GetInstance().GetRealUsername().trim())&&(!mItem.GetIsanonymity())){
								myViewHolder.button.setVisibility(View.GONE);
							}else{
								myViewHolder.button.setVisibility(View.VISIBLE);
							}
						}
						
					}
					
					myViewHolder.name.setText(item.GetAnswerer_fullname());
					myViewHolder.title.setText(item.GetAnswer().trim());
					myViewHolder.pubdate.setText(Utils.convertTimeRules(item.GetPubdate(),
							new WeakReference<>(getContext())));
				}
			}
		}

		/**
		 * Creates the handler on first use, with the adapter as its three listeners, then asks it
		 * for the question's detail. This runs on every pull-to-refresh.
		 */
		public void LoadData() {
			if (mContenthandler == null) {
				mContenthandler = new CMQuestionDetail(this, this, this);
			}
			mContenthandler.GetDetail(mQuestionID);
		}

		/**
		 * Ends the list's loading state and drops mPhoto, which also clears the composer preview
		 * on rebind. It then closes the wait dialog and rebinds. The getView check skips all of
		 * this after the view is destroyed.
		 */
		@Override
		public void OnUpdateDataFinish(int result) {
			if (getView() == null)
				return;
			mlistView.finishLoad(result);
			mPhoto=null;
			cancelWait();
			notifyDataSetChanged();
			showCallbackMsg(result);
		}

		/**
		 * Handles the handler's best-answer and like requests. Result 0 marks the question
		 * resolved, stores it and reloads. Result -14 shows the same duplicate-like toast the like
		 * buttons use.
		 */
		@Override
		public void OnRequestFinish(int result) {
			if (result == 0) {
				mItem.SetIsresolved(true);
				mItem.Update();
				mContenthandler.GetDetail(mQuestionID);
				notifyDataSetChanged();
			} else if (result == -14) {
				toastShow(R.string.commentlikdupli);
			}

		}

		/**
		 * Rebinds the rows so like state follows the handler's data.
		 */
		@Override
		public void OnRating(int taskid, int result) {
			if (getView() == null)
				return;
			notifyDataSetChanged();
			showCallbackMsg(result);
		}

		@Override
		public void onRefresh() {
			this.LoadData();
		}

		/**
		 * Asks the handler for the next page; hasMore reports more only while a handler exists and
		 * has not reached its end.
		 */
		@Override
		public void onLoadMore() {
			mContenthandler.RequestMore();
		}

		@Override
		public boolean hasMore() {
			return ((mContenthandler != null) && (!mContenthandler.IsEnd()));
		}

		@Override
		public void OnUpdateDataProgress(int progress) {

		}
	}

	/**
	 * Holds the header's views and wires the composer and header listeners once per created
	 * holder. The listeners read mItem and mPhoto from the fragment when clicked, not when wired.
	 */
	public class ViewHeader extends XRecyclerView.ViewHolder {
		TextView textQuestion;
		SimpleDraweeView imageQa;
		TextView textPv;
		TextView textAnswerCount;
		TextView textPubDate;
		CheckBox checkAttention;
		Button butAnswerToggle;
		LinearLayout layoutAnswer;
		EditText editAnswer;
		SimpleDraweeView butTakePic;
		ImageButton butDelImage;
		TextView textEditLength;
		CheckBox checkAnoy;
		Button butCommit;

		public ViewHeader(View v) {
			super(v);
			textQuestion = (TextView) v.findViewById(R.id.question);
			imageQa = (SimpleDraweeView) v.findViewById(R.id.detail_qaimage);
			textPv = (TextView) v.findViewById(R.id.detail_pv);
			textAnswerCount = (TextView) v.findViewById(R.id.answer);
			textPubDate = (TextView) v.findViewById(R.id.detail_pubdate);
			checkAttention = (CheckBox) v.findViewById(R.id.butAttention);
			butAnswerToggle = (Button) v.findViewById(R.id.qadeanswer);
			layoutAnswer = (LinearLayout) v.findViewById(R.id.myanswer_linear);
			editAnswer = (EditText) v.findViewById(R.id.edit);
			butTakePic = (SimpleDraweeView) v.findViewById(R.id.takepicture);
			butDelImage = (ImageButton) v.findViewById(R.id.btnDelete);
			textEditLength = (TextView) v.findViewById(R.id.edittext);
			checkAnoy = (CheckBox) v.findViewById(R.id.anonymity);
			butCommit = (Button) v.findViewById(R.id.commit);
			
			// Opens the question's full picture, with its thumbnail, in the image pager pushed
			// onto the details stack.
			imageQa.setOnClickListener(new View.OnClickListener() {  
				
				@Override
				public void onClick(View view) {
					final ImagePagerFragment pagerFragment = ImagePagerFragment.newInstanceReview(mItem.GetPic_url(), mItem.GetThumburl());
					final BaseActivity baseActivity = (BaseActivity) getActivity();
					baseActivity.PushFragmentToDetails(pagerFragment);
				}
			});

			// The selected state mirrors whether the composer panel is visible.
			butAnswerToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.isSelected()) {
						v.setSelected(false);
						layoutAnswer.setVisibility(View.GONE);
					} else {
						v.setSelected(true);
						layoutAnswer.setVisibility(View.VISIBLE);
					}
				}
			});

			// Sends the follow change through mItem and disables the box. The fragment's OnRating
			// rebinds the header, which enables it again.
			checkAttention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mItem.AttentionQuestion();
					v.setEnabled(false);
				}
			});

			// Commit is enabled for any non-empty text, including whitespace only; the click
			// handler rejects that case after trimming.
			editAnswer.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					if (s.length() == 0) {
						butCommit.setEnabled(false);
					} else
						butCommit.setEnabled(true);
					
					textEditLength.setText(Html.fromHtml(getString(R.string.content_continue,Integer.valueOf(s.length()),Integer.valueOf(ANSWER_MAX_LENGTH))));
				}
			});

			// The trimmed answer must be non-empty. The reply to AnswerQuestion arrives in the
			// fragment's OnRequestFinish.
			butCommit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String thefilepath = "";
					boolean isanony = checkAnoy.isChecked();
					final String answer = editAnswer.getText().toString().trim();
					if (answer.length() == 0) {
						toastShow(R.string.content_isempty);
						return;
					}
					
					// A photo flagged by isSuch is sent from its own path; otherwise a compressed
					// copy is sent. If compression throws, the path stays empty and the answer
					// goes out without an image.
					if (mPhoto!=null){
						if (mPhoto.isSuch()){
							thefilepath =  mPhoto.getPath();
						}else{
							try {
								thefilepath = ImageCaptureManager.compressPhoto(mPhoto.getPath());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				
					// The wait dialog opens only when the request was started, and cancelling it
					// cancels mItem's request.
					boolean isOk = mItem.AnswerQuestion(mQuestionID, isanony ? 1 : 0, answer,
							thefilepath);

					if (isOk)
						startWait(getString(R.string.sendcommenting), new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								mItem.Cancel();
							}
						});
				}
			});
			
			// Without a photo, this opens the album picker, which answers through selectPicFinish;
			// the picker helper is created once and reused. With a photo, the pager opens as a
			// dialog with request code 55, and its result returns to onFragmentResult.
			butTakePic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (mPhoto == null) {
					if (mGetPic==null) mGetPic = new GetPictureUtils(getActivity(), CMQDetailFragment.this);
							mGetPic.getPicWithAlbum(false);
						} else {
							
							ArrayList<Photo> imageUrls=new ArrayList<Photo>();
							imageUrls.add(mPhoto);
							ImagePagerFragment pagerFragment = ImagePagerFragment.newInstance(imageUrls, 0, 4);
							((BaseActivity) getActivity()).startDialogFragmentForResult(pagerFragment, 55,  CMQDetailFragment.this  );
						}
					}
			});
			
			// Only the shared photo and this header's preview are reset; no rebind is requested.
			butDelImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPhoto=null;
					butTakePic.setImageResource(R.drawable.but_getpic);
					v.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Shared by the best, first and normal answer rows; button is the set-best action and pvbutton
	 * shows the like count.
	 */
	public class ViewHolder extends XRecyclerView.ViewHolder {
		TextView name;
		SimpleDraweeView qaimage;
		TextView title;
		SimpleDraweeView imageHead;
		TextView qadetailtext;
		TextView pubdate;
		Button button;
		Button pvbutton;

		public ViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			qaimage = (SimpleDraweeView) view.findViewById(R.id.qaimage);
			title = (TextView) view.findViewById(R.id.title);
			imageHead = (SimpleDraweeView) view.findViewById(R.id.imageHead);
			qadetailtext = (TextView) view.findViewById(R.id.qadetailtext);
			pubdate = (TextView) view.findViewById(R.id.pubdate);
			button = (Button) view.findViewById(R.id.qadebest);
			pvbutton = (Button) view.findViewById(R.id.pv);
		}
	}

	private final static String ARGS_TRAIN_ID="ARGS_TRAIN_ID";
	/**
	 * Created in onActivityCreated and used both as the list adapter and as the list's refresh and
	 * load-more listener.
	 */
	private QADetailAdapter mAdapter = null;
	private XRecyclerView mlistView = null;
	private TQAItem mItem = null;
	private int count = 0;
	/**
	 * Stays null until the adapter's LoadData first runs, so code reached before a refresh must
	 * check it.
	 */
	private CMQuestionDetail mContenthandler = null;
	/**
	 * Starts from the arguments and is replaced by mItem's ID in updateUi.
	 */
	private String mQuestionID = null;
	/**
	 * A non-empty train ID hides the share menu; it is replaced by the item's train ID after
	 * question info loads.
	 */
	private String mTrainID = null;
	/**
	 * Rebuilt on each updateUi call; the share menu click reads whatever bundle is current.
	 */
	private Bundle sharebundle;
	private GetPictureUtils mGetPic=null;
	private Bitmap bitmap;

	public CMQDetailFragment() {
		super();
	}

	/**
	 * Only the question ID is stored, so mTrainID starts null and the share menu depends on the
	 * loaded item.
	 */
	public static CMQDetailFragment newInstance(String questionid) {
		CMQDetailFragment newFragment = new CMQDetailFragment();
		Bundle args = new Bundle();
		args.putString("questionid", questionid);
		newFragment.setArguments(args);
		return newFragment;
	}

	/**
	 * Also stores a train ID, which hides the share menu until question info replaces it.
	 */
	public static CMQDetailFragment newInstance(String questionid,String trainid) {
		CMQDetailFragment newFragment = new CMQDetailFragment();
		Bundle args = new Bundle();
		args.putString("questionid", questionid);
		args.putString(ARGS_TRAIN_ID, trainid);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_questiondetail, container, false);
	}

	/**
	 * The adapter has to exist before mItem is set up, because updateUi and the list refresh rely
	 * on it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLeftBack();
		mTrainID=  getArguments().getString(ARGS_TRAIN_ID);
		mQuestionID = getArguments().getString("questionid");
		mlistView = (XRecyclerView) getView().findViewById(R.id.recyclerView);
		mAdapter = new QADetailAdapter();
		mlistView.setmIXListViewListener(mAdapter);
		mlistView.setAdapter(mAdapter);

		// Reuses the question already held in the shared UI data; its details show at once without
		// a request.
		mItem = CMGlobal.getInstance().mQaUIData.item;

		if (mItem != null) {
			mItem.SetListener(this, this, this);
			updateUi();
			mAdapter.notifyDataSetChanged();
		} else {
			mItem = new TQAItem();
			mItem.SetID(mQuestionID);
			mItem.SetListener(this, this, this);
			// Posted to the list's queue, so the wait dialog and the info request run after this
			// method returns. The result comes back in OnUpdateDataFinish.
			mlistView.post(new Runnable() {
				@Override
				public void run() {
					CMQDetailFragment.this.startWait(getString(R.string.loading), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mItem.Cancel();
						}
					});
					mItem.RequestInfo();
				}
			});
		}
		
	}

	/**
	 * The adapter is detached and the list reference dropped, so callbacks arriving afterwards are
	 * stopped by their getView checks.
	 */
	public void onDestroyView() {
		if (mGetPic!=null) 
			mGetPic=null;
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		
		super.onDestroyView();

		// Pending handler work is cancelled after the view is gone.
		if (mContenthandler != null)
			mContenthandler.Cancel();
	}

	/**
	 * Handler requests are cancelled on every pause, not only on teardown.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mContenthandler != null)
			mContenthandler.Cancel();
	}

	/**
	 * Code 55 is the photo pager. The first returned photo is kept, and an empty or missing list
	 * clears the photo.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 55) {
			if (resultCode == Activity.RESULT_OK) {
				List<Photo> erawsPoints = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
				if (erawsPoints!=null&&erawsPoints.size()>0){
					mPhoto=erawsPoints.get(0);
				}else{
					mPhoto=null;
				}
				mAdapter.notifyDataSetChanged();
				
			}
		}
		
		// Code 1 reloads the detail through the handler.
		if (requestCode==1){
			if (resultCode==Activity.RESULT_OK){
				mContenthandler.GetDetail(mQuestionID);
			}
		}
	}

	/**
	 * Reports the follow change. On success, the toast depends on the new state: GetAttention 0
	 * means following was cancelled.
	 */
	@Override
	public void OnRating(int taskid, int result) {
		if (getView() == null)
			return;
		mAdapter.notifyDataSetChanged();
		if (result == 0) {
			mAdapter.notifyDataSetChanged();
			toastShow((mItem.GetAttention() == 0) ? R.string.forum_mypost_attention_cancel_success
					: R.string.forum_mypost_attention_success);
		} else
			showCallbackMsg(result);
	}

	/**
	 * Answer submission result. The wait dialog closes and the photo is dropped whatever the
	 * outcome. On failure, mItem's result data is shown with the message.
	 */
	@Override
	public void OnRequestFinish(int result) {
		if (getView() == null)
			return;
		cancelWait();
		mPhoto = null;
		mAdapter.notifyDataSetChanged();
		if (result == 0) {
			// The next header bind will clear the composer.
			mAdapter.resertEdit=true;
			onFragmentResult(5, Activity.RESULT_OK, null);
			mContenthandler.GetDetail(mQuestionID);
			toastShow(R.string.commit_success);
		}
		else
			showCallbackMsg(result, (mItem != null) ? mItem.Get_sResult_Data() : "");

	}

	/**
	 * Question info has loaded. The train ID from the item decides the share menu, and updateUi
	 * fills the screen.
	 */
	@Override
	public void OnUpdateDataFinish(int result) {
		if (getView() == null)
			return;
		cancelWait();
		if (result == 0) {
			mTrainID = mItem.GetTrainid();
			updateUi();
		}
		showCallbackMsg(result);
	}

	// 更新ui控件
	private void updateUi() {
		if (mItem != null){
			 // parseBoolean yields true only for the text "true" in any case, so a missing
			 // property keeps the menu off.
			 boolean hasInvi=Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
			if(hasInvi&&TextUtils.isEmpty(mTrainID)){
				setMenu(R.menu.menu_share);
				setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						CMInteractiveFragment fragment=CMInteractiveFragment.newInstance(1,sharebundle);
						((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
						return true;
					}
				});
			}else{
				setMenu(0);
			}
			sharebundle=new Bundle();
			 sharebundle.putString("qaimage",  mItem.GetThumburl());
			 sharebundle.putString("qaimagetwo", mItem.GetPic_url());
			 sharebundle.putString("questionid", mItem.GetID());
			 sharebundle.putString("questioner", mItem.GetQuestioner_username());
			 sharebundle.putString("icon", mItem.GetQuestioner_icon());
			 String[] cutFromFullName = Utils.cutFromFullName(mItem.GetQuestioner_fullname());
			 sharebundle.putString("name", cutFromFullName[0]);
			 sharebundle.putString("question", mItem.GetQuestion());
			 sharebundle.putInt("pv", mItem.GetPV());
			 sharebundle.putInt("count", mItem.GetAnswercount());
			 sharebundle.putInt("value", mItem.GetValue());
			 sharebundle.putString("pubdate", mItem.GetPubdate());
			 sharebundle.putInt("attention", mItem.GetAttention());
			 sharebundle.putString("category", mItem.GetQcategorytitle());
			 sharebundle.putBoolean("isanony", mItem.GetIsanonymity());
         mQuestionID = mItem.GetID();
			// For anonymous questions, the asker's name in the share bundle is replaced by the
			// anonymous label.
			if (mItem.GetIsanonymity()) {
				sharebundle.putString("name", getString(R.string.anonymit));
			}
			// The title and the answer load need an asker name. The refresh is posted only while
			// the adapter has at most the header row, meaning answers are not loaded yet.
			if ((mItem.GetQuestioner_username() != null) && (!mItem.GetQuestioner_username().equals(""))) {
				if (mItem.GetQuestioner_username().trim().equals(CMSettings.GetInstance().GetRealUsername().trim()))
					setTitle(getString(R.string.qadetail_my));
				else
					setTitle(getString(R.string.qadetail,
							Utils.cutFromFullName(mItem.GetQuestioner_fullname())[0]));
				// Runs after the current layout pass, when getItemCount reflects mItem and the
				// handler state.
				mlistView.post(new Runnable() {
					public void run() {
						if (mAdapter.getItemCount() <= 1)
							mlistView.refreshData();
					}
				});
			}

		}
	}
	
	/**
	 * The photo attached to the answer being written. It is set by the picker or pager result and
	 * cleared by delete, by a list reload and by an answer result.
	 */
	Photo mPhoto=null;
	/**
	 * The request code is ignored; any finished pick replaces the current photo and rebinds the
	 * header preview.
	 */
	@Override
	public void selectPicFinish(int requestCode, Photo photo) {
		mPhoto=photo;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnUpdateDataProgress(int progress) {
		
	}


}
