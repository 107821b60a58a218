/*
 * Combines an editable text field with a tappable read-only preview, a row of action views and a
 * collapsible grid of drawable emojis for composing replies. The constructor inflates the layout,
 * wires the emoji toggle, fills the grid from an adapter that discovers numbered emoji drawables,
 * and registers this view as the text watcher and as the preview's click handler. Tapping a grid
 * cell calls insertEmoji, which puts an image-backed tag at the cursor. Tapping the preview
 * switches to edit mode, and the send text's color then tracks whether the input has non-blank
 * content. Whether the field has a key listener also decides whether the emoji panel may open.
 */
package com.quavatra.forum.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.ActivityViewHelper;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.forum.R;

import java.util.ArrayList;

public class EmojiEditText extends LinearLayout implements TextWatcher, OnClickListener {
    /**
     * editText and textPreview take turns on screen: enterEditMode hides the preview and shows the
     * editor.
     */
    private EditText editText;
    private TextView textPreview;
    private ListView emojiListView;
    private TextView replyCountText;
    private ImageView emojiButton, saveBtn;
    private TextView sendText;

    /**
     * Serves the emoji grid as list rows of eight cells each, so the emoji at index n sits in row
     * n / 8, column n % 8.
     */
    private class EmojiPanelAdapter extends BaseAdapter implements OnClickListener {
        private ArrayList<Integer> emojiIds = new ArrayList<Integer>();

        /**
         * Probes drawables emoji_1, emoji_2 and so on in order, and stops at the first name that
         * does not resolve, so numbering must be contiguous: if emoji_5 is missing, only emoji_1
         * to emoji_4 are loaded even when emoji_6 exists.
         */
        public EmojiPanelAdapter() {
            int i = 1;
            while (true) {
                String emojiName = "emoji_" + i;
                int resId = getContext().getResources().getIdentifier(emojiName, "drawable",
                        getContext().getPackageName());

                if (resId == 0)
                    return;

                emojiIds.add(resId);
                i++;
            }
        }

        @Override
        public int getCount() {
            if (emojiIds == null)
                return 0;

            // Eight emojis per row, rounded up. With 16 emojis this gives 2 rows; with 0 it gives
            // no rows.
            return (emojiIds.size() + 7) / 8;
        }

        /**
         * Rows have no item objects or stable ids, and the list is driven only through getView.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row and its cached cell views when the list supplies one, so the
            // eight findViewById lookups run only once per row view.
            EmojiCellHolder holder = null;
            if (convertView == null) {
                holder = new EmojiCellHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_panel_adapter, null);
                holder.emojiIcon1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.emojiIcon2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.emojiIcon3 = (ImageView) convertView.findViewById(R.id.img3);
                holder.emojiIcon4 = (ImageView) convertView.findViewById(R.id.img4);
                holder.emojiIcon5 = (ImageView) convertView.findViewById(R.id.img5);
                holder.emojiIcon6 = (ImageView) convertView.findViewById(R.id.img6);
                holder.emojiIcon7 = (ImageView) convertView.findViewById(R.id.img7);
                holder.emojiIcon8 = (ImageView) convertView.findViewById(R.id.img8);

                convertView.setTag(holder);
            } else {
                holder = (EmojiCellHolder) convertView.getTag();
            }


            // All eight cells are rebound on every call, including on reused views, so a cell
            // never keeps the image, id or visibility it had in a previous row.
            bindEmojiCell(holder.emojiIcon1, emojiIds, position * 8);
            bindEmojiCell(holder.emojiIcon2, emojiIds, position * 8 + 1);
            bindEmojiCell(holder.emojiIcon3, emojiIds, position * 8 + 2);
            bindEmojiCell(holder.emojiIcon4, emojiIds, position * 8 + 3);
            bindEmojiCell(holder.emojiIcon5, emojiIds, position * 8 + 4);
            bindEmojiCell(holder.emojiIcon6, emojiIds, position * 8 + 5);
            bindEmojiCell(holder.emojiIcon7, emojiIds, position * 8 + 6);
            bindEmojiCell(holder.emojiIcon8, emojiIds, position * 8 + 7);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Cell ids are the emoji index plus one, matching the one-based drawable names: the
            // cell at row 2, column 3 has index 2 * 8 + 2 = 18, id 19, and inserts emoji_19, the
            // 19th drawable the constructor found.
            String emoji = "emoji_" + v.getId();
            insertEmoji(emoji);
        }

        @SuppressWarnings("deprecation")
        private void bindEmojiCell(ImageView imgView, ArrayList<Integer> emoji, int emojiIndex) {
            try {
                // Cells past the last emoji are made INVISIBLE rather than GONE, so the row keeps
                // its eight slots; with 20 emojis the third row shows indices 16 to 19 and hides
                // 20 to 23.
                if (emoji.size() <= emojiIndex) {
                    imgView.setVisibility(View.INVISIBLE);
                } else {
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(emoji.get(emojiIndex));
                }
                // The id is assigned even to hidden cells, since onClick derives the drawable name
                // from it.
                imgView.setId(emojiIndex + 1);
                imgView.setOnClickListener(this);


                Drawable selected = DrawableUtil.createSelector(new ColorDrawable(Color.TRANSPARENT),
                        new ColorDrawable(0x88e0e0e0));
                imgView.setBackground(selected);

            } catch (Exception e) {
                // A failure while binding one cell is printed and swallowed; the other cells are
                // bound by separate calls and are unaffected.
                e.printStackTrace();
            }
        }

        class EmojiCellHolder {
            ImageView emojiIcon1;

            ImageView emojiIcon2;

            ImageView emojiIcon3;

            ImageView emojiIcon4;

            ImageView emojiIcon5;

            ImageView emojiIcon6;

            ImageView emojiIcon7;

            ImageView emojiIcon8;
        }
    }

    public EmojiEditText(Context context, AttributeSet attr) {
        super(context, attr);

        LayoutInflater.from(context).inflate(R.layout.forum_emoji_edittext, this);
        editText = (EditText) findViewById(R.id.edit);
        textPreview = (TextView) findViewById(R.id.text);
        emojiListView = (ListView) findViewById(R.id.emoji_listview);
        replyCountText = (TextView) findViewById(R.id.replyCount);
        emojiButton = (ImageView) findViewById(R.id.reply);
        sendText = (TextView) findViewById(R.id.send);

        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null key listener means the field is read-only, so the panel is kept closed
                // instead of toggled.
                if(getKeyListener() == null){
                    emojiListView.setVisibility(View.GONE);
                    return;
                }
                if (emojiListView.getVisibility() == View.GONE) {
                    // Opening hides the soft keyboard at once and shows the panel 100 ms later,
                    // after the keyboard hide request has been issued.
                    BaseApplication.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiListView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
                } else {
                    emojiListView.setVisibility(View.GONE);
                }
            }
        });
        // The panel starts collapsed, and only the toggle button opens it.
        emojiListView.setVisibility(View.GONE);
        emojiListView.setAdapter(new EmojiPanelAdapter());
        // Both selector states are transparent, so pressing a grid row shows no row highlight;
        // per-cell feedback comes from each cell's own background.
        Drawable selected = DrawableUtil.createSelector(new ColorDrawable(Color.TRANSPARENT),
                new ColorDrawable(Color.TRANSPARENT));
        emojiListView.setSelector(selected);

        saveBtn = (ImageView) findViewById(R.id.save);
        saveBtn.setVisibility(View.VISIBLE);

        editText.addTextChangedListener(this);
        textPreview.setOnClickListener(this);

        // The cast requires this view to be inflated with an Activity context; any other Context
        // type throws ClassCastException here.
        new ActivityViewHelper((Activity) getContext(), this).setup();
    }

    public void insertEmoji(String emojiCode) {
        // An unknown name resolves to id 0, which getDrawable rejects with
        // Resources.NotFoundException. The inserted text is the tag string, and the ImageSpan over
        // its whole length draws the 25 dp emoji in its place, so getText() returns the tag
        // markup.
        int resId = getResources().getIdentifier(emojiCode, "drawable", getContext().getPackageName());
        Drawable emoji = getResources().getDrawable(resId);
        emoji.setBounds(0, 0, DensityUtil.dp2px(25), DensityUtil.dp2px(25));

        ImageSpan span = new ImageSpan(emoji);
        SpannableString spanString = new SpannableString("<img src=\"drawable://" + emojiCode + "\"/>");
        spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable editable = editText.getEditableText();
        int start = editText.getSelectionStart(); // 返回光标所在的位置
        // With no cursor, getSelectionStart returns -1 and the emoji is appended; a cursor at the
        // very end also falls to append, which gives the same result as inserting there.
        if (start >= 0 && start < editable.length())
            editable.insert(start, spanString);
        else
            editable.append(spanString);
    }

    /**
     * The field takes focus before the keyboard is requested, and the action row swaps the emoji
     * toggle, save button and reply count for the send text.
     */
    public void enterEditMode() {
        textPreview.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        emojiButton.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
        replyCountText.setVisibility(View.GONE);
        sendText.setVisibility(View.VISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    public View getEmojiListView() {
        return emojiListView;
    }

    public KeyListener getKeyListener() {
        return editText.getKeyListener();
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public ImageView getSaveBtn() {
        return saveBtn;
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        // The preview is the only view registered with this listener, so every preview tap drops
        // whatever callers stored in this view's tag before editing starts.
        this.setTag(null);
        enterEditMode();
    }

    /**
     * Passing null makes the field non-editable, removes the emoji toggle and closes the panel; a
     * non-null listener brings the toggle back but leaves the panel closed.
     */
    public void setKeyListener(KeyListener input) {
        if(input == null){
            emojiButton.setVisibility(View.GONE);
            emojiListView.setVisibility(View.GONE);
        }else{
            emojiButton.setVisibility(View.VISIBLE);
        }
        editText.setKeyListener(input);
    }

    public void setIsComment(boolean isComment) {
        // Only hides; passing false does not bring back views hidden by an earlier call with true.
        if (isComment) {
            emojiButton.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
            replyCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only input counts as empty, so the send text stays gray until a non-blank
        // character is typed.
        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
            sendText.setTextColor(getResources().getColor(R.color.title_bg_color));
        } else {
            sendText.setTextColor(getResources().getColor(R.color.main_text_color_gray));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {


    }

}
