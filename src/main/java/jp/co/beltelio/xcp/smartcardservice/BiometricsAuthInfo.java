/*
 * Authentication entry that adds a format string and an encoded byte array.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface BiometricsAuthInfo extends AuthInfo {
    public String getFormat();

    public byte[] getEncoded();
}
