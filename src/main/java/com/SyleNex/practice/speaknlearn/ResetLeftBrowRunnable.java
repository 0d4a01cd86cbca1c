package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "lbr" expression ends: undoes it.
 */
public class ResetLeftBrowRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetLeftBrowRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "lbr");
    }
}
