/*
 * Walks the avatar change on ModifyInfoActivity: a signed-in user taps the first row and picks the
 * album in the popup, and the picture selector's result listener is then called directly, first
 * with nothing and then with a small image. The test waits for the stored head URL to change, then
 * checks that preferences, the server's user record, the stored file bytes and the chat client's
 * avatar file all agree, and that the success toast showed.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import cn.jpush.im.android.api.JMessageClient;

public class ModifyInfoActivityTest extends AppTestCase {

    @Test
    public void newAvatarIsUploadedShownAndStored() throws Exception {
        String phone = "13900000001";
        signIn(phone);
        // Kept to tell when the upload has replaced it.
        String oldHead = SharedUtils.getHeadUrl(APP.getContext());
        ModifyInfoActivity activity = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
        idle();
        RecyclerView rows = activity.findViewById(R.id.rv_modifyinfo);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Choosing the album opens the picker, whose static result listener the calls below
        // invoke.
        pop.getContentView().findViewById(R.id.tv_album).performClick();
        // An album closed with nothing picked uploads nothing.
        PictureSelectionConfig.listener.onResult(Collections.emptyList());
        idle();
        // The user's stored head URL is unchanged.
        assertEquals(oldHead, store().user(phone).headUrl);

        // What the picker hands back after cropping and compressing: a small image file.
        File image = new File(activity.getCacheDir(), "crop_compress.png");
        // A blank 6 by 4 image is enough, since only its bytes are compared.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        LocalMedia media = new LocalMedia();
        media.setPath(image.getPath());
        // Path, crop path and compressed path all name the same file, so whichever one the
        // activity uploads, the bytes match.
        media.setCutPath(image.getPath());
        media.setCompressPath(image.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));

        // The upload completes asynchronously, so the test waits for the head URL in preferences
        // to change.
        waitFor(() -> !oldHead.equals(SharedUtils.getHeadUrl(activity)));
        String headUrl = store().user(phone).headUrl;
        assertEquals(headUrl, SharedUtils.getHeadUrl(activity));
        // The server keeps exactly the bytes of the picked file under the new URL.
        assertArrayEquals(Files.readAllBytes(image.toPath()), store().file(headUrl));
        assertEquals(image, JMessageClient.getMyInfo().getAvatarFile());
        assertEquals("头像成功", ShadowToast.getTextOfLatestToast());
    }
}
