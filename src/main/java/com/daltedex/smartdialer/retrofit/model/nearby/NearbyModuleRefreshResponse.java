package com.daltedex.smartdialer.retrofit.model.nearby;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;

/**
 * The server's answer for a module's next users (or banners): the module, by its name.
 */
public class NearbyModuleRefreshResponse extends BaseResponse<NearbyModule> {
}
