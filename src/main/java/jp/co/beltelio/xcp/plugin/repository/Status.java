/*
 * Read-only outcome record that ties a plugin id to a status code, a message and a throwable.
 */
package jp.co.beltelio.xcp.plugin.repository;

public interface Status {

    public String getPluginId();

    public int getStatusCode();

    public String getMessage();

    public Throwable getThrowable();
}
