/*
 * Plain holder whose public fields are set directly; the empty constructor leaves both null.
 */
package com.daltedex.smartdialer.operation;

/**
 * The drawer's operation banner: its icon and the link a tap opens.
 */
public class DrawerOperationMessage {
    public String clkUrl;
    public String icon;

    public DrawerOperationMessage() {
    }
}
