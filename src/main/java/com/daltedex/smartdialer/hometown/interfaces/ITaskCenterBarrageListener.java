/*
 * TaskCenterManage calls it on the main thread, about once every 3 seconds.
 */
package com.daltedex.smartdialer.hometown.interfaces;

/**
 * Told each barrage line of the task center as it comes up.
 */
public interface ITaskCenterBarrageListener {
    void onTaskCenterBarrage(String barrage);
}
