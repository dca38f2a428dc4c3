package com.daltedex.smartdialer.retrofit.model.nearby;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;

/**
 * The server's answer for the nearby people.
 */
public class NearbyMutipleResponse extends BaseResponse<NearbyMutipleResult> {
}
