/*
 * Process-wide registry of Bundles keyed by algorithm name, with a separate ordered list of
 * bundles registered for device lookup. A bundle is first installed through addBundle, which
 * rejects a reused algorithm or any vendor and product pair already held by an installed bundle.
 * It is then registered by algorithm, which checks a device-count limit. getType searches only
 * registered bundles, so an installed bundle that is never registered is not matched.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBSearchDevice;
import jp.co.beltelio.xcp.jniusb.USBSearchDeviceList;

public class BundleRepository {
	private static final BundleRepository instance = new BundleRepository();

	private Map bundles = new HashMap();
	private List registeredBundles = new ArrayList();

	/**
	 * Empties only the installed map; registeredBundles keeps its contents, so getType can still
	 * match bundles registered earlier.
	 */
	public static void clear() {
		getInstance().bundles.clear();
	}
	
	public static BundleRepository getInstance() {
		return instance;
	}

	private BundleRepository() {
	}

	/**
	 * Parses and validates before inserting, so nothing is stored on any failure; the key is the
	 * bundle's own algorithm.
	 */
	public synchronized Bundle addBundle(Properties props) throws IllegalArgumentException {
		Bundle bundle = new Bundle(props);
		checkBundle(bundle);
		synchronized (bundles) {
			bundles.put(bundle.getAlgorithm(), bundle);
		}
		return bundle;
	}

	/**
	 * Reports a clash by throwing rather than returning false; the true result only signals that
	 * the checks passed.
	 */
	public synchronized boolean checkBundle(Bundle bundle) throws IllegalArgumentException {
		synchronized (bundles) {
			// CHECK ALGO
			if (bundles.get(bundle.getAlgorithm()) != null) {
				throw new IllegalArgumentException("Already installed" + bundle.getAlgorithm());
			}
			for (Iterator it = bundles.values().iterator(); it.hasNext();) {
				Bundle installedBundle = (Bundle)it.next();

				if (installedBundle.hasDuplicateEntry(bundle)) {
					throw new IllegalArgumentException("Already installed" + bundle.getAlgorithm());

				}
			}
		}
	
		return true;
	}

	private USBSearchDevice[] toUSBSearchDevice(Bundle.UsbEntry[] entries) {
		List list = new ArrayList();
		for (int i = 0; i < entries.length; i++) {
			Bundle.UsbEntry entry = entries[i];
			int bDeviceClass = entry.getInterfaceClass();
			int bDeviceSubClass = entry.getDeviceSubClass();
			int bDeviceProtocol = entry.getDeviceProtocol();
			int idVendor = entry.getIdVendor();
			int idProduct = entry.getIdProduct();
			int bcdDevice = entry.getBcdDevice();
			list.add(new USBSearchDevice(bDeviceClass, bDeviceSubClass, bDeviceProtocol, idVendor, idProduct, bcdDevice));
		}
		return (USBSearchDevice[])list.toArray(new USBSearchDevice[0]);
	}

	/**
	 * The bundle must already be installed. Its entries are counted against a limit before it is
	 * appended, so getType tries it after bundles registered earlier.
	 */
	public synchronized boolean registerBundle(String algorithm) {
		Bundle bundle = (Bundle)bundles.get(algorithm);
		if (bundle == null) throw new IllegalArgumentException("Uninstalled"+algorithm);

		// When os.name starts with WindRiver, entries are also pushed into the native search list.
		// A JNI error becomes IllegalArgumentException, and the bundle is not added to
		// registeredBundles.
		if (System.getProperty("os.name").startsWith("WindRiver")) {
			// Check the capacity of the JNI device list.
			if ((bundle.entries().length + USBSearchDeviceList.getDeviceNum()) >= USBSearchDeviceList.getDeviceMaxNum()) {
				throw new IllegalArgumentException("いっぱい");
			}
			USBSearchDevice[] devices = toUSBSearchDevice(bundle.entries());
			for (int i = 0; i < devices.length; i++) {
				try {
					USBSearchDeviceList.addDevice(devices[i]);
				} catch (JNIUSBException e) {
					e.printStackTrace();
					throw new IllegalArgumentException("JNI");
				}
			}
		} else {
			int total = 0;
			for (Iterator it = registeredBundles.iterator(); it.hasNext();) {
				Bundle aBundle = (Bundle)it.next();
				total += aBundle.entries().length;
			}
			// Entries across registered bundles plus the new ones must stay below 32. With 20
			// registered, a 12-entry bundle gives 32 and is rejected, while an 11-entry one is
			// accepted.
			if ((bundle.entries().length + total) >= 32) {
				throw new IllegalArgumentException("32");
			}

		}
		registeredBundles.add(bundle);
		return true;
	}

	/**
	 * Runs the same checks as checkBundle but reports failure as false; the map key is the given
	 * algorithm, not bundle.getAlgorithm().
	 */
	public synchronized boolean addBundle(String algorithm, Bundle bundle) {
		if (bundles.get(algorithm) != null) {
			return false;
		}
		for (Iterator it = bundles.values().iterator(); it.hasNext();) {
			Bundle installedBundle = (Bundle)it.next();
			// Check duplicate entry
			if (installedBundle.hasDuplicateEntry(bundle)) {
				return false;
			}
		}

		bundles.put(algorithm, bundle);
		return true;
	}

	/**
	 * Returns the algorithm of the first registered bundle, in registration order, that lists this
	 * vendor and product pair, or null if none does.
	 */
	public synchronized String getType(int idVendor, int idProduct) {
		synchronized (registeredBundles) {
			for (Iterator it = registeredBundles.iterator(); it.hasNext();) {
				Bundle bundle = (Bundle)it.next();
				if (bundle.isSupported(idVendor, idProduct)) {
					System.out.println("[Bundle]Supported:[" + Integer.toString(idVendor, 16) + ":" + Integer.toString(idProduct, 16) + "]");
					System.out.println("[Bundle]Type:" + bundle.getAlgorithm());
					return bundle.getAlgorithm();
				}
			}
		}
		System.out.println("[Bundle]: unknown device.[V:P]=" + idVendor + ":" + idProduct);
		return null;
	}

	/**
	 * Removes the bundle from the installed map only; if it was registered, it stays in
	 * registeredBundles.
	 */
	public synchronized boolean removeBundle(String algorithm) {
		return (bundles.remove(algorithm) != null);
	}
}
