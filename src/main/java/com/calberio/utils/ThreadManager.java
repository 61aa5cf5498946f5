package com.calberio.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程统一管理类
 * @ClassName: ThreadManager
 */
public class ThreadManager {
	/**
	 * Shared by exec, submit and syncNetwork; once cahcePoolShutdown runs, later calls on it are
	 * rejected because the pool is never recreated.
	 */
	private static ExecutorService cachePool=Executors.newCachedThreadPool();
	private static ExecutorService signalPool=Executors.newSingleThreadExecutor();
	/**
	 * Holds the tasks handed to scheduledPool so one object is scheduled only once; only the
	 * synchronized schedule and remove methods change it, except scheduledPoolShutdown.
	 */
	private static List<Object> threads=new ArrayList<Object>();//应用程序正在使用的线程集合
	private static Map<Object,ScheduledFuture<?>> futures=new HashMap<Object,ScheduledFuture<?>>();
	private static ScheduledThreadPoolExecutor scheduledPool=new ScheduledThreadPoolExecutor(5);
	
	/**
	 * Compares with equals, so two distinct objects that are equal count as the same task and the
	 * second is not scheduled.
	 */
	private static boolean hasThread(Object t){
		for(int i=0;i<threads.size();i++){
			if(threads.get(i).equals(t))
				return true;
		}
		return false;
	}
	
	private static void putThread(Object t){
		threads.add(t);
	}
	
	private static void removeThread(Object t){
		threads.remove(t);
		ScheduledFuture<?> f=futures.remove(t);
		if(f!=null)
			f.cancel(false);
	}
	
	/**
	 * @Title: exec
	 * @Description: 调用系统可缓存的线程池执行一个线程
	 * @param t
	 */
	public synchronized static void exec(Thread t){
		cachePool.execute(t);
	}
	
	/**
	 * @Title: exec
	 * @Description: 调用系统可缓存的线程池执行一个线程
	 * @param runnable
	 */
	public synchronized static void exec(Runnable runnable){
		cachePool.execute(runnable);
	}
	
	/**
	 * @Title: submit
	 * @Description: 向缓存线程池提交一个需要返回结果的线程
	 * @param callable
	 */
	public static Future<?> submit(Callable<?> callable){
		return cachePool.submit(callable);
	}
	
	/**
	 * @Title: syncNetwork
	 * @Description: 获取线程执行结果，出错时返回null
	 * @param callable
	 */
	public static <T> T syncNetwork(Callable<T> callable){
		// Blocks the calling thread until the callable finishes, so it should not be called from
		// the UI thread.
		Future<T> task=cachePool.submit(callable);
		try {
			return task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Reached when the wait is interrupted or the callable throws; a callable that itself
		// returns null gives the same result.
		return null;
	}
	
	/**
	 * @Title: cahcePoolShutdown
	 * @Description: 关闭线程池的调度
	 * @param isRightNow 
	 */
	public static void cahcePoolShutdown(boolean isRightNow){
		if(!cachePool.isShutdown()){
			if(isRightNow)
				cachePool.shutdownNow();
			else
				cachePool.shutdown();
		}
	}
	
	/**
	 * @Title: execScheduleWithFixedDealy
	 * @Description: 多个线程重复执行，固定时间间隔
	 * @param runnable
	 * @param initialDelay 初始执行延时时间
	 * @param period 执行频率
	 */
	public synchronized static void execScheduleWithFixedDealy(Runnable runnable,long initialDelay,long period){
		// The check and the insert run under the class lock, so two callers cannot both schedule
		// the same runnable.
		if(!hasThread(runnable)){
			putThread(runnable);
			// Delays are in milliseconds; the next run starts period ms after the previous run
			// ends.
			futures.put(runnable, scheduledPool.scheduleWithFixedDelay(runnable, initialDelay, period, TimeUnit.MILLISECONDS));
		}
	}
	
	/**
	 * @Title: execScheduleWithFixedDealy
	 * @Description: 多个线程重复执行，固定时间间隔
	 * @param t
	 * @param initialDelay
	 * @param period
	 */
	public synchronized static void execScheduleWithFixedDealy(Thread t,long initialDelay, long period){
		if(!hasThread(t)){
			putThread(t);
			futures.put(t, scheduledPool.scheduleWithFixedDelay(t, initialDelay, period, TimeUnit.MILLISECONDS));
		}
	}
	
	/**
	 * @Title: execScheduledAtFixedRate
	 * @Description: 多个线程重复执行，固定频率
	 * @param runnable
	 * @param initialDelay
	 * @param period
	 */
	public synchronized static void execScheduledAtFixedRate(Runnable runnable,long initialDelay, long period){
		if(!hasThread(runnable)){
			putThread(runnable);
			// Runs are spaced period ms from the start of each run, and a slow run delays the next
			// instead of overlapping it.
			futures.put(runnable, scheduledPool.scheduleAtFixedRate(runnable, initialDelay, period, TimeUnit.MILLISECONDS));
		}
	}
	
	/**
	 * @Title: execScheduledAtFixedRate
	 * @Description: 多个线程重复执行，固定频率
	 * @param t
	 * @param initialDelay
	 * @param period
	 */
	public synchronized static void execScheduledAtFixedRate(Thread t,long initialDelay, long period){
		if(!hasThread(t)){
			putThread(t);
			futures.put(t, scheduledPool.scheduleAtFixedRate(t, initialDelay, period, TimeUnit.MILLISECONDS));
		}
	}
	
	/**
	 * @Title: removeScheduled
	 * @Description: 删除正在执行的调度任务
	 * @param t
	 */
	public synchronized static void removeScheduled(Thread t){
		// Removing the object that was passed in only matches if the pool still queues that object
		// itself, so removeThread below also cancels the future returned when it was scheduled.
		scheduledPool.remove(t);
		removeThread(t);
	}
	
	/**
	 * @Title: removeScheduled
	 * @Description: 删除runnable执行的调用任务
	 * @param runnable
	 */
	public synchronized static void removeScheduled(Runnable runnable){
		scheduledPool.remove(runnable);
		removeThread(runnable);
	}
	
	public static void scheduledPoolShutdown(boolean isRightNow){
		if(!scheduledPool.isShutdown()){
			if(isRightNow)
				scheduledPool.shutdownNow();
			else
				scheduledPool.shutdown();
		}
		// Clears the registry even if the pool was already shut down, so later schedule calls pass
		// the duplicate check but are rejected by the stopped pool.
		threads.clear();
	}
	
	/**
	 * @Title: singleExec
	 * @Description: 通过单一线程执行一个线程
	 * @param t
	 */
	public static void singleExec(Thread t){
		// Tasks run one at a time in submission order on the same worker thread.
		signalPool.execute(t);
	}
	
	/**
	 * @Title: singleExec
	 * @Description: 通过单一线程执行一个线程
	 * @param runnable
	 */
	public static void singleExec(Runnable runnable){
		signalPool.execute(runnable);
	}
	
	/**
	 * @Title: singlePoolShutdown
	 * @Description: 关闭单一线程
	 * @param isRightNow
	 */
	public static void singlePoolShutdown(boolean isRightNow){
		if(!signalPool.isShutdown()){
			if(isRightNow)
				signalPool.shutdownNow();
			else
				signalPool.shutdown();
		}
	}
}
