package com.valrebex.android.tv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part of a launcher. It starts the API stand-in on a free loopback port, points the
 * app at it, starts the app (VimeoTv, then HomePage from the launcher intent), waits for the rows, prints
 * the visible views of the home screen and writes a screenshot to target/home.png.
 * Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends HomeTestCase {

    @Test
    public void start() throws Exception {
        View screen = startHome().getWindow().getDecorView();
        StringBuilder text = new StringBuilder("Home screen, served by " + service.url + ":\n");
        print(screen, "", text);
        System.out.println(text);

        // NATIVE graphics mode makes draw produce real pixels. The decor view must be laid out
        // with a non-zero size, or createBitmap throws.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so target must exist, as it does under
        // Maven.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /** Each visible text and picture, indented by its depth in the view tree. */
    private static void print(View view, String indent, StringBuilder out) {
        // A hidden view hides its whole subtree, which is skipped.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Non-empty text is quoted, an image with a drawable shows its size, and any other group
        // shows its class name. Other views print nothing, but their children are still walked.
        String shown = view instanceof TextView && ((TextView) view).getText().length() > 0 ? "\"" + ((TextView) view).getText() + "\""
                : view instanceof ImageView && ((ImageView) view).getDrawable() != null ? "[picture " + view.getWidth() + "x" + view.getHeight() + "]"
                : view instanceof ViewGroup ? view.getClass().getSimpleName() : null;
        if (shown != null)
            out.append(indent).append(shown).append(view.isFocused() ? " (focused)\n" : "\n");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
    }
}
