/*
 * Posts one status-bar notification per instance, run as a Runnable on a Handler's thread, and
 * plays a short bundled sound with it. The constructor counts each instance in the shared static
 * messageCount; run() and kill() each take one off it. Once bKill is true and the count reaches
 * zero, whichever of them ends the handler's Looper. kill() also sets bCancel and drops any
 * pending posting, so a run that still happens skips the notification.
 */
package air.com.fgl.charstudio.christmassweeper2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.badlogic.gdx.Gdx;

public class DisplayNotification implements Runnable {

    /**
     * Set only by kill(); while true, makeNotification builds and posts nothing, but still reaches
     * the interrupt at its end.
     */
    public boolean bCancel = false;

    private Handler handler;

    NotificationManager mNotificationManager;
    public int notificationId;

    private String title;
    private String message;
    Context mContext;

    /**
     * Shared across all instances: each construction adds one and each run() or kill() takes one
     * away.
     */
    public static int messageCount = 0;
    /**
     * When true, the run() or kill() that brings messageCount to zero or below quits the handler's
     * Looper.
     */
    public static boolean bKill = false;

    //Constructor
    public DisplayNotification(int notificationId, String title, String message, Context context, Handler handler) {

        this.handler = handler;
        this.title = title;
        this.message = message;
        this.mContext = context;
        this.notificationId = notificationId;

        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // For example, three instances constructed and two run leave a count of 1, so the Looper
        // stays alive.
        messageCount++;
    }

    public void run() {

        makeNotification(mContext);
        messageCount--;
        System.out.println("DisplayNotification messageCount: "+messageCount);
        if (DisplayNotification.bKill == true && DisplayNotification.messageCount <= 0) {
            System.out.println("Killing Runnable DisplayNotification.");
            // quitSafely lets messages already due finish first; anything posted to this handler
            // afterwards is dropped.
            handler.getLooper().quitSafely();
        }
    }

    public void kill() {

        bCancel = true;

        messageCount--;
        // Removes this runnable from the handler's queue so a cancelled notification is not
        // delivered later.
        handler.removeCallbacks(this);
        if (DisplayNotification.bKill == true && DisplayNotification.messageCount <= 0) {
            handler.getLooper().quitSafely();
        }
    }

    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    private void createChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Christmas Crush Channel";
            String description = "Christmas Crush Notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This id must equal the one passed to setChannelId below, or the notification is not
            // tied to this channel on API 26+.
            NotificationChannel mChannel = new NotificationChannel("christmas_crush_fgl_obg", name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = AndroidLauncher.gameActivity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private void makeNotification(Context context) {

        if (bCancel == false) {
            Gdx.app.log("event", "makeNotifiction called context: " + context.toString() );

            createChannel();

            Intent notificationIntent = new Intent(context, AndroidLauncher.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Using notificationId as the request code keeps the pending intents of different ids
            // apart; the mutability flag is required from API 31.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    notificationId, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            Notification notification;
            // API 16+ uses build(); older versions fall back to getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(context).setContentTitle(title)
                        .setContentText(message).setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(AndroidLauncher.gameActivity.getResources(),
                                R.mipmap.ic_launcher))
                        .setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    builder.setChannelId("christmas_crush_fgl_obg");

                notification = builder.build();
            }
            else {
                Notification.Builder builder = new Notification.Builder(context).setContentTitle(title)
                        .setContentText(message).setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(AndroidLauncher.gameActivity.getResources(),
                                R.mipmap.ic_launcher))
                        .setAutoCancel(true);

                notification = builder.getNotification();
            }
            try {
                // Any failure while loading or playing the sound is caught, so the notification is
                // still posted.
                Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + AndroidLauncher.gameActivity.getPackageName() + "/raw/buy");
                Ringtone ringtone = RingtoneManager.getRingtone(AndroidLauncher.gameActivity.getContext(), alarmSound);
                ringtone.play();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            Gdx.app.log("event", "Notify called");
            // Posting again with the same id replaces the earlier notification; setAutoCancel
            // removes it once tapped.
            mNotificationManager.notify(notificationId, notification);

        }
        try {
            // Sets the interrupt flag of the calling thread whether or not the notification was
            // cancelled.
            Thread.currentThread().interrupt();
        }
        catch(Exception e) {
            System.out.println("Event Exception: "+e.toString());
        }
    }
}
