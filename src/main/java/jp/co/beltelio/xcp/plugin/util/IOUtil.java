/*
 * Static file helpers. One copies bytes from a source file into a target, creating the target's
 * parent directories first. One recursively deletes a directory tree. One creates a file when it
 * is missing. Deletion and creation failures are logged rather than thrown.
 */
package jp.co.beltelio.xcp.plugin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

public final class IOUtil {
    private static Logger logger = Logger.getLogger(jp.co.beltelio.xcp.plugin.util.IOUtil.class.getName());

    public static void fileCopy(File source, File target) throws IOException {
        // A missing source prints its path to standard output and throws a FileNotFoundException
        // with no message, before any directory or target file is touched.
        if (source.exists() == false) {
        	System.out.println(source);
            throw new FileNotFoundException();
        }

        if (target.exists() == false && target.getParent() != null) {
            // mkdirs also returns false when the directories already exist, so false is only
            // logged here. A real failure shows up when FileOutputStream cannot open the target.
            if (!target.getParentFile().mkdirs()) {
                logger.info("Some directory is already exist.[" + target.getParent() + "]");
            }
        }

        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(target);

            // Copies in 8192-byte chunks, writing only the count actually read. For example, a
            // 10000-byte file is written as 8192 bytes, then 1808 bytes.
            byte[] buffer = new byte[8192];

            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } finally {
            // Each stream is closed in its own try block, so an error closing the input still lets
            // the output close. Close errors are logged and swallowed.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                logger.warning(ioe.getMessage());
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                logger.warning(ioe.getMessage());
            }
        }

    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file, so then only dir itself is deleted.
     */
    public static void deleteDirectoryAndFiles(File dir) {
        File[] files = dir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectoryAndFiles(files[i]);
                } else {
                    if (!files[i].delete()) {
                        logger.warning("Unable to delete " + files[i]);
                    }
                }
            }
        }

        if (!dir.delete()) {
            logger.warning("Unable to delete " + dir);
        }
    }

    /**
     * file が存在しなければ作成します。
     *
     * @return 常に true
     */
    public static boolean createFileIfNotExist(File file) throws IOException {
        // Because of the short-circuit, createNewFile runs only for a missing file. If it returns
        // false, for example because the file appeared meanwhile, that is only logged. An
        // IOException from it still propagates.
        if (file.exists() == false && file.createNewFile() == false) {
            LoggerUtil.severe("Cannot create file, " + file);
        }
        return true;
    }
}
