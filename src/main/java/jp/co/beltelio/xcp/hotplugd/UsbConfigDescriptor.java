package jp.co.beltelio.xcp.hotplugd;

/*
 * UsbDeviceに包含
 */ 
public class UsbConfigDescriptor {
}
