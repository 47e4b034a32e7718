/*
 * Drives EmptyLoadingView through its start and stop calls and checks what it shows. Setup
 * registers counting callbacks for refresh and for no new data, then calls init with both flags
 * false. Each test passes content and empty flags plus a result status to stopLoading. It then
 * checks visibility, the message text and which callback fired.
 */
package vn.solvotia.mobivip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.BaseResult;

@RunWith(RobolectricTestRunner.class)
public class EmptyLoadingViewTest {
    private EmptyLoadingView view;
    /**
     * Number of times the retry path called refreshData.
     */
    private int refreshed;
    /**
     * Number of times the view reported an empty later page; the callback always returns false.
     */
    private int noNewData;

    @Before
    public void setUp() {
        view = new EmptyLoadingView(RuntimeEnvironment.getApplication());
        view.setRefreshable(new Refreshable() {
            public void refreshData() {
                refreshed++;
            }
        });
        view.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
            public boolean onNoNewData() {
                noNewData++;
                return false;
            }
        });
        // init runs after both callbacks are set, so they are in place from the first state
        // change.
        view.init(false, false);
    }

    private String text() {
        return ((TextView) view.findViewById(R.id.emptyLoadingText)).getText().toString();
    }

    @Test
    public void loadingThenEmpty() {
        view.startLoading(false);
        assertEquals(View.VISIBLE, view.findViewById(R.id.emptyLoadingProgress).getVisibility());
        // No content and status OK after a first load: the view stays visible, hides its spinner
        // and shows the no-data text, and noNewData stays 0.
        view.stopLoading(false, false, BaseResult.ResultStatus.OK);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.emptyLoadingProgress).getVisibility());
        assertEquals(view.getContext().getString(R.string.empty_loading_no_data), text());
        assertEquals(0, noNewData);
    }

    @Test
    public void contentHidesAndAnEmptyLaterPageIsNoNewData() {
        view.stopLoading(true, false, BaseResult.ResultStatus.OK);
        assertEquals(View.GONE, view.getVisibility());
        view.startLoading(true);
        // After content was shown, a load started with true that ends with no content counts as no
        // new data instead of an empty screen, so the view stays gone.
        view.stopLoading(false, false, BaseResult.ResultStatus.OK);
        assertEquals(1, noNewData);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void errorOffersRetry() {
        view.stopLoading(false, false, BaseResult.ResultStatus.NETWROK_ERROR);
        assertEquals(view.getContext().getString(R.string.empty_loading_network_error), text());
        View retry = view.findViewById(R.id.emptyLoadingRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // performClick returns true only when a click listener is set, so this also checks that
        // the button is wired to refreshData.
        assertTrue(retry.performClick());
        assertEquals(1, refreshed);
    }
}
