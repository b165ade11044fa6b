package jp.co.beltelio.xcp.jscapi;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

import jp.co.beltelio.xcp.TestIO;

public class JscaEntranceTest {

    @Test
    public void usbTestProgramConnectsTheConfiguredReaderWithItsDriverType() throws Exception {
        File config = new File("/tmp/jsca/connect.device.properties");
        String before = config.exists() ? TestIO.readAll(new FileInputStream(config)) : null;
        config.getParentFile().mkdirs();
        TestIO.write(config, "connect.device=04e6:511a\n");
        String output;
        try {
            output = TestIO.captureOut(new TestIO.Task() {
                public void run() {
                    TestJscaEntrance.main(new String[0]);
                }
            });
        } finally {
            if (before != null) {
                TestIO.write(config, before);
            } else {
                config.delete();
            }
        }
        assertTrue(output, output.contains("# connectUSBDevice"));
        // no driver plugin for the type "CCID" is installed here
        assertTrue(output, output.contains("JscAPIException: java.security.NoSuchAlgorithmException"));
    }
}
