/*
 * Runs the app's whole start under Robolectric through Host.launch and checks that it ends on
 * mixMainAcitivity, showing the Movies and Camera sample folders, a "2 Videos" count and an
 * interstitial ad id from the served config.
 */
package com.tornetor.hdmaxplayerall;

import android.app.Activity;

import com.tornetor.hdmaxplayerall.playactivitieplays.mixMainAcitivity;
import com.tornetor.hdmaxplayerall.util.AppConfig;

import hoststubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startReachesTheMainScreenWithTheSampleFolders() {
        Activity main = Host.launch(false);
        assertTrue(main instanceof mixMainAcitivity);
        List<String> texts = Host.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Movies") && texts.contains("Camera"));
        // Host.prepare writes holiday.mp4 and party.mp4 into Movies, so that folder's count reads
        // 2.
        assertTrue(texts.toString(), texts.contains("2 Videos"));
        // the config came from the video server
        assertEquals("ca-app-pub-0000000000000000/2000000001", AppConfig.adInterId1);
    }
}
