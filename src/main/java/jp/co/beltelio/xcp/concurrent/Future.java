/*
 * Declares reading a task's result, which may throw ExecutionException, and a completion check.
 */
package jp.co.beltelio.xcp.concurrent;

public interface Future {

    Object get() throws ExecutionException;

    boolean isDone();
}
