/*
 * Checks where ServicePrefManager gets its hosts. A missing file and a file the manager rejects
 * are both replaced by the raw resource, and the resource's hosts are used. A well-formed file is
 * used as written. Each test sets the file through ServiceFile before calling getInst(), and the
 * @After removes the file again, so every test starts without one.
 */
package com.daltedex.smartdialer.voip;

import android.app.Application;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServicePrefManagerTest {
    private static final String RAW_BASE = "http://web.freecall.example/m/1/smartdialerpro/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads at most 4096 bytes in a single read call, which works only while the raw file fits and
     * arrives in one read. An empty resource returns -1, which Math.max turns into an empty
     * string.
     */
    private String raw() throws IOException {
        try (InputStream in = app.getResources().openRawResource(R.raw.freecalls_servicerc)) {
            byte[] bytes = new byte[4096];
            return new String(bytes, 0, Math.max(0, in.read(bytes)), "UTF-8");
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @After
    public void forgetTheFile() throws IOException {
        ServiceFile.use(null);
    }

    @Test
    public void missingFileIsCopiedFromRaw() throws IOException {
        File file = ServiceFile.use(null);
        ServicePrefManager manager = ServicePrefManager.getInst();

        assertEquals(raw(), read(file));
        assertEquals("api.freecall.example", manager.getApiDomain());
        assertEquals(RAW_BASE, manager.getWebBase());
        assertEquals(RAW_BASE + "history.html", manager.getWebAccountEntrance());
    }

    @Test
    public void badFileIsRewrittenFromRaw() throws IOException {
        File file = ServiceFile.use("#ver.x\napi_server=broken\n");

        assertEquals("pstn.freecall.example", ServicePrefManager.getInst().getPSTNDomain());
        assertEquals(raw(), read(file));
    }

    @Test
    public void hostsComeFromAGoodFile() throws IOException {
        ServiceFile.use("#ver.2\napi_server=127.0.0.1:7001\napi_host=api.test\nweb_server=127.0.0.1:7002\n"
                + "pstn_server=pstn.test\nvoip_module=1\n");
        PrefUtil.setKey("voip_benefit_end_time", System.currentTimeMillis() + 60000);
        ServicePrefManager manager = ServicePrefManager.getInst();

        assertEquals("127.0.0.1:7001", manager.getApiDomain());
        assertEquals("api.test", manager.getApiHost());
        assertEquals("http://127.0.0.1:7002/m/1/smartdialerpro/", manager.getWebBase());
        assertEquals("http://127.0.0.1:7002/m/1/smartdialerpro/vip.html?promotion=true", manager.getWebMarketEntrance());
    }
}
