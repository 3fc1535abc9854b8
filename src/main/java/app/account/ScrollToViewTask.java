package app.account;

import android.view.View;

// Scrolls the edit form so that the given view is visible
public class ScrollToViewTask implements Runnable
{
    /**
     * Runs from the view's message queue after a failed validation.
     */
    public final EditProfileFragment fragment;
    public final View focusView;

    public ScrollToViewTask(EditProfileFragment fragment, View focusView)
    {
        this.fragment = fragment;
        this.focusView = focusView;
    }

    @Override
    public void run()
    {
        // scroll to the top of the view to focus
        this.fragment.scrollView.scrollTo(0, this.focusView.getTop());
    }
}
