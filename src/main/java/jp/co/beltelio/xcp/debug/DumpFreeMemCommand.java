/*
 * Appends one line of the form timestamp,free-bytes to freemem.csv each time it runs, building a
 * CSV record of free heap memory over time.
 */
package jp.co.beltelio.xcp.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DumpFreeMemCommand implements VMCommand {

    private static final String WIN_FILE_PATH = "./";
    private static final String VX_FILE_PATH = "/ide0h/java/";
    private static final String FILE_NAME = "freemem.csv";
    private static String FILE_PATH;
    static {
        // The file's directory is an absolute path when os.name starts with WindRiver, otherwise
        // the current directory.
        if (System.getProperty("os.name").startsWith("WindRiver")) {
            FILE_PATH = VX_FILE_PATH;
        } else {
            FILE_PATH = WIN_FILE_PATH;
        }
    }

    public void execute(String[] args) {
        try {
            // Append mode keeps earlier rows; the file is created on first use.
            Writer out = new FileWriter(FILE_PATH + FILE_NAME, true);
            StringBuilder sb = new StringBuilder();
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy/MM/dd'@'HH:mm:ss");
            sb.append(sdf.format(date));
            sb.append(",");
            sb.append(Runtime.getRuntime().freeMemory());
            sb.append("\n");
            try {
                out.write(sb.toString());
            } finally {
                out.close();
            }
            // freeMemory is read again here, so the printed figure can differ from the one
            // written.
            System.out.println("dump free memory to " + FILE_PATH + FILE_NAME + "[" + Runtime.getRuntime().freeMemory() + "]");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean matches(String[] args) {
        // Matches dumpfreemem or dfm exactly, with no further arguments.
        return (args.length == 1)
            && ((args[0].equals("dumpfreemem") || args[0].equals("dfm")));
    }

    public String usage() {
        return "dumpfreemem: dump free memory to csv file";
    }

}
