/*
 * Main builds a MonoThreadExecutor bound to the main thread and queues one StaticVoidCallable that
 * reflectively calls the static launch method of XPRFACADE_NAME. It then runs the executor loop on
 * this same thread, which waits for further submitted tasks. The shared instance offers a
 * synchronized debug counter.
 */
package jp.co.beltelio.xcp.main;

import java.lang.reflect.Method;

import jp.co.beltelio.xcp.concurrent.Callable;
import jp.co.beltelio.xcp.concurrent.ExecutorService;

public class Main {
	
	//for debug
	int	value = 0;
	
	static Main	application = null;
	
	private static MonoThreadExecutor executorService;
	
	static {
		application = new Main();
	}
	
    private static final String XPRFACADE_NAME = "jp.co.beltelio.xcp.plugin.api.XprFacade";
    
	private static void startPluginEngine() throws Exception {
        
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        
        Class xprFacadeClass = cl.loadClass(XPRFACADE_NAME);
        
		Method launchMethod = xprFacadeClass.getDeclaredMethod("launch");
        
		launchMethod.invoke(null);
	}
	
	private static void activateJNI() {
	}
	
	private static void handleError(Throwable th) {
		
		// ThreadDeath and VirtualMachineError are rethrown so that thread or VM shutdown goes
		// ahead; any other Throwable is only logged, and main goes on to print Terminate.
		if (th instanceof ThreadDeath) {
			ThreadDeath td = (ThreadDeath )th;
			System.err.println("[VM]ThreadDeath was thrown.");
			throw td;
		} else if (th instanceof VirtualMachineError) {
			VirtualMachineError vme = (VirtualMachineError) th;
			System.err.println("[VM]VirtualMachineError was thrown.");
			throw vme;
		} else {
			System.err.println("[VM]" + th.getMessage());
			return;
		}	
	}
	
	
	public static ExecutorService getService() {
		return executorService;
	}
	
    public static void main(String[] args) {
		
		activateJNI();
		
		final Callable[] callables = {
			new StaticVoidCallable(XPRFACADE_NAME, "launch")
		};
		
		// Binding to the current thread makes a submit() from this thread run the task at once,
		// since a queued task would wait for this same thread.
		executorService =
				new MonoThreadExecutor(Thread.currentThread());
		
		for (int i = 0; i < callables.length; i++) {
			executorService.submit(callables[i]);
		}

        try {
			
			// run() never returns normally, so the lines after it are reached only when it throws.
			executorService.run();

        } catch (Throwable th) {
			th.printStackTrace();
			handleError(th);
		}
  
        System.err.println("[VM]Terminate");
    }
  
	public static Main  getApplication() {
		return  application;
	}
    
    public void inc() {
    	synchronized (this) {
    		// A dot is printed before every 1000th increment, when value is 0, 1000, 2000 and so
    		// on.
    		if ((value % 1000) == 0) {
    			System.out.print(".");
    		}
    		++value;
    	}
    }
    
    public void release() {
    	System.out.println("********** release was called **********");
    	synchronized (this) {
    		notifyAll();
    		System.out.println("value = " + value);
    	}
    }
}
