/*
 * Opens the detail of deal 101, taps its rating row and checks the review screen it leads to.
 * Reviews load two at a time into an adapter that the pull-to-refresh list wraps in a header
 * adapter. The test checks the header row with the count and average score, a merchant reply, a
 * long comment cut short until tapped, and a review picture opening the album screen.
 */
package net.teldemex.tg.function.evaluation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.function.album.CommentAlbumActivity;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.model.ReviewList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class EvaluationActivityTest extends AppTestCase {

    @Test
    public void theRatingRowOpensThePagedReviewsAndAReviewPicture() throws Exception {
        startSession();
        Intent intent = new Intent(app(), DealDetailActivity.class).putExtra("net.teldemex.tg.intent.extra.DEALID", "101");
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        // The rating row is tapped only after the detail has loaded, which is when its load tips
        // are gone.
        waitFor(() -> detail.findViewById(R.id.loadtips).getVisibility() == View.GONE);
        detail.findViewById(R.id.rating).performClick();
        EvaluationActivity screen = next(detail, EvaluationActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.order_list)).getRefreshableView();
        // The list's adapter is a header wrapper, so the review adapter is unwrapped in order to
        // count and build rows directly.
        ReviewListAdapter reviews = (ReviewListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        // Two a page: the header row, two reviews and a loading row; the next page comes at the end.
        waitFor(() -> reviews.getCount() == 4);
        // Selecting position 4 brings the loading row at the end into view, which asks for the
        // second page.
        list.setSelection(4);
        waitFor(() -> reviews.getReview(3) != null);
        Thread.sleep(500); // a page past the last asked for would be here by now
        idleFor(1);
        // The screen's evaluations field is read by reflection: with three reviews in all, its
        // page stays at 2, so no third page was requested.
        assertEquals(2, ReflectionHelpers.<ReviewList>getField(screen, "evaluations").page);
        // The title shows the total review count, 3 here.
        assertEquals("评论 ( 3 )", text(screen.getWindow().getDecorView(), R.id.topbar_tv_tab_name));
        // Row 0 is the header row, which holds the average score.
        assertEquals("4.0分", text(reviews.getView(0, null, new FrameLayout(screen)), R.id.average_score));
        View first = reviews.getView(1, null, new FrameLayout(screen));
        assertEquals("商家回复:感谢您的支持，欢迎再来！", text(first, R.id.bizreply));
        // Over 140 characters shows cut until tapped (list position 4: pull header, header row, 2 reviews).
        assertEquals(143, text(reviews.getView(3, null, new FrameLayout(screen)), R.id.comment).length());
        list.performItemClick(null, 4, 0);
        assertEquals(171, text(reviews.getView(3, null, new FrameLayout(screen)), R.id.comment).length());

        // The picture in the first review's row opens the album screen, titled with the uploader's
        // name and the upload date.
        first.findViewById(R.id.image).performClick();
        CommentAlbumActivity picture = next(screen, CommentAlbumActivity.class);
        assertEquals("王小明 上传于 2024-06-01", text(picture.getWindow().getDecorView(), R.id.title));
    }
}
