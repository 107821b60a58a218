/*
 * Shows one forum post passed in the intent under the key "post", with a header view above a list
 * of comments. onCreate finds the views, then initData reads the post, records the read and fills
 * the header. It then either asks for storage permission or renders the content and loads comments
 * at once; bindListeners runs last. Poll, praise and read state live in local database records
 * keyed by the post objectId, while counts change on the server through AVObject saves. Child
 * screens for writing and opening comments report back through onActivityResult, which keeps the
 * adapter and the reply count in step.
 */
package com.quavatra.forum.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quavatra.answer.LoginGuide;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.listener.ImageLoadListener;
import com.quavatra.base.listener.LoadCallback;
import com.quavatra.base.listener.LoginListener;
import com.quavatra.base.listener.OnPageChangeListener;
import com.quavatra.base.util.AsyncLoader;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.base.util.PathManager;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.permission.PermissionsActivity;
import com.quavatra.base.permission.PermissionsChecker;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.forum.R;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.comment.CommentAdapter;
import com.quavatra.forum.db.PraiseRecord;
import com.quavatra.forum.db.ReadRecord;
import com.quavatra.forum.db.VoteRecord;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.model.VoteModel;
import com.quavatra.forum.query.ForumRepository;
import com.quavatra.forum.query.ImageUrlHelper;
import com.quavatra.forum.span.ClickableMovementMethod;
import com.quavatra.forum.span.DrawableSpan;
import com.quavatra.forum.util.RichTextHelper;
import com.quavatra.forum.view.MyScrollLayout;
import com.umeng.analytics.MobclickAgent;
import com.zhy.changeskin.SkinManager;

import app.phonebind.CurrentUserChecker;
import app.phonebind.ImageOptions;
import app.phonebind.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PostDetailActivity extends BaseSwipeBackActivity implements OnItemClickListener, ImageLoadListener, LoadCallback, LoginListener {
	/**
	 * Set as topLayout's tag while a fade-out runs, so the scroll handler does not start a second
	 * fade-out; the tag is cleared when that animation ends.
	 */
	private Object fadeOutMarker = new Object();
	private PostModel post;
	private RelativeLayout topLayout;
	private ImageView topIcon;
	private TextView titleView;
	private ImageView backButton;
	private ListView listView;
	private LinearLayout voteLayout;
	private View headerView;
	private ImageView userIcon;
	private TextView usernameView;
	private TextView contentView;
	private TextView dateView;
	private TextView commentCountView;
	private TextView praiseCountView;
	private ImageView praiseIcon;
	private LinearLayout praiseLayout;
	private CommentAdapter commentAdapter;
	private TextView deleteView;
	private Dialog noticeDialog;
	private PermissionsChecker permissionHelper;
	private TextView commentInput;
	/**
	 * Vote rows added by showVotes when no vote is recorded yet; the click handler recolors them
	 * by list position and expects each position to match the row's tag index.
	 */
	private ArrayList<View> voteViews = new ArrayList<View>();
	/**
	 * Index into post.votes of the option picked before submitting; -1 means nothing is picked,
	 * and a submit tap is then ignored.
	 */
	private int chosenIndex = -1;
	/**
	 * Passed unchanged to ForumRepository.loadReplies; nothing here changes it from 0.
	 */
	private int sortMode = 0;
    private String action = "";
	private String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private ClickHandler clickListener = new ClickHandler();
	/**
	 * Shared by every vote row and by the submit button. The two are told apart by type: the
	 * submit button built in showVotes is a plain TextView, and the rows are inflated layouts.
	 */
	private View.OnClickListener voteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!(v instanceof TextView)){ // 点击投票项目
				// The row's tag is its index into post.votes, set in showVotes.
				chosenIndex = (Integer) v.getTag();
				for(int i=0; i<voteViews.size(); i++){
					TextView tv = (TextView) voteViews.get(i).findViewById(R.id.content);
					View choseBg = voteViews.get(i).findViewById(R.id.choose);
					if(i == chosenIndex){
						tv.setTextColor(getResources().getColor(R.color.title_bg_color));
						choseBg.setBackgroundResource(R.drawable.vote_choose);
					}else{
						tv.setTextColor(Color.DKGRAY);
						choseBg.setBackgroundResource(R.drawable.vote_unchoose);
					}
				}
			}else{
				if(chosenIndex == -1){
					return;
				}
				// Rows exist only after loadVotes filled post.votes, so chosenIndex is a valid
				// index here.
				final VoteModel selectedVote = post.votes.get(chosenIndex);
				final View submitView = v;
				// Disabled to block repeat submissions while the increment is in flight; it is
				// enabled again only on failure.
				submitView.setEnabled(false);
				ForumRepository.incrementVote(selectedVote, new SaveCallback() {
					
					@Override
					public void done(AVException e) {
						if(e != null){
							submitView.setEnabled(true);
						}
						if(e == null){
							EventBus.getDefault().post(new EventMessage(1009));
							// value is the vote count of an option. It is bumped
							// locally only after the server increment succeeds.
							selectedVote.value++;
							// Saving a VoteRecord for this post makes findVoteRecord return it, so
							// the showVotes call below draws the results view instead of the
							// choice rows.
							VoteRecord record = new VoteRecord();
                            record.uuid = post.objectId;
							record.index = chosenIndex;
							DatabaseManager.save(record);
							showVotes();
							// Hands the updated post back to the caller so its copy can show the
							// new count.
							Intent intent = new Intent();
							intent.putExtra("post", post);
							setResult(RESULT_OK, intent);
						}						
					}
				});
				
			}
		}
	};
	/**
	 * Set while a page request is in flight, so scroll events that fire meanwhile do not start a
	 * second request.
	 */
	private boolean loading = false;
	/**
	 * Set once a page comes back shorter than pageSize; after that loadComments returns at once.
	 */
	private boolean noMore = false;
	/**
	 * Creation time of the last comment fetched, used as the paging cursor; null means the first
	 * page has not arrived yet.
	 */
	private Date lastDate = null;
	/**
	 * A page of exactly this many results means more may follow.
	 */
	private int pageSize = 10;
	/**
	 * Views of the full-screen image viewer; showImageDialog replaces all of them each time it
	 * runs.
	 */
	private RelativeLayout dialogLayout;
	private TextView pageIndicator;
	private MyScrollLayout scrollLayout;
	private Dialog fullScreenDialog;


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the PermissionsActivity launch from showPermissionDialog. Once granted, the
		// storage root is set up and then content and comments load, the same two steps initData
		// runs when the permission was already held.
		if (requestCode == 0 && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
			PathManager.getInstance().initRootDir("quavatra/" + this.getPackageName());
			renderContent();
			loadComments();
		} else if (requestCode == 20002 && resultCode == RESULT_OK) {
			String commentId = data.getExtras().getString("objectId");
			commentAdapter.removeCommentById(commentId);
			commentAdapter.notifyDataSetChanged();
			post.replyCount--;
			commentCountView.setText("" + post.replyCount);
		}else if(requestCode == 20003 && resultCode == RESULT_OK && data!= null){
			CommentModel newComment = data.getParcelableExtra("comment");
			commentAdapter.addComment(newComment);
			listView.setSelection(1);
			commentAdapter.notifyDataSetChanged();
			post.replyCount++;
			commentCountView.setText("" + post.replyCount);
		}
	}
	
	/**
	 * Must run after findViews and initData, since it attaches to the views found there.
	 */
	private void bindListeners(){
		backButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(this);
		userIcon.setOnClickListener(clickListener);
		usernameView.setOnClickListener(clickListener);
		praiseLayout.setOnClickListener(clickListener);
		topLayout.setOnClickListener(clickListener);
		commentInput.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires whenever the last row is on screen; loadComments itself skips the call
				// while a page is loading or after the last page.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadComments();
				}
				int[] userLoc = new int[2];
				int[] listLoc = new int[2];
				userIcon.getLocationOnScreen(userLoc);
				listView.getLocationOnScreen(listLoc);
				// The header counts as scrolled away once the avatar sits more than 30dp above the
				// list's top edge; the compact top bar then shows the author instead.
				userLoc[1] += DensityUtil.dip2px(30);
				if (userLoc[1] < listLoc[1]) {
					// A fade-in only starts from GONE, so a bar that is already shown is not
					// animated again.
					if (topLayout.getVisibility() == View.GONE) {
						topLayout.setVisibility(View.VISIBLE);
						AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
						fadeIn.setDuration(200);
						topLayout.startAnimation(fadeIn);
					}
				}else {
					// A null tag means no fade-out is running; without this check every scroll
					// event would restart the animation.
					if (topLayout.getVisibility() == View.VISIBLE && topLayout.getTag() == null) {
						AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
						fadeOut.setDuration(200);
						topLayout.startAnimation(fadeOut);
						topLayout.setTag(fadeOutMarker);
						fadeOut.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// The bar is hidden only when the animation ends, and the tag is
								// cleared so a later fade-out can start.
								topLayout.setVisibility(View.GONE);
								topLayout.setTag(null);
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Builds one page for the image viewer that shows the span's drawable, scaled to fit inside
	 * the page.
	 */
	private ImageView createSpanImage(ImageSpan span){
		ImageView imageView = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setImageDrawable(span.getDrawable());
		return imageView;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        MobclickAgent.onEvent(this, "post_detail");
        findViews();
        initData();
        bindListeners();
    }
	
	private void initData(){
		post = this.getIntent().getExtras().getParcelable("post");

		// A line break before each img tag and after each self-closing tag puts every image on its
		// own line in the rendered text.
		post.content = post.content.replaceAll("<img", "\n<img");
		post.content = post.content.replaceAll("/>", "/>\n");
		// The header is added before setAdapter and takes list position 0, which is why
		// onItemClick subtracts one.
		listView.addHeaderView(headerView);
		listView.setAdapter(commentAdapter = new CommentAdapter());
		ReadRecord readRecord = new ReadRecord();
		// The post objectId is the record key here and in the praise and vote records,
		// so all three look up the same post by it.
		readRecord.uuid = post.objectId;
		HashMap<String, Object> where = new HashMap<String, Object>();
		where.put("uuid", readRecord.uuid);
		// Marks the post as read, with the record matched on its uuid.
		DatabaseManager.saveOrUpdate(readRecord, where);

        // Praise UI shows only when the remote config value is exactly "0". The display of the like
        // count never goes below 0.
        if ("0".equals(MoneyFormat.getConfig("show_praise"))){
            praiseLayout.setVisibility(View.VISIBLE);
            praiseCountView.setText("" + Math.max(post.likeCount, 0));
            if (isPraised(post.objectId)) {
                praiseIcon.setImageResource(R.drawable.icon_praise_click);
            } else {
                praiseIcon.setImageResource(R.drawable.icon_praise_unclick);
            }
        }else {
            praiseLayout.setVisibility(View.GONE);
        }

		if(AVUser.getCurrentUser() != null){
			AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {

				@Override
				public void done(AVObject object, AVException e) {
					
				}
			}); 
		}
		// Only the post's author gets the delete control made visible.
		if (CurrentUserChecker.isCurrentUser(post.author)) {
			deleteView.setVisibility(View.VISIBLE);
		}
		loadVotes();
		loadAuthorInfo();
		dateView.setText(DateUtils.formatTime(post.createTime));
        commentCountView.setText(post.replyCount + "");
		permissionHelper = new PermissionsChecker(this);
		// Without storage permission, content and comments wait until onActivityResult sees
		// request 0 granted; declining in the dialog closes the screen.
		if (permissionHelper.lacksPermissions(permissions)) {
			showPermissionDialog();
		} else {
			renderContent();
			loadComments();
		}		
	}
	
	private void findViews() {
		backButton = (ImageView) findViewById(R.id.imgBack);
		listView = (ListView) findViewById(R.id.scrollView);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		topIcon = (ImageView) findViewById(R.id.topicon);
		titleView = (TextView) findViewById(R.id.tvTitle);
		commentInput = (TextView) findViewById(R.id.edittext);

		// Inflated with no parent because initData adds it to the list as a header rather than to
		// a layout.
		headerView = getLayoutInflater().inflate(R.layout.post_detail_content_header, null);
		userIcon = (ImageView) headerView.findViewById(R.id.user_icon);
		voteLayout = (LinearLayout) headerView.findViewById(R.id.voteLayout);
		contentView = (TextView) headerView.findViewById(R.id.content);
		dateView = (TextView) headerView.findViewById(R.id.date);
		commentCountView = (TextView) headerView
				.findViewById(R.id.commentCount);
		praiseCountView = (TextView) headerView.findViewById(R.id.praiseCount);
		praiseIcon = (ImageView) headerView.findViewById(R.id.imgPraise);
		praiseLayout = (LinearLayout) headerView
				.findViewById(R.id.layoutPraise);
		deleteView = (TextView) headerView.findViewById(R.id.delete);
		usernameView = (TextView) headerView.findViewById(R.id.username);
	}

	/**
	 * Rebuilds the full-screen viewer for the given text: a black paged MyScrollLayout with one
	 * page per DrawableSpan, plus save, back and page-counter overlays. renderContent calls this,
	 * and the dialog's dismiss listener calls renderContent again, so each close rebuilds both the
	 * text and a fresh viewer.
	 */
	private void showImageDialog(SpannableString ss) {
		fullScreenDialog = new Dialog(PostDetailActivity.this,
				R.style.FullHeightDialog);
		fullScreenDialog.setCanceledOnTouchOutside(true);
		dialogLayout = new RelativeLayout(PostDetailActivity.this);
		scrollLayout = new MyScrollLayout(PostDetailActivity.this);
		dialogLayout.addView(scrollLayout);
		scrollLayout.setBackgroundColor(Color.BLACK);
		
		TextView saveView = new TextView(PostDetailActivity.this);
		saveView.setText("保存");
		saveView.setTextColor(Color.WHITE);
		saveView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		int saveViewPadding = DensityUtil.dip2px(10);
		saveView.setPadding(saveViewPadding,
				saveViewPadding / 3, saveViewPadding, saveViewPadding / 3);
		saveView.setBackgroundResource(R.drawable.bg_gray_corner_solid);
		RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		saveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		saveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		int saveViewMargins = DensityUtil.dip2px(10) * 2;
		saveParams.setMargins(0, 0, saveViewMargins, saveViewMargins);
		dialogLayout.addView(saveView, saveParams);
		saveView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Spans are read from the text shown now rather than from ss, and the current page
				// index picks one, since pages were added in span order.
				SpannableString ss = (SpannableString) contentView.getText();
				DrawableSpan[] spans = ss.getSpans(0, ss.length(), DrawableSpan.class);
				BitmapDrawable drawable = (BitmapDrawable) spans[scrollLayout.getCurrentScreen()].getDrawable();
				// saveImage returns null on failure, and that null is logged as it is.
				Logger.e("图片已经保存至：" + PostDetailActivity.this.saveImage(drawable, System.currentTimeMillis() + ".jpg"));
			}
		});
		
		
		ImageView backView = new ImageView(PostDetailActivity.this);
		backView.setImageResource(R.drawable.back);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(30), DensityUtil.dip2px(30));
		// Placed top-left, using the same margin size as the save button at bottom-right.
		backParams.setMargins(saveViewMargins, saveViewMargins, 0, 0);
		dialogLayout.addView(backView, backParams);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fullScreenDialog.dismiss();
			}
		});
		pageIndicator = new TextView(PostDetailActivity.this);
		pageIndicator.setTextColor(Color.WHITE);
		pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		int padding = DensityUtil.dip2px(10);
		pageIndicator.setPadding(padding, padding / 3, padding, padding / 3);
		pageIndicator.setBackgroundResource(R.drawable.bg_gray_corner_solid);
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		int margin = DensityUtil.dip2px(10) * 2;
		indicatorParams.setMargins(margin, 0, 0, margin);
		dialogLayout.addView(pageIndicator, indicatorParams);
		// Pages are shown numbered from 1: page index 2 of 5 reads "3/5".
		scrollLayout.setScreenChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageChanged(int current) {
				pageIndicator.setText((current + 1) + "/"
						+ scrollLayout.getChildCount());
			}
		});
		fullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				renderContent();
			}
		});
		DrawableSpan[] imageSpans = ss.getSpans(0, ss.length(),
				DrawableSpan.class);
		// Pages follow span order, so an image index from a tap in the text selects the same image
		// here.
		for (int i = 0; i < imageSpans.length; i++) {
			ImageView imageView = createSpanImage(imageSpans[i]);
			RelativeLayout page = new RelativeLayout(PostDetailActivity.this);
			page.addView(imageView);
			scrollLayout.addView(page);
			// A tap anywhere on a page closes the viewer, as the back button does.
			page.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					fullScreenDialog.dismiss();
				}
			});
		}
	}

    /**
     * A post counts as praised when at least one PraiseRecord row carries its objectId; a database
     * error reads as not praised.
     */
    private boolean isPraised(String uuid) {
        try {
            long count = DatabaseManager.queryBuilder(PraiseRecord.class).where().eq("uuid", uuid).countOf();
            if (count > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Votes are fetched only for posts whose hasVote flag is set; otherwise the vote area stays
	 * hidden. Results arrive in reverse and are added back to front. On a failed query, votes
	 * already on the post are still shown if present.
	 */
	private void loadVotes() {
		if (post.hasVote) {
			final ArrayList<VoteModel> votes = new ArrayList<VoteModel>();
			AVQuery<AVObject> query = new AVQuery<AVObject>(
					VoteModel.class.getSimpleName());
			query.whereEqualTo("post",
					AVObject.createWithoutData("PostModel", post.objectId));
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> list, AVException e) {
					if (e == null && list != null) {
						for (int i = list.size() - 1; i >= 0; i--) {
							votes.add(ImageUrlHelper.toVoteModel(list.get(i)));
						}
						post.votes = votes;
					}
					if (post.votes != null && post.votes.size() > 0) {
						showVotes();
					} else {
						voteLayout.setVisibility(View.GONE);
					}
				}
			});
		} else {
			voteLayout.setVisibility(View.GONE);
		}

	}
    
    /**
     * Writes the drawable's bitmap as a JPEG at quality 50 to RichTextHelper.diarySavePath with
     * the file name appended directly, with no separator added. It then asks the media scanner to
     * index the file and returns its absolute path, or null after an IOException.
     */
    private String saveImage(BitmapDrawable drawable, String fileName) {  
        File root = new File(RichTextHelper.diarySavePath);  
         // Creates any missing directories before the file itself is created.
         if (!root.exists()) {  
             root.mkdirs();  
        }  
   
       Bitmap bmp = drawable.getBitmap();  
         File file = new File(RichTextHelper.diarySavePath + fileName);  
        //内存卡上创建创建一个文件  
      try {  
             file.createNewFile();  
            FileOutputStream outputStream = new FileOutputStream(file);  
            //创建文件输出流  
             try {
                 bmp.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);  
                 outputStream.flush();  
             } finally {
                 // The finally closes the stream even when compress or flush throws; the
                 // IOException then reaches the outer catch.
                 outputStream.close();  
             }
             Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
            Uri uri = Uri.fromFile(file);  
            intent.setData(uri);  
             sendBroadcast(intent);  
            return file.getAbsolutePath();  
        } catch (IOException e) {  
     e.printStackTrace();  
        }  
         return null;
           
   } 
	
	/**
	 * Rebuilds the styled post text and the image viewer together, after rewriting every "local:"
	 * prefix in the content to "file:". The image-click listener opens the viewer that the
	 * showImageDialog call at the end builds, so that call has to stay after the text is set.
	 */
	private void renderContent() {
		post.content = post.content.replaceAll("local:", "file:");
		SpannableString spannableString = RichTextHelper.applyImageSpans(
				contentView, DisplayInfo.screenWidth, post.content,
				new DrawableSpan.ImageClickListener() {
					@Override
					public void onImageClick(int index) {
						// Moves to the tapped image before showing the dialog, and sets the
						// counter directly for that page.
						scrollLayout.setScreen(index);
						pageIndicator.setText((scrollLayout
								.getCurrentScreen() + 1)
								+ "/"
								+ scrollLayout.getChildCount());
						// The window attributes are changed after show, and only then is the
						// content view attached.
						fullScreenDialog.show();
						WindowManager.LayoutParams layoutParams = fullScreenDialog
								.getWindow().getAttributes();
						layoutParams.gravity = Gravity.BOTTOM;
						layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
						fullScreenDialog
								.onWindowAttributesChanged(layoutParams);
						fullScreenDialog.setContentView(dialogLayout);
					}
				},PostDetailActivity.this);
		contentView.setText(spannableString);
		contentView.setMovementMethod(ClickableMovementMethod.getInstance());
		showImageDialog(spannableString);
	}
	
	private void loadAuthorInfo() {
		// The same avatar URL and nickname fill both the header and the compact top bar that the
		// scroll handler fades in.
		String url = UserProfile.getInstance().getAvatarUrl(post.author);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,
				userIcon, ImageOptions.createAvatarOptions());
		
		// Falls back to the app name when no nickname is found, then masks phone numbers before
		// display.
		String nickname = UserProfile.getInstance().getNickname(post.author, getResources().getString(R.string.app_name));
		nickname = RichTextHelper.maskPhoneNumbers(nickname);
		usernameView.setText(nickname);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, topIcon,
				ImageOptions.createAvatarOptions());
		titleView.setText(nickname);
	}
	
	/**
	 * Any earlier notice dialog is dismissed first, so only one is on screen. The dialog cannot be
	 * cancelled: the user either agrees, which starts PermissionsActivity with request 0, or
	 * declines, which closes this screen.
	 */
	private void showPermissionDialog() {
		if (noticeDialog != null) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
		
		noticeDialog = new Dialog(this, R.style.MyDialog);
		noticeDialog.setContentView(R.layout.view_location_notice_dialog);

		TextView contentTV = (TextView) noticeDialog
				.findViewById(R.id.tvNoticeContent);
		TextView okTV = (TextView) noticeDialog
				.findViewById(R.id.tvSettingsOk);
		TextView cancelTV = (TextView) noticeDialog
				.findViewById(R.id.tvSettingsCancel);

		contentTV.append("为了下载图片，降低流量消耗，提供给用户最优质的体验，需要您授权开启存储权限！");
		cancelTV.setText("再想想");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				finish();
			}
		});

		okTV.setText("同意并继续");
		okTV.setBackground(ChartColorUtils.createRoundDrawable(
				SkinManager.getInstance().getResourceManager().getColor("title_bg_color"),
				SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), 2, 14.0F));
		okTV.setOnClickListener(new CenterClickListener() {
			@Override
			public void onViewClick(View v) {
				noticeDialog.dismiss();
				PermissionsActivity.startActivityForResult(
						PostDetailActivity.this, 0, null, permissions);
			}
		});
		noticeDialog.setCancelable(false);
		// The dialog is shown only while it is not already showing and the activity is not
		// finishing.
		if(!noticeDialog.isShowing() && !this.isFinishing()){
			noticeDialog.show();
		}
	}
	
	
	/**
	 * Draws the poll in one of two modes, chosen by whether a VoteRecord exists for this post:
	 * results with percentages and a tick on the saved choice, or choice rows plus a submit
	 * button. removeAllViews first lets it run again after a vote.
	 */
	private void showVotes() {
		voteLayout.removeAllViews();
		voteLayout.setVisibility(View.VISIBLE);
		VoteRecord votedRecord = findVoteRecord(post.objectId);
		
		if (votedRecord != null) {
			// Sum of all option counts; it is the denominator for every percentage below.
			int totalVotesNumber = 0;
			for (int i = 0; i < post.votes.size(); i++) {
				totalVotesNumber += post.votes.get(i).value;
			}
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(DensityUtil.dip2px(20), 0, 0, 0);
			TextView participateVote = new TextView(this);
			participateVote.setPadding(0, DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10));
			participateVote.setTextColor(Color.DKGRAY);
			participateVote.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// Built before the zero check in the loop, so a poll with no votes still reads as zero
			// participants.
			participateVote.setText("共" + totalVotesNumber + "人参与投票");
			voteLayout.addView(participateVote, tvParams);

			int progressHeight = 50;
			int percent = 0;
			for (int i = 0; i < post.votes.size(); i++) {
				// Avoids dividing by zero. With no votes at all, the first option's value is 0, so
				// the total becomes 1 and every bar is empty, while the last label still takes the
				// remainder.
				if(totalVotesNumber == 0){
					totalVotesNumber = post.votes.get(i).value + 1;
				}
				View item = getLayoutInflater().inflate(R.layout.voted_item, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(progressHeight));
				voteLayout.addView(item, layoutParams);
				TextView content = (TextView) item.findViewById(R.id.content);
				content.setText(post.votes.get(i).content);
				ProgressBar progressBar = (ProgressBar) item.findViewById(R.id.progressBar);
				// Integer division truncates: 1 vote out of 3 gives 33.
				progressBar.setProgress(post.votes.get(i).value * 100 / totalVotesNumber);
				View tickView = item.findViewById(R.id.gou);
				// Only the option stored in the VoteRecord keeps its tick visible.
				if (votedRecord.index != i) {
					tickView.setVisibility(View.INVISIBLE);
				}
				TextView percentView = (TextView) item.findViewById(R.id.percent);
				// The last label takes 100 minus the sum of the earlier truncated percentages, so
				// the labels add up to 100. Counts 1, 1, 1 give 33%, 33% and 34%; counts 3, 1, 1
				// give 60%, 20% and 20%.
				if (i == post.votes.size() - 1) {
					percentView.setText((100 - percent) + "%");
				} else {
					percent += post.votes.get(i).value * 100 / totalVotesNumber;
					percentView.setText(post.votes.get(i).value * 100 / totalVotesNumber + "%");
				}
			}
		} else {
			voteLayout.setVisibility(View.VISIBLE);
			final int progressHeight = 50;
			LinearLayout.LayoutParams layoutParams = null;
			for (int i = 0; i < post.votes.size(); i++) {
				View item = getLayoutInflater().inflate(R.layout.vote_item, null);
				layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(progressHeight));
				voteLayout.addView(item, layoutParams);
				TextView content = (TextView) item.findViewById(R.id.content);
				content.setText(post.votes.get(i).content);
				item.setBackground(DrawableUtil.createSelector(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(getResources().getColor(R.color.light_title_bg_color))));
				item.setOnClickListener(voteClickListener);
				// The tag carries the option's index for voteClickListener.
				item.setTag(i);
				voteViews.add(item);
			}
			// The submit control is a plain TextView, which is how voteClickListener tells it
			// apart from the rows.
			TextView voteView = new TextView(this);
			voteView.setTextColor(Color.WHITE);
			voteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			voteView.setText("投票");
			voteView.setGravity(Gravity.CENTER);
			voteView.setBackground(DrawableUtil.createSelector(this, R.drawable.bg_pink_corner, R.drawable.bg_dark_pink_corner));
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(progressHeight));
			layoutParams.setMargins(DensityUtil.dip2px(20), DensityUtil.dip2px(10), DensityUtil.dip2px(20), DensityUtil.dip2px(10));
			voteLayout.addView(voteView, layoutParams);
			voteView.setOnClickListener(voteClickListener);
		}
		
	}
		
	/**
	 * Marks the post deleted on the server by setting its "delete" field to 1, without removing
	 * the object. On success the screen finishes with result code 10000 for the caller; on failure
	 * it only logs and stays open.
	 */
	public void delete(){
		AVObject object = AVObject.createWithoutData(PostModel.class.getSimpleName(), post.objectId);
        object.put("delete", 1);
  	    object.saveInBackground(new SaveCallback() {
				
			@Override
			public void done(AVException e) {
				if (e == null) {
					Logger.e("删除成功");
					PostDetailActivity.this.setResult(10000);
					PostDetailActivity.this.finish();
				}else {
					Logger.e("删除失败：" + e.getMessage());
				}
			}
		});
	}

	@Override
	public void onReplyClick(String id, int index, int length) {
		// Opens the comment editor only for index 0 while action is not "report", and only after
		// showForbiddenDialog lets the user through; the result returns as request 20003.
		if(index == 0 && !"report".equals(action)){
			if(UserProfile.getInstance().showForbiddenDialog(this)){
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this,WriteCommentActivity.class);
			intent.putExtra("post",post);
			this.startActivityForResult(intent, 20003);
		}
	}
	
	@Override
	public void onLoadFailed(AsyncLoader loader, Exception exception) {
	}
	
	@Override
	public void onContentReady(AsyncLoader loader, Object result) {
		// Re-renders only when none of the image URLs in the content contains "http"; the first
		// one that does returns at once, and a null list renders nothing. The render is posted to
		// the main thread after 100 ms.
		List<String> imgUrls = ImageUrlHelper.extractImageUrls(post.content);
		if (imgUrls != null) {
			for (int i = 0; i < imgUrls.size(); i++) {
				String url = imgUrls.get(i);
				if (url.contains("http")) {
					return;
				}
			}
			BaseApplication.postToMainDelayed(new Runnable() {
				
				@Override
				public void run() {
					PostDetailActivity.this.renderContent();
				}
			}, 100);
		}
	}

	
	/**
	 * Returns the first VoteRecord for the post, or null when none exists or the query throws;
	 * showVotes reads null as not voted yet.
	 */
	public VoteRecord findVoteRecord(String uuid) {
		VoteRecord result = null;
        try {
            List records = DatabaseManager.queryBuilder(VoteRecord.class).where().eq("uuid", uuid).query();
            if (records != null && records.size() > 0) {
                result = (VoteRecord) records.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view, so comments start at position 1 and map to adapter index
		// position minus one.
		if(position < 1){
			return;
		}
		CommentModel model = commentAdapter.getItem(position-1);
		Intent intent = new Intent(this, CommentDetailActivity.class);
		intent.putExtra("model", model);
		this.startActivityForResult(intent, 20002);
	}
	
	/**
	 * Fetches one page of replies, passing the adapter's current count as an offset and lastDate
	 * as the cursor. The loading row shows only for later pages, because lastDate is still null on
	 * the first load.
	 */
	public void loadComments(){
		if(loading || noMore){return;}
		loading = true;
		if(lastDate != null){
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}
		ForumRepository.loadReplies(pageSize, commentAdapter.getCount(), sortMode, lastDate, post, new ForumRepository.ResultCallback<CommentModel>() {
			
			@Override
			public void onResult(List<CommentModel> result, AVException e) {
				loading = false;
				findViewById(R.id.loading).setVisibility(View.GONE);
				// On error, loading is cleared and noMore is left unchanged, so the next scroll to
				// the end tries again.
				if (e != null) {
					return;
				}
				// Stops paging unless a full page came back. A short or empty page ends loading
				// for good.
				noMore = true;
				if(result != null && result.size() > 0){
					if(result.size() == pageSize){
						noMore = false;
					}
					ArrayList<CommentModel> list = new ArrayList<CommentModel>();
					for(int i = 0; i < result.size(); i++){
						CommentModel model = result.get(i);
						// Comments whose author is flagged "forbidden" are dropped; comments with
						// no author object are kept.
						AVObject obj = model.author;
						if(obj == null || !obj.getBoolean("forbidden")){//账号没有被封停
							list.add(model);
						}
					}
					// The first page replaces whatever the adapter held.
					if(lastDate == null){
						commentAdapter.clear();
					}
					 // Taken from the raw result before filtering, so a dropped comment still
					 // moves the cursor forward.
					 lastDate = result.get(result.size() - 1).createdAt;
					commentAdapter.addComments(list);
					commentAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * One listener for the back button, delete control, comment input, author views and praise
	 * layout; it branches on which view was clicked.
	 */
	private final class ClickHandler extends CenterClickListener {

		@Override
		public void onViewClick(View v) {
			if (v == backButton) {
				PostDetailActivity.this.onBackPressed();
			} else if(v == deleteView){
				AlertDialog.Builder builder = new AlertDialog.Builder(PostDetailActivity.this);
				builder.setMessage("是否删除?");
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delete();
							}
						});
				builder.show();
			} else if (v == commentInput) 
			{    action = "comment";
				// When showLoginGuide returns true nothing more happens here; otherwise the editor
				// opens with request 20003, which onActivityResult handles.
				if(LoginGuide.showLoginGuide(PostDetailActivity.this, PostDetailActivity.this)){
					
				}else{
					Intent intent = new Intent();
					intent.setClass(PostDetailActivity.this,WriteCommentActivity.class);
					intent.putExtra("post",post);
					PostDetailActivity.this.startActivityForResult(intent,20003);
				}
			} else if (v == userIcon || v== usernameView || v == topLayout) {
				// The compact top bar opens the author's page too, since it shows the same avatar
				// and name.
				AVUser user = post.author;
                Intent intent = new Intent();
                intent.setClass(v.getContext(), UserMainPageActivity.class);
                intent.putExtra("user", user);
                v.getContext().startActivity(intent);
			} else if(v == praiseLayout){
                // Praise toggles a local record and adjusts the server "like" field by ±1 without
                // waiting for the save. The local count and icon change at once and change back if
                // the save fails. Events 1100 and 1101 carry the post key to other screens.
                if (isPraised(post.objectId)) {
                    try {
                        // The local record is removed before the server save is sent.
                        DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = DatabaseManager.deleteBuilder(PraiseRecord.class);
                        deleteBuilder.where().eq("uuid", post.objectId);
                        deleteBuilder.delete();

                        AVObject object = AVObject.createWithoutData(PostModel.class.getSimpleName(), post.objectId);
                        object.increment("like", -1);
                        // setFetchWhenSave asks the server to send the updated fields back with
                        // the save.
                        object.setFetchWhenSave(true);
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // A failed save gives the like back.
                                if (e != null) {
                                    PraiseRecord record = new PraiseRecord();
                                    record.uuid = post.objectId;
                                    DatabaseManager.save(record);
                                    praiseIcon.setImageResource(R.drawable.icon_praise_click);
                                    post.likeCount += 1;
                                    praiseCountView.setText(Math.max(post.likeCount, 0) + "");
                                    EventMessage message = new EventMessage(1100);
                                    message.data = post.objectId;
                                    EventBus.getDefault().post(message);
                                }
                            }
                        });
                        // These updates run as soon as the save is queued, not in its callback, so
                        // the screen shows the change at once.
                        praiseIcon.setImageResource(R.drawable.icon_praise_unclick);
                        post.likeCount -= 1;
                        praiseCountView.setText(Math.max(post.likeCount, 0) + "");
                        EventMessage message = new EventMessage(1101);
                        message.data = post.objectId;
                        EventBus.getDefault().post(message);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    final PraiseRecord record = new PraiseRecord();
                    record.uuid = post.objectId;
                    DatabaseManager.save(record);

                    AVObject object = AVObject.createWithoutData(PostModel.class.getSimpleName(), post.objectId);
                    object.increment("like", 1);
                    object.setFetchWhenSave(true);
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            // A failed save takes the like back.
                            if (e != null) {
                                try {
                                    DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = DatabaseManager.deleteBuilder(PraiseRecord.class);
                                    deleteBuilder.where().eq("uuid", post.objectId);
                                    deleteBuilder.delete();
                                } catch (SQLException e1) {
                                    e1.printStackTrace();
                                }
                                praiseIcon.setImageResource(R.drawable.icon_praise_unclick);
                                post.likeCount -= 1;
                                praiseCountView.setText(Math.max(post.likeCount, 0) + "");
                                EventMessage message = new EventMessage(1101);
                                message.data = post.objectId;
                                EventBus.getDefault().post(message);
                            }
                        }
                    });
                    praiseIcon.setImageResource(R.drawable.icon_praise_click);
                    post.likeCount += 1;
                    praiseCountView.setText(Math.max(post.likeCount, 0) + "");
                    EventMessage message = new EventMessage(1100);
                    message.data = post.objectId;
                    EventBus.getDefault().post(message);
                }
			}
		}
	}

}
