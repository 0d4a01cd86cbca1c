package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "look right" expression ends: undoes it.
 */
public class ResetLookRightRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetLookRightRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "look right");
    }
}
