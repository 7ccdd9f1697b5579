/*
 * Collects a new user's gender, nickname and avatar, uploads the avatar, then submits the profile.
 * Tapping the avatar asks for storage permission and opens an image picker. The picked image is
 * cropped, and the crop result's local path is stored in uploadedImage. The next button checks
 * gender, nickname and avatar in that order. It then calls requestOssToken, which builds an OSS
 * client from fetched credentials, and uploadToOss, which puts the file on a pool thread. Success
 * posts message 0 to uiHandler, which runs submitUserInfo on the main thread; that saves the user
 * info and finishes.
 */
package com.pribedex.monster.android.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.crop.CropBuilder;
import com.pribedex.monster.android.filter.GifSizeFilter;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.FileUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ThreadUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.ImageBase;
import com.pribedex.monster.android.model.OSSInfo;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.view.widget.CircleImageView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CompleteActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.img_user_icon)
    CircleImageView img_user_icon;//用户头像
    @BindView(R.id.tv_woman)
    TextView tv_woman;//女生
    @BindView(R.id.tv_man)
    TextView tv_man;//男生
    @BindView(R.id.ed_nickname)
    EditText ed_nickname;//用户昵称
    @BindView(R.id.btn_next)
    ImageView btn_next;//下一步


    /**
     * Shared between the crop result (local path and size, on the main thread) and the upload
     * worker (remote URL). A new instance replaces it on each crop result, so a crop with no
     * output leaves the local path empty and the next button refuses to upload.
     */
    private ImageBase uploadedImage = new ImageBase();

    /**
     * Brings the upload outcome from the worker thread back to the thread that created this field,
     * the activity's main thread. what 0 submits the profile using the URL already set; what 1
     * shows the upload-failure toast and closes the dialog; any other value is ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    submitUserInfo();
                    break;
                case 1:
                    ToastUtils.showToast(context, R.string.complete_upload_fail, Toast.LENGTH_SHORT);
                    dismissDialog();
                    break;
            }
        }
    };
    /**
     * Enables the next button only while the field has any characters, so whitespace alone enables
     * it; onClick checks the text again with StringUtils.isEmpty before going on.
     */
    TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                btn_next.setEnabled(true);
            } else {
                btn_next.setEnabled(false);
            }
        }
    };

    /**
     * A null client does nothing, not even showing the dialog. putObject blocks, so the upload
     * runs on the shared thread pool, and its result reaches the UI only through uiHandler
     * messages.
     */
    private void uploadToOss(final OSS oss, final String path) {
        if (oss != null) {
            showLoadingDialog(context, "");
            ThreadUtils.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String showId = PrefsUtils.getStringWithDefault(context, "showId", "0");
                    // The object key groups avatars by the stored showId ("0" if unset) and adds a
                    // time stamp and a random number in 0..9999 to avoid clashes. For example,
                    // showId 42 and random 1234 give avatar/42/<yyyyMMddHHmmss>_1234_800X800.jpg.
                    String filename = "avatar/" + showId + "/" +
                            DateUtils.formatDate(new Date(), "yyyyMMddHHmmss") + "_" +
                            (int) (Math.random() * 10000) + "_800X800.jpg";
                    Logger.info("uploadImg key:" + filename + "－－path:" + path);
                    // 构造上传请求
                    PutObjectRequest put = new PutObjectRequest("example-bucket", filename, path);
                    try {
                        PutObjectResult putResult = oss.putObject(put);
                        Log.d("PutObject", "UploadSuccess");
                        Log.d("ETag", putResult.getETag());
                        Log.d("RequestId", putResult.getRequestId());
                        // The URL must be stored before message 0 is sent, because submitUserInfo
                        // reads it as soon as the handler runs.
                        uploadedImage.setURL("http://img.app.example/" + filename);
                        uiHandler.obtainMessage(0).sendToTarget();
                    } catch (ClientException clientException) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                        // Both local and service failures post message 1; only the local one
                        // prints a stack trace.
                        uiHandler.obtainMessage(1).sendToTarget();
                    } catch (ServiceException serviceException) {
                        // 服务异常
                        uiHandler.obtainMessage(1).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Sends the stored session as the sessionId header with an empty body. The callback gets no
     * dialog, so this method shows the loading dialog itself and each failure path closes it.
     * Success leaves it open for the upload.
     */
    private void requestOssToken(final String path) {
        String session = PrefsUtils.getStringWithDefault(context, "session", "");
        HashMap<String, String> headers = new HashMap<>();
        Logger.info("getOSS session:" + session);
        headers.put("sessionId", session);
        HashMap<String, Object> params = new HashMap<>();
        showLoadingDialog(context, "");
        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postProfile("https://www.app.example:8443/ironman-user/sts/isLogin/getAuthToken.do", headers, params)
                .enqueue(new ApiCallback<BaseDataModel<OSSInfo>>(context, (Dialog) null, "") {
            @Override
            public void onResponse(Response<BaseDataModel<OSSInfo>> response) {
                // When handleResponse returns false, only the loading dialog is closed.
                if (ResponseHandler.handleResponse(CompleteActivity.this.context, response)) {
                    // After handleResponse accepts the response, the body and its data are used
                    // without a null check. The key id, secret and security token become temporary
                    // credentials for the client.
                    OSSInfo info = response.body().getApiData().getData();
                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(info.getAccessKeyId(),
                            info.getAccessKeySecret(), info.getSecurityToken());
                    OSS oss = new OSSClient(getApplicationContext(),
                            "oss-cn-shanghai.aliyuncs.com", credentialProvider);
                    // The upload is given the same local path that onClick read from
                    // uploadedImage.
                    uploadToOss(oss, path);
                } else {
                    dismissDialog();
                }
            }

            @Override
            public void onServerError(Response<?> response) {
                // 服务端异常
                Logger.info("Error serverError:" + response.code() + "--response.message:" + response.message());
                ToastUtils.showToast(CompleteActivity.this.context, getString(R.string.request_out_time), Toast.LENGTH_SHORT);
                dismissDialog();
            }

            @Override
            public void onNetworkError(IOException e) {
                // 网络问题
                ToastUtils.showToast(CompleteActivity.this.context, getString(R.string.no_network), Toast.LENGTH_SHORT);
                dismissDialog();
            }

            @Override
            public void onUnexpectedError(Throwable t) {
                // unexpectedErr
                Logger.info("Error unexpectedError:" + t.getMessage());
                ToastUtils.showToast(CompleteActivity.this.context, getString(R.string.request_out_time), Toast.LENGTH_SHORT);
                dismissDialog();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complete;
    }

    /**
     * The next button starts disabled until the nickname watcher sees text.
     */
    private void setupToolbar() {
        btn_next.setEnabled(false);
    }

    /**
     * This activity handles all four clickable views in onClick. The scroll to the bottom is
     * delayed 1000 ms, presumably so layout has finished first.
     */
    private void prepare() {
        img_user_icon.setOnClickListener(this);
        tv_woman.setOnClickListener(this);
        tv_man.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        ed_nickname.addTextChangedListener(nicknameWatcher);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 1000);
    }

    private void initData() {

    }

    /**
     * Runs on the main thread via uiHandler after a successful upload. A non-empty nickname is
     * passed through StringUtils.cleanText. sex is 1 if the woman option is selected, else 0;
     * onClick ensures one option is selected first. The loading dialog created here is handed to
     * ApiCallback. On success the user info is saved with the value 1 and the activity finishes.
     * The back key is blocked, so this is the only exit shown.
     */
    private void submitUserInfo() {
        String nickname = "" + ed_nickname.getText();
        nickname = StringUtils.isEmpty(nickname) ? nickname : StringUtils.cleanText(nickname);
        String session = PrefsUtils.getStringWithDefault(context, "session", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", session);
        HashMap<String, Object> body = new HashMap();
        body.put("portraitUrl", uploadedImage.getURL());
        body.put("nickName", nickname);
        body.put("sex", tv_woman.isSelected() ? 1 : 0);
        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.postUserInfo("https://www.app.example:8443/ironman-user/user/info//isLogin/complete.do", params, body)
                .enqueue(new ApiCallback<BaseDataModel<UserInfo>>(context, showLoadingDialog(context, ""), "") {
            @Override
            public void onResponse(Response<BaseDataModel<UserInfo>> response) {
                if (ResponseHandler.handleResponse(CompleteActivity.this.context, response)) {
                    UserInfo info = response.body().getApiData().getData();
                    // 保存用户标识
                    UserSession.saveUserInfo(CompleteActivity.this.context, info, 1);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled picker or crop leaves the
        // current avatar as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23:
                    List<String> result = Matisse.obtainPathResult(data);
                    // The picker allows only one selection, so only the first path is used.
                    String path = result.get(0);
                    // The crop output file reuses the picked file's name, e.g. /x/y/a.jpg gives
                    // a.jpg, created through FileUtils.createFile.
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    // The crop is forced square and capped at 500x500, and it runs in
                    // CropImgActivity. Its result comes back to this method under the crop request
                    // code handled below.
                    CropBuilder.of(Uri.fromFile(new File(path)),
                            Uri.fromFile(FileUtils.createFile(context, name)))
                            .withAspectRatio(1.0f, 1.0f)
                            .withMaxResultSize(500, 500)
                            .withTargetActivity(CropImgActivity.class)
                            .start(context);
                    break;
                case 69:
                    // Reset before reading the crop output, so an earlier avatar's path or URL
                    // can't be reused if the output Uri is null.
                    uploadedImage = new ImageBase();
                    Uri headerUri = CropBuilder.getOutput(data);
                    if (null != headerUri) {
                        String imgPath = headerUri.getPath();
                        GlideApp.with(context)
                                .load(imgPath)
                                .into(img_user_icon);
                        // Width and height default to 0 when the crop result carries no size
                        // extras.
                        int width = data.getIntExtra("com.pribedex.monster.android.ImageWidth", 0);
                        int height = data.getIntExtra("com.pribedex.monster.android.ImageHeight", 0);
                        uploadedImage.setLocalPath(imgPath);
                        uploadedImage.setHeight(height);
                        uploadedImage.setWidth(width);
                    }
                    break;
                case 96:
                    ToastUtils.showToast(context, R.string.img_crop_fail, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Handles taps on the avatar, the two gender options and the next button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_icon: {
                // The picker opens only after WRITE_EXTERNAL_STORAGE is granted; a denial shows a
                // toast and nothing else happens.
                new RxPermissions(context).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    Matisse.from(context)
                                            .choose(MimeType.ofImage(), false)
                                            .countable(true)
                                            .capture(true)
                                            .captureStrategy(new CaptureStrategy(true, "com.pribedex.monster.android.fileprovider"))
                                            .maxSelectable(1)
                                            .addFilter(new GifSizeFilter(320, 320, 5242880))
                                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                            .thumbnailScale(0.85f)
                                            .imageEngine(new GlideEngine())
                                            .forResult(23);
                                } else {
                                    // 没有获取权限呢
                                    ToastUtils.showToast(context, R.string.no_permissions, Toast.LENGTH_SHORT);
                                }
                            }
                        });
            }
            break;
            // The gender options act like radio buttons: tapping the selected one changes nothing,
            // so once a gender is chosen it can be switched but never cleared.
            case R.id.tv_woman: {
                if (!tv_woman.isSelected()) {
                    tv_woman.setSelected(true);
                    tv_man.setSelected(false);
                }
            }
            break;
            case R.id.tv_man: {
                if (!tv_man.isSelected()) {
                    tv_man.setSelected(true);
                    tv_woman.setSelected(false);
                }
            }
            break;
            case R.id.btn_next: {
                // Checks run in order gender, nickname, avatar, and the first one that fails shows
                // its toast. The upload starts only when all three pass.
                if (tv_man.isSelected() || tv_woman.isSelected()) {
                    String nickname = "" + ed_nickname.getText();
                    if (StringUtils.isEmpty(nickname)) {
                        ToastUtils.showToast(context, R.string.nickname_null, Toast.LENGTH_SHORT);
                    } else {
                        if (StringUtils.isEmpty(uploadedImage.getLocalPath())) {
                            ToastUtils.showToast(context, R.string.usericon_no_upload, Toast.LENGTH_SHORT);
                        } else {
                            // 上传图片
                            requestOssToken(uploadedImage.getLocalPath());
                        }
                    }
                } else {
                    ToastUtils.showToast(context, R.string.sex_null, Toast.LENGTH_SHORT);
                }
            }
            break;
        }
    }

    /**
     * The next button is disabled before the listeners are attached, so the watcher alone enables
     * it afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureEnabled(false);
        setupToolbar();
        prepare();
        initData();
    }

    /**
     * For the back key this returns without calling super, so the default back handling never
     * starts and the user cannot leave this screen that way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 禁止返回键
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
