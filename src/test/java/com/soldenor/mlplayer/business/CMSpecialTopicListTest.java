/*
 * Lists the special topics the user attends, first without and then with a category filter, and
 * then the tasks of one topic. One CourseCalls object serves as listener of both lists.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMSpecialTopicListTest {
    @Test
    public void topicsFilterByStateAndCategoryAndListTheirTasks() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMSpecialTopicList topics = new CMSpecialTopicList();
        topics.SetListener(done);
        topics.RequestList("attend", "", "");
        assertEquals(0, done.await());
        assertEquals(2, topics.size());
        // Filtering by the leader category leaves only st3. GetCateTypeList returns every category
        // as one comma-separated string.
        topics.RequestList("attend", "leader", "");
        assertEquals(0, done.await());
        assertEquals(1, topics.size());
        assertEquals("st3", topics.get(0).GetID());
        assertEquals("general,profession,leader", topics.GetCateTypeList());

        CMSpecialTopicTaskList tasks = new CMSpecialTopicTaskList();
        tasks.SetListener(done);
        // Topic st1 has three tasks, the first of them a course.
        tasks.RequestTaskList("st1");
        assertEquals(0, done.await());
        assertEquals("新员工成长专题", tasks.GetTitle());
        assertEquals(3, tasks.size());
        assertEquals("course", tasks.get(0).GetFlag());
    }
}
