/*
 * Holds the cumulative tick counters from the aggregate /proc/stat line, where totalTime is the
 * sum of all positive fields. copyValue overwrites every field and ignores null, so one baseline
 * object can be reused.
 */
package com.norlelor.apm2.tracker.cpu;

public class StatData {
	public long totalTime;
	public long uTime;
	public long nTime;
	public long sTime;
	public long idleTime;
	public long iowaitTime;
	public long irqTime;
	public long sirqTime;

	public StatData(){
		totalTime = 0;
		uTime = 0;
		nTime = 0;
		sTime = 0;
		idleTime = 0;
		iowaitTime = 0;
		irqTime = 0;
		sirqTime = 0;
	}

	public void copyValue(StatData another){
		if(another == null){
			return;
		}
		totalTime = another.totalTime;
		uTime = another.uTime;
		nTime = another.nTime;
		sTime = another.sTime;
		idleTime = another.idleTime;
		iowaitTime = another.iowaitTime;
		irqTime = another.irqTime;
		sirqTime = another.sirqTime;
	}
}
