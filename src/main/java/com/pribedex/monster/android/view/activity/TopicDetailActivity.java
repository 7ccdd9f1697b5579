/*
 * Shows one topic post in detail: the author header, the post's images, the list of gifts ("enjoy"
 * entries) it received and a paged comment list, and lets the user comment, like, send a gift,
 * report, delete or open a chat. The topic comes either as a parcel in the launching Intent or is
 * fetched by id; loadTopicInfo binds it into the header, and refreshAll then reloads the gift
 * entries, the first comment page and the gift catalogue. Every server call is enqueued
 * asynchronously, and its callback updates shared fields such as pageNo, commentCount, enjoyCount
 * and topicInfo before refreshing the header labels. The bottom area switches between a comment
 * input and a gift menu. Touch, back-key and keyboard handlers keep those two modes and the soft
 * keyboard in step.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.keyboard.KeyboardVisibilityHelper;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.BaseListDataModel;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.BaseModelJson;
import com.pribedex.monster.android.model.Comment;
import com.pribedex.monster.android.model.EnjoyInfo;
import com.pribedex.monster.android.model.Gift;
import com.pribedex.monster.android.model.TopicInfo;
import com.pribedex.monster.android.util.AnimationHelper;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.KeyboardUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ThreadUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.adapter.CommentAdapter;
import com.pribedex.monster.android.view.adapter.EnjoyAdapter;
import com.pribedex.monster.android.view.adapter.GiftGridAdapter;
import com.pribedex.monster.android.view.adapter.TopicGridImageAdapter;
import com.pribedex.monster.android.view.widget.SpaceItemDecoration;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rootview_detail)
    RelativeLayout rootview_detail;

    @BindView(R.id.view_loading)
    View view_loading;

    @BindView(R.id.view_anim)
    FrameLayout view_anim;

    @BindView(R.id.img_anim)
    ImageView img_anim;

    @BindView(R.id.img_gift)
    ImageView img_gift;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerView_comment)
    RecyclerView recyclerView_comment;

    @BindView(R.id.view_enjoy_menu)
    FrameLayout view_enjoy_menu;
    @BindView(R.id.edit_enjoy)
    EditText edit_enjoy;
    @BindView(R.id.btn_enjoy_send)
    TextView btn_enjoy_send;

    @BindView(R.id.view_bottom)
    LinearLayout view_bottom;

    @BindView(R.id.view_bottom_enjoy)
    LinearLayout view_bottom_enjoy;

    @BindView(R.id.view_support)
    LinearLayout view_support;
    @BindView(R.id.icon_support)
    ImageView icon_support;
    @BindView(R.id.tv_support)
    TextView tv_support;

    @BindView(R.id.btn_comment_send)
    TextView btn_comment_send;
    @BindView(R.id.edit_comment)
    EditText edit_comment;

    @BindView(R.id.btn_enjoy)
    ImageView btn_gift;

    /**
     * Replaced whole from a pool thread in bindTopicData and read on the main thread by message 0
     * and by the preview launches, hence volatile. The same list object is handed to the image
     * grid adapter and to PreviewImgActivity.
     */
    private volatile ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Backing list of the comment adapter. A first-page load replaces it, and commentItemListener
     * indexes whichever list was assigned here last.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    private CommentAdapter commentAdapter;
    /**
     * Becomes true when the topic's author id equals the logged-in user id, and nothing here sets
     * it back to false. It decides whether the comment menu and the more menu offer delete.
     */
    private boolean owner = false;
    /**
     * Seeded from the topic on each bind, then adjusted locally by one after a comment is added or
     * deleted rather than re-read from the server.
     */
    private int commentCount;
    /**
     * Set from each successful comment page response. It is compared with pageNo to decide whether
     * load-more stays enabled.
     */
    private int totalPages;
    /**
     * Next comment page to request, 1-based. Reset to 1 to replace the list; advanced only after a
     * page arrives while more remain. Example with totalPages 3: load page 1 gives pageNo 2, then
     * page 2 gives 3, then page 3 disables load-more and pageNo stays 3.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Six rows are requested but at most five are shown; a sixth entry signals that more exist and
     * triggers the "more" footer.
     */
    private int enjoyPageSize = 6;

    private TopicInfo topicInfo;
    private int topicId;
    private int currentUserId;
    private List<EnjoyInfo> enjoyList = new ArrayList<EnjoyInfo>();
    private List<Gift> giftList = new ArrayList<Gift>();
    private Gift selectedGift;
    private String topEnjoyerName;
    private int enjoyCount;
    private RecyclerView enjoyRecyclerView;
    private RecyclerView popEnjoyRecyclerView;
    /**
     * Read from the intent. Non-zero asks scrollToPendingSection to scroll to a header section
     * once data arrives. Cleared after one use and on swipe refresh.
     */
    private int fromType;

    private View headerView;
    private RecyclerView imageGridView;
    private TextView enjoyBigButton;
    private ImageView msmButton;
    private FrameLayout videoContainer;
    private ImageView singleImageView;
    TextView enjoyCountView;
    TextView enjoyListCountView;
    private TextView commentCountView;

    private ImageView userIconView;
    private TextView nicknameView;
    private ImageView vIconView;
    private TextView dateView;
    private TextView topicContentView;
    /**
     * Set after a successful gift-entry load; scrollToPendingSection waits for it before
     * scrolling.
     */
    private boolean enjoyLoaded;
    private boolean commentLoaded;

    /**
     * Created with the default constructor while the activity is constructed, so it runs on the
     * main thread. That lets the pool thread in bindTopicData send message 0 to do view work, and
     * it also carries the delayed scrolls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // One URL shows the single large image; more than one shows the grid. An empty
                    // list changes nothing here because bindTopicData has already hidden all image
                    // views.
                    int imgSize = imageUrls.size();
                    if (imgSize == 1) {
                        imageGridView.setVisibility(View.GONE);
                        singleImageView.setVisibility(View.VISIBLE);

                        // Full width minus 20 dp of side margins, height at a 1.39 width-to-height
                        // ratio. For example, if the screen is 1080 px wide and dpToPx(20) is 60,
                        // the height is (1080 - 60) / 1.39 ≈ 733 px.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20)) / 1.39F));
                        params.leftMargin = ScreenUtils.dpToPx(10);
                        params.rightMargin = ScreenUtils.dpToPx(10);
                        params.topMargin = ScreenUtils.dpToPx(10);
                        singleImageView.setLayoutParams(params);

                        String imgUrl = imageUrls.get(0);
                        // The single image loads a thumbnail URL built from the original; previews
                        // still receive the full URLs.
                        String thumbUrl = ImageUtils.buildThumbnailListUrl(imgUrl, 1);
                        GlideApp.with(MyApplication.getAppContext()).load(thumbUrl).into(singleImageView);
                    } else if (imgSize > 1) {
                        imageGridView.setVisibility(View.VISIBLE);
                        singleImageView.setVisibility(View.GONE);
                        int gridSize;
                        // Columns are capped at three: 2 images give 2 columns, while 5 images
                        // give 3 columns over two rows.
                        if (imgSize > 3) gridSize = 3;
                        else gridSize = imgSize;

                        // The layout manager, spacing decoration and adapter are attached only on
                        // the first bind. Later messages just swap in the new URL list, so the
                        // column count chosen first is kept.
                        if (imageGridView.getAdapter() == null) {
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, gridSize) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            imageGridView.setLayoutManager(gridLayoutManager);
                            imageGridView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(2.5f), ScreenUtils.dpToPx(2.5f)));
                            imageGridView.setAdapter(new TopicGridImageAdapter(imageUrls, gridSize));
                        } else {
                            TopicGridImageAdapter adapter = (TopicGridImageAdapter) imageGridView.getAdapter();
                            adapter.setNewData(imageUrls);
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_detail;
    }

    /**
     * When the keyboard closes while the gift menu is open, the gift grid that was hidden for
     * typing the gift message is shown again. Nothing is done when the keyboard opens.
     */
    private void initKeyboardListener() {
        final KeyboardVisibilityHelper keyboardVisibilityHelper = new KeyboardVisibilityHelper(rootview_detail, this);
        keyboardVisibilityHelper.addListener(new KeyboardVisibilityHelper.Listener() {

            @Override
            public void onKeyboardHidden() {
                if (view_enjoy_menu.getVisibility() == View.VISIBLE) {
                    if (popEnjoyRecyclerView != null && popEnjoyRecyclerView.getVisibility() == View.GONE) {
                        popEnjoyRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }
        });
    }

    /**
     * Inspects only ACTION_DOWN and always passes the event on to super, so children still get
     * every touch. In comment mode, a tap outside the bottom bar closes the keyboard and swaps the
     * send button back for the like area. In gift mode with the grid hidden for typing, a tap
     * outside the gift input bar closes the keyboard and brings the grid back 500 ms later. With
     * the grid showing, a tap outside the menu closes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view_enjoy_menu.getVisibility() == View.GONE) {
                if (KeyboardUtils.isTouchOutside(view_bottom, event)) {
                    // do something for hide keyboard
                    KeyboardUtils.hideKeyboard(context, edit_comment);
                    btn_comment_send.setVisibility(View.GONE);
                    view_support.setVisibility(View.VISIBLE);
                }
            } else {
                // While the gift menu is visible but its input bar is not, touches pass through
                // untouched.
                if (view_bottom_enjoy.getVisibility() == View.VISIBLE) {
                    if (popEnjoyRecyclerView != null && popEnjoyRecyclerView.getVisibility() == View.GONE) {
                        if (KeyboardUtils.isTouchOutside(view_bottom_enjoy, event)) {
                            KeyboardUtils.hideKeyboard(context, edit_enjoy);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    popEnjoyRecyclerView.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                        }
                    } else {
                        if (KeyboardUtils.isTouchOutside(view_enjoy_menu, event)) {
                            hideEnjoyMenu(false);
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_icon:
                Bundle bundle = new Bundle();
                // Reads topicInfo, which is non-null here because the header is only filled in
                // once a topic has been bound.
                bundle.putInt("param_profileID", topicInfo.getUserId());
                openActivityWithBundle(ProfileActivity.class, bundle);
                break;

            case R.id.edit_comment:
                // onResume makes this field non-focusable, so a tap arrives as a click. Here the
                // like area is swapped for the send button and the keyboard is opened.
                btn_comment_send.setVisibility(View.VISIBLE);
                view_support.setVisibility(View.GONE);
                KeyboardUtils.showKeyboard(context, edit_comment);
                break;

            case R.id.btn_comment_send:
                // Appending "" turns the Editable into a String. The emptiness check runs on the
                // raw text, and trimming happens only when the text is passed to addComment.
                String content = edit_comment.getText() + "";
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.showToast(context, R.string.edit_comment_null, Toast.LENGTH_SHORT);
                    return;
                }

                KeyboardUtils.hideKeyboard(context, edit_comment);
                btn_comment_send.setVisibility(View.GONE);
                view_support.setVisibility(View.VISIBLE);
                // The field is cleared before the request is sent, so the typed text is not kept
                // if posting fails.
                edit_comment.setText("");

                addComment(StringUtils.trim(content));
                break;

            case R.id.icon_support:
                // Liking needs a session; a logged-out user is sent to the login screen instead.
                if (UserSession.isLoggedIn(context)) {
                    AnimationHelper.animateEnter(icon_support);
                    likeTopic();
                } else {
                    LoginActivity.start(context);
                }

                break;

            // Both the big header button and the bottom gift button open the gift menu. They reuse
            // a cached non-empty catalogue, or fetch it first.
            case R.id.btn_enjoy_big:
            case R.id.btn_enjoy:
                loadGiftConfig(false);
                break;

            case R.id.edit_enjoy:
                // The first tap on the gift message field hides the gift grid to make room for the
                // keyboard. Once the grid is hidden, further taps do nothing here.
                if (popEnjoyRecyclerView != null && popEnjoyRecyclerView.getVisibility() == View.VISIBLE) {
                    popEnjoyRecyclerView.setVisibility(View.GONE);
                    KeyboardUtils.showKeyboard(context, edit_enjoy);
                }
                break;

            case R.id.btn_enjoy_send:
                // The order matters: hiding the menu with popKeyboard true reads the grid's
                // visibility before sendEnjoy clears the message field and posts the gift.
                KeyboardUtils.hideKeyboard(context, edit_enjoy);
                hideEnjoyMenu(true);
                sendEnjoy();
                break;

            case R.id.view_anim:
                hideGiftAnimation();
                break;

            case R.id.btn_to_msm:
                openChat();
                break;

            case R.id.img_single:
                // Opens the preview at index 0 with the full URL list.
                Bundle bundle2 = new Bundle();
                bundle2.putInt("param_imgs_currpos", 0);
                bundle2.putStringArrayList("param_imgs", imageUrls);
                openActivityWithBundle(PreviewImgActivity.class, bundle2);
                break;

            case R.id.toolbar_view:
                // Tapping the toolbar jumps back to the top of the comment list, where the topic
                // header sits.
                recyclerView_comment.scrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupToolbar gives the comment list its layout manager before prepare registers
        // listeners and initData attaches the adapter and starts the first loads.
        super.onCreate(savedInstanceState);
        setupToolbar();
        prepare();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.topic_detail, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (btn_comment_send.getVisibility() == View.VISIBLE) {
                KeyboardUtils.hideKeyboard(context, edit_comment);
                btn_comment_send.setVisibility(View.GONE);
                view_support.setVisibility(View.VISIBLE);
            } else {
                if (view_enjoy_menu.getVisibility() == View.VISIBLE) {
                    hideEnjoyMenu(false);
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMoreRequested() {
        // pageNo already points at the next page to fetch, because loadComments advances it after
        // each successful page.
        if (pageNo <= totalPages) {
            loadComments();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_more:
                showMoreMenu();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With both fields non-focusable, taps reach onClick, which decides whether to open the
        // keyboard and which bottom controls to show.
        edit_comment.setFocusable(false);
        edit_comment.setFocusableInTouchMode(false);

        edit_enjoy.setFocusable(false);
        edit_enjoy.setFocusableInTouchMode(false);
    }

    /**
     * Deletes a comment in the session's name. On success it reloads the first comment page and
     * lowers the local count by one.
     */
    private void deleteComment(final int commentId) {
        String session = PrefsUtils.getSession();
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("sessionId", session);

        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("commentId", commentId);
        httpParams.put("postId", topicInfo.getTopicID());

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postEnjoyList("https://www.service.example:8443/ironman-user/comments/isLogin/delComment.do", httpHeaders, httpParams)
                .enqueue(new ApiCallback<BaseModel>(context, false, "") {
            @Override
            public void onResponse(Response<BaseModel> responseBody) {
                if (ResponseHandler.handleResponse(context, responseBody)) {
                    // Setting pageNo to 1 first makes loadComments replace the whole list instead
                    // of appending a page.
                    pageNo = 1;
                    loadComments();
                    commentCount--;
                    updateCommentCount();
                }
            }
        });
    }

    /**
     * Sends a report for the given id. The type values used here are 3 for a comment or gift
     * message and 2 for the topic itself. Success only shows a toast.
     */
    private void reportTarget(int targetId, int type) {
        String session = PrefsUtils.getSession();
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("sessionId", session);

        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("reportedId", targetId);
        httpParams.put("type", type);

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postGiftList("https://www.service.example:8443/ironman-user/user/isLogin/report.do", httpHeaders, httpParams)
                .enqueue(new ApiCallback<BaseModel>(context, (Dialog) null, "") {
            @Override
            public void onResponse(Response<BaseModel> responseBody) {
                if (ResponseHandler.handleResponse(context, responseBody)) {
                    ToastUtils.showToast(context, R.string.report_succ, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void setupToolbar() {
        toolbar.setFocusableInTouchMode(true);
        toolbar.setFocusable(true);

        // The comment list needs its layout manager before initData sets its adapter.
        recyclerView_comment.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    }

    private void prepare() {
        // Registers this activity as the click handler for the bottom bar and toolbar views; the
        // header views are registered later in initHeaderViews.
        toolbar.setOnClickListener(this);
        btn_gift.setOnClickListener(this);
        icon_support.setOnClickListener(this);
        btn_comment_send.setOnClickListener(this);
        edit_comment.setOnClickListener(this);
        edit_enjoy.setOnClickListener(this);
        btn_enjoy_send.setOnClickListener(this);
        recyclerView_comment.addOnItemTouchListener(commentItemListener);

        initKeyboardListener();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh clears any pending section scroll. The topic is reloaded with
                // refresh true so the callback receives the SwipeRefreshLayout.
                fromType = 0;
                loadTopicInfo(topicInfo != null, true);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // A parceled topic takes priority: its id overrides param_topic_id, and the loading view
        // is hidden at once so the header shows before any network reply.
        topicInfo = intent.getParcelableExtra("param_topic_info");
        topicId = intent.getIntExtra("param_topic_id", 0);
        fromType = intent.getIntExtra("param_from_type", 0);
        currentUserId = PrefsUtils.getUserId();
        if (topicInfo != null) {
            topicId = topicInfo.getTopicID();
            view_loading.setVisibility(View.GONE);
        }

        commentAdapter = new CommentAdapter(comments);
        recyclerView_comment.setAdapter(commentAdapter);
        // Load-more stays off until a comment page reports more than one page.
        commentAdapter.setEnableLoadMore(false);
        commentAdapter.setOnLoadMoreListener(this, recyclerView_comment);

        View emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
        commentAdapter.setEmptyView(emptyView);
        // Keeps the topic header visible above the empty view when there are no comments.
        commentAdapter.setHeaderAndEmpty(true);
        setEmptyText(emptyView, R.string.comment_list_empty);

        // The header must be added and its views looked up before bindTopicData writes into them.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_topic_detail, null);
        commentAdapter.addHeaderView(headerView);
        initHeaderViews();
        bindTopicData();

        initEnjoyList();

        // Starts the first fetch. If the topic came from the intent, the sections start loading at
        // the same time.
        loadTopicInfo(topicInfo != null, false);
    }

    /**
     * Sets the placeholder text. The comment list's empty text gets a 70 dp top margin; any other
     * gets 10 dp.
     */
    private void setEmptyText(View emptyView, int resId) {
        TextView textView = emptyView.findViewById(R.id.tv_empty);
        textView.setText(resId);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = resId == R.string.comment_list_empty ? ScreenUtils.dpToPx(70) : ScreenUtils.dpToPx(10);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(params);
    }

    /**
     * Reloads every section. pageNo goes back to 1 so the first comment page replaces the list,
     * and the gift catalogue is refreshed without opening the menu.
     */
    private void refreshAll() {
        pageNo = 1;
        loadEnjoyList();
        loadComments();
        loadGiftConfig(true);
    }

    private void initHeaderViews() {
        // Header views come from headerView, not the activity layout, because the header is
        // inflated separately and added to the comment adapter.
        imageGridView = headerView.findViewById(R.id.recyclerView_grid);
        imageGridView.addOnItemTouchListener(imageItemListener);

        enjoyBigButton = headerView.findViewById(R.id.btn_enjoy_big);
        enjoyBigButton.setOnClickListener(this);
        msmButton = headerView.findViewById(R.id.btn_to_msm);
        msmButton.setOnClickListener(this);

        videoContainer = headerView.findViewById(R.id.view_content_video);

        singleImageView = headerView.findViewById(R.id.img_single);
        singleImageView.setOnClickListener(this);

        userIconView = headerView.findViewById(R.id.img_user_icon);
        nicknameView = headerView.findViewById(R.id.tv_nickname);
        vIconView = headerView.findViewById(R.id.img_icon_v);
        dateView = headerView.findViewById(R.id.tv_date);
        topicContentView = headerView.findViewById(R.id.tv_topic_content);
        enjoyCountView = headerView.findViewById(R.id.tv_enjoy_count);
        enjoyListCountView = headerView.findViewById(R.id.tv_enjoy_list_count);
        commentCountView = headerView.findViewById(R.id.tv_comments_size);
        userIconView.setOnClickListener(this);
    }

    private void bindTopicData() {
        // Can run twice, first with the intent's topic and then with the fetched one. Each run
        // overwrites the local comment and gift counts and the like state.
        if (topicInfo != null) {
            if (topicInfo.getUserId() == currentUserId) {
                owner = true;
            }

            String userIcon = ImageUtils.buildHeadIconUrl(topicInfo.getPortrait(), 36);
            GlideApp.with(MyApplication.getAppContext()).load(userIcon).into(userIconView);
            nicknameView.setText(topicInfo.getNickName());
            dateView.setText(DateUtils.formatFriendlyTime(topicInfo.getCreateTime()));
            topicContentView.setText(topicInfo.getContent());
            commentCount = topicInfo.getCommentCount();
            enjoyCount = topicInfo.getEnjoyCount();
            updateCommentCount();
            updateEnjoyListCount();
            // Has no effect until a gift entry has set topEnjoyerName.
            updateEnjoyTip();

            vIconView.setVisibility(topicInfo.getUserType() == 0 ? View.GONE : View.VISIBLE);

            // An already-liked topic disables the like icon so it cannot be liked again.
            icon_support.setEnabled(topicInfo.getIsLiked() != 1);
            tv_support.setText(topicInfo.getLikesCount() + "");

            // No image string hides the grid, the video container and the single image. Otherwise
            // the comma-separated URLs are split on a pool thread.
            if (topicInfo.getImageUrls() == null || topicInfo.getImageUrls().length() == 0) {
                imageGridView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                singleImageView.setVisibility(View.GONE);
            } else {
                videoContainer.setVisibility(View.GONE);
                ThreadUtils.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A new list is built off the main thread and handed over whole before
                        // message 0; "a,b,c" yields three URLs.
                        ArrayList<String> urls = new ArrayList<String>();
                        Collections.addAll(urls, topicInfo.getImageUrls().split(","));
                        imageUrls = urls;
                        handler.obtainMessage(0).sendToTarget();
                    }
                });
            }
        }
    }

    /**
     * Sets up the header's gift-entry list as a non-scrolling vertical list inside the comment
     * list. It starts with a null-data adapter until loadEnjoyList supplies entries.
     */
    private void initEnjoyList() {
        enjoyRecyclerView = headerView.findViewById(R.id.recyclerView_enjoy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        enjoyRecyclerView.setLayoutManager(layoutManager);
        enjoyRecyclerView.addOnItemTouchListener(enjoyItemListener);
        EnjoyAdapter enjoyAdapter = new EnjoyAdapter(null);
        enjoyRecyclerView.setAdapter(enjoyAdapter);

        View emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
        enjoyAdapter.setEmptyView(emptyView);
        setEmptyText(emptyView, R.string.enjoy_list_empty);
    }

    /**
     * topicBound is true when a topic is already bound, from the intent or an earlier load. In that
     * case the sections are refreshed at once, alongside this request. Otherwise they are
     * refreshed only after the topic arrives, in the callback.
     */
    private void loadTopicInfo(final boolean topicBound, final boolean refresh) {
        // When the topic is already bound, the sections load in parallel with this request;
        // otherwise the callback starts them after binding.
        if (topicBound) refreshAll();

        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("postId", topicId);
        httpParams.put("userId", currentUserId);

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postTopicInfo("https://www.service.example:8443/ironman-user/userPostsController/getPostsInfo.do", httpParams)
                .enqueue(new ApiCallback<BaseDataModel<TopicInfo>>(context, refresh ? swipeRefreshLayout : null, "") {
            @Override
            public void onResponse(Response<BaseDataModel<TopicInfo>> responseBody) {
                if (ResponseHandler.handleResponse(context, responseBody)) {
                    // A reply without data leaves the loading view showing and starts no section
                    // loads.
                    if (responseBody.body().getApiData().getData() != null) {
                        topicInfo = responseBody.body().getApiData().getData();
                        if (topicInfo != null) {
                            view_loading.setVisibility(View.GONE);
                            bindTopicData();
                            if (!topicBound) refreshAll();
                        }
                    }
                } else {
                    String code = responseBody.body().getCode();
                    // A failed reply with code "5" closes the screen; other failure codes leave it
                    // as it is.
                    if ("5".equals(code)) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Always asks for page 1 with enjoyPageSize rows. The list is shown in the header, and a
     * "more" footer opens EnjoyListActivity.
     */
    private void loadEnjoyList() {
        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("postId", topicId);
        httpParams.put("page", "1");
        httpParams.put("rows", enjoyPageSize + "");

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postEnjoyList("https://www.service.example:8543/ironman-order/enjoy/page/getEnjoyByPage.do", httpParams)
                .enqueue(new ApiCallback<BaseListDataModel<EnjoyInfo>>(context, (Dialog) null, "") {
            @Override
            public void onResponse(Response<BaseListDataModel<EnjoyInfo>> responseBody) {
                if (ResponseHandler.handleResponse(context, responseBody)) {
                    // The response list becomes both enjoyList and the adapter's data.
                    enjoyList = responseBody.body().apiData.getData();
                    if (enjoyRecyclerView.getAdapter() == null) {
                        enjoyRecyclerView.setAdapter(new EnjoyAdapter(enjoyList));
                    } else {
                        EnjoyAdapter adapter = (EnjoyAdapter) enjoyRecyclerView.getAdapter();
                        adapter.setNewData(enjoyList);
                    }
                    if (enjoyList != null && enjoyList.size() > 0) {
                        // The first entry's nickname is used in the "N people fed" tip.
                        topEnjoyerName = enjoyList.get(0).getNickName();
                        updateEnjoyTip();

                        if (enjoyList.size() > 5) {
                            // subList(5, size).clear() removes the extra entries from enjoyList
                            // itself. For example, six entries leave five, and the sixth only
                            // served to show that more exist.
                            List<EnjoyInfo> enjoySubs = enjoyList.subList(5, enjoyList.size());
                            enjoySubs.clear();
                            EnjoyAdapter adapter = (EnjoyAdapter) enjoyRecyclerView.getAdapter();
                            // A footer already present from an earlier load ends the callback
                            // here, so only one footer is ever added.
                            if (adapter.getFooterLayoutCount() > 0) return;
                            View footerView = LayoutInflater.from(context).inflate(R.layout.view_arrow_more, null);
                            adapter.addFooterView(footerView);
                            footerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("param_id", topicId);
                                    openActivityWithBundle(EnjoyListActivity.class, bundle);
                                }
                            });
                        }

                        // Makes the header list non-focusable.
                        enjoyRecyclerView.setFocusableInTouchMode(false);
                        enjoyRecyclerView.setFocusable(false);
                    }
                    enjoyLoaded = true;
                    scrollToPendingSection();
                }
            }
        });
    }

    private void loadGiftConfig(final boolean needRefresh) {
        // With a non-empty cached catalogue and needRefresh false, the menu opens immediately.
        // Otherwise the catalogue is fetched, and the menu opens after the fetch only when
        // needRefresh is false, so background refreshes stay silent.
        if (giftList != null && giftList.size() > 0 && !needRefresh) {
            showGiftMenu();
        } else {
            Map<String, Object> httpParams = new HashMap<String, Object>();
            httpParams.put("postId", topicId);

            ApiService apiService = ApiClient.createService(ApiService.class);
            apiService.postGiftList("https://www.service.example:8543/ironman-order/enjoy/getEnjoyConfig.do", httpParams)
                    .enqueue(new ApiCallback<BaseListDataModel<Gift>>(context, (Dialog) null, "") {
                @Override
                public void onResponse(Response<BaseListDataModel<Gift>> responseBody) {
                    if (ResponseHandler.handleResponse(context, responseBody)) {
                        giftList = responseBody.body().apiData.getData();
                        if (!needRefresh) showGiftMenu();
                    }
                }
            });
        }
    }

    /**
     * Posts a new comment in the session's name. The empty replyCommentId means it is not a reply
     * to another comment. On success the count rises by one and the first page is reloaded.
     */
    private void addComment(String content) {
        String session = PrefsUtils.getSession();
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("sessionId", session);

        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("postId", topicId);
        httpParams.put("replyCommentId", "");
        httpParams.put("content", content);

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postCommentList("https://www.service.example:8443/ironman-user/comments/isLogin/addComment.do", httpHeaders, httpParams)
                .enqueue(new ApiCallback<BaseModel>(context, false, "") {
            @Override
            public void onResponse(Response<BaseModel> response) {
                if (ResponseHandler.handleResponse(context, response)) {
                    ToastUtils.showToast(context, R.string.submit_comment_succ, Toast.LENGTH_SHORT);
                    commentCount++;
                    updateCommentCount();

                    pageNo = 1;
                    loadComments();
                }
            }
        });
    }

    /**
     * Loads comment page pageNo with pageSize rows. Page 1 replaces the list and marks comments
     * loaded; a later page is appended and its load-more spinner is finished.
     */
    private void loadComments() {
        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("postId", topicId);
        httpParams.put("page", pageNo + "");
        httpParams.put("rows", pageSize + "");

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postCommentList("https://www.service.example:8443/ironman-user/comments/page/getCommentsByPage.do", httpParams)
                .enqueue(new ApiCallback<BaseListDataModel<Comment>>(context, false, "") {
            @Override
            public void onResponse(Response<BaseListDataModel<Comment>> response) {
                if (ResponseHandler.handleResponse(context, response)) {
                    totalPages = response.body().apiData.getTotalPage();
                    Logger.info("getCommentList pageNo:" + pageNo + "--pageSize:" + pageSize + "--totalPage:" + totalPages);
                    // Any page after the first is appended. The first page replaces the data and
                    // may trigger the pending section scroll.
                    if (pageNo > 1) {
                        commentAdapter.addData(response.body().apiData.getData());
                        commentAdapter.loadMoreComplete();
                    } else {
                        comments = response.body().apiData.getData();
                        // initData creates the adapter before any load, so normally only new data
                        // is set here.
                        if (commentAdapter == null) {
                            commentAdapter = new CommentAdapter(comments);
                            recyclerView_comment.setAdapter(commentAdapter);
                        } else {
                            commentAdapter.setNewData(comments);
                        }
                        commentLoaded = true;
                        scrollToPendingSection();
                    }
                    recyclerView_comment.setFocusableInTouchMode(false);
                    recyclerView_comment.setFocusable(false);
                    // Load-more stays on only while pages remain. pageNo then moves to the page
                    // the next load-more will fetch.
                    if (pageNo >= totalPages) {
                        commentAdapter.setEnableLoadMore(false);
                    } else {
                        commentAdapter.setEnableLoadMore(true);
                        pageNo++;
                    }
                } else {
                    // A reply that failed handling is treated as a network error.
                    onError();
                }
            }

            @Override
            public void onError() {
                // A later page that fails leaves the load-more row offering a retry.
                if (pageNo > 1) {
                    commentAdapter.loadMoreFail();
                }
            }
        });
    }

    // fromType: 0 = none, 1 = scroll to comments, 2 = scroll to enjoy list
    private void scrollToPendingSection() {
        if (fromType == 0) return;
        if (fromType == 1) {
            if (enjoyLoaded) {
                fromType = 0;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float y = commentCountView.getY();
                        recyclerView_comment.smoothScrollBy(0, (int) y);
                    }
                }, 300);
            }
        } else if (fromType == 2) {
            if (enjoyLoaded) {
                fromType = 0;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float y = enjoyListCountView.getY();
                        recyclerView_comment.smoothScrollBy(0, (int) y);
                    }
                }, 300);
            }
        }
    }

    private void sendEnjoy() {
        // Does nothing without a selected gift. The message is trimmed and the field cleared
        // before the request is sent.
        if (selectedGift != null) {
            String trimmedContent = StringUtils.trim(edit_enjoy.getText() + "");
            edit_enjoy.setText("");

            String session = PrefsUtils.getSession();
            Map<String, String> httpHeaders = new HashMap<String, String>();
            httpHeaders.put("sessionId", session);

            Map<String, Object> httpParams = new HashMap<String, Object>();
            // The gift goes to the topic's author, tied to this topic, with the catalogue entry's
            // id and money value.
            httpParams.put("targetId", topicInfo.getUserId());
            httpParams.put("postId", topicInfo.getTopicID());
            httpParams.put("enjoyConfigId", selectedGift.getId());
            httpParams.put("money", selectedGift.getMoney());
            httpParams.put("content", trimmedContent);

            ApiService apiService = ApiClient.createService(ApiService.class);
            apiService.postTopicInfo("https://www.service.example:8543/ironman-order/enjoy/isLogin/addEnjoy.do", httpHeaders, httpParams)
                    .enqueue(new ApiCallback<BaseModel>(context, false, "") {
                @Override
                public void onResponse(Response<BaseModel> responseBody) {
                    if (ResponseHandler.handleResponse(context, responseBody)) {
                        // On success the count rises by one locally, the entry list is reloaded
                        // and the animation plays using the still-selected gift's picture.
                        enjoyCount++;
                        updateEnjoyListCount();
                        loadEnjoyList();
                        playGiftAnimation();
                    }
                }
            });
        }
    }

    /**
     * Likes the topic in the session's name. Success marks it liked, raises the count by one
     * locally and disables the icon. Failure marks it not liked and re-enables the icon.
     */
    private void likeTopic() {
        String session = PrefsUtils.getSession();
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("sessionId", session);

        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("postId", topicInfo.getTopicID());

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postTopicPage("https://www.service.example:8443/ironman-user/userPostsController/isLogin/addUserLikes.do", httpHeaders, httpParams)
                .enqueue(new ApiCallback<BaseModel>(context, false, "") {
            @Override
            public void onResponse(Response<BaseModel> response) {
                if (ResponseHandler.handleResponse(context, response)) {
                    topicInfo.setIsLiked(1);
                    topicInfo.setLikesCount(topicInfo.getLikesCount() + 1);
                    tv_support.setText(topicInfo.getLikesCount() + "");
                    icon_support.setEnabled(false);
                } else {
                    topicInfo.setIsLiked(0);
                    icon_support.setEnabled(true);
                }
            }
        });
    }

    /**
     * Deletes the whole topic. On success it shows the server's message and closes the screen.
     */
    private void deleteTopic() {
        String session = PrefsUtils.getSession();
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("sessionId", session);

        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("postId", topicInfo.getTopicID());

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postUserInfoEdit("https://www.service.example:8443/ironman-user/userPostsController/isLogin/delPost.do", httpHeaders, httpParams)
                .enqueue(new ApiCallback<BaseModel>(context, true, "") {
            @Override
            public void onResponse(Response<BaseModel> response) {
                if (ResponseHandler.handleResponse(context, response)) {
                    String msg = response.body().getMsg();
                    ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
    }

    private void updateCommentCount() {
        // Section label followed by the count in parentheses.
        commentCountView.setText("评论(" + commentCount + ")");
    }

    private void updateEnjoyListCount() {
        enjoyListCountView.setText("收到的怪兽口粮(" + enjoyCount + ")");
    }

    private void updateEnjoyTip() {
        // Skipped until the first gift entry has supplied a name, so the tip never shows without a
        // name.
        if (StringUtils.isEmpty(topEnjoyerName)) return;
        enjoyCountView.setText(topEnjoyerName + "等" + enjoyCount + "人向TA投喂了怪兽口粮");
    }

    /**
     * Handles taps on child views of a comment row. The position indexes the comments field, so it
     * depends on that list matching the adapter's data.
     */
    OnItemClickListener commentItemListener = new OnItemClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            Comment comment = comments.get(position);
            switch (view.getId()) {
                case R.id.img_user_icon:
                    Bundle bundle = new Bundle();
                    bundle.putInt("param_profileID", comment.getUserId());
                    openActivityWithBundle(ProfileActivity.class, bundle);
                    break;
                case R.id.btn_menu_arrow:
                    // The arrow opens the delete/report popup anchored under itself, carrying this
                    // comment's id.
                    ImageView moreView = view.findViewById(R.id.btn_menu_arrow);
                    showCommentMenu(moreView, comment.getId());
                    break;
            }
        }

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        }
    };

    /**
     * Handles long presses and avatar taps on gift entries, reading the entry from the adapter's
     * own data.
     */
    OnItemClickListener enjoyItemListener = new OnItemClickListener() {

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            final EnjoyInfo enjoyInfo = (EnjoyInfo) adapter.getData().get(position);
            // Only entries that carry a message can be reported, so a long press on an entry
            // without text does nothing.
            if (StringUtils.isEmpty(enjoyInfo.getContent())) return;

            TextView enjoyMsgView = view.findViewById(R.id.tv_comment_content);
            showEnjoyReportMenu(enjoyMsgView, enjoyInfo);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.img_user_icon:
                    EnjoyInfo enjoyInfo = (EnjoyInfo) adapter.getData().get(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("param_profileID", enjoyInfo.getUserId());
                    openActivityWithBundle(ProfileActivity.class, bundle);
                    break;
            }
        }

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        }
    };

    /**
     * Shows a small bubble above the gift message view; tapping it reports that gift entry with
     * type 3.
     */
    private void showEnjoyReportMenu(View anchorView, final EnjoyInfo enjoyInfo) {
        View contentView = getLayoutInflater().inflate(R.layout.pop_menu_buddle_report, null);
        // Measuring with UNSPECIFIED gives the content a size before it is shown, which the
        // position maths below needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                reportTarget(enjoyInfo.getId(), 3);
            }
        });

        popupWindow.setWidth(ScreenUtils.dpToPx(64));
        popupWindow.setFocusable(true);
        int contentViewWidth = popupWindow.getContentView().getMeasuredWidth();
        int contentViewHeight = popupWindow.getContentView().getMeasuredHeight();

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        //设置位置
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                location[0] + anchorView.getWidth() / 2 - contentViewWidth / 2, location[1] - contentViewHeight);
        popupWindow.update();
    }

    /**
     * Popup under a comment's arrow. It offers delete (with confirmation) only to the topic's
     * owner and report to everyone.
     */
    private void showCommentMenu(ImageView anchorView, final int commentId) {
        View contentView = getLayoutInflater().inflate(R.layout.item_menu_comment_report, null);
        final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView deleteView = contentView.findViewById(R.id.menu_item_delete);
        TextView reportView = contentView.findViewById(R.id.menu_item_report);
        if (owner) deleteView.setVisibility(View.VISIBLE);
        else deleteView.setVisibility(View.GONE);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                new AlertDialog.Builder(context)
                        .setMessage(R.string.delete_comment_tip)
                        .setNegativeButton(R.string.btn_cancel, null)
                        .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteComment(commentId);
                            }
                        })
                        .create().show();
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                reportTarget(commentId, 3);
            }
        });

        // A transparent background together with outside touches lets a tap outside dismiss the
        // popup.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);

        pop.setAnimationStyle(android.R.style.Animation_Dialog);
        int[] xy = new int[2];
        anchorView.getLocationOnScreen(xy);

        // The x offset shifts the popup left by half the distance from the anchor to the right
        // edge plus 15 dp. For example, a screen 1080 px wide, an anchor at x 1000 and 15 dp of 45
        // px give -(80 + 45) / 2 = -62 px. The popup is also raised by 10 dp.
        pop.showAsDropDown(anchorView, -(ScreenUtils.getScreenWidth() - xy[0] + ScreenUtils.dpToPx(15)) / 2, ScreenUtils.dpToPx(-10));
    }

    /**
     * Closes the gift menu. The exit animation is skipped only when closing to send while the grid
     * is hidden for typing. With popKeyboard true the grid is read, so it must already exist,
     * which showGiftMenu ensures before the menu is ever shown.
     */
    private void hideEnjoyMenu(boolean popKeyboard) {
        view_enjoy_menu.setVisibility(View.GONE);
        if (!popKeyboard || popEnjoyRecyclerView.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_bottom_exit);
            view_enjoy_menu.setAnimation(animation);
        }
    }

    /**
     * Asks the server whether a chat with the topic's author is allowed, showing a loading dialog.
     * On success it opens ChatActivity with the account string from the reply's "data" field.
     */
    private void openChat() {
        String session = PrefsUtils.getSession();
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("sessionId", session);

        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("targetId", topicInfo.getUserId());

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postJson("https://www.service.example:8443/ironman-user/user/isLogin/validate/im.do", httpHeaders, httpParams)
                .enqueue(new ApiCallback<BaseModelJson>(context, showLoadingDialog(context, ""), "") {
            @Override
            public void onResponse(Response<BaseModelJson> responseBody) {
                if (ResponseHandler.handleResponse(context, responseBody)) {
                    // The API data is turned into a string and re-parsed as JSON. A parse error,
                    // or an empty account, simply opens nothing.
                    String responseStr = responseBody.body().getApiData() + "";
                    try {
                        JSONObject json = new JSONObject(responseStr);
                        String account = json.getString("data");
                        if (!StringUtils.isEmpty(account)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("param_account", account);
                            openActivityWithBundle(ChatActivity.class, bundle);
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    String code = responseBody.body().getCode();
                    final String msg = responseBody.body().getMsg();

                    // Code "4" shows the server's message with a button that opens the gift menu;
                    // other failure codes are only handled by ResponseHandler.
                    if (code.equals("4")) {
                        new AlertDialog.Builder(context)
                                .setMessage(msg)
                                .setNegativeButton(R.string.btn_cancel, null)
                                .setPositiveButton(R.string.goto_enjoy, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadGiftConfig(false);
                                    }
                                })
                                .create().show();
                    }
                }
            }
        });
    }

    /**
     * Position in giftList of the highlighted gift. It starts at 0, so the first gift is
     * preselected, and it carries over when the catalogue is refreshed.
     */
    private int selectedGiftIndex = 0;

    private void showGiftMenu() {
        // Re-marks the remembered gift as selected when the index still fits the current
        // catalogue.
        if (selectedGiftIndex != -1 && selectedGiftIndex < giftList.size()) {
            giftList.get(selectedGiftIndex).setSelected(true);
            selectedGift = giftList.get(selectedGiftIndex);
        }

        // The grid is set up only once, on the first menu opening. Its change animations are
        // turned off so redrawing a cell for a selection change does not flash.
        if (popEnjoyRecyclerView == null) {
            popEnjoyRecyclerView = findViewById(R.id.recyclerView_pop_enjoy);
            ((SimpleItemAnimator) popEnjoyRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            popEnjoyRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            popEnjoyRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(7.5f), ScreenUtils.dpToPx(7.5f)));
            popEnjoyRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Clears the old selection and redraws only the two affected cells. For
                    // example, with gift 0 selected, tapping gift 2 unmarks and resets item 0,
                    // then marks and resets item 2.
                    if (selectedGiftIndex != position) {
                        selectedGift = giftList.get(selectedGiftIndex);
                        selectedGift.setSelected(false);
                        adapter.setData(selectedGiftIndex, selectedGift);
                    }

                    selectedGiftIndex = position;
                    selectedGift = giftList.get(selectedGiftIndex);
                    selectedGift.setSelected(true);

                    adapter.setData(selectedGiftIndex, selectedGift);
                }
            });
        }

        if (popEnjoyRecyclerView.getAdapter() == null) {
            popEnjoyRecyclerView.setAdapter(new GiftGridAdapter(giftList));
        } else {
            GiftGridAdapter adapter = (GiftGridAdapter) popEnjoyRecyclerView.getAdapter();
            adapter.setNewData(giftList);
        }

        showEnjoyMenu();
    }

    /**
     * Opens the gift menu with its slide-in animation and the grid showing. The message field is
     * made non-focusable so the first tap reaches onClick, which hides the grid before opening the
     * keyboard.
     */
    private void showEnjoyMenu() {
        edit_enjoy.setFocusable(false);
        edit_enjoy.setFocusableInTouchMode(false);

        view_enjoy_menu.setVisibility(View.VISIBLE);

        if (popEnjoyRecyclerView != null && popEnjoyRecyclerView.getVisibility() == View.GONE) {
            popEnjoyRecyclerView.setVisibility(View.VISIBLE);
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_bottom_enter);
        view_enjoy_menu.setAnimation(animation);
    }

    /**
     * Plays the full-screen gift effect. The overlay and both images are shown, the background and
     * gift image animate in, and the end of the background animation starts the hide. The overlay
     * is clickable so a tap can end it early.
     */
    private void playGiftAnimation() {
        view_anim.setVisibility(View.VISIBLE);
        img_anim.setVisibility(View.VISIBLE);
        img_gift.setVisibility(View.VISIBLE);

        Animation animationBg = AnimationUtils.loadAnimation(this, R.anim.gift_bg_enter);
        img_anim.startAnimation(animationBg);

        // The picture is loaded into a simple target, so it appears in img_gift whenever Glide
        // delivers it, while the enter animation is already running.
        GlideApp.with(MyApplication.getAppContext()).load(selectedGift.getPicUrl())
                .placeholder(R.mipmap.ic_launcher)
                .apply(RequestOptions.noAnimation())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        img_gift.setImageDrawable(resource);
                    }
                });

        Animation animationGift = AnimationUtils.loadAnimation(this, R.anim.gift_img_enter);
        img_gift.startAnimation(animationGift);

        animationBg.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hideGiftAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        view_anim.setOnClickListener(this);
    }

    /**
     * Hides both images and starts their exit animations. The overlay container is hidden and the
     * animations cleared only when the gift image's exit animation ends.
     */
    private void hideGiftAnimation() {
        img_anim.setVisibility(View.GONE);
        final Animation animationBg = AnimationUtils.loadAnimation(this, R.anim.gift_bg_exit);
        img_anim.startAnimation(animationBg);

        img_gift.setVisibility(View.GONE);
        Animation animationGift = AnimationUtils.loadAnimation(this, R.anim.gift_img_exit);
        img_gift.startAnimation(animationGift);

        animationGift.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view_anim.setVisibility(View.GONE);
                img_anim.clearAnimation();
                img_gift.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Shows the toolbar's more menu near the top-right corner. Owners get delete with
     * confirmation; others get two report entries.
     */
    private void showMoreMenu() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        int xOff = ScreenUtils.dpToPx(15);
        // The vertical offset is the visible frame's top plus the toolbar height, minus 25 px. For
        // example, a top of 72 and a toolbar of 168 give 215 px from the top.
        int yOff = frame.top + toolbar.getHeight() - 25;

        View contentView;
        if (owner) {
            contentView = getLayoutInflater().inflate(R.layout.item_menu_report, null);
        } else {
            contentView = getLayoutInflater().inflate(R.layout.item_menu_report_detail, null);
        }

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (owner) {
            TextView textView = contentView.findViewById(R.id.menu_item_report);
            textView.setText(R.string.delete);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.delete_topic_tip)
                            .setNegativeButton(R.string.btn_cancel, null)
                            .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteTopic();
                                }
                            })
                            .create().show();
                }
            });
        } else {
            TextView contentTextView = contentView.findViewById(R.id.item_report_content);
            TextView imgTextView = contentView.findViewById(R.id.item_report_img);

            contentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Both report entries send the same topic report with type 2.
                    reportTarget(topicId, 2);
                }
            });
            imgTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    reportTarget(topicId, 2);
                }
            });
        }

        // 设置透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        popupWindow.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, xOff, yOff);
    }

    /**
     * Opens the image preview at the tapped grid position with the full URL list.
     */
    OnItemClickListener imageItemListener = new OnItemClickListener() {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("param_imgs_currpos", position);
            bundle.putStringArrayList("param_imgs", imageUrls);
            openActivityWithBundle(PreviewImgActivity.class, bundle);
        }
    };
}
