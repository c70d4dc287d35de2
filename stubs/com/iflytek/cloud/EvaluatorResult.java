// Stand-in for the iFlytek MSC SDK's EvaluatorResult (the SDK is not served here): an evaluation's result.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
