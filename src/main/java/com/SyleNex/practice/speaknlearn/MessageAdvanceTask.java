/*
 * Runs on the UI thread. It finds the conversation message whose id equals the current round and
 * moves the round to that message's nextMessageId, or to its first answer group's nextMessageId
 * when that group has no answers. Moving on schedules a DelayedReplyTask after a delay written
 * into the tick's shared array: 200 ms in profile mode, 2000 ms otherwise. A nextMessageId of -1
 * shows the end popup instead. When nothing advanced and the attempt count is 1, attempts reset
 * and the game steps on or ends.
 */
package com.SyleNex.practice.speaknlearn;

import android.os.Handler;

import org.json.JSONException;

public class MessageAdvanceTask implements Runnable {
	public final ScheduledTick tick;

	public MessageAdvanceTask(ScheduledTick tick) {
		this.tick = tick;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void run() {
		boolean validateAnswer = false;
		boolean isInvalid = false;
		try {
			// Linear scan that stops at the first matching id. If no message matches, both flags
			// stay false.
			for (int i = 0; i < tick.avatar.conversationData.length(); i++) {
				if(tick.avatar.conversationData.getJSONObject(i).getInt("id") == ConversationGameAdvanceAvatar.getRoundNumber(tick.avatar)) {
					if (tick.avatar.conversationData.getJSONObject(i).has("nextMessageId")){
						validateAnswer = true;
						// -1 ends the game. validateAnswer is already true, so no reply is
						// scheduled and the attempt check below is skipped.
						if (tick.avatar.conversationData.getJSONObject(i).optInt("nextMessageId") == -1) {
							tick.avatar.showEndPopup();
							break;
						} else {
							try{
								// A non-integer id makes getInt throw, and the string is then
								// resolved through getNextQuestionId.
								ConversationGameAdvanceAvatar.setRoundNumber(tick.avatar, tick.avatar.conversationData.getJSONObject(i).getInt("nextMessageId"));
							} catch (Exception e){
								ConversationGameAdvanceAvatar.setRoundNumber(tick.avatar, tick.avatar.getNextQuestionId(tick.avatar.conversationData.getJSONObject(i).getString("nextMessageId"),
										false));
							}
						}

						if (tick.avatar.fromProfileMode) {
							// delay is a one-element array shared with the tick, and the
							// postDelayed call below reads this value.
							tick.delay[0] = 200;
						} else {
							tick.delay[0] = 2000;
						}
						if (tick.avatar.fromProfileMode) {
							ConversationGameAdvanceAvatar.markRoundStarted(tick.avatar, ConversationGameAdvanceAvatar.getRoundNumber(tick.avatar));
						}
						isInvalid = true;
					} else {
						if (tick.avatar.conversationData.getJSONObject(i).getJSONArray("ansGroups").getJSONObject(0).has("answers")) {
							// Only a message with an empty answer list moves on from here
							if (tick.avatar.conversationData.getJSONObject(i).getJSONArray("ansGroups").getJSONObject(0).getJSONArray("answers").length() != 0) {
								// A first group that has answers leaves validateAnswer false, so
								// the round waits for the user's reply.
								break;
							}
						}

						validateAnswer = true;
						try{
							ConversationGameAdvanceAvatar.setRoundNumber(tick.avatar, tick.avatar.conversationData.getJSONObject(i).getJSONArray("ansGroups").getJSONObject(0).getInt("nextMessageId"));
						} catch (Exception e){
							ConversationGameAdvanceAvatar.setRoundNumber(tick.avatar, tick.avatar.getNextQuestionId(tick.avatar.conversationData.getJSONObject(i).getJSONArray("ansGroups").getJSONObject(0).getString("nextMessageId"),
									false));
						}
						isInvalid = true;
					}
					break;
				} else {
					continue;
				}
			}
		} catch (JSONException e) {
			// A JSONException, such as a missing key, is only logged, and the flags keep whatever
			// they held when it was thrown.
			e.printStackTrace();
		}

		// True only when the round actually moved.
		if(isInvalid) {
			// Send the avatar's reply after the delay
			if (tick.avatar.fromProfileMode) {
				ConversationGameAdvanceAvatar.setAudioEnabled(tick.avatar, false);
			} else {
				ConversationGameAdvanceAvatar.setAudioEnabled(tick.avatar, true);
			}
			new Handler(tick.avatar.getMainLooper()).postDelayed(new DelayedReplyTask(this), tick.delay[0]);
		}

		// Applies only when no message advanced.
		if (!validateAnswer && ConversationGameAdvanceAvatar.getAttemptCount(tick.avatar)==1) {
			if (tick.avatar.fromProfileMode) {
				ConversationGameAdvanceAvatar.setRoundNumber(tick.avatar, ConversationGameAdvanceAvatar.getMaxRounds(tick.avatar));
			}
			ConversationGameAdvanceAvatar.setAttemptCount(tick.avatar, 0);
			// Outside profile mode the game always steps on. In profile mode it ends when the
			// round reads -1.
			if (!tick.avatar.fromProfileMode || ConversationGameAdvanceAvatar.getRoundNumber(tick.avatar) != -1) {
				ConversationGameAdvanceAvatar.advanceStep(tick.avatar);
			} else {
				tick.avatar.showEndPopup();
			}
		}
	}
}
