/*
 * Handles the five-word console command that signs a file's contents with a card key and writes
 * the raw signature bytes to a second file. isAccept picks the command by its name and argument
 * count. process first requires a selected service, then sign streams the data file to the service
 * context's sign call. The key number and hash name are converted beforehand, and I/O errors are
 * rethrown as ContextException.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

public class SignCommand extends Command {

  protected SignCommand(final PrintStream out, final GlobalContext context) {
    super(out, context);
  }

  boolean isAccept(final String[] args) {
    // Exactly five tokens are required: the command word ("sign" or "s"), key number, hash name,
    // data file and result file; any other count makes this command decline.
    return args != null && args.length == 5
        && (args[0].equals("sign") || args[0].equals("s"));
  }

  protected void process(final String[] args) throws ContextException {
    if (!hasServiceContext()) {
      throw new ContextException("Error: service not selected.");
    }
    try {
      // Arguments are taken by position: key number, hash name, data file, result file.
      sign(args[1], args[2], args[3], args[4]);
    } catch (IOException e) {
      throw new ContextException(e);
    }
  }

  private void sign(final String keyNo, final String hash,
      final String filename, final String signedFilename)
      throws ContextException, IOException {
    InputStream in = new FileInputStream(filename);
    // The result file is opened only after the signature is computed, so a failed signing creates
    // no output. The nested finally blocks close the output before the input and still close the
    // input if signing or writing throws.
    try {
      final byte[] signature = getServiceContext().sign(getKeyId(keyNo),
          getHashAlgorithm(hash), in);
      OutputStream out = new FileOutputStream(signedFilename);
      try {
        out.write(signature);
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  private int getKeyId(final String key) throws ContextException {
    try {
      // "12" parses to key 12, while "k1" raises NumberFormatException, which is rethrown as
      // ContextException.
      return Integer.valueOf(key);
    } catch (NumberFormatException e) {
      throw new ContextException(e);
    }
  }

  public String getHashAlgorithm(final String hash) throws ContextException {
    return HashAlgorithm.getHashAlgorithm(hash);
  }

  void usage() {
    println("sign KEY_NO 'HASH' 'DATA' 'RESULT'(s KEY_NO 'HASH' 'DATA' 'RESULT') - sign");
  }
}
