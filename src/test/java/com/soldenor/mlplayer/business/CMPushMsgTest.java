package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMPushMsgTest {
    @Test
    public void messagesAreKeptOnTheDeviceMarkedReadAndCleared() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMPushMsg push = CMPushMsg.GetInstance();
        push.SetListener(done);
        TPushItem received = new TPushItem();
        received.SetID("jp1");
        received.SetType("course");
        received.SetKey("k101");
        received.SetMsg("新课程上线");
        received.SetPubDate("1900000000000");
        assertTrue(push.AddPushMsg(received));
        push.LoadFromDB();
        assertEquals(0, done.await());
        assertEquals(7, push.size());
        assertEquals("jp1", push.get(0).GetID());
        assertEquals(7, push.GetUnReadCount());
        push.SetMsgRead("jp1");
        assertEquals(6, push.GetUnReadCount());
        assertTrue(push.get(0).GetIsRead());
        push.ClearCache();
        push.LoadFromDB();
        assertEquals(0, done.await());
        assertEquals(0, push.size());
    }
}
