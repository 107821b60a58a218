/*
 * Builds the shop's home screen: a pull-to-refresh list whose first page is headed by top,
 * recommended and category blocks, followed by commodities laid out two per row, with more pages
 * fetched as the user scrolls to the bottom. A refresh runs a fixed chain of queries (top items,
 * then recommendations, then categories, then the first commodity page), each started from the
 * previous one's callback. Paging state is shared through cursorDate, loading, endReached and the
 * pageRequest counter. The first load waits for onResume, reached through the listener this view
 * registers with CommerceApp. Header buttons open search, the cart, the order list or a support
 * contact.
 */
package com.beldenia.commerce;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.util.Logger;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.ui.main.adapter.CommerceAdapter;
import com.beldenia.commerce.ui.main.adapter.item.CommerceClassItem;
import com.beldenia.commerce.ui.main.adapter.item.ModelPairItem;
import com.beldenia.commerce.ui.main.adapter.item.RecommendItem;
import com.beldenia.commerce.ui.main.adapter.item.TopItem;
import com.beldenia.commerce.service.CommerceDataService;
import com.beldenia.commerce.helper.OrderCalculator;
import com.beldenia.commerce.module.cart.CartMainActivity;
import com.beldenia.commerce.module.cart.CartManager;
import com.beldenia.commerce.module.model.CommerceClassModel;
import com.beldenia.commerce.module.model.CommerceModel;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.beldenia.commerce.module.order.OrderRemote;
import com.beldenia.commerce.module.order.model.OrderedModel;
import com.beldenia.commerce.module.search.CommerceSearchActivity;

import java.util.Date;
import java.util.List;

public class CommerceMainView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        CommerceApp.ResumeListener {

    private CommerceAdapter adapter;
    /**
     * Number of commodities asked for per page; a page that comes back with exactly this many
     * items is taken as a sign that more may follow.
     */
    private int pageSize = 10;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<OrderedModel> unreadOrders;
    private TextView msgUnreadView;
    private TextView cartUnreadView;
    private View searchLayout;
    private ImageView cartImage, leftImage, rightImage;
    /**
     * Starts true so that scroll events fetch nothing until the category step of the first refresh
     * clears it; each page result sets it back to true unless the page came back full.
     */
    private boolean endReached = true;
    private boolean loading = false;
    private List<CommerceModel> topModels;
    private List<CommerceClassModel> classModels;
    private List<CommerceModel> recommendModels;
    /**
     * The updatedAt of the last commodity loaded, passed as the cursor for the next page; null
     * means the next result is a first page that rebuilds the header rows.
     */
    private Date cursorDate;
    /**
     * Lets only the first onResume start a refresh; later resumes just update the cart badge.
     */
    private boolean started = false;
    /**
     * Generation counter bumped by every page request and every refresh, so a callback whose
     * captured number no longer matches belongs to an older request.
     */
    private int pageRequest = 0;

    public CommerceMainView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.module_ecommerce, this);
        BaseSwipeBackActivity.setupSwipeBack((Activity) context, this);
        initViews();
        bindListeners();
    }

    /**
     * Returns a tab position for the order screen: 0 when nothing matched, otherwise one plus the
     * lowest index in OrderStatus.statuses that any unread order's status equals. For example,
     * orders at indices 3 and 1 give pos 1 and a result of 2. It also hides the unread badge and
     * drops the cached orders, so a second call before the next fetch returns 0.
     */
    private int getOrderUnreadPosition() {
        if(unreadOrders == null || unreadOrders.size() == 0)
            return 0;
        msgUnreadView.setVisibility(View.GONE);
        int pos = 6;
        for(int i = 0; i < unreadOrders.size(); i++){
            for(int l = 0; l < OrderStatus.statuses.length; l++){
                if(unreadOrders.get(i).status.equals(OrderStatus.statuses[l])){
                    if(pos > l)
                        pos = l;
                }
            }
        }
        unreadOrders = null;
        if(pos == 6)//=6是没有任何满足
            return 0;
        return pos + 1;
    }


    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        searchLayout.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        cartImage.setOnClickListener(this);
        // Registers this view as CommerceApp's resume listener; a later registration replaces it.
        CommerceApp.setResumeListener(this);
    }

    private void initViews() {
        msgUnreadView = (TextView)findViewById(R.id.msg_unread);
        cartUnreadView = (TextView)findViewById(R.id.cart_unread);
        leftImage = (ImageView)findViewById(R.id.imgLeft);
        rightImage = (ImageView)findViewById(R.id.imgRight);
        cartImage = (ImageView)findViewById(R.id.cartImg);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.commerce_color));
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new CommerceAdapter());
        // When the final adapter row is fully visible and no pull-to-refresh is running, another
        // page is asked for; loadNextPage itself ignores calls while loading or at the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                    if(!refreshLayout.isRefreshing())
                    loadNextPage();
                }
            }
        });
        adapter.notifyDataSetChanged();
        searchLayout = findViewById(R.id.search_layout);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Fetches the next pageSize commodities after cursorDate and appends them as paired rows; on a
     * first page it also clears the adapter and re-adds the header blocks gathered by
     * refreshData's chain.
     */
    private void loadNextPage(){
        if(loading || endReached)
            return;
        loading = true;
        if(cursorDate != null){
            // The footer spinner shows only for later pages; a first page uses the pull-to-refresh
            // indicator.
            findViewById(R.id.loading).setVisibility(VISIBLE);
        }
        // Captured so the callback can tell whether a refresh or newer request started after this
        // one.
        final int request = ++pageRequest;
        CommerceDataService.queryCommodities(pageSize, getContext().getPackageName(), null, cursorDate,
                new CommerceCallback() {
            @Override
            public void onResult(List list, AVException e) {
                // A page asked for before the latest refresh is dropped.
                if(request != pageRequest)
                    return;
                refreshLayout.setRefreshing(false);
                loading = false;
                // The end is assumed until a full page proves otherwise.
                endReached = true;
                findViewById(R.id.loading).setVisibility(GONE);
                // The count is taken before any clear. On a first load the list is cleared and
                // rebuilt, so the whole list is refreshed.
                boolean firstPage = cursorDate == null;
                int oldCount = adapter.getItemCount();
                int currentCount = adapter.getItemCount();
                if(cursorDate == null){//只有第一次加载，才需要显示顶部，其他均不用显示;
                    adapter.clear();
                    if(topModels != null && topModels.size() > 0){
                        adapter.addItem(new TopItem(topModels));
                    }
                    if(classModels != null && classModels.size() > 0){
                        adapter.addItem(new CommerceClassItem(classModels));
                    }
                    if(recommendModels != null && recommendModels.size() > 0){
                        adapter.addItem(new RecommendItem(recommendModels));
                    }
                    // The active-order badge is refreshed with every first page.
                    loadUnreadOrders();
                }
                if(list != null){
                    if(list.size() == pageSize)
                        endReached = false;
                    // Rows are the item count divided by two, rounded up: for 5 items, (5+1)/2 = 3
                    // rows hold items 0-1, 2-3 and 4 with an empty second slot.
                    for(int i = 0 ; i < (list.size() + 1) / 2; i++){
                        CommerceModel first = (CommerceModel)list.get(2 * i);
                        CommerceModel second = null;
                        if(list.size() > 2 * i + 1 ){
                            second = (CommerceModel)list.get(2 * i + 1);
                        }
                        ModelPairItem pairItem = new ModelPairItem(first, second);
                        // Only the first row of the first page gets this title; cursorDate is set at
                        // the end of the first pass.
                        if(cursorDate == null){//只有第一次加载，才需要显示热门精选;
                            pairItem.setTitle("热销精选");
                        }
                        // Set on every pass, but always to the list's last item, so after the loop
                        // it marks the end of this page.
                        cursorDate = ((CommerceModel)list.get(list.size() - 1)).updatedAt;
                        adapter.addItem(pairItem);
                    }
                    currentCount = adapter.getItemCount();
                }
                // A later page that added rows gets a range insert at the old end; a first page,
                // or a page that added nothing, redraws everything.
                if(!firstPage && currentCount > oldCount){
                    adapter.notifyItemRangeInserted(oldCount, currentCount - oldCount);
                }else{
                    adapter.notifyDataSetChanged();//全部刷新吧;
                }
            }
        });
    }

    /**
     * Shows the cart area, then for a logged-in user fetches active orders, caching them for
     * getOrderUnreadPosition and showing their count on the message badge, or hiding the badge
     * when none come back.
     */
    private void loadUnreadOrders() {
        findViewById(R.id.cart_layout).setVisibility(View.VISIBLE);
        if(AVUser.getCurrentUser() == null)
            return;
        OrderRemote.fetchActiveOrders(new CommerceCallback() {
            @Override
            public void onResult(List list, AVException e) {
                unreadOrders = (List<OrderedModel>)list;
                if(unreadOrders != null && unreadOrders.size() > 0){
                    msgUnreadView.setVisibility(VISIBLE);
                    msgUnreadView.setText(unreadOrders.size() + "");
                }else{
                    msgUnreadView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Third step of the refresh chain: stores the categories, reopens paging and loads the first
     * commodity page.
     */
    public void getCommerceClass() {
        CommerceDataService.queryCommerceClasses(getContext().getPackageName(), new CommerceCallback() {
            @Override
            public void onResult(List list, AVException e) {
                classModels = (List<CommerceClassModel>)list;
                endReached = false;
                loadNextPage();
            }
        });
    }
    /**
     * Second step of the refresh chain: loads up to 10 commodities of
     * OrderStatus.commodityTypes[1] as the recommend block, then starts the category query.
     */
    public void getRecommend() {
        CommerceDataService.queryCommodities(10,getContext().getPackageName(), OrderStatus.commodityTypes[1], null,
                new CommerceCallback() {
            @Override
            public void onResult(List list, AVException e) {
                recommendModels = (List<CommerceModel>)list;
                getCommerceClass();
            }
        });
    }

    /**
     * Picks the action by comparing the clicked view with the header fields.
     */
    public void onClick(View v){
        if(v == searchLayout){
            Intent i = new Intent(getContext(), CommerceSearchActivity.class);
            getContext().startActivity(i);
        }else if(v == cartImage){
            CartMainActivity.start(v.getContext());
        }else if(v == rightImage){
            if(AVUser.getCurrentUser() != null) {
                // The order screen opens on the tab from getOrderUnreadPosition, which also clears
                // the badge.
                OrderMainActivity.launch(getContext(), getOrderUnreadPosition());
            }else{
                Logger.show("您还没有登录,无法查看订单,请先登录");
            }
        }else if(v == leftImage){
            // Delay before the contact call: 0 when logged out, 1500 ms after the user ID has been
            // copied and the message shown.
            int t = 0;
            if(AVUser.getCurrentUser() != null) {
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText("用户ID：" + AVUser.getCurrentUser().getObjectId());
                Logger.show("用户ID已复制，正在打开QQ客服...");
                t = 1500;
            }
           postDelayed(new Runnable() {
               @Override
               public void run() {
                   OrderCalculator.contactQq(getContext());
               }
           }, t);
        }
    }

    /**
     * Starts over from the first page: clearing cursorDate makes the next result rebuild the list,
     * bumping pageRequest drops any page still in flight, and resetting loading and endReached
     * lets the chain's final loadNextPage run.
     */
    public void onRefresh(){
        cursorDate = null;
        loading = false;
        pageRequest++;
        endReached = false;
        refreshData();
    }

    @Override
    public void onResume() {
        // The cart badge shows CartManager's count and is hidden at zero.
        if(CartManager.count() == 0){
            cartUnreadView.setVisibility(View.GONE);
        }else{
            cartUnreadView.setVisibility(View.VISIBLE);
            cartUnreadView.setText(CartManager.count() + "");
        }
        if(!started){
            started = true;
            onRefresh();
        }
    }

    /**
     * First step of the refresh chain: shows the spinner, loads up to 5 commodities of
     * OrderStatus.commodityTypes[2] as the top block, shows or hides the no-network view by the
     * query error, then continues to getRecommend. The spinner stops when the first page's result
     * arrives.
     */
    public void refreshData() {
        refreshLayout.setRefreshing(true);
        CommerceApp.reset();
        CommerceDataService.queryCommodities(5, getContext().getPackageName(), OrderStatus.commodityTypes[2], null, new CommerceCallback() {
            @Override
            public void onResult(List list, AVException e) {
                if(e != null){
                    findViewById(R.id.nowifi).setVisibility(VISIBLE);
                }else{
                    findViewById(R.id.nowifi).setVisibility(GONE);
                }
                topModels = (List<CommerceModel>)list;
                getRecommend();
            }
        });
    }
}
