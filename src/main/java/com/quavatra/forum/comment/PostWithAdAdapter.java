/*
 * Backs a RecyclerView list that mixes forum posts with native express ad views: view type 0 is a
 * post row and type 1 is an ad container. A post row shows the author (with a VIP badge loaded
 * from the cloud), a text preview, an optional like button, the reply count, a relative time and
 * up to three thumbnails. Likes are applied at once, both to local PraiseRecord rows and to an
 * EventBus message. A background increment then runs on the cloud object, and the local change is
 * undone if that save fails. Ads are placed into the items list with insertAd. An ad view is moved
 * into its holder's container and rendered only when that container does not already hold it.
 */
package com.quavatra.forum.comment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.forum.R;
import com.quavatra.forum.db.PraiseRecord;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.ImageUrlHelper;
import com.quavatra.forum.util.RichTextHelper;
import com.qq.e.ads.nativ.NativeExpressADView;

import app.phonebind.PathConfig;
import app.phonebind.UserProfile;
import lib.widget.recycler.adapter.AssetsItemClickListener;
import lib.widget.recycler.adapter.BaseRecyclerAdapter;
import lib.widget.recycler.adapter.RecyclerViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帖子列表适配器，列表中穿插广点通信息流广告
 */
public class PostWithAdAdapter extends BaseRecyclerAdapter<Object>  {
	/**
	 * Used only for posts older than seven days.
	 */
	private final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy/MM/dd");
	private List<Object> items;
  	/**
  	 * Controls whether the avatar and name get userClickListener. It is read on each bind, so a
  	 * change applies to rows bound afterwards.
  	 */
  	private boolean clickable=true;
  	/**
  	 * Records the last position each ad view was bound at. It is written in onBind and not read in
  	 * this class.
  	 */
  	private Map<NativeExpressADView, Integer> adViewPositions = new HashMap<>();
	private Context context;
	private AssetsItemClickListener itemClickListener ;
	private View.OnClickListener userClickListener ;
	/**
	 * One LayoutParams object is shared by all three thumbnail views of every post row, so all
	 * thumbnails get the same size.
	 */
	private LinearLayout.LayoutParams layoutParams;
	public PostWithAdAdapter(Context context, List<Object> datas, AssetsItemClickListener itemClickListener,
							 View.OnClickListener userClickListener) {
		super(context,datas,R.layout.adapter_post_item1,R.layout.view_express_ad_item);
		this.context=context;
		this.items=datas;
		this.itemClickListener=itemClickListener;
		this.userClickListener=userClickListener;
		// Splits the screen width minus 50dp into three columns and uses a height of 0.618 times
		// the width. Example: a 1080px screen with dip2px(50) = 150 gives a width of 930 / 3 = 310
		// and a height of (int)(310 * 0.618) = 191.
		int width=DisplayInfo.screenWidth- DensityUtil.dip2px(50);
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width=width/3;
		layoutParams.height=(int)((layoutParams.width)*0.618);
	}

	/**
	 * Each bucket uses integer division, so values round down. Examples: 5 minutes gives "刚刚", 30
	 * minutes gives "30分钟前", 3h50m gives "3小时前", 6 days 23 hours gives "6天前", and 8 days gives a
	 * yyyy/MM/dd date. A future createTime gives a negative interval and lands in the first
	 * bucket.
	 */
	private String formatTime(long time){
		long timeInterval=System.currentTimeMillis()-time;
		if(timeInterval<60*60*1000){
			// 1小时内
			timeInterval=timeInterval/(60*1000);
			if(timeInterval<10){
				return "刚刚";
			}else{
				return timeInterval+"分钟前";
			}
		}else if(timeInterval<24*60*60*1000){
			// 一天内
			timeInterval=timeInterval/(60*60*1000);
			return timeInterval+"小时前";
		}else if(timeInterval<24*60*60*1000*7){
			//7天内
			timeInterval=timeInterval/(24*60*60*1000);
			return timeInterval+"天前";
		}else{
			// 超过7天
			return dateFormat.format(new Date(time));
		}
	}

	/**
	 * True when at least one PraiseRecord row has this uuid. If the query throws an SQLException,
	 * the post is treated as not liked.
	 */
	private boolean isPraised(String uuid) {
		try {
			return DatabaseManager.getQueryBuilder(PraiseRecord.class).where().eq("uuid", uuid).countOf()>0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Looks up the author's UserConfig objects on the cloud backend. The callback runs later,
	 * after onBind has returned.
	 */
	private void queryUserConfig(AVUser author,FindCallback<AVObject> findCallback){
		AVQuery<AVObject> query = new AVQuery<>("UserConfig");
		query.whereEqualTo("user", author);
		query.findInBackground(findCallback);
	}

	@Override
	public int getViewType(int position, Object obj) {
		if(obj instanceof PostModel){
			return 0;
		}else if(obj instanceof NativeExpressADView){
			return 1;
		}
		return 0;
	}

	@Override
	protected void onBind(RecyclerViewHolder viewHolder, final int position, Object item) {
		int type=this.getItemViewType(position);
		if(0==type){
 			final PostModel model = (PostModel) item;

			viewHolder.setBackground(R.id.layoutPost,DrawableUtil.createSelector(new ColorDrawable(Color.WHITE),
					new ColorDrawable(0xFFE0E0E0)));
			if(model.hasVote){
				viewHolder.setVisibility(R.id.imgleft,View.VISIBLE);
			}else{
				viewHolder.setVisibility(R.id.imgleft,View.GONE);
			}
			// The nickname goes through RichTextHelper.maskPhoneNumbers before it is shown.
			String name = RichTextHelper.maskPhoneNumbers(UserProfile.getInstance().getNickname(model.author, context.getString(R.string.app_name)));

			viewHolder.setText(R.id.username, name);
			// Hides the VIP badges up front. A recycled holder may still show them from an earlier
			// post, and only the async callback may turn them back on.
			viewHolder.setVisibility(R.id.imgVip, View.GONE);
			viewHolder.setVisibility(R.id.imgVipIcon, View.GONE);
			TextView nameView = (TextView) viewHolder.getView(R.id.username);
			// The name's first ColorStateList is cached on the view under the R.id.imgVipIcon tag
			// key. Each bind restores it, undoing a VIP colour set for an earlier post.
			Object defaultColor = nameView.getTag(R.id.imgVipIcon);
			if (defaultColor == null) {
				defaultColor = nameView.getTextColors();
				nameView.setTag(R.id.imgVipIcon, defaultColor);
			}
			nameView.setTextColor((ColorStateList) defaultColor);
			// Tags the item view with this post so the VIP callback can tell whether the holder
			// has since been bound to another post.
			viewHolder.getItemView().setTag(R.id.imgVip, model);
			if (model.author != null) {
				// The callback runs later and writes to the same holder, so it first checks that
				// the holder still shows this post.
				queryUserConfig(model.author, new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> list, AVException e) {
						if (viewHolder.getItemView().getTag(R.id.imgVip) != model) {
							return;
						}
						// Uses the first UserConfig only. Its "vip" string is parsed as JSON and
						// its "expire" value is compared with the current time in milliseconds. A
						// parse error or a missing key is caught, and the badges stay hidden.
						if (e == null && list != null && list.size() > 0) {
							String vip = list.get(0).getString("vip");
							if (!TextUtils.isEmpty(vip)) {
								try {
									JSONObject jsonObject = new JSONObject(vip);
									long expire = jsonObject.getLong("expire");
									if (expire>System.currentTimeMillis()){
										// Only this branch sets the name colour; each bind
										// resets it first.
										viewHolder.setTextColorRes(R.id.username, R.color.title_bg_color);
										viewHolder.setVisibility(R.id.imgVip, View.VISIBLE);
										viewHolder.setVisibility(R.id.imgVipIcon, View.VISIBLE);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				});
			}
			String iconUrl = UserProfile.getInstance().getAvatarUrl(model.author);
			viewHolder.displayImage(R.id.user_icon, iconUrl, UserProfile.getInstance().getAvatarOptions());

			String plain = PathConfig.toPlainText(model.content).trim();
			// setSingleLine is set in both branches, so a recycled content view does not keep the
			// line settings from its last post.
			if (TextUtils.isEmpty(plain)) {
				viewHolder.setVisibility(R.id.content,View.GONE);

				((TextView) viewHolder.getView(R.id.content)).setSingleLine(true);

			} else {
				viewHolder.setText(R.id.content,plain);
				viewHolder.setVisibility(R.id.content,View.VISIBLE);
				((TextView) viewHolder.getView(R.id.content)).setSingleLine(false);
				((TextView) viewHolder.getView(R.id.content)).setMaxLines(2);
			}
			// The like button is shown only when the "show_praise" config is exactly "0". Any
			// other value, or null, hides it and removes its listener.
			String show_praise = MoneyFormat.getConfig("show_praise");
			if ("0".equals(show_praise)) {
				viewHolder.setVisibility(R.id.layoutPraise,View.VISIBLE);
				if (isPraised(model.objectId)) {
					viewHolder.setImageResource(R.id.imgPraise,R.drawable.icon_praise_click);
					viewHolder.setTextColor(R.id.praise, context.getResources()
							.getColor(R.color.title_bg_color));
				} else {
					viewHolder.setImageResource(R.id.imgPraise,R.drawable.icon_praise_unclick);
					viewHolder.setTextColor(R.id.praise,context.getResources().getColor(R.color.main_text_color_gray));
				}
				// Negative like counts are shown as 0, so -3 displays "0".
				viewHolder.setText(R.id.praise,Math.max(model.likeCount, 0)+"");
				viewHolder.setOnClickListener(R.id.layoutPraise, new CenterClickListener() {
					@Override
					public void onViewClick(View v) {
						// Unlike path. It deletes the local PraiseRecord and posts code 1101 right
						// away, before the cloud decrement finishes.
						if (isPraised(model.objectId)) {
							try {
								DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = DatabaseManager
										.getDeleteBuilder(PraiseRecord.class);
								deleteBuilder.where().eq("uuid", model.objectId);
								deleteBuilder.delete();

								AVObject avObject = AVObject.createWithoutData(
										PostModel.class.getSimpleName(), model.objectId);
								avObject.increment("like", -1);
								// The decrement is applied with AVObject.increment on an object
								// made from the post id alone, so the whole post does not have to
								// be fetched first.
								avObject.setFetchWhenSave(true);
								avObject.saveInBackground(new SaveCallback() {
									@Override
									public void done(AVException e) {
										// A failed save gives the like back.
										if (e != null) {
											PraiseRecord record = new PraiseRecord();
											record.uuid = model.objectId;
											DatabaseManager.save(record);
											EventMessage message = new EventMessage(1100);
											message.data = model.objectId;
											EventBus.getDefault().post(message);
										}
									}
								});

								EventMessage message = new EventMessage(1101);
								message.data = model.objectId;
								EventBus.getDefault().post(message);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						} else {
							// Like path. It saves the local record and posts code 1100 right away.
							// A failed save deletes the record again and posts 1101, the same code
							// the unlike path posts.
							PraiseRecord record = new PraiseRecord();
							record.uuid = model.objectId;
							DatabaseManager.save(record);
							AVObject avObject = AVObject.createWithoutData(
									PostModel.class.getSimpleName(), model.objectId);
							avObject.increment("like", 1);
							avObject.setFetchWhenSave(true);
							avObject.saveInBackground(new SaveCallback() {
								@Override
								public void done(AVException e) {
									// A failed save takes the like back.
									if (e != null) {
										try {
											DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = DatabaseManager
													.getDeleteBuilder(PraiseRecord.class);
											deleteBuilder.where().eq("uuid", model.objectId);
											deleteBuilder.delete();
										} catch (SQLException e1) {
											e1.printStackTrace();
										}
										EventMessage message = new EventMessage(1101);
										message.data = model.objectId;
										EventBus.getDefault().post(message);
									}
								}
							});

							EventMessage message = new EventMessage(1100);
							message.data = model.objectId;
							EventBus.getDefault().post(message);
						}
					}
				});
			}else{
				viewHolder.setVisibility(R.id.layoutPraise,View.GONE);
				viewHolder.setOnClickListener(R.id.layoutPraise,null);
			}
			viewHolder.setText(R.id.reply,model.replyCount + " 回复");
			viewHolder.setText(R.id.date,formatTime(model.createTime));
			List<String> imageUrls = ImageUrlHelper.extractImageUrls(model.content);
			// Only img1 gets a white placeholder. img2 and img3 keep their last drawable until
			// loadImage replaces it.
			viewHolder.setImageDrawable(R.id.img1,new ColorDrawable(Color.WHITE));
			viewHolder.getView(R.id.img1).setLayoutParams(layoutParams);
			viewHolder.getView(R.id.img2).setLayoutParams(layoutParams);
			viewHolder.getView(R.id.img3).setLayoutParams(layoutParams);
			// Thumbnail count follows the number of URLs: 0 hides all three, 1 or 2 show those and
			// leave the rest INVISIBLE so the columns keep their width, and 3 or more show only
			// the first three URLs.
			if(imageUrls.size()==0){
				viewHolder.setVisibility(R.id.img1,View.GONE);
				viewHolder.setVisibility(R.id.img2,View.GONE);
				viewHolder.setVisibility(R.id.img3,View.GONE);

			}else if(imageUrls.size()==1) {
				viewHolder.setVisibility(R.id.img1,View.VISIBLE);
				viewHolder.loadImage(R.id.img1,imageUrls.get(0));

				viewHolder.setVisibility(R.id.img2,View.INVISIBLE);
				viewHolder.setVisibility(R.id.img3,View.INVISIBLE);
			}else if(imageUrls.size()==2) {
				viewHolder.setVisibility(R.id.img1,View.VISIBLE);
				viewHolder.loadImage(R.id.img1,imageUrls.get(0));

				viewHolder.setVisibility(R.id.img2,View.VISIBLE);
				viewHolder.loadImage(R.id.img2,imageUrls.get(1));
				viewHolder.setVisibility(R.id.img3,View.INVISIBLE);
			}else{
				viewHolder.setVisibility(R.id.img1,View.VISIBLE);
				viewHolder.loadImage(R.id.img1,imageUrls.get(0));

				viewHolder.setVisibility(R.id.img2,View.VISIBLE);
				viewHolder.loadImage(R.id.img2,imageUrls.get(1));

				viewHolder.setVisibility(R.id.img3,View.VISIBLE);
				viewHolder.loadImage(R.id.img3,imageUrls.get(2));
			}

			// With clicks off, the avatar and name listeners are cleared, but their tags keep
			// whatever was set last.
			if (!clickable) {
				viewHolder.setOnClickListener(R.id.user_icon,null);
				viewHolder.setOnClickListener(R.id.username, null);
			} else {
				viewHolder.setOnClickListener(R.id.user_icon,userClickListener);
				viewHolder.setTag(R.id.user_icon,model.author);

				viewHolder.setOnClickListener(R.id.username,userClickListener);
				viewHolder.setTag(R.id.username,model.author);
			}

			// The position is the one captured at bind time and is passed to the listener together
			// with the post.
			viewHolder.setOnItemClickListener(new CenterClickListener() {
				@Override
				public void onViewClick(View v) {
					itemClickListener.onItemClick(viewHolder.getItemView(),position,model);
				}
			});
		}else if (1 == type) {
			NativeExpressADView adView= (NativeExpressADView) item;

			adViewPositions.put(adView,position);

			FrameLayout container=(FrameLayout)viewHolder.getView(R.id.express_ad_container);

			// 广告已在容器中则无需重新添加
			if(container.getChildCount()>0){
				Object obj=container.getChildAt(0);
				if(obj==adView){
					return;
				}
			}
			if (container.getChildCount() > 0) {
				container.removeAllViews();
			}
			// A View can have only one parent, so the ad is detached from any earlier container
			// before addView.
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}

			container.addView(adView);
			adView.render();
		}
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		return super.onCreateViewHolder(parent, viewType);
	}


	public void insertAd(int index, NativeExpressADView ad) {
		// The index must be within 0 to size - 1, so an ad can't be appended at the end. A null ad
		// or an out-of-range index is ignored without error.
		if (index >= 0 && index < items.size() && ad != null) {
			items.add(index, ad);
		}
	}

	/**
	 * Clears the list passed to the constructor, removing posts and ads together.
	 */
	public void clearItems() {
		items.clear();
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
