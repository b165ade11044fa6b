/*
 * Handles the install command. It accepts the three-word "install module" form or the two-word
 * "im" form, turns the path argument into a File and asks XprFacade to install it from its
 * absolute path. Success prints the new plugin's id; an XprFacadeException is rewrapped as
 * ModuleAdminCommandException with the file in the message.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

import java.io.File;
import java.io.PrintStream;

import jp.co.beltelio.xcp.plugin.api.XprFacade;
import jp.co.beltelio.xcp.plugin.api.XprFacadeException;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;

/**
 * CardModuleのインストールに関するコマンドクラス。
 * <pre>
 * install module [ファイルパス] or im [ファイルパス]
 *     ファイルパスに指定したCardModuleをインストールする。
 * </pre>
 * 
 */
class InstallModuleCommand extends Command {
    
    InstallModuleCommand(final PrintStream out) {
        super(out);
    }

    /**
     * 引数が以下の形式であるかを調べる。
     * <pre>
     * &lt;code&gt;install&lt;code&gt; &lt;code&gt;module&lt;code&gt; [ファイルパス]
     * &lt;code&gt;im&lt;code&gt; [ファイルパス]
     * </pre>
     * 
     * @param args コマンドライン引数
     */
    boolean isAccept(final String[] args) {
        // Matching is exact and case-sensitive, so "IM path" or "install module" with no path
        // falls through to a later command.
        return
        args != null && (
        (args.length == 3 && args[0].equals("install") && args[1].equals("module")) ||
        (args.length == 2 && (args[0].equals("im")))
        );
    }

    /**
     * install module [ファイルパス] or im [ファイルパス]
     */
    protected void process(final String[] args) throws ModuleAdminCommandException {
        File f;
        // The argument count alone decides where the path is, because isAccept has admitted only
        // counts of 2 and 3.
        if (args.length == 3) {
            f = new File(args[2]);
        } else {
            f = new File(args[1]);
        }
	install(f);
    }
    
    private void install(final File f) throws ModuleAdminCommandException {
        try {
            // The absolute path resolves a relative argument against the current working directory
            // before the facade sees it.
            final PluginDescriptor info = XprFacade.installPlugin(f.getAbsolutePath());
            println("Installation success! ModuleName:" + info.getId());
        }
        catch (XprFacadeException e) {
            throw new ModuleAdminCommandException("ERROR: CardModule " +
                	"failed in installation. " + f + ".", e);
        }
    }
    
    void usage() {
        println("install module 'file path' (im 'file path')- install card module.");
    }
}
