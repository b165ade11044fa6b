/*
 * Installs a card module from a jar file path given on the command line, in the long form "install
 * module <path>" or the short form "im <path>". The file is passed to
 * CardModuleRepository.installModule, and the resulting module name is printed.
 */
package jp.co.beltelio.xcp.tools.moduleAdmin.command;

import java.io.File;
import java.io.PrintStream;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepositoryException;

class InstallModuleCommand extends Command {

    InstallModuleCommand(PrintStream out,
            CardModuleRepository cardModuleRepository) {
        super(out, cardModuleRepository);
    }

    /**
     * Matches only exact lengths: {"install","module","a.jar"} and {"im","a.jar"} are accepted,
     * while {"im"} and {"im","a.jar","x"} are not.
     */
    @Override
    boolean isAccept(String[] args) {
        return args != null && (
                ( args.length == 3 && args[0].equals("install") && args[1].equals("module") ) ||
                ( args.length == 2 && args[0].equals("im") )
        );
    }

    @Override
    protected void process(String[] args) throws ModuleAdminCommandException {
        // isAccept has already fixed the shape, so a length of 3 means the long form with the path
        // in args[2], and anything else is the short form with the path in args[1].
        if (args.length == 3) {
            install(new File(args[2]));
        } else {
            install(new File(args[1]));
        }
    }

    /**
     * A repository failure becomes a ModuleAdminCommandException whose message names the jar, with
     * the original exception kept as the cause.
     */
    private void install(File jar) throws ModuleAdminCommandException {
        try {
            CardModuleInfo cardModuleInfo = cardModuleRepository.installModule(jar);
            println("Installation success! ModuleName:" + cardModuleInfo.getModuleName());
        } catch (CardModuleRepositoryException e) {
            throw new ModuleAdminCommandException("ERROR: CardModule failed in installation. " + jar + ".", e);
        }
    }

    @Override
    void usage() {
        println("install module 'file path' (im 'file path')- install card module.");
    }
}
