/*
 * Fills the adapter_assets_modify row for each AssetsDetailModel record. The row gets a
 * description built from the record's remark and type, a colour resource, an optional "记于"
 * record-date line, the new amount and the time of day. The prefix given to the constructor is
 * used only for type 0 remarks that have fewer than three '|'-separated parts.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.view.View;

import com.quavatra.bill.R;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;

import e6.AssetsDetailModel;

import java.util.List;

import u5.DateFormatUtil;
import u5.TextFormatUtil;

public class AssetsDetailAdapter extends EasyRVAdapter<AssetsDetailModel> {
        /**
         * Checked only against type 0 plain remarks: a remark starting with "[" + prefix passes
         * zhichu_color. A null prefix skips the check, so such remarks pass shouru_color.
         */
        String prefix;

        public AssetsDetailAdapter(Context context, List<AssetsDetailModel> list, String prefix) {
            super(context, list, R.layout.adapter_assets_modify);
            this.prefix = prefix;
        }

        @Override
        protected void i(EasyRVHolder holder, int position, AssetsDetailModel trade) {
            // A null or empty remark falls back to this "manual update" text.
            String modifyDes = "手动更新";
            if (trade != null && trade.remark != null && !trade.remark.equals("")) {
                modifyDes = trade.remark;
            }

            holder.s(R.id.tvModifyDes, View.VISIBLE);

            if (trade.type == 0) {
                // split takes a regex, so the pipe is escaped. For example "0|Food|12.50" gives
                // ["0","Food","12.50"] and shows "Food支出:12.50". Trailing empty parts are dropped,
                // so "0|Food|" has length 2 and is shown as plain text.
                String[] des = modifyDes.split("\\|");
                if (des.length < 3) {
                    if (prefix != null && modifyDes.startsWith("[" +prefix)) {
                        holder.r(R.id.tvModifyDes, R.color.zhichu_color);
                    } else {
                        holder.r(R.id.tvModifyDes, R.color.shouru_color);
                    }
                    holder.p(R.id.tvModifyDes, modifyDes);
                } else {
                    // Only a first part of exactly "0" picks zhichu_color and the 支出 label; any
                    // other value picks shouru_color and 收入.
                    if("0".equals(des[0])) {
                        holder.r(R.id.tvModifyDes, R.color.zhichu_color);
                    } else {
                        holder.r(R.id.tvModifyDes, R.color.shouru_color);
                    }
                    holder.p(R.id.tvModifyDes,
                            des[1] + ("0".equals(des[0]) ? "支出" : "收入") + ":" + des[2]);
                }
            } else if (trade.type == 10) {
                // Types 10 and 12 pass zhichu_color, while 11, 13 and any other non-zero type pass
                // shouru_color. All of them show the remark unchanged.
                holder.r(R.id.tvModifyDes, R.color.zhichu_color);
                holder.p(R.id.tvModifyDes, modifyDes);
            } else if (trade.type == 11) {
                holder.r(R.id.tvModifyDes, R.color.shouru_color);
                holder.p(R.id.tvModifyDes, modifyDes);
            } else if (trade.type == 12) {
                holder.r(R.id.tvModifyDes, R.color.zhichu_color);
                holder.p(R.id.tvModifyDes, modifyDes);
            } else if (trade.type == 13) {
                holder.r(R.id.tvModifyDes, R.color.shouru_color);
                holder.p(R.id.tvModifyDes, modifyDes);
            } else {
                holder.r(R.id.tvModifyDes, R.color.shouru_color);
                holder.p(R.id.tvModifyDes, modifyDes);
            }

            String formatedDate = DateFormatUtil.formatDate(trade.time);
            // A recordTime of 0 reuses the trade date, so the record-date line is hidden. Because
            // the formatted strings are compared, two times that format to the same date also hide
            // it.
            String formatedRecordDate = trade.recordTime != 0 ? DateFormatUtil.formatDate(trade.recordTime) : formatedDate;
            if (formatedDate.equals(formatedRecordDate)) {
                holder.s(R.id.tvUpdateTime, View.GONE);
            } else {
                holder.s(R.id.tvUpdateTime, View.VISIBLE);
                holder.p(R.id.tvUpdateTime, "记于 " + formatedRecordDate);
            }

            // Shows the value the amount was set to ("金额调整为"), not a difference.
            holder.p(R.id.tvModifyValue, "金额调整为: " + TextFormatUtil.formatMoney(trade.value));
            holder.p(R.id.tvModifyTime, DateFormatUtil.formatTime(trade.time));
        }
    }
