/*
 * Exercises the community tab end to end. A signed-in user finds a known post by title, likes it,
 * opens its details, comments there and on the comments screen, and switches sort orders. The test
 * then leaves the app while a load is pending and comments with the server stopped. Row texts are
 * read through adapters, not laid-out children. The comment popup is reached by reflection on the
 * screen's popupWindow field, so comment() depends on that field name.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Community posts, likes, details, and comments sorted by time or heat. */
public class CommunityJobTest extends AppHarness {

    private static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Builds each row with getView and reads one TextView from it. A null adapter yields an
        // empty list instead of failing, which lets waitFor poll it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Writes a comment in the popup that text_comment opens. */
    private static void comment(android.app.Activity screen, String text) throws Exception {
        screen.findViewById(R.id.ll_bottom).findViewById(R.id.text_comment).performClick();
        // getDeclaredField looks only at the screen's own class, so both the detail and comments
        // screens must declare popupWindow themselves.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField("popupWindow");
        field.setAccessible(true);
        View pop = ((android.widget.PopupWindow) field.get(screen)).getContentView();
        ((EditText) pop.findViewById(R.id.edtext_comment_content)).setText(text);
        pop.findViewById(R.id.text_fabiao).performClick();
    }

    @Test
    public void postsLikesDetailsAndComments() throws Exception {
        signIn("13800000011");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_shequan);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // The fragment in fl_main is the fallback; the loop replaces it with any ShequanFragment
        // the manager holds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShequanFragment) {
                tab = f;
            }
        }
        ListView posts = (ListView) tab.getView().findViewById(R.id.lv_shequan);
        waitFor("posts", () -> posts.getAdapter() != null);
        List<String> names = rowTexts(posts, R.id.text_shequan_title);
        // Finds the post by title so the test does not depend on list order; indexOf gives -1 when
        // it is missing, which the assert catches.
        int row = names.indexOf("打蜡多久一次合适");
        assertTrue(row >= 0);

        // a like adds one to the shown count and reaches the server
        View item = posts.getAdapter().getView(row, null, posts);
        String likes = ((TextView) item.findViewById(R.id.text_collect_number)).getText().toString();
        item.findViewById(R.id.cb_collect).performClick();
        // The shown count rises as soon as the box is clicked, before the server's toast, so it is
        // checked first.
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), rowTexts(posts, R.id.text_collect_number).get(row));
        waitForToast("点赞成功");
        // The server's list is read at the same row index, so the test relies on the screen and
        // the server listing posts in the same order.
        JSONArray listed = post("/compan/companList", "user_id", "", "page", "1", "pagesize", "20").getJSONArray("data");
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), listed.getJSONObject(row).getString("like_number"));

        posts.performItemClick(null, row, row);
        ShequanDetailActivity detail = next(main, ShequanDetailActivity.class);
        TextView count = (TextView) detail.findViewById(R.id.text_pinglun_number);
        waitFor("details", () -> "打蜡多久一次合适".equals(((TextView) detail.findViewById(R.id.text_shequan_title)).getText().toString()));
        // The post starts with no comments, so the count reads 0 before any is written.
        assertEquals("0", count.getText().toString());

        // an empty comment is refused; a written one counts
        comment(detail, "");
        // The empty comment is refused at once without a request, so the latest toast is read
        // without waiting.
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        comment(detail, "第一条评论");
        waitForToast("评论成功！");
        assertEquals("1", count.getText().toString());

        click(detail, R.id.ll_comment_number);
        ShequanCommentActivity comments = next(detail, ShequanCommentActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.lv_comment);
        waitFor("comments", () -> rowTexts(list, R.id.text_comment).contains("第一条评论"));
        // Reset so that the success toast awaited next belongs to the second comment, not the
        // first.
        ShadowToast.reset();
        comment(comments, "第二条评论");
        waitForToast("评论成功！");
        waitFor("both comments", () -> rowTexts(list, R.id.text_comment).size() == 2);
        assertTrue(rowTexts(list, R.id.text_comment).contains("第二条评论"));
        click(comments, R.id.text_sort_by_heat);
        // Each sort reloads the list; only the count of two is checked, not the order.
        waitFor("heat order", () -> list.getAdapter().getCount() == 2);
        click(comments, R.id.text_sort_by_time);
        waitFor("time order", () -> list.getAdapter().getCount() == 2);

        // A new detail screen built from the same intent loads again from the server, where both
        // comments now count.
        ShequanDetailActivity again = start(ShequanDetailActivity.class, detail.getIntent());
        waitFor("count from the server", () -> "2".equals(((TextView) again.findViewById(R.id.text_pinglun_number)).getText().toString()));
        assertNotNull(again);

        // the app is left before the community list arrives
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // The community list is requested while the server is held and the activity is destroyed
        // before any answer; settle then delivers the late answer.
        synchronized (server) {
            click(left.get(), R.id.rd_shequan);
            left.pause().stop().destroy();
        }
        settle();

        // a comment that cannot reach the server says so
        server.stop();
        // With the server stopped, both open screens must report the failure by toast. Each pass
        // resets toasts so the wait sees its own failure.
        for (android.app.Activity screen : new android.app.Activity[] {comments, again}) {
            ShadowToast.reset();
            comment(screen, "第三条评论");
            waitForToast("评论失败！");
        }
    }
}
