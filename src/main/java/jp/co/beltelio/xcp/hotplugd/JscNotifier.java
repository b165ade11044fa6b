/*
 * Listens for hotplug events and forwards them to the smart-card notifier. Each event's reader and
 * card details are flattened into a SmartCardInformation record. The record is passed with the
 * card's handler. Auth info is turned into raw bytes, and its type and format are turned into
 * codes.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jsca.SmartCardInformation;
import jp.co.beltelio.xcp.jsca.SmartCardInformationNotifier;
import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.BiometricsAuthInfo;
import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

public class JscNotifier implements HotplugEventListener {
	
	/**
	 * A user-id name becomes its bytes in the platform default charset. Biometric info gives its
	 * encoded form. Any other value, null included, gives an empty array, so the reported size is
	 * 0.
	 */
	private byte[] getAuthInfo(AuthInfo authInfo) {
		if (authInfo instanceof UserIdAuthInfo) {
			return ((UserIdAuthInfo)authInfo).getName().getBytes();
		} else if (authInfo instanceof BiometricsAuthInfo) {
			return ((BiometricsAuthInfo)authInfo).getEncoded();
		} else {
			return new byte[0]; 
		}
		
	}
	
	private SmartCardInformation toSmartCardInformation(HotplugEvent event) {
		
		ReaderInformation readerInformation = event.getReaderInformation();
		CardInformation cardInformation = event.getCardInformation();
		
		AuthInfo authInfo = cardInformation.getAuthInfo();
		
		SmartCardInformation scInfo = new SmartCardInformation();
		
		byte[] cardAuthInfo = getAuthInfo(authInfo);
		scInfo.setCardAuthInfo(cardAuthInfo);
		// Size is taken from the same array that was stored, so the two always match.
		scInfo.setCardAuthInfoSize(cardAuthInfo.length);
		scInfo.setCardAuthType(AuthInfoType.create(authInfo).getCode());
		scInfo.setCardAuthFormatType(FormatType.create(authInfo).getCode());
		scInfo.setCardCapability((short)cardInformation.getCardCapability());
		scInfo.setCardSerialNumber(cardInformation.getCardSerialNumber());
		// This is the serial string's character count, narrowed to short; a null serial number
		// throws here.
		scInfo.setCardSerialNumberLength((short)cardInformation.getCardSerialNumber().length());		
		scInfo.setCardStatus((short)cardInformation.getStatus().getStatusCode());
		
		scInfo.setReaderDeviceName(readerInformation.getDeviceName());
		scInfo.setReaderProductID((int)readerInformation.getIdProduct());
		scInfo.setReaderStatus(readerInformation.getStatus().getCode());
		scInfo.setReaderType(readerInformation.getReaderType().getCode());
		scInfo.setReaderVendorID((int)readerInformation.getIdVendor());
		
		return scInfo;
	}
	
	public void fireEvent(HotplugEvent event) {
	
		// The card information's handler is passed through unchanged alongside the converted
		// record.
		SmartCardInformationNotifier.notifyStatus(toSmartCardInformation(event),
				event.getCardInformation().getHandler());
	}	
}
