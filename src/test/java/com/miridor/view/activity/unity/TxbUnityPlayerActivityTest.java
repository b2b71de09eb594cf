/*
 * Tests the game screen's share calls. The first test registers the com.tencent.mm package so the
 * WeChat share goes ahead; it then checks the request WeChat would receive and that the shared
 * image is a byte-for-byte local copy of the served image. The second test leaves WeChat out and
 * gives QQ a missing file, so both shares must stop with a toast and start nothing.
 */
package com.miridor.view.activity.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.zendevio.erge.TxbappApplication;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TxbUnityPlayerActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    private static MyUnityPlayerActivity openGames() {
        Intent intent = new Intent(TxbappApplication.getInstance(), MyUnityPlayerActivity.class)
                .putExtra("API_CHANNEL_ID_VALUE", "1");
        return Robolectric.buildActivity(MyUnityPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void theGamesWeChatShareReachesWeChatWithItsContent() throws Exception {
        // Registering the package is enough for the screen to treat WeChat as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(TxbappApplication.getInstance().getPackageManager()).installPackage(wechat);
        MyUnityPlayerActivity games = openGames();
        String image = TestServer.baseUrl() + "img/share-1.png";

        games.weChatShare("1", image, "小兔儿歌", "game", "一起来唱歌", "分享成功");
        Intent[] sent = new Intent[1];
        // The share downloads the image first, so the test waits until an activity is started.
        TestServer.await(() -> (sent[0] = shadowOf(games).getNextStartedActivity()) != null);

        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        // The request is rebuilt from the intent's extras to read the title and description that
        // WeChat would receive.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent[0].getExtras());
        assertEquals("小兔儿歌", req.message.title);
        assertEquals("一起来唱歌", req.message.description);
        String path = ((WXImageObject) req.message.mediaObject).imagePath;
        // The image path in the request must hold exactly the bytes served at the image URL.
        try (InputStream served = new URL(image).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(path)));
        }
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSharesTellTheUserWhy() {
        MyUnityPlayerActivity games = openGames();
        games.weChatShare("1", TestServer.baseUrl() + "img/share-1.png", "小兔儿歌", "game", "一起来唱歌", "分享成功");
        // With no WeChat package registered, the share stops with the not-installed toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        games.qqShare("2", "/missing/share.png", "小兔儿歌", "一起来唱歌", "分享成功");
        assertEquals("分享图片不存在", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts and no started activity: neither refused share opens anything.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(games).getNextStartedActivity());
    }
}
