/*
 * Runs posted Runnable tasks on a background thread, taking them in first-in-first-out order for
 * Queue or last-in-first-out order for Stack. The Permanent strategy starts one thread in the
 * constructor that sleeps on the task collection while it is empty. The OnDemand strategy starts a
 * thread when a task is posted and none is current, and that thread exits once the collection is
 * empty. The task collection is also the lock: post, each worker loop and finish all synchronize
 * on it. A task's exception is printed and the loop goes on; finish drops pending tasks but lets a
 * running task complete.
 */
package com.zenrelor.maps5.util;

import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public final class BackgroundWorker
{
	public enum ThreadingStrategy
	{
		Permanent,
		OnDemand
	};
	
	public enum BackendTaskCollectionType
	{
		Queue,
		Stack
	};
	
	public BackgroundWorker(BackendTaskCollectionType backendTaskCollectionTypeType, ThreadingStrategy threadingStrategy)
	{
		// A null strategy throws NullPointerException at the switch in produce.
		worker = WorkerThread.produce(threadingStrategy, backendTaskCollectionTypeType);
	}
	
	public final void post(final Runnable task)
	{
		worker.post(task);
	}
	
	public final void finish()
	{
		worker.finish();
	}

	private final WorkerThread worker;


	/**
	 * Neither implementation locks by itself; every access goes through WorkerThread while holding
	 * the collection's monitor. Both return null from retrieveTask when empty.
	 */
	private interface ITasksCollection
	{
		final class TasksQueue implements ITasksCollection
		{
			private final Queue<Runnable> tasks = new LinkedList<Runnable>();
			
			@Override
			public void addTask(final Runnable task)
			{
				tasks.offer(task);
			}
			
			@Override
			public Runnable retrieveTask()
			{
				return tasks.poll();
			}
			
			@Override
			public int count() 
			{
				return tasks.size();
			}
			
			@Override
			public final void clear()
			{
				tasks.clear();
			}
		};
		
		final class TasksStack implements ITasksCollection
		{
			private final Stack<Runnable> tasks = new Stack<Runnable>();
			
			@Override
			public void addTask(final Runnable task)
			{
				tasks.push(task);
			}
			
			@Override
			public Runnable retrieveTask()
			{
				Runnable nextTask = null;
				
				try
				{
					// pop throws EmptyStackException on an empty stack; catching it makes this
					// return null, matching Queue.poll.
					nextTask = tasks.pop();
				}
				catch (EmptyStackException e)
				{
					
				}
				return nextTask;
			}

			@Override
			public int count() 
			{
				return tasks.size();
			}
			
			@Override
			public final void clear()
			{
				tasks.clear();
			}
		};
		
		void addTask(final Runnable task);
		int count();
		void clear();
		Runnable retrieveTask();
	}
	
	
	private static abstract class WorkerThread
	{
		public static final WorkerThread produce(ThreadingStrategy threadingStrategy, BackendTaskCollectionType backendTaskCollectionType)
	    {
			final WorkerThread thread;
			
			switch (threadingStrategy)
			{
				case Permanent:
					thread = new PermanentWorkerThread(backendTaskCollectionType);
					break;
					
				case OnDemand:
					thread = new OnDemandWorkerThread(backendTaskCollectionType);
					break;
					
				default:
					thread = null;
					break;
			}
			
			return thread;
	    }
		
		/**
		 * Adding and signalling share one lock, so the Permanent notify holds the monitor it
		 * needs, and the OnDemand start check can't interleave with the worker's own exit check.
		 */
		public final void post(final Runnable task)
		{
			synchronized (tasks)
			{
				tasks.addTask(task);
				onTaskPosted();
			}
		}
		
		public abstract void finish();
		
		protected abstract void onTaskPosted();
		
		public WorkerThread(BackendTaskCollectionType backendTaskCollectionTypeType)
		{
			// A null type throws NullPointerException here; the default branch falls back to a
			// queue.
			switch (backendTaskCollectionTypeType)
			{
				case Queue:
					tasks = new ITasksCollection.TasksQueue();	
					break;
					
				case Stack:
					tasks = new ITasksCollection.TasksStack();
					break;
					
				default:
					tasks = new ITasksCollection.TasksQueue();	
					break;
			}
		}
		
		/**
		 * Serves both as task storage and as the monitor for wait, notify and every synchronized
		 * block.
		 */
		protected final ITasksCollection tasks;
		
		
		private static final class PermanentWorkerThread extends WorkerThread implements Runnable 
		{
			private final Thread workerThread;
			private volatile boolean running;
			
			@Override
			protected final void onTaskPosted()
			{
				// running is set before the thread starts and cleared by finish. Once it is false,
				// skipping notify loses nothing, because the loop checks running before it waits.
				if (running)
				{
					tasks.notify();
				}
			}

			@Override
			public final void finish()
			{
				// Cleared before taking the lock, so a worker waiting or about to check sees it
				// after the notify below and leaves its loop.
				running = false;
				
				synchronized (tasks)
				{
					tasks.clear();
					tasks.notify();
				}
			}
			
			PermanentWorkerThread(BackendTaskCollectionType backendTaskCollectionType)
			{
				super(backendTaskCollectionType);
				workerThread = new Thread(this);

				// Set before start so the new thread's first loop check passes.
				running = true;
				workerThread.start();
			}

			@Override
			public final void run()
			{
				
				while (running)
				{
					Runnable nextTask;
					
					synchronized (tasks)
					{
						// Checking running under the lock stops the worker from waiting after
						// finish has already notified. After a wake-up nextTask is null, so the
						// loop re-checks both conditions, which also covers spurious wake-ups.
						if (tasks.count() == 0 && running)
						{
							nextTask = null;
							try
							{
								tasks.wait();
							}
							catch (InterruptedException e) 
							{
								// An interrupt is only printed; the loop keeps running until
								// running is false.
								e.printStackTrace();
							}
						}
						else
						{
							nextTask = tasks.retrieveTask();
						}
					}
					
					if (nextTask != null)
					{
						try
						{
							// Runs outside the lock so post isn't blocked while a task runs.
							nextTask.run();
						}
						catch (Throwable t)
						{
							t.printStackTrace();
						}
					}					
				}
			}
		};
		
		private static final class OnDemandWorkerThread extends WorkerThread implements Runnable 
		{
			private volatile boolean running;
			private Thread workerThread = null;
			
			@Override
			protected final void onTaskPosted()
			{
				// Called from post under the lock, so at most one thread is started per idle
				// period.
				if (workerThread == null)
				{
					workerThread = new Thread(this);
					workerThread.start();
				}
			}

			@Override
			public final void finish()
			{
				synchronized (tasks)
				{
					tasks.clear();
					// Nulling workerThread makes the running thread fail its identity check after
					// its current task, and the next post starts a fresh thread.
					workerThread = null;
					running = false;
				}
			}
			
			OnDemandWorkerThread(BackendTaskCollectionType backendTaskCollectionType)
			{
				super(backendTaskCollectionType);
			}

			@Override
			public final void run()
			{
				running = true;
				
				while (running)
				{					
					Runnable nextTask;
					
					synchronized (tasks)
					{
						// The exit and the reset happen while holding the lock. A concurrent post
						// either adds its task before this check or sees workerThread null and
						// starts a new thread. A thread that is no longer the current worker exits.
						if (workerThread != Thread.currentThread())
						{
							return;
						}
						else if (tasks.count() == 0)
						{
							workerThread = null;
							running = false;
							return;
						}
						else
						{
							// count is above zero here, so nextTask is non-null when run below.
							nextTask = tasks.retrieveTask();
						}
					}
					
					try
					{
						nextTask.run();
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		};
	}
	
}
