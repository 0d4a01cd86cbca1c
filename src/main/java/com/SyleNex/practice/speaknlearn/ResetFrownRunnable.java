package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "frown" expression ends: undoes it.
 */
public class ResetFrownRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetFrownRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "frown");
    }
}
