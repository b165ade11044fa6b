/*
 * Declares one operation that takes a Callable and returns a Future.
 */
package jp.co.beltelio.xcp.concurrent;

public interface ExecutorService {

    Future submit(Callable callable);
}
