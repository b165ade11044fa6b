/*
 * A queue-backed UsbEventSource: events added with addEvent leave poll in first-in, first-out
 * order.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.LinkedList;
import java.util.Queue;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

public class MockUsbEventSource implements UsbEventSource {
    Queue eventQueue = new LinkedList();

    public MockUsbEventSource(){
        
    }
    
    /**
     * Sleeps for timeout milliseconds only when the queue is empty, then checks once more. If it
     * is still empty, JNIUSBException "timeout" is thrown. An interrupted sleep is printed and the
     * recheck still happens.
     */
    public UsbEvent poll(long timeout)throws JNIUSBException{
        if(eventQueue.isEmpty()){
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(eventQueue.isEmpty()){
                throw new JNIUSBException("timeout");
            }else{
                return (MockUsbEvent)eventQueue.poll();
            }
        }else{
            return (MockUsbEvent)eventQueue.poll();
        }
    }

    boolean addEvent(MockUsbEvent event){
        return eventQueue.add(event);
    }
    
    boolean isEmpty(){
        return eventQueue.isEmpty();
    }
}
