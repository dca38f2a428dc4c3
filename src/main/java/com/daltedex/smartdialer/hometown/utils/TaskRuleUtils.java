/*
 * Builds the rules page address from the configured API domain plus a fixed path, and opens it
 * through TouchLifeManager with a fixed title.
 */
package com.daltedex.smartdialer.hometown.utils;

import android.content.Context;

import com.daltedex.smartdialer.touchlife.TouchLifeManager;
import com.daltedex.smartdialer.touchlife.element.CTLink;
import com.daltedex.smartdialer.voip.ServicePrefManager;

/**
 * The task center's rules page (levels, rewards), a page of the app's server.
 */
public class TaskRuleUtils {

    public static void showTaskRulePage(Context context) {
        // The domain is read on each call, so a changed server setting takes effect.
        String url = ServicePrefManager.getInst().getApiDomain() + "/m/hometown/task_rule.html";
        TouchLifeManager.getInstance().startService(context, new CTLink(url, "任务规则", false, true));
    }
}
