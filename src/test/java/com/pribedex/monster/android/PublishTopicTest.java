/*
 * Exercises the topic publishing screen under Robolectric as the servicer, who opens it from
 * MainActivity, which setUp launches after logging in on each test's fresh server. Images come in
 * by answering the picker's result intent in pick(), and the grid adapter's data is read live
 * through images(). Posts are checked by refreshing main's feed and reading its first topic, and
 * uploads by downloading the returned URLs and comparing bytes with the picked files. Drafts are
 * checked by leaving the screen and opening it again from main, with the draft store in between.
 */
package com.pribedex.monster.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pribedex.monster.android.config.SettingsStore;
import com.pribedex.monster.android.model.PreviewImg;
import com.pribedex.monster.android.model.TopicInfo;
import com.pribedex.monster.android.util.PathUtils;
import com.pribedex.monster.android.view.activity.MainActivity;
import com.pribedex.monster.android.view.activity.PreviewImgActivity;
import com.pribedex.monster.android.view.activity.PublishTopicActivity;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Publishing a topic: PublishTopicActivity as a servicer opens it from the main screen. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen: on the default 320x470dp one, with the legacy graphics' tall text lines, the
// grid's third row (the add tile at 7 images) falls below the scroll view and is not laid out.
@Config(qualifiers = "w360dp-h640dp")
public class PublishTopicTest {

    /**
     * The servicer account can open the publish screen from the main toolbar.
     */
    private static final String SERVICER = "13800000000";

    /**
     * setUp assigns both fields, and every helper that opens or refreshes a screen goes through
     * main.
     */
    private Application app;
    private MainActivity main;

    /**
     * Each test gets a fresh server, so the feed's first topic after refreshFeed is the one just
     * posted.
     */
    @Rule
    public final TestRule server = AppRunner.freshServer();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Logging in before launching makes the main screen open with the session already present.
        AppRunner.login(SERVICER);
        main = (MainActivity) AppRunner.launch();
    }

    @Test
    public void textIsPostedFirstInFeedAndDraftCleared() {
        PublishTopicActivity publish = openPublish();
        // With empty content, the publish button only shows a toast and the screen stays open.
        publish.findViewById(R.id.toolbar_right).performClick();
        assertEquals("请输入话题内容", AppRunner.lastToast());
        assertFalse(publish.isFinishing());

        // The % and & show that the content is posted and returned unchanged.
        content(publish).setText("今天的拉花 100% 成功 & 开心");
        publish.findViewById(R.id.toolbar_right).performClick();
        waitFinished(publish);
        assertEquals("发布成功", AppRunner.lastToast());

        refreshFeed();
        TopicInfo first = feedTopic(0);
        assertEquals("今天的拉花 100% 成功 & 开心", first.getContent());
        // The draft was cleared: the screen opens empty again.
        PublishTopicActivity again = openPublish();
        assertEquals("", content(again).getText().toString());
        assertEquals(0, images(again).size());
    }

    @Test
    public void pickedImagesAreCompressedShownPreviewedAndRemoved() throws Exception {
        PublishTopicActivity publish = openPublish();
        // Without the storage permission the system is asked and the picker stays closed.
        addTile(publish).performClick();
        assertEquals("没有权限", AppRunner.lastToast());
        // The permission request appears as a started-for-result intent with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(publish).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Random pixels compress poorly, so a 2800×600 noisy JPEG exceeds 500 KB, as the next
        // assertion confirms.
        String big = writeImage("big.jpg", 2800, 600, true);
        assertTrue(new File(big).length() > 500 * 1024);
        // With no image picked yet, the picker is told to allow 9.
        assertEquals(9, pick(publish, false, big));
        // The compression runs behind the loading dialog, so the test waits for both the item and
        // the dialog to close.
        AppRunner.waitFor(() -> images(publish).size() == 1 && !loadingShown());
        // Over the 500 KB bound the picked file is replaced by a new one written into the compress dir.
        PreviewImg compressed = images(publish).get(0);
        assertTrue(compressed.getLocalPath().startsWith(PathUtils.getCompressDir()));
        assertNotEquals(big, compressed.getLocalPath());
        assertTrue(new File(compressed.getLocalPath()).isFile());
        assertTrue(new File(compressed.getLocalPath()).length() < new File(big).length());

        // With the original flag the picked file is used as it is.
        String original = writeImage("original.jpg", 1400, 300, true);
        pick(publish, true, original);
        AppRunner.waitFor(() -> images(publish).size() == 2);
        assertEquals(original, images(publish).get(1).getLocalPath());
        assertEquals(2, shownImageCells(publish).size());

        // AppRunner.tap sends touch events to the second cell, which opens the preview at position
        // 1 with the full image list.
        AppRunner.tap(shownImageCells(publish).get(1));
        Intent preview = shadowOf(publish).getNextStartedActivity();
        assertEquals(PreviewImgActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("param_imgs_currpos", -1));
        ArrayList<PreviewImg> shown = preview.getParcelableArrayListExtra("param_imgs");
        assertEquals(original, shown.get(1).getLocalPath());

        // Removing the compressed copy deletes its file; the picked original stays on disk.
        shownImageCells(publish).get(0).findViewById(R.id.btn_del).performClick();
        AppRunner.waitFor(() -> images(publish).size() == 1);
        // Only the compressed copy is deleted from disk, while the picked original stays.
        assertFalse(new File(compressed.getLocalPath()).exists());
        assertEquals(original, images(publish).get(0).getLocalPath());
        assertEquals(1, shownImageCells(publish).size());
        shownImageCells(publish).get(0).findViewById(R.id.btn_del).performClick();
        AppRunner.waitFor(() -> images(publish).isEmpty());
        assertTrue(new File(original).exists());
    }

    @Test
    public void atNineImagesTheAddTileGoesAndThePickerOffersOnlyTheRest() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishTopicActivity publish = openPublish();
        String[] seven = new String[7];
        for (int i = 0; i < seven.length; i++) {
            seven[i] = writeImage("p" + i + ".jpg", 40, 30, false);
        }
        // After seven images, the next pick may only add the remaining 2.
        pick(publish, true, seven);
        // Allowed is read before the result is delivered, giving 9 − 7 = 2.
        assertEquals(2, pick(publish, true, writeImage("p7.jpg", 40, 30, false), writeImage("p8.jpg", 40, 30, false)));
        AppRunner.waitFor(() -> images(publish).size() == 9);
        assertEquals(9, shownImageCells(publish).size());
        // At 9 images, the footer holds no tile, so addTile returns null.
        assertNull(addTile(publish));

        shownImageCells(publish).get(8).findViewById(R.id.btn_del).performClick();
        // Deleting one image brings the add tile back, and the next pick allows 9 − 8 = 1.
        AppRunner.waitFor(() -> addTile(publish) != null);
        assertEquals(8, images(publish).size());
        assertEquals(1, pick(publish, true, writeImage("p9.jpg", 40, 30, false)));
    }

    @Test
    public void imagesAreUploadedThenPostedWithTheirUrlsAndSizes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishTopicActivity publish = openPublish();
        content(publish).setText("两张图");
        String a = writeImage("a.jpg", 40, 30, false);
        String b = writeImage("b.jpg", 64, 48, false);
        pick(publish, false, a, b);
        // A width above 0 means the screen has read the image sizes, which the post's URLs
        // include.
        AppRunner.waitFor(() -> images(publish).size() == 2 && images(publish).get(1).getWidth() > 0
                && !loadingShown());

        publish.findViewById(R.id.toolbar_right).performClick();
        waitFinished(publish);

        refreshFeed();
        TopicInfo first = feedTopic(0);
        assertEquals("两张图", first.getContent());
        String[] urls = first.getImageUrls().split(",");
        assertEquals(2, urls.length);
        // The URL suffix holds the picked image's width and height, so a 40×30 file ends in
        // "_40X30.jpg".
        assertTrue(urls[0], urls[0].startsWith("http://img-cdn.example/avatar/") && urls[0].endsWith("_40X30.jpg"));
        assertTrue(urls[1], urls[1].endsWith("_64X48.jpg"));
        // Both were stored through OSS and the image host serves each picked file back as it is.
        assertArrayEquals(Files.readAllBytes(new File(a).toPath()), download(urls[0]));
        assertArrayEquals(Files.readAllBytes(new File(b).toPath()), download(urls[1]));
    }

    @Test
    public void failedTokenOrUploadKeepsDraftAndUploadedImagesAreNotSentAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishTopicActivity publish = openPublish();
        content(publish).setText("重试");
        String lost = writeImage("lost.jpg", 64, 48, false);
        pick(publish, false, writeImage("kept.jpg", 40, 30, false), lost);
        AppRunner.waitFor(() -> images(publish).size() == 2 && images(publish).get(1).getWidth() > 0
                && !loadingShown());
        // Deleting the file after it was picked makes its later upload fail while the first one
        // can succeed.
        assertTrue(new File(lost).delete());

        // No token: the network is down.
        StubServer.stop();
        // The server is restarted in finally, so the later steps have a server even if the wait
        // fails.
        try {
            publish.findViewById(R.id.toolbar_right).performClick();
            AppRunner.waitFor(() -> "网络不可用".equals(AppRunner.lastToast()));
        } finally {
            AppRunner.startServer();
        }
        assertFalse(publish.isFinishing());
        // Without a token nothing was uploaded, so the image still has no URL.
        assertNull(images(publish).get(0).getURL());

        // The fresh server knows no session: the token is refused and the screen is free again.
        publish.findViewById(R.id.toolbar_right).performClick();
        // awaitAnswers lets the refused token request finish before checking that the loading
        // dialog has closed.
        AppRunner.awaitAnswers();
        assertFalse(loadingShown());
        assertNull(images(publish).get(0).getURL());

        // Logged in again, one upload works and one fails.
        AppRunner.login(SERVICER);
        publish.findViewById(R.id.toolbar_right).performClick();
        // The first image uploads and the deleted one fails, and the screen stays open with its
        // images.
        AppRunner.waitFor(() -> "图片上传失败".equals(AppRunner.lastToast()));
        assertFalse(publish.isFinishing());
        String uploaded = images(publish).get(0).getURL();
        assertNotNull(uploaded);
        assertNull(images(publish).get(1).getURL());

        // The draft keeps the text, both images and the uploaded one's address.
        publish.findViewById(R.id.toolbar_left).performClick();
        PublishTopicActivity again = openPublish();
        assertEquals("重试", content(again).getText().toString());
        assertEquals(2, images(again).size());
        assertEquals(uploaded, images(again).get(0).getURL());

        // The lost image is swapped for a new one: only that one is uploaded, then the post goes.
        shownImageCells(again).get(1).findViewById(R.id.btn_del).performClick();
        pick(again, false, writeImage("new.jpg", 32, 24, false));
        AppRunner.waitFor(() -> images(again).size() == 2 && images(again).get(1).getWidth() > 0
                && !loadingShown());
        again.findViewById(R.id.toolbar_right).performClick();
        waitFinished(again);
        refreshFeed();
        String[] urls = feedTopic(0).getImageUrls().split(",");
        // The first URL is the one from before, which shows the image already uploaded was not
        // sent again.
        assertEquals(uploaded, urls[0]);
        assertTrue(urls[1], urls[1].endsWith("_32X24.jpg"));
    }

    @Test
    public void draftTextAndImagesComeBackWhenTheScreenOpensAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishTopicActivity publish = openPublish();
        content(publish).setText("还没写完");
        String path = writeImage("draft.jpg", 40, 30, false);
        // The original flag keeps the exact path, so the restored draft can be compared with it.
        pick(publish, true, path);
        AppRunner.waitFor(() -> images(publish).size() == 1);
        // Leaving through toolbar_left finishes the screen and saves text and images as the draft.
        publish.findViewById(R.id.toolbar_left).performClick();
        assertTrue(publish.isFinishing());

        PublishTopicActivity again = openPublish();
        assertEquals("还没写完", content(again).getText().toString());
        assertEquals(1, images(again).size());
        assertEquals(path, images(again).get(0).getLocalPath());
        assertEquals(1, shownImageCells(again).size());
    }

    @Test
    public void draftImagesThatDoNotParseOpenAnEmptyGrid() {
        PublishTopicActivity publish = openPublish();
        content(publish).setText("草稿文字");
        publish.findViewById(R.id.toolbar_left).performClick();
        // The images entry is overwritten with cut-off JSON after leaving, so the next open cannot
        // parse it but still restores the text.
        SettingsStore.getInstance().setProperty("draftImgs", "[{\"localPath\":\"/sdcard/a.jpg\",\"wid");

        PublishTopicActivity again = openPublish();
        assertEquals("草稿文字", content(again).getText().toString());
        assertEquals(0, images(again).size());
        assertNotNull(addTile(again));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The main screen's publish button. */
    private PublishTopicActivity openPublish() {
        // The main toolbar's right button opens the publish screen.
        main.findViewById(R.id.toolbar_right).performClick();
        PublishTopicActivity publish = AppRunner.next(main);
        // The always-true wait runs the work queued when the screen opens, such as restoring the
        // draft.
        AppRunner.waitFor(() -> true);
        return publish;
    }

    private void refreshFeed() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        // The current first topic is kept, so the wait can tell when the refreshed list has
        // replaced it.
        final TopicInfo before = feedTopic(0);
        // The refresh listener stored in "mListener" is called directly, as a pull-to-refresh
        // gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The wait compares object identity, so it passes as soon as a different TopicInfo
        // instance sits at position 0.
        AppRunner.waitFor(() -> feedTopic(0) != before);
    }

    private TopicInfo feedTopic(int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_content);
        // The feed's adapter data is read directly; an empty feed throws
        // IndexOutOfBoundsException.
        return (TopicInfo) ((BaseQuickAdapter) list.getAdapter()).getData().get(position);
    }

    /**
     * Opens the picker through the add tile and answers it as the picker does; returns how many
     * images the picker was told to allow.
     */
    private int pick(PublishTopicActivity publish, boolean original, String... paths) {
        // The add tile must be shown, or the click throws NullPointerException.
        addTile(publish).performClick();
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), request.intent.getComponent().getClassName());
        // maxSelectable is read from the picker's shared SelectionSpec after the click sets it and
        // before the result arrives.
        int allowed = SelectionSpec.getInstance().maxSelectable;
        Intent result = new Intent();
        // The extras carry the selected paths and the original flag under the picker's own keys.
        result.putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(paths)));
        result.putExtra(MatisseActivity.EXTRA_RESULT_ORIGINAL_ENABLE, original);
        // receiveResult delivers the result to the screen's onActivityResult, as the picker's
        // return would.
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, result);
        AppRunner.waitFor(() -> true);
        return allowed;
    }

    private static EditText content(Activity publish) {
        return (EditText) publish.findViewById(R.id.ed_publish_content);
    }

    @SuppressWarnings("unchecked")
    private static List<PreviewImg> images(Activity publish) {
        RecyclerView grid = (RecyclerView) publish.findViewById(R.id.recyclerView_upload);
        // This is the adapter's live data list, so callers see changes without calling again.
        return ((BaseQuickAdapter) grid.getAdapter()).getData();
    }

    /** The shown image cells of the grid, in order. */
    private static List<View> shownImageCells(Activity publish) {
        RecyclerView grid = (RecyclerView) publish.findViewById(R.id.recyclerView_upload);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Only children with an image view count, which leaves out the footer; cells that are
            // not laid out are also not counted.
            if (child.findViewById(R.id.img_grid_item) != null) {
                cells.add(child);
            }
        }
        return cells;
    }

    /** The shown add tile (the grid's footer cell), or null. */
    private static View addTile(Activity publish) {
        RecyclerView grid = (RecyclerView) publish.findViewById(R.id.recyclerView_upload);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // The footer is found by view type, and its first child is the add tile, or null when
            // the footer is empty.
            if (grid.getChildViewHolder(child).getItemViewType() == BaseQuickAdapter.FOOTER_VIEW) {
                ViewGroup footer = (ViewGroup) child;
                return footer.getChildCount() > 0 ? footer.getChildAt(0) : null;
            }
        }
        return null;
    }

    /** The loading dialog of compression or upload is still up. */
    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a ProgressDialog that is still showing counts as loading.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void waitFinished(Activity activity) {
        AppRunner.waitFor(activity::isFinishing);
    }

    /** Writes a JPEG under the app's files dir: noisy ones are large, plain ones small. */
    private String writeImage(String name, int width, int height, boolean noisy) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The seed is the name's hash, so the same name always produces the same pixels.
        Random random = new Random(name.hashCode());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Noisy images get a random 24-bit colour per pixel, and plain ones a single
                // colour that compresses to a small file.
                image.setRGB(x, y, noisy ? random.nextInt(0x1000000) : 0x3366CC);
            }
        }
        File file = new File(app.getFilesDir(), name);
        // ImageIO.write returns false when no JPEG writer is found, which fails the test here.
        assertTrue(ImageIO.write(image, "jpg", file));
        return file.getAbsolutePath();
    }

    /** Fetches an image address (plain http, through the JVM's proxy setting to the stand-in). */
    private static byte[] download(String url) throws IOException {
        // The connection is plain HttpURLConnection, so it takes the JVM's proxy settings.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The bytes are read in 8 KB chunks until the stream ends, and disconnect in finally
            // closes the connection even on failure.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
