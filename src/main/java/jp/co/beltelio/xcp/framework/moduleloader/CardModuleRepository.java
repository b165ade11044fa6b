/*
 * Keeps a persistent registry of card module JARs and registers, with java.security.Security, the
 * provider classes that each JAR declares. A properties list file under the chosen repository
 * directory stores the JAR URLs as numbered modulePath entries. The constructor reads that file
 * into an in-memory map keyed by name, vendor and version, which it gets by opening each JAR and
 * reading its META-INF info properties through a short-lived URLClassLoader. Install and uninstall
 * change that map, rewrite the whole list file from it, and then add or remove the module's
 * providers, which are built by loading the declared class names through a class loader over the
 * module's JAR.
 */
package jp.co.beltelio.xcp.framework.moduleloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import java.util.Arrays;

/**
 * カードモジュールを管理するためのクラスです
 **/
public class CardModuleRepository {

    /**
     * カードモジュール詳細ファイルのパス
     */
    private static final String PROPERTYPATH = "META-INF/CardModuleInfo.properties";

    /**
     * デフォルトのリポジトリの存在するパス
     */
    private static final File PATH_OF_DEFAULT_REPOSITORY_DIR = new File("tmp");

    /**
     * リポジトリの存在するパス
     */
    private static final File[] PATH_OF_REPOSITORY_DIRS = {
        PATH_OF_DEFAULT_REPOSITORY_DIR,
        new File("/ide0p/java")
    };

    /**
     * リポジトリ
     */
    private final Map moduleRepository;

    /**
     * リポジトリ一覧の存在するパス
     */
    private final File pathOfRepositoryContext;

    /**
     * リポジトリ一覧ファイル名
     */
    private static final String PATH_OF_REPOSITORY_FILENAME = "filePath.properties";

    /**
     * カードモジュールのJARファイルパス保持用プロパティーキー
     */
    private static final String MODULE_PATH = "modulePath.";

    /**
     * カードモジュール一覧ファイルのコメント行
     */
    private static final String MODULEREPOSITORY_COMMENT = "DON'T CHANGE MANUALLY";

    /**
     *リポジトリに登録された全カードモジュールのプロバイダーを登録します
     */
    public static void registAllProvidersFromRepository() throws CardModuleRepositoryException {
        // Each call builds a fresh repository, so the list file is read again and every listed JAR
        // is reopened.
        CardModuleRepository repository = new CardModuleRepository();
        Provider[] pp = repository.getProviders();
        registProviders(pp);
    }

    /**
     * The check and the add run under the class lock, so two callers of this method or
     * unregistProviders cannot both add the same name between the check and the add.
     */
    private synchronized static void registProviders(Provider[] pp) {
        for (int i = 0; i < pp.length; i++) {
            // Security.addProvider appends at the lowest preference, and skipping a name that is
            // already present keeps any earlier registration of that name in place.
            if (null == Security.getProvider(pp[i].getName())) {
                Security.addProvider(pp[i]);
            }
        }
    }

    private synchronized static void unregistProviders(Provider[] pp) {
        for (int i = 0; i < pp.length; i++) {
            // Removal is by name, so whichever provider currently holds that name is removed,
            // whether or not this module added it.
            Security.removeProvider(pp[i].getName());
        }
    }

    /**
     *リポジトリの全カードモジュールを削除します
     */
    public static void clearAllCardModules()
        throws CardModuleRepositoryException {
        CardModuleRepository repository = new CardModuleRepository();
        // uninstallModule rewrites the list file once per module, so a failure partway leaves the
        // file holding only the modules not yet removed.
        CardModuleInfo[] infos = repository.listModules();
        for (int i = 0; i < infos.length; i++) {
            repository.uninstallModule(infos[i]);
        }
    }

    /**
     *デフォルトのカードモジュールのリポジトリの一覧を読み込みます
     */
    public CardModuleRepository()
        throws CardModuleRepositoryException {
        // Uses the list file inside whichever repository directory getPathOfRepository picks at
        // construction time.
        this(getPathOfRepositoryContext());
    }

    /**
     *デフォルトのカードモジュールのリポジトリの一覧のパスを取得します
     * @return カードモジュールリポジトリ一覧ファイルのパス
     */
    private static File getPathOfRepositoryContext() {
        return new File(getPathOfRepository(), PATH_OF_REPOSITORY_FILENAME);
    }

    /**
     *カードモジュールのリポジトリのパスを取得します
     * @return カードモジュールリポジトリのパス
     */
    public static File getPathOfRepository() {
        // Directories are tried in array order and the first that exists wins; when none exists,
        // the relative tmp directory is returned anyway, resolved against the working directory.
        for (int i = 0; i < PATH_OF_REPOSITORY_DIRS.length; i++) {
            if (PATH_OF_REPOSITORY_DIRS[i].exists()) {
                return PATH_OF_REPOSITORY_DIRS[i];
            }
        }
        return PATH_OF_DEFAULT_REPOSITORY_DIR;
    }

    /**
     *カードモジュールのリポジトリの一覧を取得します
     * @param pathOfModuleList カードモジュールリポジトリ一覧ファイルのパス
     */
    public CardModuleRepository(File pathOfModuleList)
        throws CardModuleRepositoryException {
        this.pathOfRepositoryContext = pathOfModuleList;
        // Loading is eager: every listed JAR is opened here, so a JAR that is unreadable or lacks
        // its info properties makes construction throw.
        this.moduleRepository = loadModuleList();
    }

    /**
     * カードモジュールを追加します
     * @param filePath カードモジュールJARファイルのパス
     * @return 追加されたカードモジュールを表すCardModuleInfo
     */
    public CardModuleInfo installModule(File filePath)
        throws CardModuleRepositoryException {

        if (null == filePath) {
            throw new NullPointerException("filePath is null");
        }

        try {
            // Going through the absolute file URI gives one URL for a file whether it was given as
            // a relative or an absolute path, and the stored-URL duplicate check relies on that.
            return installModule(toURL(filePath));
        } catch (MalformedURLException e) {
            throw new CardModuleRepositoryException(e);
        }
    }

    /**
     * カードモジュールを追加します
     * @param filePath カードモジュールJARファイルのパス
     * @return 追加されたカードモジュールを表すCardModuleInfo
     */
    private CardModuleInfo installModule(URL filePath)
        throws CardModuleRepositoryException {

        if (null == filePath) {
            throw new NullPointerException("filePath is null");
        }

        // First duplicate test: the exact URL is already stored. A different URL carrying
        // equivalent module info is caught later by doesExistModule.
        if (moduleRepository.containsValue(filePath)) {
            throw new CardModuleRepositoryException("this CardModule exist");
        }

        CardModuleInfo cardModuleInfo = loadCardModuleInfo(filePath);

        URLClassLoader cl;
        try {
            cl = createClassLoader(filePath);
        } catch (IOException e) {
            throw new CardModuleRepositoryException(e);
        }

        //プロバイダーが生成できることを確認する
        try {
            // Instantiates every declared provider only to prove it can be built; the instances
            // are discarded and the temporary loader is closed in finally, so a failing module
            // changes neither the map nor the file.
            getCardModuleProviders(cl, cardModuleInfo);
        } finally {
            try {
                cl.close();
            } catch (IOException e) {
                throw new CardModuleRepositoryException(e);
            }
        }

        Iterator it = moduleRepository.values().iterator();
        boolean exist = false;
        while (it.hasNext()) {
            // Each stored JAR is reopened and compared through equalModule, and the first match
            // aborts the install before the map is touched.
            exist = doesExistModule(cardModuleInfo, (URL) it.next());
            if (exist) {
                throw new CardModuleRepositoryException("this CardModule exist!");
            }
        }

        // The entry must be in the map before registration below, because
        // getCardModuleProviders(info) finds the URL by key; without it,
        // createCardModuleClassLoader would fall back to the system class loader.
        putFilePath(getKey(cardModuleInfo), filePath);

        //カードモジュールをストアする
        storeModuleList();
        //Providerを登録する
        registProviders(getCardModuleProviders(cardModuleInfo));

        return cardModuleInfo;
    }

    /**
     * カードモジュールを削除します
     * @param cardModuleInfo アンインストールするカードモジュールのCardModuleInfo
     */
    public void uninstallModule(CardModuleInfo cardModuleInfo)
        throws CardModuleRepositoryException {

        if (!moduleRepository.containsKey(getKey(cardModuleInfo))) {
            throw new CardModuleRepositoryException(
                "CardModule : "
                    + getKey(cardModuleInfo)
                    + " not found");
        }

        // Providers are resolved before the entry is removed, since the class loader is found
        // through the map. The info is reloaded from the stored JAR, so the names unregistered are
        // those the JAR declares rather than those in the caller's object.
        Provider[] providers = getCardModuleProviders(loadCardModuleInfo(getFilePath(getKey(cardModuleInfo))));
        moduleRepository.remove(getKey(cardModuleInfo));
        // The file is rewritten before unregistering, so if storing fails the map entry is already
        // gone while the providers stay registered.
        storeModuleList();
        unregistProviders(providers);
    }

    /**
     * カードモジュールの一覧を取得します
     * @return カードモジュールの一覧
     */
    public CardModuleInfo[] listModules() throws CardModuleRepositoryException {
        // Order follows HashMap iteration, not install order, and each entry reopens its JAR, so
        // one unreadable JAR fails the whole listing.
        CardModuleInfo[] cardModuleInfos =
            new CardModuleInfo[moduleRepository.size()];
        int index = 0;
        for (Iterator iter = moduleRepository.values().iterator(); iter.hasNext();) {

            cardModuleInfos[index++] = loadCardModuleInfo((URL) iter.next());

        }
        return cardModuleInfos;
    }

    /**
     *カードモジュールが持つプロバイダーの一覧を取得します
     * @return カードモジュールが持つプロバイダーの一覧
     */
    public Provider[] getProviders() throws CardModuleRepositoryException {
        CardModuleInfo[] infos = listModules();
        List aList = new ArrayList();
        for (int i = 0; i < infos.length; i++) {
            // Each module gets its own new class loader, so every call yields new provider
            // instances, with each module's classes loaded separately.
            aList.addAll(Arrays.asList(getProviders(infos[i])));
        }
        return (Provider[]) aList.toArray(
            new Provider[aList.size()]);
    }

    /**
     *カードモジュールが持つプロバイダーの一覧を取得します
     * @param cardModuleInfo カードモジュールを表すCardModuleInfo
     * @return そのカードモジュールが持つプロバイダーの一覧
     */
    public Provider[] getProviders(CardModuleInfo cardModuleInfo)
        throws CardModuleRepositoryException {
        if (!moduleRepository.containsKey(getKey(cardModuleInfo))) {
            throw new CardModuleRepositoryException("this CardModule not exist");
        }
        return getCardModuleProviders(cardModuleInfo);
    }

    /**
     * カードモジュールのプロバイダを検索します
     * @param cardModuleInfo カードモジュールを表すCardModuleInfo
     * @return そのカードモジュールが持つProvider
     */
    private Provider[] getCardModuleProviders(CardModuleInfo cardModuleInfo)
        throws CardModuleRepositoryException {

        try {
            // The loader is built from the stored URL and left open, because the returned
            // providers still load their classes through it.
            ClassLoader cl = createCardModuleClassLoader(cardModuleInfo);
            return getCardModuleProviders(cl, cardModuleInfo);
        } catch (IOException e) {
            throw new CardModuleRepositoryException(e);
        }
    }

    /**
     * カードモジュールのプロバイダを検索します
     * @param cl ClassLoader
     * @param cardModuleInfo カードモジュールを表すCardModuleInfo
     * @return そのカードモジュールが持つProvider
     */
    private Provider[] getCardModuleProviders(
        ClassLoader cl,
        CardModuleInfo cardModuleInfo)
        throws CardModuleRepositoryException {

        try {
            String[] providerNames = cardModuleInfo.getProviderNames();
            Provider[] providers = new Provider[providerNames.length];
            for (int i = 0; i < providerNames.length; i++) {
                // Names are resolved through the given loader, with parent delegation first, and
                // newInstance needs an accessible no-argument constructor.
                providers[i] =
                    (Provider) cl.loadClass(providerNames[i]).newInstance();
            }
            return providers;

        } catch (InstantiationException e) {
            throw new CardModuleRepositoryException(e);
        } catch (IllegalAccessException e) {
            throw new CardModuleRepositoryException(e);
        } catch (ClassNotFoundException e) {
            throw new CardModuleRepositoryException(e);
        }
    }

    /**
     * 同一ファイルのカードモジュールの存在を確認します
     * @param cardModuleInfo カードモジュールを表すCardModuleInfo
     * @param filePath カードモジュールJARファイルのパス
     */
    private boolean doesExistModule(
        CardModuleInfo cardModuleInfo,
        URL filePath)
        throws CardModuleRepositoryException {

        return cardModuleInfo.equalModule(loadCardModuleInfo(filePath));
    }

    /**
     * カードモジュールのリストを読み込みます
     * @return Map カードモジュールのリストのMap
     */
    private Map loadModuleList() throws CardModuleRepositoryException {

        // A missing list file means an empty repository, and the first storeModuleList creates the
        // file.
        if (pathOfRepositoryContext.exists()) {
            return extractModuleRepository(loadModuleRepositoryFile());
        } else {
            return new HashMap();
        }
    }

    /**
     * カードモジュールリポジトリ情報をカードモジュールリポジトリに抽出します
     * @param p カードモジュールリポジトリ一覧ファイルのプロパティ
     * @return Map カードモジュールリポジトリ
     */
    private Map extractModuleRepository(Properties p)
        throws CardModuleRepositoryException {
        try {
            Map map = new HashMap();
            URL filePath;

            // Indices are read from 1 upward and stop at the first missing one, so a gap hides
            // every later entry; for example, keys modulePath.1 and modulePath.3 load only the
            // first. toProperties writes a contiguous run.
            for (int i = 1; p.getProperty(MODULE_PATH + i) != null; i++) {
                filePath = new URL(p.getProperty(MODULE_PATH + i));
                // The key comes from the JAR's content, not from the list file, so two entries
                // with the same name, vendor and version collapse into one, with the later index
                // winning.
                map.put(getKey(loadCardModuleInfo(filePath)), filePath);
            }
            return map;
        } catch (MalformedURLException e) {
            throw new CardModuleRepositoryException(e);
        }

    }
    /**
     * カードモジュールリポジトリ一覧ファイルを読み込みます
     * @return Properties カードモジュールリポジトリ一覧ファイルのプロパティ
     */
    private Properties loadModuleRepositoryFile()
        throws CardModuleRepositoryException {

        try {
            InputStream in = new FileInputStream(pathOfRepositoryContext);
            try {
                Properties p = new Properties();
                p.load(in);
                return p;
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            throw new CardModuleRepositoryException(e);
        } catch (IOException e) {
            throw new CardModuleRepositoryException(e);
        }
    }

    /**
     * カードモジュールのリストを保存します
     */
    private void storeModuleList() throws CardModuleRepositoryException {
        // The whole file is rewritten from the map values and indices are reassigned in iteration
        // order, so a module's index can change between stores.
        storeProperties(
            pathOfRepositoryContext,
            toProperties(moduleRepository.values()));
    }

    /**
     * プロパティーを保存します
     * @param pathOfList カードモジュールリストのパス
     * @param p カードモジュールの一覧を表すProperties
     */
    static void storeProperties(File pathOfList, Properties p)
        throws CardModuleRepositoryException {

        try {
            // FileOutputStream truncates any existing file, and Properties.store writes the
            // comment as a header line.
            OutputStream out = new FileOutputStream(pathOfList);
            try {
                p.store(out, MODULEREPOSITORY_COMMENT);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            throw new CardModuleRepositoryException(e);
        } catch (IOException e) {
            throw new CardModuleRepositoryException(e);
        }
    }

    /**
     * カードモジュールリスト(URL集合)からプロパティへ変換します
     * @param list カードモジュールリスト
     */
    static Properties toProperties(Collection list) {

        Properties p = new Properties();
        int count = 1;
        // count advances with the iterator, so two URLs give exactly modulePath.1 and
        // modulePath.2, with values taken from toString.
        for (Iterator iter = list.iterator(); iter.hasNext(); count++) {
            p.setProperty(MODULE_PATH + count, iter.next().toString());
        }
        return p;
    }

    /**
     * カードモジュールを表すキーを生成します
     * @param cardModuleInfo カードモジュールを表すCardModuleInfo
     * @return String カードモジュールを表すキー
     */
    private String getKey(CardModuleInfo cardModuleInfo) {
        // Example: name M, vendor V and version 1.0 give the key M,V,1.0; install, uninstall and
        // lookup must all build it the same way.
        return new StringBuffer()
            .append(cardModuleInfo.getModuleName())
            .append(",")
            .append(cardModuleInfo.getVendorName())
            .append(",")
            .append(cardModuleInfo.getVersion())
            .toString();
    }

    /**
     * カードモジュールのファイルパスからCardModuleInfoを取得します
     * @param filePath カードモジュールJARファイルのパス
     * @return CardModuleInfo カードモジュールのファイルパスからCardModuleInfo
     */
    private static CardModuleInfo loadCardModuleInfo(URL filePath)
        throws CardModuleRepositoryException {

        try {
            // Opens the JAR on each call, and a missing info resource arrives here as the
            // IOException from getResourceAsStream, then gets wrapped.
            return new CardModuleInfo(loadPropertiesFromURL(filePath));
        } catch (IOException e) {
            throw new CardModuleRepositoryException(e);
        }
    }

    /**
     * JARファイルのCardModuleInfo.propertiesを取得します
     * @param path カードモジュールJARファイルのパス
     * @return CardModuleInfoProperties JARファイルのCardModuleInfo.properties
     */
    static Properties loadPropertiesFromFile(File path)
        throws MalformedURLException, IOException {

        return loadPropertiesFromURL(toURL(path));
    }

    /**
     * JARファイルのCardModuleInfo.propertiesを取得します
     * @param path カードモジュールJARファイルのパス
     * @return CardModuleInfoProperties JARファイルのCardModuleInfo.properties
     */
    static Properties loadPropertiesFromURL(URL path) throws IOException {
        // The short-lived loader is closed in finally once the properties are read, so the JAR is
        // not held open.
        URLClassLoader cl = createClassLoader(path);
        try {
            return loadProperties(cl, PROPERTYPATH);
        } finally {
            cl.close();
        }
    }

    /**
     * JARファイルのカードモジュールのロード用のClassLoaderを生成します
     * @param path カードモジュールファイルのパス
     * @return URLClassLoader カードモジュールのロード用のClassLoader
     */
    static URLClassLoader createClassLoader(File path) throws IOException {
        return createClassLoader(toURL(path));
    }

    /**
     * JARファイルのカードモジュールのロード用のClassLoaderを生成します
     * @param path カードモジュールファイルのパス
     * @return URLClassLoader カードモジュールのロード用のClassLoader
     */
    static URLClassLoader createClassLoader(URL path) throws IOException {
        // The default parent is the system class loader, so classes visible there are found before
        // those in the JAR.
        return new URLClassLoader(new URL[] { path });
    }

    /**
     * JARファイルからプロパティを取得します
     * @param cl ClassLoader
     * @param resourceName プロパティパス
     * @return Properties プロパティ
     */
    private static Properties loadProperties(
        URLClassLoader cl,
        String resourceName)
        throws IOException {

        InputStream in = getResourceAsStream(cl, resourceName);
        try {
            Properties p = new Properties();
            p.load(in);
            return p;
        } finally {
            in.close();
        }
    }

    /**
     * プロパティをストリームから取得します
     * @param cl ClassLoader
     * @param resourceName プロパティパス
     * @return InputStream　プロパティーのストリーム
     */
    private static InputStream getResourceAsStream(
        URLClassLoader cl,
        String resourceName)
        throws IOException {

        // findResource searches only this loader's own URL, not the parent, so an info file
        // elsewhere on the classpath is never taken for the module's.
        URL url = cl.findResource(resourceName);
        if (null == url) {
            throw new IOException(
                resourceName + " not found in " + Arrays.toString(cl.getURLs()));
        } else {
            URLConnection connection = url.openConnection();
            // With caching off, a jar: URL opens the JAR afresh instead of sharing a cached
            // JarFile that could hold stale content.
            connection.setUseCaches(false);
            InputStream in = connection.getInputStream();
            if (null == in) {
                throw new IOException(
                    resourceName
                        + " not found in "
                        + Arrays.toString(cl.getURLs()));
            } else {
                return in;
            }
        }
    }

    /**
     * カードモジュールロード用のクラスローダーを生成します
     * @param cardModuleInfo カードモジュールを表すCardModuleInfo
     */
    private ClassLoader createCardModuleClassLoader(CardModuleInfo cardModuleInfo)
        throws IOException {
        // A key absent from the map yields null, and the system class loader is used instead, so
        // the provider classes must then be on the application classpath.
        URL filePath = getFilePath(getKey(cardModuleInfo));
        if (null == filePath) {
            return ClassLoader.getSystemClassLoader();
        } else {
            return createClassLoader(filePath);
        }
    }

    /**
     * ファイルパスを取得します
     * @param key カードモジュールを一意に示すキーワード
     */
    private URL getFilePath(String key) {
        return (URL) moduleRepository.get(key);
    }

    /**
     * ファイルパスをセットします
     * @param key カードモジュールを一意に示すキーワード
     * @param filePath カードモジュールJARファイルのパス
     */
    private void putFilePath(String key, URL filePath) {
        moduleRepository.put(key, filePath);
    }

    /**
     *カードモジュールのリポジトリを作成します
     * @param pathOfRepositoryContext リポジトリ一覧ファイルのパス
     * @param modules カードモジュールのリスト
     */
    public static void createModuleRepository(
        File pathOfRepositoryContext,
        File[] modules)
        throws
            CardModuleRepositoryException,
            MalformedURLException,
            IOException {
        // Any existing list is replaced, and the JARs are not opened here, so a bad entry only
        // shows up when a repository is later constructed from this file.
        if (pathOfRepositoryContext.exists()) {
            pathOfRepositoryContext.delete();
        }
        Properties p = toProperties(modules);
        storeProperties(pathOfRepositoryContext, p);
    }

    /**
     * カードモジュールファイルを表すプロパティへ変換します
     * @param modules カードモジュールファイル一覧
     */
    static Properties toProperties(File[] modules)
    throws MalformedURLException{
        List list = new ArrayList(modules.length);
        for (int i = 0; i < modules.length; i++) {
            // This is the same absolute URL form that installModule(File) stores, so entries
            // written here match installed ones.
            list.add(toURL(modules[i]));
        }
        return toProperties(list);
    }

	/**
	 * カードモジュールのファイルパスからURLへ変換します
	 * @param filePath カードモジュールJARファイルのパス
	 * @return URL カードモジュールファイルのURL
	 */
	static URL toURL(File filePath) throws MalformedURLException {
		// A relative path is resolved against the process working directory before conversion.
		return filePath.getAbsoluteFile().toURI().toURL();
	}

	/**
	 * 指定したURLのリソースが読み込み可能かどうかをチェックします
	 * @param url リソースのURL
	 */
	static void checkAccessibleURL(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		// Opening and closing the input stream without reading proves the resource is reachable,
		// and any failure comes back as an IOException.
		connection.connect();
		InputStream is = null;
		try {
			is = connection.getInputStream();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

}
