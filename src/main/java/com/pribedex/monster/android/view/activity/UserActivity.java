/*
 * The user's own page: it shows nickname, avatar and user-type-dependent rows, and routes taps to
 * other screens. onCreate registers a receiver, wires six click targets and fills the header from
 * values saved in preferences. The server is queried only when the user-info-change broadcast
 * arrives, and that reply redraws the same views through showUserInfo. userType 1 shows the
 * rewards row and the badge icon and hides the seller row; any other value does the reverse. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.pribedex.monster.android.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.view.widget.CircleImageView;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief 我的
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are assigned by UserActivity_ViewBinding and nulled by its unbind, so they must
     * stay non-private and keep their names.
     */
    @BindView(R.id.view_edit_user) LinearLayout view_edit_user;
    @BindView(R.id.view_money) FrameLayout view_money;
    @BindView(R.id.view_to_seller) FrameLayout view_to_seller;
    @BindView(R.id.view_rewards) FrameLayout view_rewards;
    @BindView(R.id.view_feedback) FrameLayout view_feedback;
    @BindView(R.id.view_setting) FrameLayout view_setting;

    // user info
    @BindView(R.id.tv_nickname) TextView tv_nickname;
    /**
     * Visible only when the user type is 1, in both the cached and the fetched display paths.
     */
    @BindView(R.id.img_icon_v) ImageView img_icon_v;
    @BindView(R.id.img_user_icon) CircleImageView img_user_icon;

    /**
     * Asks the server for fresh profile data whenever the "pribedex_action_userinfo_change"
     * broadcast arrives. It is the only caller of requestUserInfo here.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "pribedex_action_userinfo_change":
                    requestUserInfo();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * For userType 1 the rewards row and badge show and the seller row hides; for 0 or any other
     * value the seller row shows instead. The fetched data is only drawn here; nothing here writes
     * it back to preferences.
     */
    private void showUserInfo(UserInfo userInfo) {
        tv_nickname.setText(userInfo.getNickName());

        // icon user
        GlideApp.with(MyApplication.getAppContext())
            .load(ImageUtils.buildHeadIconUrl(userInfo.getPortrait(), 95.0F))
            .into(this.img_user_icon);

        if (userInfo.getUserType() == 1) {
            view_rewards.setVisibility(View.VISIBLE);
            view_to_seller.setVisibility(View.GONE);
            img_icon_v.setVisibility(View.VISIBLE);
        } else {
            view_rewards.setVisibility(View.GONE);
            view_to_seller.setVisibility(View.VISIBLE);
            img_icon_v.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the broadcast receiver (registerReceivers). This must stay
     * paired with the unregister in onDestroy.
     */
    private void prepare() {
        registerReceivers();
    }

    private void setClickListeners() {
        view_edit_user.setOnClickListener(this);
        view_money.setOnClickListener(this);
        view_to_seller.setOnClickListener(this);
        view_rewards.setOnClickListener(this);
        view_feedback.setOnClickListener(this);
        view_setting.setOnClickListener(this);
    }

    /**
     * It only delegates to showCachedUserInfo, so the first display never waits on the network.
     */
    private void loadCachedUserInfo() {
        showCachedUserInfo();
    }

    private void showCachedUserInfo() {
        // Missing keys fall back to type 0 and empty strings, so on a fresh install the seller row
        // shows and the rewards row and badge stay hidden.
        int userType = PrefsUtils.getInt(context, "userType", 0);
        String nickName = PrefsUtils.getStringWithDefault(context, "nickName", "");
        String portrait_id = PrefsUtils.getStringWithDefault(context, "portrait", "");

        tv_nickname.setText(nickName);

        // icon user
        GlideApp.with(MyApplication.getAppContext())
            .load(ImageUtils.buildHeadIconUrl(portrait_id, 95.0F))
            .into(this.img_user_icon);

        if (userType == 1) {
            view_rewards.setVisibility(View.VISIBLE);
            view_to_seller.setVisibility(View.GONE);
            img_icon_v.setVisibility(View.VISIBLE);
        } else {
            view_rewards.setVisibility(View.GONE);
            img_icon_v.setVisibility(View.GONE);
            view_to_seller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the stored profile id as "profileId" and, on a handled response, unwraps body, then
     * api data, then data before drawing it.
     */
    private void requestUserInfo() {
        int profileId = PrefsUtils.getUserId();

        Map<String, Object> params = new HashMap<>();
        params.put("profileId", profileId);
        String url = "https://www.app-server.example:8443/ironman-user/user/info/getProfile.do";
        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postUserInfoEdit(url, params).enqueue(new ApiCallback<BaseDataModel<UserInfo>>(context, false, "") {
            @Override public void onResponse(Response<BaseDataModel<UserInfo>> response) {
                if (ResponseHandler.handleResponse(context, response)) {
                    UserInfo userInfo = response.body().getApiData().getData();

                    showUserInfo(userInfo);
                }
            }
        });
    }


    @Override protected int getLayoutId() {
        return R.layout.activity_user;
    }

    /**
     * The filter matches only the user-info-change action, so the receiver's default branch is
     * reached only if other actions are added here.
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pribedex_action_userinfo_change");
        registerAppReceiver(userInfoReceiver, intentFilter);
    }

    /**
     * The custom transition is applied on every close of this screen, including the one triggered
     * from SettingActivity's logout flow is not affected, since that finishes SettingActivity.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_publish_enter, R.anim.activity_publish_exit);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_edit_user:
                // The edit screen receives the stored user id under the key "param_profileID".
                int profileId = PrefsUtils.getUserId();
                Bundle bundle = new Bundle();
                bundle.putInt("param_profileID", profileId);
                openActivityWithBundle(ProfileActivity.class, bundle);
                break;

            case R.id.view_money:
                this.openActivity(RechargeActivity.class);
                break;

            case R.id.view_to_seller:
                this.openActivity(AuthActivity.class);
                break;

            case R.id.view_rewards:
                this.openActivity(RewardsActivity.class);
                break;

            case R.id.view_feedback:
                this.openServicerChat();
                break;

            case R.id.view_setting:
                this.openActivity(SettingActivity.class);
                break;

            default:
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setGestureEnabled(false);

        // The receiver is registered before the cached data is drawn, so a change broadcast sent
        // after this point triggers a fetch.
        prepare();
        setClickListeners();
        loadCachedUserInfo();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in prepare; onDestroy runs once per instance, so the
        // receiver is unregistered once.
        unregisterReceiver(userInfoReceiver);
    }
}
