/*
 * One thread's last cumulative cpuTime reading and its share of the interval, in percent.
 */
package com.norlelor.apm2.tracker.cpu;

public class ThreadData {
	public String threadName;
	public int pid;
	public String tid;
	public float used;
	public long cpuTime;

	public ThreadData(){
		threadName = "";
	}

}
