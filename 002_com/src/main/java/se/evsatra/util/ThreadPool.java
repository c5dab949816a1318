package se.evsatra.util;

import java.util.Vector;

/**
 * ThreadPool is a class based on the design pattern of WorkCrew.
 * A pool is created with an initial number of threads and may grow up to
 * a max number of threads.
 */

public class ThreadPool extends ThreadGroup{
    private int maxSize;
	private Vector runnableVector;
	private int currentSize;
	/**
	 * A one-element array gives the busy count an object to lock on, which a plain int field
	 * cannot.
	 */
	private int[] busy = new int[1];
	private static int staticCount=0;

	public static class Killed extends RuntimeException{
		private final ThreadPool pool;
		Killed(final ThreadPool pool){
			super("Tried to execute operation on a killed ThreadPool");
			this.pool = pool;
		}
	}

	/**
	 * Sets up the object with an initial set of threads, and sets the max size of the thread pool
	 * @param initSize Initial number of threads we want in the workcrew
	 * @param maxSize Max number of threads we want in the thread pool
	 */
	public ThreadPool(final int initSize,int maxSize){
		// staticCount only gives each pool a distinct group name.
		super("ThreadPool-"+staticCount++);
		this.maxSize=maxSize;
		// maxSize is raised to initSize so the pool never starts above its limit.
		if(this.maxSize<initSize)
			this.maxSize=initSize;

		currentSize=initSize;
		runnableVector = new Vector();

		for(int i=0;i<currentSize;i++){
			// Each WorkThread joins this group and starts itself in its constructor.
			new WorkThread(this,i);
		}
	}

	/**
	 * Adds a Runnable object to the end of the work queue. If all threads
	 * are busy and the pool is below its max size, a new thread is started.
	 * We check first if there are more Runnable objects on the queue, to
	 * avoid starting a new thread when there is an idle one standing by.
	 * @param runnable Runnable object to put in queue
	 */
	synchronized public void execute(final Runnable runnable) throws Killed{
		if(isKilled)
			throw new Killed(this);
		if(currentSize<maxSize){
			synchronized(runnableVector){
				// The pool grows only when work is already queued and every thread is running a
				// job. With ThreadPool(1,2), a third job arriving while the only thread is busy
				// and the second job waits starts a second thread.
				if(runnableVector.size()>0 && busy[0]==currentSize){
					new WorkThread(this, currentSize++);
				}
			}
		}
		runnableVector.addElement(runnable);
		// One waiting worker is enough for one new job.
		notify();
	}

	boolean isKilled=false;

	/**
	* Kills all threads in ThreadPool. Runnables in queue will not execute. <em>All input is
	* futile after this method has been called. Trying to execute a Runnable after this
	* method was called will cause a <i>Killed</i> exception to be thrown.</em>
	*/
	synchronized public void kill(){
		isKilled=true;
		// Queued jobs are dropped; a job that is already running is not interrupted.
		runnableVector.removeAllElements(); 
		// Wakes every waiting worker so each one sees isKilled and exits.
		notifyAll();

	}

	/**
	 * Work crew threads call getNextRunnable() to get their next assignment.
	 * getNextRunnable() waits for the Vector of Runnable objects to have a
	 * Runnable available and returns it immediately. It is synchronized to
	 * prevent context switches that occur when there is more than one
	 * Thread waiting. In this case more than one Thread could get a notify()
	 * when a new Runnable appears on the vector. Only one can take it, the
	 * other must wait in a loop. This avoids elementAt(int) exceptions.
	 * @return Runnable object that Thread should execute
	 * @see WorkThread#run()
	 */
	synchronized Runnable getNextRunnable()	throws InterruptedException,Killed
	{
		while (true) {
			if(isKilled)
				throw new Killed(this);

			if (0 != runnableVector.size()) {
				Runnable o = (Runnable) runnableVector.elementAt(0);
				runnableVector.removeElementAt(0);
				return o;
			}

			// After waking, the loop checks again because another worker may have taken the job
			// first.
			wait();

		}
	}

	/**
	 * WorkThread objects are Threads that belong to a ThreadPool and execute the assigned Runnable objects. On creation, we
	 * attach the Thread to the pool's ThreadGroup and thus have access
	 * to the ThreadPool.getNextRunnable() method to get a Runnable.
	 * @see ThreadPool#getNextRunnable()
	 */
	static class WorkThread extends Thread {
		private final ThreadPool pool;

		WorkThread(final ThreadPool pool,final int id) {
			super(pool, "ThreadPool.Thread-"+id);
			this.pool = pool;
			start();
		}

		public void run() {
			try {
				// isKilled is read here without the pool lock; getNextRunnable checks it again
				// under the lock.
				while (!pool.isKilled) {
					Runnable runnable= pool.getNextRunnable();

					synchronized(pool.busy){
						pool.busy[0]++;
					}
					startRunnable(runnable);

					synchronized(pool.busy){
						pool.busy[0]--;
					}
				}
			} catch (InterruptedException e) {
				// A worker that exits is not replaced, and currentSize is not lowered.
				return;
    		} catch (Killed e){
    			return;
    		}
		}

		void startRunnable(final Runnable anObject)	{
			// Exceptions from a job are printed and swallowed so the worker keeps running. Errors
			// are not caught and end the thread.
			try {
				anObject.run();
			} catch (Exception e) {
				System.err.println("Error running " + anObject);
				System.err.println(e);
				e.printStackTrace(System.err);
			}
		}
	}

	static public class Test
	{
		private static ThreadPool pool = new ThreadPool(1,2);

		static public void main(String arg[])
		{
			Test test=new Test();

			test.fire("hello");
			test.fire("world");
			test.fire("world2");
			
			try
			{
				// Gives the queued jobs time to run before kill drops whatever remains.
				Thread.currentThread().sleep(5000);
			}
			catch (InterruptedException ignore)
			{
			}
			pool.kill();
		}
		private void fire(final String message)
		{
			pool.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						Thread.currentThread().sleep(1000);
					}
					catch (InterruptedException e)
					{
					}
					
				}
			});
		}
	}
}
