/*
 * Holds the one BaseConfig instance that the SDK manager and the settings page both read.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.model;

public class SingleBaseConfig {
    private static final BaseConfig BASE_CONFIG = new BaseConfig();

    public static BaseConfig getBaseConfig() {
        return BASE_CONFIG;
    }
}
