/*
 * Shows a paged list of enjoy entries for one post, whose id comes from the intent extra
 * "param_id", in a pull-to-refresh RecyclerView. onCreate runs setupToolbar, prepare and initData
 * in that order, so the views are set up and the listeners attached before the first page request
 * goes out. loadEnjoyPage is the one loader for the first load, for refresh and for load-more. The
 * shared page counter decides whether a response replaces the list or is appended to it, and it
 * moves forward after each successful page. A long press on an entry that has content opens a
 * small popup, and clicking it posts a report for that entry.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.BaseListDataModel;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.EnjoyInfo;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.view.adapter.EnjoyAdapter;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnjoyListActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

  @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout     swipeRefreshLayout;
  @BindView(R.id.recyclerView_enjoy) RecyclerView           recyclerView_enjoy;
  /**
   * Next page to request, counted from 1. A pull-to-refresh resets it to 1, and only a successful
   * response that is not the last page increments it.
   */
  private                            int                    page          = 1;
  private                            int                    pageSize      = 20;
  /**
   * Page count from the last successful response. Loading more stops once page reaches it.
   */
  private                            int                    totalPage;
  /**
   * Post whose entries are listed. It is 0 when the intent carries no "param_id".
   */
  private                            int                    postId;
  /**
   * List handed to the adapter. A first-page response replaces it with the returned list.
   */
  private                            List<EnjoyInfo>        enjoyList     = new ArrayList<>();
  private                            EnjoyAdapter           adapter;

  /**
   * Posts a report for reportedId, with the session id from preferences sent as a header. Only a
   * response that the shared handler accepts shows the success toast.
   */
  private void reportItem(int reportedId, int type) {
    String               sessionId = PrefsUtils.getSession();
    HashMap<String, String> headers   = new HashMap<>();
    headers.put("sessionId", sessionId);
    HashMap<String, Object>    param = new HashMap<>();
    param.put("reportedId", reportedId);
    param.put("type", type);
    ApiClient.createService(ApiService.class)
             .postGiftList("https://www.app-host.example:8443/ironman-user/user/isLogin/report.do", headers, param)
             .enqueue(new ApiCallback<BaseModel>(context, (Dialog) null, "") {
               @Override
               public void onResponse(Response<BaseModel> response) {
                 if (ResponseHandler.handleResponse(context, response)) {
                   ToastUtils.showToast(EnjoyListActivity.this.context, R.string.report_succ,
                           Toast.LENGTH_SHORT);
                 }
               }
             });
  }

  private void showReportMenu(View v, EnjoyInfo info) {
    View       menu       = getLayoutInflater().inflate(R.layout.pop_menu_buddle_report, null);
    // Measuring with UNSPECIFIED specs gives the content its natural size before the window is
    // shown. The size read below depends on this call.
    menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    PopupWindow popupWindow = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, true);

    menu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        // The report uses the entry's own id and the fixed type 3.
        reportItem(info.getId(), 3);
      }
    });

    popupWindow.setWidth(ScreenUtils.dpToPx(64));
    popupWindow.setFocusable(true);
    int   popupWidth  = popupWindow.getContentView().getMeasuredWidth();
    int   popupHeight = popupWindow.getContentView().getMeasuredHeight();
    // Example: an anchor at screen x=100 that is 200 wide, with content measured 120 wide, gives a
    // left edge of 100 + 100 - 60 = 140. The top is the anchor's screen y minus the measured
    // height, so the menu's bottom meets the anchor's top.
    int[] location    = new int[2];
    v.getLocationOnScreen(location);
    // show the menu centred horizontally just above the anchor view
    popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
            location[0] + v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
    popupWindow.update();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_enjoy;
  }

  private void setupToolbar() {
    titleView.setText(R.string.enjoy_activity_title);
    recyclerView_enjoy.setLayoutManager(new LinearLayoutManager(context));
    swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    // Refreshing is switched on here so the spinner shows during the first request, which initData
    // starts.
    swipeRefreshLayout.setRefreshing(true);
  }

  private void prepare() {
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Resetting to 1 makes the next response replace the list instead of appending to it.
        page = 1;
        loadEnjoyPage();
      }
    });

    recyclerView_enjoy.addOnItemTouchListener(new OnItemClickListener() {
      @Override
      public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
      }

      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
          case R.id.img_user_icon: {
            // The entry is read from the adapter's current data, so position matches the row that
            // was tapped.
            EnjoyInfo item = (EnjoyInfo) adapter.getData().get(position);

            Bundle bundle = new Bundle();
            bundle.putInt("param_profileID", item.getUserId());
            openActivityWithBundle(ProfileActivity.class, bundle);
            break;
          }
        }
      }

      @Override
      public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Only entries with non-empty content get the report menu. The popup is anchored on the
        // comment text view inside the pressed row.
        EnjoyInfo item = (EnjoyInfo) adapter.getData().get(position);
        if (!StringUtils.isEmpty(item.getContent())) {
          TextView contentV = view.findViewById(R.id.tv_comment_content);
          showReportMenu(contentV, item);
        }
      }
    });
  }

  private void initData() {
    adapter = new EnjoyAdapter(enjoyList);
    recyclerView_enjoy.setAdapter(adapter);
    // The adapter calls onLoadMoreRequested when the list reaches its end. That call reuses
    // loadEnjoyPage with the page counter already moved forward.
    adapter.setOnLoadMoreListener(EnjoyListActivity.this, recyclerView_enjoy);
    // get intent
    postId = getIntent().getIntExtra("param_id", 0);
    loadEnjoyPage();
  }

  /**
   * Requests page `page` of pageSize rows for postId. On success with page > 1 the rows are
   * appended and the load-more row is marked complete; otherwise the rows replace the list. Then
   * load-more is switched off if page >= totalPage, or switched on with page incremented. Example
   * with totalPage 3: page 1 loads and becomes 2, page 2 appends and becomes 3, and page 3 appends
   * and switches load-more off, leaving page at 3.
   */
  private void loadEnjoyPage() {
    HashMap<String, Object> map = new HashMap<>();
    map.put("postId", postId);
    map.put("page", page);
    map.put("rows", pageSize);
    ApiClient.createService(ApiService.class)
             .postEnjoyList("https://www.app-host.example:8543/ironman-order/enjoy/page/getEnjoyByPage.do", map)
             .enqueue(new ApiCallback<BaseListDataModel<EnjoyInfo>>(context, swipeRefreshLayout, "") {
               @Override
               public void onResponse(Response<BaseListDataModel<EnjoyInfo>> response) {
                 if (ResponseHandler.handleResponse(EnjoyListActivity.this.context, response)) {
                   totalPage = response.body().apiData.getTotalPage();
                   if (page > 1) {
                     adapter.addData(response.body().apiData.getData());
                     adapter.loadMoreComplete();
                   } else {
                     enjoyList = response.body().apiData.getData();
                     // initData normally sets adapter. This branch builds one only if a response
                     // arrives while it is still null.
                     if (adapter == null) {
                       adapter = new EnjoyAdapter(enjoyList);
                       recyclerView_enjoy.setAdapter(adapter);
                     } else {
                       adapter.setNewData(enjoyList);
                     }
                   }
                   // A totalPage of 0, as with no entries, also switches loading more off.
                   if (page >= totalPage) {
                     adapter.setEnableLoadMore(false);
                   } else {
                     adapter.setEnableLoadMore(true);
                     page++;
                   }
                 } else {
                   // A response the handler rejects takes the same path as a failed call.
                   onError();
                 }
               }

               @Override
               public void onError() {
                 // A later page that fails leaves the load-more row offering a retry.
                 if (page > 1) {
                   adapter.loadMoreFail();
                 }
               }
             });

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupToolbar();
    prepare();
    initData();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    }
  }

  @Override
  public void onLoadMoreRequested() {
    loadEnjoyPage();
  }
}
