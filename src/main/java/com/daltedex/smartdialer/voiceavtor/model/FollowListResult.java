/*
 * Carries one page of users; a null users list is turned into an empty list by
 * VoiceActorNetworkUtil.getFollowInfo.
 */
package com.daltedex.smartdialer.voiceavtor.model;

import java.util.List;

/**
 * A page of a follow or fans list as the server answers it.
 */
public class FollowListResult {
    public List<FollowModel> users;
}
