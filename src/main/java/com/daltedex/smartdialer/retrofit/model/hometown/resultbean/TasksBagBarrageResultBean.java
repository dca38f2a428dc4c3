/*
 * Wraps a plain list of strings, one per line to display.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.util.List;

/**
 * Short lines about other users' rewards, shown one after another.
 */
public class TasksBagBarrageResultBean {
    public List<String> shortBarrages;
}
