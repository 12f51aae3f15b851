/*
 * Base for the SDK's Robolectric tests. Before each test it writes two domains for one local
 * server into the app's manifest meta-data, starts the SDK, and registers the media provider stub
 * under authority "media". The server and its served folder are static fields created by the first
 * test. Report counts and served files therefore carry over between tests, and subclasses must
 * count relative to them.
 */
package cn.landenia.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.landenia.stubs.MediaProviderStub;
import cn.landenia.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as an app does, its domains pointing at the stand-in server (one for the whole
 * run, as the SDK keeps its domain between calls), with the stand-in media provider registered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected static StubServer server;
    protected static File served;
    protected Application app;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            served = Files.createTempDirectory("served").toFile();
            server = new StubServer(served);
        }
        Bundle meta = new Bundle();
        // The same port under two host names, so the round-robin pick is visible while both reach
        // the one server. DomainManager trims the space after the comma.
        meta.putString("LandeNia-Domains", "http://127.0.0.1:" + server.port() + ", http://localhost:" + server.port());
        // Set before init so the SDK starts with these domains, as SdkStartTest expects.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        LandeNiaSDK.init(app, "appKey", "appSecret");
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
    }

    /** A bitmap of random pixels, so that its JPEG stays large. */
    protected static Bitmap noise(int width, int height) {
        // A fixed seed, so every call gives the same pixels and test sizes repeat from run to run.
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Opaque alpha with 24 random RGB bits, because nextInt(0x1000000) stays below 2^24.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    protected File serve(String name, byte[] data) throws Exception {
        // Puts a file in the served folder; ShareContentTest fetches it back through
        // server.url("/files/" + name).
        File file = new File(served, name);
        Files.write(file.toPath(), data);
        return file;
    }
}
