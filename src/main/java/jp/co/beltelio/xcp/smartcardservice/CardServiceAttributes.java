/*
 * Final class with no members, returned as a card service's attributes by
 * SmartCardService.getAttributes.
 */
package jp.co.beltelio.xcp.smartcardservice;

public final class CardServiceAttributes {
}
