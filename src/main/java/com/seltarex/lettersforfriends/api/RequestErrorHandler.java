package com.seltarex.lettersforfriends.api;

/**
 * Receives an exception passed from request handling.
 */
public interface RequestErrorHandler {

	public void handleException(Exception e);

}
