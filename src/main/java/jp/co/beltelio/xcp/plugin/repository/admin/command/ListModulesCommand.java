/*
 * Implements the list command: it fetches the installed plugins from XprFacade and prints each
 * plugin id with its zero-based position, or a "no list." line when there are none.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.plugin.api.XprFacade;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;

/**
 * CardModuleの一覧を扱うコマンド処理クラス。
 * <pre>
 *     list modules (lm)- list all card modules.
 * </pre>
 * 
 */
class ListModulesCommand extends Command {
    
    public ListModulesCommand(final PrintStream out) {
        super(out);
    }

    /**
     * 引数が以下の形式であるかを調べる。
     * <pre>
     * &lt;code&gt;list&lt;code&gt; &lt;code&gt;modules&lt;code&gt;
     * &lt;code&gt;lm&lt;code&gt;
     * </pre>
     * 
     * @param args コマンドライン引数
     */
    boolean isAccept(final String[] args) {
        // Matching is exact and case-sensitive: "list modules" or "lm" with no extra words; "LM"
        // or "lm x" falls through to a later command.
        return
        args != null && (
        (args.length == 2 && args[0].equals("list") && args[1].equals("modules")) ||
        (args.length == 1 && args[0].equals("lm"))
        );
    }

    /**
     * list modules/lmコマンドの処理。
     */
    protected void process(final String[] args)
        throws ModuleAdminCommandException {
    	listCardModule(getCardModuleInfos());
    }
    
    private PluginDescriptor[] getCardModuleInfos() throws ModuleAdminCommandException {
        return XprFacade.listPlugin();
    }
    
	private void listCardModule(final PluginDescriptor[] listResult)
		throws ModuleAdminCommandException {
		
		println("List of CardModules");
		// Output for two plugins is the header followed by " 0: <id>" and " 1: <id>".
		if (listResult.length == 0) {
			println("no list.");
			return;
		}
		// The printed position is the index that UnInstallModuleCommand accepts in place of an id,
		// so an index only names the same plugin if listPlugin returns the same order in both
		// calls.
		for (int cnt = 0 ; cnt < listResult.length ; cnt++) {
			final String cardModuleName = listResult[cnt].getId();
			println(" " + cnt + ": " + cardModuleName);
		}
	}
    
    void usage() {
        println("list modules (lm)- list all card modules.");
    }
}
