/*
 * Registers the mock smart card service factory with this provider and hands out a service
 * descriptor only for cards that are MockCard instances; any other card gets null from getService.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.mock.MockCard;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceProvider;

public class MockSmartCardServiceProvider extends SmartCardServiceProvider {

	private static final long serialVersionUID = -3460546160029020038L;

	public static final String TYPE = "Mock";
	
	public static final String KEY = "SmartCardServiceFactory.Mock"; //$NON-NLS-1$
	public static final String NAME = "MockCardService"; //$NON-NLS-1$
	public static final double VERSION = 1.0;
	public static final String INFO = "Dummy provider for smartcardservice"; //$NON-NLS-1$
	
	public MockSmartCardServiceProvider() {
		super(NAME, VERSION, INFO);
		
		// Property entry mapping KEY to the SPI class name, so the class is named by string here
		// rather than instantiated.
		put(KEY, MockSmartCardServiceFactorySpi.class.getName());		
	}
	
	public boolean isAccept(Card card) {
		// A null card fails instanceof, so it is rejected.
		if ( card instanceof MockCard ) {
			return true;
		} else {
			return false;
		}
	}

	public jp.co.beltelio.xcp.java.security.Provider.Service getService(Card card) {
		jp.co.beltelio.xcp.java.security.Provider.Service service = null;
		if ( isAccept(card) ) {
			service = jp.co.beltelio.xcp.java.security.Provider.Service.newInstance(this, SmartCardServiceFactory.TYPE, TYPE);
		}
		
		return service;
	}

}
