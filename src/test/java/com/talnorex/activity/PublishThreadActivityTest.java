/*
 * Covers composing a thread: text plus photos from the album, published to the main category and
 * category that the screen was opened with. The album screen is bypassed: tests call the picker
 * library's static result listener directly, with LocalMedia entries pointing at small PNG files
 * in the cache dir. After publishing, the post's photos are read back from the store and compared
 * byte for byte with the files still in the grid. Two more cases check that an empty text is
 * refused and that a server refusal hides the loading image and keeps the screen open.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talnorex.AppTestCase;
import com.talnorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import server.Store;

public class PublishThreadActivityTest extends AppTestCase {

    private static PublishThreadActivity open(Intent intent) {
        PublishThreadActivity activity = Robolectric.buildActivity(PublishThreadActivity.class, intent).setup().get();
        idleFor(100);
        return activity;
    }

    /** A view of a popup window that the activity shows. */
    private static View inPopup(Activity activity, int id) {
        // The source chooser is a popup window attached to the window manager, not to the
        // activity's content, so its views are found by scanning every root view there.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            if (root.findViewById(id) != null) return root.findViewById(id);
        }
        throw new AssertionError("no popup view");
    }

    /** A small PNG of one colour in the cache dir, picked as the album would hand it back. */
    private static LocalMedia photo(Activity activity, String name, int rgb) throws Exception {
        // Only pixel (0,0) takes the colour, and that one pixel is enough to make the three files'
        // bytes differ so the upload check can tell them apart.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, rgb);
        File file = new File(activity.getCacheDir(), name);
        ImageIO.write(img, "png", file);
        LocalMedia media = new LocalMedia();
        // Path and compress path name the same file, marked as compressed, so whichever path the
        // screen uploads holds these bytes.
        media.setPath(file.getPath());
        media.setCompressPath(file.getPath());
        media.setCompressed(true);
        return media;
    }

    private static String bytes(String path) throws Exception {
        // ISO-8859-1 maps each byte to one char, so equal strings mean equal file contents.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void publishesTextAndPhotosAndShowsInTopicList() throws Exception {
        signIn("13900000001");
        // Starting from the topic screen gives the publish intent its categories and lets the
        // topic list be checked for the new thread afterwards.
        TopicDetailsActivity topics = TopicDetailsActivityTest.open("行政", "行政复议");
        topics.findViewById(R.id.iv_search).performClick();
        PublishThreadActivity activity = open(shadowOf(topics).getNextStartedActivity());
        RecyclerView grid = activity.findViewById(R.id.rv_publish_thread);
        ((EditText) activity.findViewById(R.id.tv_thread_content)).setText("交警扣分不服怎么办？");

        grid.getChildAt(1).findViewById(R.id.img_pic).performClick();
        // The album has to be opened from the chooser before results are fed in through the
        // picker's static listener.
        inPopup(activity, R.id.tv_album).performClick();
        // A pick, then an album closed with nothing picked, which empties the grid again.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(List.of(photo(activity, "x.png", 0))));
        idleFor(100);
        PictureSelectionConfig.listener.onResult(new ArrayList<>());
        idleFor(100);
        assertEquals(3, grid.getChildCount());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(photo(activity, "a.png", 0xff0000));
        picked.add(photo(activity, "b.png", 0x00ff00));
        picked.add(photo(activity, "c.png", 0x0000ff));
        PictureSelectionConfig.listener.onResult(picked);
        idleFor(100);
        // Three photos give six items, so the grid keeps three items that are not photos.
        assertEquals(6, grid.getAdapter().getItemCount());
        // Child 2 holds the second picked photo, so deleting it leaves a.png and c.png, which the
        // upload check expects.
        grid.getChildAt(2).findViewById(R.id.iv_delbtn).performClick();
        idleFor(100);
        assertEquals(5, grid.getAdapter().getItemCount());

        // The new post is found by index, so it must be appended at the end of the store's list.
        int before = store().posts().size();
        activity.findViewById(R.id.btn_publish).performClick();
        waitFor(activity::isFinishing);
        Store.Post post = store().posts().get(before);
        assertEquals("交警扣分不服怎么办？", post.content);
        assertEquals("行政", post.maincategory);
        assertEquals("行政复议", post.category);
        assertEquals("13900000001", post.userId);
        Set<String> uploaded = new HashSet<>();
        // Uploads are compared as sets, so the order in which photos upload does not matter.
        for (String url : post.photos) uploaded.add(new String(store().file(url), StandardCharsets.ISO_8859_1));
        Set<String> kept = new HashSet<>();
        kept.add(bytes(picked.get(0).getCompressPath()));
        kept.add(bytes(picked.get(2).getCompressPath()));
        assertEquals(kept, uploaded);

        RecyclerView list = topics.findViewById(R.id.rv_topic);
        // The topic list had one thread and gains the new one at the top.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("交警扣分不服怎么办？", TopicDetailsActivityTest.content(TopicDetailsActivityTest.holder(list, 0)));
    }

    @Test
    public void refusesToPublishWithoutText() throws Exception {
        signIn("13900000001");
        Intent intent = new Intent().putExtra("maincategory", "行政").putExtra("category", "行政复议");
        PublishThreadActivity activity = open(intent);
        int before = store().posts().size();
        activity.findViewById(R.id.btn_publish).performClick();
        waitFor(() -> "你还没有输入内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, store().posts().size());
        assertFalse(activity.isFinishing());
        // The empty form is refused without the loading image showing.
        assertEquals(View.GONE, activity.findViewById(R.id.animation).getVisibility());
    }

    @Test
    public void aRefusedPublishStopsLoadingAndKeepsTheForm() throws Exception {
        signIn("13900000003");    // restricted: the server refuses the thread
        Intent intent = new Intent().putExtra("maincategory", "行政").putExtra("category", "行政复议");
        PublishThreadActivity activity = open(intent);
        ((EditText) activity.findViewById(R.id.tv_thread_content)).setText("能发吗？");
        activity.findViewById(R.id.btn_publish).performClick();
        waitFor(() -> "发布失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.animation).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
