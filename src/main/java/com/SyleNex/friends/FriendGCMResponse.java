/*
 * Handles a friend or follower push payload as queued background work. It logs an analytics event,
 * then drops payloads about someone already followed. Otherwise it inserts or updates that
 * person's FriendsFollowers row and starts a friend-list refresh when online. Next it files a chat
 * message that links to the followers screen, and posts a notification that opens the person's
 * profile. The same chat-message id also stops a repeat notification. State from each payload is
 * kept in instance fields between the parsing and the storing steps.
 */
package com.SyleNex.friends;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatMessageList;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.File;

public class FriendGCMResponse extends CAJobIntentService {

    public static final String EXTRA_FRIEND = "EXTRA_FRIEND";
    private FirebaseAnalytics firebaseAnalytics;

    public static void enqueueWork(Context context, Intent work)
    {
        try
        {
            // Work is queued under the fixed job id 1026. A failure to queue is swallowed and
            // printed only in debug mode.
            JobIntentService.enqueueWork(context, FriendGCMResponse.class, 1026, work);
        }
        catch (Exception e)
        {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * These fields live on the service instance, so a value from an earlier payload remains when a
	 * later one lacks that key. Optional text fields and the image start as empty strings, while the
	 * name and email start null.
	 */
	String friendName, friendEmail, friendImage = "", designation = "", city = "", country = "", helloCode = "";
	@Override
	public void onHandleWork(@NonNull Intent intent) {
		// An intent with no friend bundle is ignored after the analytics instance is fetched.
		Bundle friend = intent.getBundleExtra(EXTRA_FRIEND);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		if(friend != null) {
			handleFriendNotification(friend);
		}
	}

	private void refreshFriendList() {
		if(CAUtility.isConnectedToInternet(getApplicationContext())) {
			// Start the friend list download service.
			FriendListDownloadService.enqueueWork(getApplicationContext(),new Intent());
		}
	}

    /**
     * Set to 1 for a "pending" message and to 0 for any message other than "follow". A "follow"
     * message leaves the earlier value in place.
     */
    int requestStatus;

	private void handleFriendNotification(Bundle friend) {
        try {
            // The event fires before any filtering, so it is also logged for duplicates and
            // dropped payloads. Its notifId is always 525, not the payload's id.
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                int id = 525;
                bundle.putString("notifId", String.valueOf(id));
                bundle.putString("notificationMode", "online");
                bundle.putString("notificationType", "friend_request");
                firebaseAnalytics.logEvent("HelplineMessageShown", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// 525 is the fallback id for both the chat message and the notification. A non-numeric
		// "id" makes Integer.valueOf throw out of this method.
		int id = 525;
		String language = Defaults.getInstance(getApplicationContext()).fromLanguage;
		if(friend.containsKey("id")) {
			id = Integer.valueOf(friend.getString("id"));
		}
		if(friend.containsKey("helloCode")) {
			helloCode = friend.getString("helloCode");
		}
		// Email is the preferred identity. Without it, helloCode is used, and friendEmail is
		// cleared so an email from an earlier payload cannot leak in. A payload with neither key
		// is dropped. Both duplicate checks are scoped to the current fromLanguage.
		if(friend.containsKey("friendEmail")) {
			friendEmail = friend.getString("friendEmail");
			if(FriendsFollowers.isAlreadyFollowing(friendEmail, language)) {
				Log.i("Friend", "already exist");
				return;
			}
		} else if (friend.containsKey("helloCode")) {
			helloCode = friend.getString("helloCode");
			friendEmail = null;
			if(FriendsFollowers.isAlreadyFollowing(helloCode, language)) {
				Log.i("Friend", "already exist");
				return;
			}
		} else {
			return;
		}
		if(friend.containsKey("friendName")) {
			friendName = friend.getString("friendName");
		}
		if(friend.containsKey("friendImage")) {
			friendImage = friend.getString("friendImage");
		}
		if(friend.containsKey("designation")) {
			designation = friend.getString("designation");
		}
		if(friend.containsKey("city")) {
			city = friend.getString("city");
		}
		if(friend.containsKey("country")) {
			country = friend.getString("country");
		}
        // A missing "ct" becomes "regular" and a missing "cn" becomes the teacher label. "wod",
        // "wod_example" and "question_choose_4" all become "question_choose_4" with "Word of the
        // day". "thematic" gets "Tip of the day". Any other category keeps the payload's "cn".
        String messageCategory = friend.getString("ct", "regular");
        String categoryName = friend.getString("cn", getString(R.string.english_teacher));
        String replyStatus = friend.getString("reply", "true");

		if(!CAUtility.isValidString(messageCategory)) {
            messageCategory = "regular";
            categoryName = getString(R.string.english_teacher);
        }
        if ("regular".equalsIgnoreCase(messageCategory)) {
            categoryName = getString(R.string.english_teacher);
        } else if("wod".equalsIgnoreCase(messageCategory)
                || "wod_example".equalsIgnoreCase(messageCategory) || "question_choose_4".equalsIgnoreCase(messageCategory)) {
            messageCategory = "question_choose_4";
            categoryName = "Word of the day";
        } else if ("thematic".equalsIgnoreCase(messageCategory)) {
            categoryName = "Tip of the day";
        }
		// "follow", "pending" and a missing message all use the new-follower text. Any other
		// message value is treated as an accepted friend request.
		String notificationTitle = "New Follower";
		String notificationMessage = friendName + " has started following you";
		if(friend.containsKey("message")) {
			String message = friend.getString("message");
			if("follow".equals(message)) {
				// Keep the default follower notification.
			} else if("pending".equals(message)) {
                requestStatus = 1;
                notificationMessage = friendName + " has started following you";
            } else {
				requestStatus = 0;
                notificationTitle = "Friend request accepted";
                notificationMessage = friendName + " has accepted your friend request";
            }
		}
		// The row key matches the identity used for the duplicate check above.
		String friendId = friendEmail != null ? friendEmail : helloCode;
		FriendsFollowers followedFriend = FriendsFollowers.get(friendId, language);
		// A new row starts as a follower who is not yet followed back. An existing row is marked
		// as followed, and its follower flag and creation time are left as they were. Coins and
		// rank are reset to 0 in both cases.
		if(followedFriend == null) {
			followedFriend = new FriendsFollowers();
			followedFriend.setFriendId(friendId);
			followedFriend.setName(friendName);
			followedFriend.setCoins(0);
			followedFriend.setRank(0);
			followedFriend.setImage(friendImage);
			followedFriend.setDesignation(designation);
			followedFriend.setCity(city);
			followedFriend.setCountry(country);
			//follower and following depends on server sync
			followedFriend.setIsFollower("true");
			followedFriend.setIsFollowing("false");
			followedFriend.setLanguage(language);
			followedFriend.setHelloCode(helloCode);
			followedFriend.setCreatedAt(System.currentTimeMillis());
			Log.d("Testing2", "GCM friend added is " + followedFriend.toString());
			FriendsFollowers.add(followedFriend);
		} else {
			//Update
			followedFriend.setFriendId(friendId);
			followedFriend.setName(friendName);
			followedFriend.setCoins(0);
			followedFriend.setRank(0);
			followedFriend.setImage(friendImage);
			followedFriend.setDesignation(designation);
			followedFriend.setCity(city);
			followedFriend.setCountry(country);
			//follower and following depends on server sync
			followedFriend.setIsFollowing("true");
			followedFriend.setLanguage(language);
			followedFriend.setHelloCode(helloCode);
			Log.d("Testing2", "GCM friend update is " + followedFriend.toString());
			FriendsFollowers.update(followedFriend);
		}

		refreshFriendList();
		CAChatMessageList chatList = new CAChatMessageList(getApplicationContext());
		// The chat message id doubles as the notification dedup key. For example, two payloads
		// without "id" both use 525, so the second adds no message and posts no notification.
		if(chatList.doesMessageWithIdExists(String.valueOf(id))) {
			// Message already exists, so no notification either.
			return;
		} else {
			// The chat text wraps the notification message in a link to the MyFollowers settings
			// screen.
			String replyManguageUrl = "{URL:android://com.SyleNex.japanese.english/settings/MyFollowers;LINK:" + notificationMessage + "}";
			CAChatMessage chatMessage = new CAChatMessage(replyManguageUrl, String.valueOf(id), "", "regular",
                    "", null, false, System.currentTimeMillis(), false);
            chatMessage.setMsgCategory(messageCategory);
            chatMessage.setCategoryName(categoryName);
            chatMessage.setReplyStatus(replyStatus);
			chatList.add(chatMessage);
		}
		Intent intent = new Intent(this, UserPublicProfile.class);
		intent.putExtra("emailId", friendEmail);
		intent.putExtra("friendName", friendName);
		intent.putExtra("isCalledFromSearch", true);
		intent.putExtra("helloCode", helloCode);
		intent.putExtra("fragmentNumber", 1);
		// The request code is the message id, so FLAG_CANCEL_CURRENT replaces only an earlier
		// pending intent with the same id.
		PendingIntent pendingIntent = TaskStackBuilder.create(this)
				.addParentStack(FriendsFollowActivity.class)
				.addNextIntent(intent).getPendingIntent(id,PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(),"Other");


		// The cached copy is named after friendImage's last path segment under "Friend Images"; with
		// no image the default icon is used.
		String imageName = new File(friendImage).getName();
		String localPath = this.getFilesDir() + "/Friend Images/" + imageName;
		Bitmap imageBitmap = CAUtility.getBitmap(friendImage, localPath);
		mNotifyBuilder.setSmallIcon(R.drawable.ic_notification)
				.setTicker(notificationTitle)
				.setWhen(0)
				.setAutoCancel(true)
				.setContentTitle(notificationTitle)
				.setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
				.setContentIntent(pendingIntent)
				.setLargeIcon(imageBitmap != null ? imageBitmap: BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
				.setContentText(notificationMessage);

		Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_sound);
		mNotifyBuilder.setSound(sound);
		Notification notification = mNotifyBuilder.build();
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android O and later the "Other" channel, which the builder above uses, must exist
		// before notify. Creating an existing channel again is a no-op.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(CAUtility.notificationChannel("Other", "Other", "Hello english helpline"));

		// The tag "friendList" plus the id identifies the notification, so a later notification
		// with the same id replaces this one.
		notificationManager.notify("friendList",id,notification);
	}

}
