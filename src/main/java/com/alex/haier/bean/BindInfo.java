/*
 * Holds a bind status code that starts at 2 and a string map of bind details that starts empty but
 * can be replaced by any map.
 */
package com.alex.haier.bean;

import java.util.HashMap;
import java.util.Map;

public class BindInfo {

	public int code = 2;

	public Map<String, String> bindInfoMap = new HashMap<String, String>();

	public Map<String, String> getBindInfoMap() {
		return bindInfoMap;
	}

	public int getCode() {
		return code;
	}

	public void setBindInfoMap(Map<String, String> bindInfoMap) {
		this.bindInfoMap = bindInfoMap;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
