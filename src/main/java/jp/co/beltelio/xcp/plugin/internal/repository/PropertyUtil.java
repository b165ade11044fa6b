/*
 * Static helpers that read Properties from a class-loader resource, a jar entry or a plain file,
 * and write a Map back to a file. Each method opens one stream and closes it in a finally block. A
 * failure to close is only logged or printed, so it never replaces the result or the original
 * exception. loadPropertiesAsMap and storeProperties move entries between Map and Properties so
 * that callers can keep their data in ordinary maps.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;
import jp.co.beltelio.xcp.plugin.util.LoggerUtil;

public class PropertyUtil {

    private static final String PROPERTY_HEADER = "Header";

    /**
     * The resource is located through the given loader, and a missing resource is reported as an
     * IOException that carries the name instead of a null result.
     */
    public static Properties loadProperties(ClassLoader loader, String name)
            throws IOException {
        InputStream is = null;

        try {
            URL url = loader.getResource(name);
            if (null == url) {
                throw new IOException(name + " not found");
            }
            URLConnection connection = url.openConnection();
            // Changes the process-wide default caching flag for URLConnection objects, not only
            // this connection's flag.
            connection.setDefaultUseCaches(false);

            is = connection.getInputStream();

            Properties properties = new Properties();
            properties.load(is);
            return properties;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ex) {
                	ex.printStackTrace();
                	LoggerUtil.severe(ex.getMessage());
                }
            }
        }
    }

    /**
     * Reads from an already opened JarFile; the JarFile itself stays open and remains the caller's
     * to close.
     */
    public static Properties loadProperties(JarFile file, String path)
            throws IOException {
        InputStream is = null;

        try {
            ZipEntry entry = file.getEntry(path);
            if (null == entry) {
                throw new IOException(path + " not found.");
            }
            is = file.getInputStream(entry);
            Properties properties = new Properties();
            properties.load(is);
            return properties;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ex) {
                	ex.printStackTrace();
                	LoggerUtil.severe(ex.getMessage());
                }
            }
        }
    }

    /**
     * A missing file makes FileInputStream throw FileNotFoundException, which propagates; the
     * stream is then still null, so the finally block has nothing to close.
     */
    public static Properties loadProperties(File propsFile) throws IOException {
        Properties props = new Properties();
        InputStream in = null;

        try {
            in = new FileInputStream(propsFile);
            props.load(in);
        } finally {
            if (null != in) {
                try {
					in.close();
				} catch (IOException e) {
					LoggerUtil.severe(e.getMessage());
				}
            }
        }
        return props;
    }

    /**
     * Copies every entry into the caller's map without clearing it first, so keys already present
     * are overwritten and other keys are kept.
     */
    public static void loadPropertiesAsMap(File propsFile, Map map)
            throws IOException {
        Map.Entry entry;

        for (Iterator i = loadProperties(propsFile).entrySet().iterator(); i
                .hasNext();) {
            entry = (Map.Entry) i.next();
            map.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Rewrites the whole file on each call, and any IOException during opening or writing becomes
     * INTERNAL_ERROR.
     */
    public static void storeProperties(File propsFile, Map map)
            throws PluginEngineException {
        Properties props = toProperties(map);
        OutputStream out = null;

        try {
            out = new FileOutputStream(propsFile);
            props.store(out, PROPERTY_HEADER);
        } catch (IOException e) {
            throw new PluginEngineException(PluginEngineException.INTERNAL_ERROR, e);
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
            	// A close failure after a successful write is only printed, so the method still
            	// returns normally.
            	e.printStackTrace();
            }
        }
    }

    /**
     * Properties is a Hashtable, so a null key or value in the map throws NullPointerException
     * here.
     */
    private static Properties toProperties (Map map) {
        Properties props = new Properties();

        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            props.put(entry.getKey(), entry.getValue());
        }
        return props;
    }

}
