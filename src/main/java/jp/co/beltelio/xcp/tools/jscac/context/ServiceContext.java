/*
 * Wraps one smart card service and offers key store, PIN, signing, verification and encryption
 * operations on it. Each operation checks with instanceof that the service implements the needed
 * capability interface. If it does, a fresh per-capability context is built around the service;
 * otherwise a ContextException naming the missing interface is thrown. Key numbers are turned into
 * handles through the key store context, so sign, verify, crypto and decrypto also need a
 * KeyStoreCardService. The find methods scan the key store entry array for the first private or
 * public key.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

import java.io.InputStream;

import jp.co.beltelio.xcp.smartcardservice.CryptoCardService;
import jp.co.beltelio.xcp.smartcardservice.KeyHandle;
import jp.co.beltelio.xcp.smartcardservice.KeyStoreCardService;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SecureCardService;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;

public class ServiceContext {
  /**
   * Set once by the package-private constructor; every capability wrapper is built around this
   * same service.
   */
  private final SmartCardService currentService;

  ServiceContext(final SmartCardService currentService) {
    this.currentService = currentService;
  }

  public String getServiceName() throws ContextException {
    try {
      // SmartCardException from the service is rethrown as ContextException.
      return currentService.getName();
    } catch (SmartCardException e) {
      throw new ContextException(e);
    }
  }

  private KeyStoreCardServiceContext getKeyStoreCardServiceContext()
      throws ContextException {
    if (currentService instanceof KeyStoreCardService) {
      // A new wrapper is created on each call rather than cached, so any state lives only in the
      // service itself.
      return new KeyStoreCardServiceContext((KeyStoreCardService) currentService);
    } else {
      throw new ContextException("is not KeyStoreCardService");
    }

  }

  public ObjectHandle[] getEntries() throws ContextException {
    return getKeyStoreCardServiceContext().getEntries();
  }

  private PublicKeyHandle getPublicKeyHandle(int keyId)
      throws ContextException {
    return getKeyStoreCardServiceContext().getPublicKeyHandle(keyId);
  }

  private PrivateKeyHandle getPrivateKeyHandle(int keyId)
      throws ContextException {
    return getKeyStoreCardServiceContext().getPrivateKeyHandle(keyId);
  }
  
  private KeyHandle getKeyHandle(final int keyId)
      throws ContextException {
    return getKeyStoreCardServiceContext().getKeyHandle(keyId);
  }

  private SecureCardServiceContext getSecureCardServiceContext()
      throws ContextException {
    if (currentService instanceof SecureCardService) {
      return new SecureCardServiceContext((SecureCardService) currentService);
    } else {
      throw new ContextException("is not SecureCardService");
    }
  }

  public void setActivatePin(Pin pin) throws ContextException {
    // Requires the service to implement SecureCardService; otherwise "is not SecureCardService" is
    // thrown.
    getSecureCardServiceContext().setActivatePin(pin);
  }

  private SignatureCardServiceContext getSignatureCardServiceContext()
      throws ContextException {
    if (currentService instanceof SignatureCardService) {
      return new SignatureCardServiceContext(
          (SignatureCardService) currentService);
    } else {
      throw new ContextException("is not SignatuerCardService");
    }
  }

  public byte[] sign(int keyId, String hashAlgorithm, InputStream content)
      throws ContextException {
    // The signature capability is checked before the key handle is resolved. A service without
    // signing therefore fails with its own message before any key store lookup takes place.
    return getSignatureCardServiceContext().sign(getPrivateKeyHandle(keyId),
        hashAlgorithm, content);
  }

  public boolean verify(int keyId, String hashAlgorithm, InputStream content,
      byte[] signedData) throws ContextException {
    // The same key number is resolved to a public key handle here, while sign resolves it to a
    // private key handle.
    return getSignatureCardServiceContext().verify(getPublicKeyHandle(keyId),
        hashAlgorithm, content, signedData);
  }

  private CryptoCardServiceContext getCryptCardServiceContext()
      throws ContextException {
    if (currentService instanceof CryptoCardService) {
      return new CryptoCardServiceContext((CryptoCardService) currentService);
    } else {
      throw new ContextException("is not CryptoCardService");
    }

  }

  public byte[] crypto(final int keyId, final byte[] data)
      throws ContextException {
    // Both crypto and decrypto resolve the key number to a generic KeyHandle, not a public or
    // private one.
    return getCryptCardServiceContext().crypto(getKeyHandle(keyId), data);
  }

  public byte[] decrypto(final int keyId, final byte[] data)
      throws ContextException {
    return getCryptCardServiceContext().decrypto(getKeyHandle(keyId), data);
  }

  public int findFirstPrivateKeyId() throws ContextException {
    ObjectHandle[] entries = getEntries();
    // The result is an index into the entry array. For example, entries [public, private, private]
    // give 1, and an empty array or one with no private key gives -1.
    for (int i = 0; i < entries.length; i++) {
      if (entries[i] instanceof PrivateKeyHandle) {
        return i;
      }
    }
    return -1;
  }

  public int findFirstPublicKeyId() throws ContextException {
    ObjectHandle[] entries = getEntries();
    for (int i = 0; i < entries.length; i++) {
      // Same scan as above, matching PublicKeyHandle; entries [private, public] give 1.
      if (entries[i] instanceof PublicKeyHandle) {
        return i;
      }
    }
    return -1;
  }
}
