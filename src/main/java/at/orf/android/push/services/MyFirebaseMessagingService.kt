package at.orf.android.push.services

import at.orf.android.push.repositories.PushRepository
import at.orf.android.push.repositories.TokenIdentifierRepository
import at.orf.android.push.util.NotificationHelper

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val tokenIdentifierRepository by inject<TokenIdentifierRepository>()
    private val pushRepository by inject<PushRepository>()

    /**
     * Called when a message is received from Firebase Cloud Messaging.
     * Messages with a notification payload are shown as a local notification.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("From: %s", remoteMessage.from)
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Timber.d("Message data payload: %s", remoteMessage.data)
            handleNow()
        }
        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Timber.d("Message Notification Body: %s", remoteMessage.notification?.body)
            // Category and url are read from the data map even when it is empty; they are then
            // null.
            val category = remoteMessage.data["category"]
            // A missing or empty category falls back to "General".
            val safeCategory: String = if (category.isNullOrEmpty()) "General" else category
            val url: String? = remoteMessage.data["url"]
            Timber.d("Message Notification Category: %s", safeCategory)
            // Send push to notification manager.
            val notificationHelper = NotificationHelper(this)
            // Every notification is shown with the same id 2.
            notificationHelper.showNotification(
                2,
                notificationHelper.buildNotification(
                    remoteMessage.notification?.title,
                    remoteMessage.notification?.body,
                    safeCategory,
                    url
                )
            )
        }
    }

    private fun handleNow() {
        Timber.d("Short lived task is done.")
    }


    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
        Timber.d("Refreshed token: $token")
    }

    /**
     * Persist token to the server, if an identifier is stored use update token.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        // Check if a token identifier has been stored to shared preferences.
        // If stored, then attempt to update the push token.
        if (tokenIdentifierRepository.storeHasData()) {
            // GlobalScope is not tied to the service lifetime, so onNewToken returns before the
            // network call ends. Failures are only logged and never retried.
            GlobalScope.launch {
                try {
                    pushRepository.updateToken(token)
                    Timber.d("Token updated")
                } catch (exception: Exception) {
                    Timber.d("Update Token failed: " + exception.localizedMessage)
                }
            }
            // Otherwise attempt to register the push token.
        } else {
            GlobalScope.launch {
                try {
                    pushRepository.registerToken(token)
                } catch (exception: Exception) {
                    Timber.d("Token Identifier failed: " + exception.localizedMessage)
                }
            }
        }
    }

    private fun sendNotification(messageBody: String) {
    }
}
