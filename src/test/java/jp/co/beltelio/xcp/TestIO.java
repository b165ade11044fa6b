package jp.co.beltelio.xcp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import jp.co.beltelio.xcp.main.Main;

/**
 * Runs a program as its user would: in a JVM of its own, on the test
 * classpath and the native stand-ins; captures what the test JVM prints;
 * reads and writes the files of a test.
 */
public final class TestIO {

    private TestIO() {
    }

    public static ProcessBuilder builder(File dir, Map env, String[] jvmArgsAndMain) {
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Only the first argument is checked. A caller that starts with "-cp" replaces the test
        // classpath; a "-cp" anywhere else is added after the test one.
        if (!"-cp".equals(jvmArgsAndMain[0])) {
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
        }
        command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        command.addAll(Arrays.asList(jvmArgsAndMain));
        // Standard error is merged into standard output, so reading one stream drains both and the
        // child cannot stall on a full error pipe.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        // With null, the child inherits this environment unchanged; otherwise the given entries
        // override inherited ones of the same name.
        if (env != null) {
            builder.environment().putAll(env);
        }
        return builder;
    }

    /** Runs the program to its end on that input and returns its standard output and error. */
    public static String run(File dir, Map env, String input, String[] jvmArgsAndMain)
            throws IOException, InterruptedException {
        Process process = builder(dir, env, jvmArgsAndMain).start();
        if (input != null) {
            // Encoded in the platform default charset.
            process.getOutputStream().write(input.getBytes());
        }
        // Closed even when there is no input, so a program that reads its input sees end of file
        // instead of waiting forever.
        process.getOutputStream().close();
        // Output is read to the end before waitFor; waiting first could block on a child stuck
        // writing to a full pipe.
        String output = readAll(process.getInputStream());
        process.waitFor();
        return output;
    }

    public static void write(File file, String text) throws IOException {
        // FileWriter encodes in the platform default charset.
        Writer out = new FileWriter(file);
        try {
            out.write(text);
        } finally {
            out.close();
        }
    }

    /** Writes a jar that holds one properties file and the class files of those classes. */
    public static File jar(File file, String path, Properties properties, Class[] classes) throws IOException {
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        try {
            out.putNextEntry(new JarEntry(path));
            // The properties are the first entry; the class entries follow it.
            properties.store(out, null);
            for (int i = 0; i < classes.length; i++) {
                // For example, a.b.C becomes a/b/C.class, and a nested a.b.C$D becomes
                // a/b/C$D.class.
                String name = classes[i].getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                // Each class must come from a class loader that can return its own class file as a
                // resource; a bootstrap class has a null loader.
                out.write(readBytes(classes[i].getClassLoader().getResourceAsStream(name)));
            }
        } finally {
            out.close();
        }
        return file;
    }

    /** The classpath of the program's own classes, without the tests. */
    public static String mainClasspath() throws URISyntaxException {
        // Main's code source is a directory or a jar. Going through the URI decodes escaped
        // characters such as spaces in the path.
        return new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /**
     * Reads what the running program prints until every expected text has
     * shown, or ten seconds have passed; returns what it read.
     */
    public static String awaitOutput(Process process, String[] expected) throws IOException, InterruptedException {
        // This polls available() instead of blocking in read(), so the ten-second deadline holds
        // even while the program prints nothing. On timeout it returns what it has without
        // failing.
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (in.available() > 0) {
                byte[] buffer = new byte[in.available()];
                out.write(buffer, 0, in.read(buffer));
                // The check runs only after new bytes arrive. With an empty expected list, it
                // returns after the first output, or after ten seconds if there is none.
                if (containsAll(out.toString(), expected)) {
                    break;
                }
            } else {
                Thread.sleep(50);
            }
        }
        return out.toString();
    }

    /** How many times the part stands in the text. */
    public static int count(String text, String part) {
        // A limit of -1 keeps trailing empty strings, so a part at the very end still counts, and
        // quote() makes regex characters literal. count("a,b,", ",") splits into "a", "b", "" and
        // gives 2. Matches do not overlap: count("aaa", "aa") is 1.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * An empty list is contained in any text.
     */
    private static boolean containsAll(String text, String[] expected) {
        for (int i = 0; i < expected.length; i++) {
            if (!text.contains(expected[i])) {
                return false;
            }
        }
        return true;
    }

    public static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in));
    }

    /**
     * The stream is always closed, even when a read fails.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Lets captured code throw checked exceptions.
     */
    public interface Task {
        void run() throws Exception;
    }

    /** What the test JVM prints on System.out while the task runs. */
    public static String captureOut(Task task) throws Exception {
        // Only this JVM's System.out is captured, including what other threads print meanwhile.
        // Standard error and child processes are not captured.
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            task.run();
        } finally {
            // Restored even when the task throws; what it printed is then lost with the exception.
            System.setOut(original);
        }
        return captured.toString();
    }
}
