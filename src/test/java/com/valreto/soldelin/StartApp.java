package com.valreto.soldelin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.soldelin.sdm.AppTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (README): starts the stand-in servers and the app's launcher activity as
 * Android does, saves the first screen to target/start.png and prints its visible text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity shown = launch(MTNMainActivity.class);
        final View screen = shown.getWindow().getDecorView();
        waitUntil("the first screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !visibleTexts(screen).isEmpty();
            }
        });
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (target/start.png)");
        for (String text : visibleTexts(screen))
            System.out.println("  " + text);
    }
}
