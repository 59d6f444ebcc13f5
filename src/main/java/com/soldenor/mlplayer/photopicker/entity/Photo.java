/*
 * Describes one image by id, path, optional thumbnail URL and the such flag, and carries it
 * through JSON strings and Parcels. Equality and hashing use the id alone, so two Photos with the
 * same id but different paths are equal.
 */
package com.soldenor.mlplayer.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一张图片：本地路径或网络地址，可带缩略图地址
 */
public class Photo implements Parcelable {

    private int id;
    private String path;
    private String thumbUrl;
    /** 原图：使用时不再压缩 */
    private boolean such;

    public Photo(int id, String path, String thumbUrl, boolean such) {
        this.id = id;
        this.path = path;
        this.thumbUrl = thumbUrl;
        this.such = such;
    }

    public Photo(int id, String path, boolean such) {
        this(id, path, null, such);
    }

    public Photo(int id, String path) {
        this(id, path, null, false);
    }

    public String getPath() {
        return path;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isSuch() {
        return such;
    }

    /**
     * org.json's put drops a key whose value is null, so a null thumbUrl or path is left out; the
     * method returns null only if building the JSON fails.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("path", path);
            json.put("thumbUrl", thumbUrl);
            json.put("such", such);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return 不是toJson()生成的字符串时返回null
     */
    public static Photo getPhotoFromJson(String json) {
        // Rejects plain paths and other non-object text before parsing; malformed objects still
        // return null through JSONException.
        if (json == null || !json.trim().startsWith("{")) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A missing path reads back as "" through optString, while a missing thumbUrl stays
            // null because of the has check; a missing id or such defaults to 0 or false.
            return new Photo(obj.optInt("id"), obj.optString("path"),
                    obj.has("thumbUrl") ? obj.optString("thumbUrl") : null, obj.optBoolean("such"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, path, thumbUrl, such must match the read order in createFromParcel;
        // such is stored as one byte, 1 or 0.
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(thumbUrl);
        dest.writeByte((byte) (such ? 1 : 0));
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in.readInt(), in.readString(), in.readString(), in.readByte() != 0);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
