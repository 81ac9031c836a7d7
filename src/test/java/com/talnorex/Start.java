package com.talnorex;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Starts the app as its host does: the stand-in server (set up by AppTestCase), then MainActivity
 * under Robolectric; agrees to the privacy dialog, waits for the home feed and writes a picture of
 * the screen to target/main-screen.png. Run it with
 * {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}; the normal test run
 * leaves it out (its name matches no test pattern).
 * <p>
 * Robolectric's native graphics have no build for linux on arm64, and its legacy graphics draw no
 * text and measure a character as one pixel wide, so the picture is painted here from the laid-out
 * views with Java2D: backgrounds, images and text, in the Noto CJK font that Robolectric ships.
 * Text views are first given room for their text in that font and laid out again. Images that Glide
 * transformed on a Canvas (avatars, banner, menu icons) have no pixels there and show as grey boxes.
 */
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start extends AppTestCase {
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    private static Font font;

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        RecyclerView feed = activity.findViewById(R.id.rv_home);
        waitFor(() -> feed.getAdapter().getItemCount() > 3);
        idleFor(3000);

        try (InputStream in = ClassLoader.getSystemResourceAsStream("fonts/NotoSansCJK-Regular.ttc")) {
            font = Font.createFonts(in)[0];
        }
        View decor = activity.getWindow().getDecorView();
        fit(decor, true);
        idleFor(100);
        fit(decor, false);
        idleFor(100);
        BufferedImage image = new BufferedImage(decor.getWidth(), decor.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        paint(decor, g);
        File file = new File("target/main-screen.png");
        ImageIO.write(image, "png", file);
        System.out.println("Screen written to " + file.getAbsolutePath());
    }

    /** Gives each text view that wraps its content room for its text: first the width, then the height. */
    private static void fit(View view, boolean width) {
        if (view instanceof TextView && view.getLayoutParams() != null) {
            TextView text = (TextView) view;
            FontMetrics metrics = metrics(text);
            if (width && text.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int max = 0;
                for (String paragraph : text.getText().toString().split("\n")) {
                    max = Math.max(max, metrics.stringWidth(paragraph));
                }
                text.setMinWidth(max + text.getCompoundPaddingLeft() + text.getCompoundPaddingRight());
            } else if (!width && text.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                text.setMinHeight(lines(text, metrics).size() * metrics.getHeight()
                        + text.getCompoundPaddingTop() + text.getCompoundPaddingBottom());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fit(((ViewGroup) view).getChildAt(i), width);
            }
        }
    }

    /** Paints a view, then its children, clipped to the view. */
    private static void paint(View view, Graphics2D parent) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Graphics2D g = (Graphics2D) parent.create();
        g.translate(view.getLeft() + view.getTranslationX(), view.getTop() + view.getTranslationY());
        g.clipRect(0, 0, view.getWidth(), view.getHeight());
        fill(view.getBackground(), g, 0, 0, view.getWidth(), view.getHeight());
        if (view instanceof ImageView) {
            fill(((ImageView) view).getDrawable(), g, view.getPaddingLeft(), view.getPaddingTop(),
                    view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                    view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
        }
        if (view instanceof TextView) {
            text((TextView) view, g);
        }
        if (view instanceof ViewGroup) {
            g.translate(-view.getScrollX(), -view.getScrollY());
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                paint(((ViewGroup) view).getChildAt(i), g);
            }
        }
        g.dispose();
    }

    private static void fill(Drawable drawable, Graphics2D g, int x, int y, int w, int h) {
        if (drawable instanceof DrawableContainer) {
            drawable = drawable.getCurrent();
        }
        if (drawable instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) drawable).getColor(), true));
            g.fillRect(x, y, w, h);
        } else if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            g.setColor(new Color(((GradientDrawable) drawable).getColor().getDefaultColor(), true));
            g.fillRect(x, y, w, h);
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
            boolean blank = true;
            for (int pixel : pixels) {
                blank &= pixel == 0;
            }
            if (blank) {
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(x, y, w, h);
            } else {
                g.drawImage(image, x, y, w, h, null);
            }
        }
    }

    /** Draws the text in lines that fit the view, placed by its gravity. */
    private static void text(TextView view, Graphics2D g) {
        FontMetrics metrics = metrics(view);
        g.setFont(metrics.getFont());
        g.setColor(new Color(view.getCurrentTextColor(), true));
        List<String> lines = lines(view, metrics);
        int left = view.getCompoundPaddingLeft();
        int width = view.getWidth() - left - view.getCompoundPaddingRight();
        int box = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        int vertical = view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        int y = view.getCompoundPaddingTop() + (vertical == Gravity.CENTER_VERTICAL ? (box - lines.size() * metrics.getHeight()) / 2
                : vertical == Gravity.BOTTOM ? box - lines.size() * metrics.getHeight() : 0);
        for (String line : lines) {
            int space = width - metrics.stringWidth(line);
            int x = left + (horizontal == Gravity.CENTER_HORIZONTAL ? space / 2 : horizontal == Gravity.RIGHT ? space : 0);
            g.drawString(line, x, y + metrics.getAscent());
            y += metrics.getHeight();
        }
    }

    private static FontMetrics metrics(TextView view) {
        return MEASURE.getFontMetrics(font.deriveFont(view.getTextSize()));
    }

    /** The text broken into lines as wide as the view. */
    private static List<String> lines(TextView view, FontMetrics metrics) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        List<String> lines = new ArrayList<>();
        if (view.length() == 0) {
            return lines;
        }
        for (String paragraph : view.getText().toString().split("\n")) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < paragraph.length(); i++) {
                if (line.length() > 0 && metrics.stringWidth(line.toString() + paragraph.charAt(i)) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(paragraph.charAt(i));
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
