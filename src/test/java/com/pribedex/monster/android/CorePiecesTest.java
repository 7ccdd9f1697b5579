/*
 * Runs each shared building block on its own under Robolectric. A JPEG written to the app cache is
 * loaded by Glide into an ImageView. An ApiCallback subclass records which of its four hooks each
 * Retrofit result reaches. ResponseHandler gets Gson-parsed envelopes, and CropImgActivity is
 * started through CropBuilder and driven by its crop button. writeImage makes real image files on
 * disk, and envelope turns a JSON string into the Response that ResponseHandler takes.
 */
package com.pribedex.monster.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribedex.monster.android.crop.CropBuilder;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.image.GlideRequests;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.util.FileUtils;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.view.activity.CropImgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The shared pieces the screens rest on: Glide through the project's own module, ApiCallback's
 * outcomes, ResponseHandler's envelope rules and CropImgActivity's output.
 */
@RunWith(RobolectricTestRunner.class)
public class CorePiecesTest {

    /**
     * Writes a black image of the given size as a JPEG into the application's cache directory, so
     * the code under test reads a real file from disk.
     */
    private static File writeImage(String name, int width, int height) throws IOException {
        // TYPE_INT_RGB has no alpha channel, which is what the RGB_565 expectation in the Glide
        // test depends on.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void glideLoadsLocalFileThroughGlideRequestsWithModuleDefaults() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = writeImage("glide.jpg", 40, 30);
        final ImageView view = new ImageView(activity);
        // A fixed 40 x 30 layout size lets Glide learn its target size from the layout params,
        // without waiting for the view to be measured.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
        GlideRequests requests = GlideApp.with(activity);
        requests.load(file).into(view);
        // Glide decodes off the main thread, so the test waits for the drawable to appear instead
        // of asserting right after into().
        AppRunner.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        // AppGlideModule's default options prefer RGB_565 for an image without alpha.
        assertEquals(Bitmap.Config.RGB_565, ((BitmapDrawable) view.getDrawable()).getBitmap().getConfig());
    }

    @Test
    public void apiCallbackSplitsOutcomesAndEndsItsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        Dialog dialog = new Dialog(activity);
        dialog.show();
        // Each hook appends a tag to seen, so the final list shows which hook each of the four
        // calls below reached, in call order.
        ApiCallback<BaseModel> callback = new ApiCallback<BaseModel>(activity, dialog, "") {
            @Override
            public void onResponse(Response<BaseModel> response) {
                seen.add("response");
            }

            @Override
            public void onServerError(Response<?> response) {
                seen.add("server " + response.code());
            }

            @Override
            public void onNetworkError(IOException e) {
                seen.add("network");
            }

            @Override
            public void onUnexpectedError(Throwable t) {
                seen.add("unexpected");
            }
        };
        // The Call argument is null throughout, so the outcome depends only on the Response or
        // Throwable. A 2xx success reaches onResponse(Response), and the dialog passed in is
        // dismissed.
        callback.onResponse(null, Response.success(new BaseModel()));
        assertFalse(dialog.isShowing());
        // A 500 with a body goes to onServerError, and the hook folds its code into "server 500".
        callback.onResponse(null, Response.<BaseModel>error(500, ResponseBody.create(MediaType.parse("text/plain"), "x")));
        // An IOException counts as a network failure, while the runtime exception on the next line
        // reaches onUnexpectedError.
        callback.onFailure(null, new IOException("down"));
        callback.onFailure(null, new IllegalStateException("bad json"));
        assertEquals("[response, server 500, network, unexpected]", seen.toString());
    }

    /**
     * Parses with a plain Gson instance and wraps the result as a successful Retrofit Response, so
     * ResponseHandler sees only the envelope fields given, code and msg.
     */
    private static Response<BaseModel> envelope(String json) {
        return Response.success(new com.google.gson.Gson().fromJson(json, BaseModel.class));
    }

    @Test
    public void imageSizeAndFileCopyGiveTheirDefaultsForInputTheyCannotUse() throws IOException {
        // No '.' after the last '_': the default size.
        assertArrayEquals(new int[]{1280, 720}, ImageUtils.parseImageSize("http://img.app.example/avatar/photo_1"));
        // Here the token between the last '_' and the '.' gives width and height: 640 and 480.
        assertArrayEquals(new int[]{640, 480}, ImageUtils.parseImageSize("http://img.app.example/avatar/a_640X480.jpg"));
        // A target that can't be made (its folder is a file): -1.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.txt");
        java.nio.file.Files.write(source.toPath(), new byte[]{1, 2, 3});
        // source is a regular file, so source/target.txt has a file where its folder should be.
        // copyFile reports this as -1 rather than throwing.
        assertEquals(-1, FileUtils.copyFile(source.getPath(), new File(source, "target.txt").getPath()));
    }

    @Test
    public void responseHandlerReadsTheEnvelope() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Code "0" is success: true, and no toast.
        assertTrue(ResponseHandler.handleResponse(activity, envelope("{\"code\":\"0\",\"msg\":\"ok\"}")));
        assertNull(AppRunner.lastToast());

        // Any other code returns false and toasts the envelope's msg.
        assertFalse(ResponseHandler.handleResponse(activity, envelope("{\"code\":\"2\",\"msg\":\"参数错误\"}")));
        assertEquals("参数错误", AppRunner.lastToast());

        // Clears the recorded toasts, so the assertNull below checks only the silent call.
        org.robolectric.shadows.ShadowToast.reset();
        assertFalse(ResponseHandler.handleResponseSilently(activity, envelope("{\"code\":\"2\",\"msg\":\"参数错误\"}")));
        assertNull(AppRunner.lastToast());

        // An invalid session asks the main screen to log out.
        assertFalse(ResponseHandler.handleResponse(activity, envelope("{\"code\":\"-1\",\"msg\":\"请登录\"}")));
        // Code "-1" also returns false and sends the logout broadcast from the application. The
        // last broadcast is read because earlier ones stay recorded.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("pribedex_action_userinfo_logout", last.getAction());
        assertTrue(last.getBooleanExtra("param_winkled", false));

        // A successful Response with a null body gives false rather than an exception.
        assertFalse(ResponseHandler.handleResponse(activity, Response.<BaseModel>success(null)));
    }

    @Test
    public void cropImgActivityCutsToTheRatioAndTheMaxSize() throws IOException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A 1200 x 800 source: a 1:1 crop of it is at most 800 x 800, so the 500 x 500 in the
        // result comes from the size limit.
        File input = writeImage("crop-in.jpg", 1200, 800);
        File output = new File(caller.getCacheDir(), "crop-out.jpg");
        CropBuilder.of(Uri.fromFile(input), Uri.fromFile(output))
                .withAspectRatio(1.0f, 1.0f)
                .withMaxResultSize(500, 500)
                .withTargetActivity(CropImgActivity.class)
                .start(caller);
        // Under Robolectric, start only records the intent. CropImgActivity is built from that
        // intent so the input, output, ratio and limit extras reach it.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class, started).setup().get();
        crop.findViewById(R.id.btn_crop).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The output Uri comes back through CropBuilder.getOutput, and the ImageWidth and
        // ImageHeight extras carry the written size.
        assertEquals(Uri.fromFile(output), CropBuilder.getOutput(result));
        assertEquals(500, result.getIntExtra("com.pribedex.monster.android.ImageWidth", 0));
        assertEquals(500, result.getIntExtra("com.pribedex.monster.android.ImageHeight", 0));
        assertTrue(output.length() > 0);
    }
}
