package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ExpressionUpdateRunnable when a "emph" expression ends: undoes it.
 */
public class ResetEmphasisRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;

    public ResetEmphasisRunnable(ExpressionUpdateRunnable expression) {
        this.expression = expression;
    }

    @Override
    public void run() {
        ConversationGameAvatar.resetExpression(expression.task.owner, "emph");
    }
}
