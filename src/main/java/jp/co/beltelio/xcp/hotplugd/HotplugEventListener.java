/*
 * Callback contract through which hotplug events reach a listener.
 */
package jp.co.beltelio.xcp.hotplugd;

public interface HotplugEventListener {	
	
	public void fireEvent(HotplugEvent event);	
}
