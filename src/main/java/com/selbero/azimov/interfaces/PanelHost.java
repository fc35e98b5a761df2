package com.selbero.azimov.interfaces;

/**
 * The screen that shows the database download and its prompts.
 */
public interface PanelHost {

    androidx.fragment.app.FragmentManager getSupportFragmentManager();

    /**
     * @return the listener that shows the download progress on the screen, or null
     */
    ProgressListener getProgressListener();

    /**
     * @param progress the download progress in percent
     */
    void setProgress(int progress);

    /**
     * Asks the user whether to download the database from the URL.
     */
    void showUrlPrompt(String url);

    /**
     * Tells the user that the download was refused for lack of authorisation.
     */
    void showAuthError();

    /**
     * Called when the download presenter stops listening.
     */
    void onStopped();
}
