/*
 * Carries a plugin engine notification: an int type code that callers compare against ERROR or
 * STARTED, plus the source object and a throwable that may accompany it.
 */
package jp.co.beltelio.xcp.plugin.repository;

import java.util.EventObject;

public class PluginEngineEvent extends EventObject {

    public static int ERROR = 0;

    public static int STARTED = 1;

    private int type;

    private Throwable throwable;

    public PluginEngineEvent(int type, Object source, Throwable throwable) {
        super(source);
        this.type = type;
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public int getType() {
        return type;
    }

    /**
     * Only delegates to EventObject.getSource.
     */
    public Object getSource() {
        return super.getSource();
    }
}
