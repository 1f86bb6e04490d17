package com.mirezo.ui;

import javax.swing.SwingUtilities;

/**
 * Abstract class that you subclass to perform GUI-related work in a
 * dedicated thread.  You must invoke start() after creating it.
 */
public abstract class BackgroundTask 
{	
    private Object result;
    private Thread worker;	
    
    /**
     * Held in its own object so the thread reference is guarded by the holder's lock, separate
     * from this task's lock on the result.
     */
    private ThreadHolder threadHolder;    

    protected synchronized Object getResult() 
    {
        return result;
    }

    /*
     * Set the value produced by worker thread
     */
    private synchronized void setResult(Object result) 
    {
        this.result = result;
    }

    /** 
     * Compute the value to be returned by the <code>get</code> method. 
     */
    public abstract Object doInBackground();

    /**
     * Called on the event dispatching thread (not on the worker thread)
     * after the <code>doInBackground</code> method has returned.
     */
    public void onDone() 
    {
    }

    /**
     * Interrupts the worker if it is still running and forgets it. After this, get() returns the
     * current result at once and start() does nothing.
     */
    public void cancel()
    {
      Thread t = threadHolder.getThread();
      if (t != null)
      {
        t.interrupt();
      }
      threadHolder.clearThread();
    }

    /**
     * Return the value created by the <code>doInBackground</code> method.  
     * Returns null if the current thread was interrupted while waiting.
     * 
     * @return the value created by the <code>doInBackground</code> method
     */
    public Object get() 
    {
    	// Re-reads the holder after each join. A null thread means the worker finished or was
    	// cancelled, so the stored result is returned, which is null if none was set.
    	while (true)
    	{
	        Thread t = threadHolder.getThread();

	        if (t == null) 
	        {
	            return getResult();
	        }
	
	        try {
	            t.join();
	        }
	        catch (InterruptedException e) 
	        {
	            Thread.currentThread().interrupt(); // propagate
	            return null;
	        }
    	}
    }


    /**
     * Create the thread that will call the <code>doInBackground</code> method
     * and then exit.
     */
    public BackgroundTask() 
    {
        final Runnable doFinished = new Runnable() 
        {
           public void run() 
           { 
               onDone(); 
           }
        };

        Runnable doConstruct = new Runnable() 
        { 
           public void run() 
           {
               try 
               {
                   setResult(doInBackground());
               } 
               finally 
               {
            	   // Cleared in finally so get() stops waiting even when doInBackground throws;
            	   // the result then stays null.
            	   threadHolder.clearThread();
               }

               // onDone runs on the event dispatch thread only after a normal return; an exception
               // from doInBackground skips it.
               SwingUtilities.invokeLater(doFinished);
           }
        };

        // The thread is created here but not started; start() must be called.
        Thread t = new Thread(doConstruct);
        threadHolder = new ThreadHolder(t);
    }          

    /**
     * Start the worker thread.
     */
    public void start() 
    {
        // Does nothing once the thread has been cleared, for example after cancel.
        Thread t = threadHolder.getThread();
        if (t != null) 
        {
            t.start();
        }
    }
    
    public Thread getThread()
    {
      return threadHolder.getThread();
    }

    /**
     * Class to maintain reference to current worker thread
     * under separate synchronization control.
     */
    private static class ThreadHolder 
    {
        private Thread thread;
        
        
        ThreadHolder(Thread thread)
        {
          this.thread = thread;
        }
        
        synchronized Thread getThread()
        {
          return thread;
        }
        
        synchronized void clearThread()
        {
          thread = null;
        }        
    }
}
