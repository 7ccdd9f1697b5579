/*
 * Home screen that shows a paged list of posts with pull-to-refresh and load-more, plus a toolbar
 * for the account, ID search, messages and publishing. Server pages fetched by loadTopics flow
 * into topicList and the adapter. The fields pageNo and totalPage are shared by refresh, load-more
 * and the response handler, and together they decide which page is requested next. Login, logout,
 * push and message events arrive through a broadcast receiver and an IM observer; both are set up
 * in onCreate, released in onDestroy, and drive badge updates, profile reloads and logout. After
 * login the push token is registered and uploaded, and a version check may show an update dialog.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.net.SessionParams;
import com.pribedex.monster.android.update.ApkUpdater;
import com.pribedex.monster.android.util.ActivityStack;
import com.pribedex.monster.android.util.AnimationHelper;
import com.pribedex.monster.android.util.AppUtils;
import com.pribedex.monster.android.util.KeyboardUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.BaseListDataModel;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.CheckVersion;
import com.pribedex.monster.android.model.Profile;
import com.pribedex.monster.android.model.TopicInfo;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.view.adapter.TopicInfoAdapter;
import com.pribedex.monster.android.view.widget.CircleImageView;
import com.pribedex.monster.android.view.widget.ScrollSpeedLinearLayoutManger;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click handler for the toolbar views and as the adapter's load-more listener, so
 * those events arrive in onClick and onLoadMoreRequested.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Static flag that is true between onCreate and onDestroy, so other code can test whether this
     * screen exists.
     */
    public static boolean isRunning = false;
    /**
     * Page count from the last successful list response; it is compared with pageNo to switch
     * load-more on or off.
     */
    private int totalPage;
    /**
     * Backing list for the adapter and for the click handlers, which index it by adapter position;
     * a first-page response replaces the reference.
     */
    private List<TopicInfo> topicList = new ArrayList<>();
    private TopicInfoAdapter adapter;
    /**
     * Next page to request, starting at 1. It advances only after a successful response that is
     * not the last page, and pull-to-refresh resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Fixed page size, sent as a string together with pageNo.
     */
    private int pageSize = 20;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView_content)
    RecyclerView recyclerView_content;

    @BindView(R.id.toolbar_left)
    TextView toolBar_left;
    @BindView(R.id.toolbar_search)
    TextView toolBar_search;
    @BindView(R.id.toolbar_msg)
    FrameLayout toolbar_msg;
    @BindView(R.id.img_msg_red)
    CircleImageView img_msg_red;
    @BindView(R.id.toolbar_right)
    TextView toolBar_more;

    /**
     * Reacts only to the actions added in registerReceivers; a new case here also needs a matching
     * addAction there.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "pribedex_action_userinfo_login":
                    registerPush();
                    break;
                case "pribedex_action_userinfo_logout":
                    // A missing extra counts as false, which takes the server logout path rather
                    // than the immediate local one.
                    boolean winkled = intent.getBooleanExtra("param_winkled", false);
                    logout(winkled);
                    break;
                case "pribedex_action_receiver_push":
                    updateMessageBadge(); // 收到推送
                    // The type defaults to -1 when absent, which matches no case, so only the
                    // badge refresh happens. Types 4, 7, 8, 9 and 16 reload the user's profile, 10
                    // and 11 trigger a server logout, and any other type is ignored.
                    switch (intent.getIntExtra("param_msg_type", -1)) {
                        case 4:
                            loadUserInfo();
                            break;
                        case 7:
                            loadUserInfo();
                            break;
                        case 8:
                            loadUserInfo();
                            break;
                        case 9:
                            loadUserInfo();
                            break;
                        case 10:
                            logout(false);
                            break;
                        case 11:
                            logout(false);
                            break;
                        case 16:
                            loadUserInfo();
                            break;
                    }
                    break;
                case "pribedex_action_receiver_msg":
                    updateMessageBadge(); // 收到信息
                    break;

                case "pribedex_action_unread_change": // 处理消息已读
                    updateMessageBadge();
                    break;
            }
        }
    };
    /**
     * Counts token upload responses for saveToken's single retry; it is only ever incremented.
     */
    private int tokenRetryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(false);
        // Order matters: initView registers the receiver and the observer, bindListeners attaches
        // the handlers, and initData then starts the first requests, so events during those
        // requests already have a listener.
        isRunning = true;
        initView();
        bindListeners();
        initData();
    }

    /**
     * Supplies this screen's layout resource to the base class.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private void initView() {
        // The home screen shows no up arrow, matching setBackEnabled(false) in onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // 设置刷新圆圈的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // 设置 RecyclerView 的布局方式
        ScrollSpeedLinearLayoutManger layoutManager = new ScrollSpeedLinearLayoutManger(context);
        layoutManager.setSpeedSlow();
        recyclerView_content.setLayoutManager(layoutManager);

        // 关掉动画
        ((SimpleItemAnimator) recyclerView_content.getItemAnimator())
                .setSupportsChangeAnimations(false);

        // 注册广播接收器
        registerReceivers();
        // Starts listening for incoming IM messages; onDestroy passes false to remove the same
        // observer.
        observeMessages(true);
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        // Only these five actions reach receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pribedex_action_userinfo_login");
        filter.addAction("pribedex_action_userinfo_logout");
        filter.addAction("pribedex_action_receiver_push");
        filter.addAction("pribedex_action_receiver_msg");
        filter.addAction("pribedex_action_unread_change");
        registerAppReceiver(receiver, filter);
    }

    private void bindListeners() {
        // The toolbar and the four toolbar views share onClick, which tells them apart by view id.
        toolbar.setOnClickListener(this);
        toolBar_left.setOnClickListener(this);
        toolBar_search.setOnClickListener(this);
        toolbar_msg.setOnClickListener(this);
        toolBar_more.setOnClickListener(this);
        // Row and child taps go to itemClickListener, which is attached as a touch listener on the
        // list.
        recyclerView_content.addOnItemTouchListener(itemClickListener);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts paging, so the response replaces the list instead of appending
                // to it.
                pageNo = 1;
                loadTopics();
            }
        });
    }

    public void initData() {
        // The adapter wraps topicList before any data arrives, so the list stays empty until
        // loadTopics answers.
        adapter = new TopicInfoAdapter(topicList);
        recyclerView_content.setAdapter(adapter);
        // The adapter calls onLoadMoreRequested when the list is scrolled to its end while
        // load-more is enabled.
        adapter.setOnLoadMoreListener(this,recyclerView_content);
        adapter.setEnableLoadMore(true);

        // 加载话题
        swipeRefreshLayout.setRefreshing(true);
        // The spinner is turned on by hand because this first load does not come from a pull
        // gesture.
        loadTopics();

        // Everything in this block needs a logged-in user; the version check after it runs either
        // way.
        if (UserSession.isLoggedIn(context)) {
            updateMessageBadge();

            // 判断用户是完善个人资料
            if (!UserSession.isPerfected(context)) {
                // An incomplete profile opens CompleteActivity instead of loading the profile;
                // push registration still follows.
                openActivity(CompleteActivity.class);
            }else{
                loadUserInfo();
            }
            // The push token produced by this registration is uploaded by saveToken.
            registerPush();
        }

        checkVersion();
    }

    /**
     * Handles taps on rows and on child views inside rows. The position is used directly as an
     * index into topicList.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Bundle bundle = new Bundle();
            // A plain row tap opens the post detail without a from-type extra.
            bundle.putParcelable("param_topic_info", topicList.get(position));
            openActivityWithBundle(TopicDetailActivity.class, bundle);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.img_user_icon:
                    Bundle bundle = new Bundle();
                    // An avatar tap opens the author's profile by user id.
                    bundle.putInt("param_profileID", topicList.get(position).getUserId());
                    openActivityWithBundle(ProfileActivity.class, bundle);
                    break;
                case R.id.icon_support:
                    // Liking requires login; otherwise the login screen opens and no animation
                    // plays.
                    if (!UserSession.isLoggedIn(context)) {
                        LoginActivity.start(context);
                        return;
                    }
                    ImageView btn_support = view.findViewById(R.id.icon_support);
                    // 点赞动画
                    AnimationHelper.animateEnter(btn_support);
                    // 点赞
                    likeTopic(position);
                    break;
                case R.id.tv_comments:
                    Bundle bundle_comment = new Bundle();
                    bundle_comment.putParcelable("param_topic_info", topicList.get(position));
                    // Comments and gifts both open the detail screen and are told apart by
                    // param_from_type: 1 for comments, 2 for gifts.
                    bundle_comment.putInt("param_from_type", 1);
                    openActivityWithBundle(TopicDetailActivity.class, bundle_comment);
                    break;
                case R.id.tv_gifts:
                    Bundle bundle_gift = new Bundle();
                    bundle_gift.putParcelable("param_topic_info", topicList.get(position));
                    bundle_gift.putInt("param_from_type", 2);
                    openActivityWithBundle(TopicDetailActivity.class, bundle_gift);
                    break;
            }
        }
    };

    /**
     * Requests page pageNo of the post list, with the stored user id, and merges it into the
     * adapter. Example with totalPage 3: page 1 replaces the list and pageNo becomes 2; load-more
     * fetches page 2 and appends it, and pageNo becomes 3; page 3 appends, 3 >= 3 disables
     * load-more, and pageNo stays 3.
     */
    public void loadTopics() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", PrefsUtils.getUserId());
        map.put("pageNo", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        Logger.info("pageNo:" + pageNo);
        // The refresh layout is handed to the callback only for page 1; later pages show progress
        // through the adapter's load-more footer instead.
        ApiClient.createService(ApiService.class)
                .postTopicList("https://api.appserver.example:8443/ironman-user/userPostsController/getPostList.do", map)
                .enqueue(new ApiCallback<BaseListDataModel<TopicInfo>>(context, pageNo == 1 ? swipeRefreshLayout : null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<TopicInfo>> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            // totalPage is refreshed from every successful response, so a changed
                            // server count takes effect at once.
                            totalPage = response.body().apiData.getTotalPage();
                            Logger.info("pageNo:" + pageNo + "--pageSize:" + pageSize + "--totalPage:" + totalPage);
                            if (pageNo > 1) {
                                adapter.addData(response.body().apiData.getData());
                                // Ends the footer's loading state so the adapter can ask for the
                                // next page.
                                adapter.loadMoreComplete();
                            } else {
                                // Page 1 replaces the list reference, so the click handlers index
                                // the new data.
                                topicList=response.body().apiData.getData();
                                // The adapter is created in initData before the first load starts,
                                // so normally the else branch runs.
                                if (adapter == null) {
                                    adapter = new TopicInfoAdapter(topicList);
                                    recyclerView_content.setAdapter(adapter);
                                } else {
                                    adapter.setNewData(topicList);
                                }
                                recyclerView_content.setFocusableInTouchMode(false);
                                recyclerView_content.setFocusable(false);
                            }
                            // This also covers a totalPage of 0: any pageNo of 1 or more disables
                            // load-more.
                            if (pageNo >= totalPage) {
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                                pageNo++;
                            }
                        } else {
                            // A rejected response is handled like a failed request, so a later
                            // page shows the footer's retry.
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        // A later page that fails leaves the load-more row offering a retry.
                        if (pageNo > 1) {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 点赞
     *
     * @param position
     */
    private void likeTopic(final int position) {
        // Sends a like for the post at position and updates that row from the answer. On success
        // the post is marked liked and its count rises by one (for example, 5 becomes 6). Every
        // failure path marks it not liked and leaves the count unchanged. The session id falls
        // back to an empty string when none is stored.
        final TopicInfo topicInfo = topicList.get(position);
        String session = PrefsUtils.getStringWithDefault(context, "session", "");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sessionId", session);
        HashMap<String, Object> params = new HashMap<>();
        params.put("postId", topicInfo.getTopicID());
        ApiClient.createService(ApiService.class)
                .postAction("https://api.appserver.example:8443/ironman-user/userPostsController/isLogin/addUserLikes.do", headers, params)
                .enqueue(new ApiCallback<BaseModel>(context, false, "") {
                    //保存点赞后的数据
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            topicInfo.setIsLiked(1);
                            topicInfo.setLikesCount(topicInfo.getLikesCount() + 1);
                            // Writing the same object back at position redraws that row.
                            adapter.setData(position, topicInfo);
                        } else {
                            topicInfo.setIsLiked(0);
                            adapter.setData(position, topicInfo);
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        // Network failures show a no-network toast, while the two error paths
                        // below show a timeout toast.
                        ToastUtils.showToast(context, getString(R.string.no_network), Toast.LENGTH_SHORT);
                        topicInfo.setIsLiked(0);
                        adapter.setData(position, topicInfo);
                    }

                    @Override
                    public void onUnexpectedError(Throwable e) {
                        Logger.info("Error unexpectedError:" + e.getMessage());
                        ToastUtils.showToast(context, getString(R.string.request_out_time), Toast.LENGTH_SHORT);
                        topicInfo.setIsLiked(0);
                        adapter.setData(position, topicInfo);
                    }

                    @Override
                    public void onServerError(Response<?> response) {
                        Logger.info("Error serverError:" + response.code() + "--response.message:" + response.message());
                        ToastUtils.showToast(context, getString(R.string.request_out_time), Toast.LENGTH_SHORT);
                        topicInfo.setIsLiked(0);
                        adapter.setData(position, topicInfo);
                    }
                });
    }

    public void updateMessageBadge() {
        // The red dot follows UserSession's unread state, and visibility is only set when it
        // actually changes.
        if (UserSession.hasUnreadMessages(context)) {
            if (img_msg_red.getVisibility() == View.GONE) {
                img_msg_red.setVisibility(View.VISIBLE);
            }
        } else {
            if (img_msg_red.getVisibility() == View.VISIBLE) {
                img_msg_red.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; views without a case do nothing.
        switch (v.getId()) {
            case R.id.toolbar_view:
                // A tap on the view with id toolbar_view scrolls the list back to the top.
                recyclerView_content.smoothScrollToPosition(0);
                break;
            case R.id.toolbar_left:
                // Logged-in users get the user screen with the publish transition; everyone else
                // gets the login screen.
                if (UserSession.isLoggedIn(context)) {
                    openActivity(UserActivity.class);
                    overridePendingTransition(R.anim.activity_publish_enter, R.anim.activity_publish_exit);
                } else {
                    LoginActivity.start(context);
                }
                break;
            case R.id.toolbar_right: // 话题
                // Publishing is open only to logged-in users that UserSession marks as servicers;
                // other logged-in users get a dialog that offers AuthActivity.
                if (UserSession.isLoggedIn(context)) {
                    if (UserSession.isServicer(context)) {
                        openActivity(PublishTopicActivity.class);
                        overridePendingTransition(R.anim.activity_publish_enter, R.anim.activity_publish_exit);
                    } else {
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.auth_tip)
                                .setNegativeButton(R.string.btn_cancel, null)
                                .setPositiveButton(R.string.goto_auth, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openActivity(AuthActivity.class);
                                    }
                                })
                                .create()
                                .show();
                    }
                } else {
                    LoginActivity.start(context);
                }
                break;
            case R.id.toolbar_search: // ID搜索
                // 自定义对话框布局
                View inputView = LayoutInflater.from(context)
                        .inflate(R.layout.custom_alertdialog_edit, null);
                // Focus is requested before the dialog exists, and the keyboard itself is raised
                // in the show listener once the dialog is on screen.
                final EditText editText = inputView.findViewById(R.id.ed_ID);
                editText.setFocusableInTouchMode(true);
                editText.setFocusable(true);
                editText.requestFocus();
                // 创建 AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.search_title)
                        .setView(inputView)
                        .setNegativeButton(R.string.btn_cancel, null)
                        .setPositiveButton(R.string.action_search, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Concatenating with an empty string turns the Editable into a
                                // String. An empty entry only shows a toast, and the dialog still
                                // closes.
                                String profileID = "" + editText.getText();
                                if (StringUtils.isEmpty(profileID)) {
                                    ToastUtils.showToast(context, R.string.search_edit_null, Toast.LENGTH_SHORT);
                                } else {
                                    //搜索好友
                                    loadProfile(profileID);
                                }
                            }
                        });
                AlertDialog alertDialog = builder.create();
                // 监听 AlertDialog 的显示事件,弹出键盘
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // 弹出键盘
                        KeyboardUtils.showKeyboard(context, editText);
                    }
                });
                alertDialog.show();
                break;
            case R.id.toolbar_msg: // 跳转 消息界面
                if (UserSession.isLoggedIn(context)) {
                    // Opens the message list with request code 1; onActivityResult only passes
                    // results on to the base class.
                    openActivityForResult(MsgAllActivity.class, 1);
                } else {
                    LoginActivity.start(context);
                }
                break;
        }
    }

    /**
     * 显示用户资料
     *
     * @param showId
     */
    private void loadProfile(final String showId) {
        // Looks up a profile by the showId typed in the search dialog, with profileId and yunxinId
        // left empty. A loading dialog is created and handed to the callback. On success
        // ProfileActivity opens with both the showId and the returned profile.
        HashMap<String, Object> map = new HashMap<>();
        map.put("profileId", "");
        map.put("showId", showId);
        map.put("yunxinId", "");
        Logger.info("showId:" + showId);
        ApiClient.createService(ApiService.class)
                .postProfile("https://api.appserver.example:8443/ironman-user/user/info/getProfile.do", map)
                .enqueue(new ApiCallback<BaseDataModel<Profile>>(context, showLoadingDialog(context, ""), "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<Profile>> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            Profile content = response.body().getApiData().getData();
                            Bundle bundle = new Bundle();
                            bundle.putString("param_showID", showId);
                            bundle.putParcelable("param_profile", content);
                            openActivityWithBundle(ProfileActivity.class, bundle);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the base class: it exits the whole app through ActivityStack
        // rather than finishing this screen, while other keys fall through to super.
        boolean handled = false;
        switch ((keyCode)) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                ActivityStack.getInstance().exitApp();
                break;
        }
        if (handled) {
            return handled;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate set up: the broadcast receiver, then the IM observer, then the
        // running flag.
        super.onDestroy();
        unregisterReceiver(receiver);
        observeMessages(false);
        isRunning = false;
    }

    /**
     * Uploads the push token with the current session. A rejected response triggers one resend:
     * the first response raises tokenRetryCount to 1 and retries, and the second raises it to 2
     * and stops. Because the counter is never reset, only the first failure in this activity's
     * life can retry.
     */
    private void saveToken(final String token) {
        String session = PrefsUtils.getSession();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sessionId", session);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("channel", 1);
        params.put("deviceType", "2");
        Logger.info("token:" + token);
        ApiClient.createService(ApiService.class)
                .postResult("https://api.appserver.example:8443/ironman-user/user/isLogin/token/store.do", headers, params)
                .enqueue(new ApiCallback<BaseModel>(context, false, "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        // Counted on every response, success or not, before the result is checked.
                        tokenRetryCount++;
                        if (ResponseHandler.handleResponse(context, response)) {
                        } else {
                            if (tokenRetryCount <= 1) {
                                saveToken(token);
                                return;
                            }
                        }
                    }
                });
    }

    /**
     * 注册信鸽推送
     */
    private void registerPush() {
        // Registration is asynchronous. On success the returned data is turned into a string token
        // and uploaded; a failure is only logged.
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Logger.info("TPush注册成功，设备token为：" + data);
                saveToken("" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.info("TPush注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    /**
     * 监听新消息事件
     *
     * @param enable 注册或注销观察者
     */
    private void observeMessages(boolean enable) {
        // True adds messageObserver and false removes it, so both calls must pass the same
        // instance.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, enable);
    }

    /**
     * Called with batches of incoming IM messages. It records the unread state in preferences,
     * only when none is recorded yet, and then refreshes the badge.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            // 如果是第一条信息 更新 SharedPreferences
            if (!UserSession.hasUnreadMessages(context)) {
                PrefsUtils.putBoolean(context, "ishaveUnread", true);
            }

            // 更新消息角标状态
            updateMessageBadge();
        }
    };

    /**
     * 退出登录
     *
     * @param winkled 为 true 时直接清除登录信息并跳转登录界面
     */
    private void logout(final boolean winkled) {
        // With winkled true, the local session is cleared and the login screen opens at once, with
        // no server call. Otherwise the server logout is called and the local session is cleared
        // only if it succeeds; that path opens no screen.
        if (winkled) {
            ToastUtils.showToast(context, R.string.im_login_fail, Toast.LENGTH_SHORT);
            UserSession.clearSession(context);
            LoginActivity.start(context);
        } else {
            int profileId = PrefsUtils.getUserId();
            HashMap<String, Object> param = new HashMap<>();
            param.put("profileId", profileId);

            ApiClient.createService(ApiService.class)
                    .postResult("https://api.appserver.example:8443/ironman-user/user/isLogin/logout.do",
                            SessionParams.getSessionParams(), param)
                    .enqueue(new ApiCallback<BaseModel>(context, (Dialog) null, "") {
                        @Override
                        public void onResponse(Response<BaseModel> response) {
                            if (ResponseHandler.handleResponse(context, response)) {
                                UserSession.clearSession(context);
                            }
                        }
                    });
        }
    }

    /**
     * 请求用户资料
     */
    private void loadUserInfo() {
        // Fetches the logged-in user's profile by the stored user id and saves it through
        // UserSession; nothing is saved on failure.
        int userId = PrefsUtils.getUserId();
        HashMap<String, Object> param = new HashMap<>();
        param.put("profileId", userId);
        ApiClient.createService(ApiService.class)
                .postUserInfo("https://api.appserver.example:8443/ironman-user/user/info/getProfile.do", param)
                .enqueue(new ApiCallback<BaseDataModel<UserInfo>>(context, false, "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<UserInfo>> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            UserInfo userInfo = response.body().getApiData().getData();
                            UserSession.saveUserInfo(context, userInfo, 0);
                        }
                    }
                });
    }

    /**
     * 检测版本更新
     */
    private void checkVersion() {
        // Sends the installed version name and asks the server about an update. A null payload
        // means nothing is shown; otherwise a dialog with the update description appears.
        String version = AppUtils.getVersionName(context);
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", 1);
        param.put("version", version);
        ApiClient.createService(ApiService.class)
                .postCheckVersion("https://api.appserver.example:8443/ironman-user/versionUpdate/getVersion.do", param)
                .enqueue(new ApiCallback<BaseDataModel<CheckVersion>>(context, (Dialog) null, "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<CheckVersion>> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            final CheckVersion versionInfo = response.body().getApiData().getData();
                            if (versionInfo == null) {
                                return;
                            } else {
                                int forced = versionInfo.getForced();
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(R.string.newversion)
                                        .setMessage(versionInfo.getDescription())
                                        .setNegativeButton(R.string.next_time, null)
                                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The download starts only when the network is
                                                // available; otherwise a toast is shown and the
                                                // dialog still closes.
                                                if (!helper.isNetworkAvailable()) {
                                                    ToastUtils.showToast(MainActivity.this, R.string.no_network, Toast.LENGTH_SHORT);
                                                } else {
                                                    ApkUpdater.startUpdate(versionInfo.getUrl(), MainActivity.this);
                                                }
                                            }
                                        });
                                // The dialog starts non-cancelable and ignores outside taps; the
                                // forced flag adjusts it after show.
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                                // The button is read after show because AlertDialog creates its
                                // buttons only when it is shown; before that this would return
                                // null.
                                Button btn_cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                // A forced value of 1 hides the next-time button and keeps the
                                // dialog non-cancelable, so the user can only update. Any other
                                // value shows the button and allows back-key dismissal, while
                                // outside taps stay disabled.
                                if (forced == 1) {
                                    dialog.setCancelable(false);
                                    btn_cancel.setVisibility(View.GONE);
                                } else {//1是强制更新
                                    dialog.setCancelable(true);
                                    btn_cancel.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the page already in pageNo, which the previous successful load advanced, so
        // nothing is incremented here.
        Logger.info("pageNo onLoadMoreRequested:" + pageNo);
        loadTopics();
    }
}
