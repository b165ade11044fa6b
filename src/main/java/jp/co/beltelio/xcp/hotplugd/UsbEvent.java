/*
 * Describes one hotplug event: the device's descriptor, its bus, and whether it was attached or
 * detached.
 */
package jp.co.beltelio.xcp.hotplugd;

public interface UsbEvent {
	
	/**
	 * The private constructor limits instances to ATTACHED and DETACHED, so event types can be
	 * compared with ==.
	 */
	public static class EventType {
		public final static EventType ATTACHED= new EventType("attached");
		public final static EventType DETACHED = new EventType("detached");
		
		private String name;
		private EventType(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}

	public abstract UsbDeviceDescriptor getDeviceDescriptor();

	public abstract UsbBus getBus();

    public abstract EventType getEventType();
}
