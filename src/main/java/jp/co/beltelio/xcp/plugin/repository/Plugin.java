/*
 * Base class for a plugin that the engine starts through onStart and stops through onStop. It
 * holds the plugin's descriptor and gives the plugin byte streams over files that
 * descriptor.getWorkFile resolves from a name. Opening for output creates a missing file first and
 * rejects a directory.
 */
package jp.co.beltelio.xcp.plugin.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class Plugin {

    private PluginDescriptor descriptor;

    public Plugin(PluginDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public abstract void onStart() throws PluginException;
    public abstract void onStop() throws PluginException ;

    public final PluginDescriptor getDescriptor() {
        return descriptor;
    }

    public final FileInputStream getPluginInput(String name) throws FileNotFoundException {
        File file = descriptor.getWorkFile(name);
        return new FileInputStream(file);

    }

    public final FileOutputStream getPluginOutput(String name) throws FileNotFoundException {
        File file = descriptor.getWorkFile(name);
        // A directory cannot be opened for writing, so it is reported as FileNotFoundException,
        // the only checked exception this method declares.
        if (file.isDirectory()) {
            throw new FileNotFoundException(name + " is directory.");
        }
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    throw new FileNotFoundException(name + "cannot create.");
                }
            } catch (IOException e) {
                // An IOException from createNewFile is rewrapped so callers still see only
                // FileNotFoundException, with the original kept as its cause.
                throw (FileNotFoundException) new FileNotFoundException(name + "cannot create.").initCause(e);
            }
        }
        return new FileOutputStream(file);
    }

    public final boolean deleteFile(final String name) {
        final File file = descriptor.getWorkFile(name);
        // A missing file returns false, the same result as a failed delete.
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }
}
