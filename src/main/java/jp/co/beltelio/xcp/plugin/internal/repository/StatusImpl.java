/*
 * Records the outcome of a plugin operation as a plugin id, a status code, a message and an
 * optional throwable. All four are set once in the constructor and read back through the Status
 * getters.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import jp.co.beltelio.xcp.plugin.repository.Status;

public class StatusImpl implements Status {

    private String id;

    private int statusCode;

    private String message;

    private Throwable exception;

    public StatusImpl(String id, int statusCode, String message,
            Throwable exception) {
        this.id = id;
        this.statusCode = statusCode;
        this.message = message;
        this.exception = exception;
    }

    public StatusImpl(String id, int statusCode, String message) {
        // Delegates with a null throwable, so getThrowable returns null for statuses built this
        // way.
        this(id, statusCode, message, null);
    }

    public String getMessage() {
        return message;
    }

    public String getPluginId() {
        return id;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Throwable getThrowable() {
        return exception;
    }

}
