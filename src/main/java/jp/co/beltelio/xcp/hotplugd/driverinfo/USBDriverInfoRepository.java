/*
 * Loads driver entries from configuration properties, keeps those registered in a list, and
 * answers which service handles a device descriptor. Services are found from keys
 * TerminalFactory.<service>.FriendlyName.0. For each service, indices 0, 1, 2 and on are read
 * until one has no DeviceClass, InterfaceClass or VendorID-plus-ProductID key. register hands new
 * entries to the registry and records them, and unregister drops them from the list. Lookups walk
 * the list in registration order under its lock and return the first match.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.beltelio.xcp.hotplugd.UsbDeviceDescriptor;

public class USBDriverInfoRepository {
	private static final String TYPE = "TerminalFactory.";
	private static final String FRIENDLY_NAME = "FriendlyName.";
	private static final String DEVICE_CLASS = "DeviceClass.";
	private static final String INTERFACE_CLASS = "InterfaceClass.";
	private static final String ID_VENDOR = "VendorID.";
	private static final String ID_PRODUCT = "ProductID.";
	
	/**
	 * Every constructor replaces this initial value.
	 */
	private USBDriverRegistry registry = new MockUSBDriverRegistry();
	private List registeredDrivers = new ArrayList();

	/**
	 * The shared instance uses the no-argument constructor, hence the JNI-backed registry.
	 */
	private static USBDriverInfoRepository instance = new USBDriverInfoRepository();

	/**
	 * @return Returns the registry.
	 */
	USBDriverRegistry getRegistry() {
		return registry;
	}
	
	public static USBDriverInfoRepository getInstance(){
		return instance;  
	}

	public USBDriverInfoRepository() {
		this(false);
	}

	public USBDriverInfoRepository(boolean mock) {
		registry = mock ? (USBDriverRegistry) new MockUSBDriverRegistry()
				: (USBDriverRegistry) new JNIUSBDriverRegistry();
	}

	public USBDriverInfoRepository(USBDriverRegistry impl) {
		registry = impl;
	}

	/**
	 * プロパティから各サービスの設定を読み込み，格納します．
	 * 
	 * @param props 設定プロパティ
	 */
	public USBDriverInfo[] load(Properties props) throws USBDriverInfoException {

		String services[] = loadServices(props);

		List pl = new ArrayList();
		USBDriverInfo d = null;

		for (int i = 0; i < services.length; i++) {
			int cnt = 0;
			// Reading stops at the first index with no classifying key, so with indices 0, 1 and 3
			// entry 3 is never loaded. An invalid entry throws and aborts the whole load.
			while ((d = loadDriverInfo(props, services[i], cnt)) != null) {
				// contains uses each class's ID-based equals, so a same-kind entry with equal IDs
				// is dropped even when it comes from another service.
				if (pl.contains(d)) {
					System.out.println("Already installed." + d);
				} else {
					pl.add(d);
				}
				cnt++;
			}
		}

		return (USBDriverInfo[]) pl.toArray(new USBDriverInfo[0]);

	}

	private boolean isDeviceSpecific(Properties props, String base, int m) {
		return props.getProperty(base + DEVICE_CLASS + m) != null;
	}

	private boolean isInterfaceSpecific(Properties props, String base, int m) {
		return props.getProperty(base + INTERFACE_CLASS + m) != null;
	}

	private boolean isVendorSpecific(Properties props, String base, int m) {
		return props.getProperty(base + ID_VENDOR + m) != null
				&& props.getProperty(base + ID_PRODUCT + m) != null;
	}

	/**
	 * ドライバー情報を読み込み、仕分けする。
	 *  
	 */
	USBDriverInfo loadDriverInfo(Properties props, String service, int i)
			throws USBDriverInfoException {
		String base = TYPE + service + ".";
		// The order decides the kind: a DeviceClass key wins over InterfaceClass, which wins over
		// the plain ID pair.
		if (isDeviceSpecific(props, base, i)) {
			return new USBDriverInfoD(props, service, i);
		} else if (isInterfaceSpecific(props, base, i)) {
			return new USBDriverInfoI(props, service, i);
		} else if (isVendorSpecific(props, base, i)) {
			return new USBDriverInfoV(props, service, i);
		} else {
			//ignore
			return null;
		}
	}

	/**
	 * 設定を読み込み，サービス名のリストを返す
	 * 
	 * @param prop [in] 全設定プロパティ
	 * @return サービス名リスト
	 */
	public String[] loadServices(Properties prop) {
		List ret = new ArrayList();

		// Only index 0 marks a service, so a service whose entries start at 1 is not found.
		// matches() forces the lazy group to stretch to the suffix, so service names may contain
		// dots.
		Pattern p = Pattern.compile(TYPE + "(.+?)\\." + FRIENDLY_NAME + "0");

		Iterator keys = prop.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Matcher m = p.matcher(key);
			if (!m.matches()) {
				continue;
			}
			if (m.groupCount() == 1) {
				String service = m.group(1);
				if (!ret.contains(service)) {
					ret.add(m.group(1));
				}
			}
		}
		return (String[]) ret.toArray(new String[0]);
	}

	/**
	 * リポジトリ内のドライバ情報をレジストリに登録します．
	 * 
	 * @param prop 設定プロパティ
	 * @return 常にtrue
	 * @throws USBRegistrationException
	 * @throws USBDriverInfoException
	 */
	public boolean register(Properties prop) throws USBRegistrationException,
			USBDriverInfoException {
		USBDriverInfo[] drivers = load(prop);
		
		// The lock on the list is shared with unregister and the lookups, so they never see a
		// half-updated list.
		synchronized (registeredDrivers) {
			for (int i = 0; i < drivers.length; ++i) {
				if (!registeredDrivers.contains(drivers[i])) {
					// If regist throws, the loop stops: earlier entries stay registered and
					// recorded, and this one is not recorded. regist's boolean result is not
					// checked.
					drivers[i].regist(registry);
					this.registeredDrivers.add(drivers[i]);
					System.out.println("Registered :" + drivers[i]);
				} else {
					System.out.println("Already installed. : " + drivers[i]);
				}
			}
		}
		return true;
	}

	public boolean unregister(Properties prop) throws USBDriverInfoException {
		USBDriverInfo[] dinfo = load(prop);
		
		synchronized (registeredDrivers) {
			for (int i = 0; i < dinfo.length; ++i) {
				if (registeredDrivers.contains(dinfo[i])) {
					// Only this list changes; no registry call is made here, so the entry simply
					// stops matching in lookups.
					this.registeredDrivers.remove(dinfo[i]);
				}
			}
		}
		return true;
	}

	public String getService(UsbDeviceDescriptor desc) {
		
		synchronized (registeredDrivers) {
			Iterator dinfo = registeredDrivers.iterator();
			while (dinfo.hasNext()) {
				USBDriverInfo info = (USBDriverInfo) dinfo.next();
				// match is evaluated once for this log line and again for the decision.
				System.out.println(info+":"+info.match(desc)+desc);
				if (info.match(desc)) {
					return info.getService();
				}
			}
		}
		return null;
	}

	public USBDriverInfo getDriver(UsbDeviceDescriptor desc) {
		
		synchronized (registeredDrivers) {
			Iterator dinfo = registeredDrivers.iterator();
			while (dinfo.hasNext()) {
				USBDriverInfo info = (USBDriverInfo) dinfo.next();
				System.out.println(info+":"+info.match(desc)+desc);
				if (info.match(desc)) {
					return info;
				}
			}
		}
		return null;
	}

	public void listRegisteredDrivers() {
		synchronized (registeredDrivers) {
			for (Iterator iter = registeredDrivers.iterator(); iter.hasNext();) {
				USBDriverInfo element = (USBDriverInfo) iter.next();
				System.out.println(element.toString());
			}
		}
	}

}
