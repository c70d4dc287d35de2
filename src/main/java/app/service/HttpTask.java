/*
 * Runs one numbered network task off the main thread and reports the outcome to an
 * HttpTaskListener. The caller builds it with a task type and calls executeTask with the request
 * strings. doInBackground first makes sure a client id exists, unless the type is exempt. It then
 * either calls a dedicated DataBusiness routine, or fetches args[0] through WelderexNetworkApi and
 * hands the text to dispatchRequest, which picks a parser by the same type. Every path writes into
 * one ResponseData, and its success flag decides in onPostExecute whether onSuccess2 or onFailure
 * is called, unless cancelTask ran first.
 */
package app.service;

import android.os.AsyncTask;
import android.os.Build;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpTask extends AsyncTask<String, Integer, ResponseData> {

    /**
     * Selects both the branch in doInBackground and the parser in dispatchRequest. It is passed
     * back to the listener so one listener can tell several tasks apart.
     */
    public int taskType;

    /**
     * Created in the constructor, carrying the caller's args; branches that assign it swap in the
     * object a DataBusiness routine returns, and that object is what reaches the listener.
     */
    private ResponseData result = null;

    private HttpTaskListener listener;

    /**
     * Set only by cancelTask and read only in onPostExecute, so it suppresses the callbacks but
     * does not stop a request that is already running.
     */
    private boolean cancelled;

    /**
     * Defaults to false; only the four-argument constructor sets it.
     */
    private boolean silent = false;

    /**
     * The args given here are attached to the result for the listener; the request itself uses the
     * strings given to executeTask.
     */
    public HttpTask(int target, HttpTaskListener listener) {
        this(target, null, listener);
    }

    public HttpTask(int target, Object[] args, HttpTaskListener listener) {
        this(target, args, listener, false);
    }

    public HttpTask(int target, Object[] args, HttpTaskListener listener, boolean silent) {
        taskType = target;
        this.listener = listener;
        this.silent = silent;
        // A fresh ResponseData starts with success false, so any path that never sets it, such as
        // a failed client id request, reports failure.
        result = new ResponseData();
        result.args = args;
    }

    /**
     * Parses the raw response for types that go through the generic fetch. A response that
     * StringTool treats as empty marks failure without parsing. Otherwise success is set before
     * the handler runs, so a handler only has to clear it on error, and any exception it throws
     * becomes a failure in doInBackground's catch.
     */
    private void dispatchRequest(String response) throws Exception {
        if (!StringTool.isEmptyString(response)) {
            result.success = true;
            switch (taskType) {
                case 3:
                    result = DataBusiness.handleLogin(response, result);
                    break;
                case 4:
                    result = DataBusiness.checkState(response, result);
                    break;
                case 5:
                    result = DataBusiness.handleSimpleStatus(response, result);
                    break;
                case 6:
                    result = DataBusiness.handleStatusResult(response, result);
                    break;
                case 7:
                    result = DataBusiness.handleGetPassword(response, result);
                    break;
                case 8:
                    result = DataBusiness.handleResetPassword(response, result);
                    break;
                case 9:
                    DataBusiness.handleRegisterCode(response, result);
                    break;
                case 10:
                    result = DataBusiness.handleBindPhone(response, result);
                    break;
                case 11:
                    result = DataBusiness.handleUnbindPhone(response, result);
                    break;
                case 12:
                    result = DataBusiness.handleOtherLogin(response, result);
                    break;
                case 13:
                    result = DataBusiness.syncServerTime(response, result);
                    break;
                // These types keep the raw response text as the payload, without parsing.
                case 17:
                case 18:
                case 22:
                    result.data = response;
                    break;
                case 20:
                    result = DataBusiness.handleAuthResponse(response, result, true);
                    break;
                case 24:
                    result = DataBusiness.loadRecommendList(response, result);
                    break;
                case 36:
                    result = DataBusiness.loadCikuList(response, result);
                    break;
                case 37:
                    result = DataBusiness.handleCityInfo(response, result);
                    break;
                case 38:
                    result = DataBusiness.handleModifyPasswordByAccount(response, result);
                    break;
                // An unlisted type still reports success, with data left null.
                default:
                    break;
            }
        } else {
            result.success = false;
        }
    }

    /**
     * Only raises the flag; AsyncTask.cancel is not called, so doInBackground runs to the end and
     * just the listener call is skipped.
     */
    public void cancelTask() {
        super.onCancelled();
        cancelled = true;
    }

    @Override
    protected ResponseData doInBackground(String... args) {
        try {
            // task types with bit 15 set do not need a client id
            boolean unnecessaryLogin = (taskType >> 15 & 0xffff) != 0;
            // Example: 32769 >> 15 is 1, so that task runs without a client id; 14 >> 15 is 0, so
            // it needs one, from URLFactory or else from DataBusiness.requestCid.
            boolean authValid = unnecessaryLogin || !StringTool.isEmptyString(URLFactory.getCid());
            // If requestCid also fails, the switch is skipped and the task reports failure.
            if (!authValid) {
                authValid = DataBusiness.requestCid();
            }
            if (authValid) {
                switch (taskType) {
                    case 1:
                        // This branch and the default one read args[0], so executeTask must get at
                        // least one string; with none, the resulting exception is caught and the
                        // task fails.
                        result = DataBusiness.requestSoundFile(args[0], result);
                        break;
                    case 14:
                        result = DataBusiness.syncData(result);
                        break;
                    case 2:
                        result = DataBusiness.loadTradeLicense(result);
                        break;
                    case 18:
                        result = DataBusiness.loadPriceInfo(result);
                        break;
                    case 19:
                        result = DataBusiness.queryWordList(result);
                        break;
                    case 21:
                        result = DataBusiness.loadWordList(result);
                        break;
                    case 44:
                        result = DataBusiness.sendLog(args[0]);
                        break;
                    case 25:
                        result = DataBusiness.queryWordDispatch(result);
                        break;
                    case 26:
                        result = DataBusiness.retryAuthRequest(result);
                        break;
                    case 27:
		                // The fetch result is discarded and success is set whatever the server
		                // returned; only an exception makes this type fail.
		                WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(),
				                args[0], true, false);
		                result.success = true;
		                break;
                    case 31:
                        result = DataBusiness.loadPronHtml(result);
                        break;
                    case 32:
                        result = DataBusiness.handlePayCallback(result);
                        break;
                    case 33:
                        result = DataBusiness.updateSplashImage(result);
                        break;
                    case 34:
                        result = DataBusiness.refreshSession(result);
                        break;
                    case 35:
                        result = DataBusiness.checkUpdate(result);
                        break;
                    // These values are 32768 or above, so bit 15 is set and they run even without
                    // a client id.
                    case 32769:
                        result = DataBusiness.initData(result);
                        break;
                    case 32770:
                        result = DataBusiness.activateLicense(result);
                        break;
                    default:
                        // Any type without a dedicated routine fetches args[0] and has the text
                        // parsed by type in dispatchRequest.
                        dispatchRequest(WelderexNetworkApi.Companion.requestNetData(
                                DigitizeApplication.getInstance(),
                                args[0], false, false));
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception, from the network call or a handler, ends as a failure callback rather
            // than escaping the worker thread.
            Logger.error("HttpAsyncTask", e);
            result.success = false;
        }
        return result;
    }

    /**
     * Shared by all HttpTask instances, so at most ten tasks run at once and further ones wait in
     * the queue.
     */
    private final static Executor threadPool = Executors.newFixedThreadPool(10);

    /**
     * Like any AsyncTask, an instance can be executed only once. Below API 11 plain execute is
     * used; from 11 on, tasks run on the shared pool above.
     */
    public void executeTask(String... args) {
        if (Build.VERSION.SDK_INT < 11) {
            this.execute(args);
        } else {
            this.executeOnExecutor(threadPool, args);
        }

    }

    @Override
    protected void onPostExecute(ResponseData bd) {
        if (!cancelled && listener != null) {
            if (bd.success) {
                if (listener != null) {
                    listener.onSuccess2(taskType, bd);
                }
            } else {
                listener.onFailure(taskType);
            }
        }
    }

}
