/*
 * Pairs a task type string with its numeric award status.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * The status of a task's award (as TaskBean's status).
 */
public class HometownRewardStatusBean {
    public String type;
    public int status;
}
