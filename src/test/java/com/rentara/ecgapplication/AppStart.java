/*
 * Builds the login screen under Robolectric with native graphics, against the server from
 * TestSupport, and reads it in two ways: collectTexts walks the activity's view tree, and any
 * dialog still showing is walked and drawn from its own window. The texts are printed first. The
 * activity is then drawn into a bitmap, with the dialog dimmed and centred on top, and saved as a
 * PNG before the two text checks run.
 */
package com.rentara.ecgapplication;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentara.ecgapplication.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the application and its launcher, prints the texts on the screen and writes a
 * picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Null when no dialog has been shown. A dialog has its own window, so its views are not
        // under the activity's decor view and must be gathered apart.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        View screen = activity.getWindow().getDecorView();
        collectTexts(screen, texts);
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        for (String text : texts) {
            System.out.println("screen: " + text);
        }
        // At xhdpi one dp is two pixels, so the qualifier's 360x640 dp screen gives a bitmap of
        // about 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Black at alpha 120 of 255 darkens the drawn screen by a little under half before the
            // dialog goes on top.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            // Centres the dialog: a 600-pixel-wide dialog on a 720-pixel screen is shifted right
            // by (720 - 600) / 2 = 60.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        // Compared with the resolved resource strings, so the checks follow whatever language the
        // resources give.
        assertTrue(texts.contains(activity.getString(R.string.login)));
        assertTrue(texts.contains(activity.getString(R.string.string_privacy_hint_title)));
    }

    /**
     * Pre-order walk: a view that is not VISIBLE is skipped together with all its children. An
     * empty text falls back to the hint, and a view with neither adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
