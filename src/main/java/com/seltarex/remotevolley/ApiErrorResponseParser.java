/*
 * Declares how an error response body becomes an ApiErrorResponse.
 */
package com.seltarex.remotevolley;

import com.google.gson.JsonSyntaxException;

public interface ApiErrorResponseParser {
    public ApiErrorResponse parse(String response) throws JsonSyntaxException;
}
