/*
 * Answers the basic card service queries without any key store: the name is the simple class name
 * and the attributes are a newly constructed CardServiceAttributes on each call.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import jp.co.beltelio.xcp.smartcardservice.CardServiceAttributes;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.tools.jscac.util.ClassUtil;

public class MockSmartCardService implements SmartCardService {

    public String getName() throws SmartCardException {
        return ClassUtil.getSimpleName(getClass());
    }
    
    public CardServiceAttributes getAttributes() throws SmartCardException {
        return new CardServiceAttributes();
    }
    
    public String getUniqueId() throws SmartCardException {
        // The id is this instance's identity hash, so it can differ between runs and is not
        // guaranteed distinct across instances.
        return Integer.toString(System.identityHashCode(this));
    }
}
