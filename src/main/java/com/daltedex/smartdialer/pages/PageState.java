/*
 * Enum of the six screen states a loading host switches between.
 */
package com.daltedex.smartdialer.pages;

/**
 * The page a loading screen shows.
 */
public enum PageState {
    Normal, NoData, Error, Loading, LocateHint, Forbidden
}
