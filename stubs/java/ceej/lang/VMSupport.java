/*
 * Stand-in for ceej.lang.VMSupport, the CEE-J VM's own support class on the
 * board. This VM is not here; the stand-in does the same work on the JDK.
 */
package ceej.lang;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Map;

import com.sun.management.HotSpotDiagnosticMXBean;

public class VMSupport {

    public static void gc() {
        System.gc();
    }

    /**
     * Prints every live thread's name and stack to standard output.
     */
    public static void dumpThreads() {
        Map stacks = Thread.getAllStackTraces();
        for (Iterator it = stacks.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Thread thread = (Thread) entry.getKey();
            System.out.println("\"" + thread.getName() + "\" " + thread.getState());
            StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
            for (int i = 0; i < stack.length; i++) {
                System.out.println("\tat " + stack[i]);
            }
        }
    }

    /**
     * Writes a heap dump file into the working directory.
     */
    public static void dumpHeap() {
        File file = new File("heap-" + System.currentTimeMillis() + ".hprof");
        try {
            HotSpotDiagnosticMXBean bean =
                ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
            bean.dumpHeap(file.getAbsolutePath(), true);
            System.out.println("heap dumped to " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
