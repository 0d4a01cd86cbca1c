package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "face down" expression ends: undoes it.
 */
public class ResetFaceDownRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetFaceDownRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "face down");
    }
}
