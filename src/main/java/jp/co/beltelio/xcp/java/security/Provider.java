package jp.co.beltelio.xcp.java.security;

import java.lang.reflect.Constructor;
import java.security.NoSuchAlgorithmException;

/**
 * Back-port of Java 5's <code>java.security.Provider.Service</code> for the
 * board's class library: a service that a provider names by the property
 * <code>type.algorithm</code>, created with one constructor argument.
 */
public class Provider {

    public static class Service {

        private final java.security.Provider provider;
        private final String algorithm;
        private final String className;

        private Service(java.security.Provider provider, String algorithm, String className) {
            this.provider = provider;
            this.algorithm = algorithm;
            this.className = className;
        }

        /**
         * @return the service of the provider, or null if the provider has no property
         *         <code>type.algorithm</code>
         */
        public static Service newInstance(java.security.Provider provider, String type, String algorithm) {
            String className = provider.getProperty(type + "." + algorithm);
            if (className == null) {
                return null;
            }
            return new Service(provider, algorithm, className);
        }

        public String getAlgorithm() {
            return algorithm;
        }

        /**
         * Loads the implementation class through the provider's class loader and calls
         * its public constructor that takes the parameter (a null parameter takes the
         * <code>(Object)</code> constructor).
         */
        public Object newInstance(Object param) throws NoSuchAlgorithmException {
            try {
                Class implClass = Class.forName(className, true, provider.getClass().getClassLoader());
                Constructor[] constructors = implClass.getConstructors();
                for (int i = 0; i < constructors.length; i++) {
                    Class[] types = constructors[i].getParameterTypes();
                    if (types.length == 1
                            && (param == null ? types[0] == Object.class : types[0].isInstance(param))) {
                        return constructors[i].newInstance(new Object[] { param });
                    }
                }
                throw new NoSuchAlgorithmException("no constructor for " + param + " in " + className);
            } catch (NoSuchAlgorithmException e) {
                throw e;
            } catch (Exception e) {
                throw new NoSuchAlgorithmException("cannot create " + className, e);
            }
        }
    }
}
