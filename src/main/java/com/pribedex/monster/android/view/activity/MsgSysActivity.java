/*
 * Shows the paged list of server messages requested with msgType 2, in the same flow as
 * MsgNotifyActivity but with its own layout, title and adapter. Row taps reach a handler with an
 * empty body. onCreate sets up the list, attaches the touch listener, then creates the adapter and
 * loads the first page. loadMessages sends the shared pageNo; on success it replaces the data for
 * page 1 or appends it for later pages, and it advances pageNo only while pages remain.
 * onLoadMoreRequested calls it again for the next page.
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
import com.pribedex.monster.android.view.adapter.SysMessageAdapter;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgSysActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView_msg_sys)
    RecyclerView recyclerView_msg_sys;

    private SysMessageAdapter adapter;
    /**
     * Holds the first page's rows; the page-1 response replaces this reference, and later pages
     * are added through the adapter.
     */
    private ArrayList<MessageSys> messages = new ArrayList<>();

    /**
     * Next page to fetch, starting at 1; a value above 1 marks a load-more, which changes both the
     * loading indicator and how results are merged.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Total page count from the latest success, checked against pageNo to turn load-more on or
     * off.
     */
    private int totalPages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_sys;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
        prepare();
        initAdapter();
    }

    private void setupToolbar() {
        titleView.setText(R.string.msg_sys);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView_msg_sys.setLayoutManager(layoutManager);

    }

    private void prepare() {
        recyclerView_msg_sys.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private void initAdapter() {
        // The adapter is created on the empty list and registered for load-more before the first
        // page is fetched, so the response has an adapter to fill.
        adapter = new SysMessageAdapter(messages);
        recyclerView_msg_sys.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView_msg_sys);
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
        // msgType is the only request value that differs from MsgNotifyActivity, which sends 1.
        params.put("msgType", 2);
        params.put("isUpdate", true);
        params.put("page", "" + pageNo);
        params.put("rows", "" + pageSize);

        // Only page 1 gets a loading dialog; later pages rely on the adapter's load-more footer.
        ApiClient.createService(ApiService.class)
                .postMessageList("https://www.server.example:8543/ironman-order/page/isLogin/message/getmsg.do", headers, params)
                .enqueue(new ApiCallback<BaseListDataModel<MessageSys>>(context, pageNo == 1 ? showLoadingDialog(context, "") : null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<MessageSys>> response) {
                        if (ResponseHandler.handleResponse(context, response)) {

                            totalPages = response.body().apiData.getTotalPage();
                            Logger.info("pageNo:" + pageNo + "--pageSize:" + pageSize + "--totalPage:" + totalPages);
                            // After a load-more, loadMoreComplete lets the footer accept another
                            // request; page 1 instead replaces the list.
                            if (pageNo > 1) {
                                adapter.addData(response.body().apiData.getData());
                                adapter.loadMoreComplete();
                            } else {
                                messages = response.body().apiData.getData();

                                if (adapter == null) {
                                    adapter = new SysMessageAdapter(messages);
                                    recyclerView_msg_sys.setAdapter(adapter);
                                } else {
                                    adapter.setNewData(messages);
                                }

                            }

                            // With totalPages 1, the first response turns load-more off and pageNo
                            // stays 1. With 2, pageNo becomes 2 and the next request is the last.
                            if (pageNo >= totalPages) {
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                                pageNo++;
                            }
                        } else {
                            // Server-rejected responses share the failure path, so a failed
                            // load-more still resets its footer.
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
