/*
 * Holds submissionFor and the answers map as given to the setters; the map is kept by reference,
 * not copied.
 */
package com.cybenex.interactions.NewInteraction.models;

import java.util.HashMap;

/** Body of surveyAnswer: the answers by question id. */
public class SurveySubmissionModel {

    private int submissionFor;
    private HashMap<String, Object> answers;

    public void setSubmissionFor(int submissionFor) {
        this.submissionFor = submissionFor;
    }

    public void setAnswers(HashMap<String, Object> answers) {
        this.answers = answers;
    }
}
