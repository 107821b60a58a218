/*
 * Builds one asset from a form whose visible fields depend on the kind: bank and credit show a
 * bank name and a card number, the other kinds a single name field. fillData sets the form up from
 * the intent. save validates the input, converts the kind to a numeric type, starts a one-entry
 * value history and uploads the asset. The local insert and the closing event happen only after
 * the cloud save succeeds.
 */
package com.quavatra.bill.module.bill.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.Logger;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.remote.AssetsRemote;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates an asset of the kind given as extra "assets_add_type" (cash, bank, credit, wallet,
 * prepay, liabilities, claim, others); for the list kinds the picked institution comes as extra
 * "assets". The asset is saved to the cloud and then locally, and event 3001 closes the add
 * screens and reloads the asset lists. Uses the same form as AssetsModifyActivity.
 */
public class AssetsAddDetailActivity extends BaseSwipeBackActivity {
	private ImageView backImage;
	private TextView titleText;
	private LinearLayout bankNameLayout, cardNumLayout, nameLayout;
	private EditText bankNameEdit, cardNumEdit, nameEdit, extraEdit, valueEdit;
	private Button saveButton;

	/**
	 * Read from the intent in fillData; a missing extra leaves it null, which falls through to the
	 * other-asset form and type 6.
	 */
	private String assetsAddType = "";
	/**
	 * The institution picked in the list; null for cash, liabilities, claim and others, so those
	 * keep the model's default picIndex.
	 */
	private AssetsModel template;
	private AddClickListener clickListener = new AddClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assets_add_detail);
		initViews();
		fillData();
		backImage.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.imgBack);
		titleText = (TextView) findViewById(R.id.tvTitle);
		bankNameLayout = (LinearLayout) findViewById(R.id.layoutBankName);
		cardNumLayout = (LinearLayout) findViewById(R.id.layoutCardNum);
		nameLayout = (LinearLayout) findViewById(R.id.layoutName);
		bankNameEdit = (EditText) findViewById(R.id.etBankName);
		cardNumEdit = (EditText) findViewById(R.id.etCardNum);
		nameEdit = (EditText) findViewById(R.id.etName);
		extraEdit = (EditText) findViewById(R.id.etExtra);
		valueEdit = (EditText) findViewById(R.id.etValue);
		saveButton = (Button) findViewById(R.id.btnSave);
	}

	/**
	 * The "other" entry of a list (its last place) lets the user type the name.
	 */
	private void fillData() {
		assetsAddType = getIntent().getStringExtra("assets_add_type");
		template = (AssetsModel) getIntent().getSerializableExtra("assets");
		if ("bank".equals(assetsAddType) || "credit".equals(assetsAddType)) {
			nameLayout.setVisibility(View.GONE);
			titleText.setText("bank".equals(assetsAddType) ? "添加借记卡" : "添加信用卡");
			// Equals the place of the last list entry (11 banks, 13 credit entries). So picIndex
			// 11 unlocks the field and clears it for typing, while picIndex 4 keeps the listed
			// name fixed.
			int otherIndex = "bank".equals(assetsAddType) ? 11 : 13;
			if (template != null) {
				bankNameEdit.setText(template.name);
				bankNameEdit.setEnabled(template.picIndex >= otherIndex);
				if (template.picIndex >= otherIndex) {
					bankNameEdit.setText("");
				}
			}
		} else if ("wallet".equals(assetsAddType) || "prepay".equals(assetsAddType)) {
			bankNameLayout.setVisibility(View.GONE);
			cardNumLayout.setVisibility(View.GONE);
			titleText.setText("wallet".equals(assetsAddType) ? "添加电子钱包" : "添加储值卡");
			// The same rule applies to wallets (3 entries) and prepaid cards (4 entries).
			int otherIndex = "wallet".equals(assetsAddType) ? 3 : 4;
			if (template != null) {
				nameEdit.setText(template.name);
				nameEdit.setEnabled(template.picIndex >= otherIndex);
				if (template.picIndex >= otherIndex) {
					nameEdit.setText("");
				}
			}
		} else {
			bankNameLayout.setVisibility(View.GONE);
			cardNumLayout.setVisibility(View.GONE);
			if ("cash".equals(assetsAddType)) {
				titleText.setText("添加现金");
				// Cash gets 现金 prefilled, and the field stays editable.
				nameEdit.setText("现金");
			} else if ("liabilities".equals(assetsAddType)) {
				titleText.setText("添加负债");
			} else if ("claim".equals(assetsAddType)) {
				titleText.setText("添加债权");
			} else {
				titleText.setText("添加其他资产");
			}
		}
	}

	/**
	 * Maps each kind to its stored number; any unknown string, null included, counts as other (6),
	 * and prepay takes 7.
	 */
	private int typeCode() {
		if ("cash".equals(assetsAddType)) return 0;
		if ("bank".equals(assetsAddType)) return 1;
		if ("credit".equals(assetsAddType)) return 2;
		if ("wallet".equals(assetsAddType)) return 3;
		if ("liabilities".equals(assetsAddType)) return 4;
		if ("claim".equals(assetsAddType)) return 5;
		if ("prepay".equals(assetsAddType)) return 7;
		return 6;
	}

	private void save() {
		final AssetsModel assets = new AssetsModel();
		assets.type = typeCode();
		if (template != null) {
			assets.picIndex = template.picIndex;
		}
		// Bank and credit take the bank-name field as the name and keep a card number, which may
		// be empty; the other kinds use the name field.
		if (assets.type == 1 || assets.type == 2) {
			assets.name = bankNameEdit.getText().toString().trim();
			assets.cardNum = cardNumEdit.getText().toString().trim();
			if (TextUtils.isEmpty(assets.name)) {
				Logger.toast("请输入所属银行名称");
				return;
			}
		} else {
			assets.name = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(assets.name)) {
				Logger.toast("请输入资产名称");
				return;
			}
		}
		String value = valueEdit.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			Logger.toast("请输入金额");
			return;
		}
		double money;
		try {
			money = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			Logger.toast("输入数值不符合规范");
			return;
		}
		// Accepts 0 up to 99999999.99; a negative or larger number gets the same message as text
		// that Double cannot parse.
		if (money > 99999999.99 || money < 0) {
			Logger.toast("输入数值不符合规范");
			return;
		}
		// Credit card debt and liabilities are stored as negative amounts.
		assets.value = (assets.type == 2 || assets.type == 4) ? -money : money;
		assets.extra = extraEdit.getText().toString().trim();
		assets.time = System.currentTimeMillis();
		try {
			// The history starts with one entry holding the opening value and time, marked as a
			// manual update. If building the JSON fails, values stays unset and the save still
			// goes on.
			JSONArray values = new JSONArray();
			JSONObject item = new JSONObject();
			item.put("v", assets.value);
			item.put("t", assets.time);
			item.put("des", "手动更新");
			values.put(item);
			assets.values = values.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressDialog("正在保存");
		AssetsRemote.save(assets, new SaveCallback() {
			@Override
			public void done(AVException e) {
				// The dialog closes on both outcomes; on failure nothing is stored locally and the
				// screen stays open for another try.
				dismissProgressDialog();
				if (e == null) {
					DatabaseManager.insert(assets);
					// Event 3001 also finishes the institution list, so the user goes back past
					// it.
					EventBus.getDefault().post(new EventMessage(3001));
					finish();
				} else {
					Logger.toast("资产保存异常，请稍后重试");
				}
			}
		});
	}

	private final class AddClickListener extends CenterClickListener {
		@Override
		public void onViewClick(View view) {
			if (view == backImage) {
				finish();
			} else if (view == saveButton) {
				save();
			}
		}
	}
}
