package jp.co.beltelio.xcp.concurrent;

/**
 * Exception thrown when attempting to retrieve the result of a task
 * that aborted by throwing an exception. This exception can be
 * inspected using the {@link #getCause()} method.
 */
public class ExecutionException extends Exception {

    public ExecutionException(Throwable cause) {
        super(cause);
    }
}
