/*
 * Registers the app's notification channels with the system, one per ChannelType constant, so
 * notifications can later be posted to those ids. Each constant carries its channel id, string
 * resources for its name and description, and whether it is created at low or default importance.
 * createChannels resolves those resources with the given Context and must run before any
 * notification targets one of these channel ids.
 */
package app.data.remote;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import ua.midalor.android.R;

public class NotificationChannels {
    /**
     * Adding a constant adds a channel, since createChannels iterates over values().
     */
    public enum ChannelType {
        GENERAL("ua.midalor.android.general_channel", R.string.channel_general_name, R.string.channel_general_description, false),
        SERVICE("ua.midalor.android.service_channel", R.string.channel_service_name, R.string.channel_service_description, true);

        private String channelId;
        private int titleRes;
        private int descriptionRes;
        private boolean lowImportance;

        ChannelType(String channelId, int titleRes, int descriptionRes, boolean lowImportance) {
            this.channelId = channelId;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.lowImportance = lowImportance;
        }

        public int getDescriptionRes() {
            return descriptionRes;
        }

        public String getChannelId() {
            return channelId;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public boolean isLowImportance() {
            return lowImportance;
        }
    }

    private static void createChannel(Context context, ChannelType channelType) {
        CharSequence name = context.getString(channelType.getTitleRes());
        String description = context.getString(channelType.getDescriptionRes());
        // SERVICE maps to IMPORTANCE_LOW and GENERAL to IMPORTANCE_DEFAULT.
        int importance = channelType.isLowImportance() ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel = new NotificationChannel(channelType.getChannelId(), name, importance);
        channel.setDescription(description);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    public static void createChannels(Context context){
        // NotificationChannel and createNotificationChannel exist only from API 26, so on older
        // devices no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelType[] channelTypes = ChannelType.values();
            for (ChannelType channelType : channelTypes){
                createChannel(context, channelType);
            }
        }
    }
}
