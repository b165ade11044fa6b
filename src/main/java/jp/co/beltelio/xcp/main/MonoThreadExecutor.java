package jp.co.beltelio.xcp.main;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import jp.co.beltelio.xcp.concurrent.Callable;
import jp.co.beltelio.xcp.concurrent.ExecutorService;
import jp.co.beltelio.xcp.concurrent.Future;

/**
	executor for submitted tasks (callables).
	run() takes the callables from the queue one by one and performs
	them on the calling thread; the result or the thrown exception
	is passed to the Future instance returned by submit().
	
	a callable submitted from the executing thread itself
	is performed at once.
*/
public class MonoThreadExecutor implements ExecutorService, Runnable {

/**
 * queue and futures are touched only while holding this executor's monitor.
 */
private Queue  queue = new LinkedList();
private Map futures = new HashMap();
private Thread self;

public MonoThreadExecutor() {
	self = null;
}

public MonoThreadExecutor	(Thread self) {
	this.self = self;
}

/**
	submit new callable to executor
*/
public Future submit(Callable task) {

	// called from the executing thread: perform at once
	if (self != null && Thread.currentThread().equals(self)) {
		// Queueing here would put the task behind the one this thread is running, so a get() on
		// its future from this thread would never return.
		FutureItem fut = new FutureItem();
		try {
			fut.set(task.call());
		} catch (Throwable th) {
			// ThreadDeath and VirtualMachineError are rethrown by handleError and leave submit()
			// without the future being set.
			handleError(th);
			fut.setException(th);
		}
		System.out.println("Mono -- executed self");
		return fut;
	}

	FutureItem future = new FutureItem();

	/**
		wake up run() waiting for the queue
	*/
	synchronized (this) {
		// run() holds this monitor except inside wait(), so other threads block here until the
		// current task finishes.
		futures.put(task, future);
		queue.add(task);
		this.notify();
	}
	
	System.out.println("Mono -- Notify");

	return future;
}

/**
	when no callables in the queue, wait
*/
public synchronized void run() {

	Callable task;

	while (true) {
		while (queue.isEmpty()) {
			try {
				System.out.println("--- waiting for event ---");
				wait(); //wait for valid tasks
			} catch (InterruptedException exc) {
				Thread.interrupted();
			}
		}

		System.out.println("--- calling callable ---");
		task  = (Callable) queue.poll();
		FutureItem future = (FutureItem) futures.get(task);
		if (future == null) {
			// A queued task without a future ends run() with this exception.
			throw new RuntimeException("unbound callable" + task);
		}
		
		/* performing task */
		try {
			future.set(task.call());
		} catch (Throwable th) {
			// Fatal errors rethrown here end run() itself.
			handleError(th);
			future.setException(th);
		}
		
		synchronized (future) {
			future.notify();
			System.out.println("--- calling callable done ---");
		}
	}
}

private static void handleError(Throwable th) {
			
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
}
