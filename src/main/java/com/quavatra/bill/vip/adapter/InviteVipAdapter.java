/*
 * Shows each string as an invite row: text before the first "|" goes to the name view and text
 * after it to the description, while a string with no "|" is shown whole as the name with a fixed
 * status text.
 */
package com.quavatra.bill.vip.adapter;

import android.content.Context;

import com.quavatra.bill.R;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;

import java.util.List;

public class InviteVipAdapter extends EasyRVAdapter<String> {


   public InviteVipAdapter(Context context, List<String> data) {
        super(context, data, R.layout.adapter_invite_vip);
    }

   @Override
    protected void onBindData(EasyRVHolder holder, int position, String listBean) {
       if(listBean.contains("|")) {
           holder.setText(R.id.tvInviteName, listBean.split("\\|")[0]);
           // The -1 limit keeps trailing empty fields, so "abc|" gives ["abc", ""] and index 1
           // exists, where the plain split would drop it.
           holder.setText(R.id.tvInviteDes, listBean.split("\\|", -1)[1]);
       }else{
           holder.setText(R.id.tvInviteName, listBean);
           holder.setText(R.id.tvInviteDes, "已激活");
       }

  }

  public void clearList(){
       mList.clear();
  }

}
