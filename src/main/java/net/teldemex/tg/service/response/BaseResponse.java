/*
 * RemoteService's call methods accept only types that extend this class. It is Serializable, so
 * its subclasses can be too when their own fields are.
 */
package net.teldemex.tg.service.response;

import java.io.Serializable;

/**
 * The envelope every API reply shares: a status, and the error under the names callers read.
 * ApiClient sets status to "server.netover" when the server cannot be reached.
 */
public class BaseResponse implements Serializable {
    public String status;
    public String error;
    public String errorCode;
    public String message;
    public String code;
}
