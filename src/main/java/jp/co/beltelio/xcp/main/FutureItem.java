package jp.co.beltelio.xcp.main;

import java.util.LinkedList;
import java.util.Queue;

import jp.co.beltelio.xcp.concurrent.ExecutionException;
import jp.co.beltelio.xcp.concurrent.Future;

public class FutureItem implements Future {

/**
 * A queue holds the result, so a null result still counts as set: get() tests for emptiness, not
 * for null.
 */
private Queue queue = new LinkedList();
private Throwable error = null;
private boolean	done = false;

public Object get() throws ExecutionException {

	/**
		wait until set() or setException() called
	*/
	synchronized (this) {
		while (queue.isEmpty() && error == null) {
			try {
				this.wait();
			} catch (InterruptedException exc) {
				// The interrupt is cleared and the wait resumes, so get() returns only on a result
				// or an error.
				Thread.interrupted();
			}
		}
	}

	if (error != null) {
		throw new ExecutionException(error);
	} else {
		/**
			non-blocking operating by using Queue.peek()
			instead of Queue.element(); the result stays for a later get()
		*/
		return queue.peek();
	}

}

public synchronized boolean isDone() {
	return done;
}

/**
	called by executor when the result is ready.
*/
synchronized void set(Object obj) {
	queue.add(obj);
	done = true;
	notify();
}

/**
	called by executor when the uncatched exception had been thrown.
*/
synchronized void setException(Throwable error) {
	this.error = error;
	done = true;
	notify();
}
}
