/*
 * Shows one asset account passed in the launching intent: its name, type label, icon and current
 * value, plus a list of past values decoded from the JSON history string in assets.values. The
 * update dialog writes a new value, appends it to that history and saves the asset remotely. On
 * success it updates the local database and posts event 3002, which makes this screen reload the
 * row and rebind. Deleting removes the asset remotely, then locally, detaches it from linked bills
 * and posts event 3001, which closes the screen. The add and modify clicks open other screens with
 * a type string derived from assets.type.
 */
package com.quavatra.bill.module.bill.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.Logger;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.ModifyAdapter;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.model.ValueRecord;
import com.zhy.changeskin.SkinManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsDetailActivity extends BaseSwipeBackActivity
{

	private Context context;

	private ImageView backImage;
	private ImageView addImage;
	private TextView titleView;
	private ImageView assetsIconView;
	private TextView assetsNameView;
	private TextView extraView;
	private TextView typeView;
	private TextView valueView;
	private TextView updateView;
	private Button modifyButton;
	private Button deleteButton;

	private RecyclerView recyclerView;

	/**
	 * The asset being shown, read from the intent extra "assets"; the update dialog, the click
	 * handlers and the delete flow all read and modify this same object.
	 */
	private AssetsModel assets;
	private ModifyAdapter adapter;
	/**
	 * Reused list: bindAssets clears and refills it on every bind, then hands it to the adapter.
	 */
	private List<ValueRecord> valueRecords = new ArrayList<>();

	/**
	 * Debit-card icons (type 1), indexed by picIndex - 1, so picIndex 1 maps to the first entry;
	 * the last entry is the same icon used as the fallback for out-of-range indices.
	 */
	private int[] bankIcons = new int[] { R.drawable.icon_assets_bank_pbc, R.drawable.icon_assets_bank_ccb,
			R.drawable.icon_assets_bank_abc, R.drawable.icon_assets_bank_icbc, R.drawable.icon_assets_bank_cmb,
			R.drawable.icon_assets_bank_bcm, R.drawable.icon_assets_bank_ccbc, R.drawable.icon_assets_bank_pdb,
			R.drawable.icon_assets_bank_ceb, R.drawable.icon_assets_bank_gdb, R.drawable.icon_assets_bank_others };

	/**
	 * Credit-card icons (type 2) start with two non-bank icons, so each bank icon sits two places
	 * later than in bankIcons; picIndex 3 picks icon_assets_bank_pbc here but icon_assets_bank_abc
	 * there.
	 */
	private int[] creditIcons = new int[] { R.drawable.icon_assets_credit_ali, R.drawable.icon_assets_credit_jd,
			R.drawable.icon_assets_bank_pbc, R.drawable.icon_assets_bank_ccb, R.drawable.icon_assets_bank_abc,
			R.drawable.icon_assets_bank_icbc, R.drawable.icon_assets_bank_cmb, R.drawable.icon_assets_bank_bcm,
			R.drawable.icon_assets_bank_ccbc, R.drawable.icon_assets_bank_pdb, R.drawable.icon_assets_bank_ceb,
			R.drawable.icon_assets_bank_gdb, R.drawable.icon_assets_credit_others };

	/**
	 * Wallet icons (type 3), indexed the same 1-based way.
	 */
	private int[] walletIcons = new int[] { R.drawable.icon_assets_wallet_ali, R.drawable.icon_assets_wallet_wx,
			R.drawable.icon_assets_wallet_others };

	/**
	 * All five views share one handler, which tells the source apart by comparing the clicked view
	 * against these fields.
	 */
	private void bindClickListeners()
	{
		backImage.setOnClickListener(clickListener);
		addImage.setOnClickListener(clickListener);
		updateView.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
	}

	/**
	 * Fills the header from the given asset and rebuilds the history list; called from
	 * initRecyclerView and again on event 3002 with a row reloaded from the database, so the
	 * adapter must already exist.
	 */
	private void bindAssets(AssetsModel assets)
	{
		// With a card number, both the title and the name view show the name followed by the
		// number in parentheses.
		if (TextUtils.isEmpty(assets.cardNum))
		{
			titleView.setText(assets.name);
			assetsNameView.setText(assets.name);
		}
		else
		{
			titleView.setText(assets.name + "(" + assets.cardNum + ")");
			assetsNameView.setText(assets.name + "(" + assets.cardNum + ")");
		}
		// The extra line is made visible only when extra has text; this method never hides it.
		if (!TextUtils.isEmpty(assets.extra))
		{
			extraView.setVisibility(View.VISIBLE);
			extraView.setText(assets.extra);
		}

		// The label is reset to the balance wording on every bind, and only types 2 and 4
		// overwrite it below with their debt wording.
		updateView.setText("更新余额");
		updateView.setBackground(ChartColorUtils
				.createRoundDrawable(SkinManager.getInstance().getResourceManager().getColor("title_bg_color"),
						SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), 2, 14F));
		// Types 0 to 6 choose an icon; any other type, such as 7, leaves the icon as it was.
		if (assets.type == 0)
		{
			assetsIconView.setImageResource(R.drawable.icon_assets_cash1);
		}
		else if (assets.type == 1)
		{
			typeView.setVisibility(View.VISIBLE);
			typeView.setText("借记卡");
			// picIndex is 1-based: zero, negative values and values past the array length fall
			// back to the others icon; picIndex 4 shows bankIcons[3].
			if (assets.picIndex > 0 && assets.picIndex <= bankIcons.length)
			{
				assetsIconView.setImageResource(bankIcons[assets.picIndex - 1]);
			}
			else
			{
				assetsIconView.setImageResource(R.drawable.icon_assets_bank_others);
			}
		}
		else if (assets.type == 2)
		{
			typeView.setVisibility(View.VISIBLE);
			typeView.setText("信用卡");
			updateView.setText("更新欠款");
			if (assets.picIndex > 0 && assets.picIndex <= creditIcons.length)
			{
				assetsIconView.setImageResource(creditIcons[assets.picIndex - 1]);
			}
			else
			{
				assetsIconView.setImageResource(R.drawable.icon_assets_credit_others);
			}
		}
		else if (assets.type == 3)
		{
			if (assets.picIndex > 0 && assets.picIndex <= walletIcons.length)
			{
				assetsIconView.setImageResource(walletIcons[assets.picIndex - 1]);
			}
			else
			{
				assetsIconView.setImageResource(R.drawable.icon_assets_wallet_others);
			}
		}
		else if (assets.type == 4)
		{
			updateView.setText("更新负债");
			assetsIconView.setImageResource(R.drawable.icon_assets_liabilities1);
		}
		else if (assets.type == 5)
		{
			assetsIconView.setImageResource(R.drawable.icon_assets_claim1);
		}
		else if (assets.type == 6)
		{
			assetsIconView.setImageResource(R.drawable.icon_assets_others1);
		}

		valueView.setText(Html.fromHtml(
				"当前金额&nbsp;&nbsp;&nbsp;&nbsp;<strong><big>" + MoneyFormat.format(assets.value) + "</big></strong>"));

		// Clearing first keeps a rebind from stacking the old records under the new ones.
		valueRecords.clear();
		if (!TextUtils.isEmpty(assets.values))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(assets.values);
				// Items are read from the end of the array; each needs numeric "v" and "t" while
				// "des" is optional, and a missing key throws, leaving records already added in
				// the list and skipping the sort.
				for (int j = jsonArray.length() - 1; j >= 0; j--)
				{
					ValueRecord record = new ValueRecord();
					JSONObject itemObj = jsonArray.getJSONObject(j);
					record.value = itemObj.getDouble("v");
					record.time = itemObj.getLong("t");

					if (itemObj.has("des"))
					{
						record.des = itemObj.getString("des");
					}
					valueRecords.add(record);
				}
				// newest records first
				Collections.sort(valueRecords, new Comparator<ValueRecord>()
				{
					@Override
					public int compare(ValueRecord lhs, ValueRecord rhs)
					{
						// Null records sort ahead of all others.
						if (lhs == null && rhs == null)
						{
							return 0;
						}
						if (lhs == null)
						{
							return -1;
						}
						if (rhs == null)
						{
							return 1;
						}
						// Larger times come first, so times 100, 300, 200 end up as 300, 200, 100;
						// Collections.sort is stable, so entries with equal times keep the
						// reversed reading order, with the later array entry first.
						if (rhs.time > lhs.time)
						{
							return 1;
						}
						else if (lhs.time > rhs.time)
						{
							return -1;
						}
						return 0;
					}
				});
			}
			catch (Exception e)
			{
				// A malformed history string is only printed; the placeholder below then covers
				// the case where nothing was added.
				e.printStackTrace();
			}
		}
		// An asset with no usable history shows a single placeholder record with its current value.
		if (valueRecords.size() == 0)
		{
			ValueRecord record = new ValueRecord();
			record.value = assets.value;
			record.time = assets.time;
			valueRecords.add(record);
		}
		adapter.setData(valueRecords);
	}

	/**
	 * The intent must carry a serializable AssetsModel under "assets", since its name is used
	 * right away; the adapter starts empty and is filled by bindAssets, so it must be created
	 * before that call.
	 */
	private void initRecyclerView()
	{
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemViewCacheSize(10);
		recyclerView.setDrawingCacheEnabled(true);
		recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		assets = (AssetsModel) getIntent().getSerializableExtra("assets");
		adapter = new ModifyAdapter(context, new ArrayList<ValueRecord>(), assets.name);
		recyclerView.setAdapter(adapter);

		bindAssets(assets);
	}

	/**
	 * Must run after setContentView, since the views are looked up in the inflated layout.
	 */
	private void findViews()
	{
		backImage = (ImageView) findViewById(R.id.imgBack);
		addImage = (ImageView) findViewById(R.id.imgAdd);
		titleView = (TextView) findViewById(R.id.tvTitle);
		assetsIconView = (ImageView) findViewById(R.id.assetsIcon);
		assetsNameView = (TextView) findViewById(R.id.tvAssetsName);
		extraView = (TextView) findViewById(R.id.tvAssetsExtra);
		typeView = (TextView) findViewById(R.id.tvType);
		valueView = (TextView) findViewById(R.id.tvAssetsValue);
		updateView = (TextView) findViewById(R.id.tvUpdate);
		modifyButton = (Button) findViewById(R.id.btnModify);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
	}

	/**
	 * Builds the value-entry dialog; nothing is saved until the input passes its checks and the
	 * remote save succeeds.
	 */
	private void showUpdateDialog()
	{
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_edittext, null, false);
		final EditText editText = (EditText) contentView.findViewById(R.id.editText);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(contentView);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// The positive listener is left null here and attached after show(), because getButton
		// only returns the button once the dialog is shown, and a listener set that way keeps the
		// dialog open on bad input instead of dismissing it.
		builder.setPositiveButton("确定", null);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String money = editText.getText().toString().trim();
				// Empty input is logged and the dialog stays open.
				if (TextUtils.isEmpty(money))
				{
					Logger.error("请输入金额");
					return;
				}

				double amount;
				try
				{
					amount = Double.parseDouble(money);
				}
				catch (NumberFormatException e)
				{
					Logger.error("输入数值不符合规范");
					return;
				}

				// credit cards and liabilities are stored as negative amounts
				if (assets.type == 2 || assets.type == 4)
				{
					// Entering 500 for a credit card stores -500, and the same signed value goes
					// into the history entry below.
					assets.value = -amount;
				}
				else
				{
					// Non-numeric input such as "1,000" is rejected above before anything changes.
					assets.value = amount;
				}
				// The asset is changed in memory here, before the remote save; this timestamp also
				// becomes the history entry's "t".
				assets.time = System.currentTimeMillis();
				try
				{
					// An empty history starts a new array; if assets.values is not a JSON array,
					// the exception skips the history append but the new value is still saved.
					JSONArray jsonArray = TextUtils.isEmpty(assets.values) ? new JSONArray()
							: new JSONArray(assets.values);
					JSONObject itemObject = new JSONObject();
					itemObject.put("v", assets.value);
					itemObject.put("t", assets.time);
					itemObject.put("des", "手动更新");
					// The new entry goes at the end of the array, which is where bindAssets starts
					// reading.
					jsonArray.put(itemObject);
					assets.values = jsonArray.toString();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Dismissal, the local database write and event 3002 happen only after the remote
				// save reports no error; on error the dialog stays open.
				AssetsRemote.save(assets, new SaveCallback()
				{
					@Override
					public void done(AVException e)
					{
						if (e == null)
						{
							dialog.dismiss();
							HashMap<String, Object> values = new HashMap<>();
							values.put("objectId", assets.objectId);
							DatabaseManager.update(assets, values);
							// Event 3002 is handled by onReceiveMsg in this class, which reloads
							// this asset and rebinds it.
							EventBus.getDefault().post(new EventMessage(3002));
						}
						else
						{
							Logger.error("数据更新异常，请稍后重试");
						}
					}
				});
			}
		});
	}

	private final ClickHandler clickListener = new ClickHandler();

	private final class ClickHandler extends CenterClickListener
	{
		@Override
		public void onViewClick(View v)
		{
			if (v == backImage)
			{
				finish();
			}
			else if (v == addImage)
			{
				// Maps assets.type 0 to 7 to a type string and any other value to an empty string;
				// the modify branch repeats the same mapping.
				String type = null;
				if (assets.type == 0)
				{
					type = "cash";
				}
				else if (assets.type == 1)
				{
					type = "bank";
				}else if (assets.type == 2){
					type = "credit";
				}else if (assets.type == 3){
					type = "wallet";
				}else if (assets.type == 4){
					type = "liabilities";
				}else if (assets.type == 5){
					type = "claim";
				}else if (assets.type == 6){
					type = "others";
				}else if (assets.type == 7){
					type = "prepay";
				}else{
					type = "";
				}
				Intent intent = null;
				// Cash, liabilities, claim and others open the detail form directly; bank, credit,
				// wallet, prepay and the empty string open the list screen.
				if("cash".equals(type) || "liabilities".equals(type) || "claim".equals(type) || "others".equals(type)){
					intent = new Intent(context, AssetsAddDetailActivity.class);
				}else{
					intent = new Intent(context, AssetsAddListActivity.class);
				}
				intent.putExtra("assets_add_type", type);
				startActivity(intent);
			}
			else if (v == updateView)
			{
				showUpdateDialog();
			}
			else if (v == modifyButton)
			{
				Intent intent = new Intent(context,AssetsModifyActivity.class);
				String type = null;
				if (assets.type == 0)
				{
					type = "cash";
				}
				else if (assets.type == 1)
				{
					type = "bank";
				}else if (assets.type == 2){
					type = "credit";
				}else if (assets.type == 3){
					type = "wallet";
				}else if (assets.type == 4){
					type = "liabilities";
				}else if (assets.type == 5){
					type = "claim";
				}else if (assets.type == 6){
					type = "others";
				}else if (assets.type == 7){
					type = "prepay";
				}else{
					type = "";
				}
				intent.putExtra("assets_add_type", type);
				// Unlike the add path, the asset itself is passed along with the type string.
				intent.putExtra("assets",assets);
				startActivity(intent);
			}
			else if (v == deleteButton)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("确认删除资产?");
				// The empty listener still closes the dialog, since AlertDialog buttons dismiss it
				// by default.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The remote delete runs first; the local row and the bill links change
						// only when it reports no error.
						AssetsRemote.delete(assets, new SaveCallback()
						{
							@Override
							public void done(AVException e)
							{
								if (e == null)
								{
									try
									{
										DatabaseManager.delete(assets);
										// detach the deleted assets from every bill that referenced it
										Where<BillModel,Long> where = DatabaseManager.queryBuilder(BillModel.class).where();
										where.eq("assets",assets);
										List<BillModel> list = where.query();
										HashMap<String,Object> values = new HashMap<>();
										for(BillModel model : list){
											// The map is reused: each pass overwrites "_id" with
											// the current bill's id before that bill is updated.
											values.put("_id",model._id);
											model.assets = null;
											DatabaseManager.update(model,values);
										}
									}
									catch (SQLException e1)
									{
										e1.printStackTrace();
									}
									// Posted even if the local cleanup threw, so the screen still
									// closes after a successful remote delete.
									EventBus.getDefault().post(new EventMessage(3001));
								}
								else
								{
									Logger.error("删除失败，请稍后重试");
								}
							}
						});
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// Registration here is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_assets_detail);

		// Views must be found before initRecyclerView binds them, and initRecyclerView sets assets
		// before any click handler can read it.
		findViews();
		initRecyclerView();
		bindClickListeners();
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread, so the views can be updated directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(EventMessage msg)
	{
		if (msg.what == 3002)
		{
			adapter.refresh();
			try
			{
				QueryBuilder<AssetsModel, Long> queryBuilder = DatabaseManager.queryBuilder(AssetsModel.class);
				// The row is found by its local _id and used only for display; the assets field
				// keeps its own in-memory object.
				queryBuilder.where().eq("_id", assets._id);
				AssetsModel assetsModel = queryBuilder.queryForFirst();
				bindAssets(assetsModel);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		else if (msg.what == 3001)
		{
			// Event 3001 is posted after a successful delete, so the screen closes itself.
			finish();
		}
	}
}
