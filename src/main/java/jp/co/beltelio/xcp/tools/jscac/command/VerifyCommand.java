/*
 * Checks a detached signature for a file and prints "success." or "fail.". It is selected by
 * "verify" or "v" with four arguments. The data file is streamed to the service context's verify
 * call. The signature file is read fully into memory first, together with the parsed key number
 * and resolved hash algorithm. I/O errors are rethrown as ContextException.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

public class VerifyCommand extends Command {

  protected VerifyCommand(final PrintStream out, final GlobalContext context) {
    super(out, context);
  }

  boolean isAccept(final String[] args) {
    return args != null && args.length == 5
        && (args[0].equals("verify") || args[0].equals("v"));
  }

  protected void process(final String[] args) throws ContextException {
    if (!hasServiceContext()) {
      throw new ContextException("Error: service not selected.");
    }
    try {
      // A signature that does not match is reported as "fail." rather than thrown; only I/O and
      // context errors escape.
      if (verify(args[1], args[2], args[3], args[4])) {
        println("success.");
      } else {
        println("fail.");
      }
    } catch (IOException e) {
      throw new ContextException(e);
    }
  }

  private boolean verify(final String keyNo, final String hash,
      final String filename, final String signedFilename)
      throws ContextException, IOException {
    InputStream in = new FileInputStream(filename);
    try {
      // Java evaluates the arguments left to right, so the service context is fetched first, then
      // the key number is parsed, then the hash name is resolved, and only then is the signature
      // file read; a bad key number fails before that file is opened.
      return getServiceContext().verify(getKeyId(keyNo),
          getHashAlgorithm(hash), in, readSignedData(signedFilename));
    } finally {
      in.close();
    }
  }

  private byte[] readSignedData(final String signedFilename)
      throws IOException {
    InputStream in = new FileInputStream(signedFilename);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Bytes are copied one at a time until available() reports zero or read() returns -1. An
      // empty file yields a zero-length array.
      while (in.available() > 0) {
        int b = in.read();
        if (b == -1) {
          break;
        }
        out.write(b);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  private int getKeyId(final String key) throws ContextException {
    try {
      return Integer.valueOf(key);
    } catch (NumberFormatException e) {
      // A non-numeric key such as "abc" surfaces as ContextException instead of
      // NumberFormatException.
      throw new ContextException(e);
    }
  }

  public String getHashAlgorithm(final String hash) throws ContextException {
    return HashAlgorithm.getHashAlgorithm(hash);
  }

  void usage() {
    println("verify KEY_NO 'HASH' 'DATA' 'RESULT'(v KEY_NO 'HASH' 'DATA' 'RESULT') - verify");
  }
}
