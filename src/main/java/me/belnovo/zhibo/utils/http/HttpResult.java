/*
 * Pairs a Status value with a message. Only SUCCESS counts as success, and only INTERRUPT_FAILED
 * counts as interrupted.
 */
package me.belnovo.zhibo.utils.http;

public class HttpResult{
    public enum Status{
        SUCCESS,CONNECT_FAILED,WRITE_FILE_FAILED,WRITE_CONTENT_FAILED,READ_RETURN_FAILED,WRITE_END_FAILED,GET_RESP_FAILED,
        INTERRUPT_FAILED
    }

    public final Status status;
    public final String message;

    public HttpResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean isSuccess(){
        // Any other failure status makes both checks return false.
        return (Status.SUCCESS==status)?true:false;
    }

    public boolean isInterrupted(){
        return (Status.INTERRUPT_FAILED==status)?true:false;
    }
}
