package app.voice.sdk.evaluation.model;

/**
 * The score of one pronunciation evaluation, on the evaluator's 0 to 5 scale.
 */
public class EvaluationResult {

    public float totalScore;

    @Override
    public String toString() {
        return "EvaluationResult [totalScore=" + totalScore + "]";
    }
}
