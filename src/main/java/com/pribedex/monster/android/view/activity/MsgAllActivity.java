/*
 * Message centre screen with two lists: a fixed pair of entries (notifications at index 0, system
 * messages at index 1) filled from the server, and the NIM SDK's recent conversations. recentModel
 * holds both lists, and the click handlers read from it by position, so it must stay in step with
 * what the adapters show. onResume marks everything read, broadcasts the change and reloads both
 * parts each time the screen comes back. The recent-contact observer, registered in onCreate and
 * removed in onDestroy, reloads the conversations whenever they change.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.BaseListDataModel;
import com.pribedex.monster.android.model.MessageSys;
import com.pribedex.monster.android.model.RecentModel;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.view.adapter.RecentContactAdapter;
import com.pribedex.monster.android.view.adapter.SysMessageListAdapter;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心：通知、系统消息两个入口（带未读数）和云信最近会话
 */
public class MsgAllActivity extends BaseActivity {
    @BindView(R.id.recyclerView_msg_entry)
    RecyclerView recyclerView_msg_entry;
    @BindView(R.id.recyclerView_msg_all)
    RecyclerView recyclerView_msg_all;

    private SysMessageListAdapter entryAdapter;
    private RecentContactAdapter contactAdapter;
    /**
     * 入口（0:通知 1:系统消息）和最近会话
     */
    private RecentModel recentModel = new RecentModel();
    /**
     * Maps each account to its user info; fetchUserInfo fills it and nothing clears it, so entries
     * for contacts no longer listed stay in it. The contact adapter receives this same map object.
     */
    private Map<String, NimUserInfo> userInfoMap = new HashMap<>();

    /**
     * 最近会话有变化时重新查询
     */
    private Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            loadRecentContacts();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_all;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also gives both lists their vertical LinearLayoutManager.
        setupToolbar();
        prepare();
        initAdapter();
        // Observing starts after initAdapter, because the reload it triggers uses contactAdapter.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 进入消息中心即视为已读
        PrefsUtils.putBoolean(context, "ishaveUnread", false);
        sendBroadcast(new Intent("pribedex_action_unread_change"));
        // 从通知、系统消息或聊天页返回时刷新未读数
        loadEntry(1, 0);
        loadEntry(2, 1);
        loadRecentContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing false unregisters the observer, an inner object that refers to this activity.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
    }

    private void setupToolbar() {
        titleView.setText(R.string.msg_all);
        recyclerView_msg_entry.setLayoutManager(new LinearLayoutManager(context));
        recyclerView_msg_all.setLayoutManager(new LinearLayoutManager(context));
    }

    private void prepare() {
        recyclerView_msg_entry.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 类型 2 为系统消息，其余为通知
                if (recentModel.getMessageSyses().get(position).getType() == 2) {
                    openActivity(MsgSysActivity.class);
                } else {
                    openActivity(MsgNotifyActivity.class);
                }
            }
        });
        recyclerView_msg_all.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // getContactId() of the clicked conversation is the NIM account the chat opens
                // with.
                bundle.putString("param_account", recentModel.getRecentContacts().get(position).getContactId());
                openActivityWithBundle(ChatActivity.class, bundle);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.img_user_icon) {
                    Bundle bundle = new Bundle();
                    bundle.putString("param_yunxinID", recentModel.getRecentContacts().get(position).getContactId());
                    openActivityWithBundle(ProfileActivity.class, bundle);
                }
            }
        });
    }

    private void initAdapter() {
        ArrayList<MessageSys> entries = new ArrayList<>();
        entries.add(createEntry(1));
        entries.add(createEntry(2));
        // Two placeholder entries are shown until loadEntry replaces them by index.
        recentModel.setMessageSyses(entries);
        entryAdapter = new SysMessageListAdapter(entries);
        recyclerView_msg_entry.setAdapter(entryAdapter);

        // The conversation list starts from whatever recentModel holds and from the map, both
        // filled later by the NIM callbacks.
        contactAdapter = new RecentContactAdapter(recentModel.getRecentContacts(), userInfoMap);
        recyclerView_msg_all.setAdapter(contactAdapter);
    }

    /**
     * 没有消息时的入口
     *
     * @param type 1:通知 2:系统消息
     */
    private MessageSys createEntry(int type) {
        // An empty entry with blank content and time, shown when a type has no message.
        MessageSys entry = new MessageSys();
        entry.setType(type);
        entry.setContent("");
        entry.setCreateTime("");
        return entry;
    }

    /**
     * 取该类消息的最新一条（带未读数）作为入口显示，不标记已读
     *
     * @param msgType 1:通知 2:系统消息
     * @param index   入口位置
     */
    private void loadEntry(final int msgType, final int index) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sessionId", PrefsUtils.getSession());
        HashMap<String, Object> params = new HashMap<>();
        params.put("msgType", "" + msgType);
        // page 1 and rows 1 ask for the newest item only; the session header identifies the user.
        params.put("isUpdate", "false");
        params.put("page", "1");
        params.put("rows", "1");

        ApiClient.createService(ApiService.class)
                .postMessageList("https://www.server.example:8543/ironman-order/page/isLogin/message/getmsg.do", headers, params)
                .enqueue(new ApiCallback<BaseListDataModel<MessageSys>>(context, (Dialog) null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<MessageSys>> response) {
                        if (ResponseHandler.handleResponse(context, response)) {
                            List<MessageSys> data = response.body().getApiData().getData();
                            // An empty page falls back to a placeholder, and the type is set
                            // either way, so the click handler opens the right screen.
                            MessageSys entry = data == null || data.isEmpty() ? createEntry(msgType) : data.get(0);
                            entry.setType(msgType);
                            recentModel.getMessageSyses().set(index, entry);
                            entryAdapter.notifyItemChanged(index);
                        }
                    }
                });
    }

    /**
     * 查询云信最近会话
     */
    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recentContacts, Throwable exception) {
                // 200 is the SDK's success code; any other code, or a null list, leaves the
                // previous conversations on screen.
                if (code != 200 || recentContacts == null) {
                    return;
                }
                recentModel.setRecentContacts(recentContacts);
                // setNewData replaces the adapter's list, and recentModel gets the same list, so
                // clicks by position match the rows.
                contactAdapter.setNewData(recentContacts);
                // User info is requested after the list is shown, so rows may first draw without
                // names or avatars.
                fetchUserInfo(recentContacts);
            }
        });
    }

    /**
     * 获取会话对方的昵称和头像
     */
    private void fetchUserInfo(List<RecentContact> recentContacts) {
        List<String> accounts = new ArrayList<>();
        for (RecentContact recentContact : recentContacts) {
            accounts.add(recentContact.getContactId());
        }
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> userInfos, Throwable exception) {
                if (code != 200 || userInfos == null) {
                    return;
                }
                for (NimUserInfo userInfo : userInfos) {
                    userInfoMap.put(userInfo.getAccount(), userInfo);
                }
                contactAdapter.setUserInfoMap(userInfoMap);
                // Redraws every row, since any of them may have gained its name and avatar.
                contactAdapter.notifyDataSetChanged();
            }
        });
    }
}
