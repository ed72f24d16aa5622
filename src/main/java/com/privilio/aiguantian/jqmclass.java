/*
 * Builds a machine code from a one-letter source tag, a 32-hex-digit prefix of a SHA-256 of a
 * device identifier, and a 16-hex-digit prefix of a salted SHA-256 of manufacturer and model.
 * getjqm calls getDeviceHash first, and through getUniqueIdentifier that call sets the static
 * jqmtype: 0 when the Android ID passes isValidAndroidId, otherwise 1 with a random UUID kept in
 * SharedPreferences. The tag is read from jqmtype only afterwards, so this call order matters. A
 * null from either hash makes getjqm return null.
 */
package com.privilio.aiguantian;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

class jqmclass {
    /**
     * Set as a side effect of getUniqueIdentifier; getjqm maps 0 to "a", 1 to "u" and any other
     * value to "e".
     */
    private static int jqmtype=0;
    private static final String TAG = "jqmclass";
    private static final String PREF_UNIQUE_ID  = "unique_id";
    private static final String PREF_DEVICE_ID = "device_id_prefs";


    /**
     * 获取授权码
     * @param context 上下文
     * @return 机器码
     */
    public static String getjqm(Context context) {
        // Must run before jqmtype is read below, since this call is what sets jqmtype.
        String deviceHash = getDeviceHash(context);
        String deviceClass = getAnonymizedDeviceClass(); // 获取脱敏后的设备分类
        if (deviceHash == null || deviceClass == null) {
            return null;
        }
        // With both hashes present the code is 1 + 32 + 16 = 49 characters, e.g. "a" followed by
        // 48 hex digits.
        String jqmtypestr = (jqmtype==0)?("a"):((jqmtype==1)?("u"):("e"));

        // 组合成最终机器码：类型+设备哈希+设备分类
        String jqm = jqmtypestr+deviceHash + deviceClass ;
        Log.d(TAG,deviceHash);
        Log.d(TAG,deviceClass);
        Log.d(TAG,jqm);
        return jqm;
    }


    /**
     * 获取设备唯一哈希（带详细日志）
     */
    public static String getDeviceHash(Context context) {
        String rawId = getUniqueIdentifier(context);
        Log.d(TAG, rawId); // 记录原始标识符

        // 计算SHA-256哈希
        String hash = calculateSHA256(rawId);
        return hash;
    }

    /**
     * 获取唯一标识符（带优先级）
     */
    private static String getUniqueIdentifier(Context context) {
        // 优先级1：尝试获取有效的Android ID
        String androidId = getAndroidId(context);
        // The ANDROID_ID_ and UUID_ prefixes keep the two sources from hashing the same text.
        if (isValidAndroidId(androidId)) {
            jqmtype=0;
            return "ANDROID_ID_" + androidId;
        }
        jqmtype=1;
        // 优先级2：获取或创建持久化UUID
        return getOrCreatePersistentUUID(context);
    }

    // region 核心辅助方法
    private static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
        } catch (Exception e) {
            Log.e(TAG, "获取Android ID失败", e);
            return null;
        }
    }

    /**
     * Rejects null, empty, one fixed value and all-zero strings such as "0000"; any rejected ID
     * falls back to the stored UUID.
     */
    private static boolean isValidAndroidId(String androidId) {
        return androidId != null
                && !androidId.isEmpty()
                && !androidId.equals("9774d56d682e549c")
                && !androidId.matches("0+");
    }

    private static String getOrCreatePersistentUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_DEVICE_ID, Context.MODE_PRIVATE);
        String storedId = prefs.getString(PREF_UNIQUE_ID, null);

        // The first call creates and stores the UUID with apply, which writes asynchronously;
        // later calls read it back, so the code stays the same across launches while the app's
        // preferences remain.
        if (storedId == null) {
            storedId = "UUID_" + UUID.randomUUID().toString();
            prefs.edit().putString(PREF_UNIQUE_ID, storedId).apply();
        }
        return storedId;
    }

    /**
     * 计算字符串的SHA-256哈希值，并返回前16字节的16进制表示
     *
     * @param input 要哈希的原始字符串
     * @return SHA-256哈希值前16字节的16进制字符串表示，若输入无效则返回错误标识
     */
    private static String calculateSHA256(String input) {
        // 检查输入是否为空
        if (input == null || input.isEmpty()) {
            return "invalid_input";
        }

        try {
            // 获取SHA-256哈希算法实例
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // 计算输入字符串的哈希值
            byte[] hashBytes = digest.digest(input.getBytes());

            StringBuilder hexString = new StringBuilder();
            // Keeps the first 16 of the 32 digest bytes; %02x gives two lowercase hex digits per
            // byte, e.g. -1 becomes "ff", for 32 characters in all.
            for (int i = 0; i < 16; i++) {
                // 将每个字节转换为两位十六进制数
                String hex = String.format("%02x", hashBytes[i]);
                hexString.append(hex);
            }

            // 返回哈希值的十六进制字符串表示
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // 记录错误如果SHA-256算法不可用
            Log.e(TAG, "SHA-256算法不可用", e);
            return null;
        }
    }
    // endregion

    /**
     * 获取设备基本信息
     * @return 设备信息字符串
     */
    public static String getBasicDeviceInfo() {
        // Readable form of the text that getAnonymizedDeviceClass hashes.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 安全机制：
     * 脱敏对敏感信息使用Salt哈希
     */
    public static String getAnonymizedDeviceClass() {
        // 获取厂商和型号信息
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        Log.d("Vip", model);
        // 使用Salt对厂商和型号信息进行哈希
        return hashWithSalt(model);
    }

    /**
     * 使用Salt对输入字符串进行哈希
     */
    private static String hashWithSalt(String input) {
        try {
            // 固定Salt值
            String salt = "SALT_PLACEHOLDER";
            // 将Salt添加到原始字符串后面时进行哈希
            String saltedString = input + salt;

            // 使用SHA-256算法进行哈希
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(saltedString.getBytes());

            // 将哈希值前8字节转换为16进制字符串
            StringBuilder hexString = new StringBuilder();
            // The first 8 bytes give 16 hex characters; any exception returns null, which makes
            // getjqm return null.
            for (int i = 0; i < 8; i++) {
                String hex = String.format("%02x", hashBytes[i]);
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception e) {
            // 发生异常时返回null
            return null;
        }
    }

}
