/*
 * Fired on the timer's thread, it posts a MessageAdvanceTask to the avatar's UI handler.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

public class ScheduledTick extends TimerTask {
	public final ConversationGameAdvanceAvatar avatar;
	/**
	 * One-element array whose first value MessageAdvanceTask overwrites.
	 */
	public final int[] delay;

	public ScheduledTick(ConversationGameAdvanceAvatar avatar, int[] delay) {
		this.avatar = avatar;
		this.delay = delay;
	}

	@Override
	public void run() {
		// Send the next question after delay
		ConversationGameAdvanceAvatar.getUiHandler(avatar).post(new MessageAdvanceTask(this));
	}
}
