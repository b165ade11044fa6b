/*
 * Signs and verifies data read from an InputStream by using a SignatureCardService passed to the
 * constructor. Each call to sign or verify opens a new signer or verifier context from that
 * service, streams the input into it in small chunks, finishes it, and closes it in a finally
 * block. Every checked exception from the service, the context or the stream is wrapped in
 * ContextException, so callers handle a single exception type.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardService;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardServiceSignerContext;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardServiceVerifierContext;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;

/**
 * SignatureCardService による署名・検証のコンテキスト.
 * 
 */
class SignatureCardServiceContext {

    /**
     * Set once by the constructor and shared by the sign and verify paths; each call gets its own
     * context from it.
     */
    private SignatureCardService signatureCardService = null;

    SignatureCardServiceContext(SignatureCardService cardService) {
        this.signatureCardService = cardService;
    }

    /**
     * Collapses the four checked exceptions that opening a verifier context can throw into
     * ContextException, so verify only handles the exceptions thrown by close.
     */
    private SignatureCardServiceVerifierContext createVerifierContext(
            PublicKeyHandle publicKeyHandle, String algorithm)
            throws ContextException {
        try {
            return signatureCardService.createVerifierContext(publicKeyHandle,
                    algorithm);
        } catch (InvalidKeyException ex) {
            throw new ContextException(ex);
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        } catch (SignatureException ex) {
            throw new ContextException(ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new ContextException(ex);
        }
    }

    /**
     * The loop stops at the first read that returns zero or less, which covers end of stream (-1).
     * The result of finish is the verification outcome; signature is passed whole, from offset 0
     * to its length.
     */
    private boolean doVerify(SignatureCardServiceVerifierContext verifierContext,
            InputStream dataStream, byte[] signature) throws ContextException,
            SignatureException {
        try {
            // With three bytes per read, a 10-byte stream is fed to update as chunks of 3, 3, 3
            // and 1.
            byte[] buffer = new byte[3]; // 適当に
            int len = dataStream.read(buffer, 0, buffer.length);
            while (len > 0) {
                verifierContext.update(buffer, 0, len);
                len = dataStream.read(buffer, 0, buffer.length);
            }
            return verifierContext.finish(signature, 0, signature.length);
        } catch (IOException ex) {
            throw new ContextException(ex);
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        }
    }

    /**
     * The context is created outside the inner try, so close runs only for a context that was
     * actually opened. The catch clauses wrap exceptions from doVerify or close that are not
     * already ContextException.
     */
    boolean verify(PublicKeyHandle publicKeyHandle, String algorithm,
            InputStream dataStream, byte[] signature) throws ContextException {
        try {
            SignatureCardServiceVerifierContext verifierContext = createVerifierContext(
                    publicKeyHandle, algorithm);
            try {
                return doVerify(verifierContext, dataStream, signature);
            } finally {
                // Runs whether doVerify returns or throws. An exception thrown here replaces one
                // already in flight from doVerify.
                verifierContext.close();
            }
        } catch (SignatureException ex) {
            throw new ContextException(ex);
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        }
    }

    private SignatureCardServiceSignerContext createSignerContext(
            PrivateKeyHandle privateKeyHandle, String algorithm)
            throws ContextException {
        try {
            return signatureCardService.createSignerContext(privateKeyHandle,
                    algorithm);
        } catch (InvalidKeyException ex) {
            throw new ContextException(ex);
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        } catch (SignatureException ex) {
            throw new ContextException(ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new ContextException(ex);
        }
    }

    /**
     * Mirrors doVerify, except that finish takes no arguments and returns the signature bytes
     * built from everything passed to update.
     */
    private byte[] doSign(SignatureCardServiceSignerContext signerContext,
            InputStream dataStream) throws SignatureException,
            ContextException, InvalidKeyException {
        try {
            byte[] buffer = new byte[3]; // 適当に
            int len = dataStream.read(buffer, 0, buffer.length);
            while (len > 0) {
                signerContext.update(buffer, 0, len);
                len = dataStream.read(buffer, 0, buffer.length);
            }
            return signerContext.finish();
        } catch (IOException ex) {
            throw new ContextException(ex);
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        }
    }

    /**
     * Follows the same create, stream, finally close order as verify. It also wraps
     * InvalidKeyException, because doSign declares it.
     */
    byte[] sign(PrivateKeyHandle privateKeyHandle, String algorithm,
            InputStream dataStream) throws ContextException {
        try {
            SignatureCardServiceSignerContext signerContext = createSignerContext(
                    privateKeyHandle, algorithm);
            try {
                return doSign(signerContext, dataStream);
            } finally {
                signerContext.close();
            }
        } catch (InvalidKeyException ex) {
            throw new ContextException(ex);
        } catch (SignatureException ex) {
            throw new ContextException(ex);
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        }
    }
}
