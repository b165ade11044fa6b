/*
 * Checked exception whose detail is a Status object rather than a message string.
 */
package jp.co.beltelio.xcp.plugin.repository;

public class PluginException extends Exception {

    /**
     * Transient, so a serialized and restored exception returns null from getStatus.
     */
    private transient Status status;

    public PluginException(Status status) {
        super();
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    private static final long serialVersionUID = 4363074846550595463L;

}
