package jp.co.beltelio.xcp.main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.beltelio.xcp.concurrent.Callable;

public class StaticVoidCallable implements Callable {
	
	String className = null;
	String methodName = null;
	
	/** Constructor */
	public StaticVoidCallable(String className, String methodName) {
		this.className = className;
		this.methodName = methodName;
	}
	
	public Object call() throws Exception {
		callStaticVoidMethod(className, methodName);
		return null;
	}
	
	/**
	 *	Invokes a static method without arguments by reflection.
	 *
	 *	@param	className	Full name of the class
	 *	@param	methodName	Method name
	 */
	private void callStaticVoidMethod(String className, String methodName)
		throws Exception {
		
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		Class target = cl.loadClass(className);
		Method meth = target.getDeclaredMethod(methodName);
		try {
			meth.invoke(null);
		} catch (InvocationTargetException itExc) {
			handleThrowable(itExc.getCause());
		}
	}

	/**
	 *	Handler of nested Throwable instance.
	 *	@param	exc	the Throwable to be processed
	 */
	private static void  handleThrowable(Throwable exc)
		throws Exception {
			
		if (exc instanceof Error) {
			throw  (Error)exc;
		} else if (exc instanceof RuntimeException) {
			throw (RuntimeException)exc;
		} else {
			throw (Exception)exc;
		}
	}
	
}
