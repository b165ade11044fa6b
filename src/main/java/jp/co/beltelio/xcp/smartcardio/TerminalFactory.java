package jp.co.beltelio.xcp.smartcardio;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepositoryException;
import jp.co.beltelio.xcp.java.security.Provider.Service;

/**
 * <p>
 * <tt>CardTerminals オブジェクトのオブジェクトインスタンス（instance）を成形します。<br/>
 * </p>
 */
public final class TerminalFactory {

    /** ALGORITHM NAME */
    public static final String TYPE = "TerminalFactory";

    /** DEFAULT KEY NAME FOR getDefault() */
    public static final String  TYPE_DEFAULT = "TerminalFactory.DefaultType";

    /**
     * The spi does the work; provider and type are kept only for reporting.
     */
    private final TerminalFactorySpi spi;

    private final Provider provider;

    private final String type;

    private TerminalFactory(TerminalFactorySpi spi, Provider provider, String type) {
        this.spi = spi;
        this.provider = provider;
        this.type = type;
    }

    /**
     * Returns the type name of the terminal factory used to generate static
     * defaults. This is the value of the system property {@link #TYPE_DEFAULT},
     * or {@code "Mock"} if the system property is not specified.
     *
     * @return the type name of the terminal factory used to generate static defaults
     */
    public static String getDefaultType() {
        // The property is read on every call, so changing it affects later getDefault calls.
        return System.getProperty(TYPE_DEFAULT, "Mock");
    }

    /**
     * Returns a default {@code TerminalFactory} instance of the type returned by
     * {@link #getDefaultType}. If no implementation of this type is found, an
     * {@code IllegalStateException} is thrown.
     *
     * <p> This {@code TerminalFactory} instance should be used to
     * generate the static default implementations of {@code TerminalFactory}
     * methods.
     *
     * @return a default {@code TerminalFactory} instance of the type returned by
     *  getDefaultType()
     * @throws IllegalStateException if no implementation of the type returned
     *  by getDefaultType() can be found
     */
    public static TerminalFactory getDefault() {
        try {
            return getInstance(getDefaultType(), null);
        } catch (NoSuchAlgorithmException e) {
            // Callers of getDefault get an unchecked exception, with the lookup failure as its
            // cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a {@code TerminalFactory} instance that provides the specified
     * type of smart card terminals. If the specified provider is registered
     * multiple times, the {@code TerminalFactory} instance from the
     * provider with the highest preference order is returned.
     *
     * @param type the type of card terminal requested
     * @param params parameters for the provider being requested; may be {@code null}
     *
     * @return a {@code TerminalFactory} instance that provides the
     *     specified type of smart card terminals
     *
     * @throws NoSuchAlgorithmException if no provided requested the specified
     *     type of card terminals or was able to initialize an instance
     *     using {@code params}
     */
    public static TerminalFactory getInstance(String type, Object params) throws NoSuchAlgorithmException {
        // モジュールレポジトリから検出されたプロバイダを全て登録する。
        try {
            // Runs on every call, before the provider scan, so providers found in the repository
            // take part in the search. A repository failure becomes NoSuchAlgorithmException,
            // keeping only its message.
            CardModuleRepository.registAllProvidersFromRepository();
        } catch (CardModuleRepositoryException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        // 順番に新しいインスタンスを新規作成して返す
        for (Provider provider : Security.getProviders()) {
            Service s = Service.newInstance(provider, TYPE, type);
            if (s != null) {
                return newInstance(s, type, params, provider);
            }
        }
        // Reached only when no installed provider offers the type.
        throw new NoSuchAlgorithmException();
    }

    /**
     * Returns a {@code TerminalFactory} instance that provides the specified
     * type of smart card terminals provided by the specified provider.
     *
     * @param type the type of card terminal requested
     * @param params parameters for the provider being requested; may be {@code null}
     * @param provider the provider
     *
     * @return a {@code TerminalFactory} instance that provides the
     *     specified type of smart card terminals
     *
     * @throws NoSuchAlgorithmException if the specified provider does not provide
     *     the requested type of card terminals or was able to initialize an instance
     *     using {@code params}
     *
     * @throws NoSuchProviderException if no provider with the specified name
     *     is registered
     *
     * @throws NullPointerException if {@code type} is {@code null}
     */
    public static TerminalFactory getInstance(String type, Object params, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        if (type == null) {
            throw new NullPointerException();
        }
        // An empty name is rejected like null rather than looked up.
        if (provider == null || provider.length() == 0) {
            throw new IllegalArgumentException("argument provider can not null or empty");
        }
        // Only providers already installed in Security are found. Unlike getInstance(type,
        // params), this path does not register repository providers first.
        Provider p = Security.getProvider(provider);
        if (p != null) {
            return getInstance(type, params, p);
        } else {
            throw new NoSuchProviderException("can't found provider " + provider);
        }
    }

    /**
     * Returns a {@code TerminalFactory} instance that provides the specified
     * type of smart card terminals provided by the specified provider.
     *
     * @param type the type of card terminal requested
     * @param params parameters for the provider being requested; may be {@code null}
     * @param provider the provider
     *
     * @return a {@code TerminalFactory} instance that provides the
     *     specified type of smart card terminals
     *
     * @throws NoSuchAlgorithmException if the specified provider does not provide
     *     the requested type of card terminals or was able to initialize an instance
     *     using {@code params}
     *
     * @throws IllegalArgumentException if {@code provider} is {@code null}
     *
     * @throws NullPointerException if {@code type} is {@code null}
     */
    public static TerminalFactory getInstance(String type, Object params, Provider provider) throws NoSuchAlgorithmException {
        if (type == null) {
            throw new NullPointerException();
        }
        if (provider == null) {
            throw new IllegalArgumentException();
        }
        // A null Service here becomes NoSuchAlgorithmException in newInstance.
        Service s = Service.newInstance(provider, TYPE, type);
        return newInstance(s, type, params, provider);
    }

    private static TerminalFactory newInstance(Service s, String type, Object params, Provider provider) throws NoSuchAlgorithmException {
        if (s == null) {
            throw new NoSuchAlgorithmException("type=" + type);
        }
        // The object built by the Service must be a TerminalFactorySpi, or the cast throws
        // ClassCastException.
        return new TerminalFactory(
                (TerminalFactorySpi) s.newInstance(params),
                provider,
                type);
    }

    /**
     * Returns the provider of this {@code TerminalFactory} object.
     *
     * @return the provider of this {@code TerminalFactory} object
     */
    public Provider getProvider() {
        return this.provider;
    }

    /**
     * Returns the factory type of this {@code TerminalFactory} object.
     *
     * @return the type of this {@code TerminalFactory} object
     */
    public String getType() {
        return this.type;
    }

    /**
     * Returns the {@code CardTerminals} object provided by this
     * {@code TerminalFactory} object.
     *
     * @return the card terminals available to this {@code TerminalFactory}
     *     object
     */
    public CardTerminals terminals() {
        // Each call asks the spi again; whether it returns the same CardTerminals is up to the
        // spi.
        return this.spi.engineTerminals();
    }
    
    /** {@inheritDoc} */
    public String toString() {
        // The provider's own toString, then a space, then the type.
        return new StringBuffer().append(getProvider()).append(" ").append(getType()).toString();
    }

    TerminalFactorySpi getSpi() {
        return spi;
    }
}
