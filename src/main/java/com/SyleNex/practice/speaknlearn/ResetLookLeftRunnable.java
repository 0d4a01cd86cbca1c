package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "look left" expression ends: undoes it.
 */
public class ResetLookLeftRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetLookLeftRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "look left");
    }
}
