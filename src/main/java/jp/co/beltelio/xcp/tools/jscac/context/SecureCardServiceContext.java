/*
 * Wraps a SecureCardService so that a failure while setting the activate PIN is reported as
 * ContextException, with the original SmartCardException kept as its cause.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.smartcardservice.SecureCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;

class SecureCardServiceContext {
  private final SecureCardService secureCardService;

  SecureCardServiceContext(final SecureCardService secureCardService) {
    this.secureCardService = secureCardService;
  }

  void setActivatePin(final Pin pin) throws ContextException {
    try {
      secureCardService.setActivatePin(pin);
    } catch (SmartCardException e) {
      throw new ContextException(e);
    }
  }
}
