/*
 * Card object handle that can produce a java.security Key, possibly failing with
 * SmartCardException.
 */
package jp.co.beltelio.xcp.smartcardservice;

import java.security.Key;

public interface KeyHandle extends ObjectHandle {

    public Key getKey() throws SmartCardException;
}
