/*
 * Tests the study screens after logging in. The menu's three entries open the net, order and site
 * lists, and the first two show the subject of their first record. The seeded A1 student's site
 * list shows two records, while A4 has none and sees the no-record hint.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sj.aobo.beginnerappasversion.ui.activity.NetStudyDetailActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.OrderDetailActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.SiteStudyDetailActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.StudyDetailActivity;

import org.junit.Test;

public class StudyTest extends AppTestCase {
    private static int records(SiteStudyDetailActivity screen) {
        // Counts the adapter's items, which can be filled before the RecyclerView has laid out any
        // row.
        return ((RecyclerView) screen.findViewById(R.id.rvNetStudy)).getAdapter().getItemCount();
    }

    @Test
    public void theMenuOpensEachListWithItsKindOfRecords() throws Exception {
        // next waits until login has started the menu, so the login answer has been handled before
        // the screens below are opened.
        next(login(STUDENT_A1, PASSWORD));
        StudyDetailActivity menu = start(StudyDetailActivity.class);
        click(menu, R.id.tvNet);
        // Each list is started with the intent the menu sent, so it gets that launch's extras.
        NetStudyDetailActivity net = start(NetStudyDetailActivity.class, next(menu));
        click(menu, R.id.tvOrderDetail);
        OrderDetailActivity order = start(OrderDetailActivity.class, next(menu));
        click(menu, R.id.tvSite);
        assertStarted(SiteStudyDetailActivity.class, next(menu));
        // tv_subject is inside a list row, so it is found only once each list has loaded and laid
        // out a row.
        waitFor(() -> net.findViewById(R.id.tv_subject) != null && order.findViewById(R.id.tv_subject) != null);
        assertEquals("交通法规", text(net, R.id.tv_subject));
        assertEquals("科目二 预约", text(order, R.id.tv_subject));
    }

    @Test
    public void theSeededStudentsSiteRecordsShow() throws Exception {
        next(login(STUDENT_A1, PASSWORD));
        SiteStudyDetailActivity screen = start(SiteStudyDetailActivity.class);
        waitFor(() -> records(screen) == 2);
        RecyclerView list = screen.findViewById(R.id.rvNetStudy);
        // Waits again for layout, because the adapter can report 2 before the rows exist to read.
        waitFor(() -> list.getChildCount() == 2);
        // findViewById returns the first row's subject.
        assertEquals("科目二 场地训练", text(screen, R.id.tv_subject));
    }

    @Test
    public void aStudentWithoutRecordsSeesTheHint() throws Exception {
        next(login(STUDENT_A4, PASSWORD));
        SiteStudyDetailActivity screen = start(SiteStudyDetailActivity.class);
        waitFor(() -> screen.findViewById(R.id.tvOrderNoRecord).getVisibility() == View.VISIBLE);
        assertEquals(0, records(screen));
    }
}
