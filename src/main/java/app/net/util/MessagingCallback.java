/*
 * Receives a TopicSyncManager as its success result and starts its sync only while the held
 * FirebaseMessaging reports auto-init enabled.
 */
package app.net.util;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.OnSuccessListener;

public final class MessagingCallback implements OnSuccessListener<Object> {
    public final FirebaseMessaging messaging;

    @Override
    public final void onSuccess(Object result) {
        // Any other result type fails this cast.
        TopicSyncManager manager = (TopicSyncManager) result;
        if (messaging.autoInit.isEnabled()) {
            manager.startSyncIfNecessary();
        }

    }

	public MessagingCallback(FirebaseMessaging messaging) {
    	super();

    	this.messaging = messaging;

    }
}
