/*
 * Checked exception for plugin engine failures that carries an integer status taken from the
 * negative constants below. Constructors that take a status all delegate to the three-argument
 * one. The message-only and cause-only forms call super directly, so status keeps its default 0,
 * which matches none of the constants.
 */
package jp.co.beltelio.xcp.plugin.repository;

public class PluginEngineException extends Exception {
    /**
     * Codes are negative: INTERNAL_ERROR is -1, and the others count down from -100 to -113.
     */
    public final static int INTERNAL_ERROR = -1;
    public final static int ID_MISMATCH = -100;
    public final static int PLUGIN_ALREADY_INSTALLED = -101;
    public final static int PLUGIN_PROCESSING = -102;
    public final static int INVALID_PLUGIN_PROPERTY = -103;
    public final static int PROVIDER_ALREADY_INSTALLED = -104;
    public final static int PLUGIN_OPERATION_FAILED = -105;
    public final static int PLUGIN_UNSUPPORTED = -106;
    public final static int INVALID_SIGNATURE = -107;
    public final static int INVALID_PLUGIN_FORMAT = -108;
    public final static int NO_SPACE = -109;
    public final static int PLUGIN_SECURITY_EXCEPTION = -110;
    public final static int ERROR_PLUGIN_MISC_ERROR = -111;
    public final static int USB_DEVICE_NO_SPACE = -112;
    public final static int HDD_FULL = -113;

    private int status;

    private final static long serialVersionUID = -8910289626644208453L;

    public PluginEngineException(String message) {
        super(message);
    }

    public PluginEngineException(Throwable cause) {
        super(cause);
    }

    public PluginEngineException(int status, Throwable cause) {
        // Passing a null message to Exception(message, cause) leaves getMessage null, rather than
        // deriving it from the cause as Exception(cause) does.
        this(status, null, cause);
    }

    public PluginEngineException(int status, String message) {
        this(status, message, null);
    }

    public PluginEngineException(int status) {
        this(status, null, null);
    }

    public PluginEngineException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }


    /**
     * Returns 0 for exceptions built without a status.
     */
    public int getStatusCode() {
        return status;
    }

}
