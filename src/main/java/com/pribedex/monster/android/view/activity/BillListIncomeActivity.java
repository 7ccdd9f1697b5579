/*
 * Lists income bills page by page. initAdapter attaches a BillIncomeAdapter, reads the bill type
 * from the intent and requests page 1. Each success either replaces the list (page 1) or appends
 * (later pages), then turns the adapter's load-more on or off and advances pageNo. When the user
 * scrolls to the end, onLoadMoreRequested calls loadBills again with the already advanced pageNo.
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
import com.pribedex.monster.android.model.Bill;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.view.adapter.BillIncomeAdapter;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class BillListIncomeActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {


    @BindView(R.id.recyclerView_bill) RecyclerView recyclerView_bill;
    private BillIncomeAdapter adapter;
    private ArrayList<Bill> billList = new ArrayList<>();
    /**
     * Page the next request asks for; starts at 1 and only moves forward after a page loads
     * successfully.
     */
    private int pageNo = 1;
    /**
     * Page count reported by the last successful response; compared with pageNo to decide whether
     * more pages exist.
     */
    private int totalPage;
    private int pageSize = 20;
    private int billType;

    private void setupToolbar() {
        titleView.setText(R.string.bill_list);
        recyclerView_bill.setLayoutManager(new LinearLayoutManager(context));
    }

    private void prepare() {
        recyclerView_bill.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private void initAdapter() {
        adapter = new BillIncomeAdapter(billList);
        recyclerView_bill.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView_bill);
        // billType must be read before loadBills, which puts it into the request; without the
        // extra it is 0.
        billType = getIntent().getIntExtra("param_type", 0);
        loadBills();
    }

    private void loadBills() {
        String sessionId = PrefsUtils.getSession();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sessionId", sessionId);

        // A raw map: billType goes in as an Integer while page and rows are sent as strings.
        HashMap params = new HashMap<>();
        params.put("billType",  billType);
        params.put("page", pageNo + "");
        params.put("rows", pageSize + "");

        ApiClient.createService(ApiService.class)
                .postBillList("https://www.app-portal.example:8543/ironman-order/userAccount/isLogin/page/getOrderHistoryByPage.do", headers, params)
                .enqueue(new ApiCallback<BaseListDataModel<Bill>>(context, pageNo == 1 ? showLoadingDialog(context, "") : null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<Bill>> response) {
                        if (ResponseHandler.handleResponse(BillListIncomeActivity.this.context, response)) {
                            totalPage = response.body().apiData.getTotalPage();
                            Logger.info("pageNo:" + pageNo + "--pageSize:" + pageSize + "--totalPage:" + totalPage);
                            // Later pages are appended and end the load-more state; page 1
                            // replaces billList and the adapter's data.
                            if (pageNo > 1) {
                                adapter.addData(response.body().apiData.getData());
                                adapter.loadMoreComplete();
                            } else {
                                billList = response.body().apiData.getData();
                                if (adapter == null) {
                                    adapter = new BillIncomeAdapter(billList);
                                    recyclerView_bill.setAdapter(adapter);
                                } else {
                                    adapter.setNewData(billList);
                                }
                            }

                            //判断是否有更多数据
                            if (pageNo >= totalPage) {
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                                pageNo++;
                            }
                        } else {
                            // A response that handleResponse rejects is handled the same way as a
                            // failed request.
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
    protected int getLayoutId() {
        return R.layout.activity_billlist_income;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        prepare();
        initAdapter();
    }

    @Override
    public void onLoadMoreRequested() {
        loadBills();
    }
}
