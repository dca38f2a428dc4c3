/*
 * Builds a key-value map for each ad event and hands it to StatRecorder under path_ssp. The
 * private values helper fills the fields shared by exposures and clicks (event, platform, tu,
 * rank, s). ed then adds the ad's expid, title, description and image.
 */
package com.daltedex.smartdialer.tools;

import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the ads' exposures ("ed") and clicks for the ad server's statistics, under path_ssp:
 * the platform (1 own, 100 Baidu, 101 GDT), the slot, the ad's rank and the stat ids.
 */
public class SSPStat {
    private static final SSPStat sInst = new SSPStat();

    public static SSPStat getInst() {
        return sInst;
    }

    public void ed(int platform, int tu, int rank, int expid, String title, String desc, String img, String skey) {
        // A new map is built per call, so no two records share a map.
        Map<String, Object> values = values("ed", platform, tu, rank, skey);
        values.put("expid", expid);
        values.put("title", title);
        values.put("desc", desc);
        values.put("img", img);
        StatRecorder.record("path_ssp", values);
    }

    /**
     * Without a stat key, s is recorded as null.
     */
    public void ed(int platform, int tu, int rank, int expid, String title, String desc, String img) {
        ed(platform, tu, rank, expid, title, desc, img, null);
    }

    public void click(int platform, int tu, int rank, String skey) {
        StatRecorder.record("path_ssp", values("click", platform, tu, rank, skey));
    }

    /**
     * skey is stored under the short key s; event carries either ed or click.
     */
    private static Map<String, Object> values(String event, int platform, int tu, int rank, String skey) {
        Map<String, Object> values = new HashMap<>();
        values.put("event", event);
        values.put("platform", platform);
        values.put("tu", tu);
        values.put("rank", rank);
        values.put("s", skey);
        return values;
    }
}
