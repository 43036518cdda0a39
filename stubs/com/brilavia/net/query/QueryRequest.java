/* Stand-in for the 99bill (快钱) SDK's bank-list query request: it is never sent. */
package com.brilavia.net.query;

public class QueryRequest {
}
