package com.soldenor.mlplayer.hudong;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.business.TMyTrainItem;

import org.jivesoftware.smackx.muc.RoomInfo;

/**
 * Parcelable holder for a chat room. It carries the fields read from a Smack RoomInfo plus the
 * room name, flag, ID, password and icon URL. Each constructor fills only the fields its source
 * provides and leaves the rest at their defaults.
 */
public class RoomInfoWrap implements Parcelable {

    private String room;
    private boolean membersOnly;
    private boolean moderated;
    private boolean nonanonymous;
    private boolean passwordProtected;
    private boolean persistent;
    private String subject = "";
    private String description = "";

    /**
     * -1 means the count is unknown. Only the TGroupInfoItem and RoomInfo constructors replace it.
     */
    private int occupantsCount = -1;

    // 在RoomInfo基础上扩展的信息
    private String roomName; /* 房间名称 */
    private int flag; /* 房间标志 */
    private String roomID; /* 房间ID */
    private String password; /* 房间密码 */
    private String iconUrl; /* 房间icon url */

    public RoomInfoWrap() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Note that description
     * comes before subject and occupantsCount before persistent. Any change to one method needs
     * the same change in the other, or every later field is read from the wrong slot.
     */
    public RoomInfoWrap(Parcel parcel) {
        room = parcel.readString();
        // Booleans travel as ints (1 or 0), so any nonzero value reads back as true.
        membersOnly = parcel.readInt() != 0;
        moderated = parcel.readInt() != 0;
        nonanonymous = parcel.readInt() != 0;
        passwordProtected = parcel.readInt() != 0;
        description = parcel.readString();
        subject = parcel.readString();
        occupantsCount = parcel.readInt();
        persistent = parcel.readInt() != 0;
        roomName = parcel.readString();
        flag = parcel.readInt();
        roomID = parcel.readString();
        password = parcel.readString();
        iconUrl = parcel.readString();
    }

    /**
     * The boolean room options stay false and subject stays "" here, because this source does not
     * supply them.
     */
    public RoomInfoWrap(TGroupInfoItem obj) {
        room = obj.GetJID();
        roomID = obj.GetID();
        roomName = obj.GetName();
        password = obj.GetPwd();
        iconUrl = obj.GetIconUrl();
        this.flag = obj.GetFlag();
        this.description = obj.GetDescription();
        this.occupantsCount = obj.GetUserCount();
    }

    /**
     * Only identity and password are set. Description stays "" and occupantsCount stays -1.
     */
    public RoomInfoWrap(TMyTrainItem obj) {
        room = obj.GetRoomJID();
        roomID = obj.GetRoomID();
        roomName = obj.GetTitle();
        password = obj.GetRoomPwd();
    }

    public RoomInfoWrap(CMChat obj) {
        room = obj.to.jid;
        roomID = obj.to.id;
        roomName = obj.to.name;
        password = obj.pwd;
    }

    /**
     * The extension fields (roomName, roomID, password, iconUrl) stay null and flag stays 0 for
     * rooms built from RoomInfo.
     */
    public RoomInfoWrap(RoomInfo obj) {
        room = obj.getRoom();
        membersOnly = obj.isMembersOnly();
        moderated = obj.isModerated();
        nonanonymous = obj.isNonanonymous();
        passwordProtected = obj.isPasswordProtected();
        persistent = obj.isPersistent();
        description = obj.getDescription();
        subject = obj.getSubject();
        occupantsCount = obj.getOccupantsCount();
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getRoom() {
        return room;
    }

    public String getDescription() {
        return description;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getPassword() {
        return password;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getFlag() {
        return flag;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns the number of occupants in the room.
     *
     * @return the number of occupants in the room or -1 if unknown.
     */
    public int getOccupantsCount() {
        return occupantsCount;
    }

    /**
     * Returns true if the room is non-anonymous, where an occupant's real JID is
     * visible to the other occupants.
     *
     * @return true if the room is non-anonymous.
     */
    public boolean isNonanonymous() {
        return nonanonymous;
    }

    /**
     * Returns true if the room, which is not members-only, will allow anyone
     * to join as an occupant, provided they know the room's password. If the
     * room is members-only, only those on the member list will be allowed to
     * join the room.
     *
     * @return true if the room requires a password to enter
     */
    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    /**
     * Returns true if only those on the member list are allowed to join the room.
     *
     * @return true if the room is members-only.
     */
    public boolean isMembersOnly() {
        return membersOnly;
    }

    /**
     * Returns true if the room configuration does not allow any occupant to send messages
     * to all other occupants.
     *
     * @return true if the room configuration does not allow any occupant to send messages
     * to all other occupants.
     */
    public boolean isModerated() {
        return moderated;
    }

    /**
     * Returns true if the room is not destroyed if the last occupant exits. If it's temporary,
     * it will be destroyed, once everybody has left.
     *
     * @return true if the room is not destroyed if the last occupant exits.
     */
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(room);
        dest.writeInt(this.membersOnly ? 1 : 0);
        dest.writeInt(this.moderated ? 1 : 0);
        dest.writeInt(this.nonanonymous ? 1 : 0);
        dest.writeInt(this.passwordProtected ? 1 : 0);
        dest.writeString(description);
        dest.writeString(subject);
        dest.writeInt(occupantsCount);
        dest.writeInt(this.persistent ? 1 : 0);
        dest.writeString(roomName);
        dest.writeInt(flag);
        dest.writeString(roomID);
        dest.writeString(password);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    /**
     * Android uses this field to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public RoomInfoWrap createFromParcel(Parcel source) {
            return new RoomInfoWrap(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new RoomInfoWrap[size];
        }
    };
}
