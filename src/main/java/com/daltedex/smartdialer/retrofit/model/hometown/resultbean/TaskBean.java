/*
 * One element of TaskCenterAllTasksBean's allTasks. status is an int code, while type, title,
 * content, addOn and the button words are strings.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * One task: its group title, text, award, status (100 not begun, 200 under way, 400 received) and
 * the words of its button. Type "box" is the treasure box opened when all others are received.
 */
public class TaskBean {
    public String title;
    public String content;
    public String addOn;
    public String statusDesc;
    public String type;
    public int status;
}
