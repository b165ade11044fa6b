/*
 * Manages a plugin repository on disk: it checks plugin JAR archives, stores them, builds a class
 * loader and provider set for each, and moves each plugin through statuses such as RESOLVED,
 * PENDING, STARTING, ACTIVE and DISABLE_PENDING. The constructor reads system properties for the
 * storage directory, plugin limit and platform version. It then runs startup, which loads the
 * sequence counter and auto-start flags, restores every stored plugin and activates those flagged
 * for auto-start. Per-plugin data lives in maps keyed by descriptor (states, classLoaders,
 * lastErrors) and in ids, keyed by plugin id; registerPlugin fills them and unregisterPlugin
 * clears them. Every status change rewrites auto.properties, and the meta file holds the next
 * sequence number.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;

import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.PluginEngine;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineEvent;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineEventListener;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;
import jp.co.beltelio.xcp.plugin.repository.PluginEnginePermission;
import jp.co.beltelio.xcp.plugin.repository.Version;
import jp.co.beltelio.xcp.plugin.util.IOUtil;
import jp.co.beltelio.xcp.plugin.util.LoggerUtil;

/**
 * PluginEngineの実装クラスです。
 *
 */
public class PluginEngineImpl implements PluginEngine
{
    /**
     * Deletes the default "plugins" directory relative to the working directory; it does not read
     * the storagedir system property, so a repository placed elsewhere through that property is
     * not touched.
     */
    public static void clearDefaultEngine()
    {
        if(new File(DEFAULT_REPOSITORY_DIR).exists())
        {
            IOUtil.deleteDirectoryAndFiles(new File(DEFAULT_REPOSITORY_DIR));
        }
    }

    /**
     * Entry inside each archive that loadPlugin reads to build a PluginInfo.
     */
    private static final String PLUGIN_PROPERTIES_PATH =
        "META-INF/plugin.properties";
    /**
     * Used as reposPath whenever the storagedir system property is unset.
     */
    private static final String DEFAULT_REPOSITORY_DIR = "plugins"; //ベースディレクトリ
    /**
     * Subdirectory of reposPath that holds per-plugin work directories; with the defaults the full
     * path is plugins/plugins.
     */
    private static final String PLUGINS_DIRECTORY = "plugins";

    /**
     * Maps each sequence id string to "true" or "false"; every state* method rewrites the whole
     * file.
     */
    private static final String AUTOSTART_FILE_NAME =
        "auto.properties"; //ここに自動起動のプロパティが保存される。
    /**
     * Holds a single long, the next sequence number, written by updateMetaData and read by
     * loadMetaData.
     */
    private static final String META_FILE_NAME = "meta"; //メタデータ格納場所
    /**
     * Kept as a string because it is the default for a system property later parsed with
     * Integer.parseInt.
     */
    private static final String DEFAULT_MAXPLUGINS = "10";
    private static final String DEFAULT_VERSION = "1.0.0";
    private static final String WORK_DIR_NAME = "work";

    /**
     * Descriptor to Integer status; a missing entry is reported as UNINSTALLED by getPluginStatus.
     */
    private Map states = new HashMap();
    private Map classLoaders = new HashMap();
    /**
     * registerPlugin stores null here, and a failed activation or an incompatible restored plugin
     * stores its exception.
     */
    private Map lastErrors = new HashMap();
    /**
     * Plugin id to descriptor; checkInstallable rejects an archive whose id is already a key.
     */
    private Map ids = new HashMap();
    /**
     * Holds descriptors in install or restore order until listPlugins sorts it in place by
     * sequence id.
     */
    private List installedPlugins = new ArrayList();
    private final String reposPath;
    private final int maxPlugins;
    private final Version platformVersion;
    private Map autoStartSettings = new HashMap();
    /**
     * Next sequence id to assign, loaded from the meta file at startup; it stays 1 when that file
     * does not exist.
     */
    private long sequenceNumber = 1;
    /**
     * Stays false while startup restores and auto-starts plugins, so activatePlugin starts plugins
     * that need a restart instead of marking them PENDING.
     */
    private boolean isStarted = false;
    /**
     * Guarded by its own monitor rather than the engine's, so listeners can be added or removed
     * while a synchronized engine method runs.
     */
    private List listeners = new ArrayList();
    private File pluginsDirectory;
    private StorageManager storageManager;
    private HotplugIntervalHandler intervalHandler = new HotplugIntervalHandler();
    private USBDriverHandler driverHandler = new USBDriverHandler();

    /**
     * プロバイダーの管理をするインスタンスです。
     */
    private ProviderRepository providerRepository = new ProviderRepository();
    private PluginAppLifecycleHandler appHandler = new PluginAppLifecycleHandler();

    /**
     * Builds an absolute file URL so the class loader finds the archive wherever the working
     * directory points.
     */
    private static URL computeURL(File f)
        throws MalformedURLException
    {
        return f.getAbsoluteFile().toURI().toURL();
    }

    /**
     * Logs and rethrows ThreadDeath and VirtualMachineError so they still end the thread or VM;
     * any other throwable is logged and swallowed, which lets restoreInstalledPlugins skip one
     * broken plugin and go on.
     */
    private static void handleError(Throwable th)
    {
        if (th instanceof ThreadDeath)
        {
            ThreadDeath threadDeath = (ThreadDeath) th;
            LoggerUtil.severe("[XCP]ThreadDeath was thrown." +
                              th.getMessage());
            throw threadDeath;
        }
        else if (th instanceof VirtualMachineError)
        {
            VirtualMachineError vmError = (VirtualMachineError) th;
            LoggerUtil.severe("[XCP]VirtualMachineError was thrown." +
                              th.getMessage());
            throw vmError;
        }
        else
        {
            th.printStackTrace();
            LoggerUtil.severe("[XCP]" + th.getMessage());
        }
    }

    /**
     * Fields must be set before startup runs, because startup uses reposPath, storageManager,
     * maxPlugins and platformVersion.
     */
    public PluginEngineImpl()
        throws PluginEngineException
    {
        // With no property set, reposPath is "plugins" and pluginsDirectory becomes
        // plugins/plugins.
        reposPath = System.getProperty("jp.co.beltelio.jcp.pluginengine.storagedir",
                                       DEFAULT_REPOSITORY_DIR);
        pluginsDirectory = new File(reposPath +
                                    File.separator + PLUGINS_DIRECTORY);

        if (!pluginsDirectory.exists())
        {
            pluginsDirectory.mkdirs();
        }
        // A property value that is not an integer makes the constructor throw
        // NumberFormatException; with the default, checkInstallable refuses an eleventh plugin.
        maxPlugins = Integer.parseInt(System
                                      .getProperty("jp.co.beltelio.jcp.pluginengine.maxplugin",
                                                   DEFAULT_MAXPLUGINS));
        // isCompatibleWith compares each plugin's required platform version against this value.
        platformVersion = new Version(System
                .getProperty("jp.co.beltelio.jcp.pluginengine.version",
                             DEFAULT_VERSION));

        // A storage failure is logged and turned into INTERNAL_ERROR, so no engine is returned
        // without a StorageManager.
        try
        {
            storageManager = new StorageManager(reposPath);
        }
        catch (IOException io)
        {
            io.printStackTrace();
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR);
        }

        // Runs last so that restoring and auto-starting plugins sees every field set.
        startup();
    }

    /**
     * Throws NullPointerException for null, IllegalStateException for INSTALLED, and
     * PLUGIN_PROCESSING while the plugin is STARTING or STOPPING; any other status passes to
     * activatePlugin.
     */
    private void checkActivatable(PluginDescriptor pd)
        throws PluginEngineException
    {
        if (pd == null)
        {
            throw new NullPointerException();
        }
        int status = getPluginStatus(pd);

        if (status == PluginDescriptor.INSTALLED)
        {
            throw new IllegalStateException();
        }
        else if ((status == PluginDescriptor.STARTING) ||
                 (status == PluginDescriptor.STOPPING))
        {
            throw new PluginEngineException(PluginEngineException.PLUGIN_PROCESSING);
        }
    }

    /**
     * The status is read again after checkActivatable: ACTIVE returns at once, DISABLE_PENDING is
     * restored to ACTIVE, and a restart-needing plugin may be set PENDING. Every other case goes
     * STARTING, then startPlugin, then ACTIVE.
     */
    public synchronized void activatePlugin(PluginDescriptor pd)
        throws PluginEngineException
    {
        checkActivatable(pd);

        int status = getPluginStatus(pd);

        if (status == PluginDescriptor.ACTIVE)
        {
            return;
        }

        // deactivatePlugin on an ACTIVE plugin only records DISABLE_PENDING and runs no stop code,
        // so reactivating it sets ACTIVE and the auto-start flag without calling startPlugin
        // again.
        if (status == PluginDescriptor.DISABLE_PENDING)
        {
            stateActivated(pd);

            return;
        }

        // Once the engine has started, a plugin whose descriptor needs a restart is set PENDING
        // with auto-start true. It then starts on the next startup, when isStarted is still false
        // and this branch is skipped.
        if ((status == PluginDescriptor.RESOLVED) ||
            (status == PluginDescriptor.PENDING))
        {
            if (isStarted)
            {
                if (pd.needRestart())
                {
                    statePended(pd);
                    return;
                }
            }
        }

        // A failed start records the exception for getPluginLastError and drops the plugin back to
        // RESOLVED with auto-start false, so the next startup does not retry it; the exception is
        // then rethrown to the caller.
        try
        {
            stateStarting(pd);
            startPlugin(pd);
            stateActivated(pd);
        }
        catch (PluginEngineException th)
        {
            lastErrors.put(pd, th);
            stateResolved(pd, false);

            throw th;
        }
    }

    /**
     * Synchronized on the list itself so that fireEvent can take a consistent snapshot.
     */
    public void addEventListener(PluginEngineEventListener pl)
    {
        synchronized (listeners)
        {
            System.out.println("added listeners");
            listeners.add(pl);
        }
    }

    /**
     * Checks run in order: plugin count, free storage, archive parse, duplicate id, platform
     * version, Configuration provider rule, then trust for the "system" loader type. For example,
     * with maxPlugins 10 and ten installed, NO_SPACE is thrown before the archive is opened.
     */
    private void checkInstallable(File archive, boolean trust)
        throws PluginEngineException
    {
        if (installedPlugins.size() >= maxPlugins)
        {
            throw new PluginEngineException(PluginEngineException.NO_SPACE);
        }
        storageManager.checkRemain(archive);

        final PluginInfo plugin = loadPlugin(archive);

        if (ids.get(plugin.getId()) != null)
        {
            throw new PluginEngineException(PluginEngineException.PLUGIN_ALREADY_INSTALLED);
        }
        if (!isCompatibleWith(plugin.getPlatformVersion()))
        {
            throw new PluginEngineException(PluginEngineException.PLUGIN_UNSUPPORTED);
        }

        validateJustOneConfigurationProvider(archive, plugin.getProviders());

        // A plugin that asks for the "system" class loader type is accepted only on a trusted
        // install.
        if ("system".equals(plugin.getClassLoaderType()) && !trust)
        {
            throw new PluginEngineException(PluginEngineException.INVALID_PLUGIN_FORMAT);
        }

    }

    /**
     * The filter accepts every provider, so any Configuration service already present counts as a
     * conflict.
     */
    private void validateJustOneConfigurationProvider(File archive,
                                                      List providers)
        throws PluginEngineException
    {
        validateJustOneConfigurationProvider(archive, providers, new ProviderRepository.Filter()
        {
            public boolean isAccept(Provider p)
            {
                return true;
            }
        });
    }

    /**
     * Zero Configuration entries always pass. Exactly one passes only if existService finds no
     * accepted Configuration service already registered, and more than one is
     * INVALID_PLUGIN_FORMAT.
     */
    private void validateJustOneConfigurationProvider(File archive,
                                                      List providers,
                                                      ProviderRepository.Filter filter)
        throws PluginEngineException
    {
        final int size = getConfigurationProviderCount(archive, providers);

        if (size == 1)
        {
            if (providerRepository.existService("Configuration", filter))
            {
                throw new PluginEngineException(PluginEngineException.PROVIDER_ALREADY_INSTALLED);
            }
        }
        else if (size > 1)
        {
            throw new PluginEngineException(PluginEngineException.INVALID_PLUGIN_FORMAT);
        }
    }

    /**
     * Loads the archive's listed providers with a temporary untrusted class loader, closes that
     * loader in finally, then counts service keys starting with "Configuration." across all
     * providers. For example, one provider with keys "Configuration.A" and "Configuration.B"
     * counts 2.
     */
    private int getConfigurationProviderCount(File archive, List providers)
        throws PluginEngineException
    {
        int size = 0;
        PluginClassLoader loader = createPluginClassLoader(archive);
        Provider[] checkedProviders;

        try
        {
            checkedProviders = providerRepository.getProviders(providers,
                loader);
        }
        finally
        {
            try
            {
                loader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                LoggerUtil.severe(e.getMessage());
            }
        }

        for (int i = 0; i < checkedProviders.length; i++)
        {
            Set services = checkedProviders[i].keySet();

            for (Iterator iter = services.iterator(); iter.hasNext(); )
            {
                String s = (String) iter.next();

                if (s.startsWith("Configuration."))
                {
                    size++;
                }
            }
        }

        return size;
    }

    /**
     * Always builds the loader with trust false. The creation runs inside doPrivileged, so it uses
     * this class's permissions rather than the caller's.
     */
    private static PluginClassLoader createPluginClassLoader(File archive)
        throws PluginEngineException
    {
        try
        {
            final URL url = computeURL(archive);

            return (PluginClassLoader) AccessController.doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        return new PluginClassLoader(url, false);
                    }
                });
        }
        catch (MalformedURLException e)
        {
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR);
        }
    }

    /**
     * Only trusted requests need the pluginAdmin permission, and only when a SecurityManager is
     * installed; untrusted requests are not checked here.
     */
    private void checkPermission(boolean isTrust)
        throws SecurityException
    {
        if (isTrust)
        {
            SecurityManager sm = System.getSecurityManager();

            if (sm != null)
            {
                sm.checkPermission(new PluginEnginePermission("pluginAdmin"));
            }
        }
    }

    /**
     * Unlike installation, this checks against an existing plugin: the archive must carry the same
     * id and the same class loader type recorded in storage. The plugin must not be ACTIVE,
     * STARTING or STOPPING.
     */
    private void checkUpdatable(PluginDescriptor orig, File newPlugin,
                                boolean trust)
        throws PluginEngineException
    {
        final int status = getPluginStatus(orig);

        if ((status == PluginDescriptor.ACTIVE) ||
            (status == PluginDescriptor.STARTING) ||
            (status == PluginDescriptor.STOPPING))
        {
            throw new PluginEngineException(PluginEngineException.PLUGIN_PROCESSING);
        }
        storageManager.checkRemain(newPlugin);

        final PluginInfo newInfo = loadPlugin(newPlugin);

        if (newInfo.getId().equals(orig.getId()) == false)
        {
            throw new PluginEngineException(PluginEngineException.ID_MISMATCH,
                             "Invalid ID : [ORIG:NEW] = " + orig.getId() + ":" +
                             newInfo.getId());
        }

        if (isCompatibleWith(newInfo.getPlatformVersion()) == false)
        {
            throw new PluginEngineException(PluginEngineException.PLUGIN_UNSUPPORTED);
        }

        // Skips providers whose class name the new archive also lists, so the plugin's own current
        // Configuration provider is not counted as a conflict with its replacement.
        ProviderRepository.Filter filter = new ProviderRepository.Filter()
            {
                public boolean isAccept(Provider p)
                {
                    return !(newInfo.getProviders().contains(p.getClass().getName()));
                }
            };

        validateJustOneConfigurationProvider(newPlugin, newInfo.getProviders(),
            filter);

        // The stored class loader type is looked up by sequence id and must equal the new
        // archive's declared type, otherwise INVALID_PLUGIN_PROPERTY is thrown.
        final String seqID = getPluginSequenceId(orig);

        if (!(newInfo.getClassLoaderType().equals(storageManager.getClassLoaderType(
                          seqID))))
        {
            System.out.println(storageManager.getClassLoaderType(seqID) +
                               ":" + newInfo.getClassLoaderType());
            throw new PluginEngineException(PluginEngineException.INVALID_PLUGIN_PROPERTY);
        }

        if ("system".equals(newInfo.getClassLoaderType()) &&
            !trust)
        {
            throw new PluginEngineException(PluginEngineException.INVALID_PLUGIN_FORMAT);
        }
    }

    /**
     * 全てのプロバイダを登録解除し、プラグインリポジトリを削除します。
     *
     */
    public void clear()
    {
        // Providers are unregistered first, while installedPlugins still lists the plugins, and
        // then the whole repository directory is deleted.
        removeAllProviders();
        IOUtil.deleteDirectoryAndFiles(new File(reposPath));
    }

    /**
     * An ACTIVE plugin becomes DISABLE_PENDING, and a PENDING or RESOLVED one becomes RESOLVED
     * with auto-start false. Any other status, including DISABLE_PENDING, INSTALLED and
     * UNINSTALLED, throws IllegalArgumentException.
     */
    public synchronized void deactivatePlugin(PluginDescriptor pd)
        throws PluginEngineException
    {
        if (pd == null)
        {
            throw new NullPointerException();
        }

        int status = getPluginStatus(pd);

        if ((status == PluginDescriptor.STARTING) ||
            (status == PluginDescriptor.STOPPING))
        {
            throw new PluginEngineException(PluginEngineException.PLUGIN_PROCESSING);
        }

        if (status == PluginDescriptor.ACTIVE)
        {
            stateDisablePending(pd);
        }
        else if ((status == PluginDescriptor.PENDING) ||
                 (status == PluginDescriptor.RESOLVED))
        {
            stateResolved(pd, false);
        }
        else
        {
            throw new IllegalArgumentException("Already deactivated.");
        }
    }

    /**
     * The listener array is copied under the lock and the listeners are called outside it, so a
     * listener that adds or removes listeners does not change the list during the loop.
     */
    private void fireEvent(PluginEngineEvent evt)
    {
        PluginEngineEventListener[] currentListeners = null;

        synchronized (listeners)
        {
            currentListeners = (PluginEngineEventListener[]) (listeners.toArray(new PluginEngineEventListener[0]));
        }
        System.out.println("currentListeners = " + currentListeners.length);

        for (int i = 0; i < currentListeners.length; i++)
        {
            currentListeners[i].fireEvent(evt);
        }
    }

    /**
     * Reads the auto-start flag stored under the plugin's sequence id.
     */
    boolean getAutoStart(PluginDescriptor pd)
    {
        return jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean((String) autoStartSettings
                              .get(getPluginSequenceId(pd)));
    }

    /**
     * IDからPluginDescripotrを取得します。
     *
     * @param id プラグインID
     *
     * @return プラグインディスクリプタ
     */
    public PluginDescriptor getPlugin(String id)
    {
        // Returns null when no registered plugin has this id.
        synchronized (ids)
        {
            return (PluginDescriptor) ids.get(id);
        }
    }

    /**
     * Resolves the stored archive path through the plugin's sequence id.
     */
    public String getPluginArchivePath(PluginDescriptor pd)
    {
        return storageManager.getFullPath(getPluginSequenceId(pd));
    }

    /**
     * Returns null both for a plugin that has not failed since registration and for an unknown
     * descriptor.
     */
    Throwable getPluginLastError(PluginDescriptor pd)
    {
        return (Throwable) lastErrors.get(pd);
    }

    /**
     * Every descriptor passed in must be a PluginDescriptorImpl; any other implementation causes a
     * ClassCastException here.
     */
    private String getPluginSequenceId(PluginDescriptor pd)
    {
        return ((PluginDescriptorImpl) pd).getSequenceId();
    }

    /**
     * A descriptor with no states entry, for example after unregisterPlugin, reports UNINSTALLED.
     */
    int getPluginStatus(PluginDescriptor pd)
    {
        if (states.get(pd) != null)
        {
            return ((Integer) states.get(pd)).intValue();
        }

        return PluginDescriptor.UNINSTALLED;
    }

    /**
     * Builds <pluginsDirectory>/<sequence id>/work and creates it on first use; with the defaults
     * and sequence id 3 this is plugins/plugins/3/work.
     */
    File getPluginWorkFile(PluginDescriptor pd)
    {
        final File workFile = new File(pluginsDirectory.getPath() +
                                       File.separator +
                                       getPluginSequenceId(pd), WORK_DIR_NAME);

        if (!workFile.exists())
        {
            workFile.mkdirs();
        }

        return workFile;
    }

    /**
     * プラグインをインストールします。<br>
     * 標準の権限設定で実行されます。<br>
     *
     * @param path プラグインアーカイブのパス。
     *
     * @return プラグインディスクリプタ。
     *
     * @throws PluginEngineException インストールに失敗した場合Expcetion。<br>
     */
    public PluginDescriptor installPlugin(String path)
        throws PluginEngineException
    {
        // Installs without trust, so no permission check runs and the "system" class loader type
        // is refused.
        return installPlugin(path, false);
    }

    /**
     * プラグインをインストールします。
     * trust は信頼する場合にのみtrueに設定してください。信頼する場合にはすべての権限が与えられます。
     * trustされたプラグインには任意のクラスローダー設定が可能になります。
     *
     *
     * @param path 　プラグインアーカイブのパス。
     * @param trust 　信頼する場合はtrue、しない場合はfalse。
     *
     * @return プラグインディスクリプタ。
     *
     * @throws PluginEngineException インストールに失敗した場合Expcetion。<br>
     */
    public synchronized PluginDescriptor installPlugin(String path,
                                                       boolean trust)
        throws PluginEngineException, SecurityException
    {
        // The permission check comes before any file is read or stored.
        checkPermission(trust);

        final File inFile = new File(path);

        //インストール可不可判定
        checkInstallable(inFile, trust);

        final PluginInfo info = loadPlugin(inFile);
        // The current counter becomes both the storage key and the auto-start key for the new
        // plugin.
        String strSeqID = Long.toString(sequenceNumber);
        final File pluginLocation = storageManager.storePlugin(inFile,
                strSeqID);
        final PluginDescriptor pd = new PluginDescriptorImpl(sequenceNumber,
                this, info);

        // registerPlugin already sets RESOLVED; stateResolved then persists auto-start true for
        // the new plugin.
        registerPlugin(pd, pluginLocation, trust);
        //一旦プラグイン状態を" Resolved "にする。
        stateResolved(pd, true);

        installedPlugins.add(pd);
        //プラグインのメタデータをアップデートする。
        storageManager.setPluginMetaData(strSeqID, pluginLocation, 0L, trust,
                                         info.getClassLoaderType());
        // The counter wraps before it reaches Long.MAX_VALUE: after MAX_VALUE - 1 is assigned it
        // becomes MAX_VALUE and is reset to 1, so MAX_VALUE is never used.
        sequenceNumber++;

        if (sequenceNumber == Long.MAX_VALUE)
        {
            sequenceNumber = 1;
        }

        // The counter is persisted before activation. If activatePlugin then throws, the exception
        // reaches the caller but the plugin stays installed, in RESOLVED with auto-start false.
        updateMetaData();
        activatePlugin(pd); //プラグインの有効化を行う。

        return pd;
    }

    /**
     * True when the platform version is equal to or above the plugin's required version, by
     * Version's ordering.
     */
    private boolean isCompatibleWith(Version version)
    {
        return (platformVersion.compareTo(version) >= 0);
    }

    /**
     * Sorts the engine's own list in place by numeric sequence id, so "10" follows "9", then
     * returns an unmodifiable copy that callers cannot use to change engine state.
     */
    public synchronized List listPlugins()
    {
        Collections.sort(installedPlugins, new Comparator()
                {
                    public int compare(Object o1, Object o2)
                    {
                        PluginDescriptorImpl p1 = (PluginDescriptorImpl) o1;
                        PluginDescriptorImpl p2 = (PluginDescriptorImpl) o2;
                        Long n1 = Long.valueOf(p1.getSequenceId());
                        Long n2 = Long.valueOf(p2.getSequenceId());

                        return n1.compareTo(n2);
                    }
                });

        return Collections.unmodifiableList(new ArrayList(installedPlugins));
    }

    /**
     * Reads exactly one long; when the file is absent, sequenceNumber is left unchanged.
     */
    private void loadMetaData(File metaFile)
        throws IOException
    {
        if (metaFile.exists())
        {
            FileInputStream fs = null;
            DataInputStream fis = null;

            try
            {
                fs = new FileInputStream(metaFile);
                fis = new DataInputStream(fs);

                sequenceNumber = fis.readLong();
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                if (fs != null)
                {
                    try
                    {
                        fs.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        LoggerUtil.severe(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Opens the archive as a JAR just long enough to read its plugin properties. Any IOException,
     * such as a file that is not a JAR, becomes INTERNAL_ERROR, and the JAR is closed in finally.
     */
    private PluginInfo loadPlugin(File file)
        throws PluginEngineException
    {
        JarFile jar = null;

        try
        {
            jar = new JarFile(file);

            Properties prop = PropertyUtil.loadProperties(jar,
                                  PLUGIN_PROPERTIES_PATH);
            return new PluginInfo(prop);
        }
        catch (IOException e)
        {
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR, e);
        }
        finally
        {
            if (jar != null)
            {
                try
                {
                    jar.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    LoggerUtil.severe(e.getMessage());
                }
            }
        }
    }

    /**
     * Creates the repository directory, loads the sequence counter, then creates an empty
     * auto.properties if needed and loads it into autoStartSettings; I/O failures become
     * INTERNAL_ERROR.
     */
    private void loadSettings()
        throws PluginEngineException
    {
        //プラグインエンジンが使用する設定ファイルを読み込む。
        new File(reposPath).mkdirs();

        final File autoStartMap = new File(reposPath, AUTOSTART_FILE_NAME);
        final File metaFile = new File(reposPath, META_FILE_NAME);

        try
        {
            loadMetaData(metaFile);

            IOUtil.createFileIfNotExist(autoStartMap);
            PropertyUtil.loadPropertiesAsMap(autoStartMap, autoStartSettings);
        }
        catch (IOException e)
        {
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR, e);
        }
    }

    /**
     * Registers without trust, so the plugin's class loader is built with trust false.
     */
    public void registerPlugin(PluginDescriptor pd, File pluginLocation)
        throws PluginEngineException
    {
        this.registerPlugin(pd, pluginLocation, false);
    }

    /**
     * Sets RESOLVED, builds a class loader with the given trust, and adds the archive's provider
     * instances to the repository. It then records the loader, clears the last error and maps the
     * id. Providers are registered by name only later, in startPlugin.
     */
    public void registerPlugin(PluginDescriptor pd, File pluginLocation,
                               final boolean trust)
        throws PluginEngineException
    {
        checkPermission(trust);

        final URL url;

        try
        {
            url = computeURL(pluginLocation);
        }
        catch (MalformedURLException e)
        {
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR, e);
        }

        states.put(pd, new Integer(PluginDescriptor.RESOLVED));

        LoggerUtil.info("[XPR]trust:" + trust);

        final ClassLoader loader = (ClassLoader) AccessController.doPrivileged(new PrivilegedAction()
            {
                public Object run()
                {
                    return new PluginClassLoader(url, trust);
                }
            });

        final Provider[] providers = providerRepository.getProviders(pd.getProviders(),
            loader);

        for (int i = 0; i < providers.length; i++)
        {
            providerRepository.addProvider(providers[i]);
        }

        for (int i = 0; i < providers.length; i++)
        {
            System.out.println("[Provider]" + providers[i].getName());
        }

        classLoaders.put(pd, loader);
        lastErrors.put(pd, null);
        ids.put(pd.getId(), pd);
    }

    /**
     * 全てのプロバイダを強制的に削除します。
     * プラグインをロードした状態で停止すると内部にプロバイダが残ってしまいます。
     * ユーザーアプリは登録されたプラグインの全てプロバイダを登録解除してエンジンを終了して下さい。
     */
    public void removeAllProviders()
    {
        // Unregisters the provider names of each installed plugin without touching statuses or
        // maps.
        for (Iterator iter = installedPlugins.iterator(); iter.hasNext(); )
        {
            PluginDescriptor descr = (PluginDescriptor) iter.next();

            providerRepository.unregistProviders(descr.getProviders());
        }
    }

    /**
     * Removes the plugin's flag and rewrites auto.properties so it does not reappear on the next
     * startup.
     */
    private void removeAutoStartSetting(PluginDescriptor pd)
        throws PluginEngineException
    {
        autoStartSettings.remove(getPluginSequenceId(pd));
        PropertyUtil.storeProperties(new File(reposPath, AUTOSTART_FILE_NAME),
                                     autoStartSettings);
    }

    public void removeEventListener(PluginEngineEventListener pl)
    {
        synchronized (listeners)
        {
            listeners.remove(pl);
        }
    }

    /**
     * Rebuilds each stored plugin under its saved sequence id, using the flag from
     * storageManager.getCryption as its trust setting. A plugin that fails to load is logged and
     * skipped, and only errors that handleError rethrows stop the loop.
     */
    private void restoreInstalledPlugins()
    {
        final Set entries = storageManager.getLocationEntries();

        for (final Iterator iter = entries.iterator(); iter.hasNext(); )
        {
            final Map.Entry ent = (Map.Entry) iter.next();
            final String path = (String) ent.getValue();
            final File pluginFile = new File(path);

            try
            {
                final PluginInfo info = loadPlugin(pluginFile);
                final String seqStringID = (String) ent.getKey();
                final PluginDescriptor pd = new PluginDescriptorImpl(Long
                        .parseLong(seqStringID), this, info);

                registerPlugin(pd, pluginFile,
                               storageManager.getCryption(seqStringID));

                installedPlugins.add(pd);

                //インストールはされているが、プラットフォームバージョンの互換性のない物をチェックする。
                if (isCompatibleWith(info.getPlatformVersion()) == false)
                {
                    final PluginEngineException exception = new PluginEngineException(PluginEngineException.PLUGIN_UNSUPPORTED);

                    lastErrors.put(pd, exception);
                    stateResolved(pd, false);
                    LoggerUtil.info("Incompatible plugin:" + pd.getId()); //ログに表記
                }
            }
            catch (PluginEngineException e)
            {
                e.printStackTrace();
                LoggerUtil.warning("Invalid plugin:" + pluginFile.getAbsolutePath() +
                                   e.getMessage());
            }
            catch (Throwable th)
            {
                handleError(th);
            }
        }
    }

    /**
     * Uses the class loader kept by registerPlugin or updatePlugin. The plugin's main application,
     * if one is declared, starts before its providers are registered by name, its drivers loaded
     * and the interval handler told. Any PluginEngineException goes back to activatePlugin.
     */
    private void startPlugin(PluginDescriptor pd)
        throws PluginEngineException
    {
        final ClassLoader loader = (ClassLoader) classLoaders.get(pd);
        System.out.println("[startPlugin]" + pd);

        //プラグインに関連したプロバイダーを取得します。
        final Provider[] providers = providerRepository.getProviders(pd
                .getProviders(), loader);

        if (pd.getMainClassName() != null)
        {
            appHandler.startPluginApp(pd, loader);
        }

        for (int i = 0; i < providers.length; i++)
        {
            providerRepository.registProvider(providers[i].getName());
        }

        //追加したドライバーが存在する場合はそのドライバーをロードします。
        driverHandler.registerDrivers(providers);

        //プラグインの有効化をインターバルハンドラーに通知する。
        intervalHandler.onPluginActivated(pd, loader);
    }

    /**
     * プラグインエンジンを初期化します。
     * プラグインリポジトリと設定を初期化します。
     *
     * @throws PluginEngineException
     */
    private void startup()
        throws PluginEngineException
    {
        //すでにプラグインエンジンが起動している場合は何もせずに終了する。
        if (isStarted)
        {
            // A repeated call does nothing; the constructor is the only shown caller.
            return;
        }

        //定義ファイルロード
        loadSettings();
        //更新途中で中断したファイルがないか検出して、あったら削除する。
        storageManager.deleteProcessingFiles();
        //リポジトリからインストールされてプラグインを読み込む。
        restoreInstalledPlugins();
        LoggerUtil.info("Restore completed(" +
                        storageManager.getCurrentSize() + ")");
        //プラグインのインストール及びロードが完了しているので、起動可能なプラグインを起動します。
        startupInstalledPlugins();
        // Set only after auto-start, so plugins started during startup are never diverted to
        // PENDING.
        isStarted = true;
        fireEvent(new PluginEngineEvent(PluginEngineEvent.STARTED, this, null));
    }

    /**
     * Activates each restored plugin whose flag is true, including those left PENDING before the
     * last shutdown; one failure is logged and the loop goes on.
     */
    private void startupInstalledPlugins()
    {
        for (int i = 0; i < installedPlugins.size(); i++)
        {
            final PluginDescriptor p = (PluginDescriptor) installedPlugins
                                  .get(i);
            if (jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean(
                    (String) autoStartSettings.get(getPluginSequenceId(p))))
            {
                try
                {
                    activatePlugin(p);
                }
                catch (PluginEngineException e)
                {
                    e.printStackTrace();
                    LoggerUtil.warning("Couldn't start plugin:" + p.getId());
                }
            }
        }
    }

    /**
     * ACTIVE keeps auto-start true, so the plugin restarts with the engine.
     */
    private void stateActivated(PluginDescriptor pd)
        throws PluginEngineException
    {
        states.put(pd, new Integer(PluginDescriptor.ACTIVE));
        autoStartSettings.put(getPluginSequenceId(pd),
                              jp.co.beltelio.xcp.plugin.java.lang.Boolean.toString(true));
        PropertyUtil.storeProperties(new File(reposPath, AUTOSTART_FILE_NAME),
                                     autoStartSettings);
    }

    /**
     * DISABLE_PENDING stores auto-start false, so the plugin is not started on the next startup.
     */
    private void stateDisablePending(PluginDescriptor pd)
        throws PluginEngineException
    {
        states.put(pd, new Integer(PluginDescriptor.DISABLE_PENDING));
        autoStartSettings.put(getPluginSequenceId(pd),
                              jp.co.beltelio.xcp.plugin.java.lang.Boolean.toString(false));
        PropertyUtil.storeProperties(new File(reposPath, AUTOSTART_FILE_NAME),
                                     autoStartSettings);
    }

    /**
     * PENDING stores auto-start true; states are not persisted, so after a restart the plugin is
     * RESOLVED and startupInstalledPlugins activates it.
     */
    private void statePended(PluginDescriptor pd)
        throws PluginEngineException
    {
        states.put(pd, new Integer(PluginDescriptor.PENDING));
        autoStartSettings.put(getPluginSequenceId(pd),
                              jp.co.beltelio.xcp.plugin.java.lang.Boolean.toString(true));
        PropertyUtil.storeProperties(new File(reposPath, AUTOSTART_FILE_NAME),
                                     autoStartSettings);
    }

    /**
     * The caller chooses the flag: true on install and false after a failure, deactivation or
     * incompatible restore.
     */
    private void stateResolved(PluginDescriptor pd, boolean autoStart)
        throws PluginEngineException
    {
        states.put(pd, new Integer(PluginDescriptor.RESOLVED));
        autoStartSettings.put(getPluginSequenceId(pd),
                              jp.co.beltelio.xcp.plugin.java.lang.Boolean.toString(autoStart));
        PropertyUtil.storeProperties(new File(reposPath, AUTOSTART_FILE_NAME),
                                     autoStartSettings);
    }

    /**
     * Stores auto-start false during start-up, so if execution stops before stateActivated the
     * plugin is not started again automatically.
     */
    private void stateStarting(PluginDescriptor pd)
        throws PluginEngineException
    {
        states.put(pd, new Integer(PluginDescriptor.STARTING));
        autoStartSettings.put(getPluginSequenceId(pd),
                              jp.co.beltelio.xcp.plugin.java.lang.Boolean.toString(false));
        PropertyUtil.storeProperties(new File(reposPath, AUTOSTART_FILE_NAME),
                                     autoStartSettings);
    }

    /**
     * ACTIVE gives PLUGIN_PROCESSING; RESOLVED, INSTALLED, PENDING and DISABLE_PENDING pass.
     * Anything else, such as STARTING or an unknown descriptor reporting UNINSTALLED, throws
     * IllegalArgumentException carrying the status number.
     */
    private void checkUninstallable(PluginDescriptor pd)
        throws PluginEngineException
    {
        if (pd == null)
        {
            throw new NullPointerException();
        }

        final int status = getPluginStatus(pd);

        if (status == PluginDescriptor.ACTIVE)
        {
            throw new PluginEngineException(PluginEngineException.PLUGIN_PROCESSING);
        }

        if ((status != PluginDescriptor.RESOLVED) &&
            (status != PluginDescriptor.INSTALLED))
        {
            if (!(status == PluginDescriptor.PENDING) && !(status == PluginDescriptor.DISABLE_PENDING))
            {
                throw new IllegalArgumentException("" + status);
            }
        }
    }

    /**
     * プラグインをアンインストールします。<br>
     *
     *
     * @param pd プラグイン情報を保持するプラグインディスクリプタ
     *
     * @throws PluginEngineException アンインストールに失敗した場合スローされます。
     */
    public synchronized void uninstallPlugin(PluginDescriptor pd)
        throws PluginEngineException
    {
        // In-memory registration is removed before the archive and auto-start entry, and the
        // descriptor leaves installedPlugins last.
        checkUninstallable(pd);

        unregisterPlugin(pd); //プラグインの登録を解除する

        String seqStringID = getPluginSequenceId(pd);

        storageManager.removePlugin(seqStringID); //プラグインをリポジトリから削除する
        removeAutoStartSetting(pd);

        installedPlugins.remove(pd);
    }

    /**
     * Providers are rebuilt with the plugin's stored loader only to get their names for removal;
     * then all four per-plugin maps drop the plugin.
     */
    private void unregisterPlugin(PluginDescriptor pd)
        throws PluginEngineException
    {
        final ClassLoader loader = (ClassLoader) classLoaders.get(pd);
        final Provider[] providers = providerRepository.getProviders(pd
                .getProviders(), loader);

        for (int i = 0; i < providers.length; i++)
        {
            providerRepository.removeProvider(providers[i].getName());
        }

        states.remove(pd);
        classLoaders.remove(pd);
        lastErrors.remove(pd);
        ids.remove(pd.getId());
    }

    /**
     * Overwrites the meta file with the current counter; a write failure is logged and rethrown as
     * INTERNAL_ERROR.
     */
    private void updateMetaData()
        throws PluginEngineException
    {
        FileOutputStream fo = null;
        DataOutputStream dos = null;

        try
        {
            fo = new FileOutputStream(new File(reposPath, META_FILE_NAME));

            dos = new DataOutputStream(fo);
            dos.writeLong(sequenceNumber);
        }
        catch (IOException e)
        {
            LoggerUtil.warning(e.getMessage());
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR, e);
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                    LoggerUtil.severe(ex.getMessage());
                }
            }

            if (fo != null)
            {
                try
                {
                    fo.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    LoggerUtil.severe(e.getMessage());
                }
            }
        }
    }

    /**
     * リリース済みのプラグインを継承して新しいプラグインデータで更新します。<br>
     * 標準の権限設定で実行されます。<br>
     *
     * @param pd プラグイン情報を保持するプラグインディスクリプタ。
     * @param path プラグインアーカイブのパス。
     *
     * @throws PluginEngineException アップデートに失敗した場合スローされます。
     */
    public void updatePlugin(PluginDescriptor pd, String path)
        throws PluginEngineException
    {
        // Updates without trust, so a "system" class loader type is refused by checkUpdatable.
        this.updatePlugin(pd, path, false);
    }

    /**
     * Removes only the class loader and the providers added with it; status, id and last error
     * stay, so the plugin remains installed while it is updated.
     */
    private void clearPluginStatus(PluginDescriptor pd)
        throws PluginEngineException
    {
        final ClassLoader loader = (ClassLoader) classLoaders.remove(pd);
        final Provider[] providers = providerRepository.getProviders(pd.getProviders(),
            loader);

        for (int i = 0; i < providers.length; i++)
        {
            providerRepository.removeProvider(providers[i].getName());
        }
    }

    /**
     * リリース済みのプラグインを継承して新しいプラグインデータで更新します。<br>
     * trust は信頼して使用する場合にはtrueに設定してください。信頼してする場合には全ての権限が与えられます。<br>
     * 信頼する場合にのみ、任意のクラスローダー設定が可能になります。<br>
     *
     * @param pd プラグイン情報を保持するプラグインディスクリプタ
     * @param path プラグインアーカイブのパス
     * @param trust 直接信頼する場合はtrueに設定する。それ以外の場合はfalse。
     *
     * @throws PluginEngineException アップデートに失敗した場合スローされます。
     */
    public synchronized void updatePlugin(PluginDescriptor pd, String path,
                                          final boolean trust)
        throws PluginEngineException
    {
        // After all checks pass, the old loader and providers are dropped, the new archive is
        // stored under the same sequence id, and the descriptor is refreshed. A new loader with
        // the new providers is then built and metadata saved with a raised revision.
        checkPermission(trust);

        final File newPlugin = new File(path);

        //更新可否のチェック
        checkUpdatable(pd, newPlugin, trust);

        final String seqStringID = getPluginSequenceId(pd);
        boolean result = false;

        this.clearPluginStatus(pd);

        try
        {
            // The new file is stored against the current revision, and the metadata records
            // revision + 1; a plugin at revision 0 after install is at 1 after its first update.
            final long revision = storageManager.getRevision(seqStringID);
            final File updatedPluginFile = storageManager.updatePlugin(newPlugin,
                    seqStringID, revision);
            final PluginInfo newPart = this.loadPlugin(updatedPluginFile);

            ((PluginDescriptorImpl) pd).updateInformation(newPart);

            final URL url;

            try
            {
                url = computeURL(updatedPluginFile);
            }
            catch (MalformedURLException e)
            {
                throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR, e);
            }

            LoggerUtil.info("[XPR]trust:" + trust);

            final ClassLoader loader = (ClassLoader) AccessController.doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        return new PluginClassLoader(url, trust);
                    }
                });

            // The status is left unchanged, so the new code runs only after a later
            // activatePlugin.
            classLoaders.put(pd, loader);

            final Provider[] providers = providerRepository.getProviders(pd
                    .getProviders(), loader);

            for (int i = 0; i < providers.length; i++)
            {
                providerRepository.addProvider(providers[i]);
            }

            storageManager.setPluginMetaData(seqStringID, updatedPluginFile,
                                             revision + 1, trust);
            result = true;
        }
        finally
        {
            // Only the log message depends on result; there is no catch, so any exception still
            // reaches the caller.
            if (!result)
            {
                LoggerUtil.info("Incomplete update");
            }
            else
            {
                LoggerUtil.info("Complete update");
            }
        }
    }
}
