/*
 * Gates entry to the app on privacy consent. If the stored flag is already set it goes straight to
 * MainActivity. Otherwise it shows a non-cancelable dialog with the policy text and a tappable
 * policy link. Accepting stores the flag in both preference files, creates the notification
 * channel, starts push through MainApplication and opens MainActivity. Refusing leads to a
 * confirmation dialog that either exits without storing anything or shows the consent dialog
 * again.
 */
package com.fenretro.oamobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 隐私政策 / 设备信息采集知情同意弹窗。
 * 用户必须明确点击"同意"后应用才继续初始化 EMAS 推送并跳转主界面。
 */
public class PrivacyConsentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainApplication.isPrivacyAccepted(this)) {
            proceedToMain();
            // The return keeps the dialog from being built for an activity that is already
            // finishing.
            return;
        }
        showConsentDialog();
    }

    private void showConsentDialog() {
        String appName = getString(R.string.app_name);
        String privacyUrl = getString(R.string.privacy_policy_url);
        // The policy URL is the last thing appended, so lastIndexOf in buildClickableText lands on
        // this occurrence.
        String content = "欢迎使用" + appName + "。在您开始使用前，请仔细阅读以下说明，了解我们如何收集和使用您的个人信息。\n\n"
                + "我们收集的信息及用途：\n"
                + "• 手机号：用于账号注册、身份验证与登录。\n"
                + "• 位置信息：用于考勤打卡定位服务。\n"
                + "• 通知权限：用于发送审批提醒、打卡提醒、日程提醒等消息。\n"
                + "• 设备推送标识（DeviceId）及设备信息：由阿里云 EMAS 移动推送 SDK 采集，包括 Android ID / OAID、设备 MAC 地址、IMEI（仅 Android 10 以下）、已安装应用列表、设备品牌/型号/系统版本、网络类型与 IP 地址，用于生成唯一推送标识、绑定推送通道及设备安全检测；退出登录时自动解除绑定。\n"
                + "• 设备传感器列表：由阿里云 EMAS 移动推送 SDK 在生成设备唯一标识时读取，仅用于设备识别，不采集任何传感器的测量数据。\n"
                + "• 开机自启动：在您同意本政策后，应用可能在设备开机时自动启动，用于恢复推送服务连接。\n"
                + "• 后台关联启动：阿里云 EMAS SDK 会在后台维持推送通道进程，用于实时接收服务端下发的通知消息。\n"
                + "• 厂商辅助推送通道：Android 版集成小米、OPPO、vivo 和荣耀推送 SDK，用于在应用未运行时接收通知。\n"
                + "• 录音权限：用于语音输入功能（使用时申请）。\n"
                + "• 相册 / 相机权限：用于上传图片、拍照或扫码（使用时申请）。\n\n"
                + "我们承诺未经您同意不会向第三方出售您的个人信息。\n"
                + "完整说明请查看《" + appName + "隐私政策》：\n"
                + privacyUrl;

        // The ScrollView lets the long message scroll inside the dialog.
        ScrollView scrollView = new ScrollView(this);
        TextView textView = new TextView(this);
        textView.setText(buildClickableText(content));
        // Padding and line spacing are in pixels; the text size is in sp.
        textView.setPadding(48, 32, 48, 32);
        textView.setTextSize(14);
        textView.setLineSpacing(4, 1.0f);
        // Without LinkMovementMethod the ClickableSpan on the URL would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView.addView(textView);

        // setCancelable(false) stops back or an outside tap from dismissing the dialog, so the
        // user must press one of the two buttons.
        new AlertDialog.Builder(this)
                .setTitle("用户隐私政策")
                .setView(scrollView)
                .setPositiveButton("同意", (dialog, which) -> onUserAccepted())
                .setNegativeButton("拒绝", (dialog, which) -> showRejectConfirmDialog())
                .setCancelable(false)
                .show();
    }

    /**
     * Exiting finishes without writing the consent flag, so the next launch asks again; the back
     * button rebuilds the consent dialog from scratch.
     */
    private void showRejectConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("拒绝隐私政策将无法使用" + getString(R.string.app_name) + "的相关功能。\n确认要退出应用吗？")
                .setPositiveButton("退出应用", (dialog, which) -> finish())
                .setNegativeButton("返回", (dialog, which) -> showConsentDialog())
                .setCancelable(false)
                .show();
    }

    /**
     * Both flags are written before initEmasPush runs, and initEmasPush re-enables the components
     * that MainApplication.onCreate disabled during this process start.
     */
    private void onUserAccepted() {
        MainApplication.markPrivacyAccepted(this);
        MainApplication.markPrivacyAcceptedForCapacitor(this);
        MainApplication.createNotificationChannelIfNeeded(this);
        MainApplication.initEmasPush(this);
        proceedToMain();
    }

    private void proceedToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this activity, so back from MainActivity does not return to the
        // consent screen.
        finish();
    }

    /**
     * Makes only the last occurrence of the policy URL clickable, opening it with ACTION_VIEW; if
     * the URL is not found, the text comes back with no span.
     */
    private SpannableString buildClickableText(String content) {
        String privacyUrl = getString(R.string.privacy_policy_url);
        SpannableString spannable = new SpannableString(content);
        int urlStart = content.lastIndexOf(privacyUrl);
        if (urlStart >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
                }
            }, urlStart, urlStart + privacyUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
