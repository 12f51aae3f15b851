/*
 * Checks that init keeps the application, that the manifest's two domains come back from
 * ShareFacade.fetch in turn, and that an app with no meta-data gets null.
 */
package cn.landenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.elrotec.share.ShareFacade;

import org.junit.Test;

public class SdkStartTest extends SdkTest {

    @Test
    public void initKeepsContextAndDomainsComeInTurn() {
        assertSame(app, LandeNiaSDK.getContext());

        String first = "http://127.0.0.1:" + server.port();
        String second = "http://localhost:" + server.port();
        // SdkTest ran init just before this, so the order starts at the first domain and then
        // alternates.
        assertEquals(first, ShareFacade.fetch());
        assertEquals(second, ShareFacade.fetch());
        assertEquals(first, ShareFacade.fetch());
    }

    @Test
    public void noDomainsSetGivesNone() {
        // Clears the meta-data and runs init again, so the domain list comes back empty.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        LandeNiaSDK.init(app, "appKey", "appSecret");
        assertNull(ShareFacade.fetch());
    }
}
