/*
 * One page of LikePerson entries plus two totals; hasMore tells whether another page can be
 * requested.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

import java.util.List;

/**
 * A page of the users who praised a user: praiseCount praises from totalCount users in all, and
 * whether more pages follow.
 */
public class NearbyLikeResult {
    public List<LikePerson> likeList;
    public int praiseCount;
    public int totalCount;
    public boolean hasMore;
}
