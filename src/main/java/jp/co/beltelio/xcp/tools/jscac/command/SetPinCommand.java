/*
 * Turns a console command into an activate-PIN update on the selected service. isAccept recognises
 * the long form "set pin TYPE PIN" and the short form "sp TYPE PIN". process first requires a
 * service context, then maps the type name to a Pin type constant and passes the PIN text on as
 * bytes.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

public class SetPinCommand extends Command {

  protected SetPinCommand(final PrintStream out, final GlobalContext context) {
    super(out, context);
  }

  /**
   * Only exact token counts match, so "set pin USER" or "sp USER 1234 extra" are rejected, and
   * null args gives false rather than an exception.
   */
  boolean isAccept(final String[] args) {
    return args != null
        && ((args.length == 4 && args[0].equals("set") && args[1].equals("pin"))
        || (args.length == 3 && args[0].equals("sp")));
  }

  protected void process(final String[] args) throws ContextException {
    if (!hasServiceContext()) {
      throw new ContextException("Error: service not selected.");
    }
    // Relies on isAccept having passed: four tokens means the long form, with TYPE at index 2;
    // anything else is the short form, with TYPE at index 1.
    if (args.length == 4) {
      setActivatePin(args[2], args[3]);
    } else {
      setActivatePin(args[1], args[2]);
    }
  }

  private void setActivatePin(final String pinType, final String pin)
      throws ContextException {
    try {
      getServiceContext().setActivatePin(createPin(pinType, pin));
    } catch (ContextException e) {
      throw new ContextException("Error: activate Pin fail : ", e);
    }
  }

  private Pin createPin(final String pinType, final String pin)
      throws ContextException {
    // String.getBytes uses the platform default charset, so non-ASCII PINs can encode differently
    // from machine to machine.
    return new Pin(getPinType(pinType), pin.getBytes());
  }

  void usage() {
    println("set pin 'TYPE' 'PIN' (sp 'TYPE' 'PIN') - set activate pin (TYPE=SO|USER|OTHER0|OTHER1|OTHER2)");
  }

  Pin.Type getPinType(final String type) throws ContextException {
    // Matching is case-sensitive, so "user" falls through to the ContextException, while a null
    // name raises NullPointerException instead.
    if (type == null) {
      throw new NullPointerException();
    } else if ("SO".equals(type)) {
      return Pin.TYPE_SO;
    } else if ("USER".equals(type)) {
      return Pin.TYPE_USER_PIN;
    } else if ("OTHER0".equals(type)) {
      return Pin.TYPE_OTHER0;
    } else if ("OTHER1".equals(type)) {
      return Pin.TYPE_OTHER1;
    } else if ("OTHER2".equals(type)) {
      return Pin.TYPE_OTHER2;
    } else {
      throw new ContextException(type + " is not PinType");
    }
  }
}
