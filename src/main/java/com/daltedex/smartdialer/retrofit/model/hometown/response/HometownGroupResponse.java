/*
 * Pairs the server's numeric result code with the HometownGroupListResponse payload.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.response;

/**
 * The answer to a zone's group list request.
 */
public class HometownGroupResponse {
    public int resultCode;
    public HometownGroupListResponse hometownGroupListResponse;
}
