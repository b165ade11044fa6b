/*
 * Provider base class that returns the available card services and disconnects them, with a flag
 * that requests forced disconnection.
 */
package jp.co.beltelio.xcp.smartcardservice;

public abstract class SmartCardServiceFactorySpi {

    public abstract SmartCardService[] getSmartCardServices() throws SmartCardException;

    /**
     *
     * @param force
     * @throws SmartCardException
     */
    public abstract void disconnect(boolean force)throws SmartCardException;
}
