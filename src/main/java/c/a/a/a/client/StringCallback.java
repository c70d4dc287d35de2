/*
 * Callback for an operation that ends in either a string or an error message.
 */
package c.a.a.a.client;

public interface StringCallback {

    public void onSuccess(String result);

    public void OnError(String msg);

}
