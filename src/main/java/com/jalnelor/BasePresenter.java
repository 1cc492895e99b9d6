package com.jalnelor;

/**
 * This interface specifies a basic presenter.
 */
public interface BasePresenter {

    /**
     * Implementations put their startup work here; the interface sets no timing.
     */
    void start();

}
