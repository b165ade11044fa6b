/*
 * Loads the jni_event native library when the class first initializes, then exposes one native
 * call that takes card information and a reader callback.
 */
package jp.co.beltelio.xcp.jsca;

import jp.co.beltelio.xcp.jscapi.CardReaderHandler;

public class SmartCardInformationNotifier
{
	static
	{
		System.loadLibrary("jni_event");
	}
	
	public static native int notifyStatus(
	SmartCardInformation notifyInfo, CardReaderHandler callback);

}
