/*
 * Registers USB driver information from security providers when a plugin is activated, but only
 * when the os.name property starts with VX_KEY; on any other system the call does nothing. Each
 * provider is registered on its own, so a failure is logged as a warning and the loop moves on to
 * the next one.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.security.Provider;

import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoException;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoRepository;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBRegistrationException;
import jp.co.beltelio.xcp.plugin.util.LoggerUtil;

public class USBDriverHandler {

    private static final String VX_KEY = "WindRiver";

    /**
     * A single repository instance, fetched when the class loads and shared by all handlers.
     */
    private static USBDriverInfoRepository driverRepository =
            USBDriverInfoRepository.getInstance();

    public void onPluginActivated(Provider[] prvs) {
        registerDrivers(prvs);
    }

    public void registerDrivers(Provider[] prvs) {

        if (onVxWorks()) {
            for (int i = 0; i < prvs.length; i++) {
                try {
                    driverRepository.register(prvs[i]);
                } catch (USBDriverInfoException e) {
                    LoggerUtil.warning("Invalid driver info."
                            + prvs[i].getName());

                } catch (USBRegistrationException e) {
                    LoggerUtil.warning("Couldn't register driver"
                            + prvs[i].getName());
                }
            }
        }

    }

    private static boolean onVxWorks() {
        return (System.getProperty("os.name").startsWith(VX_KEY));
    }
}
