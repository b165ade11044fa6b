/*
 * Handles the uninstall command. The argument is first matched as a plugin id; only if no
 * installed plugin has that id is it read as a zero-based index into the list the list command
 * shows. The chosen descriptor's id goes to XprFacade.uninstallPlugin and is printed on success. A
 * failed lookup or a facade error ends as ModuleAdminCommandException.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.plugin.api.XprFacade;
import jp.co.beltelio.xcp.plugin.api.XprFacadeException;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;

class UnInstallModuleCommand extends Command {

    UnInstallModuleCommand(final PrintStream out) {
        super(out);
    }

    /**
     * 引数が以下の形式であるかを調べる。
     * 
     * <pre>
     * &lt;code&gt;uninstall&lt;code&gt; &lt;code&gt;module&lt;code&gt; [パッケージ番号] or パッケージ名称
     * &lt;code&gt;um&lt;code&gt; [パッケージ番号] or パッケージ名称
     * </pre>
     * 
     * @param args
     *            コマンドライン引数
     */
    boolean isAccept(final String[] args) {
        return (args != null && ((args.length == 3 && args[0].equals("uninstall")
                && args[1].equals("module")) || (args.length == 2 && (args[0]
                .equals("um")))));
    }

    /**
     * uninstall module [モジュールID]|um [モジュールID] モジュールIDは、プラグインIDの場合と、 list module
     * で得られたCardModuleのインデックスの場合がある。
     */
    protected void process(final String[] args)
            throws ModuleAdminCommandException {
        String cardModuleId;
        // The argument's position follows the form isAccept admitted: the third word for
        // "uninstall module", the second for "um".
        if (args.length == 3) {
            cardModuleId = args[2];
        } else {
            cardModuleId = args[1];
        }
        unInstall(cardModuleId);
    }

    private void unInstall(final String cardModuleId)
            throws ModuleAdminCommandException {
        try {
            // The descriptor's own id is used rather than the raw argument, so an index argument
            // becomes the real plugin id.
            final PluginDescriptor cardModule = this.getCardModuleInfo(cardModuleId);
            XprFacade.uninstallPlugin(cardModule.getId());
            println("Uninstallation success! ModuleName:" + cardModule.getId());
        } catch (XprFacadeException e) {
            // Wraps the facade error without adding the module id to a message.
            throw new ModuleAdminCommandException(e);
        }
    }

    /**
     * モジュールIDからモジュールのパッケージ情報を取得する。
     * 
     * @throws ModuleAdminCommandException
     */

    private PluginDescriptor getCardModuleInfo(final String moduleId)
            throws ModuleAdminCommandException {
        PluginDescriptor cardModule = null;

        // Ids are tried before indexes, so a plugin whose id is "1" wins over the plugin at
        // position 1.
        final PluginDescriptor[] cardModules = XprFacade.listPlugin();
        for (int i = 0; i < cardModules.length; i++) {
            if (cardModules[i].getId().equals(moduleId)) {
                return cardModules[i];
            }
        }

        try {
            int id = toModuleId(moduleId);
            // A negative or too-large number, such as 5 with three plugins installed, throws
            // ArrayIndexOutOfBoundsException and is reported as an unsupported number.
            cardModule = cardModules[id];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ModuleAdminCommandException("ERROR: This Number does "
                    + "not support. parameter: " + moduleId + ".", e);
        }
        return cardModule;
    }

    private int toModuleId(final String moduleId)
            throws ModuleAdminCommandException {
        int result = -1;
        try {
            // Text that matched no id and is not a number ends here and is reported as a module
            // that was not found.
            result = Integer.valueOf(moduleId).intValue();
        } catch (NumberFormatException e) {
            throw new ModuleAdminCommandException("ERROR: This CardModule "
                    + "is not found. ModuleName: " + moduleId + ".", e);
        }
        return result;
    }

    void usage() {
        println("uninstall module 'module name' (um 'module name')- "
                + "uninstall card module.");
    }

}
