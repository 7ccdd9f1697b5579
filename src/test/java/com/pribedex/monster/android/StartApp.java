/*
 * Launches the app's main screen, waits until its feed list holds more than one item, lays the
 * whole window out at a fixed 1080 by 1920 pixels, and prints the activity's simple name followed
 * by the text AppRunner.texts collects from the view tree. Only when the configured graphics mode
 * is native does it then draw that laid-out window into a bitmap and write it out as a PNG.
 */
package com.pribedex.monster.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app from its launcher against the stand-in server, lets
 * the main screen load, prints the texts it shows and, where Robolectric's native graphics draw on
 * this machine (the pom's "start" profile turns them on for x86_64), saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner.startServer();
        final Activity main = AppRunner.launch();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_content);
        // The adapter is checked for null before it is counted, so the condition can be polled
        // before the list has an adapter at all.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        View root = main.getWindow().getDecorView();
        // Measuring and laying out explicitly gives every view a definite size, so the draw below
        // has bounds to paint into at the same 1080 by 1920 as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("==== " + main.getClass().getSimpleName() + " ====");
        System.out.print(AppRunner.texts(root));
        // The text dump above runs in every mode; only the image needs native graphics.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("no screenshot: Robolectric's native graphics don't run on this machine");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }
}
