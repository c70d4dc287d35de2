/*
 * Receives an HttpTask's outcome, keyed by its task type.
 */
package app.service;

public interface HttpTaskListener {

    public void onSuccess2(int resultCode, ResponseData bd);

    public void onFailure(int target);
}
