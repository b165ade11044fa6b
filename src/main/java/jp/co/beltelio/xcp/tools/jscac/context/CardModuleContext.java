/*
 * Chooses where smart card terminals come from: either a built-in mock, or a named terminal type
 * resolved through providers loaded from the card module repository. Each source is a Target, and
 * building a Target registers its providers with Security as a side effect, so they are installed
 * before getTerminalFactory looks the type up. CardModuleContext itself only delegates name and
 * terminal factory lookups to its Target and turns checked failures into ContextException.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepositoryException;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.TerminalFactory;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;
import jp.co.beltelio.xcp.smartcardservice.mock.MockSmartCardServiceProvider;
import jp.co.beltelio.xcp.smartcardservice.mock.MockUtility;

public class CardModuleContext {

  public static CardModuleContext getMockCardInstance() {
    return new CardModuleContext(new MockTarget());
  }

  public static CardModuleContext getCardInModuleRepositoryInstance(
      final String terminalType) throws ContextException {
    return new CardModuleContext(new ModuleRepositoryTarget(terminalType));
  }

  private interface Target {
    String getName() throws ContextException;

    TerminalFactory getTerminalFactory() throws NoSuchAlgorithmException,
        ContextException;
  }

  static class MockTarget implements Target {
    public MockTarget() {
      // Registering at construction is what lets the mock terminal factory be found later;
      // Security.addProvider ignores a provider whose name is already installed, so repeated mock
      // contexts do not stack duplicates.
      Security.addProvider(new MockSmartCardServiceProvider());
    }

    public String getName() {
      return "MockCardModule";
    }

    public TerminalFactory getTerminalFactory() throws NoSuchAlgorithmException {
      return MockUtility.getInstance().getMockTerminalFactory();
    }
  }

  static class ModuleRepositoryTarget implements Target {
    private final String terminalType;

    public ModuleRepositoryTarget(final String terminalType)
        throws ContextException {
      this.terminalType = terminalType;
      addProviders();
    }

    public String getName() throws ContextException {
      return terminalType;
    }

    public TerminalFactory getTerminalFactory() throws NoSuchAlgorithmException,
        ContextException {
      // Looks the terminal type up among the installed providers, which include those that
      // addProviders added in the constructor.
      return TerminalFactory.getInstance(terminalType, null);
    }

    private void addProviders() throws ContextException {
      try {
        // A repository failure is thrown before the loop starts and leaves the constructor as a
        // ContextException, so no context object is created.
        Provider[] providers = new CardModuleRepository().getProviders();
        for (int i = 0; i < providers.length; i++) {
          Security.addProvider(providers[i]);
        }
      } catch (CardModuleRepositoryException e) {
        throw new ContextException(e);
      }
    }
  }

  private final Target target;

  private CardModuleContext(final Target target) {
    this.target = target;
  }

  String getName() throws ContextException {
    return target.getName();
  }

  TerminalFactory getTerminalFactory() throws NoSuchAlgorithmException,
      ContextException {
    return target.getTerminalFactory();
  }

  /**
   * Does not consult the Target: the factory is obtained from the card alone, and a
   * NoSuchAlgorithmException is rethrown as ContextException.
   */
  SmartCardServiceFactory getSmartCardServiceFactory(final Card card)
      throws ContextException {
    try {
      return SmartCardServiceFactory.getInstance(card);
    } catch (NoSuchAlgorithmException e) {
      throw new ContextException(e);
    }
  }
}
