/*
 * Takes an exam end to end. The exam tab's third row opens the survey screen, and its start button
 * opens the exercise screen, which Steps answers and submits. Results are then passed back down
 * the two pushed screens one at a time. The score read from the server's exam record must appear
 * both on the survey screen and in the exam's ranking.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMExamExerciseFragment;
import com.soldenor.mlplayer.CMExamRankListFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: an exam from the exam tab is answered, submitted from the answer sheet, scored and ranked. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobTest {

    @Test
    public void examTakenIsScoredAndRanked() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment center = Screens.tab(main, "exam");
        // The tab's list may not exist yet, so its presence is awaited before it is fetched.
        TestServer.await(() -> Screens.list(center.getView()) != null);
        RecyclerView list = Screens.list(center.getView());
        // More than two rows are needed because the expected exam is at index 2.
        TestServer.await(() -> list.getAdapter().getItemCount() > 2);
        Screens.show(main);
        View row = Screens.row(list, 2);
        assertTrue(Screens.texts(row).contains("企业文化与规章制度考试"));
        row.performClick();

        Fragment medel = Screens.pushed(main);
        assertTrue(medel instanceof CMSurveyMedelFragment);
        View start = medel.getView().findViewById(R.id.button);
        // The click waits for the button to turn visible so that it lands on the loaded screen.
        TestServer.await(() -> start.getVisibility() == View.VISIBLE);
        Screens.show(medel.getActivity());
        start.performClick();

        Fragment exam = Screens.pushed(medel.getActivity());
        assertTrue(exam instanceof CMExamExerciseFragment);
        Fragment sheet = Steps.takeExam(exam, "客户第一");
        // The answer sheet closes to the exam with code 2, then the exam closes to the survey
        // screen with its request code; this order matches how the screens were pushed.
        Steps.closeTo(exam.getActivity(), sheet, 2);
        Steps.closeTo(medel.getActivity(), exam, CMSurveyMedelFragment.EXAM_REQYEST);

        // The score comes from the first exam record for exam e3 and this user; get() on the
        // Optional throws if the submit left no record.
        String score = TestServer.get().table("examrecords").stream()
                .filter(r -> r.get("examid").equals("e3") && r.get("user").equals("zhangsan")).findFirst().get().get("score");
        TextView result = medel.getView().findViewById(R.id.need_text);
        // The score is parsed to a float before the check, so a stored 90 is expected as 90.0.
        TestServer.await(() -> result.getText().toString().contains("得分：" + Float.parseFloat(score)));
        Screens.show(medel.getActivity());
        Steps.menu(medel, R.id.menu_rank_new);
        Fragment rank = Screens.pushed(medel.getActivity());
        assertTrue(rank instanceof CMExamRankListFragment);
        // The rank page is matched against the stored text as it is, with no float conversion.
        TestServer.await(() -> Screens.texts(rank.getView()).contains("我的成绩：" + score));
        Screens.show(rank.getActivity());
    }
}
