/*
 * Shows a paged list of server messages for the logged-in session, and opens a topic when a row is
 * tapped or a profile when its avatar is tapped. onCreate sets the title and layout manager,
 * attaches the touch listener, then builds the adapter and fetches the first page. loadMessages
 * sends the shared pageNo with the session header. On success it appends the rows for later pages
 * or replaces the list for the first page, and it advances pageNo only while more pages remain.
 * The adapter's load-more callback calls loadMessages again, so pageNo always names the next page
 * to fetch.
 */
package com.pribedex.monster.android.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.BaseListDataModel;
import com.pribedex.monster.android.model.MessageSys;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.view.adapter.NotifyMessageAdapter;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgNotifyActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recyclerView_msg_notify)
    RecyclerView recyclerView_msg_notify;


    private NotifyMessageAdapter adapter;
    /**
     * Both click handlers index this list by adapter position; the first page's response replaces
     * the reference.
     */
    private ArrayList<MessageSys> messages = new ArrayList<>();
    /**
     * Next page to request, counted from 1; a value above 1 marks the request as a load-more,
     * which changes both the loading indicator and how results are merged.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Page count from the latest successful response, compared with pageNo to decide whether
     * load-more stays on.
     */
    private int totalPages;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_notify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
        prepare();
        // Runs last because it starts the first network request, after the list and touch listener
        // are ready.
        initAdapter();

    }


    private void setupToolbar() {
        titleView.setText(R.string.msg_notify);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView_msg_notify.setLayoutManager(layoutManager);

    }

    private void prepare() {
        // The listener reports taps by adapter position, and these positions index messages
        // directly, so the list must match what the adapter shows.
        recyclerView_msg_notify.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                MessageSys model = messages.get(position);
                int topicId = model.getPostId();
                // A row tap opens the topic detail screen, passing the message's post id under
                // param_topic_id.
                Bundle bundle = new Bundle();
                bundle.putInt("param_topic_id", topicId);
                openActivityWithBundle(TopicDetailActivity.class, bundle);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_user_icon:
                        MessageSys model = messages.get(position);
                        // The profile opens only when the sender's show id is non-empty; otherwise
                        // an avatar tap does nothing.
                        if (!StringUtils.isEmpty(model.getFromShowId())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("param_showID", model.getFromShowId());
                            openActivityWithBundle(ProfileActivity.class, bundle);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initAdapter() {

        // The adapter starts on the empty list. Registering this activity for load-more lets the
        // adapter call onLoadMoreRequested when the list is scrolled to its end.
        adapter = new NotifyMessageAdapter(messages);
        recyclerView_msg_notify.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView_msg_notify);
        loadMessages();
    }

    /**
     * 加载消息列表
     */
    private void loadMessages() {
        String sessionID = PrefsUtils.getSession();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sessionId", sessionID);
        HashMap<String, Object> params = new HashMap<>();
        params.put("msgType", 1);
        params.put("isUpdate", true);
        // Page and row counts go as strings built from the ints; for example, pageNo 2 gives page
        // "2".
        params.put("page", "" + pageNo);
        params.put("rows", "" + pageSize);

        // A loading dialog is passed to the callback only for page 1; later pages show progress in
        // the adapter's load-more row instead.
        ApiClient.createService(ApiService.class)
                .postMessageList("https://www.server.example:8543/ironman-order/page/isLogin/message/getmsg.do", headers, params)
                .enqueue(new ApiCallback<BaseListDataModel<MessageSys>>(context, pageNo == 1 ? showLoadingDialog(context, "") : null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<MessageSys>> response) {
                        // handleResponse decides success, and every other outcome goes to onError.
                        if (ResponseHandler.handleResponse(context, response)) {

                            // Each success overwrites totalPages, so the newest server count
                            // drives the check below.
                            totalPages = response.body().apiData.getTotalPage();
                            Logger.info("pageNo:" + pageNo + "--pageSize:" + pageSize + "--totalPage:" + totalPages);
                            // A pageNo above 1 means this was a load-more, so rows are appended
                            // and loadMoreComplete lets the footer accept another request; page 1
                            // replaces the whole list.
                            if (pageNo > 1) {
                                adapter.addData(response.body().apiData.getData());
                                adapter.loadMoreComplete();
                            } else {
                                messages = response.body().apiData.getData();

                                // Creates and attaches an adapter if none exists yet; otherwise
                                // setNewData swaps in the first page.
                                if (adapter == null) {
                                    adapter = new NotifyMessageAdapter(messages);
                                    recyclerView_msg_notify.setAdapter(adapter);
                                } else {
                                    adapter.setNewData(messages);
                                }
                            }

                            // With totalPages 3: page 1 enables load-more and sets pageNo to 2,
                            // page 2 appends and sets 3, and page 3 meets pageNo >= totalPages and
                            // turns load-more off, leaving pageNo at 3. A totalPages of 0 also
                            // turns it off after the first page.
                            if (pageNo >= totalPages) {
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                                pageNo++;
                            }
                        } else {
                            // Rejected responses share the failure path, so a failed load-more
                            // still resets its footer.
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

    @Override
    public void onLoadMoreRequested() {
        loadMessages();
    }
}
