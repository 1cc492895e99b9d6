package com.jalnelor;

/**
 * This specifies a basic view which presents things.
 */
public interface BaseView<T> {

    /**
     * Set the presenter for this view.
     */
    void setPresenter(T presenter);
}
