package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "rotate left" expression ends: undoes it.
 */
public class ResetRotateLeftRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetRotateLeftRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "rotate left");
    }
}
