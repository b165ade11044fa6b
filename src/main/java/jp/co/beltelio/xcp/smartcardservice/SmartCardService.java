/*
 * Base contract for every card service: a name, a unique identifier and a CardServiceAttributes
 * value.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface SmartCardService {
    public String getName() throws SmartCardException;

    public String getUniqueId() throws SmartCardException;

    public CardServiceAttributes getAttributes() throws SmartCardException;
}
