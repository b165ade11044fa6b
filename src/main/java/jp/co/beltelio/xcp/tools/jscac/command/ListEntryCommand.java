/*
 * Handles "list entry" or "le". After checking that a service is selected, it prints each object
 * entry of that service as its index, a colon and its name. Card errors from the listing are
 * rethrown as ContextException, so the caller sees one exception type.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

/**
 * オブジェクトエントリ一覧を表示するコマンド。
 *
 *
 */
class ListEntryCommand extends Command
{
    protected ListEntryCommand(final PrintStream out, final GlobalContext context)
    {
        super(out, context);
    }

    /**
     * 　方針に応じて判定部分を記述する。
     *
     * 　長い条件式を１つにするか、条件式をいくつかに分け
     * 判定結果を２段階のif文でまとめるかは好み。
     */
    boolean isAccept(final String[] cmds)
    {
        // && binds tighter than ||, so this is two whole alternatives; each checks the length
        // before indexing, and matching is case sensitive.
        return (cmds != null &&
                (cmds.length == 2 &&
                 cmds[0].equals("list") &&
                 cmds[1].equals("entry")
                 ||
                 cmds.length == 1 &&
                 cmds[0].equals("le")
                ));
    }

    protected void process(final String[] cmds) throws ContextException
    {
        /* サービスが未選択の場合,エラー */
        if (!hasServiceContext())
            throw new ContextException("Error: service not selected.");

        listEntry();
    }

    private void listEntry() throws ContextException
    {
        try {
            ObjectHandle[] oh = getServiceContext().getEntries();
            for (int i = 0; i < oh.length; i++) {
                // The index is the position in the array returned by getEntries, counting from 0.
                println(i + ": " + oh[i].getName());
            }
        } catch (SmartCardException e) {
            throw new ContextException(e);
        }
    }

    void usage()
    {
        println("list entry' (le)" +
                "- list object entry.");
    }
}
