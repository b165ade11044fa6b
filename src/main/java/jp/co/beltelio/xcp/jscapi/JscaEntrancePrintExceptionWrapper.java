/*
 * Forwards each call one-to-one to the matching static method of JscaEntrance and returns its
 * result unchanged. When the call throws, it stores an error code in one static field, prints the
 * stack trace and rethrows the same Throwable. Callers therefore still see the failure and can
 * also ask getLastErrorCode afterwards. A successful call leaves the stored code as it was, so
 * callers should call resetLastErrorCode before any call whose outcome they want to read from it.
 */
package jp.co.beltelio.xcp.jscapi;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;

/**
 * Wraps JscaEntrance: records the error code of a thrown exception,
 * prints its stack trace and rethrows it.
 */
public class JscaEntrancePrintExceptionWrapper {
    
    /**
     * One static value shared by all callers of this class; it holds the code of the most recent
     * failure, or 0 before any failure and after a reset.
     */
    private static int lastErrorCode = 0;
    
    /**
     * Sets the code back to 0, the same value as JscAPIException.SC_SUCCESS.
     */
    public static void resetLastErrorCode() {
        lastErrorCode = 0;
    }
    
    public static int getLastErrorCode() {
        return lastErrorCode;
    }
    
    /**
     * Maps any Throwable to a code: a JscAPIException with return code -3 stores -3, while any
     * other type, such as a NullPointerException, stores SC_INTERNAL_ERROR, which is -15.
     */
    private static void setLastErrorCode(final Throwable throwable) {
        if (throwable instanceof JscAPIException) {
            lastErrorCode = ((JscAPIException)throwable).getReturnCode();
        } else {
            lastErrorCode = JscAPIException.SC_INTERNAL_ERROR;
        }
        // The stack trace goes to the standard error stream for every failure, whether or not the
        // code came from a JscAPIException.
        throwable.printStackTrace();
    }
    
    public static void testSetTerminals(CardTerminals terminals) throws Throwable {
        try {
            JscaEntrance.testSetTerminals(terminals);
        } catch (Throwable t) {
            setLastErrorCode(t);
            // Rethrowing the same object keeps its type and stack trace, so callers catching
            // JscAPIException still match; each method below repeats this catch, record and
            // rethrow shape.
            throw t;
        }
    }
    
    public static CardTerminals getTerminals() throws Throwable {
        try {
            return JscaEntrance.getTerminals();
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    
    public static void testInitialize(boolean isTest) throws Throwable {
        try {
            JscaEntrance.testInitialize(isTest);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    
    public static void finish() throws Throwable {
        try {
            JscaEntrance.finish();
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }

    public static void installCardModule(final String filePath) throws Throwable {
        try {
            JscaEntrance.installCardModule(filePath);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    public static void uninstallCardModule(final String name,
                                    final String vendor,
                                    final double version) throws Throwable {
        try {
            JscaEntrance.uninstallCardModule(name, vendor, version);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    
    public static CardModuleInfo[] listCardModule() throws Throwable {
        try {
            return JscaEntrance.listCardModule();
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }

    public static String[] listReaders() throws Throwable {
        try {
            return JscaEntrance.listReaders();
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    
    /**
     * A failed connect returns no handler at all: the caller gets the exception and the stored
     * code, not a null.
     */
    public static CardReaderHandler connect(String readerName) throws Throwable {
        try {
            return JscaEntrance.connect(readerName);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    /**
     * If disconnect throws, the stored code reflects this failure and replaces any code left by an
     * earlier one.
     */
    public static void disconnect(CardReaderHandler handler,
            int mode) throws Throwable {
        try {
            JscaEntrance.disconnect(handler, mode);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    public static String getCardName(CardReaderHandler handler)
            throws Throwable {
        try {
            return JscaEntrance.getCardName(handler);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    public static int getStatus(CardReaderHandler handler)
            throws Throwable {
        try {
            return JscaEntrance.getStatus(handler);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    
    public static byte[] readObject(CardReaderHandler handler,
            String objectId) throws Throwable {
        try {
            return JscaEntrance.readObject(handler, objectId);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    public static ObjectHandle[] listObjects(CardReaderHandler handler)
            throws Throwable {
        try {
            return JscaEntrance.listObjects(handler);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    /**
     * The PIN bytes are passed straight through; this layer neither copies nor clears them.
     */
    public static void verifyPIN(CardReaderHandler handler,int pinType,byte[] pinvalue)
            throws Throwable {
        try {
            JscaEntrance.verifyPIN(handler,pinType,pinvalue);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }

    public static byte[] crypt(CardReaderHandler handler,
            final String objectId,
            final int keyType,
            final byte[] cryptText)
            throws Throwable {
        try {
            return JscaEntrance.crypt(handler, objectId, keyType, cryptText);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    /**
     * Like every method here, this wrapper does no checking of its own on the handler; whatever
     * JscaEntrance throws is recorded and rethrown.
     */
    public static String getCardID(final CardReaderHandler handler)
            throws Throwable {
        try {
            return JscaEntrance.getCardID(handler);
        } catch (Throwable t) {
            setLastErrorCode(t);
            throw t;
        }
    }
    
}
