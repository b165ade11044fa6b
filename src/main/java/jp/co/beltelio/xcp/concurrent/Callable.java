package jp.co.beltelio.xcp.concurrent;

/**
 * A task that returns a result.
 */
public interface Callable {

    /**
     * Computes a result.
     * @return the computed result
     * @throws Exception if unable to compute a result
     */
    Object call() throws Exception;
}
