/*
 * Carries a request outcome: a success flag, a message, a list of returned items and a load count.
 */
package com.qualevio.entities;

import java.util.ArrayList;
import java.util.List;

public class  HttpResult{
	public boolean isSuccess ;
	public String message ;
	public List object;
	// 请求加载的次数，最小是0
	public int refreshCount;

	/**
	 * Starts as failed, with an empty message and an empty list, so callers can add to object
	 * without a null check.
	 */
	public HttpResult() {
		isSuccess = false;
		message = "";
		refreshCount = 0;
		object = new ArrayList();
	}

}
