/*
 * Shows a user's profile header above a paged list of that user's posts, and lets the viewer like
 * or open posts, edit their own profile or report another user. initData reads the target from the
 * launching Intent (profile id, showId, yunxinId or a whole Profile), decides whether the viewer
 * owns it, and then either renders the passed profile or fetches it through loadProfile, with
 * loadTopics fetching post pages. The page field is shared state: refreshData resets it to 1, and
 * each successful loadTopics response moves it forward until totalPage is reached. Swipe refresh,
 * adapter load-more requests and the user-info broadcast all lead back into these same two calls.
 * The options menu stays empty until showProfileHeader sets headerLoaded and rebuilds it.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.AnimationHelper;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.BaseListDataModel;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.Profile;
import com.pribedex.monster.android.model.TopicInfo;
import com.pribedex.monster.android.view.adapter.TopicInfoAdapter;
import com.pribedex.monster.android.view.widget.CircleImageView;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements RequestLoadMoreListener so that the adapter's end-of-list callback reaches
 * onLoadMoreRequested, which requests the next page.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView_profile)
    RecyclerView recyclerView_profile;

    /**
     * The logged-in viewer's id from preferences; 0 means nobody is logged in, and the ownership
     * checks require it to be nonzero.
     */
    private int userId;
    /**
     * Id of the profile being shown; 0 until it comes from the Intent, a passed Profile or the
     * server's reply, and it is sent as targetId for posts and as reportedId for reports.
     */
    private int profileId;
    private String showId;
    private String yunxinId;

    private Profile profile;
    private ArrayList<TopicInfo> topics = new ArrayList<>();
    /**
     * Chooses between the edit menu and the more menu in onCreateOptionsMenu.
     */
    private boolean isOwnProfile = false;
    private TopicInfoAdapter topicAdapter;
    /**
     * Until this is true, onCreateOptionsMenu inflates nothing, so no menu action can run before a
     * profile is known.
     */
    private boolean headerLoaded;

    private View headerView;

    /**
     * The next 1-based page to request. It advances only after a successful response that is below
     * totalPage.
     */
    private int page = 1;
    private int totalPage;
    /**
     * Page size; it is sent as a string, like page.
     */
    private int rows = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // initData runs last because it attaches the adapter to the RecyclerView that initViews
        // has just given a layout manager.
        initData();
    }

    private void initViews() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        recyclerView_profile.setLayoutManager(new LinearLayoutManager(context));
((SimpleItemAnimator) recyclerView_profile.getItemAnimator()).setSupportsChangeAnimations(false);

        // Paired with the unregisterReceiver call in onDestroy.
        registerReceivers();
    }

    private void bindListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // The library's touch listener sends both whole-row clicks and child-view clicks to
        // itemClickListener.
        recyclerView_profile.addOnItemTouchListener(itemClickListener);
    }

    private void initData() {
        topicAdapter = new TopicInfoAdapter(topics);
        // Binds load-more to this RecyclerView, so scrolling to the end calls onLoadMoreRequested.
        topicAdapter.setOnLoadMoreListener(this,recyclerView_profile);
        recyclerView_profile.setAdapter(topicAdapter);
        // Defaults to 0 when the extra is absent, which sends the branch below to refreshData.
        profileId = getIntent().getIntExtra("param_profileID",0);
        showId = getIntent().getStringExtra("param_showID");
        yunxinId = getIntent().getStringExtra("param_yunxinID");
        profile = getIntent().getParcelableExtra("param_profile");
        userId = PrefsUtils.getUserId();

        // Defaults to "0" when nothing is stored, so the comparisons below never run on null.
        String ownShowId  = PrefsUtils.getStringWithDefault(context, "showId", "0");
        String ownYunxinId    = PrefsUtils.getStringWithDefault(context, "yunxinAccid", "0");

        // && binds tighter than ||, so any one of three matches marks the profile as the viewer's
        // own. Appending "" turns a null extra into the text "null", so equals cannot throw, and
        // an absent extra does not match the "0" default.
        if(userId != 0 && userId == profileId ||(!StringUtils.isEmpty(ownShowId)&&ownShowId.equals(showId+"")) || (!StringUtils.isEmpty(ownYunxinId)&&ownYunxinId.equals(yunxinId+""))){
            isOwnProfile = true;
        }

        // Inflated without a parent and kept in a field, so showProfileHeader can fill it in later
        // when the profile arrives.
        headerView =  LayoutInflater.from(context).inflate(R.layout.header_profile,null);
        topicAdapter.addHeaderView(headerView);
        View emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty,null);
        topicAdapter.setEmptyView(emptyView);
        // Keeps the header visible while the empty view is shown for a user with no posts.
        topicAdapter.setHeaderAndEmpty(true);
        //设置空白内容
        setEmptyText(emptyView,R.string.enjoy_list_profile);

        // Three launch cases. A passed Profile is shown at once. A known profileId lets the
        // profile and posts load in parallel. Otherwise the server must first resolve profileId
        // from showId or yunxinId, so posts are loaded only after that reply, because loadTopics
        // sends profileId as targetId.
        if (profile != null) {
            profileId = profile.getId();
            showProfileHeader();
            loadTopics();
        } else if (profileId > 0) {
            loadProfile(false);
            loadTopics();
        } else {
            refreshData();
        }
    }

    private void refreshData() {
        // Going back to page 1 makes the next posts response replace the list instead of appending
        // to it.
        page = 1;
        loadProfile(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Uses page as already advanced by the last successful response.
        loadTopics();
    }

    private void showProfileHeader() {
        TextView nickName = headerView.findViewById(R.id.tv_nickname);
        TextView sexAndId = headerView.findViewById(R.id.tv_sex_showID);
        TextView intro = headerView.findViewById(R.id.tv_intro);
        ImageView img_verify = headerView.findViewById(R.id.img_icon_v);
        CircleImageView img_user_icon = headerView.findViewById(R.id.img_user_icon);

        nickName.setText(profile.getNickName());
        intro.setText(profile.getIntroduction());
        sexAndId.setVisibility(View.VISIBLE);
        sexAndId.setText("ID:"+profile.getShowId());
        // The selected state is true only when sex is 1.
        sexAndId.setSelected(profile.getSex() == 1);
        // The verification icon is hidden only for userType 0.
        img_verify.setVisibility(profile.getUserType() == 0 ? View.GONE : View.VISIBLE);
        GlideApp.with(MyApplication.getAppContext())
                .load(ImageUtils.buildHeadIconUrl(profile.getPortrait(),95))
                .into(img_user_icon);
        // profileId is known here, also when only the profile was passed or the server resolved it.
        if (userId != 0 && userId == profileId) {
            isOwnProfile = true;
        }
        // Must be set before invalidateOptionsMenu, or the rebuilt menu would still be empty.
        headerLoaded = true;
        // 获取选项菜单
        invalidateOptionsMenu();
    }

    private void loadProfile(final boolean refreshTopics) {

        // All three ids are always sent, with null ones as empty strings, so the server can
        // resolve the user by whichever is present.
        Map<String, Object> jsonParamMap = new HashMap<String, Object>();
        jsonParamMap.put("profileId",profileId);
        jsonParamMap.put("showId",showId==null?"":showId);
        jsonParamMap.put("yunxinId",yunxinId==null?"":yunxinId);

        Logger.info("getProfile profileID:"+profileId+"---showID:"+showId+"--yunxinID:"+yunxinId);
        ApiClient.createService(ApiService.class).postProfile("https://www.backend.example:8443/ironman-user/user/info/getProfile.do",jsonParamMap)
                .enqueue(new ApiCallback<BaseDataModel<Profile>>(context, swipeRefreshLayout, "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<Profile>> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            profile = response.body().getApiData().getData();
                            // The server's resolved id replaces profileId, so that later posts
                            // requests and reports target this user.
                            profileId = profile.getId();
                            showProfileHeader();
                            // False when the caller has already started loadTopics itself, which
                            // avoids a second page-1 request.
                            if(refreshTopics){
                                loadTopics();
                            }
                        }
                    }
                });
    }

    private void loadTopics() {
        Map<String, Object> jsonParamMap = new HashMap<String, Object>();
        // Sends the viewer's id (0 if logged out) along with the profile's id as targetId.
        jsonParamMap.put("userId",userId);
        jsonParamMap.put("targetId",profileId);
        jsonParamMap.put("page",page+"");
        jsonParamMap.put("rows",rows+"");

        Logger.info("getTopicInfos userID:"+userId+"--targetId:"+profileId+"--page:"+page+"--rows:"+rows);

        ApiClient.createService(ApiService.class).postTopicPage("https://www.backend.example:8443/ironman-user/userPostsController/page/getPost.do",jsonParamMap)
                .enqueue(new ApiCallback<BaseListDataModel<TopicInfo>>(context, (Dialog) null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<TopicInfo>> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            // totalPage is stored on every success so that the check below can
                            // decide whether more pages remain.
                            totalPage = response.body().apiData.getTotalPage();
                            // Later pages are appended and the load-more row is finished. Page 1
                            // replaces both the adapter data and the topics field, so the click
                            // handlers index into the list the adapter shows.
                            if (page > 1) {
                                topicAdapter.addData(response.body().apiData.getData());
                                topicAdapter.loadMoreComplete();
                            } else {
                                topics = (ArrayList<TopicInfo>) response.body().apiData.getData();
                                if (topicAdapter == null) {
                                    topicAdapter = new TopicInfoAdapter(topics);
                                    recyclerView_profile.setAdapter(topicAdapter);
                                } else {
                                    topicAdapter.setNewData(topics);
                                }
                                // Keeps the list from taking focus when it is filled.
                                recyclerView_profile.setFocusableInTouchMode(false);
                                recyclerView_profile.setFocusable(false);

                            }
                            // Example: with totalPage 3, success on page 1 enables load-more and
                            // sets page to 2, and success on page 3 disables load-more and leaves
                            // page at 3. A response with totalPage 0 also disables it.
                            if(page >= totalPage){
                                topicAdapter.setEnableLoadMore(false);
                            }else{
                                topicAdapter.setEnableLoadMore(true);
                                page++;
                            }
                        } else {
                            // An unsuccessful response is sent through the same path as a failed
                            // call.
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        // A later page that fails leaves the load-more row offering a retry.
                        if (page > 1) {
                            topicAdapter.loadMoreFail();
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the header loads, the menu is left empty and true is still returned;
        // showProfileHeader later calls invalidateOptionsMenu to rebuild it.
        if (headerLoaded) {
            if (isOwnProfile) {
                getMenuInflater().inflate(R.menu.user_edit, menu);
            } else {
                getMenuInflater().inflate(R.menu.topic_detail, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case R.id.action_more:
                showReportPopup();
                res = true;
                break;
            case R.id.action_edit:
                openActivity(UserEditActivity.class);
                res = true;
                break;
        }
        // Ids not handled here go to the superclass.
        if (!res) res = super.onOptionsItemSelected(item);
        return res;
    }

    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Posts whose reviewStatus is 0 ignore child clicks (they only log), and a row click
            // on them shows the under-review toast instead of opening the post.
            if(topics.get(position).getReviewStatus()==0){
                Logger.info("getReviewStatus Child");
            }else{
                switch (view.getId()){
                    case R.id.icon_support:
                        // A logged-out viewer is sent to login, and no like request is made.
                        if(!UserSession.isLoggedIn(context)){
                            LoginActivity.start(context);
                        }else{
                            // The clicked view is itself icon_support, so this lookup returns the
                            // same view.
                            ImageView likeView = view.findViewById(R.id.icon_support);
                            AnimationHelper.animateEnter(likeView);
                            likeTopic(position);
                        }
                        break;
                    case R.id.tv_comments:
                        Bundle bundle_comments = new Bundle();
                        bundle_comments.putParcelable("param_topic_info",topics.get(position));
                        bundle_comments.putInt("param_from_type",1);//来自帖子评论
                        openActivityWithBundle(TopicDetailActivity.class,bundle_comments);
                        break;
                    case R.id.tv_gifts:
                        Bundle bundle_gifts = new Bundle();
                        bundle_gifts.putParcelable("param_topic_info",topics.get(position));
                        bundle_gifts.putInt("param_from_type",2);//来自帖子打赏用户
                        openActivityWithBundle(TopicDetailActivity.class,bundle_gifts);
                        break;
                }
            }
        }

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            TopicInfo topicInfo = topics.get(position);
            if(topicInfo.getReviewStatus()==0){
                Logger.info("getReviewStatus item");
                ToastUtils.showToast(context,R.string.topic_reviewing, Toast.LENGTH_SHORT);
            }else{
                Bundle bundle = new Bundle();
                bundle.putParcelable("param_topic_info",topicInfo);
                openActivityWithBundle(TopicDetailActivity.class,bundle);
            }
        }
    };

    /**
     * Sends the session as a query parameter and the post id in the body. On success the post is
     * marked liked and its like count goes up by one. The non-success response and all three error
     * callbacks reset isLiked to 0 instead. Each path rebinds the row at the position captured at
     * click time.
     */
    private void likeTopic(final int position) {
        final TopicInfo topicInfo = topics.get(position);
        String sessionId = PrefsUtils.getSession();

        Map<String, String> queryParams =  new HashMap<>();
        queryParams.put("sessionId",sessionId);

        Map<String, Object> jsonParamMap = new HashMap<String, Object>();
        jsonParamMap.put("postId",topicInfo.getTopicID());

        ApiClient.createService(ApiService.class).postAction("https://www.backend.example:8443/ironman-user/userPostsController/isLogin/addUserLikes.do",queryParams,jsonParamMap)
                .enqueue(new ApiCallback<BaseModel>(context, false, "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            topicInfo.setIsLiked(1);
                            topicInfo.setLikesCount(topicInfo.getLikesCount()+1);
                            // Rebinds only this row, which the disabled change animations make a
                            // plain in-place update.
                            topicAdapter.setData(position, topicInfo);
                        }else{
                            topicInfo.setIsLiked(0);
                            topicAdapter.setData(position, topicInfo);
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        ToastUtils.showToast(context,getString(R.string.no_network), Toast.LENGTH_SHORT);
                        topicInfo.setIsLiked(0);
                        topicAdapter.setData(position, topicInfo);
                    }

                              @Override
                              public void onUnexpectedError(Throwable e) {
                                  Logger.info("Error unexpectedError:"+e.getMessage());
                                  ToastUtils.showToast(context,getString(R.string.request_out_time), Toast.LENGTH_SHORT);
                                  topicInfo.setIsLiked(0);
                                  topicAdapter.setData(position, topicInfo);
                              }

                    @Override
                    public void onServerError(Response<?> response) {
                        Logger.info("Error serverError:"+response.code()+"--response.message:"+response.message());
                        ToastUtils.showToast(context,getString(R.string.request_out_time), Toast.LENGTH_SHORT);
                        topicInfo.setIsLiked(0);
                        topicAdapter.setData(position, topicInfo);
                    }
                });
    }

    // Registers the receiver that reloads the profile when the user info changes
    public void registerReceivers(){
        // Must match the action that the user-info broadcast is sent with, or no refresh happens.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pribedex_action_userinfo_change");
        registerAppReceiver(userInfoReceiver, intentFilter);
    }

    /**
     * The type is sent as given; the only caller passes 1 for a user report.
     */
    private void reportUser(int reportedId, int type) {
        String sessionId = PrefsUtils.getSession();

        Map<String, String> queryParams =  new HashMap<>();
        queryParams.put("sessionId",sessionId);

        Map<String, Object> jsonParamMap = new HashMap<String, Object>();
        jsonParamMap.put("reportedId",reportedId);
        jsonParamMap.put("type",type);

        ApiClient.createService(ApiService.class).postAction("https://www.backend.example:8443/ironman-user/user/isLogin/report.do",queryParams,jsonParamMap)
                .enqueue(new ApiCallback<BaseModel>(context, (Dialog) null, "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        // Only success shows a toast here.
                        if (ResponseHandler.handleResponse(context, response)) {
                            ToastUtils.showToast(context,R.string.report_succ, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * 设置空白的内容
     * @param emptyView
     * @param textRes
     */
    private void setEmptyText(View emptyView, int textRes){
        // Replaces the text's layout params, pinning it 145dp below the top of its RelativeLayout
        // parent and centring it horizontally, so it appears below the profile header.
        TextView text_empty = emptyView.findViewById(R.id.tv_empty);
        text_empty.setText(textRes);
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ScreenUtils.dpToPx(145);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        text_empty.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    public void showReportPopup() {
        // The horizontal offset is measured from the right edge, because the popup uses RIGHT
        // gravity.
        int offsetx = ScreenUtils.dpToPx(15);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // frame.top is where the visible window begins, below the status bar. Adding the toolbar
        // height puts the popup at the toolbar's bottom edge, raised by 25 pixels. For example,
        // with a top of 63 and a toolbar of 147 this gives 185.
        int offsety = frame.top+toolbar.getHeight()-25;
        View v = getLayoutInflater().inflate(R.layout.item_menu_report,null);
        // The final true makes the popup focusable, so Back and outside taps dismiss it.
        final PopupWindow window = new PopupWindow(v,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        TextView btn_report_user = v.findViewById(R.id.menu_item_report);

        btn_report_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // Reports the profile currently shown, using the id that the server or the Intent
                // set.
                reportUser(profileId,1);//1:用户

            }
        });

        // Setting a background drawable lets outside touches dismiss the popup on older Android
        // versions.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setAnimationStyle(android.R.style.Animation_Dialog);

        window.showAtLocation(toolbar, Gravity.TOP|Gravity.RIGHT, offsetx, offsety);
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the user-info action is handled; refreshData reloads the header and then the
            // posts from page 1.
            switch (intent.getAction()) {
                case "pribedex_action_userinfo_change":
                    refreshData();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on registerReceivers having run.
        unregisterReceiver(userInfoReceiver);
    }

}
