/*
 * Checks contact search, the recent-contacts list, paging after a removal, and group creation and
 * membership, all against the test server. A CourseCalls helper is the listener, and done.await()
 * returns each request's result code before state is read. The last test also uploads a chat
 * picture and fetches it back from its URL.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Test
    public void contactsAreFoundByNameOrDepartmentAndKeptAsRecent() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMContacts contacts = new CMContacts(done);
        // A department name is a valid keyword; every one of the seven hits must belong to 研发部.
        contacts.QuickSearch("研发部");
        assertEquals(0, done.await());
        assertEquals(7, contacts.size());
        for (int i = 0; i < contacts.size(); i++) assertEquals("研发部", contacts.get(i).GetDep());
        // A partial given name also matches and narrows the result to one contact.
        contacts.QuickSearch("晓雯");
        assertEquals(0, done.await());
        assertEquals(1, contacts.size());
        TContactsItem chen = contacts.get(0);
        assertEquals("chenxw@localhost", chen.GetJid());
        // addRecentContact reports true, and isAdded then finds the same item.
        assertTrue(contacts.addRecentContact(chen));
        assertTrue(contacts.isAdded(chen));
        // The recent list is loaded into the same object, replacing the search results, so get(0)
        // is the contact just added.
        contacts.getRecentContacts();
        assertEquals(0, done.await());
        assertEquals("陈晓雯", contacts.get(0).GetName());
        // An empty keyword is refused with EParams instead of listing everyone.
        contacts.QuickSearch("");
        assertEquals(IMCommon.TResult.EParams, done.await());
    }

    @Test
    public void aRemovedContactStaysOutWhenTheNextPageLoads() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMContacts contacts = new CMContacts(done);
        // A one-letter keyword matches at least a full page of 20 contacts.
        contacts.QuickSearch("n");
        assertEquals(0, done.await());
        assertEquals(20, contacts.size());
        String second = contacts.get(1).GetJid();
        // After the first row is removed, the next page must neither repeat nor skip a contact.
        // The former second row becomes the first, and the size returns to 20.
        contacts.Remove(0);
        contacts.RequestMore();
        assertEquals(0, done.await());
        assertEquals(20, contacts.size());
        assertEquals(second, contacts.get(0).GetJid());
    }

    @Test
    public void aCreatedGroupListsItsMembersAndAChatPictureIsServed() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMGroup groups = new CMGroup();
        groups.SetListener(done, done);
        groups.CreateNewGroup("季度复盘小组", "季度目标复盘讨论", "", 1);
        assertEquals(0, done.await());
        // A second group with the same name fails with ECreateGroupError even with a different
        // description.
        groups.CreateNewGroup("季度复盘小组", "", "", 1);
        assertEquals(IMCommon.TResult.ECreateGroupError, done.await());
        groups.SearchGroup("复盘");
        assertEquals(0, done.await());
        assertEquals(1, groups.size());
        TGroupInfoItem group = groups.get(0);
        // The searched group reports 5 from GetIsOccupant for its creator.
        assertEquals(5, group.GetIsOccupant());
        group.SetListener(done, done);
        // Invites two users, given as comma-separated names, into the group.
        group.InviteToGroup("lisi,wangwu");
        assertEquals(0, done.await());
        CMContacts members = new CMContacts(done);
        members.RequestOccupantsList(group.GetID());
        assertEquals(0, done.await());
        // The three members are the creator and the two invited users; the first member reports 5
        // from GetIsManager.
        assertEquals(3, members.size());
        assertEquals(5, members.get(0).GetIsManager());
        groups.RequestMyGroup();
        assertEquals(0, done.await());
        // The new group is counted along with others the user is already in, so only a lower bound
        // is checked.
        assertTrue(groups.size() >= 3);

        CMMessage message = new CMMessage();
        message.SetListener(done);
        // The picture is uploaded and then read back from the URL the upload returned.
        message.UploadPic(QATest.picture());
        assertEquals(0, done.await());
        try (InputStream in = new URL(message.GetUrl()).openStream()) {
            // The served file must start with 0x89, the first byte of the PNG signature.
            assertEquals(0x89, in.read());
        }
    }
}
