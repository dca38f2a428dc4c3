package com.daltedex.smartdialer.hometown.event;

/**
 * Posted on the app's event bus when a task-center view wants the reward barrages.
 */
public class TaskCenterEvent {
}
