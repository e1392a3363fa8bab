package com.ralrelio.sdk;

/**
 * A task that starts itself and hands back a result of type T. Tasks that answer through a
 * method of their own leave onTaskComplete as it is.
 */
abstract class TaskCallback<T> {
    abstract void launchNewHttpTask();

    /**
     * Does nothing by default; SetupValidator's callback receives the validation outcome here.
     */
    void onTaskComplete(T result) {
    }
}
