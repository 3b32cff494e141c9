/*
 * Capacitor plugin "FeishuLogin" that obtains an authorisation code through the Lark SSO SDK.
 * login stores its call in loginCall and starts SSO verification with challenge mode on. The SDK
 * callback then resolves that call with success and code, or rejects it. While loginCall is set,
 * new intents, resume events and activity results are handed to LarkSSO.parseIntent, so the SDK
 * can read the SSO reply whichever way it comes back to the activity.
 */
package com.fenretro.oamobile;

import android.Manifest;
import android.content.Intent;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.ss.android.larksso.CallBackData;
import com.ss.android.larksso.IGetDataCallback;
import com.ss.android.larksso.LarkSSO;

/**
 * 飞书登录插件
 * 使用飞书 SSO SDK 实现授权码获取
 */
@CapacitorPlugin(
    name = "FeishuLogin",
    permissions = {
        @Permission(
            alias = "internet",
            strings = { Manifest.permission.INTERNET }
        )
    }
)
public class FeishuLoginPlugin extends Plugin {
    
    private static final String TAG = "FeishuLoginPlugin";
    // Set by login and read by the lifecycle hooks. While it is null, those hooks skip SSO
    // parsing.
    private PluginCall loginCall = null;
    
    @Override
    public void handleOnNewIntent(Intent intent) {
        super.handleOnNewIntent(intent);
        Log.d(TAG, "handleOnNewIntent: " + intent.toString());
        // 处理 SSO 回调 Intent
        if (loginCall != null) {
            // Passes the newly delivered intent to the SDK, which checks it for an SSO reply.
            LarkSSO.inst().parseIntent(getActivity(), intent);
        }
    }
    
    @Override
    public void handleOnResume() {
        super.handleOnResume();
        Log.d(TAG, "handleOnResume");
        // 在 onResume 时检查是否有 SSO 回调
        if (loginCall != null) {
            // On resume the activity's current intent is parsed, which covers a reply delivered as
            // that intent rather than through onNewIntent.
            LarkSSO.inst().parseIntent(getActivity(), getActivity().getIntent());
        }
    }
    
    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "handleOnActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // 处理 SSO 回调结果
        if (loginCall != null && data != null) {
            // Only non-null result data is parsed, so a result that carries no intent is ignored.
            LarkSSO.inst().parseIntent(getActivity(), data);
        }
    }
    
    /**
     * 发起飞书登录
     * @param call PluginCall，包含 appId 参数
     */
    @PluginMethod
    public void login(PluginCall call) {
        String appId = call.getString("appId");
        // A missing or empty appId rejects at once and leaves loginCall as it was.
        if (appId == null || appId.isEmpty()) {
            call.reject("appId 不能为空");
            return;
        }
        
        // Stored before SSO starts, so the lifecycle hooks begin parsing intents for this attempt.
        loginCall = call;
        
        try {
            Log.d(TAG, "启动飞书 SSO 登录，appId=" + appId);
            
            // 构建 SSO 配置，使用 Builder 模式
            LarkSSO.Builder builder = new LarkSSO.Builder()
                    .setContext(getActivity())
                    .setAppId(appId)
                    .setServer("Feishu")
                    .setChallengeMode(true);
            
            // 启动 SSO 验证
            LarkSSO.inst().startSSOVerify(
                builder,
                new IGetDataCallback() {
                    // A success callback with null data or a null code rejects the call instead of
                    // resolving it.
                    @Override
                    public void onSuccess(CallBackData data) {
                        Log.d(TAG, "授权成功");
                        
                        if (data != null && data.code != null) {
                            JSObject result = new JSObject();
                            result.put("success", true);
                            result.put("code", data.code);
                            
                            Log.d(TAG, "授权码: " + data.code);
                            
                            // 执行回调
                            if (call != null) {
                                // Each callback settles the call that started it, so a late
                                // answer to an earlier login never reaches a newer one.
                                call.resolve(result);
                            }
                        } else {
                            Log.e(TAG, "授权成功但 code 为空");
                            if (call != null) {
                                call.reject("授权码为空");
                            }
                        }
                    }
                    
                    // When data.code is present it becomes the error text, giving 授权失败: followed
                    // by that code. Without it the message reads 授权失败: 授权失败.
                    @Override
                    public void onError(CallBackData data) {
                        String errorMsg = "授权失败";
                        String errorCode = "";
                        
                        if (data != null) {
                            if (data.code != null) {
                                errorCode = data.code;
                                errorMsg = data.code; // 使用 code 作为错误信息
                            }
                        }
                        
                        Log.e(TAG, "授权失败 - 错误码: " + errorCode + ", 错误信息: " + errorMsg);
                        Log.e(TAG, "CallBackData 详情: " + (data != null ? data.toString() : "null"));
                        
                        if (call != null) {
                            call.reject("授权失败: " + errorMsg);
                        }
                    }
                }
            );
            
            Log.d(TAG, "startSSOVerify 已调用");
        } catch (Exception e) {
            Log.e(TAG, "启动飞书登录异常", e);
            call.reject("启动飞书登录失败: " + e.getMessage());
        }
    }
}
