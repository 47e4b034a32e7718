package vn.solvotia.mobivip.loader;

import android.os.Handler;

/**
 * Generic interface for classes which want to display progression of an
 * ongoing task.
 */
public interface ProgressNotifiable {
    /**
     * Initializes the notifier in an immobile state.
     *
     * @param showContent   indicates that content will be shown after this call.
     * @param showEmptyView indicates that empty text will be shown when there
     *                      is no data to show.
     */
    public void init(boolean showContent, boolean showEmptyView);

    /**
     * Notifiers user that data is loading. Immobile states like
     * "empty view" or "no network" should be abolished.
     *
     * @param immobile indicates that progression indicator should be shown,
     *                 not just abolishing some states.
     */
    public void startLoading(boolean immobile);

    /**
     * Notifies user that loading has ended. Immobile states like
     * "empty view" or "no network" should be shown.
     *
     * @param showContent   indicates that content will be shown.
     * @param showEmptyView indicates that empty text will be shown when there
     *                      is no data to show.
     */
    public void stopLoading(boolean showContent, boolean showEmptyView);

    /**
     * Notifies user that loading has ended with the given result.
     *
     * @param showContent   indicates that content will be shown.
     * @param showEmptyView indicates that empty text will be shown when there
     *                      is no data to show.
     * @param result        the loading result.
     */
    public void stopLoading(boolean showContent, boolean showEmptyView, BaseResult.ResultStatus result);

    /**
     * Notifies user that an error occurred during loading process.
     *
     * @param loading      indicates that loading is starting, NOT stopping.
     * @param result       the loading result.
     * @param errorHandler used to prompt and recover from error during
     *                     loading process. Be called when an error has been detected. The
     *                     <code>arg1</code> parameter of the <code>msg</code> contains
     *                     the identifier of the error. Return value is neglected.
     */
    public void onError(boolean loading, BaseResult.ResultStatus result, Handler.Callback errorHandler);
}
