/*
 * Runs Job transforms on at most two worker threads and delivers the results to callbacks through
 * UiScheduler. submit queues a task and posts a mode-3 instance that starts a worker if needed. A
 * worker pops tasks, runs them and posts a mode-0 or mode-1 instance that calls onSuccess or
 * onFailure on the scheduler. stop makes the workers exit.
 */
package unnamed;

import java.util.Stack;

public final class TaskQueue implements Runnable {
	private static Stack tasks = new Stack();
	/**
	 * Counts running workers; it is capped at 2 and decremented when a worker exits.
	 */
	private static int workerCount = 0;
	private static boolean stopped = false;

	private int mode;
	private Object[] args;

	public static boolean submit(Job job, Object input, JobCallback callback) {
		synchronized(tasks){
			// New tasks go in at index 0 while pop takes the last element, so tasks run in order:
			// after A then B the stack is [B, A] and A comes out first.
			tasks.insertElementAt(new Object[]{job, input, callback}, 0);
			UiScheduler.post(new TaskQueue(3, null));
			tasks.notify();
		}
		return true;
	}

	public static void stop() {
		synchronized(tasks){
			stopped = true;
			tasks.notifyAll();
		}
	}

	private TaskQueue(int i, Object[] args) {
		mode = i;
		this.args = args;
	}

	public final void run() {
		switch(mode) {
		case 3:
			synchronized(tasks){
				// Starts a worker only when work is waiting and fewer than two run; its id is the
				// count before the increment, 0 or 1.
				if(tasks.size() > 0 && workerCount < 2) {
					new Thread(new TaskQueue(2, new Object[]{new Integer(workerCount++)})).start();
				}
			}
			return;

		/* workerThread */
		case 2: {
			final int id = ((Integer)args[0]).intValue();
			try {
				for(;;) {
					try {
						for(;;) {
							// Pop task from queue
							Object[] task;
							synchronized(tasks){
								if(stopped) {
									return;
								}
								if(tasks.size() <= 0) {
									if(id >= 2) {
										return;
									}
									// An idle worker sleeps until submit notifies it or stop wakes
									// all.
									tasks.wait();
									continue;
								} else {
									task = (Object[])tasks.pop();
								}
							}

							// Execute task
							Job job = (Job)task[0];
							Object args = task[1];
							JobCallback callback = (JobCallback)task[2];
							try {
								final Object result = job.transform(args);
								UiScheduler.post(new TaskQueue(0, new Object[]
                                                                    {callback, job, args, result}));
							} catch(Exception exc) {
								UiScheduler.post(new TaskQueue(1, new Object[]
                                                                    {callback, job, args, exc}));
							}
						}
					} catch(Throwable t) {
					}
				}
			} finally {
				synchronized(tasks){
					workerCount--;
				}
			}
			}
		case 0:
		case 1: {
			JobCallback callback = (JobCallback)args[0];
			Job job = (Job)args[1];
			Object input = args[2];
			Object result = args[3];
			switch(mode){
			case 0:
				callback.onSuccess(job, input, result);
				return;
			case 1:
				callback.onFailure(job, input, (Exception)result);
				break;
			}
			return;
		}
		default:
			return;
		}
	}
}
