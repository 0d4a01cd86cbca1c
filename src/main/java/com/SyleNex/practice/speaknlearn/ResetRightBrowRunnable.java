package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "rbr" expression ends: undoes it.
 */
public class ResetRightBrowRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetRightBrowRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "rbr");
    }
}
