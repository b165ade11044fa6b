/*
 * Describes one plugin to its callers: its id, name and version, the platform version it needs,
 * its main class, its providers, its working files and its lifecycle state. Each state constant
 * has its own bit, from 0x01 to 0x80, so the values can be combined and tested with bitwise
 * operators.
 */
package jp.co.beltelio.xcp.plugin.repository;

import java.io.File;
import java.util.List;

public interface PluginDescriptor {

    public static final int INSTALLED = 0x01;
    public static final int RESOLVED = 0x02;
    public static final int STARTING = 0x04;
    public static final int ACTIVE = 0x08;
    public static final int STOPPING = 0x10;
    public static final int UNINSTALLED = 0x20;
    public static final int PENDING = 0x40;
    public static final int DISABLE_PENDING = 0x80;

    public Throwable getLastError();

    public int getState();

    public String getId();

    public String getName();

    public Version getVersion();

    public boolean needRestart();

    public Version getPlatformVersion();

    public String getMainClassName();

    public List getProviders();

    public File getWorkFile(String name);

    public boolean isDisabled();

}
