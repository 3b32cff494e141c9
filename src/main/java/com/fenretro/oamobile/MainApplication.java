/*
 * Decides at each process start whether push may run, based on a stored privacy-consent flag. When
 * the flag is set it creates the notification channel and starts the push SDK; otherwise it
 * disables every class listed in EMAS_COMPONENTS so the system cannot start them. initEmasPush is
 * also the entry point after consent is given later. It first re-enables those components, then
 * initialises and registers the SDK, then registers each vendor channel whose keys are present in
 * manifest meta-data. The consent flag lives in the app_prefs preferences file, and a string copy
 * can be written to CAPStorage.
 */
package com.fenretro.oamobile;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;

public class MainApplication extends Application {

    private static final String TAG = "EmasInit";
    /**
     * Public ID of the channel built by createNotificationChannelIfNeeded; notifications must use
     * this same ID to get that channel's importance and description.
     */
    public static final String CHANNEL_ID = "emas_default";
    /**
     * Manifest meta-data keys read by registerVendorPush; a missing or blank value skips that
     * vendor's registration instead of failing.
     */
    private static final String META_XIAOMI_APP_ID = "com.fenretro.push.xiaomi_app_id";
    private static final String META_XIAOMI_APP_KEY = "com.fenretro.push.xiaomi_app_key";
    private static final String META_OPPO_APP_KEY = "com.fenretro.push.oppo_app_key";
    private static final String META_OPPO_APP_SECRET = "com.fenretro.push.oppo_app_secret";
    private static final String META_VIVO_APP_ID = "com.vivo.push.app_id";
    private static final String META_VIVO_API_KEY = "com.vivo.push.api_key";
    private static final String META_HONOR_APP_ID = "com.hihonor.push.app_id";

    // 基于隐私授权开关，按需启用/禁用的 EMAS 推送相关组件
    private static final String[] EMAS_COMPONENTS = new String[] {
            "com.alibaba.sdk.android.push.channel.KeepChannelService",
            "com.aliyun.ams.emas.push.AgooInnerService",
            "com.aliyun.ams.emas.push.MsgService",
            "com.aliyun.ams.emas.push.NotificationActivity",
            "com.xiaomi.mipush.sdk.NotificationClickedActivity",
            "com.xiaomi.push.service.XMPushService",
            "com.xiaomi.push.service.XMJobService",
            "com.xiaomi.mipush.sdk.PushMessageHandler",
            "com.xiaomi.mipush.sdk.MessageHandleService",
            "com.xiaomi.push.service.receivers.PingReceiver",
            "com.alibaba.sdk.android.push.MiPushBroadcastReceiver",
            "com.heytap.msp.push.service.CompatibleDataMessageCallbackService",
            "com.heytap.msp.push.service.DataMessageCallbackService",
            "com.vivo.push.sdk.service.CommandClientService",
            "com.alibaba.sdk.android.push.HonorPushMessageService",
            "com.alibaba.sdk.android.push.impl.PushMessageReceiverImpl",
            "org.android.agoo.accs.AgooService",
            "com.taobao.accs.data.MsgDistributeService",
            "com.taobao.accs.ChannelService",
            "com.taobao.accs.ChannelService$KernelService",
            "com.taobao.accs.internal.AccsJobService",
            "com.taobao.accs.EventReceiver",
            "com.taobao.accs.ServiceReceiver",
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // 隐私未授权前不启动 EMAS（不上传设备信息），已授权正常初始化。
        if (isPrivacyAccepted(this)) {
            // The channel is created before the SDK starts, so it already exists by the time
            // registration is issued.
            createNotificationChannelIfNeeded(this);
            initEmasPush(this);
        } else {
            // Component states persist across restarts, so without consent they are disabled on
            // every start; this keeps the system from launching push services or receivers before
            // the user agrees.
            disableEmasComponents(this);
        }
    }

    /**
     * Sets every class in EMAS_COMPONENTS to enabled; DONT_KILL_APP keeps the running process
     * alive while the states change.
     */
    private static void enableEmasComponents(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        for (String cls : EMAS_COMPONENTS) {
            try {
                pm.setComponentEnabledSetting(new ComponentName(pkg, cls),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                // A failure on one class is logged and the loop goes on, so one bad entry does not
                // leave the remaining components in their old state.
                Log.w(TAG, "enableEmasComponent failed: " + cls);
            }
        }
    }

    /**
     * Mirror of enableEmasComponents: the disabled state is stored by the package manager and
     * holds until enableEmasComponents runs again.
     */
    static void disableEmasComponents(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        for (String cls : EMAS_COMPONENTS) {
            try {
                pm.setComponentEnabledSetting(new ComponentName(pkg, cls),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Log.w(TAG, "disableEmasComponent failed: " + cls);
            }
        }
    }

    /**
     * Initialize Alibaba EMAS Push, e.g. at startup or after the user accepts the privacy policy.
     */
    public static void initEmasPush(Context context) {
        // 组件可能在隐私协议确认前被禁用，初始化前恢复启用
        enableEmasComponents(context);
        // Must run before getCloudPushService and register; the application context is passed so
        // the SDK does not keep a reference to a calling activity.
        PushServiceFactory.init(context.getApplicationContext());
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setLogLevel(1);

        // Registration completes asynchronously and its result only reaches the log; onSuccess
        // reads the device ID from the service again rather than from the response string.
        pushService.register(context.getApplicationContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "EMAS register success, deviceId=" + PushServiceFactory.getCloudPushService().getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "EMAS register failed: " + errorCode + " - " + errorMessage);
            }
        });

        // Vendor channels are registered after the main register call has been issued, each one
        // only if its own meta-data keys are present.
        registerVendorPush(context.getApplicationContext());
    }

    /**
     * Checks each vendor on its own, so a missing key skips only that vendor and the others still
     * register.
     */
    private static void registerVendorPush(Context context) {
        String xiaomiAppId = getMetaDataString(context, META_XIAOMI_APP_ID);
        String xiaomiAppKey = getMetaDataString(context, META_XIAOMI_APP_KEY);
        if (hasText(xiaomiAppId) && hasText(xiaomiAppKey)) {
            MiPushRegister.register(context, xiaomiAppId, xiaomiAppKey);
        } else {
            Log.i(TAG, "Skip Xiaomi push register: missing app id or app key");
        }

        String oppoAppKey = getMetaDataString(context, META_OPPO_APP_KEY);
        String oppoAppSecret = getMetaDataString(context, META_OPPO_APP_SECRET);
        if (hasText(oppoAppKey) && hasText(oppoAppSecret)) {
            OppoRegister.register(context, oppoAppKey, oppoAppSecret);
        } else {
            Log.i(TAG, "Skip OPPO push register: missing app key or app secret");
        }

        String vivoAppId = getMetaDataString(context, META_VIVO_APP_ID);
        String vivoApiKey = getMetaDataString(context, META_VIVO_API_KEY);
        if (hasText(vivoAppId) && hasText(vivoApiKey)) {
            // The vivo ID and key are only tested for presence; this register call takes just the
            // context.
            VivoRegister.register(context);
        } else {
            Log.i(TAG, "Skip vivo push register: missing app id or api key");
        }

        String honorAppId = getMetaDataString(context, META_HONOR_APP_ID);
        if (hasText(honorAppId)) {
            HonorRegister.register((Application) context.getApplicationContext());
        } else {
            Log.i(TAG, "Skip HONOR push register: missing app id");
        }
    }

    /**
     * Returns the trimmed meta-data value as a string, or "" when there is no bundle, no such key,
     * or the lookup throws, so callers only need hasText to detect absence; String.valueOf covers
     * numeric manifest values, e.g. 12345 comes back as "12345".
     */
    private static String getMetaDataString(Context context, String name) {
        try {
            // The whole bundle is fetched again for each key, seven times per registerVendorPush
            // call.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return "";
            }
            Object value = appInfo.metaData.get(name);
            return value == null ? "" : String.valueOf(value).trim();
        } catch (Exception e) {
            Log.w(TAG, "read meta-data failed: " + name, e);
            return "";
        }
    }

    /**
     * False for null, empty and whitespace-only strings.
     */
    private static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    // ── 隐私授权持久化（SharedPreferences）────────────────────────────────────

    static final String PREFS_NAME = "app_prefs";
    static final String KEY_PRIVACY = "privacyAccepted";

    /** 用户是否已同意隐私政策（未授权前不初始化 EMAS）。 */
    public static boolean isPrivacyAccepted(Context context) {
        // A missing key reads as false, so a fresh install or cleared data counts as not yet
        // consented.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_PRIVACY, false);
    }

    /** 记录用户已同意隐私政策。 */
    public static void markPrivacyAccepted(Context context) {
        // apply writes to disk asynchronously, but the in-memory preferences hold true at once, so
        // an isPrivacyAccepted call right after returns true.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_PRIVACY, true).apply();
    }

    /**
     * 同步隐私授权到 Capacitor Preferences 原生存储（CAPStorage）。
     */
    public static void markPrivacyAcceptedForCapacitor(Context context) {
        // Stores the flag as the string "1" under the same key, but in the separate CAPStorage
        // file.
        context.getSharedPreferences("CAPStorage", Context.MODE_PRIVATE)
                .edit().putString(KEY_PRIVACY, "1").apply();
    }

    /**
     * Builds a high-importance channel under CHANNEL_ID; the system keeps one channel per ID, so
     * calling this on every start does not add duplicates.
     */
    public static void createNotificationChannelIfNeeded(Context context) {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "OA 消息通知",
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("审批提醒、待办提醒、财务提醒、日程邀请等 OA 系统通知");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If getSystemService returns null, no channel is created and nothing is thrown.
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }
    }
}
