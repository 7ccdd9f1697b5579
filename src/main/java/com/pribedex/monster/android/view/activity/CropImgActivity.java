/*
 * The input is decoded once in onCreate and shown. The button runs the crop, the scaling, the
 * write and the result in onClick, then always finishes. Extras are read by their full names:
 * InputUri and OutputUri at start, AspectRatioX/Y and MaxSizeX/Y on the click; a ratio or size of
 * 0 or absent means no limit. Any IOException or RuntimeException, including a source that failed
 * to decode, ends as RESULT_CANCELED.
 */
package com.pribedex.monster.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pribedex.monster.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image of CropBuilder's input URI to its aspect ratio (centred), scales it down to the
 * max size, writes it as JPEG to the output URI and returns that URI with the image's width and
 * height. A failure returns RESULT_CANCELED.
 */
public class CropImgActivity extends BaseActivity implements View.OnClickListener {

    private Uri inputUri;
    private Uri outputUri;
    private Bitmap source;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_img;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputUri = getIntent().getParcelableExtra("com.pribedex.monster.android.InputUri");
        outputUri = getIntent().getParcelableExtra("com.pribedex.monster.android.OutputUri");
        // Decoded once here: shown, then cropped on the button.
        try {
            InputStream in = getContentResolver().openInputStream(inputUri);
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failed open leaves source null, so the click then lands in the catch and cancels.
            source = null;
        }
        ((ImageView) findViewById(R.id.img_crop)).setImageBitmap(source);
        findViewById(R.id.btn_crop).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        try {
            float ratioX = intent.getFloatExtra("com.pribedex.monster.android.AspectRatioX", 0);
            float ratioY = intent.getFloatExtra("com.pribedex.monster.android.AspectRatioY", 0);
            int width = source.getWidth();
            int height = source.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                // The largest centred rectangle of the wanted ratio.
                if (width * ratioY > height * ratioX) {
                    width = Math.round(height * ratioX / ratioY);
                } else {
                    height = Math.round(width * ratioY / ratioX);
                }
            }
            // Centred offsets: in the example, (1000 - 500) / 2 = 250 from the left and 0 from the
            // top.
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            int maxWidth = intent.getIntExtra("com.pribedex.monster.android.MaxSizeX", 0);
            int maxHeight = intent.getIntExtra("com.pribedex.monster.android.MaxSizeY", 0);
            float scale = 1f;
            // The width limit is applied first, and the height check then uses the already scaled
            // height, so the smaller factor wins. Example: 500x500 with max 400x300 gives 0.8,
            // then 400 > 300 gives 0.6 and a 300x300 result.
            if (maxWidth > 0 && width > maxWidth) {
                scale = (float) maxWidth / width;
            }
            if (maxHeight > 0 && height * scale > maxHeight) {
                scale = (float) maxHeight / height;
            }
            // Never scales up: a smaller image keeps scale 1 and its own size.
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
            }
            OutputStream out = getContentResolver().openOutputStream(outputUri);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Intent result = new Intent();
            result.putExtra("com.pribedex.monster.android.OutputUri", outputUri);
            // The sizes sent back are those of the written bitmap, after any scaling.
            result.putExtra("com.pribedex.monster.android.ImageWidth", cropped.getWidth());
            result.putExtra("com.pribedex.monster.android.ImageHeight", cropped.getHeight());
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
