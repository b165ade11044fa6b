/*
 * Prints the card modules known to the repository, for "list modules" or "lm". It fetches the
 * module array from CardModuleRepository.listModules and prints one line per module with its
 * position in that array.
 */
package jp.co.beltelio.xcp.tools.moduleAdmin.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepositoryException;

class ListModulesCommand extends Command {

    public ListModulesCommand(PrintStream out,
            CardModuleRepository cardModuleRepository) {
        super(out, cardModuleRepository);

    }

    @Override
    boolean isAccept(String[] args) {
        return args != null && (
                ( args.length == 2 && args[0].equals("list") && args[1].equals("modules") ) ||
                ( args.length == 1 && args[0].equals("lm") )
                );
    }

    @Override
    protected void process(String[] args) throws ModuleAdminCommandException {
        listCardModule(getCardModuleInfos());
    }

    /**
     * Wraps a repository failure without adding a message.
     */
    private CardModuleInfo[] getCardModuleInfos() throws ModuleAdminCommandException {
        try {
            return cardModuleRepository.listModules();
        } catch (CardModuleRepositoryException e) {
            throw new ModuleAdminCommandException(e);
        }
    }

    /**
     * An empty array prints the heading followed by "no list.". Otherwise, for modules A and B it
     * prints " 0: A" and " 1: B". These 0-based positions are the numbers that
     * UnInstallModuleCommand accepts in place of a name.
     */
    private void listCardModule(CardModuleInfo[] cardModuleInfos)
            throws ModuleAdminCommandException {
        println("List of CardModules");
        if (cardModuleInfos.length == 0) {
            println("no list.");
            return;
        }
        for (int i = 0; i < cardModuleInfos.length; i++) {
            println(" " + i + ": " + cardModuleInfos[i].getModuleName());
        }
    }

    @Override
    void usage() {
        println("list modules (lm)- list all card modules.");
    }
}
