/*
 * Stores objects as JSON strings in the default MMKV instance using Gson, and reads them back.
 * MMKV.initialize must have run before any call.
 */
package com.fenvilin.print.storage;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

/**
 * 键值存储，对象以 JSON 保存
 */
public class MmkvHelper {
    private static final MmkvHelper INSTANCE = new MmkvHelper();
    private final Gson gson = new Gson();

    public static MmkvHelper getInstance() {
        return INSTANCE;
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return getObject(key, clazz, null);
    }

    public <T> T getObject(String key, Class<T> clazz, T defaultValue) {
        String json = MMKV.defaultMMKV().decodeString(key);
        // A missing key returns the default value, which is null in the two-argument form.
        // Otherwise the stored JSON is parsed into the given class.
        return json == null ? defaultValue : gson.fromJson(json, clazz);
    }

    public void putObject(String key, Object value) {
        MMKV.defaultMMKV().encode(key, gson.toJson(value));
    }
}
