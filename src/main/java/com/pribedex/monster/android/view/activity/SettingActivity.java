/*
 * A settings screen that shows the cache size, clears cached data, opens the about screen and logs
 * the user out. onCreate wires the three click targets, then fills in the title and the cache size
 * text. A tap on the cache row clears Glide's memory cache, then clears its disk cache and a "nim"
 * folder on a background thread. A tap on logout first asks for confirmation. logout posts the
 * stored profile id with the session parameters; on a handled success it clears the local session,
 * toasts the server's message, opens UserActivity and closes this screen.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.net.SessionParams;
import com.pribedex.monster.android.util.FileUtils;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.util.UserSession;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * SettingActivity_ViewBinding assigns these four fields from the layout and nulls them in
     * unbind, so they must stay non-private and keep these names.
     */
    @BindView(R.id.view_clear_cache) FrameLayout view_clear_cache;
    @BindView(R.id.view_about) FrameLayout view_about;
    @BindView(R.id.tv_cache_size) TextView tv_cache_size;
    @BindView(R.id.btn_logout) TextView btn_logout;

    private void initViews() {
    }

    private void setClickListeners() {
        view_clear_cache.setOnClickListener(this);
        view_about.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    /**
     * The size text is read once, at creation; after a clear, clearCache writes a fixed label
     * instead of asking FileUtils again.
     */
    private void loadData() {
        this.titleView.setText(R.string.setting);
        tv_cache_size.setText(FileUtils.getTotalCacheSize());
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Runs when the clear-cache row is tapped. It calls clearMemoryCache() on the calling thread, then
     * clears the image and nim caches on a new thread so that file deletion does not block the UI.
     */
    public void clearCache() {
        // Glide requires clearMemory on the main thread, which is why this step stays outside the
        // worker thread below.
        clearMemoryCache();

        new Thread(new Runnable() {
            @Override public void run() {
                // Glide requires clearDiskCache off the main thread, and the nim folder deletion
                // also touches files, so both run here.
                clearImageCache();

                // Views may only be touched on the UI thread, so the label update is posted back
                // to it.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        tv_cache_size.setText("0M");
                    }
                });
            }
        }).start();
    }


    public void clearMemoryCache() {
        GlideApp.get(context).clearMemory();
    }

    public void clearImageCache() {
        GlideApp.get(context).clearDiskCache();
        deleteNimCache();
    }

    public void deleteNimCache() {
        // The path is the external storage root, then "/", the package name and "/nim", so the
        // deleted folder is "<storage root>/<package name>/nim".
        FileUtils.deleteAllFiles(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/nim");
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_clear_cache:
                clearCache();
                break;

            case R.id.view_about:
                openActivity(AboutActivity.class);
                break;

            case R.id.btn_logout:
                // logout runs only from the positive button; the negative button has a null
                // listener, so it just dismisses the dialog.
                new AlertDialog.Builder(context).setMessage(R.string.logout_tip_sure)
                    .setNegativeButton(R.string.btn_cancel, null)
                    .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                            logout();
                        }
                    })
                    .create()
                    .show();
                break;

            default:
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setClickListeners and loadData dereference the bound view fields, so they must run after
        // super.onCreate, not before.
        initViews();
        setClickListeners();
        loadData();
    }


    private void logout() {
        int profileId = PrefsUtils.getUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("profileId", profileId);
        String url = "https://www.app-server.example:8443/ironman-user/user/isLogin/logout.do";
        // The dialog is shown before the request is queued; the callback below is built with a
        // null dialog, and nothing here dismisses it.
        showLoadingDialog(context, "");
        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postResult(url, SessionParams.getSessionParams(), params).enqueue(new ApiCallback<BaseModel>(context, (Dialog) null, "") {
            @Override public void onResponse(Response<BaseModel> response) {
                // On any response that handleResponse rejects, nothing further happens here and
                // the user stays logged in.
                if (ResponseHandler.handleResponse(context, response)) {
                    // The session is cleared before the next screen opens, so UserActivity starts
                    // without it.
                    UserSession.clearSession(context);

                    String msg = response.body().getMsg();
                    ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
                    openActivity(UserActivity.class);
                    // finish removes this settings screen from the back stack, so Back from
                    // UserActivity does not return here.
                    finish();
                }
            }
        });
    }
}
