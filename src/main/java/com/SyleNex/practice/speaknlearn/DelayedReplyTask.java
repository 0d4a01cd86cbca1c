/*
 * Applies the avatar's reply on the main thread after the message delay, and does nothing once the
 * activity is destroyed.
 */
package com.SyleNex.practice.speaknlearn;

import com.SyleNex.common.CAUtility;

public class DelayedReplyTask implements Runnable {
	public final MessageAdvanceTask task;

	public DelayedReplyTask(MessageAdvanceTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Send the reply after delay
		if (CAUtility.isActivityDestroyed(task.tick.avatar))
			return;
		// In profile mode the round jumps to the maximum. If the round then reads -1, the end
		// popup shows instead of an answer being applied.
		if (task.tick.avatar.fromProfileMode) {
			ConversationGameAdvanceAvatar.setRoundNumber(task.tick.avatar, ConversationGameAdvanceAvatar.getMaxRounds(task.tick.avatar));
		}
		if (task.tick.avatar.fromProfileMode && ConversationGameAdvanceAvatar.getRoundNumber(task.tick.avatar) == -1) {
			task.tick.avatar.showEndPopup();
		}
		else {
			ConversationGameAdvanceAvatar.applyAnswer(task.tick.avatar,
					String.valueOf(ConversationGameAdvanceAvatar.getRoundNumber(task.tick.avatar)));
		}
	}
}
