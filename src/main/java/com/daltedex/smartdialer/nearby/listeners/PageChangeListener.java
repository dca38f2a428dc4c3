/*
 * Implemented by a screen so that loaders can switch which single page it shows. One
 * changeToPageNormal overload carries the nearby modules and whether this was the first fetch; the
 * other carries the people who praised, their counts and the first-fetch flag. changeToForbidden
 * carries the server's ForbiddenInfo.
 */
package com.daltedex.smartdialer.nearby.listeners;

import com.daltedex.smartdialer.retrofit.model.nearby.ForbiddenInfo;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;

import java.util.List;

/**
 * A screen of the nearby people that shows one page at a time: loading, the list (of people, or of
 * the users who praised), no data, an error, the location hint or the forbidden page.
 */
public interface PageChangeListener {
    void changeToPageLoading();

    void changeToPageNormal(boolean isFirstFetch, List<NearbyModule> nearbyPersons);

    void changeToPageNormal(List<LikePerson> likePersons, int likeCount, boolean isFirst, int totalCount);

    void changeToPageNodata();

    void changeToPageError();

    void changeToPageLocateHint();

    void changeToForbidden(ForbiddenInfo forbiddenInfo);
}
