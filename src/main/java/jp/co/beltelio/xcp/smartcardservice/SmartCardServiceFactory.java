package jp.co.beltelio.xcp.smartcardservice;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import jp.co.beltelio.xcp.java.security.Provider.Service;
import jp.co.beltelio.xcp.smartcardio.Card;

public class SmartCardServiceFactory {

    /**
     * smart card service factory type
     */
    public static final String TYPE = "SmartCardServiceFactory";
    /**
     * default smart card service factory type
     *
     */
    public static final String TYPE_DEFAULT = TYPE + ".DefaultType";

    private final SmartCardServiceFactorySpi spi;
    private final String type;
    private final Provider provider;

    private boolean disconnected = false;

    /**
     *
     * @param spi
     * @param provider
     * @param type
     */
    public SmartCardServiceFactory(SmartCardServiceFactorySpi spi, Provider provider, String type){
        this.spi = spi;
        this.provider = provider;
        this.type = type;
    }

    /**
     * Returns the factory of the first installed SmartCardServiceProvider that offers a service for the card.
     *
     * @param card
     * @return
     * @throws NoSuchAlgorithmException if no installed provider offers a service for the card
     */
    public static SmartCardServiceFactory getInstance(Card card)
    throws NoSuchAlgorithmException{

        if (card == null){
            throw new NullPointerException();
        }

        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i] instanceof SmartCardServiceProvider) {
                SmartCardServiceFactory sscf;
                sscf = getInstance(card, (SmartCardServiceProvider) providers[i]);
                if (sscf != null){
                    return sscf;
                }
            }
        }

        throw new NoSuchAlgorithmException();
    }

    /**
     *
     * @param card
     * @param provider
     * @return the factory, or null if the provider has no service for the card
     * @throws NoSuchAlgorithmException
     */
    public static SmartCardServiceFactory getInstance(Card card, SmartCardServiceProvider provider)
    throws NoSuchAlgorithmException{
        Service service = provider.getService(card);
        if (service == null){
            return null;
        }

        return getInstance(card, provider, service);
    }

    private static SmartCardServiceFactory getInstance(Card card, Provider provider, Service service)
    throws NoSuchAlgorithmException{
        return new SmartCardServiceFactory(
                (SmartCardServiceFactorySpi) service.newInstance(card),
                provider,
                service.getAlgorithm());
    }

    /**
     * get smart card service factory type
     * @return type
     */
    public String getType(){
        return type;
    }

    /**
     * get provider
     * @return provider(SmartCardServiceProvider)
     */
    public Provider getProvider(){
        return provider;
    }

    public SmartCardService[] getSmartCardServices() throws SmartCardException{
        return spi.getSmartCardServices();
    }

    /**
     *
     * @param force
     * @throws SmartCardException
     */
    public void disconnect(boolean force)throws SmartCardException{
        spi.disconnect(force);
        disconnected = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
