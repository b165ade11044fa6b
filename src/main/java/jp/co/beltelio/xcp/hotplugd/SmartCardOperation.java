/*
 * Declares no methods, so implementing it requires nothing of a class.
 */
package jp.co.beltelio.xcp.hotplugd;

public interface SmartCardOperation {
}
