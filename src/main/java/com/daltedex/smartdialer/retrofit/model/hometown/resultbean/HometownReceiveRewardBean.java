/*
 * Serializable holder of a task award; amount is a plain int, and rewardDesc carries the display
 * text already made up.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

/**
 * An award received for a task: the task type, and the amount paid in coins or cash (fen) with
 * its words, e.g. "+0.50元".
 */
public class HometownReceiveRewardBean implements Serializable {
    public String type;
    public String rewardType;
    public int amount;
    public String rewardDesc;
}
