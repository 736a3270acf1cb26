/*
 * Installs MultiDex for the given context on a single worker thread and reports the outcome
 * through MultiDexCallback. installMultiDex blocks its caller until the task ends, because
 * invokeAny waits for a result. onSuccess runs on the worker after MultiDex.install returns, and
 * onFail runs on the calling thread if the install throws or the wait is interrupted.
 */
package com.tortatix.sdk.core.task;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiDexLoader {
	private Context context;
	private MultiDexCallback callback;
	private static final String TAG = MultiDexLoader.class.getName();
	
	public MultiDexLoader(Context context, MultiDexCallback callback){
		this.context = context;
		this.callback = callback;
	}
	
	public void installMultiDex(){
		List<MultiDexInstallTask> tasks = new ArrayList<MultiDexInstallTask>();
		tasks.add(new MultiDexInstallTask());
		ExecutorService exec = Executors.newSingleThreadExecutor();
		try {
			exec.invokeAny(tasks);
		} catch (InterruptedException e) {
			e.printStackTrace();
			callback.onFail();
		} catch (ExecutionException e) {
			e.printStackTrace();
			callback.onFail();
		} finally {
			// Shutting down lets the single worker thread end once the task is done.
			exec.shutdown();
		}
	}
	
	private class MultiDexInstallTask implements Callable<Void> {

		@Override
		public Void call() throws Exception {
			runInstall();
			return null;
		}
		
		private void runInstall() throws Exception {
			MultiDex.install(context);
			Log.d(TAG, "LoadMutiDex done");
			callback.onSuccess();
		}
	}
	
	public interface MultiDexCallback {
		public void onSuccess();
		public void onFail();
	}
	
}
