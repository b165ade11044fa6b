/*
 * Looks up key handles on a card's key store by position. keyId is an index into the array that
 * getEntries returns, fetched afresh on every lookup. The public and private variants narrow the
 * result of getKeyHandle with a further type check. Failures from the card, a bad index or a wrong
 * type are all reported as ContextException.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

import jp.co.beltelio.xcp.smartcardservice.KeyHandle;
import jp.co.beltelio.xcp.smartcardservice.KeyStoreCardService;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;

class KeyStoreCardServiceContext {
  private final KeyStoreCardService keyCardService;
  
  KeyStoreCardServiceContext(final KeyStoreCardService keyCardService) {
    this.keyCardService = keyCardService;
  }

  ObjectHandle[] getEntries() throws ContextException {
    try {
      return keyCardService.getEntries();
    } catch (SmartCardException e) {
      throw new ContextException(e);
    }
  }

  KeyHandle getKeyHandle(int keyId)
      throws ContextException {
    ObjectHandle[] entries = getEntries();
    // Bounds check on the index: with three entries, keyId 3 or -1 both end here rather than in
    // ArrayIndexOutOfBoundsException.
    if (keyId < 0 || keyId >= entries.length) {
      throw new ContextException("Can not found keyId (" + keyId + ")");
    } else if (entries[keyId] instanceof KeyHandle) {
      return (KeyHandle) entries[keyId];
    } else {
      throw new ContextException("keyId (" + keyId + ") is not KeyHandle: "
          + entries[keyId].getClass().getName());
    }
  }
  
  PublicKeyHandle getPublicKeyHandle(final int keyId) throws ContextException {
    KeyHandle keyHandle = getKeyHandle(keyId);
    // Index and KeyHandle checks have already passed in getKeyHandle, so this only rejects key
    // handles that are not public keys.
    if (keyHandle instanceof PublicKeyHandle) {
      return (PublicKeyHandle) keyHandle;
    } else {
      throw new ContextException("keyId (" + keyId + ") is not PublicKeyHandle: "
          + keyHandle.getClass().getName());
    }
  }
  
  PrivateKeyHandle getPrivateKeyHandle(final int keyId) throws ContextException {
    KeyHandle keyHandle = getKeyHandle(keyId);
    if (keyHandle instanceof PrivateKeyHandle) {
      return (PrivateKeyHandle) keyHandle;
    } else {
      throw new ContextException("keyId (" + keyId + ") is not PrivateKeyHandle: "
          + keyHandle.getClass().getName());
    }
  }
}
