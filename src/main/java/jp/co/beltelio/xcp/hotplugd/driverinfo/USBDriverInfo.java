/*
 * Base of driver entries read from a Properties configuration, each addressed by a service name
 * and an index through keys shaped TerminalFactory.<service>.<Field><index>. The constructor
 * requires the service, a friendly name and a terminal type, and subclasses then read their own
 * fields with the same key pattern and the helpers here. Hex fields must carry a 0x prefix.
 * Subclasses supply the matching rule against a device descriptor and pick the registry bind
 * overload through regist.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.util.Properties;

import jp.co.beltelio.xcp.hotplugd.UsbDeviceDescriptor;

/**
 * ドライバ情報。
 *
 */
public abstract class USBDriverInfo {

    protected static final String NOTIFY_ALL_FIELD = "0xffff";
    /**
     * Wildcard value: ignoreOrMatch accepts any device value when the entry holds 0xFFFF, and it
     * is the default protocol of the class-based entries.
     */
    protected static final int NOTIFY_ALL = 0xFFFF;

    protected static final String VENDOR_SPECIFIC_FIELD = "0x00ff";
    /**
     * Descriptors with this device class never match in class-based matching.
     */
    protected static final int VENDOR_SPECIFIC = 0x00FF;
    
    protected static final String NOT_SPECIFIED_FIELD = "0x0";
    /**
     * Default subclass; an entry subclass of 0 lets the class match any device subclass.
     */
    protected static final int NOT_SPECIFIED = 0;

    //物理デバイス基底
    protected static final String TYPE = "TerminalFactory.";
    //端末フレンドリーネーム
    private static final String FRIENDLY_NAME = "FriendlyName.";
    //ディスプレイパネル定義
    private static final String TERMINAL_TYPE = "Type.";

    //フレンドリーネーム
    private String friendlyName;
    //ディスプレイパネル
    private String terminalType;
    //サービス名
    private String service;

    public USBDriverInfo(Properties prop, String service, int index) throws USBDriverInfoException {
        super();
        this.service = service;

        // The service is checked under the label "Algorithm", which only appears in the exception
        // message.
        checkRequired("Algorithm",service);
        this.friendlyName = prop.getProperty(TYPE+service+"."+FRIENDLY_NAME+index);
        checkRequired(FRIENDLY_NAME, friendlyName );
        this.terminalType = prop.getProperty(TYPE+service+"."+TERMINAL_TYPE+index);
        checkRequired(TERMINAL_TYPE, terminalType);
    }

    protected void checkRequired(String key, String val) throws USBDriverInfoException {
        if(isEmpty(val)){
            throw new USBDriverInfoException(key+" is empty.");
        }
    }

    protected int parseHexInt(String hexstr) throws USBDriverInfoException {
        if(hexstr == null) throw new USBDriverInfoException("NULL");
        if(!hexstr.startsWith("0x")){
            throw new USBDriverInfoException("Hex number must be start with \"0x\"");
        }
        // "0x1a" gives 26; "0x" alone or a value beyond int range makes Integer.parseInt throw
        // NumberFormatException rather than USBDriverInfoException.
        return Integer.parseInt(hexstr.substring(2),16);

    }

    /**
     * INFOのフィールドが0xffffの場合（完全ワイルドカード）または値が一致した場合にtrueを返します。
     * @param attr INFOのフィールド値
     * @param val デバイスの値
     * @return 一致またはワイルドカードの場合true
     */
    protected boolean ignoreOrMatch(int attr, int val){
        return attr == NOTIFY_ALL || attr == val;
    }

    private boolean isEmpty(String val) {
        return (val==null || val.length()==0);
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
	 * @return terminalType を戻します。
	 */
    public String getTerminalType() {
        return terminalType;
    }

    public abstract boolean regist(USBDriverRegistry registry) throws USBRegistrationException ;

    public abstract boolean match(UsbDeviceDescriptor desc);

    /**
     * Subclasses append their kind and codes to this name.
     */
    public String toString() {
        return getFriendlyName();
    }

    /**
     * @return Returns the service.
     */
    public String getService() {
        return service;
    }
}
