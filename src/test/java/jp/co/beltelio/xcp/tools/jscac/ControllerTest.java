/*
 * Drives the jscac Controller with scripted command lines and checks what it prints and the files
 * it writes. Most tests run in this JVM over the mock card instance, with one GlobalContext per
 * run that is closed afterwards. The last test runs two JVMs: one installs TestCardModule with the
 * module admin tool, and the other works on that module's terminals. The tests cover the short and
 * long command forms, signing, verifying, encrypting and decrypting, and commands that fail
 * without ending the session.
 */
package jp.co.beltelio.xcp.tools.jscac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.tools.TestCardModule;
import jp.co.beltelio.xcp.tools.jscac.context.CardModuleContext;
import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

public class ControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The context is closed even when the controller throws; the text written to out is returned
     * only after it finishes.
     */
    private String run(String lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GlobalContext context = new GlobalContext(CardModuleContext.getMockCardInstance());
        try {
            new Controller(context, out).run(new ByteArrayInputStream(lines.getBytes()));
        } finally {
            context.close();
        }
        return out.toString();
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    private byte[] read(String name) throws Exception {
        return TestIO.readBytes(new FileInputStream(path(name)));
    }

    @Test
    public void listsMockTerminalsAndTheServiceOfTheFirst() throws Exception {
        // The mock instance offers three terminals, and terminal 0 offers one service, the
        // all-in-one MockUltimateSmartCardService.
        String out = run("lt\nst 0\nls\n");
        assertTrue(out, out.contains(" 0: MockTerminal-00"));
        assertTrue(out, out.contains(" 1: MockTerminal-01"));
        assertTrue(out, out.contains(" 2: MockTerminal-02"));
        assertTrue(out, out.contains(" 0: MockUltimateSmartCardService"));
    }

    @Test
    public void signsVerifiesAndCryptsWithTheAllInOneService() throws Exception {
        TestIO.write(new File(path("data")), "data to sign and to crypt");
        TestIO.write(new File(path("altered")), "data to sign and to crypt!");
        String data = path("data");
        StringBuffer lines = new StringBuffer("st MockTerminal-00\nss MockUltimateSmartCardService\nle\nsp USER 1234\n");
        String[] hashes = { "MD5", "SHA1", "SHA256" };
        for (int i = 0; i < hashes.length; i++) {
            // For each hash, signs with entry 1 and verifies with entry 0, once against the signed
            // data and once against the altered copy. That gives three successes and three
            // failures.
            lines.append("s 1 " + hashes[i] + " " + data + " " + path("sig") + "\n");
            lines.append("v 0 " + hashes[i] + " " + data + " " + path("sig") + "\n");
            lines.append("v 0 " + hashes[i] + " " + path("altered") + " " + path("sig") + "\n");
        }
        // Encrypts with entry 0 and decrypts with entry 1; the decrypted file must equal the
        // original, while the encrypted one must differ.
        lines.append("c 0 " + data + " " + path("enc") + "\nd 1 " + path("enc") + " " + path("back") + "\nrs\nrt\n");
        String out = run(lines.toString());
        assertTrue(out, out.contains("0: MockPublicKeyHandle:"));
        assertTrue(out, out.contains("1: MockPrivateKeyHandle:"));
        assertEquals(out, 3, TestIO.count(out, "success."));
        assertEquals(out, 3, TestIO.count(out, "fail."));
        assertFalse(out, out.contains("Error"));
        assertFalse(java.util.Arrays.equals(read("data"), read("enc")));
        assertArrayEquals(read("data"), read("back"));
        // rs clears the service and rt then clears the terminal, as the two states printed one
        // after the other show.
        assertTrue(out, out.contains("[Terminal: MockTerminal-00, Service: null]\n> [Terminal: null, Service: null]"));
    }

    @Test
    public void usesTheSeparateServicesOfTheThirdTerminalByTheLongForms() throws Exception {
        TestIO.write(new File(path("data")), "data");
        String data = path("data");
        // Terminal 2 splits the work over separate services: signing goes through the signature
        // service, picked by name, and crypto through index 2. The hash name is accepted in lower
        // case.
        String out = run("list terminals\nselect terminal 2\nlist services\nselect service MockSignatureCardService\n"
                + "list entry\nsign 1 sha256 " + data + " " + path("sig") + "\nverify 0 SHA256 " + data + " " + path("sig") + "\n"
                + "select service 2\ncrypto 0 " + data + " " + path("enc") + "\ndecrypto 1 " + path("enc") + " " + path("back") + "\n"
                + "reset service\nreset terminal\n");
        assertTrue(out, out.contains(" 0: MockKeyStoreCardService\n 1: MockSignatureCardService\n 2: MockCryptoCardService"));
        assertTrue(out, out.contains("success."));
        assertTrue(out, out.contains("[Terminal: MockTerminal-02, Service: MockCryptoCardService]"));
        assertFalse(out, out.contains("Error"));
        assertArrayEquals(read("data"), read("back"));
    }

    @Test
    public void reportsWhatCannotBeDoneAndGoesOn() throws Exception {
        // Failures do not stop the session. ls fails with no terminal selected, terminal 9 does
        // not exist, and MockTerminal-01 has no service 0. After terminal 0 is selected, index 5
        // and the unknown name fail too. The sign command fails because it uses SHA384 on a
        // missing file.
        String out = run("ls\nst 9\nst MockTerminal-01\nss 0\nst 0\nss 5\nss NoSuchService\nsp XX 1\nss 0\n"
                + "s 1 SHA384 " + path("none") + " " + path("sig") + "\nsp OTHER0 1\nhelp\n");
        assertTrue(out, out.contains("Error: command fail: [ls]"));
        assertTrue(out, out.contains("ERROR: terminal not found 9."));
        assertTrue(out, out.contains("Error: unknown card service: 0"));
        assertTrue(out, out.contains("Error: unknown card service: 5"));
        assertTrue(out, out.contains("Error: unknown card service: NoSuchService"));
        assertTrue(out, out.contains("Error: command fail: [sp, XX, 1]"));
        assertTrue(out, out.contains("Error: command fail: [s, 1, SHA384, "));
        assertTrue(out, out.contains("> list terminals (lt)- list all card terminals."));
        // The state printed before Bye shows terminal 0 and the service picked by the later ss 0.
        assertTrue(out, out.contains("[Terminal: MockTerminal-00, Service: MockUltimateSmartCardService]\n> Bye."));
    }

    @Test
    public void selectsNoTerminalAndNoServiceByAnIndexOutOfRange() throws Exception {
        GlobalContext context = new GlobalContext(CardModuleContext.getMockCardInstance());
        try {
            try {
                // Only indexes 0 to 2 exist; a failed selection leaves no terminal selected.
                context.setTerminalContext(3);
                fail();
            } catch (ContextException e) {
                assertEquals("Terminal (3) not found.", e.getMessage());
            }
            assertFalse(context.hasTerminalContext());
            context.setTerminalContext(0);
            try {
                // Terminal 0 has just one service, so index 1 is out of range and the service
                // stays unselected.
                context.getTerminalContext().setServiceContext(1);
                fail();
            } catch (ContextException e) {
                assertEquals("Service (1) not found.", e.getMessage());
            }
            assertFalse(context.getTerminalContext().hasServiceContext());
        } finally {
            context.close();
        }
    }

    @Test
    public void worksOnTheTerminalsOfAnInstalledCardModule() throws Exception {
        File work = folder.getRoot();
        // The module repository writes under tmp in the working directory, so the folder must
        // exist before the install.
        new File(work, "tmp").mkdir();
        File module = TestCardModule.jar(new File(work, "module.jar"));
        TestIO.write(new File(work, "data"), "data");
        String classpath = TestIO.mainClasspath();
        String out = TestIO.run(work, null, null, new String[] { "-cp", classpath,
                jp.co.beltelio.xcp.tools.moduleAdmin.Controller.class.getName(), "im", module.getPath() });
        assertTrue(out, out.contains("Installation success! ModuleName:TestCardModule"));

        // A new JVM with the type as its argument sees the module installed by the first JVM; data
        // and sig name files in the work folder.
        out = TestIO.run(work, null, "lt\nst 0\nls\nss 0\ns 1 SHA1 data sig\nv 0 SHA1 data sig\n",
                new String[] { "-cp", classpath, Controller.class.getName(), TestCardModule.TYPE });
        assertTrue(out, out.contains("JSCA Control tool. (TestCard)"));
        assertTrue(out, out.contains(" 0: TestCard-Reader"));
        assertTrue(out, out.contains(" 0: MockUltimateSmartCardService"));
        assertTrue(out, out.contains("success."));
    }
}
