package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "face up" expression ends: undoes it.
 */
public class ResetFaceUpRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetFaceUpRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "face up");
    }
}
