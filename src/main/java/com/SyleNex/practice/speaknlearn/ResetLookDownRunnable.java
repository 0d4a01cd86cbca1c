package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "look down" expression ends: undoes it.
 */
public class ResetLookDownRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetLookDownRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "look down");
    }
}
