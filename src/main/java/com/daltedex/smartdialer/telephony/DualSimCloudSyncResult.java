/*
 * A plain enum of three outcomes with no fields or methods; callers tell the cases apart by
 * identity.
 */
package com.daltedex.smartdialer.telephony;

/**
 * How a query of the dual-SIM database ended: an info that fits the phone, none, or an answer
 * that came after the screen had given up on it.
 */
public enum DualSimCloudSyncResult {
    GET_CLOUD_CONNECTOR_SUCESSED,
    GET_CLOUD_CONNECTOR_FAILED,
    GET_CLOUD_CONNECTOR_INTERRUPT
}
