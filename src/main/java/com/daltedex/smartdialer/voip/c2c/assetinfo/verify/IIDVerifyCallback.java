/*
 * The one method takes no arguments, so the caller learns only that the flow ended, not its
 * outcome.
 */
package com.daltedex.smartdialer.voip.c2c.assetinfo.verify;

/**
 * Told when the ID verification and the withdraw after it are done.
 */
public interface IIDVerifyCallback {
    void verifyFinish();
}
