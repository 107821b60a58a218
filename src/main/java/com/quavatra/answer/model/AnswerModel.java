/*
 * A BaseModel with a question attached; the question is not written to the parcel.
 */
package com.quavatra.answer.model;

public class AnswerModel extends BaseModel {
    public QuestionModel question;
}
