/*
 * Holds the result of an update check: whether an update exists, and a map from string keys to
 * integer values.
 */
package com.qualevio.entities;

import java.util.Map;

public class UpdateInfomaction {
	Map<String,Integer> updatetype;
	/**
	 * This is a boxed Boolean, so getHasUpdate returns null until setHasUpdate is called.
	 */
	Boolean hasUpdate;
	public Map<String, Integer> getUpdatetype() {
		return updatetype;
	}
	public void setUpdatetype(Map<String, Integer> updatetype) {
		this.updatetype = updatetype;
	}
	public Boolean getHasUpdate() {
		return hasUpdate;
	}
	public void setHasUpdate(Boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
	
}
