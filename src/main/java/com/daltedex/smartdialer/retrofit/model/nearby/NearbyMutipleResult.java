/*
 * Top-level nearby payload inside NearbyMutipleResponse. moduleList holds NearbyModule sections,
 * and forbidden is a ForbiddenInfo that goes with the forbiddenEnable flag.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

import java.util.List;

/**
 * The nearby people in their modules, whether the user is hidden from others (1) and whether the
 * user is barred from the feature (forbiddenEnable 1, with the reason).
 */
public class NearbyMutipleResult {
    public List<NearbyModule> moduleList;
    public int whetherHidden;
    public int forbiddenEnable;
    public ForbiddenInfo forbidden;
}
