/*
 * Keeps the tool's session state: the card module context fixed at construction and at most one
 * selected terminal context. Terminals are found through the module's terminal factory, either by
 * name or by their position in the current terminal list. Selecting a terminal closes the previous
 * one first, and close() releases the current one. Checked card and factory exceptions are
 * rethrown as ContextException.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

public class GlobalContext {
  private final CardModuleContext cardModuleContext;
  /**
   * Null means no terminal is selected; getTerminalContext throws in that state and
   * hasTerminalContext reports it.
   */
  private TerminalContext terminalContext = null;

  public GlobalContext(final CardModuleContext cardModuleContext) {
    this.cardModuleContext = cardModuleContext;
  }

  public void close() throws ContextException {
    resetTerminal();
  }

  public TerminalContext getTerminalContext() throws ContextException {
    if (terminalContext == null) {
      throw new ContextException("TerminalContext not selected.");
    }
    return terminalContext;
  }

  public void setTerminalContext(final CardTerminal terminal)
      throws ContextException {
    // The old terminal is closed before the new context is built, so at most one TerminalContext
    // is held open at a time.
    resetTerminal();
    terminalContext = new TerminalContext(terminal, cardModuleContext);
  }

  public boolean hasTerminalContext() {
    return terminalContext != null;
  }

  public void setTerminalContext(final int number) throws ContextException {
    final CardTerminal terminal = getCardTerminal(number);
    // The index lookup returns null when out of range; for example, number 3 with two terminals
    // becomes "Terminal (3) not found.".
    if (terminal == null) {
      throw new ContextException("Terminal (" + number + ") not found.");
    }
    setTerminalContext(terminal);
  }

  public void resetTerminal() throws ContextException {
    if (hasTerminalContext()) {
      terminalContext.close();
    }
    // This line is reached only after close returns normally; if close throws, the field keeps the
    // old context.
    terminalContext = null;
  }

  public String getCardModuleName() throws ContextException {
    return cardModuleContext.getName();
  }

  private CardTerminals getTerminals() throws ContextException {
    try {
      // The terminal factory lookup can raise NoSuchAlgorithmException, which is rethrown as
      // ContextException.
      return cardModuleContext.getTerminalFactory().terminals();
    } catch (NoSuchAlgorithmException e) {
      throw new ContextException(e);
    }
  }

  private CardTerminal getTerminal(String name) throws ContextException {
    return getTerminals().getTerminal(name);
  }

  private List getTerminalList() throws ContextException {
    try {
      return getTerminals().list();
    } catch (CardException e) {
      throw new ContextException(e);
    }
  }

  public String[] getTerminalNames() throws ContextException {
    return getTerminalNames(getTerminalList());
  }

  private String[] getTerminalNames(List terminals) {
    // The array is sized from the list and filled in iteration order, so names[i] matches the
    // terminal at position i. Each raw list element is cast to CardTerminal.
    String[] names = new String[terminals.size()];
    int i = 0;
    for (Iterator iter = terminals.iterator(); iter.hasNext();) {
      CardTerminal terminal = (CardTerminal) iter.next();
      names[i++] = terminal.getName();
    }
    return names;
  }

  public CardTerminal getCardTerminal(final String name)
      throws ContextException {
    // A null name returns null without querying the terminal factory.
    if (name == null) {
      return null;
    }
    return getTerminal(name);
  }

  /**
   * Returns the terminal at the given index in the terminal list, or null
   * if the index is out of range.
   */
  public CardTerminal getCardTerminal(final int number) throws ContextException {
    // The list is fetched again on each call, so an index refers to the terminals present now. For
    // example, with names {"A", "B"}, number 1 looks up "B" by name.
    String[] names = getTerminalNames();
    if (number >= 0 && number < names.length) {
      return getTerminal(names[number]);
    }
    return null;
  }
}
