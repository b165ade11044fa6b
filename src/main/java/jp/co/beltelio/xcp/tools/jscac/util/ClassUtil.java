package jp.co.beltelio.xcp.tools.jscac.util;

/**
 * クラスユーティリティー.
 * 
 */
public class ClassUtil {

    /**
     * @return the class name without its package
     */
    public static String getSimpleName(Class clazz) {
        String name = clazz.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
