package com.daltedex.smartdialer.retrofit.model.sincere;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;

/**
 * The server's answer to a sincere-match poll.
 */
public class SincereMatchResponse extends BaseResponse<SincereMatchResult> {
}
