/* Stand-in for the Baidu search SDK's result base: the error code a search answered with. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR }

    /** The stand-in searches answer RESULT_NOT_FOUND. */
    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
