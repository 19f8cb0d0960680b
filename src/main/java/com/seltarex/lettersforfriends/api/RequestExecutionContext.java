package com.seltarex.lettersforfriends.api;

import com.seltarex.remote.Indicator;

/**
 * Mutable holder for factory, indicator and error handler. Each field is null until set, and no
 * setter rejects null.
 */
public class RequestExecutionContext {

	private RequestFactory requestFactory;
	private Indicator indicator;
	private RequestErrorHandler errorHandler;
	
	public RequestFactory getRequestFactory() {
		return requestFactory;
	}
	
	public void setRequestFactory(RequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}
	
	public Indicator getIndicator() {
		return indicator;
	}
	
	public void setIndicator(Indicator indicator) {
		this.indicator = indicator;
	}
	
	public RequestErrorHandler getErrorHandler() {
		return errorHandler;
	}
	
	public void setErrorHandler(RequestErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

}
