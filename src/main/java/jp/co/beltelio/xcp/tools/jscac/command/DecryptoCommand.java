/*
 * Implements the decrypto console command, the reverse of crypto: it takes four tokens, reads an
 * encrypted file, has the selected service context decrypt it under a numeric key id, and writes
 * the plain bytes to a result file. A missing service, an unparsable key id and any file error are
 * all raised as ContextException for the controller to report.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

public class DecryptoCommand extends Command
{

    protected DecryptoCommand(final PrintStream out, final GlobalContext context)
    {
        super(out, context);
    }

    /**
     * Exactly four tokens are required with decrypto or d first, e.g. d 3 enc.bin plain.bin;
     * checking the length first means cmds[0] is never read on a shorter array.
     */
    boolean isAccept(final String[] cmds)
    {
        return (cmds != null &&
                (cmds.length == 4 &&
                 cmds[0].equals("decrypto")
                 ||
                 cmds.length == 4 &&
                 cmds[0].equals("d")));
    }

    protected void process(final String[] cmds) throws ContextException
    {
        // No file is touched unless a service is selected.
        if (!hasServiceContext()) {
            throw new ContextException("Error: sevice not selected");
        } else {
            try {
                decrypto(cmds[1], cmds[2], cmds[3]);
            } catch (IOException e) {
                // File errors are rewrapped so the controller's ContextException handler prints
                // them and the session continues.
                throw new ContextException(e);
            }
        }
    }

    private void decrypto(
            final String keyId,
            final String encrypted,
            final String resultFilename)
            throws ContextException, IOException
    {
        // The key id is parsed before the encrypted file is read, so an invalid id fails without
        // opening it.
        final byte[] result = getServiceContext().decrypto(getKeyId(keyId), readData(encrypted));
        // The output file is created only after decryption returns, overwriting any existing
        // content.
        final OutputStream fos = new FileOutputStream(resultFilename);
        try {
            fos.write(result);
        } finally {
            fos.close();
        }
    }

    private int getKeyId(final String id) throws ContextException
    {
        try {
            // Parses a signed decimal integer; hex forms or blanks raise NumberFormatException.
            return Integer.valueOf(id).intValue();
        } catch (NumberFormatException e) {
            throw new ContextException(e);
        }
    }

    private byte[] readData(final String fileName) throws IOException
    {

        final InputStream is = new FileInputStream(fileName);
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the whole file into memory byte by byte until read returns -1; an empty file
            // gives an empty array.
            int b = is.read();
            while (b != -1)
            {
                bos.write(b);
                b = is.read();
            }
            return bos.toByteArray();
        } finally {
            is.close();
        }
    }

    void usage()
    {
        println("decrypto " +
                "KEY_ID " +
                "ENCRYPTED_DATA " +
                "RESULT " +
                "(d KEY_ID ENCRYPTED_DATA RESULT) " +
                "- decrypto");
    }
}
