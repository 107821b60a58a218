/*
 * Creates a new account book, edits an existing one, or edits the default book kept in local
 * preferences; the mode depends on the "account" intent extra read in initData. The name goes in
 * an EditText, and a 16-cell grid of colors and themes sets the book's 1-based colorIndex. On
 * save, the default book is written only to MoneyFormat preferences. Any other book goes to
 * AccountRemote first, and only after that call succeeds is it inserted or updated in
 * AccountManager and selected. Both save paths refresh the static AccountLeftDrawer instance when
 * one exists.
 */
package com.quavatra.bill.module.bill.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.Logger;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.cloud.AccountRemote;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.view.AccountLeftDrawer;

import java.io.Serializable;

public class AddAccountActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView cancelView, saveView, titleView;
	private GridView colorGrid;
	private EditText nameEdit;
	
	/**
	 * Holds the String form of the "account" extra; only the value "modifyDefault" switches saving
	 * to the local-preferences path.
	 */
	private String sourceTag = "";
	private ColorGridAdapter colorAdapter;
	private RelativeLayout rootLayout;

	private AccountModel account;

	/**
	 * 1-based index of the chosen grid cell, so it is grid position + 1; the adapter compares it
	 * with each position to place the check mark.
	 */
	private int selectedColor = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);

		findView();
		initView();

	}
	
	private void findView(){
		this.cancelView = (TextView) findViewById(R.id.cancel);
		this.saveView = (TextView) findViewById(R.id.save);
		this.titleView = (TextView) findViewById(R.id.title);
		this.colorGrid = (GridView) findViewById(R.id.gridview);
		this.nameEdit = (EditText) findViewById(R.id.edit);
		this.rootLayout = (RelativeLayout) findViewById(R.id.addedit_layout);
		// Both color arguments are the current skin's title_bg_color, so the save button gets a
		// flat rounded background in the theme color.
		saveView.setBackground(ChartColorUtils.createRoundedBackground(com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"),
				com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), 2, 14.0F));
	}
	
	private void initView(){
		// initData must run before bindListeners: onItemClick and onClick write to account, which
		// is only assigned in initData.
		initData();
		bindListeners();
	}

	private void initData() {
		// A null extra means a new book. An AccountModel means editing that book. A String means
		// editing the default book, whose name and color come from preferences.
		Serializable serializable = getIntent().getSerializableExtra("account");
		if (serializable == null) {
			account = new AccountModel();
			this.titleView.setText("添加账本");
		} else {
			this.titleView.setText("编辑账本");
			if(serializable instanceof AccountModel){
				account = (AccountModel) serializable;
			} else {
				if(serializable instanceof String){
					sourceTag = serializable.toString();
					String name = MoneyFormat.getStringOrDefault("modifyDefault", "默认账本");
					int colorPosition = MoneyFormat.getInt("modifyDefault_color", -1);
					account = new AccountModel();
					account.name = name;
					// The stored color defaults to -1 and any value of 0 or below falls back to 1.
					// With nothing stored, the first cell is therefore selected.
					if(colorPosition > 0){
						account.colorIndex = colorPosition;
					} else {
						account.colorIndex = 1;
					}
				}
			}
		}
		colorGrid.setAdapter(colorAdapter = new ColorGridAdapter());
		this.nameEdit.setText(account.name);
		if (!TextUtils.isEmpty(account.name)) {
			// Moves the cursor to the end of the prefilled name, so typing appends to it.
			this.nameEdit.setSelection(account.name.length());
		}
		// Set after setAdapter, but the grid creates its cells in a later layout pass, so the
		// check mark reflects this value.
		this.selectedColor = account.colorIndex;
	}

	private void bindListeners() {
		this.cancelView.setOnClickListener(this);
		this.saveView.setOnClickListener(this);
		this.colorGrid.setOnItemClickListener(this);
		this.rootLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == this.cancelView) {
			this.finish();
		} else if (v == this.saveView) {
			String name = this.nameEdit.getText().toString();
			// An empty name stops the save with a toast and leaves account untouched.
			if (TextUtils.isEmpty(name)) {
				Logger.toast("请输入账本名称");
				return;
			}
			account.name = name;
			// When AccountManager.isValid rejects the account, the click does nothing further and
			// shows no message.
			if(AccountManager.isValid(account)){
				// The default book lives only in preferences, so it is saved without any remote
				// call or AccountManager change.
				if("modifyDefault".equals(sourceTag)){
					MoneyFormat.putString("modifyDefault", account.name);
					MoneyFormat.putInt("modifyDefault_color", account.colorIndex);
					setResult(RESULT_OK);
					this.finish();
					// The drawer is reached through a static field that is null when no drawer
					// exists, so the null check is required.
					if(AccountLeftDrawer.instance != null){
						AccountLeftDrawer.instance.refresh();
					}
				} else {
					// An empty objectId means the book has never been stored remotely, so it is
					// created; otherwise the remote copy is updated.
					if(TextUtils.isEmpty(account.objectId)){
						showProgressDialog("正在创建账本...");
						AccountRemote.create(this.account, new SaveCallback() {
							@Override
							public void done(AVException ex) {
								if(ex == null){
									// The local insert happens only after the remote create
									// succeeds, so a failed create leaves no local row. The dialog
									// is dismissed only on error, so the user can edit and retry.
									AccountManager.insert(account);
									setResult(RESULT_OK);
									AddAccountActivity.this.finish();
									AccountManager.selectAccount(account);
									if(AccountLeftDrawer.instance != null){
										AccountLeftDrawer.instance.refresh();
									}
								} else {
									dismissProgressDialog();
									Logger.toast(ex.getMessage());
								}
							}
						});
					} else {
						showProgressDialog("正在修改账本...");
						AccountRemote.update(this.account, new SaveCallback() {
							@Override
							public void done(AVException ex) {
								if(ex == null){
									AccountManager.update(account);
									setResult(RESULT_OK);
									AddAccountActivity.this.finish();
									AccountManager.selectAccount(account);
									if(AccountLeftDrawer.instance != null){
										AccountLeftDrawer.instance.refresh();
									}
								} else {
									dismissProgressDialog();
									Logger.toast(ex.getMessage());
								}
							}
						});
					}
				}
			}
			
		} else if(v == this.rootLayout){
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.nameEdit, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the 0-based position to the 1-based colorIndex; tapping position 9 stores 10.
		// notifyDataSetChanged redraws the grid so the check mark moves.
		this.selectedColor = position + 1;
		account.colorIndex = this.selectedColor;
		this.colorAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Supplies a fixed 16 cells. Indices 1–8 show account_bg drawables at a fixed 50dp height.
	 * Indices 9–16 show account_them drawables whose height scales with screen width.
	 */
	private final class ColorGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 16;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.add_account_color_grid_item, null);
			View rectView = view.findViewById(R.id.view);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rectView.getLayoutParams();
			int index = position + 1;
			if(index <= 8){
				params.height = DensityUtil.dpToPx(50);
				rectView.setLayoutParams(params);
				if (index == 1) {
					rectView.setBackgroundResource(R.drawable.account_bg_1);
				} else if (index == 2) {
					rectView.setBackgroundResource(R.drawable.account_bg_2);
				} else if (index == 3) {
					rectView.setBackgroundResource(R.drawable.account_bg_3);
				} else if (index == 4) {
					rectView.setBackgroundResource(R.drawable.account_bg_4);
				} else if (index == 5) {
					rectView.setBackgroundResource(R.drawable.account_bg_5);
				} else if (index == 6) {
					rectView.setBackgroundResource(R.drawable.account_bg_6);
				} else if (index == 7) {
					rectView.setBackgroundResource(R.drawable.account_bg_7);
				} else if (index == 8) {
					rectView.setBackgroundResource(R.drawable.account_bg_8);
				}
			} else {
				// For a 1080px-wide screen where 100dp is 300px, the height is (1080 − 300) × 5 /
				// 16 = 3900 / 16 = 243px after integer division.
				params.height = (DisplayInfo.screenWidth - DensityUtil.dpToPx(100)) * 5 / 16;
				// Only cells 9–12 get an extra 40dp top margin.
				if (index == 9 || index == 10 || index == 11 || index == 12) {
					params.topMargin = DensityUtil.dpToPx(40);
				}
				rectView.setLayoutParams(params);
				if (index == 9) {
					rectView.setBackgroundResource(R.drawable.account_them_1);
				} else if (index == 10) {
					rectView.setBackgroundResource(R.drawable.account_them_2);
				} else if (index == 11) {
					rectView.setBackgroundResource(R.drawable.account_them_3);
				} else if (index == 12) {
					rectView.setBackgroundResource(R.drawable.account_them_4);
				} else if (index == 13) {
					rectView.setBackgroundResource(R.drawable.account_them_5);
				} else if (index == 14) {
					rectView.setBackgroundResource(R.drawable.account_them_6);
				} else if (index == 15) {
					rectView.setBackgroundResource(R.drawable.account_them_7);
				} else if (index == 16) {
					rectView.setBackgroundResource(R.drawable.account_them_8);
				}
			}
			// Shows the check mark only on the cell whose position equals selectedColor − 1.
			if (position == AddAccountActivity.this.selectedColor - 1) {
				view.findViewById(R.id.gou).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.gou).setVisibility(View.GONE);
			}
			return view;
		}

	}

}
