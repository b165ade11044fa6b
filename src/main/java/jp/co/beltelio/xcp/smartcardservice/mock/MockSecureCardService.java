/*
 * Answers PIN activation requests by delegating to a replaceable Policy, and takes its attributes
 * and unique id from a wrapped SmartCardService. Unless another policy is supplied, the shared
 * default policy is used, which accepts any PIN by returning true.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import jp.co.beltelio.xcp.smartcardservice.CardServiceAttributes;
import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.smartcardservice.SecureCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.tools.jscac.util.ClassUtil;

public class MockSecureCardService implements SecureCardService {
    /**
     * One stateless instance shared by every service that falls back to the default policy.
     */
    private static DefaultPolicy defaultPolicy = new DefaultPolicy();
	
    private final SmartCardService smartcard;
    private Policy policy;
    
    /**
     * The constructors are package-private, so only code in this package can create instances.
     */
    MockSecureCardService() {
        this(new MockSmartCardService(), defaultPolicy);
    }

    MockSecureCardService(SmartCardService smartcard) {
        this(smartcard, defaultPolicy);
    }

    MockSecureCardService(SmartCardService smartcard, Policy policy) {
        this.smartcard = smartcard;
        this.policy = policy;
    }

    public boolean setActivatePin(Pin pin) throws SmartCardException {
        // A null PIN is rejected here before the policy sees it, so policies are never handed
        // null.
        if (pin == null) {
            throw new NullPointerException();
        }

        return policy.setActivatePin(pin);
    }

    public void setPolicy(Policy policy) {
        // Passing null restores the accept-all default instead of storing null, which keeps
        // setActivatePin from failing on a missing policy.
        if (policy == null) {
            this.policy = defaultPolicy;
        } else {
            this.policy = policy;
        }
    }

	public String getName() throws SmartCardException {
		return ClassUtil.getSimpleName(getClass());
	}

	public CardServiceAttributes getAttributes() throws SmartCardException {
		return smartcard.getAttributes();
	}

	public String getUniqueId() throws SmartCardException {
		return smartcard.getUniqueId();
	}

    /**
     * Decides whether a PIN activation succeeds; setActivatePin passes the returned value straight
     * back to its caller.
     */
    public static interface Policy {
        boolean setActivatePin(Pin pin) throws SmartCardException;
        
    }
    
    private static class DefaultPolicy implements Policy {

        public boolean setActivatePin(Pin pin) throws SmartCardException {
            return true;
        }
    }
}
