/*
 * Keeps a single shared registry of USB bundles in two stages: installed bundles are held in a map
 * keyed by algorithm name, and registered bundles are held in an ordered list that getType
 * searches by vendor and product ID. A bundle must first be installed through an addBundle
 * overload, and only then can registerBundle move it into the list by that algorithm name. On an
 * OS whose name starts with "WindRiver", registration also converts the bundle's entries and
 * pushes them into the native USBSearchDeviceList, which enforces its own maximum. Elsewhere a
 * fixed total of 32 entries is checked here instead.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBSearchDevice;
import jp.co.beltelio.xcp.jniusb.USBSearchDeviceList;

public class USBRegistRepository {
    /** シングルトンインスタンス */
    private final static USBRegistRepository instance = new USBRegistRepository();
    /**
     * Installed bundles keyed by algorithm name; checkBundle also keeps any two installed bundles
     * from sharing an entry.
     */
    private Map bundles = new HashMap();
    /**
     * getType scans this list in insertion order, so the bundle registered earliest wins when
     * several match the same device.
     */
    private List registeredBundles = new ArrayList();
    
    /** インストール済みBundleをすべて破棄 */
    public static void clear() {
        // Only the installed map is emptied; bundles already in registeredBundles can still be
        // found by getType.
        getInstance().bundles.clear();
    }
    
    /** シングルトンインタフェース */
    public static USBRegistRepository getInstance() {
        return instance;
    }
    
    private USBRegistRepository() {
    }
    
    public synchronized Bundle addBundle(Properties p) throws IllegalArgumentException {
        Bundle bundle = new Bundle(p);
        // The check runs before put, so a rejected bundle leaves the map unchanged; an exception
        // from the Bundle constructor also propagates before anything is stored.
        checkBundle(bundle);
        synchronized (bundles) {
            bundles.put(bundle.getAlgorithm(), bundle);
        }
        return bundle;
    }
    
	/** Providerチェック 
     * @throws IllegalArgumentException */
    public synchronized boolean checkBundle(Bundle bundle) throws IllegalArgumentException {
    	// 同じProviderが存在しないか確認
    	synchronized (bundles) {
	    	// The first rule rejects a second bundle with the same algorithm name.
	    	Bundle sameProvider = (Bundle)bundles.get(bundle.getAlgorithm());
	    	if (sameProvider != null) {
	    		throw new IllegalArgumentException("Already installed" + bundle.getAlgorithm());
	    	}
	    	// 同じEntryを持つProviderが存在しないか確認
	    	for (Iterator it = bundles.values().iterator(); it.hasNext();) {
	    		Bundle item = (Bundle)it.next();
	    		// The second rule rejects a bundle whose entries overlap any installed bundle,
	    		// even one with a different algorithm name.
	    		if (item.hasDuplicateEntry(bundle)) {
	    			throw new IllegalArgumentException("Already installed" + bundle.getAlgorithm());
	    		}
	    	}
    	}
    	// Only true is ever returned; every failure is signalled by IllegalArgumentException.
    	return true;
    }

    
    /** USBSearchDeviceへ変換 */
    private USBSearchDevice[] toUSBSearchDevice(Bundle.UsbEntry[] entries) {
    	List devices = new ArrayList();
    	for (int n = 0; n < entries.length; n++) {
    		Bundle.UsbEntry entry = entries[n];
    		devices.add(new USBSearchDevice(
    				entry.getInterfaceClass(),
    				entry.getDeviceSubClass(),
    				entry.getDeviceProtocol(),
    				entry.getIdVendor(),
    				entry.getIdProduct(),
    				entry.getBcdDevice()));
    	}
    	return (USBSearchDevice[])devices.toArray(new USBSearchDevice[0]);
    }
    
	public synchronized boolean registerBundle(String algorithm) {
		Bundle bundle = (Bundle)bundles.get(algorithm);
		if (bundle == null) {
			throw new IllegalArgumentException("Uninstalled" + algorithm);
	    }
		// Example: with 5 devices already listed, a maximum of 8 and a 3-entry bundle, 3 + 5 = 8
		// >= 8 is rejected, so the total must stay strictly below the maximum.
		if (System.getProperty("os.name").startsWith("WindRiver")) {
			// 登録後のPnPデバイス数が上限に満たないか確認。
			if ((bundle.entries().length + USBSearchDeviceList.getDeviceNum())
					>= USBSearchDeviceList.getDeviceMaxNum()) {
				throw new IllegalArgumentException("いっぱい");
			}
			// リストに追加。
			USBSearchDevice[] devices = toUSBSearchDevice(bundle.entries());
			for (int n = 0; n < devices.length; n++) {
				try {
					// Devices are added one at a time, and the first JNIUSBException is rethrown
					// as IllegalArgumentException.
					USBSearchDeviceList.addDevice(devices[n]);
				} catch (JNIUSBException exception) {
					exception.printStackTrace();
					throw new IllegalArgumentException("JNI");
				}
			}

		} else {
			// 登録済みのPnPデバイス数が32個に満たないか確認。
			int size = 0;
			for (Iterator it = registeredBundles.iterator(); it.hasNext();) {
				Bundle item = (Bundle)it.next();
				size += item.entries().length;
			}
	    	// Example: registered bundles hold 30 entries and the new one has 2, so 30 + 2 = 32 is
	    	// rejected; at most 31 entries fit in total.
	    	if ((bundle.entries().length + size) >= 32) {
				throw new IllegalArgumentException("32");
			}
		}
		// Reached only when the capacity check for the current platform has passed.
		registeredBundles.add(bundle);
		return true;
	}
    
    /*
     * 追加処理
     */
	public synchronized boolean addBundle(String algorithm, Bundle bundle) {
        // 同じProviderが存在しないか確認
        if (bundles.get(algorithm) != null) {
            // Unlike the Properties overload, this one reports rejection with false instead of an
            // exception, and it stores the bundle under the given name rather than
            // bundle.getAlgorithm().
            return false;
        }
        // 同じEntryを持つProviderが存在しないか確認
        for (Iterator it = bundles.values().iterator(); it.hasNext();) {
            Bundle item = (Bundle)it.next();
            if (item.hasDuplicateEntry(bundle)) {
                return false;
            }
        }
        bundles.put(algorithm, bundle);
        return true;
	}
	
	/**
	 * Returns the algorithm of the first registered bundle that supports the vendor/product pair,
	 * or null when none does.
	 */
	public synchronized String getType(int vendor, int product) {
        synchronized (registeredBundles) {
            for (Iterator it = registeredBundles.iterator(); it.hasNext();) {
                Bundle bundle = (Bundle)it.next();
                if (bundle.isSupported(vendor, product)) {
                    System.out.println("[Bundle]Supported:[" +
                            Integer.toString(vendor, 16) + ":" +
                            Integer.toString(product, 16) + "]");
                    System.out.println("[Bundle]Type:" + bundle.getAlgorithm());
                    return bundle.getAlgorithm();
                }
            }
        }
        System.out.println("[Bundle]: unknown device.[V:P]=" + vendor + ":" + product);
        return null;
	}
	
    /** Bundleを削除 */
    public synchronized boolean removeBundle(String algorithm) {
        // Only the installed map is touched; a bundle already registered stays in
        // registeredBundles.
        return bundles.remove(algorithm) != null;
    }
}
