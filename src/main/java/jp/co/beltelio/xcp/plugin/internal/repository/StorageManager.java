/*
 * Keeps plugin jars under reposPath/plugins and records per-plugin location, revision, encryption
 * flag and class-loader type in property files inside reposPath. The data sits in in-memory maps,
 * and each change rewrites the matching file in full. The constructor loads all five files,
 * creating any that are missing, and sums the sizes of the located jars into currentSize. Copy and
 * delete steps bracket their target with setProcessing and unsetProcessing, so a path left in
 * processing.properties after an interruption can be removed by deleteProcessingFiles. checkRemain
 * compares the running total against a fixed byte budget.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;
import jp.co.beltelio.xcp.plugin.util.IOUtil;
import jp.co.beltelio.xcp.plugin.util.LoggerUtil;

public class StorageManager {

    /**
     * 150 × 1024 × 1024 = 157,286,400 bytes in total across all stored jars.
     */
    private static final long UPPER_LIMIT = 150 * 1024 * 1024;

    private static final String LOCATION_FILE_NAME = "locations.properties";

    private static final String PROCESSING_FILE_NAME = "processing.properties";

    private static final String REVISION_FILE_NAME = "revision.properties";

    private static final String CRYPTION_FILE_NAME = "crypt.properties";

    private static final String CLASSLOADER_TYPE_NAME = "cl.properties";

    private static final String PLUGINS_DIRECTORY = "plugins";

    /**
     * A byte total that is rebuilt at construction and then adjusted by addedFile and removedFile;
     * it is never written to disk.
     */
    private long currentSize = 0;

    private String reposPath;

    /**
     * Plugin ids are ordered as numbers, so "10" sorts after "9", and inserting or looking up a
     * key that does not parse as a long throws NumberFormatException.
     */
    private Map locations = new TreeMap(new Comparator() {

        @Override
        public int compare(Object x, Object y) {
            return Long.valueOf((String) x).compareTo(Long.valueOf((String) y));
        }

    });

    /**
     * Used as a set: each key is an absolute path that is mapped to itself.
     */
    private Map processingFiles = new HashMap();

    private Map revisions = new HashMap();

    private Map cryptMap = new HashMap();

    private Map loaderTypes = new HashMap();

    private File pluginsDirectory;

    private static void loadSettingToMap(String dir, String name, Map map)
            throws IOException {
        File propsFile = new File(dir, name);
        // Creating an empty file first means a first run on a new repository loads empty maps
        // instead of failing.
        IOUtil.createFileIfNotExist(propsFile);
        PropertyUtil.loadPropertiesAsMap(propsFile, map);
    }

    public StorageManager(String reposPath) throws IOException {
        this.currentSize = 0;
        this.reposPath = reposPath;
        pluginsDirectory =
                new File(reposPath + File.separator + PLUGINS_DIRECTORY);

        loadSettingToMap(reposPath, PROCESSING_FILE_NAME, processingFiles);
        // Loading into the numeric TreeMap means every key in locations.properties must parse as a
        // long.
        loadSettingToMap(reposPath, LOCATION_FILE_NAME, locations);
        loadSettingToMap(reposPath, REVISION_FILE_NAME, revisions);
        loadSettingToMap(reposPath, CRYPTION_FILE_NAME, cryptMap);
        loadSettingToMap(reposPath, CLASSLOADER_TYPE_NAME, loaderTypes);

        for (Iterator it = locations.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String path = (String) entry.getValue();
            // File.length returns 0 for a missing file, so only jars that still exist add to the
            // total.
            addedFile(new File(path).length());
        }
    }

    private void addedFile(long size) {
        this.currentSize += size;
        LoggerUtil.info("[ADD]currentsize = " + this.currentSize);
    }

    public void checkRemain(File file) throws PluginEngineException {
        // Equality also fails: with currentSize at 150,000,000 and a 7,286,400-byte file, the sum
        // reaches exactly 157,286,400, and HDD_FULL is thrown.
        if (file.length() + this.currentSize >= UPPER_LIMIT) {
            throw new PluginEngineException(PluginEngineException.HDD_FULL);
        }
    }

    public void deleteProcessingFiles() {
        // iterate over a copy because unsetProcessing removes entries from the map
        for (Iterator i = new ArrayList(this.processingFiles.keySet()).iterator(); i.hasNext();) {
            String key = (String) i.next();
            File file = new File(key);
            // Only paths that still exist are deleted and unmarked; markers for paths that are
            // already gone stay in the map and in the file.
            if (file.exists()) {
                LoggerUtil.info("Delete garbage:" + file.getName());
                IOUtil.deleteDirectoryAndFiles(file);
                try {
                    unsetProcessing(file);
                } catch (PluginEngineException e) {
                    // A failure to rewrite the marker file is only logged, and the loop continues
                    // with the next path.
                    LoggerUtil.warning(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An unknown id raises IllegalArgumentException, not PluginEngineException.
     */
    public boolean getCryption(String pluginId) throws PluginEngineException {
        String booleanStr = (String) cryptMap.get(pluginId);
        if (null == booleanStr) {
            throw new IllegalArgumentException(pluginId);
        }
        return jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean(booleanStr);
    }

    public String getClassLoaderType(String id) throws PluginEngineException {
        // Returns null for an id that has no recorded type, for example one stored through the
        // four-argument setPluginMetaData.
        return (String) this.loaderTypes.get(id);
    }

    public long getCurrentSize() {
        return this.currentSize;
    }

    public String getFullPath(String pluginId) {
        String path = getLocation(pluginId);
        if (null == path) {
            throw new IllegalArgumentException(pluginId);
        }
        // A relative stored path is resolved against the process working directory.
        return new File(path).getAbsolutePath();
    }

    public String getLocation(String pluginId) {
        return (String) locations.get(pluginId);
    }

    public Set getLocationEntries() {
        // The read-only view lists entries in numeric id order.
        return Collections.unmodifiableSet(this.locations.entrySet());
    }

    public long getRevision(String pluginId) {
        // An unknown id passes null to Long.parseLong, which throws NumberFormatException.
        return Long.parseLong((String) this.revisions.get(pluginId));
    }

    private void removeCryption(String pluginId) throws PluginEngineException {
        cryptMap.remove(pluginId);
        PropertyUtil.storeProperties(new File(reposPath, CRYPTION_FILE_NAME),
                this.cryptMap);

    }

    private void removedFile(long size) {
        this.currentSize -= size;
        LoggerUtil.info("[RM]currentsize = " + this.currentSize);
    }

    private void removeLocation(String pluginId) throws PluginEngineException {
        locations.remove(pluginId);
        PropertyUtil.storeProperties(new File(reposPath, LOCATION_FILE_NAME),
                this.locations);
    }

    public void removePlugin(String pluginId) throws PluginEngineException {
        // The id must have a recorded location, because new File(null) throws
        // NullPointerException.
        String location = getLocation(pluginId);

        // Each of these four calls removes one entry and rewrites its property file before any jar
        // file is touched.
        removeLocation(pluginId);
        removeRevision(pluginId);
        removeCryption(pluginId);
        removeLoaderType(pluginId);

        File assembly = new File(location);

        // The whole plugin directory is marked, so an interrupted delete is finished later by
        // deleteProcessingFiles.
        setProcessing(assembly.getParentFile());
        // The size is read before deletion because a deleted file reports a length of 0.
        long size = assembly.length();
        IOUtil.deleteDirectoryAndFiles(assembly.getParentFile());
        removedFile(size);
        unsetProcessing(assembly.getParentFile());
    }

    private void removeRevision(String pluginId) throws PluginEngineException {
        revisions.remove(pluginId);
        PropertyUtil.storeProperties(new File(reposPath, REVISION_FILE_NAME),
                this.revisions);
    }

    private void setCryption(String pluginId, boolean isCrypted)
            throws PluginEngineException {
        this.cryptMap.put(pluginId, Boolean.toString(isCrypted));
        PropertyUtil.storeProperties(new File(reposPath, CRYPTION_FILE_NAME),
                this.cryptMap);
    }

    private void setLoaderType(String pluginId, String loaderType)
            throws PluginEngineException {
        this.loaderTypes.put(pluginId, loaderType);
        PropertyUtil.storeProperties(new File(reposPath,
                CLASSLOADER_TYPE_NAME), this.loaderTypes);
    }

    private void removeLoaderType(String pluginId)
            throws PluginEngineException {
        this.loaderTypes.remove(pluginId);
        PropertyUtil.storeProperties(new File(reposPath,
                CLASSLOADER_TYPE_NAME), this.loaderTypes);
    }

    private void setLocation(String pluginId, File assemblyJar)
            throws PluginEngineException {
        locations.put(pluginId, assemblyJar.getAbsolutePath());
        PropertyUtil.storeProperties(new File(reposPath, LOCATION_FILE_NAME),
                this.locations);
    }

    /**
     * Rewrites three files in turn: location, then revision, then encryption flag; the
     * class-loader type is left as it was.
     */
    public void setPluginMetaData(String pluginId, File assemblyJar,
            long revision, boolean cryption) throws PluginEngineException {
        setLocation(pluginId, assemblyJar);
        setRevision(pluginId, revision);
        setCryption(pluginId, cryption);
    }

    public void setPluginMetaData(String pluginId, File assemblyJar,
            long revision, boolean cryption, String loaderType)
             throws PluginEngineException {
        setPluginMetaData(pluginId, assemblyJar, revision, cryption);
        // The loader type is saved last, after the three other entries.
        setLoaderType(pluginId, loaderType);
    }

    private void setProcessing(File file) throws PluginEngineException {
        processingFiles.put(file.getAbsolutePath(), file.getAbsolutePath());
        PropertyUtil.storeProperties(new File(reposPath,
                PROCESSING_FILE_NAME), this.processingFiles);
    }

    private void setRevision(String pluginId, long revision)
            throws PluginEngineException {
        revisions.put(pluginId, Long.toString(revision));
        PropertyUtil.storeProperties(new File(reposPath, REVISION_FILE_NAME),
                this.revisions);
    }

    public File storePlugin(File assemblyFile, String pluginId)
            throws PluginEngineException {
        // The target is plugins/<id>/<id>.jar, and mkdirs creates any missing parent directories.
        File pluginDir = new File(this.pluginsDirectory, pluginId);
        pluginDir.mkdirs();
        File dstFile = new File(pluginDir, pluginId + ".jar");
        try {
            // The directory stays marked during the copy, so a crash leaves it listed for
            // deleteProcessingFiles.
            setProcessing(pluginDir);
            IOUtil.fileCopy(assemblyFile, dstFile);
            addedFile(dstFile.length());
            unsetProcessing(pluginDir);
            return dstFile;
        } catch (FileNotFoundException e) {
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR, e);
        } catch (IOException e) {
            throw new PluginEngineException(PluginEngineException.HDD_FULL, e);

        }

    }

    private void unsetProcessing(File file) throws PluginEngineException {
        processingFiles.remove(file.getAbsolutePath());
        PropertyUtil.storeProperties(new File(reposPath,
                PROCESSING_FILE_NAME), this.processingFiles);
    }

    public File updatePlugin(File src, String pluginId, long revision)
            throws PluginEngineException {

        File dstJar = null;
        try {
            // For id 7 and revision 3, this builds plugins/7/7-3.jar next to the current jar.
            dstJar =
                    new File(this.pluginsDirectory + File.separator + pluginId
                            + File.separator + pluginId + "-" + revision
                            + ".jar");
            setProcessing(dstJar);
            // The new jar is copied and counted before the old one is removed, so both are briefly
            // on disk and in currentSize.
            IOUtil.fileCopy(src, dstJar);
            addedFile(dstJar.length());

            String location = getLocation(pluginId);
            // This needs a recorded location for the id; a null path makes new File throw
            // NullPointerException.
            File oldJar = new File(location);
            setProcessing(oldJar);
            long size = oldJar.length();
            IOUtil.deleteDirectoryAndFiles(oldJar);
            removedFile(size);
            unsetProcessing(oldJar);
            unsetProcessing(dstJar);

            return dstJar;
        } catch (FileNotFoundException e) {
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR, e);
        } catch (IOException e) {
            throw new PluginEngineException(PluginEngineException.HDD_FULL, e);
        }
    }

    void clear() {
        // Removes only the plugin files; the metadata maps, their property files and currentSize
        // are left unchanged.
        IOUtil.deleteDirectoryAndFiles(pluginsDirectory);
    }

    void setCurrentSize(long currentSize) {
        // Replaces the tracked total directly, without looking at any files.
        this.currentSize = currentSize;
    }
}
