/*
 * Thin adapter over a CryptoCardService that encrypts or decrypts a whole byte array with a given
 * key handle. It folds the service's four checked exceptions into ContextException and keeps each
 * one as the cause.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jp.co.beltelio.xcp.smartcardservice.CryptoCardService;
import jp.co.beltelio.xcp.smartcardservice.KeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;

class CryptoCardServiceContext {
  private final CryptoCardService service;

  CryptoCardServiceContext(final CryptoCardService service) {
    this.service = service;
  }

  byte[] crypto(final KeyHandle keyHandle, final byte[] data)
      throws ContextException {
    try {
      // Always processes the full array from offset 0; a null data array fails with
      // NullPointerException on data.length before the service is called.
      return service.crypto(keyHandle, data, 0, data.length);
    } catch (InvalidKeyException e) {
      throw new ContextException(e);
    } catch (SmartCardException e) {
      throw new ContextException(e);
    } catch (IllegalBlockSizeException e) {
      throw new ContextException(e);
    } catch (BadPaddingException e) {
      throw new ContextException(e);
    }
  }

  public byte[] decrypto(final KeyHandle keyHandle, final byte[] data)
      throws ContextException {
    try {
      // Same whole-array contract as crypto, in the decrypting direction.
      return service.decrypto(keyHandle, data, 0, data.length);
    } catch (InvalidKeyException e) {
      throw new ContextException(e);
    } catch (BadPaddingException e) {
      throw new ContextException(e);
    } catch (SmartCardException e) {
      throw new ContextException(e);
    } catch (IllegalBlockSizeException e) {
      throw new ContextException(e);
    }
  }
}
