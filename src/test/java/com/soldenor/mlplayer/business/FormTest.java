/*
 * Follows form f1 along its approval path between a student and a tutor: the tutor rejects with a
 * reason, and the student sees the reason, uploads a file, saves and resubmits. The resubmission
 * then reaches the tutor's unchecked list. Each step logs in the acting user again, since requests
 * act as the user logged in at the moment. The second test checks that a tutor sees only their own
 * students and that another user's forms and projects are refused.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
    private final CourseCalls done = new CourseCalls();

    /**
     * Loads the records of form f1 for a student and waits for the result; an empty student gives
     * the logged-in user's own records, as the zhangsan steps show.
     */
    private CMTaskFormUpload records(String student) throws Exception {
        CMTaskFormUpload r = new CMTaskFormUpload();
        r.SetListener(done, done);
        r.RequestList("f1", "", student);
        assertEquals(0, done.await());
        return r;
    }

    @Test
    public void aFormFollowsItsPathAndComesBackWithTheReason() throws Exception {
        CourseCalls.login("lisi");
        CMTaskFormUpload path = records("zhangsan");
        // At index 1 is lisi's step and at index 0 zhangsan's submission; the rejection names both
        // ids.
        TFormItem mine = path.get(1), theirs = path.get(0);
        assertEquals("lisi", mine.GetSubmitName());
        path.RejectColumn(mine.GetID(), theirs.GetID(), "f1", "", "请补充本月的具体数据");
        assertEquals(0, done.await());

        CourseCalls.login("zhangsan");
        CMTaskFormUpload form = records("");
        assertEquals(1, form.size());
        TFormItem back = form.get(0);
        // After the rejection the record is back at status 0 with one rejection counted.
        assertEquals(0, back.GetStatus());
        assertEquals(1, back.GetRejectCount());
        CMRejectRecordList reasons = new CMRejectRecordList();
        reasons.SetListener(done);
        reasons.RequestRejectRecordList(back.GetID(), "c1", "", "f1", "");
        assertEquals(0, done.await());
        assertEquals("请补充本月的具体数据", reasons.get(0).GetComment());

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The uploaded photo becomes the record's single attached item once SaveFormFile stores
        // the content.
        form.UploadFile(photo.getPath(), "现场照片");
        assertEquals(0, done.await());
        form.SaveFormFile("f1", "", back.GetID(), "", "补充：完成登录模块重构，接口耗时降低40%。");
        assertEquals(0, done.await());
        form = records("");
        assertEquals("补充：完成登录模块重构，接口耗时降低40%。", form.get(0).GetContent());
        assertEquals(1, form.get(0).GetItemCount());
        // Submitting adds the next step to the path, so two records now exist and the second is
        // assigned to lisi.
        form.SubmitFormFile("f1", "", back.GetID(), "", form.get(0).GetContent());
        assertEquals(0, done.await());
        form = records("");
        assertEquals(2, form.size());
        assertEquals("lisi", form.get(1).GetSubmitName());

        CourseCalls.login("lisi");
        CMTutorCheckList checks = new CMTutorCheckList();
        checks.SetListener(done, done);
        checks.RequestNoCheckList("", "张三");
        assertEquals(0, done.await());
        // That new step is what lisi finds in the unchecked list for the student.
        assertEquals(form.get(1).GetID(), checks.get(0).GetTaskDetailID());
    }

    @Test
    public void aTutorSeesOnlyTheirStudents() throws Exception {
        CourseCalls.login("lisi");
        CMTutorStudentList students = new CMTutorStudentList();
        students.SetListener(done);
        students.RequestMyStudentList("");
        assertEquals(0, done.await());
        // lisi has two students; the same list object is reused after switching user, and its
        // content is replaced.
        assertEquals(2, students.size());
        assertEquals("zhangsan", students.get(0).GetID());
        CourseCalls.login("zhangsan");
        students.RequestMyStudentList("");
        assertEquals(0, done.await());
        assertEquals(1, students.size());
        assertEquals("zhaoliu", students.get(0).GetID());
        CMTaskFormUpload other = new CMTaskFormUpload();
        other.SetListener(done, done);
        other.RequestList("f1", "", "wangwu");
        // wangwu is not zhangsan's student, so both the form and the project request fail with
        // ENoPowerCourse.
        assertEquals(IMCommon.TResult.ENoPowerCourse, done.await());
        CMProjectList projects = new CMProjectList();
        projects.SetListener(done);
        projects.RequestStudentProjectList("wangwu");
        assertEquals(IMCommon.TResult.ENoPowerCourse, done.await());
    }
}
