/*
 * Process-wide singleton that wraps the CMGroup list of the user's groups and registers itself as
 * its update listener. When a group request finishes, it passes the result to a single
 * MyGroupListener and, on success, registers each group's chat with CMChatList. It also offers
 * name and pinyin filtering and a flag that records a refresh which still has to be done.
 */
package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CMMyGroup implements IMCommon.IMUpdateDataListener {
    public CMGroup mGroup = null;
    private MyGroupListener listener = null;
    /**
     * Set when a refresh was asked for but not carried out by the listener; cleared each time the
     * group list is requested.
     */
    private boolean shouldBeRefresh = false;

    private CMMyGroup() {
        if (mGroup == null) {
            mGroup = new CMGroup();
        }

        mGroup.SetListener(this, null);
    }

    /**
     * Holder class, so the instance is built on the first getInstance call during class
     * initialisation, which the JVM makes thread-safe.
     */
    static class CMMyGroupHolder {
        static CMMyGroup instance = new CMMyGroup();
    }

    public static CMMyGroup getInstance() {
        return CMMyGroupHolder.instance;
    }

    public TGroupInfoItem getItem(int pos) {
        return mGroup.get(pos);
    }

    public int size() {
        return mGroup.size();
    }

    /**
     * Swaps in a fresh empty CMGroup and registers this object as its listener again.
     */
    public void clear() {
        mGroup = new CMGroup();
        mGroup.SetListener(this, null);
    }

    public boolean requestGroupList() {
        shouldBeRefresh = false;
        return mGroup.RequestMyGroup();
    }

    /**
     * A null or empty filter returns an empty list, not every group. Otherwise a group matches if
     * its lowercased name, its pinyin or its pinyin initials contain the lowercased filter; for
     * example, "AB" is compared as "ab".
     */
    public List<TGroupInfoItem> getGroupList(String filter) {
        List<TGroupInfoItem> groupList = new ArrayList<TGroupInfoItem>();

        int len = size();

        for (int i = 0; i < len; i++) {
            TGroupInfoItem item = getItem(i);

            if (filter != null && !filter.equals("")) {
                String pinyin = PinYinUtils.getPinYin(item.GetName());

                String pinyinhead = PinYinUtils.getPinYinHeadChar(item
                        .GetName());

                String nameLowerCase = item.GetName().toLowerCase(
                        Locale.getDefault());

                filter = filter.toLowerCase(Locale.getDefault());

                if (nameLowerCase.contains(filter) || pinyin.contains(filter)
                        || pinyinhead.contains(filter)) {
                    groupList.add(item);
                }
            }
        }

        return groupList;
    }

    /**
     * The listener is told first; the group chats are registered with CMChatList only after that,
     * and only when ret is 0.
     */
    @Override
    public void OnUpdateDataFinish(int ret) {
        if (listener != null) {
            listener.updateFinish(ret);
        }

        if (ret == 0) {
            for (int i = 0; i < size(); i++) {
                CMChatList.getInstance().addGroupChat(getItem(i));
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int cur) {

    }

    // 监听类群组列表刷新完成
    public interface MyGroupListener {
        void updateFinish(int ret);
    }

    public void setListener(MyGroupListener listener) {
        this.listener = listener;
    }

    public boolean isShouldBeRefresh() {
        return shouldBeRefresh;
    }

    /**
     * A true value is not stored when the listener is a CMGroupListFragment whose refreshList()
     * returns true; any other value is stored, so false is always stored.
     */
    public void setShouldBeRefresh(boolean shouldBeRefresh) {
        if (shouldBeRefresh
                && listener instanceof CMGroupListFragment
                && ((CMGroupListFragment) listener).refreshList()) {
            // 执行刷新成功，此处可以不用赋值了
        } else {
            this.shouldBeRefresh = shouldBeRefresh;
        }
    }

    /**
     * Asks CMChatList to reconnect the group chat of every group currently held.
     */
    public void reconnectChat() {
        for (int i = 0; i < size(); i++) {
            CMChatList.getInstance().reconnectGroupChat(getItem(i));
        }
    }
}
