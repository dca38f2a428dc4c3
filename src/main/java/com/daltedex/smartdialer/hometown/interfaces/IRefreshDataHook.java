/*
 * Carries no arguments and no result; each implementer decides what reloading means.
 */
package com.daltedex.smartdialer.hometown.interfaces;

/**
 * Asked to load its page's data again.
 */
public interface IRefreshDataHook {
    void refresh();
}
