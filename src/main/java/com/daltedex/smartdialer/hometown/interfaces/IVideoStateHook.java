/*
 * Three separate callbacks, none carrying data; an implementer must handle each one.
 */
package com.daltedex.smartdialer.hometown.interfaces;

/**
 * Told when a player starts drawing, loses its surface, or plays on after a pause.
 */
public interface IVideoStateHook {
    void onRenderingStart();

    void onSurfaceDestroyed();

    void onPlayResume();
}
