package jp.co.beltelio.xcp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        command.addAll(Arrays.asList(jvmArgsAndMain));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        if (env != null) {
            builder.environment().putAll(env);
        }
        return builder;
    }

    /** Runs the program to its end and returns its standard output and error. */
    public static String run(File dir, Map env, String[] jvmArgsAndMain) throws IOException, InterruptedException {
        Process process = builder(dir, env, jvmArgsAndMain).start();
        process.getOutputStream().close();
        String output = readAll(process.getInputStream());
        process.waitFor();
        return output;
    }

    public static void write(File file, String text) throws IOException {
        Writer out = new FileWriter(file);
        try {
            out.write(text);
        } finally {
            out.close();
        }
    }

    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }

    public interface Task {
        void run() throws Exception;
    }

    /** What the test JVM prints on System.out while the task runs. */
    public static String captureOut(Task task) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            task.run();
        } finally {
            System.setOut(original);
        }
        return captured.toString();
    }
}
