package com.SyleNex.settings.test;

/**
 * One row of the test's answer key on the result screen: a section header ("header"), a
 * comprehension passage ("Comprehension") or a question with the right and the chosen answers.
 */
public class QuestionItem {
    public String questionId;
    public String question;
    public String rightAnswer;
    public String selectedOptions;
    public boolean isCorrect;
    public String type;
}
