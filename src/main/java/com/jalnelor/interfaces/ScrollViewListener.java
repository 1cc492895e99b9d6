/*
 * x and y are the new scroll offsets; oldx and oldy are the ones before.
 */
package com.jalnelor.interfaces;

import com.jalnelor.Widgets.ScrollViewExt;

/** Told of every scroll of a {@link ScrollViewExt}. */
public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
