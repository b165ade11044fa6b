/*
 * Uninstalls a card module chosen by name or by list position, through "uninstall module <x>" or
 * "um <x>". The argument is looked up in the array from CardModuleRepository.listModules, and the
 * matching CardModuleInfo is passed to uninstallModule.
 */
package jp.co.beltelio.xcp.tools.moduleAdmin.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepositoryException;

class UnInstallModuleCommand extends Command {

    UnInstallModuleCommand(PrintStream out,
            CardModuleRepository cardModuleRepository) {
        super(out, cardModuleRepository);
    }

    @Override
    boolean isAccept(String[] args) {
        return args != null && (
                ( args.length == 3 && args[0].equals("uninstall") && args[1].equals("module") ) ||
                ( args.length == 2 && args[0].equals("um") )
        );
    }

    @Override
    protected void process(String[] args) throws ModuleAdminCommandException {
        // As in InstallModuleCommand, a length of 3 is the long form with the argument in args[2],
        // and otherwise it is args[1].
        if (args.length == 3) {
            unInstall(args[2]);
        } else {
            unInstall(args[1]);
        }
    }

    /**
     * A lookup failure surfaces as the ModuleAdminCommandException thrown by getCardModuleInfo. A
     * failure in uninstallModule is wrapped with no message.
     */
    private void unInstall(String name) throws ModuleAdminCommandException {
        try {
            CardModuleInfo cardModuleInfo = getCardModuleInfo(name);
            cardModuleRepository.uninstallModule(cardModuleInfo);
            println("Uninstallation success! ModuleName:" + cardModuleInfo.getModuleName());
        } catch (CardModuleRepositoryException e) {
            throw new ModuleAdminCommandException(e);
        }
    }

    /**
     * An exact name match wins over a number, so a module literally named "1" is chosen even if
     * another module sits at position 1. With modules A, B, C, "um B" selects B by name and "um 2"
     * selects C by position. "um 5" or "um -1" ends in "This Number does not support", and "um X"
     * ends in "not found".
     */
    private CardModuleInfo getCardModuleInfo(String name)
            throws ModuleAdminCommandException {
        CardModuleInfo[] cardModuleInfos = null;
        try {
            cardModuleInfos = cardModuleRepository.listModules();
        } catch (CardModuleRepositoryException e) {
            throw new ModuleAdminCommandException(e);
        }
        for (int i = 0; i < cardModuleInfos.length; i++) {
            if( cardModuleInfos[i].getModuleName().equals(name) ) {
                return cardModuleInfos[i];
            }
        }
        try {
            // Not found by name: treat it as an index in the module list
            return cardModuleInfos[toModuleId(name)];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ModuleAdminCommandException("ERROR: This Number does not support. parameter: " + name + ".", e);
        }
    }

    /**
     * Integer.valueOf result is unboxed to int. Text that is not a decimal integer means the name
     * matched no module, so the error reports the module as not found.
     */
    private int toModuleId(String name) throws ModuleAdminCommandException {
        try {
            return Integer.valueOf(name);
        } catch (NumberFormatException e) {
            throw new ModuleAdminCommandException("ERROR: This CardModule is not found. ModuleName: " + name + ".", e);
        }
    }

    @Override
    void usage() {
        println("uninstall module 'module name' (um 'module name')- uninstall card module.");
    }
}
