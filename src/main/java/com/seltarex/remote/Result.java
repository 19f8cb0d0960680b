package com.seltarex.remote;

/**
 * Base class of every answer of the server; subclasses carry the fields Gson fills.
 */
public class Result {
}
