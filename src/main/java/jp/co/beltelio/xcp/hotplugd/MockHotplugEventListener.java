/*
 * Accepts hotplug events in notify and does nothing with them.
 */
package jp.co.beltelio.xcp.hotplugd;

public class MockHotplugEventListener {

    public MockHotplugEventListener() {
        super();
    }

    public void notify(HotplugEvent event){
        //Ignore.
    }

}
