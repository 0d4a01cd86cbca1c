package com.SyleNex.practice.speaknlearn;

/**
 * Implemented by the chat-bot screens that host answer fragments and lesson slides
 * (ConvAdvanceDropDownFragment, ConvAdvanceSeekBarFragment, JumbleSlide, SpeakingSlide).
 */
public interface ConversationSLidesListener {

    /**
     * The learner's answer: its text, the slide or option position, the correct answer (may be
     * empty), the answer type, the id of the message that follows (-1 when the conversation data
     * decides) and the index of the chosen option.
     */
    void sendAnswer(String answer, String position, String correctAnswer, String type, int nextQuestion, int optionIndex);

    /** Called by a hosted slide once it has shown its own submit button. */
    void setVisibilityContainer();
}
