/*
 * A registered user: the database id, the name, and the face feature bytes that each frame's
 * feature is compared against during recognition.
 */
package com.example.datalibrary.model;

/**
 * 注册的用户
 */
public class User {
    private int id;
    private String userName;
    /**
     * Read from the BLOB column and passed as-is to featureCompare.
     */
    private byte[] feature;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public byte[] getFeature() {
        return feature;
    }

    public void setFeature(byte[] feature) {
        this.feature = feature;
    }
}
