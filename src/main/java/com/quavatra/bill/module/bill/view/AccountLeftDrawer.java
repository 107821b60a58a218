/*
 * Shows the account books in a drawer list and lets the user switch, edit or add them. The list
 * has one more row than the queried AccountModel list, so every position lookup subtracts one, and
 * row 0 maps to a null selection. refresh() replaces the shared accounts field from
 * AccountManager; the adapter reads that field and asks AccountManager for the current account on
 * each bind to place the selected mark. Every action first finds and closes the enclosing
 * DrawerLayout. A static instance field gives other code a handle on the live drawer.
 */
package com.quavatra.bill.module.bill.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.ActionCallback;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.activity.AddAccountActivity;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The account-book drawer of the bill page. Row 0 is the default book, the others the books of
 * the AccountModel table. Tapping a row selects that book and posts event 1006 so the bills are
 * reloaded; a long press edits it; "add" reports code -1 to the callback, which opens
 * AddAccountActivity.
 */
public class AccountLeftDrawer extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Points at the drawer last constructed or attached and is cleared on detach only if it still
     * points at this view, so detaching an older drawer does not wipe a newer one's reference; it
     * can be null, so readers must check.
     */
    public static AccountLeftDrawer instance;

    private ActionCallback callback;
    private ListView listView;
    private TextView addText;
    private AccountAdapter adapter;
    /**
     * Starts empty so the adapter can count before the first refresh; each refresh replaces the
     * list rather than editing it.
     */
    private List<AccountModel> accounts = new ArrayList<>();

    public AccountLeftDrawer(Context context, ActionCallback callback) {
        super(context);
        this.callback = callback;
        instance = this;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflating with this as root attaches the layout's children to the drawer, which is why
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.bill_view_account_drawer, this);
        listView = (ListView) findViewById(R.id.drawerAccountList);
        addText = (TextView) findViewById(R.id.drawerAccountAdd);
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        addText.setOnClickListener(this);
        // First load happens only after the adapter is set, since refresh notifies it.
        refresh();
    }

    /**
     * The new list replaces the old one before notifying, so getCount (size + 1) and the rows
     * follow the stored books at once.
     */
    public void refresh() {
        accounts = AccountManager.queryAllAccounts();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloading on every open picks up any change to the stored books made since the last refresh.
     */
    public void onDrawerOpened() {
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        instance = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Guards against clearing a reference that a newer drawer has already taken.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addText) {
            closeDrawer();
            if (callback != null) {
                callback.onAction("add", 0, -1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 selects null, the default book; position 3 selects accounts.get(2). Notifying
        // redraws the selected marks, which getView reads from AccountManager.
        AccountManager.selectAccount(position == 0 ? null : accounts.get(position - 1));
        adapter.notifyDataSetChanged();
        closeDrawer();
        EventBus.getDefault().post(new EventMessage(1006));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), AddAccountActivity.class);
        // The default book has no model, so the string marker "modifyDefault" is sent under the
        // same extra key instead of an AccountModel.
        if (position == 0) {
            intent.putExtra("account", "modifyDefault");
        } else {
            intent.putExtra("account", accounts.get(position - 1));
        }
        ((Activity) getContext()).startActivityForResult(intent, 100);
        closeDrawer();
        return true;
    }

    private void closeDrawer() {
        ViewParent parent = getParent();
        // Walks up any number of parents to reach the DrawerLayout; if none is found the drawer is
        // left as it is.
        while (parent != null && !(parent instanceof DrawerLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((DrawerLayout) parent).closeDrawers();
        }
    }

    private final class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for the default book ahead of the stored ones.
            return accounts.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The default row has no model and yields null.
            return position == 0 ? null : accounts.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bill_item_account_drawer, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.drawerAccountName);
            TextView selected = (TextView) convertView.findViewById(R.id.drawerAccountSelected);
            // The current account is read on each bind, so a notify is enough to move the mark
            // after a selection.
            AccountModel current = AccountManager.getCurrentAccount();
            if (position == 0) {
                // Default book name comes from the stored string under "modifyDefault", with the
                // built-in name as fallback.
                name.setText(MoneyFormat.getString("modifyDefault", "默认账本"));
                selected.setVisibility(current == null ? View.VISIBLE : View.GONE);
            } else {
                AccountModel account = accounts.get(position - 1);
                name.setText(account.name);
                // Matching by _id rather than by reference lets a freshly queried list still mark
                // the selected book.
                selected.setVisibility(current != null && current._id == account._id ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
