/*
 * Drives a points race end to end as zhangsan: open the race, go to its levels, start the first
 * level's exam, answer it, then back out to the level's result screen. The rule is built from the
 * challengerecords and examrecords tables. The mark shown on the result screen must equal the mark
 * the server stored in challengerecords for level l21.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMExamExerciseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.challenge.CMChallengeInfoFragment;
import com.soldenor.mlplayer.challenge.CMChallengeLevelListFragment;
import com.soldenor.mlplayer.challenge.CMChallengeListFragment;
import com.soldenor.mlplayer.challenge.CMChallengeResultFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: a points race's first level, an exam, taken and scored on the level's result. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobTest {
    @Rule
    public final TestRule kept = TestServer.kept("challengerecords", "examrecords");

    @Test
    public void theFirstLevelsExamIsTakenAndScored() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment races = Screens.app(main, "challenge");
        assertTrue(races instanceof CMChallengeListFragment);
        // Rows are found by their visible title rather than by position.
        Lists.rowWith(Screens.list(races.getView()), "新员工成长挑战").performClick();
        Screens.show(races.getActivity());

        Fragment info = Screens.pushed(races.getActivity());
        assertTrue(info instanceof CMChallengeInfoFragment);
        info.getView().findViewById(R.id.btn_challenge).performClick();
        Fragment levels = Screens.pushed(info.getActivity());
        assertTrue(levels instanceof CMChallengeLevelListFragment);
        Lists.rowWith(Screens.list(levels.getView()), "第一关：信息安全考试").performClick();
        Screens.show(levels.getActivity());

        Fragment medel = Screens.pushed(levels.getActivity());
        assertTrue(medel instanceof CMSurveyMedelFragment);
        View start = medel.getView().findViewById(R.id.button);
        // The test waits for the start button to become visible before clicking it.
        TestServer.await(() -> start.getVisibility() == View.VISIBLE);
        Screens.show(medel.getActivity());
        start.performClick();
        Fragment exam = Screens.pushed(medel.getActivity());
        assertTrue(exam instanceof CMExamExerciseFragment);
        // takeExam is given the answer text and returns the fragment that is closed next.
        Fragment sheet = Steps.takeExam(exam, "客户第一");
        // The three closes unwind the screens in order, each handing a request code to the screen
        // below. The last one uses the level list's own request code, after which the result
        // screen is pushed.
        Steps.closeTo(exam.getActivity(), sheet, 2);
        Steps.closeTo(medel.getActivity(), exam, 2);
        Steps.closeTo(levels.getActivity(), medel, CMChallengeLevelListFragment.REQUEST_TO_LEVEL);

        Fragment result = Screens.pushed(levels.getActivity());
        assertTrue(result instanceof CMChallengeResultFragment);
        TextView mark = result.getView().findViewById(R.id.current_creidt);
        // The mark is filled in asynchronously, so it is read only once it is non-empty.
        TestServer.await(() -> mark.getText().length() > 0);
        Screens.show(result.getActivity());
        // The shown text must match the stored mark for l21 exactly.
        assertEquals(TestServer.get().find("challengerecords", "levelid", "l21").get("mark"), mark.getText().toString());
    }
}
