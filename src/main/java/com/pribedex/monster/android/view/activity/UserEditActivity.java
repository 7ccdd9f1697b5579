/*
 * Shows a profile form prefilled from stored preferences and checks the nickname when Save is
 * tapped. It then posts the nickname, the introduction and the unchanged portrait address, with
 * the session id as a header. onCreate wires the Save button and fills the form, and onClick
 * routes the tap to saveUserInfo. The asynchronous callback of saveUserInfo stores the new values
 * and closes the screen only when ResponseHandler accepts the response. The portrait field carries
 * the avatar address from loading to saving.
 */
package com.pribedex.monster.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.widget.CircleImageView;

import retrofit2.Response;

import java.util.HashMap;

/**
 * @brief 编辑资料
 * Edits the signed-in user's nickname and introduction. The avatar is shown and sent back as it
 * is. After the server accepts the change the cached user info (taskPage 2) is updated, the
 * "pribedex_action_userinfo_change" broadcast asks the profile and user screens to reload, and
 * the screen closes with RESULT_OK.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.img_user_icon)
    CircleImageView img_user_icon;
    @BindView(R.id.ed_nickname)
    EditText ed_nickname;
    @BindView(R.id.ed_introduction)
    EditText ed_introduction;
    @BindView(R.id.btn_save)
    TextView btn_save;

    // 当前头像地址, 保存时原样提交
    private String portrait;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.user_edit_title);
        btn_save.setOnClickListener(this);
        showCachedUserInfo();
    }

    /**
     * Fills the form from the values UserSession keeps for the signed-in user.
     */
    private void showCachedUserInfo() {
        // Kept in the field so saveUserInfo can send the same address back. With no stored value
        // the default is empty, and an empty portraitUrl is then posted.
        portrait = PrefsUtils.getStringWithDefault(context, "portrait", "");
        ed_nickname.setText(PrefsUtils.getStringWithDefault(context, "nickName", ""));
        // Puts the cursor after the last character of the prefilled nickname, e.g. at 5 for a
        // five-character name.
        ed_nickname.setSelection(ed_nickname.getText().length());
        ed_introduction.setText(PrefsUtils.getStringWithDefault(context, "introduction", ""));

        // Glide gets the application context, so this load follows the application's lifetime
        // rather than this activity's. The portrait and 60.0F go to ImageUtils.buildHeadIconUrl to
        // form the address that is loaded.
        GlideApp.with(MyApplication.getAppContext())
                .load(ImageUtils.buildHeadIconUrl(portrait, 60.0F))
                .into(img_user_icon);
    }

    @Override
    public void onClick(View v) {
        // Only btn_save is given this listener in onCreate, and any other id falls through to the
        // no-op default.
        switch (v.getId()) {
            case R.id.btn_save:
                saveUserInfo();
                break;

            default:
                break;
        }
    }

    /**
     * 保存资料
     */
    private void saveUserInfo() {
        // Appending "" turns the Editable into a String. Because the nickname is trimmed before
        // the check, a name of only spaces is rejected with a toast and no request is sent.
        final String nickName = StringUtils.trim(ed_nickname.getText() + "");
        if (StringUtils.isEmpty(nickName)) {
            ToastUtils.showToast(context, R.string.nickname_null, Toast.LENGTH_SHORT);
            return;
        }
        // The introduction may be empty and is sent as is after trimming.
        final String introduction = StringUtils.trim(ed_introduction.getText() + "");

        // The headers and params maps are built fresh on every tap. The session id travels as a
        // header and the form values as the body map.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sessionId", PrefsUtils.getSession());
        HashMap<String, Object> params = new HashMap<>();
        params.put("nickName", nickName);
        params.put("portraitUrl", portrait);
        params.put("introduction", introduction);

        // The call is asynchronous and onResponse runs later, so it uses the final locals captured
        // above rather than rereading the inputs.
        ApiClient.createService(ApiService.class)
                .postUserInfoEdit("https://www.app-host.example:8443/ironman-user/user/info/isLogin/edit.do", headers, params)
                .enqueue(new ApiCallback<BaseModel>(context, showLoadingDialog(context, ""), "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        // When handleResponse returns false nothing is saved and the screen stays
                        // open for another try.
                        if (ResponseHandler.handleResponse(UserEditActivity.this, response)) {
                            // Only nickName, portrait and introduction are set on this UserInfo
                            // before it is stored.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setNickName(nickName);
                            userInfo.setPortrait(portrait);
                            userInfo.setIntroduction(introduction);
                            // The third argument is 2 here, while AppRunner.login passes 3 to the
                            // same method after a login.
                            UserSession.saveUserInfo(UserEditActivity.this, userInfo, 2);

                            // 通知个人主页与我的页面刷新
                            sendBroadcast(new Intent("pribedex_action_userinfo_change"));
                            // Tells a caller that opened this screen for a result that the profile
                            // changed.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }
}
