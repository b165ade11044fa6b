package jp.co.beltelio.xcp.smartcardservice;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

public interface SignatureCardService extends KeyStoreCardService {

    /**
     * "MD5"
     */
    public static final String HASH_ALGORITHM_MD5 = "MD5";
    /**
     * "SHA1"
     */
    public static final String HASH_ALGORITHM_SHA1 = "SHA1";
    /**
     * "SHA256"
     */
    public static final String HASH_ALGORITHM_SHA256 = "SHA256";
    /**
     * "SHA384"
     */
    public static final String HASH_ALGORITHM_SHA384 = "SHA384";
    /**
     * "SHA512"
     */
    public static final String HASH_ALGORITHM_SHA512 = "SHA512";

    /**
     * all hash algorithms
     */
    public static final String[] ALL_HASH_ALGORITHMS = {
        HASH_ALGORITHM_MD5,
        HASH_ALGORITHM_SHA1,
        HASH_ALGORITHM_SHA256,
        HASH_ALGORITHM_SHA384,
        HASH_ALGORITHM_SHA512
    };

    /**
     * Creates a signer context.
     *
     * @param entry A private-key handle for signing.
     * @param hashAlgorithm A hash algorithm
     * @return SignatureCardServiceSignerContext
     * @throws SmartCardException When an error occurs.
     * @throws SignatureException When an error occurs in term of Signature.
     * @throws InvalidKeyException When the key supplied is invalid.
     * @throws NoSuchAlgorithmException When there is no algorithm.
     */
    public SignatureCardServiceSignerContext createSignerContext(PrivateKeyHandle entry, String hashAlgorithm)
            throws SmartCardException, SignatureException, InvalidKeyException, NoSuchAlgorithmException;

    /**
     * Creates a signer context.
     *
     * @param entry A key pair entry for signing.
     * (X.509 certificate, public key, private key)
     * @param hashAlgorithm A hash algorithm
     * @return SignatureCardServiceSignerContext
     * @throws SmartCardException When an error occurs.
     * @throws SignatureException When an error occurs in term of Signature.
     * @throws InvalidKeyException When the key supplied is invalid.
     * @throws NoSuchAlgorithmException When there is no algorithm.
     */
    public SignatureCardServiceSignerContext createSignerContext(KeyPairEntry entry, String hashAlgorithm)
            throws SmartCardException, SignatureException, InvalidKeyException, NoSuchAlgorithmException;

    /**
     * Creates a verifier context.
     *
     * @param entry A public-key handle for verify.
     * @param hashAlgorithm A hash algorithm
     * @return SignatureCardServiceVerifierContext
     * @throws SmartCardException When an error occurs.
     * @throws SignatureException When an error occurs in term of Signature.
     * @throws InvalidKeyException When the key supplied is invalid.
     * @throws NoSuchAlgorithmException When there is no algorithm.
    */
    public SignatureCardServiceVerifierContext createVerifierContext(PublicKeyHandle entry, String hashAlgorithm)
            throws SmartCardException, SignatureException, InvalidKeyException, NoSuchAlgorithmException;

    /**
     * Creates a verifier context.
     *
     * @param entry A key pair entry for verify.
     * (X.509 certificate, public key, private key)
     * @param hashAlgorithm A hash algorithm
     * @return SignatureCardServiceVerifierContext
     * @throws SmartCardException When an error occurs.
     * @throws SignatureException When an error occurs in term of Signature.
     * @throws InvalidKeyException When the key supplied is invalid.
     * @throws NoSuchAlgorithmException When there is no algorithm.
    */
    public SignatureCardServiceVerifierContext createVerifierContext(KeyPairEntry entry, String hashAlgorithm)
            throws SmartCardException, SignatureException, InvalidKeyException, NoSuchAlgorithmException;
}
