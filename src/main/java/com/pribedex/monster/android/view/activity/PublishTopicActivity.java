/*
 * Lets the user write a text post with up to nine pictures, saves a draft of the text and the
 * picture list to SettingsStore after each change, and publishes the post. Pictures picked in the
 * Matisse picker come back in onActivityResult. Originals are added at once with their bounds
 * read, and other pictures go through Luban compression, whose callbacks fill the list and refresh
 * the grid through messageHandler message 1. On publish, onClick counts the pictures that have no
 * URL and submits at once if there are none. Otherwise fetchOssToken gets STS credentials and
 * builds an OSS client, then uploadImagesToOss uploads on a pool thread and sets each URL. When
 * uploadedCount reaches needUploadCount it sends message 0, which submits only if every picture
 * now has a URL. The images list is shared by the UI thread, the adapter and the worker threads.
 */
package com.pribedex.monster.android.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.config.SettingsStore;
import com.pribedex.monster.android.filter.GifSizeFilter;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.OSSInfo;
import com.pribedex.monster.android.model.PreviewImg;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.FileUtils;
import com.pribedex.monster.android.util.JsonUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PathUtils;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ThreadUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.view.adapter.PublishImageAdapter;
import com.pribedex.monster.android.view.widget.CustomToolbar;
import com.pribedex.monster.android.view.widget.SpaceItemDecoration;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发帖
 */

public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.ed_publish_content)
    EditText ed_publish_content;

    @BindView(R.id.toolbar_view)
    CustomToolbar toolbar;

    @BindView(R.id.recyclerView_upload)
    RecyclerView recyclerView_upload;

    /**
     * Set on each tap of the add button to nine minus the current picture count and passed to
     * maxSelectable; for example, four pictures leave five slots.
     */
    private int remainingSlots;
    //图片被包装过的实体数据
    private ArrayList<PreviewImg> images = new ArrayList<>();
    /**
     * Countdown of pending compressions. It is set to the number of picked photos and lowered in
     * onStart, so zero means the last compression has started.
     */
    int compressCount;
    /**
     * Wraps the same list instance as images, so initData must replace images before it builds the
     * adapter.
     */
    private PublishImageAdapter imageAdapter;
    //需要上传到oss服务器的图片数量
    private int needUploadCount;
    //已处理完（成功或失败）的上传图片数量
    private int uploadedCount;

    //草稿箱
    private String draftContentKey = "draftContent";
    /**
     * Key of the picture draft, stored as the JSON of the whole images list and read back by
     * loadDraftImages.
     */
    private String draftImgsKey = "draftImgs";

    //添加图片的点击事件
    View.OnClickListener addImageClickListener = new View.OnClickListener() {
        // The free slots are computed before the permission request, and the picker opens only
        // once write-storage permission is granted.
        @Override
        public void onClick(View view) {
            //还能选择多少张图片
            remainingSlots = 9 - images.size();
            RxPermissions rxPermissions = new RxPermissions(context);

            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                // Request code 23 is the one onActivityResult matches. Capture
                                // saves through the given file provider authority, and the GIF
                                // filter limits animated picks.
                                Matisse.from(PublishTopicActivity.this.context)
                                        .choose(MimeType.ofImage(), false)
                                        .originalEnable(true)
                                        .countable(true)
                                        .capture(true)
                                        .captureStrategy(new CaptureStrategy(true, "com.pribedex.monster.android.fileprovider"))
                                        .maxSelectable(remainingSlots)
                                        .addFilter(new GifSizeFilter(320, 320, 5242880))
                                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                        .thumbnailScale(0.85f)
                                        .imageEngine(new GlideEngine())
                                        .forResult(23);
                            } else {
                                // When permission is denied only a toast is shown, and no picker
                                // opens.
                                ToastUtils.showToast(PublishTopicActivity.this.context, R.string.no_permissions, Toast.LENGTH_SHORT);
                            }
                        }
                    });

        }
    };

    OnItemClickListener imageItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            // Only the delete button inside an item removes a picture; other child views fall
            // through.
            if (view.getId() == R.id.btn_del) {
                String imgPath = images.get(i).getLocalPath();
                //只删除本地图片
                if (!StringUtils.isBlank(imgPath) && imgPath.contains(PathUtils.getCacheDir())) {
                    FileUtils.deleteFile(imgPath);
                }

                // The adapter position i is used directly as the index into images.
                PublishTopicActivity.this.images.remove(i);
                //至少保持有一个加入布局
                if (images.size() < 9) {
                    showAddFooter();
                }
                imageAdapter.notifyDataSetChanged();
                // Rewrites the draft so a restart does not bring back the removed picture.
                saveDraftImages();
            }
        }

        @Override
        public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            // Opens the preview with the whole list and the tapped position.
            Bundle bundle = new Bundle();
            bundle.putInt("param_imgs_currpos", i);
            bundle.putInt("param_type", 1);
            bundle.putParcelableArrayList("param_imgs", images);
            openActivityWithBundle(PreviewImgActivity.class, bundle);
        }


    };


    TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Logger.info("beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


        }

        @Override
        public void afterTextChanged(Editable editable) {
            Logger.info("afterTextChanged");
            // At 500 or more characters a toast appears on every further change; the text is not
            // cut here, and the draft is saved either way.
            if ((editable != null) && editable.length() >= 500) {
                ToastUtils.showToast(context, R.string.content_full, Toast.LENGTH_SHORT);
            }
            saveDraftContent();
        }
    };


    /**
     * Created with no Looper argument on the thread that builds the activity, so handleMessage
     * runs on the UI thread. Workers post 0 when the uploads finish and 1 when compression or size
     * reading is done.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //图片上传完毕
                case 0:
                    // Saves the URLs set so far into the draft, so pictures already uploaded are
                    // not counted again by a later publish tap.
                    PublishTopicActivity.this.saveDraftImages();
                    dismissDialog();
                    String content = ed_publish_content.getText() + "";

                    // If any picture still lacks a URL because its upload failed, publishing stops
                    // with a toast; the next tap retries only those pictures.
                    for (PreviewImg previewImg : images) {
                        String imgURL = previewImg.getURL();
                        if (StringUtils.isEmpty(imgURL)) {
                            ToastUtils.showToast(context, R.string.img_upload_fail, Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    submitPost(content);
                    break;
                // Compression and size reading are finished, so the grid is refreshed and the
                // draft saved.
                case 1:
                    Logger.info("compressImg over 图片压缩完毕");
                    // At nine pictures the add button is hidden.
                    if (images.size() >= 9) {
                        removeAddFooter();
                    }
                    imageAdapter.notifyDataSetChanged();
                    PublishTopicActivity.this.saveDraftImages();
                    dismissDialog();
                    break;
            }
        }
    };

    /**
     * 上传图片至oss
     *
     * @param oss
     */
    private void uploadImagesToOss(OSS oss) {
        // With no client, only the dialog opened in fetchOssToken is closed.
        if (oss == null) {
            dismissDialog();
            return;
        }
        showLoadingDialog(context, "");
        // Reset before each run; completion is measured against needUploadCount, which onClick
        // computed.
        uploadedCount = 0;
        ThreadUtils.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Uploads run one after another on a single pool thread, and pictures that already
                // have a URL are skipped and not counted.
                for (int i = 0; i < images.size(); i++) {
                    PreviewImg appPicture = images.get(i);
                    String imgURL = appPicture.getURL();
                    if (StringUtils.isEmpty(imgURL)) {
                        String folderName = "avatar";
                        // Uses "0" as the folder part when no showId is stored.
                        String showId = PrefsUtils.getStringWithDefault(PublishTopicActivity.this.context, "showId", "0");
                        String dateStr = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
                        // A value from 0 to 9999, so two uploads in the same second are unlikely
                        // to share a key.
                        int randomNum = (int) (Math.random() * 10000);
                        //格式：folderName/showId/yyyyMMddHHmmss_randomInt_widthXheight.jpg
                        String originKey = folderName + "/" + showId + "/" + dateStr + "_" + randomNum + "_" + appPicture.getWidth() + "X" + appPicture.getHeight() + ".jpg";
                        Logger.info("uploadImg key:" + originKey + "－－path:" + appPicture.getLocalPath());
                        // putObject is a blocking call that reads the local file, which is why
                        // this loop runs off the UI thread.
                        PutObjectRequest request = new PutObjectRequest("your-bucket-name", originKey, appPicture.getLocalPath());
                        try {
                            oss.putObject(request);
                            Log.d("PutObject", "UploadSuccess");
                            // The public URL is the CDN base followed by the same key, stored on
                            // the picture for submitPost.
                            String imageUrl = "http://img-cdn.example/" + originKey;
                            Logger.info("i:::" + i);
                            images.get(i).setURL(imageUrl);
                            // Success and both failure branches each raise the count, so it
                            // reaches needUploadCount however each upload ends, and message 0 is
                            // sent once.
                            uploadedCount++;
                            if (uploadedCount == needUploadCount) {
                                messageHandler.obtainMessage(0).sendToTarget();
                            }
                        } catch (ClientException clientException) {
                            clientException.printStackTrace();
                            uploadedCount++;
                            if (uploadedCount == needUploadCount) {
                                messageHandler.obtainMessage(0).sendToTarget();
                            }
                        } catch (ServiceException serviceException) {
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                            uploadedCount++;
                            if (uploadedCount == needUploadCount) {
                                messageHandler.obtainMessage(0).sendToTarget();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 发帖
     *
     * @param content
     */

    private void submitPost(String content) {
        // The text is encoded only when it is not empty; an empty post text is sent as it is.
        if (!StringUtils.isEmpty(content)) {
            content = StringUtils.encode(content);
        }
        //2. 图片
        String imgArrStr = "";
        // URLs are joined with commas, so two pictures give "u1,u2"; with no pictures the field is
        // an empty string.
        if (images.size() > 0) {
            List<String> imageURLs = new ArrayList<>();
            for (PreviewImg picture : images) {
                imageURLs.add(picture.getURL());
            }
            imgArrStr = TextUtils.join(",", imageURLs);
        }
        Logger.info("imageUrls:" + imgArrStr);
        //3. session
        String session = PrefsUtils.getStringWithDefault(context, "session", "");


        String url = "https://app-server.example:8443/ironman-user/userPostsController/isLogin/addPost.do";

        HashMap<String, String> headers = new HashMap<>();
        // The stored session goes in the sessionId header; an empty string is sent when none is
        // stored.
        headers.put("sessionId", session);

        HashMap<String, Object> params = new HashMap<>();
        //通过EditText对象获取对应的内容
        params.put("content", content);
        //视频信息
        params.put("videoUrl", "");
        params.put("videoScreenshotUrl", "");
        //图片
        params.put("imageUrls", imgArrStr);

        ApiClient.createService(ApiService.class)
                .postCheckVersion(url, headers, params)
                .enqueue(new ApiCallback<BaseModel>(context, showLoadingDialog(context, ""), "") {
                    @Override
                    public void onResponse(Response<BaseModel> resp) {
                        // Only a response that ResponseHandler accepts shows the server message,
                        // clears both drafts, deletes the cache directory and closes the screen.
                        if (ResponseHandler.handleResponse(context, resp)) {
                            BaseModel baseModel = resp.body();
                            String msg = baseModel.getMsg();
                            ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);

                            clearDraftContent();
                            clearDraftImages();
                            //清除缓存图片
                            FileUtils.deleteDirectory(PathUtils.getCacheDir());
                            finish();
                        }
                    }
                });
    }

    /**
     * 压缩图片
     *
     * @param photos
     */
    private void compressImages(List<String> photos) {
        // Nothing is picked, so no dialog is shown.
        if (photos == null || photos.size() == 0) {
            return;
        }
        showLoadingDialog(context, "");
        // For example, three photos set this to 3, and three onStart calls bring it to 0.
        compressCount = photos.size();
        Luban.with(this)
                .load(photos)
                .ignoreBy(500)
                .setTargetDir(PathUtils.getCompressDir())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Logger.info("compressImg onStart:");
                        // Lowered at start rather than at finish, so later success callbacks see
                        // zero and check it.
                        compressCount--;
                    }

                    @Override
                    public void onSuccess(File file) {
                        PreviewImg previewImg = new PreviewImg();
                        previewImg.setLocalPath(file.getAbsolutePath());
                        images.add(previewImg);
                        Logger.info("compressImg onSuccess:" + file.getAbsolutePath());
                        // Once the count is zero, the sizes of every listed picture are read off
                        // the UI thread before the grid updates.
                        if (compressCount == 0) {

                            ThreadUtils.getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the size of every picture in the list, including
                                    // drafts and earlier picks, and not just the new ones.
                                    for (PreviewImg appPictureImg : images) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // With inJustDecodeBounds, decodeFile fills only outWidth
                                        // and outHeight and allocates no pixels.
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(appPictureImg.getLocalPath(), options);
                                        appPictureImg.setWidth(options.outWidth);
                                        appPictureImg.setHeight(options.outHeight);
                                    }
                                    messageHandler.obtainMessage(1).sendToTarget();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("compressImg onError:" + e.getMessage());
                        // When the last start has already happened, the photos compressed before this
                        // one are shown and saved, and the dialog is cleared.
                        if (compressCount == 0) {
                            messageHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                })
                .launch();
    }


    @Override
    protected int getLayoutId() {

        // Layout inflated by BaseActivity, which must contain the three bound views.
        return R.layout.activity_publish_topic;
    }

    private void setupToolbar() {
        // Hides the up arrow; the toolbar's left title acts as cancel instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setMainTitle(R.string.publish_topic_title);

        toolbar.setLeftTitleColor(R.color.right_text);
        toolbar.setRightTitleColor(R.color.right_text);
        toolbar.setLeftTitleText(R.string.btn_cancel);
        toolbar.setRightTitleText(R.string.btn_publish);

        // Three columns with vertical scrolling turned off, so the grid never scrolls.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                // 返回 false 表示，RecyclerView 不可上下滑动
                return false;
            }
        };
        recyclerView_upload.setLayoutManager(gridLayoutManager);
        //设置 item 之间的间隔
        SpaceItemDecoration space = new SpaceItemDecoration(ScreenUtils.dpToPx(2.5f), ScreenUtils.dpToPx(2.5f));
        recyclerView_upload.addItemDecoration(space);
    }

    private void prepare() {

        // Both toolbar titles go to onClick, which tells them apart by view id.
        toolbar.setLeftTitleClickListener(this);
        toolbar.setRightTitleClickListener(this);


        ed_publish_content.addTextChangedListener(contentTextWatcher);
        // The listener is a touch listener on the RecyclerView that sends child clicks and item
        // clicks to the handlers above.
        recyclerView_upload.addOnItemTouchListener(imageItemClickListener);

    }

    private void initData() {
        // The watcher is already attached, so restoring the text fires afterTextChanged and saves
        // the same draft again.
        ed_publish_content.setText(loadDraftContent());

        // The saved list replaces the empty initial list; a null result becomes a new empty list.
        images = loadDraftImages();
        if (images == null) {
            images = new ArrayList<>();
        }
        imageAdapter = new PublishImageAdapter(images);
        recyclerView_upload.setAdapter(imageAdapter);
        // A full draft of nine pictures starts without the add button.
        if (images.size() < 9) {
            showAddFooter();
        }
    }

    private void showAddFooter() {
        //添加图片按钮
        if (imageAdapter.getFooterLayoutCount() <= 0) {
            View upLoadImgView = LayoutInflater.from(context).inflate(R.layout.footer_grid_upload, null, false);
            // Tapping the inflated view opens the picker through addImageClickListener.
            imageAdapter.addFooterView(upLoadImgView, images.size() - 1);
            imageAdapter.setFooterViewAsFlow(true);
            upLoadImgView.setOnClickListener(addImageClickListener);
        }
    }

    private void removeAddFooter() {
        // Removes every footer, which here is only the add button.
        imageAdapter.removeAllFooterView();
    }

    /**
     * 获取阿里云sts
     */

    private void fetchOssToken() {
        //1. session
        String session = PrefsUtils.getStringWithDefault(context, "session", "");
        String url = "https://app-server.example:8443/ironman-user/sts/isLogin/getAuthToken.do";
        HashMap<String, String> headers = new HashMap<>();
        Logger.info("getOSS session");
        headers.put("sessionId", session);
        HashMap<String, Object> params = new HashMap<>();
        // The dialog shown here stays up during the token request, because the callback gets no
        // dialog of its own; each error branch closes it.
        showLoadingDialog(context, "");
        ApiClient.createService(ApiService.class)
                .postProfile(url, headers, params)
                .enqueue(new ApiCallback<BaseDataModel<OSSInfo>>(context, (Dialog) null, "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<OSSInfo>> resp) {

                        if (ResponseHandler.handleResponse(context, resp)) {
                            BaseDataModel<OSSInfo> body = resp.body();
                            // The temporary key id, secret and token build a credential provider
                            // for a client on the Shanghai endpoint.
                            OSSInfo ossInfo = body.getApiData().getData();

                            OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(ossInfo.getAccessKeyId(),
                                    ossInfo.getAccessKeySecret(), ossInfo.getSecurityToken());

                            // 初始化OSSClient
                            OSS oss = new OSSClient(getApplicationContext(), "oss-cn-shanghai.aliyuncs.com", provider);
                            // The upload shows its own loading dialog and reports back through
                            // message 0.
                            uploadImagesToOss(oss);
                        } else {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        // Each failure path shows a toast and closes the dialog; the pictures keep
                        // no URL, so another tap retries.
                        ToastUtils.showToast(context, getString(R.string.no_network), Toast.LENGTH_SHORT);
                        dismissDialog();
                    }

                    /**
                     * Called when an unexpected exception occurs creating the request or
                     * processing the response.
                     *
                     * @param e
                     */
                    @Override
                    public void onUnexpectedError(Throwable e) {
                        Logger.info("Error unexpectedError:" + e.getMessage());
                        ToastUtils.showToast(context, getString(R.string.request_out_time), Toast.LENGTH_SHORT);
                        dismissDialog();
                    }

                    @Override
                    public void onServerError(Response<?> errRsp) {
                        Logger.info("Error serverError:" + errRsp.code() + "--response.message:" + errRsp.message());

                        ToastUtils.showToast(context, getString(R.string.request_out_time), Toast.LENGTH_SHORT);
                        dismissDialog();
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // The publish transition runs on every close, including the one after a successful post.
        overridePendingTransition(R.anim.activity_publish_enter, R.anim.activity_publish_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 23 that were confirmed are handled; a cancelled picker
        // changes nothing.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            boolean isOri = Matisse.obtainOriginalState(data);
            Logger.info("isOri:" + isOri);
            List<String> photos = Matisse.obtainPathResult(data);
            // When the original option was chosen, the files are used without compression and
            // their sizes are read here on the UI thread.
            if (isOri) {
                for (String photo : photos) {
                    PreviewImg previewImg = new PreviewImg();
                    previewImg.setLocalPath(photo);
                    // Only the bounds are read, for the WIDTHXHEIGHT part of the upload key.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photo, options);
                    previewImg.setWidth(options.outWidth);
                    previewImg.setHeight(options.outHeight);
                    images.add(previewImg);
                }
                if (images.size() >= 9) {
                    removeAddFooter();
                }
                imageAdapter.notifyDataSetChanged();
                saveDraftImages();
            } else {
                // Otherwise the pictures are added later by the compression callbacks.
                compressImages(photos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                onBackPressed();
                break;
            case R.id.toolbar_right:
                String content = ed_publish_content.getText() + "";
                // With no pictures, text is required, and the post goes straight out with no token
                // request.
                if (images.size() < 1) {
                    if (StringUtils.isEmpty(content)) {
                        ToastUtils.showToast(context, R.string.topic_content_null, Toast.LENGTH_SHORT);
                        return;
                    }
                    submitPost(content);
                    return;
                }
                // Recounted on each tap. For example, three pictures where one got a URL earlier
                // give 2.
                needUploadCount = 0;
                for (PreviewImg previewImg : images) {
                    Logger.info("previewImg getURL:" + previewImg.getURL());
                    if (StringUtils.isEmpty(previewImg.getURL())) {
                        needUploadCount++;
                    }
                }
                Logger.info("needUploadCount:" + needUploadCount);

                // When all pictures already have URLs, the post is sent without fetching a token.
                if (needUploadCount == 0) {
                    submitPost(content);
                    return;
                }

                // The rest runs in a chain: token request, upload, message 0, then submitPost.
                fetchOssToken();
                break;
            default:
                break;
        }

    }

    /**
     * 保存草稿
     */
    private void saveDraftContent() {
        // Called from the watcher, so the draft follows every edit.
        String text = ed_publish_content.getText() + "";
        SettingsStore.getInstance().setProperty(draftContentKey, text);
    }

    private String loadDraftContent() {
        return SettingsStore.getInstance().getProperty(draftContentKey);
    }

    private void saveDraftImages() {
        // Stores local paths, sizes and any URLs, so a restored draft skips pictures that are
        // already uploaded.
        SettingsStore.getInstance().setProperty(draftImgsKey, JsonUtils.toJson(images));
    }

    private ArrayList<PreviewImg> loadDraftImages() {
        String imageString = SettingsStore.getInstance().getProperty(draftImgsKey);
        // initData treats a null result as an empty list.
        return JsonUtils.parseList(imageString, PreviewImg.class);
    }

    private void clearDraftImages() {
        // Clearing writes an empty string rather than removing the key.
        SettingsStore.getInstance().setProperty(draftImgsKey, "");
    }

    private void clearDraftContent() {
        SettingsStore.getInstance().setProperty(draftContentKey, "");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureEnabled(false);

        // Listeners are attached before initData loads the draft, and the grid needs its layout
        // manager before the adapter is set.
        setupToolbar();
        prepare();
        initData();
    }



}
