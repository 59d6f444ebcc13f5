/*
 * Keeps a single in-memory map from JID to CMUser that acts as a cache in front of the users
 * table. The holder class creates the instance on the first getInstance call. The map is a plain
 * HashMap with no locking.
 */
package com.soldenor.mlplayer.hudong;

import java.util.HashMap;
import java.util.Map;

public class CMUserList {

    public static CMUserList getInstance() {
        return CMUserListHolder.instance;
    }

    private Map <String , CMUser> userMap = new HashMap<>();
    static class CMUserListHolder {
        static CMUserList instance = new CMUserList();
    }

    /**
     * A cached user without an id is evicted and reported as absent.
     */
    public CMUser getItem(String jid) {
        CMUser user = userMap.get(jid);
        if (null != user) {
            if (null == user.id || user.id.length() == 0) {
                remove(user);
                return null;
            }
        }

        return user;
    }

    public boolean add(CMUser user) {
        // A user with the same JID replaces the earlier entry.
        userMap.put(user.jid, user);

        return true;
    }

    public int size(){
        return userMap.size();
    }

    public void remove(CMUser user) { userMap.remove(user.jid); }

    public void clear() {
        userMap.clear();
    }

}
