/*
 * Renders one tracking entry: its time and day, split out of one timestamp, and its remark text.
 * The first phone-like number in the remark is highlighted, and tapping the text opens the dialer
 * with it. hasPhoneNumber is also used by TimeViewHolder to decide whether to show the service
 * number. The number found during bind is stored as the content view's tag, and onClick reads it
 * back.
 */
package com.beldenia.commerce.module.order.express.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.network.express.ExpressModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ExpressViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static boolean hasPhoneNumber(String text) {
        // matches() needs the whole string to fit, so the leading and trailing (\S)* groups let
        // the number sit among other non-space characters. Any space makes it fail:
        // "call13800138000now" matches, while "call 13800138000" does not.
        Pattern pattern = Pattern.compile("(\\S)*(0|86|17951)?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}(\\S)*");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * 查找电话结束位置
     */
    private static int findPhoneEnd(String text) {
        if (!hasPhoneNumber(text)) {
            return -1;
        }
        // The hasPhoneNumber guard means a match exists, so find() succeeds before end() is read.
        // This returns the end of the first match.
        Pattern pattern = Pattern.compile("(0|86|17951)?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}");
        Matcher matcher = pattern.matcher(text);
        matcher.find();
        return matcher.end();
    }

    /**
     * 查找电话开始位置
     */
    private static int findPhoneStart(String text) {
        if (!hasPhoneNumber(text)) {
            return -1;
        }
        // Runs the same search as findPhoneEnd, so start and end describe the same first match.
        Pattern pattern = Pattern.compile("(0|86|17951)?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}");
        Matcher matcher = pattern.matcher(text);
        matcher.find();
        return matcher.start();
    }

    /**
     * Stripping spaces is what lets hasPhoneNumber match numbers inside remarks. The full-width
     * brackets become ASCII ones.
     */
    private String cleanRemark(String remark){
        return remark.replaceAll(" ", "")
                .replaceAll("【", "[")
                .replaceAll("】", "]");
    }

    /**
     * Returns "" when the timestamp does not parse, so the field shows blank instead of failing.
     */
    private String reformatDate(String dateTime, SimpleDateFormat inFormat, SimpleDateFormat outFormat) {
        try {
            Date date = inFormat.parse(dateTime);
            return outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void bindItem(ExpressModel.ExpressItem item, int pos, boolean hasDivider){
        TextView timeTextView = itemView.findViewById(R.id.time);
        TextView dayTextView = itemView.findViewById(R.id.day);
        TextView contentTextView = itemView.findViewById(R.id.content);
        // Writes the cleaned text back onto the item, changing the model. Cleaning again on a
        // later bind changes nothing.
        item.remark = cleanRemark(item.remark);
        timeTextView.setText(reformatDate(item.dateTime, dateTimeFormat, timeFormat));
        dayTextView.setText(reformatDate(item.dateTime, dateTimeFormat, dayFormat));
        contentTextView.setText(item.remark);
        // Position 0 is the newest entry after ExpressAdapter's ordering. Colours are set in both
        // branches because holders are recycled across positions.
        if (pos == 0){
            timeTextView.setTextColor(itemView.getResources().getColor(R.color.commerce_color));
            dayTextView.setTextColor(itemView.getResources().getColor(R.color.commerce_color));
            contentTextView.setTextColor(itemView.getResources().getColor(R.color.commerce_color));
        }else {
            timeTextView.setTextColor(itemView.getResources().getColor(R.color.main_text_color_gray));
            dayTextView.setTextColor(itemView.getResources().getColor(R.color.main_text_color_gray));
            contentTextView.setTextColor(itemView.getResources().getColor(R.color.main_text_color_gray));
        }
        if (hasDivider) {
            itemView.findViewById(R.id.timeline).setVisibility(View.VISIBLE);
        }else {
            itemView.findViewById(R.id.timeline).setVisibility(View.GONE);
        }
        // Example: for the remark "派件员13800138000", start is 3 and end is 14. Those 11 characters
        // get the highlight colour and become the tag.
        if (hasPhoneNumber(item.remark)) {
            int start = findPhoneStart(item.remark);
            int end = findPhoneEnd(item.remark);
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.highlight_color));
            Spannable spannable = new SpannableString(item.remark);
            spannable.setSpan(foregroundSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTextView.setText(spannable);
            contentTextView.setTag(item.remark.substring(start, end));
            contentTextView.setOnClickListener(this);
        } else {
            // Clearing the listener stops a recycled holder from dialing a previous entry's
            // number.
            contentTextView.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag holds the number matched in bindItem. The listener is only attached when a
        // number was found.
        String phoneNumber = (String) v.getTag();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.getContext().startActivity(intent);
    }
}
