/*
 * Checked exception of the plugin facade; XprFacade wraps each PluginEngineException in it, with
 * the engine's status code in the message.
 */
package jp.co.beltelio.xcp.plugin.api;

public class XprFacadeException extends Exception {

    private static final long serialVersionUID = 6093175320451762288L;

    public XprFacadeException(String message) {
        super(message);
    }

    public XprFacadeException(Throwable cause) {
        super(cause);
    }

    public XprFacadeException(String message, Throwable cause) {
        super(message, cause);
    }
}
