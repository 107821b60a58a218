package com.quavatra.answer.model;

/**
 * A question (LeanCloud class "QuestionModel"); the fields are those of BaseModel.
 */
public class QuestionModel extends BaseModel {
}
