/*
 * Edits one existing asset record passed in through the launching intent and saves it remotely.
 * onCreate looks up the views. fillData then reads the asset type string and the serialized
 * AssetsModel, sets which rows show and whether the name can be edited, and schedules focus on the
 * first field to fill. The shared click listener moves focus and the keyboard to a tapped row. On
 * save it validates the input, writes the fields, the sign and the history into the same
 * AssetsModel instance, and sends it through AssetsRemote. On success it updates the local row by
 * objectId and posts event 3002 before closing.
 */
package com.quavatra.bill.module.bill.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.zhy.changeskin.SkinManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsModifyActivity extends BaseSwipeBackActivity {
	private ImageView backImage;
	private TextView titleText;
	private LinearLayout bankNameLayout, cardNumLayout, nameLayout, extraLayout, valueLayout;
	private EditText bankNameEdit, cardNumEdit, nameEdit, extraEdit, valueEdit;
	private Button saveButton;

	/**
	 * Set only from the intent in fillData; every save path writes into this instance, so it must
	 * be non-null before any click reaches the listener.
	 */
	private AssetsModel assetsModel;
	private ModifyClickListener clickListener = new ModifyClickListener();
	/**
	 * One of cash, bank, credit, wallet, liabilities, claim or others; it picks both the layout in
	 * fillData and the numeric type and sign used on save.
	 */
	private String assetsAddType = "";

	private final class ModifyClickListener extends CenterClickListener {

		@Override
		public void onViewClick(View view) {
			// Tapping a row focuses its edit box, puts the cursor at the end of the text and opens
			// the keyboard. Rows whose box fillData disabled do nothing. The remark and amount
			// boxes are never disabled, so their rows skip the check.
			if (view == backImage) {
				finish();
			} else if (view == bankNameLayout) {
				if (bankNameEdit.isEnabled()) {
					bankNameEdit.requestFocus();
					bankNameEdit.setSelection(bankNameEdit.getText().toString().length());
					setSoftInputVisible(bankNameEdit, true);
				}
			} else if (view == cardNumLayout) {
				if (cardNumEdit.isEnabled()) {
					cardNumEdit.requestFocus();
					cardNumEdit.setSelection(cardNumEdit.getText().toString().length());
					setSoftInputVisible(cardNumEdit, true);
				}
			} else if (view == nameLayout) {
				if (nameEdit.isEnabled()) {
					nameEdit.requestFocus();
					nameEdit.setSelection(nameEdit.getText().toString().length());
					setSoftInputVisible(nameEdit, true);
				}
			} else if (view == extraLayout) {
				extraEdit.requestFocus();
				extraEdit.setSelection(extraEdit.getText().toString().length());
				setSoftInputVisible(extraEdit, true);
			} else if (view == valueLayout) {
				valueEdit.requestFocus();
				valueEdit.setSelection(valueEdit.getText().toString().length());
				setSoftInputVisible(valueEdit, true);
			} else if (view == saveButton) {
				// Every box is read and trimmed even when its row is hidden; only the branch for
				// the current type decides which of them reach the model.
				String bankName = bankNameEdit.getText().toString().trim();  // 所属银行
				String cardNum = cardNumEdit.getText().toString().trim();  // 卡号
				String name = nameEdit.getText().toString().trim(); // 资产名称
				String extra = extraEdit.getText().toString().trim();  // 备注信息
				String value = valueEdit.getText().toString().trim();  // 资产金额

				// Each branch sets the stored type code, 0 for cash through 6 for others. The name
				// comes from the bank box for bank and credit and from the name box otherwise. An
				// editable name that trims to empty shows a toast and stops the save, while a
				// locked name is copied without checking.
				if ("cash".equals(assetsAddType)) {
					// 现金
					assetsModel.name = name;
					assetsModel.type = 0;
				} else if ("bank".equals(assetsAddType) || "credit".equals(assetsAddType)) {
					if (bankNameEdit.isEnabled()) {
						// 如果可编辑
						if (TextUtils.isEmpty(bankName)) {
							Logger.toast("请输入所属银行名称");
							return;
						} else {
							assetsModel.name = bankName;
						}
					} else {
						assetsModel.name = bankName;
					}

					// An empty card number leaves the previously stored one in place instead of
					// clearing it.
					if (!TextUtils.isEmpty(cardNum)) {
						assetsModel.cardNum = cardNum;
					}

					if ("bank".equals(assetsAddType)) {
						assetsModel.type = 1;
					} else {
						assetsModel.type = 2;

					}
				} else if ("wallet".equals(assetsAddType)) {
					if (nameEdit.isEnabled()) {
						// 如果可编辑
						if (TextUtils.isEmpty(name)) {
							Logger.toast("请输入电子资产名称");
							return;
						} else {
							assetsModel.name = name;
						}
					} else {
						assetsModel.name = name;
					}

					assetsModel.type = 3;
				} else if ("liabilities".equals(assetsAddType)) {
					if (nameEdit.isEnabled()) {
						// 如果可编辑
						if (TextUtils.isEmpty(name)) {
							Logger.toast("请输入负债资产名称");
							return;
						} else {
							assetsModel.name = name;
						}
					} else {
						assetsModel.name = name;
					}

					assetsModel.type = 4;
				} else if ("claim".equals(assetsAddType)) {
					if (nameEdit.isEnabled()) {
						// 如果可编辑
						if (TextUtils.isEmpty(name)) {
							Logger.toast("请输入债权资产名称");
							return;
						} else {
							assetsModel.name = name;
						}
					} else {
						assetsModel.name = name;
					}

					assetsModel.type = 5;
				} else if ("others".equals(assetsAddType)) {
					if (nameEdit.isEnabled()) {
						// 如果可编辑
						if (TextUtils.isEmpty(name)) {
							Logger.toast("请输入其他资产名称");
							return;
						} else {
							assetsModel.name = name;
						}
					} else {
						assetsModel.name = name;
					}

					assetsModel.type = 6;
				}

				// The amount is checked only after the name branches have written into
				// assetsModel, so a rejected amount leaves those in-memory changes but nothing is
				// sent; an empty amount returns with no message.
				if (TextUtils.isEmpty(value)) {
					return;
				}
				double parsedValue;
				try {
					parsedValue = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					Logger.toast("输入数值不符合规范");
					return;
				}
				// Accepted range is above zero up to 99999999.99 as typed: 0 or -5 is rejected,
				// 12.5 passes; the sign the record stores is applied afterwards.
				if ((parsedValue > 99999999.99) || (parsedValue <= 0)) {
					Logger.toast("输入数值不符合规范");
					return;
				}

				setSoftInputVisible(saveButton, false);
				assetsModel.extra = extra;

				// Credit and liabilities amounts are kept negative: typing 500 stores -500.0.
				// fillData shows Math.abs of the stored value, so the same record reopens with 500
				// in the box.
				if ("credit".equals(assetsAddType) || "liabilities".equals(assetsAddType)) {
					assetsModel.value = -Double.parseDouble(value);
				} else {
					assetsModel.value = Double.parseDouble(value);
				}

				assetsModel.time = System.currentTimeMillis();

				// values  v-t-des
				try {
					// "values" is a JSON array of {v, t, des} history entries. A new entry is
					// appended only when the amount differs from the last entry, so saving an
					// unchanged amount adds nothing. An empty history starts a new array; if
					// parsing fails, values is left as it was and the save still goes ahead.
					JSONArray valuesArray = TextUtils.isEmpty(assetsModel.values) ? new JSONArray()
							: new JSONArray(assetsModel.values);

					if (valuesArray.length() > 0) {
						JSONObject lastObject = valuesArray.getJSONObject(valuesArray.length() - 1);
						// The comparison uses exact double equality on the signed value. For a
						// credit record whose last entry has v -500.0, saving 500 again appends
						// nothing, while 500.01 appends a new entry stamped with the time set
						// above.
						if (assetsModel.value != lastObject.getDouble("v")) {
							JSONObject valueObject = new JSONObject();
							valueObject.put("v", assetsModel.value);
							valueObject.put("t", assetsModel.time);
							valueObject.put("des", "手动更新");

							valuesArray.put(valueObject);
						}
					} else {
						JSONObject valueObject = new JSONObject();
						valueObject.put("v", assetsModel.value);
						valueObject.put("t", assetsModel.time);
						valueObject.put("des", "手动更新");

						valuesArray.put(valueObject);
					}

					assetsModel.values = valuesArray.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On success the local row matched by this objectId is updated from the model.
				// Event 3002 is then posted, which makes AssetsSelectActivity reload its list, and
				// the screen closes. On failure only a toast is shown and the screen stays open
				// for another try.
				AssetsRemote.save(assetsModel, new SaveCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							HashMap<String, Object> key = new HashMap<>();
							key.put("objectId", assetsModel.objectId);
							DatabaseManager.updateFields(assetsModel, key);

							EventBus.getDefault().post(new EventMessage(3002));

							finish();
						} else {
							Logger.toast("资产保存异常，请稍后重试");
						}
					}
				});
			}
		}
	}

	/**
	 * One listener instance serves every clickable view and tells them apart by identity in
	 * onViewClick.
	 */
	private void bindClickListeners() {
		backImage.setOnClickListener(clickListener);
		bankNameLayout.setOnClickListener(clickListener);
		cardNumLayout.setOnClickListener(clickListener);
		nameLayout.setOnClickListener(clickListener);
		extraLayout.setOnClickListener(clickListener);
		valueLayout.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}

	/**
	 * Requires the intent to carry "assets". The last two lines read its extra and value for every
	 * type, including a type string that matches no branch. Each branch hides the rows its type
	 * does not use and picks the field that gets focus first.
	 */
	private void fillData() {
		assetsAddType = getIntent().getStringExtra("assets_add_type"); // cash, bank, credit, wallet, liabilities, claim, others
		assetsModel = (AssetsModel) getIntent().getSerializableExtra("assets");

		if ("cash".equals(assetsAddType)) {
			bankNameLayout.setVisibility(View.GONE);
			cardNumLayout.setVisibility(View.GONE);
			titleText.setText("编辑现金资产");
			nameEdit.setText("现金");
			nameEdit.setEnabled(false);

			// The click runs after a 100 ms delay, by which time onCreate has called
			// bindClickListeners, so it goes through the listener to focus the amount row and
			// raise the keyboard.
			BaseApplication.postToMainDelayed(new Runnable() {
				@Override
				public void run() {
					valueLayout.performClick();
				}
			}, 100);
		} else if ("bank".equals(assetsAddType)) {
			nameLayout.setVisibility(View.GONE);
			titleText.setText("编辑借记卡资产");

			bankNameEdit.setText(assetsModel.name);
			cardNumEdit.setText(assetsModel.cardNum);

			// The bank name becomes editable only when picIndex is 11 or more, for example 12;
			// with 5 it stays locked and focus goes to the amount instead.
			if (assetsModel.picIndex >= 11) {
				// 如果可编辑
				bankNameEdit.setEnabled(true);

				bankNameEdit.setSelection(bankNameEdit.getText().toString().length());
				bankNameEdit.setTextColor(getResources().getColor(R.color.font_color_black));

				BaseApplication.postToMainDelayed(new Runnable() {
					@Override
					public void run() {
						bankNameLayout.performClick();
					}
				}, 100);
			} else {
				bankNameEdit.setEnabled(false);

				BaseApplication.postToMainDelayed(new Runnable() {
					@Override
					public void run() {
						valueLayout.performClick();
					}
				}, 100);
			}
		} else if ("credit".equals(assetsAddType)) {
			nameLayout.setVisibility(View.GONE);
			titleText.setText("编辑信用卡欠款");

			bankNameEdit.setText(assetsModel.name);
			cardNumEdit.setText(assetsModel.cardNum);

			// Same rule as the debit card branch, but the threshold is 13.
			if (assetsModel.picIndex >= 13) {
				// 如果可编辑
				bankNameEdit.setEnabled(true);

				bankNameEdit.setSelection(bankNameEdit.getText().toString().length());
				bankNameEdit.setTextColor(getResources().getColor(R.color.font_color_black));

				BaseApplication.postToMainDelayed(new Runnable() {
					@Override
					public void run() {
						bankNameLayout.performClick();
					}
				}, 100);
			} else {
				bankNameEdit.setEnabled(false);

				BaseApplication.postToMainDelayed(new Runnable() {
					@Override
					public void run() {
						valueLayout.performClick();
					}
				}, 100);
			}


		} else if ("wallet".equals(assetsAddType)) {
			bankNameLayout.setVisibility(View.GONE);
			cardNumLayout.setVisibility(View.GONE);
			titleText.setText("编辑电子资产");

			nameEdit.setText(assetsModel.name);

			// Wallet names become editable from picIndex 3 upward; lower values keep the name
			// locked and send focus to the amount.
			if (assetsModel.picIndex >= 3) {
				// 如果可编辑
				nameEdit.setEnabled(true);

				nameEdit.setSelection(nameEdit.getText().toString().length());
				nameEdit.setTextColor(getResources().getColor(R.color.font_color_black));

				BaseApplication.postToMainDelayed(new Runnable() {
					@Override
					public void run() {
						nameLayout.performClick();
					}
				}, 100);
			} else {
				nameEdit.setEnabled(false);

				BaseApplication.postToMainDelayed(new Runnable() {
					@Override
					public void run() {
						valueLayout.performClick();
					}
				}, 100);
			}
		} else if ("liabilities".equals(assetsAddType) || "claim".equals(assetsAddType) || "others".equals(assetsAddType)) {
			// These three types always allow editing the name and focus it first; they differ only
			// in title here and in type code and sign on save.
			if ("liabilities".equals(assetsAddType)) {
				titleText.setText("编辑负债");
			} else if ("claim".equals(assetsAddType)) {
				titleText.setText("编辑债权");
			} else {
				titleText.setText("编辑其他资产");
			}

			bankNameLayout.setVisibility(View.GONE);
			cardNumLayout.setVisibility(View.GONE);

			nameEdit.setText(assetsModel.name);
			nameEdit.setEnabled(true);
			nameEdit.setSelection(nameEdit.getText().toString().length());
			nameEdit.setTextColor(getResources().getColor(R.color.font_color_black));

			BaseApplication.postToMainDelayed(new Runnable() {
				@Override
				public void run() {
					nameLayout.performClick();
				}
			}, 100);
		}

		extraEdit.setText(assetsModel.extra);
		valueEdit.setText(MoneyFormat.format(Math.abs(assetsModel.value)));
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.imgBack);
		titleText = (TextView) findViewById(R.id.tvTitle);

		bankNameLayout = (LinearLayout) findViewById(R.id.layoutBankName);
		cardNumLayout = (LinearLayout) findViewById(R.id.layoutCardNum);
		nameLayout = (LinearLayout) findViewById(R.id.layoutName);
		extraLayout = (LinearLayout) findViewById(R.id.layoutExtra);
		valueLayout = (LinearLayout) findViewById(R.id.layoutValue);

		bankNameEdit = (EditText) findViewById(R.id.etBankName);
		cardNumEdit = (EditText) findViewById(R.id.etCardNum);
		nameEdit = (EditText) findViewById(R.id.etName);
		extraEdit = (EditText) findViewById(R.id.etExtra);
		valueEdit = (EditText) findViewById(R.id.etValue);

		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setBackground(ChartColorUtils.createRoundDrawable(SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), 2, 14));
	}

	// 设置软件盘是否可见--焦点设置
	private void setSoftInputVisible(View inputFocusView, boolean isVisible) {
		// Does nothing when the input method service is unavailable. Showing requests focus first
		// because showSoftInput acts on the focused view. Hiding needs only a window token, which
		// is why the save path passes the button.
		InputMethodManager manager = (InputMethodManager) inputFocusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			if (isVisible) {
				inputFocusView.requestFocus();//使editText得到焦点
				manager.showSoftInput(inputFocusView, 0);//弹出软件盘
			} else {
				manager.hideSoftInputFromWindow(inputFocusView.getWindowToken(), 0);//收起软件盘
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before fillData writes into them, and listeners are bound last; the
		// delayed focus clicks scheduled in fillData rely on those listeners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assets_add_detail);

		initViews();
		fillData();
		bindClickListeners();
	}
}
