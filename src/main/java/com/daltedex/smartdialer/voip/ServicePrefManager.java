/*
 * Loads server settings for the VoIP features from a small text file in the app's private files
 * directory, first copying a bundled raw resource there when the file is missing. The single
 * instance parses the file once in its constructor into a Node and serves its values through
 * getters. Web page addresses are built from the web server value and the app version code.
 * PATH_BASE is computed when the class loads, so ModelManager must already have a context by then.
 */
package com.daltedex.smartdialer.voip;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class ServicePrefManager {
    /**
     * Marked volatile so the double-checked locking in getInst sees a fully constructed instance.
     */
    private static volatile ServicePrefManager sInstance;
    
    private static final String PATH_BASE = ModelManager.getContext().getFilesDir().getAbsolutePath();
    public static final String PATH_LOCAL = PATH_BASE + "/service";
    static final String PATH_LOCAL_TMP = PATH_LOCAL + "_tmp";

    
    private static final String KEY_VERSION = "#ver.";
    private static final String KEY_API_SERVER = "api_server=";
    private static final String KEY_API_HOST = "api_host=";
    private static final String KEY_WEB_SERVER = "web_server=";
    private static final String KEY_PSTN_SERVER = "pstn_server=";
    private static final String KEY_VOIP_MODULE = "voip_module=";

    private static final String PSTN_SERVER_DEBUG = "203.0.113.9";

    private static final String WEB_SERVER_BASE = "http://%s/m/" + TPApplication.getCurVersionCode() + "/smartdialerpro/";

    private static final String WEB_SERVER_DEBUG = "203.0.113.10";
    private static final String API_SERVER_DEBUG = "203.0.113.10";
    private static final String WEB_SERVER_BASE_DEBUG = "http://" + API_SERVER_DEBUG + "/smartdialerpro/";

    private Node   mNode;

    public static ServicePrefManager getInst() {
        if (sInstance == null) {
            synchronized(ServicePrefManager.class) {
                if (sInstance == null) {
                    sInstance = new ServicePrefManager();
                }
            }
        }
        return sInstance;
    }
    
    private ServicePrefManager() {
        File f = new File(PATH_LOCAL);
        if (!f.exists()) {
            FileUtils.copyRawFile(R.raw.freecalls_servicerc, f);
        }
        // A parse failure yields null. The file is then replaced with a fresh copy of the bundled
        // resource and parsed again.
        Node node = createNode(f);
    	if (node == null) {
    		f.delete();
            FileUtils.copyRawFile(R.raw.freecalls_servicerc, f);
            node = createNode(f);
    	}
    	this.mNode = node;
    }
    
    public String getApiDomain() {
        return mNode.apiServer;
    }
    
    public String getApiHost() {
        return mNode.apiHost;
    }

    public String getWebBase() {
        return String.format(Locale.getDefault(), WEB_SERVER_BASE, mNode.webServer);
    }
    
    public String getWebMarketEntrance() {
    	long benefitEndTime = PrefUtil.getKeyLong("voip_benefit_end_time", 0L);
    	// promotion is "true" only while the current time is before the stored end time. With no
    	// stored time, the default of 0 makes it "false".
    	return getWebBase() + "vip.html" + "?promotion=" + (System.currentTimeMillis() < benefitEndTime);
    }
    
    public String getWebAccountEntrance() {
    	return getWebBase() + "history.html";
    }

    public String getPSTNDomain() {
        return mNode.pstnServer;
    }

    private static class Node {
        int version;
        String apiServer;
        String apiHost;
        String webServer;
        String pstnServer;
        String voipModule;
    }
    
    /**
     * Expects six lines in this fixed order, each starting with its key. Any further lines are
     * ignored.
     */
    private Node createNode(File f) {
        BufferedReader br = null;
        Node node = null;
        try {
            br = new BufferedReader(new FileReader(f));
            // A missing or mismatched version line makes getValue return null. Integer.valueOf
            // then throws NumberFormatException, so createNode returns null.
            int version = Integer.valueOf(getValue(br.readLine(), KEY_VERSION));
            // The remaining values are not checked, so a missing line leaves that field null while
            // the node is still built.
            String apiServer = getValue(br.readLine(), KEY_API_SERVER);
            String apiHost = getValue(br.readLine(), KEY_API_HOST);
            String webServer = getValue(br.readLine(), KEY_WEB_SERVER);
            String pstnServer = getValue(br.readLine(), KEY_PSTN_SERVER);
            String voipModule = getValue(br.readLine(), KEY_VOIP_MODULE);
            node = new Node();
            node.version = version;
            node.apiServer = apiServer;
            node.apiHost = apiHost;
            node.webServer = webServer;
            node.pstnServer = pstnServer;
            node.voipModule = voipModule;
        } catch (NumberFormatException e) {
            TLog.printStackTrace(e);
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    TLog.printStackTrace(e);
                }
            }
        }
        return node;
    }

    private String getValue(String s, String key) {
        if (s == null) {
            return null;
        }
        int keylen = key.length();
        // A line holding only the key, with nothing after it, counts as missing, so "api_host="
        // yields null.
        if (s.startsWith(key) && s.length() > keylen) {
            return s.substring(keylen);
        }
        return null;
    }

	public String getWebDomain() {
		// A constant path, independent of the parsed file.
		return "/dynamic/";
	}
}
