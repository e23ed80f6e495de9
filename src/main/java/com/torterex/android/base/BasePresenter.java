/*
 * Single start hook that each presenter exposes to begin work.
 */
package com.torterex.android.base;

public interface BasePresenter {
    void start();
}
