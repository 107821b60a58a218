/*
 * Runs the forum search screen: it shows saved search history as tappable chips, runs a paged
 * keyword search when the user submits, and loads the next page when the list is scrolled to its
 * end. A submit goes through doSearch, then loadSearchPage, then the PostSearch callback, which
 * splits results into forums and posts; loadPostResults converts the posts on a background thread
 * and posts them to the adapter on the main thread. The fields page, searchState and keyword are
 * shared across these steps. Every callback checks its captured searchSerial against the current
 * one, so results from a superseded search are dropped. History is a comma-separated string stored
 * under the "forum_search_history" key through MoneyFormat.
 */
package com.quavatra.forum.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.view.WarpLinearLayout;
import com.quavatra.forum.R;
import com.quavatra.forum.activity.PostDetailActivity;
import com.quavatra.forum.activity.PostListActivity;
import com.quavatra.forum.query.ForumRepository;
import com.quavatra.forum.query.ImageUrlHelper;
import com.quavatra.forum.query.PostSearch;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.model.SearchKeyWordModel;
import com.quavatra.forum.model.VoteModel;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseSwipeBackActivity implements TextView.OnEditorActionListener, View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, AbsListView.OnScrollListener {

    private ImageView backButton;
    private EditText searchEdit;
    private ExpandableListView resultList;
    private SearchResultAdapter adapter;

    /**
     * Zero-based index of the last page requested for the current keyword; it is reset to 0 only
     * when a load starts from STATE_INIT.
     */
    private int page;
    /**
     * Incremented once per new search. Each request and each conversion captures it, and results
     * are applied only if it has not changed since.
     */
    private int searchSerial;
    /**
     * Starting at NO_MORE means scroll callbacks before the first search load nothing.
     */
    private int searchState = STATE_NO_MORE;
    private static int STATE_INIT = -1;
    private static int STATE_HAS_MORE = 0;
    private static int STATE_NO_MORE = 1;
    private static int STATE_LOADING = 2;
    /**
     * Set only by doSearch, so later pages reuse the submitted text even if the edit box has
     * changed since.
     */
    private String keyword;

    private LinearLayout historyLayout;
    private LinearLayout historyDeleteLayout;
    private WarpLinearLayout historySearchLayout;

    /**
     * Keeps the history newest first with at most 10 entries. An existing duplicate makes it
     * return without moving that entry to the front. Example: stored "a,b" and keyword "c" gives
     * "c,a,b", while keyword "a" leaves "a,b" unchanged.
     */
    private void saveSearchHistory(String keyword){
        if(!TextUtils.isEmpty(keyword)){
            String search_content = MoneyFormat.getString("forum_search_history");
            if(TextUtils.isEmpty(search_content)){
                MoneyFormat.putString("forum_search_history", keyword);
            }else{
                String []contents = search_content.split(",");
                if(contents.length<10){
                    for(int i=0;i<contents.length;i++){
                        if(contents[i].equals(keyword)){
                            return;
                        }
                    }
                    keyword+=","+search_content;
                    MoneyFormat.putString("forum_search_history", keyword);
                }else{
                    // With 10 or more entries only the newest 9 (indices k down to 0) are kept
                    // and checked for duplicates, then the keyword is prepended. Example: 10
                    // stored entries at indices 0..9 keep indices 0..8, giving 10 again.
                    search_content = "";
                    int k=8;
                    for(int i=k;i>=0;i--){
                        if(contents[i].equals(keyword)){
                            return;
                        }
                        // Walking from index 8 down to 0 and prepending ",entry" each time
                        // rebuilds the kept entries in their original order, e.g. ",a,b,...,i",
                        // before the keyword is put in front.
                        search_content = contents[i]+search_content;
                        search_content = ","+search_content;
                    }
                    search_content = keyword+search_content;
                    MoneyFormat.putString("forum_search_history", search_content);
                }
            }
        }
    }

    private void doSearch(){
        // The history panel is hidden for the rest of the screen's life; only refreshHistoryViews
        // on an empty history also hides it.
        historyLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        // The text is captured here so that onEditorAction can save and report the same keyword
        // after this call.
        keyword = searchEdit.getText().toString();
        // INIT rather than HAS_MORE makes loadSearchPage reset page to 0 instead of incrementing
        // it. It also overrides LOADING; a request from an earlier search that finishes later
        // is ignored.
        searchSerial++;
        searchState = STATE_INIT;
        loadSearchPage();
    }

    /**
     * Converts raw posts off the main thread because posts with a vote need a blocking vote query each.
     * Only the adapter update is posted back to the main thread.
     */
    private void loadPostResults(final List<AVObject> posts){
        // The serial is captured before switching threads, so a newer search started during the
        // conversion makes the main-thread step skip its update.
        final int serial = searchSerial;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<PostModel> visible = new ArrayList<>();
                for(int i=0;i<posts.size();i++){
                    PostModel post = ImageUrlHelper.toPostModel(posts.get(i));
                    // Votes are only fetched for posts with a vote. A failed vote query just leaves
                    // post.votes untouched, and the post is still considered for display.
                    if (post.hasVote) {
                        AVQuery<AVObject> query = new AVQuery<>(VoteModel.class.getSimpleName());
                        query.whereEqualTo("post", posts.get(i));
                        try {
                            List<AVObject> list = query.find();
                            ArrayList<VoteModel> votes = new ArrayList<>();
                            // The list is walked from last to first, so post.votes holds the votes
                            // in reverse query order.
                            for(int j=list.size()-1;j>=0;j--){
                                VoteModel v = ImageUrlHelper.toVoteModel(list.get(j));
                                votes.add(v);
                            }
                            post.votes = votes;
                        } catch (AVException e) {
                            e.printStackTrace();
                        }
                    }
                    AVObject author = post.author;
                    // Posts without an author are dropped. So are posts whose author is flagged
                    // forbidden and posts not in the state the lists show (delete 10).
                    if (author != null) {
                        boolean forbidden = author.getBoolean("forbidden");
                        if (!forbidden && post.delete==10) {
                            visible.add(post);
                        }
                    }

                }
                BaseApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if(serial != searchSerial){
                            return;
                        }
                        // searchState has stayed LOADING during the background conversion, which
                        // blocks onScroll from starting another page until this point.
                        searchState = STATE_HAS_MORE;
                        // The end test counts only post objects, not forums. Example: a page of 10
                        // results made of 3 forums and 7 posts gives 7 < 10, so the state becomes
                        // NO_MORE.
                        if(posts.size()<10){
                            searchState = STATE_NO_MORE;
                        }
                        // The first page replaces the adapter's posts and later pages append. The
                        // count passed on is the filtered one, so it can be smaller than the page
                        // returned.
                        if(page==0){
                            adapter.setPosts(visible);
                        }else{
                            adapter.addPosts(visible);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Loads one page of 10 results. The guard lets it run only from HAS_MORE, which advances to
     * the next page, or from INIT, which restarts at page 0; calls while LOADING or NO_MORE return
     * at once.
     */
    private void loadSearchPage(){
        if(!(searchState == STATE_HAS_MORE || searchState == STATE_INIT)){
            return;
        }
        if(searchState == STATE_HAS_MORE) {
            page++;
        }else{
            page=0;
        }
        // Set before the request so that the repeated onScroll calls fired while it is pending are
        // ignored.
        searchState = STATE_LOADING;
        final int serial = searchSerial;
        PostSearch.searchPosts(keyword, page, 10,
                new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException avException) {
                        if(serial != searchSerial){
                            return;
                        }
                        if(avException==null){
                            // An empty first page shows the no-data view in place of the list. An
                            // empty later page just ends paging and keeps the rows already shown.
                            if(list==null||list.size()==0){
                                if(page==0){
                                    findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                                    resultList.setVisibility(View.GONE);
                                }
                                searchState = STATE_NO_MORE;
                                return;
                            }
                            findViewById(R.id.nodata).setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);
                            List<AVObject> posts = new ArrayList<AVObject>();
                            List<ForumModel> forums = new ArrayList<ForumModel>();
                            int i;
                            // Results are split by AVObject class name: forums fill group 0, posts
                            // group 1.
                            for (i=0;i<list.size();i++) {
                                String className = list.get(i).getClassName();
                                 if (className.equals("PostModel")) {
                                    posts.add(list.get(i));
                                } else if (className.equals("ForumModel")) {
                                    forums.add(ImageUrlHelper.toForumModel(list.get(i)));
                                 }
                            }
                            // Forums are applied here at once, while posts follow later from the
                            // background conversion, so the forum group can refresh first.
                            if(page==0){
                                adapter.setForums(forums);
                            }else{
                                adapter.addForums(forums);
                            }
                            loadPostResults(posts);
                        }else {
                            // A failed request ends paging for this keyword, so scrolling does not
                            // retry it; rows already shown stay.
                            searchState = STATE_NO_MORE;
                            Logger.error("搜索失败：code = "+avException.getCode());
                        }
                    }
                });
    }

    /**
     * Sends a non-empty keyword, together with the DisplayInfo category, source, package name and
     * app version, to ForumRepository.saveSearchKeyWord.
     */
    private void reportSearchKeyword(String keyword){
        if(!TextUtils.isEmpty(keyword)){
            SearchKeyWordModel keywordModel = new SearchKeyWordModel();
            keywordModel.keyWord = keyword;
            keywordModel.category = DisplayInfo.categoryName;
            keywordModel.source = DisplayInfo.sourceName;
            keywordModel.packageName = DisplayInfo.packageName;
            keywordModel.version = DisplayInfo.appVersion;
            ForumRepository.saveSearchKeyWord(keywordModel);
        }
    }

    /**
     * Rebuilds all history chips from the stored string each time it is called; removing the old
     * views first keeps chips from being duplicated.
     */
    private void refreshHistoryViews(){
        String search_content = MoneyFormat.getString("forum_search_history");
        historySearchLayout.removeAllViews();
        if(!TextUtils.isEmpty(search_content)){
            String []contents = search_content.split(",");
            historyDeleteLayout.setVisibility(View.VISIBLE);
            for(int i=0;i<contents.length;i++){
                final String item = contents[i];
                TextView itemView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_search_item, null);
                itemView.setText(contents[i]);
                historySearchLayout.addView(itemView);
                itemView.setOnClickListener(new CenterClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // Moving the cursor to the end and then searching repeats a submit. This
                        // path does not call saveSearchHistory or reportSearchKeyword the way
                        // onEditorAction does.
                        searchEdit.setText(item);
                        searchEdit.setSelection(item.length());
                        doSearch();
                    }
                });
            }
        }else{
            // An empty history hides the whole history section, including its delete control.
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Group 0 opens the forum's post list and group 1 opens the post detail. Returning true marks
     * the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        if(groupPosition==0){
            ForumModel forum = (ForumModel) adapter.getChild(groupPosition, childPosition);
            Intent toPostList = new Intent(this, PostListActivity.class);
            toPostList.putExtra("forum", forum);
            startActivity(toPostList);
        }else if(groupPosition==1){
            PostModel post = (PostModel) adapter.getChild(groupPosition, childPosition);
            Intent toPostDetail = new Intent(this, PostDetailActivity.class);
            toPostDetail.putExtra("post", post);

            // The tapped row's title turns gray at once, matching the color the adapter uses for
            // posts already read.
            TextView titleText = (TextView) v.findViewById(R.id.title);
            titleText.setTextColor(parent.getContext().getResources().getColor(R.color.main_text_color_gray));
            startActivity(toPostDetail);
        }
        return true;
    }

    /**
     * Consuming every group click keeps the two groups expanded as onCreate set them, since a tap
     * cannot collapse them.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v==backButton){
            finish();
        }else if(v==historyDeleteLayout){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            // Writing an empty string makes the refresh that follows hide the history section.
            MoneyFormat.putString("forum_search_history", "");
            refreshHistoryViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        resultList = (ExpandableListView) findViewById(R.id.listView);

        adapter = new SearchResultAdapter();
        resultList.setAdapter(adapter);
        resultList.setGroupIndicator(null);
        // Both groups are expanded up front, and the list stays hidden until the first non-empty
        // result.
        resultList.expandGroup(0);
        resultList.expandGroup(1);
        resultList.setVisibility(View.GONE);
        resultList.setOnChildClickListener(this);
        resultList.setOnGroupClickListener(this);
        resultList.setOnScrollListener(this);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(this);

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);

        historyLayout = (LinearLayout) findViewById(R.id.layoutHistory);
        historyDeleteLayout = (LinearLayout) findViewById(R.id.layoutHistoryDelete);
        historySearchLayout = (WarpLinearLayout) findViewById(R.id.layoutHistorySearch);

        historyDeleteLayout.setOnClickListener(this);

        refreshHistoryViews();
    }

    /**
     * Handles only the IME search action and ignores empty input. It returns false in every case,
     * so the event is never marked as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId==EditorInfo.IME_ACTION_SEARCH){
            if(TextUtils.isEmpty(searchEdit.getText().toString())){
                return false;
            }
            doSearch();
            saveSearchHistory(keyword);
            reportSearchKeyword(keyword);
            return false;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * This callback also fires on layout and on an empty list, where 0 + 0 >= 0 holds. The state
     * guard in loadSearchPage keeps these calls from sending duplicate requests.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            //the end
            loadSearchPage();
        }
    }

}
