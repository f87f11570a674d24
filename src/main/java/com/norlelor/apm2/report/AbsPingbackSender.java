/*
 * Merges two fixed base parameters into each non-null map and passes it to the subclass's send
 * method; a null map is ignored.
 */
package com.norlelor.apm2.report;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsPingbackSender {
	
	private Map<String, String> baseParams;
	
	public void sendInnerPingback(Map<String, String> params) {
		if (params == null) {
			return ;
		}
		// This mutates the caller's map and overwrites any t or ct entries it already held.
		params.putAll(getBaseParams());
		realSendInnerPingback(params);
	}
	
	public Map<String, String> getBaseParams() {
		if (baseParams == null) {
			baseParams = new HashMap<String, String>();
			baseParams.put("t", "9");
			baseParams.put("ct", "tv_galaapm");
		}
		return baseParams;
	}
	
	public abstract void realSendInnerPingback(Map<String, String> params);
	
}
