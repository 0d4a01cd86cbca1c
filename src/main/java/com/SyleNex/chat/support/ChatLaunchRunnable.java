/*
 * Runs on the UI thread after ChatStoreRunnable finishes, copies the optional isCallFromApp extra
 * onto the launcher, and schedules the chat screen after the launcher's screenTime.
 */
package com.SyleNex.chat.support;

public class ChatLaunchRunnable implements Runnable{

        public final ChatStoreRunnable store;

        public ChatLaunchRunnable(ChatStoreRunnable store){
            this.store = store;
        }
        @Override
        public void run() {
            // When the extra is absent, the launcher keeps its current value.
            store.launcher.isCallFromApp = store.extras.getString("isCallFromApp", store.launcher.isCallFromApp);
            // Launch the chat screen after the launcher's screen time.
            store.launcher.postLaunchActivity(CAChatWithSupport.class, true, store.launcher.screenTime,
                                                -1, -1, store.launcher.getIntent().getExtras());
        }
    }
