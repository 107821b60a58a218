/*
 * Turns text containing <img src="..."/> tags into a SpannableString whose tag characters are
 * covered by image spans, and masks mobile numbers in plain text. applyImageSpans walks the tags
 * in order and picks a source by the scheme before ://. Local files and already-downloaded web
 * images go through createDrawableSpan. Web images not yet on disk start an AsyncLoader and get an
 * empty placeholder. Any other scheme names a drawable resource.
 */
package com.quavatra.forum.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.quavatra.base.listener.ImageLoadListener;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.AsyncLoader;
import com.quavatra.forum.R;
import com.quavatra.forum.span.DrawableSpan;
import com.quavatra.forum.span.DrawableSpan.ImageClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.phonebind.PathConfig;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextHelper {
    public static String diarySavePath = DisplayInfo.storagePath
            + "diary/save/";//图片保存路径

    /**
     * Decodes the file synchronously on the calling thread. An image wider than a quarter of
     * mWidth minus 5 dp is scaled to mWidth minus 20 dp, keeping its aspect ratio; for example, at
     * 3 px per dp with mWidth 1080, a 400 by 300 image passes the 255 px cut-off and becomes 1020
     * by 765. Any exception yields a span over an empty ColorDrawable.
     */
    public static DrawableSpan createDrawableSpan(Context context, int mWidth, String str) {
        try {


            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + str);
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);

            if (drawable.getIntrinsicWidth() > mWidth / 4 - DensityUtil.dp2px(5)) {
                float scale = (float) (mWidth - DensityUtil.dp2px(20)) / (float) drawable.getIntrinsicWidth();
                drawable.setBounds(0, 0, (mWidth - DensityUtil.dp2px(20)), (int) (drawable.getIntrinsicHeight() * scale));
            } else {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return new DrawableSpan(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new DrawableSpan(new ColorDrawable());

    }


    public static SpannableString applyImageSpans(final TextView mView, final int mWidth, String str, final ImageClickListener clickListener, final ImageLoadListener loadListener) {
        SpannableString rSpannableString = new SpannableString(str);
        final String[] imgSpans = new String[]{"<img src=", "\"/>",};

        int pos = 0, idx = 0, tagStartPos = 0, tagEndPos = 0;

        //从前到后取出每一个表情字段
        while (str.indexOf(imgSpans[0], pos) != -1) {


            tagStartPos = str.indexOf(imgSpans[0], pos);
            // indexOf from tagStartPos returns either -1 or a position at or after it, so the test
            // below means only that a "://" follows somewhere later.
            tagEndPos = str.indexOf("://", tagStartPos);

            if (tagEndPos >= tagStartPos) {
                // 跳过标签后的引号
                int typeStartPos = tagStartPos + imgSpans[0].length() + 1;
                String type = str.substring(typeStartPos, tagEndPos);
                if (type.equals("file")) {
                    pos = str.indexOf(imgSpans[1], pos);
                    if (pos == -1) {
                        break;
                    }

                    String tagName = str.substring(tagStartPos + imgSpans[0].length() + 8, pos);

                    DrawableSpan span;
                    if (new File(tagName).exists()) {
                        span = createDrawableSpan(mView.getContext(), mWidth, tagName);
                    } else {
                        span = new DrawableSpan(mView.getContext().getResources().getDrawable(R.drawable.ic_logo));
                    }
                    // idx counts every tag handled so far, including resource tags, so a click
                    // reports the image's position among all tags.
                    span.setClickListener(idx, clickListener);

                    pos += imgSpans[1].length();
                    rSpannableString.setSpan(span, tagStartPos, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (type.equals("http") || type.equals("https")) {
                    // Also overwrites the shared PathConfig.downloadPath each time a web image tag
                    // is seen.
                    final String picDir = PathConfig.downloadPath = DisplayInfo.storagePath
                            + "diary/pic/";//图片保存路径
                    pos = str.indexOf(imgSpans[1], typeStartPos);
                    if (pos == -1) {
                        break;
                    }
                    final String imageUrl = str.substring(typeStartPos, pos);
                    // The cache file name is the URL's String hashCode under picDir, and that
                    // hashCode can be negative.
                    final String filePath = picDir + imageUrl.hashCode();
                    File downFile = new File(filePath);
                    // Only a later call shows this image, and only if a file then exists at
                    // filePath; this pass leaves an empty span over the tag.
                    if (!downFile.exists()) {

                        AsyncLoader task = new AsyncLoader();
                        task.setUrl(imageUrl);
                        task.start(loadListener);

                        pos += imgSpans[1].length();
                        ImageSpan span = new ImageSpan(new ColorDrawable());
                        rSpannableString.setSpan(span, tagStartPos, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {

                        DrawableSpan span;
                        if (downFile.exists()) {
                            span = createDrawableSpan(mView.getContext(), mWidth, filePath);
                        } else {
                            span = new DrawableSpan(mView.getContext().getResources().getDrawable(R.drawable.ic_logo)) {
                                @Override
                                public void onSpanClick(View widget) {
                                }
                            };
                        }
                        span.setClickListener(idx, clickListener);

                        pos += imgSpans[1].length();
                        rSpannableString.setSpan(span, tagStartPos, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    int tagEnd = str.indexOf(imgSpans[1], pos);
                    if (tagEnd == -1) {
                        break;
                    }
                    // Skips the quote and the next 11 characters. The rest is looked up as a
                    // drawable name in the app's own package and drawn at 25 dp square.
                    String tagName = str.substring(tagStartPos + imgSpans[0].length() + 12, tagEnd);
                    int resId = mView.getContext().getResources().getIdentifier(tagName, "drawable", mView.getContext().getPackageName());
                    Drawable drawable = mView.getContext().getResources().getDrawable(resId);
                    drawable.setBounds(0, 0, DensityUtil.dp2px(25), DensityUtil.dp2px(25));
                    ImageSpan span = new ImageSpan(drawable);

                    pos = tagEnd + imgSpans[1].length();
                    rSpannableString.setSpan(span, tagStartPos, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                idx++;

            } else if (pos == tagStartPos) {
                // 没有协议头时跳过当前标签，避免重复查找同一位置
                pos = tagStartPos + imgSpans[0].length();
            } else {
                // No :// follows this tag and pos is behind it, so pos jumps to the tag and the
                // next pass takes the branch above, which moves past it. Either way pos grows and
                // the loop ends.
                pos = tagStartPos;
            }
        }

        return rSpannableString;
    }

    // 手机号打码
    public static String maskPhoneNumbers(String input) {
        // 中国大陆手机号的正则表达式
        String regex = "1\\d{10}";
        // Matches a 1 followed by ten digits, also inside longer digit runs. Each match found in
        // the original text is replaced everywhere in input by ****, so a 1 followed by ten zeros
        // becomes ****.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            input = input.replaceAll(matcher.group(), "****");
        }
        return input;
    }
}
