/*
 * Opens the launcher screen against the backend and walks its visible view tree, printing each
 * non-empty text. It then draws the whole window into a PNG file.
 */
package com.dortatec.dortatec.dortatec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not a test; run with `mvn -q test -Dtest=Start`): the backend replacement, then the launcher
 * as Android starts it; prints what the screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("Servidor: " + server.getBaseUrl());
        loginActivity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // setup() has already laid out the decor view, so its size sets the bitmap size. In the
        // 360dp-wide xhdpi configuration (2 pixels per dp) the width is 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Captura: target/start.png");
    }

    /**
     * Walks the tree depth first. An invisible or gone view returns before its children are
     * visited, so a hidden container hides its whole subtree. Buttons and edit texts are
     * TextViews, so they print too, under their own class names.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
