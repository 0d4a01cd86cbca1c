package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "rotate right" expression ends: undoes it.
 */
public class ResetRotateRightRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetRotateRightRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "rotate right");
    }
}
