/*
 * Handles "select service X" or "ss X". With a terminal selected, it resolves X to a card service
 * of that terminal and makes it the terminal's current service. X is first tried as a service
 * name, and only if that lookup throws ContextException is it read as a decimal index. For
 * example, ss 1 first tries the name 1, and when that throws, it looks up service 1.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

class SelectServiceCommand extends Command
{
    SelectServiceCommand(final PrintStream out, final GlobalContext context)
    {
        super(out, context);
    }

    boolean isAccept(final String[] cmds)
    {
        return cmds != null && (
                cmds.length == 3 &&
                cmds[0].equals("select") &&
                cmds[1].equals("service")
                ||
                cmds.length == 2 &&
                cmds[0].equals("ss")
        );
    }

    protected void process(final String[] cmds) throws ContextException
    {
        if (!hasTerminalContext())
            throw new ContextException("Error: terminal not selected.");

        // The token count tells the two forms apart: three tokens for the long form and two for
        // ss; isAccept has already ruled out other lengths.
        if (cmds.length == 3) {
            /* select service 'servicename' or 'id' */
            setCurrentService(cmds[2]);
        } else {
            /* ss 'servicename' or 'id' */
            setCurrentService(cmds[1]);
        }
    }

    private void setCurrentService(final String serviceName)
            throws ContextException
    {
        final SmartCardService service = getCardService(serviceName);
        // A null from either lookup ends here with the same message as a non-numeric id.
        if (service == null)
            throw new ContextException("Error: unknown card service: " + serviceName);
        getTerminalContext().setServiceContext(service);
    }

    private SmartCardService getCardService(final String serviceName) throws ContextException {
        try {
            // カードサービス名たとえば SignatureCardService
            return getTerminalContext().getCardService(serviceName);
        } catch(ContextException e) {
            // service id たとえば 0, 1, 2 ....
            return getTerminalContext().getCardService(toServiceId(serviceName));
        }
    }

    private int toServiceId(final String s) throws ContextException
    {
        try {
            // Integer.valueOf accepts a leading minus sign, so text like -1 is passed on as an
            // index. Any other non-number becomes the unknown-service error, with the parse
            // failure as its cause.
            return Integer.valueOf(s).intValue();
        } catch (NumberFormatException e) {
            throw new ContextException(
                    "Error: unknown card service: " + s,
                    e);
        }
    }

    void usage()
    {
        println("select service 'service name' (ss 'service name')" +
                " - select card service.");
    }
}
