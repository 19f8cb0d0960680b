package com.seltarex.remotevolley;

/**
 * Gson target for an error body, see {@link ApiErrorResponseParser}.
 */
public class ApiErrorResponse {
}
