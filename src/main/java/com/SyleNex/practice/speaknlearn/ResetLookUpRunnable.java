package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "look up" expression ends: undoes it.
 */
public class ResetLookUpRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetLookUpRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "look up");
    }
}
