/*
 * Drives one test that lays out the home screen and renders it to a PNG with Java2D. start loads
 * the shared font, then walks the decor tree with fit twice, widths first and heights second,
 * letting layout run after each pass so the height pass breaks lines against the widths the first
 * pass produced. paint then walks the same tree and hands backgrounds and image content to fill
 * and text to text. fit's height pass and text both break lines through lines, with metrics for
 * the same font and size, so the room reserved for a text matches the lines drawn in it.
 */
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
 * Starts the app as its host does: the stand-in server (AppTestCase), then MainActivity under
 * Robolectric; agrees to the privacy dialog, waits for the home feed and writes the screen to
 * target/main-screen.png. Its name matches no test pattern, so only -Dtest=Start runs it.
 * Robolectric's native graphics have no linux-arm64 build and its legacy ones draw no text and
 * measure a character as one pixel, so the laid-out views are painted here with Java2D in the CJK
 * font Robolectric ships, after giving text views room for their text in it. Bitmaps that Glide
 * drew on a Canvas have no pixels here and show as grey boxes.
 */
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start extends AppTestCase {
    /**
     * A 1x1 image's graphics, used only to get FontMetrics for a font and size; fit and text
     * measure through it and never draw on it.
     */
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    /**
     * Set in start before fit or paint run; fit, text and lines all derive sized fonts from it, so
     * calling them earlier fails on null.
     */
    private static Font font;

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Agreeing on the privacy dialog lets the home screen go on to load; the dialog must
        // already be showing after the idle above.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        RecyclerView feed = activity.findViewById(R.id.rv_home);
        // More than three feed items means the first page has arrived; the three seconds after it
        // let posted work settle before anything is measured.
        waitFor(() -> feed.getAdapter().getItemCount() > 3);
        idleFor(3000);
        try (InputStream in = ClassLoader.getSystemResourceAsStream("fonts/NotoSansCJK-Regular.ttc")) {
            // A .ttc holds several faces and the first is taken; created fonts have size 1, so
            // each view resizes it with deriveFont.
            font = Font.createFonts(in)[0];
        }
        View decor = activity.getWindow().getDecorView();
        // Widths first, then a layout pass, so the height pass breaks lines against final widths;
        // reversing the passes would measure line counts against stale widths.
        fit(decor, true);
        idleFor(100);
        fit(decor, false);
        idleFor(100);
        // The image matches the decor view's laid-out size in pixels; it is filled white first
        // because views without a drawable background leave it untouched.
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

    /** Sets the minimum width (first pass) or height of each text view that wraps its content. */
    private static void fit(View view, boolean width) {
        // Views without layout params, such as the decor root, get no minimum, but their children
        // are still visited below.
        if (view instanceof TextView && view.getLayoutParams() != null) {
            TextView text = (TextView) view;
            // getTextSize is in pixels, so one font unit maps to one image pixel.
            FontMetrics metrics = MEASURE.getFontMetrics(font.deriveFont(text.getTextSize()));
            if (width && text.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int max = 0;
                // Each paragraph is measured unbroken and the widest sets the minimum, so a
                // wrap_content view grows to hold its longest paragraph on one line.
                for (String paragraph : text.getText().toString().split("\n")) {
                    max = Math.max(max, metrics.stringWidth(paragraph));
                }
                // Compound paddings include any compound drawables and their gaps, leaving a text
                // area exactly max wide.
                text.setMinWidth(max + text.getCompoundPaddingLeft() + text.getCompoundPaddingRight());
            } else if (!width && text.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Example: three lines at a metrics height of 40 with paddings of 10 and 10 give a
                // minimum of 140.
                text.setMinHeight(lines(text, metrics).size() * metrics.getHeight()
                        + text.getCompoundPaddingTop() + text.getCompoundPaddingBottom());
            }
        }
        // Recurses into every child whether or not this view was a TextView, passing the same flag
        // so one call covers one whole pass.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fit(((ViewGroup) view).getChildAt(i), width);
        }
    }

    /** Paints a view, then its children, clipped to the view. */
    private static void paint(View view, Graphics2D parent) {
        // A hidden or empty view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // Drawing on a copy keeps this view's translation and clip from leaking to its siblings;
        // the copy is disposed at the end.
        Graphics2D g = (Graphics2D) parent.create();
        g.translate(view.getLeft() + view.getTranslationX(), view.getTop() + view.getTranslationY());
        g.clipRect(0, 0, view.getWidth(), view.getHeight());
        // Background, then the view's own content, then its children, so children land on top.
        fill(view.getBackground(), g, 0, 0, view.getWidth(), view.getHeight());
        if (view instanceof ImageView) {
            // Image content is stretched to fill the area inside the padding; scale type is not
            // consulted.
            fill(((ImageView) view).getDrawable(), g, view.getPaddingLeft(), view.getPaddingTop(),
                    view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                    view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
        } else if (view instanceof TextView) {
            text((TextView) view, g);
        }
        // Scroll offsets move only the children, so a scrolled list shifts its rows while its own
        // background stays put.
        g.translate(-view.getScrollX(), -view.getScrollY());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            paint(((ViewGroup) view).getChildAt(i), g);
        }
        g.dispose();
    }

    private static void fill(Drawable drawable, Graphics2D g, int x, int y, int w, int h) {
        // State-list and other containers are resolved to the drawable for their current state,
        // one level deep.
        drawable = drawable instanceof DrawableContainer ? drawable.getCurrent() : drawable;
        if (drawable instanceof ColorDrawable) {
            // The true flag keeps the alpha byte of the ARGB int.
            g.setColor(new Color(((ColorDrawable) drawable).getColor(), true));
        } else if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            g.setColor(new Color(((GradientDrawable) drawable).getColor().getDefaultColor(), true));
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
            // All-zero pixels show as a light grey box; otherwise the bitmap is scaled into the
            // rectangle and the shared fill below is skipped.
            if (java.util.Arrays.stream(pixels).anyMatch(p -> p != 0)) {
                g.drawImage(image, x, y, w, h, null);
                return;
            }
            g.setColor(Color.LIGHT_GRAY);
        } else {
            // Any other drawable type draws nothing.
            return;
        }
        g.fillRect(x, y, w, h);
    }

    /** Draws the text in lines that fit the view, placed by its gravity. */
    private static void text(TextView view, Graphics2D g) {
        FontMetrics metrics = MEASURE.getFontMetrics(font.deriveFont(view.getTextSize()));
        g.setFont(metrics.getFont());
        g.setColor(new Color(view.getCurrentTextColor(), true));
        List<String> lines = lines(view, metrics);
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        // Spare vertical room; it goes negative when the text overflows, which shifts centred text
        // upward.
        int space = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom() - lines.size() * metrics.getHeight();
        int vertical = view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        // The first baseline sits one ascent below the top padding. Example: 40 pixels of spare
        // room with centre gravity lowers it by 20.
        int y = view.getCompoundPaddingTop() + metrics.getAscent()
                + (vertical == Gravity.CENTER_VERTICAL ? space / 2 : vertical == Gravity.BOTTOM ? space : 0);
        for (String line : lines) {
            int rest = width - metrics.stringWidth(line);
            // Only centre or right gravity moves a line; left, start and fill all begin at the
            // left padding. Example: a 200-pixel area and a 120-pixel centred line give x = left
            // padding + 40.
            int x = view.getCompoundPaddingLeft() + (horizontal == Gravity.CENTER_HORIZONTAL ? rest / 2 : horizontal == Gravity.RIGHT ? rest : 0);
            g.drawString(line, x, y);
            y += metrics.getHeight();
        }
    }

    /** The text broken into lines as wide as the view. */
    private static List<String> lines(TextView view, FontMetrics metrics) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        List<String> lines = new ArrayList<>();
        // Empty text gives no lines rather than one blank line. Java's split drops trailing empty
        // pieces, so a final newline adds no line, while blank lines between paragraphs stay.
        for (String paragraph : view.length() == 0 ? new String[0] : view.getText().toString().split("\n")) {
            StringBuilder line = new StringBuilder();
            for (char c : paragraph.toCharArray()) {
                // Greedy break by character: one that would push the line past the width starts a
                // new line. The non-empty check lets a character wider than the area sit alone
                // instead of looping. Example: width 100 and characters 30 wide give lines of
                // three.
                if (line.length() > 0 && metrics.stringWidth(line.toString() + c) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            // The last piece is always added, so each paragraph yields at least one line.
            lines.add(line.toString());
        }
        return lines;
    }
}
