/*
 * Holds the identity of a card module (module name, vendor name, numeric version and provider
 * class names) and validates it at construction. The protected constructor reads these from
 * Properties under ModuleName, VendorName, Version and numbered Provider keys. It throws
 * CardModuleRepositoryException when a name or version is missing or empty, the version is not a
 * number, or no provider is listed. The public constructor takes the three values directly and
 * leaves the provider list empty. equalModule treats two infos as the same module by names alone.
 */
package jp.co.beltelio.xcp.framework.moduleloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * ICカード搭載モジュールマネージャ用
 */
public class CardModuleInfo {
	// プロパティファイル制御
	private final String				moduleName;
	private final String				vendorName;
	/**
	 * Parsed from the Version property text; "1.5" is kept as 1.5.
	 */
	private final double 				version;
	private final String[]			providerNames;
	private final static String	MODULE_NAME = "ModuleName";
	private final static String	VENDOR_NAME = "VendorName";
	private final static String	VERSION			= "Version";
	/**
	 * Prefix for numbered provider keys; an index from 0 upward is appended, giving Provider.0,
	 * Provider.1 and so on.
	 */
	private final static String	PROVIDER		= "Provider.";


	protected CardModuleInfo(Properties properties) throws CardModuleRepositoryException {
		//　モジュール名用
		String moduleName = properties.getProperty(MODULE_NAME);
		checkModuleName(moduleName);
		this.moduleName = moduleName;

		// ベンダ名用
		String vendorName = properties.getProperty(VENDOR_NAME);
		checkVendorName(vendorName);
		this.vendorName = vendorName;

		// バージョン用
		String version    = properties.getProperty(VERSION);
		// The text is checked for null or empty before parsing because Double.parseDouble throws
		// NullPointerException on null, which the NumberFormatException catch below would not
		// handle.
		checkVersion(version);
		double v = 0;
		try {
			// "1.5" gives 1.5, while "v1" raises NumberFormatException and becomes a
			// CardModuleRepositoryException.
			v = Double.parseDouble(version);
			checkVersion(v);
			this.version  = v;
		} catch (NumberFormatException e) {
			throw new CardModuleRepositoryException("CardModuleInfo:version is not double");
		}

		// プロバイダ名用
		String[] providers = extractProviderNames(properties);
		// Requires at least one provider and each to be non-empty; properties without Provider.0
		// fail here.
		checkProviderName(providers);
		this.providerNames = providers;
	}

	public CardModuleInfo(String moduleName, String vendorName, double version) throws CardModuleRepositoryException {
		checkModuleName(moduleName);
		this.moduleName = moduleName;
		checkVendorName(vendorName);
		this.vendorName = vendorName;
		checkVersion(version);
		this.version = version;
		// Infos built this way carry no providers and skip the provider check that the Properties
		// constructor applies.
		providerNames = new String[] {};
	}

	private boolean checkModuleName(String moduleName) throws CardModuleRepositoryException {
		if (this.isEmpty(moduleName)) throw new CardModuleRepositoryException("CardModuleInfo:moduleName is empty");
		return true;
	}
	private void checkVendorName(String vendorName) throws CardModuleRepositoryException {
		if (this.isEmpty(vendorName)) throw new CardModuleRepositoryException("CardModuleInfo:vendorName is empty");
	}
	private void checkVersion(String version) throws CardModuleRepositoryException {
		if (this.isEmpty(version)) throw new CardModuleRepositoryException("CardModuleInfo:version is empty");
	}
	private void checkVersion(double version) throws CardModuleRepositoryException {
		// not check
	}
	private void checkProviderName(String[] providerNames) throws CardModuleRepositoryException {
		// The empty case is rejected before the loop, so an info read from properties always has
		// at least one provider name.
		if (providerNames.length == 0) throw new CardModuleRepositoryException("CardModuleInfo:providerName is empty");
		for (int i = 0; i < providerNames.length; i++) {
			if (this.isEmpty(providerNames[i]))
				throw new CardModuleRepositoryException("CardModuleInfo:providerName is empty");
		}
	}
	/**
	 * Only null and zero length count as empty; a string of spaces passes.
	 */
	private boolean isEmpty(String str) {
		if (str == null) {
			return true;
		} else if (str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	private String[] extractProviderNames(Properties properties)
																		throws CardModuleRepositoryException {
		List providerList = new ArrayList();
		// Scanning stops at the first missing index: with Provider.0 and Provider.2 but no
		// Provider.1, only Provider.0 is collected.
		for (int i = 0; properties.getProperty(PROVIDER + i) != null; i++) {
			providerList.add(properties.getProperty(PROVIDER + i));
		}
		return (String[]) providerList.toArray(new String[providerList.size()]);
	}

	protected boolean equalModule(CardModuleInfo other)  {
		// Version and providers are not compared, so versions 1.0 and 2.0 with the same module and
		// vendor names match; other must be non-null.
		if (this.moduleName.equals(other.getModuleName()) && this.vendorName.equals(other.getVendorName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * モジュール名を取得する
	 * @return モジュール名
	 */
	public String getModuleName() {
		return this.moduleName;
	}

	/**
	 * ベンダ名を取得する
	 * @return ベンダ名
	 */
	public String getVendorName() {
		return this.vendorName;
	}

	/**
	 * バージョンを取得する
	 * @return バージョン
	 */
	public double getVersion() {
		return this.version;
	}

	/**
	 * プロバイダクラス配列を取得する
	 * @return プロバイダクラス配列
	 */
	public String[] getProviderNames() {
		return this.providerNames;
	}


	public String toString() {
		// Joins name, vendor and version with commas, for example X,Y,1.5.
		return getModuleName() + "," + getVendorName() + "," + getVersion();
	}
}
