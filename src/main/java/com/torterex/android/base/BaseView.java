package com.torterex.android.base;

public interface BaseView<T> {

    /**
     * Binds the view to its presenter; ExercisesPresenter calls this from its constructor.
     */
    void setPresenter(T presenter);

    /**
     * @return whether the View is active or not
     */
    boolean isActive();
}
