/*
 * Drives PageHelper the way a list screen would, through a listener that records each page index
 * it is asked to load. The tests call reset, nextPage, pageDone and pageFail in sequence, then
 * compare the recorded indexes and the helper's state with what paging should produce.
 */
package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PageHelperTest {
    /**
     * Page indexes handed to onNextPage, in call order. JUnit creates a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<Integer> asked = new ArrayList<>();
    private PageHelper helper;

    @Before
    public void setUp() {
        helper = new PageHelper();
        helper.setOnPageHelperListener(new PageHelper.onPageHelperListener() {
            @Override
            public void onNextPage(int curPageIdx, int pageSize) {
                // Every request must use C.invariant.PAGESIZE as its page size, whatever the
                // index.
                assertEquals(C.invariant.PAGESIZE, pageSize);
                asked.add(curPageIdx);
            }
        });
    }

    @Test
    public void pagesCountFromOneAndResetStartsOver() {
        helper.reset();
        helper.nextPage();
        helper.nextPage();
        helper.reset();
        helper.nextPage();
        // reset sends the next request back to page 1, so two pages followed by a reset record 1,
        // 2, 1.
        assertEquals(List.of(1, 2, 1), asked);
        assertEquals(1, helper.getCurPageIdx());
    }

    @Test
    public void aShortPageIsTheLast() {
        helper.reset();
        helper.nextPage();
        // A full page leaves room for more, so hasNextPage stays true.
        helper.pageDone(C.invariant.PAGESIZE);
        assertTrue(helper.hasNextPage());
        helper.nextPage();
        // One row short of PAGESIZE marks this page as the last.
        helper.pageDone(C.invariant.PAGESIZE - 1);
        assertFalse(helper.hasNextPage());
    }

    @Test
    public void aFailedPageKeepsItsIndexAndIsAskedAgain() {
        helper.reset();
        helper.nextPage();
        helper.pageFail();
        assertEquals(1, helper.getCurPageIdx());
        helper.nextPage();
        helper.pageDone(C.invariant.PAGESIZE);
        helper.nextPage();
        helper.pageFail();
        assertEquals(2, helper.getCurPageIdx());
        helper.nextPage();
        // A failed page is not advanced. Page 1 fails and is asked again as 1; after it succeeds,
        // page 2 fails and is asked again as 2, giving 1, 1, 2, 2.
        assertEquals(List.of(1, 1, 2, 2), asked);
    }
}
