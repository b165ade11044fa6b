/*
 * A fixed UsbEvent: the type, bus and descriptor given to the constructor are returned unchanged
 * by the getters.
 */
package jp.co.beltelio.xcp.hotplugd;

public class MockUsbEvent implements UsbEvent {
    private UsbBus bus;
    private UsbDeviceDescriptor descriptor;
    private UsbEvent.EventType type;
    
    /**
     * The parameter requires the MockUsbDeviceDescriptor class, but getDeviceDescriptor exposes it
     * only as UsbDeviceDescriptor.
     */
    public MockUsbEvent(UsbEvent.EventType type, UsbBus bus, MockUsbDeviceDescriptor descriptor){
        this.type = type;
        this.bus = bus;
        this.descriptor = descriptor;
    }

    public UsbBus getBus() {
        return bus;
    }

    public UsbDeviceDescriptor getDeviceDescriptor() {
        return descriptor;
    }

    public UsbEvent.EventType getEventType() {
        return type;
    }
}
