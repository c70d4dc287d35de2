/*
 * Result an HttpTask fills and hands its listener: outcome, caller arguments, message and payload.
 */
package app.service;

public class ResponseData {

    public boolean success = false;

    public Object[] args = null;

    public String message = null;

    public Object data = null;
}
