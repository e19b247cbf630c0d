/*
 * Runs a task on the Android main thread, directly when already on it, otherwise by posting it to
 * the main looper.
 */
package com.igaworks.displayad.common.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
	public interface Task	
	{
		void execute();
	}

	public static void runOnMainThread(final Task task)
	{
		if(isMainThread())
		{ 
			task.execute();
		}
		else
		{ 
			// A posted task runs later, so the call returns before it finishes.
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					task.execute();
				}
			});
		} 
	}

	public static boolean isMainThread()
	{ 
		return  Looper.getMainLooper().getThread() == Thread.currentThread();
	}	
}
