/*
 * Stand-in for the Instagram module's screen (com.selbero.social.instagram), which is not in this
 * repository and not served by any registry. Instagram is an outside service that can't be reached
 * here, so the screen shows nothing.
 */
package com.selbero.social.instagram;

import androidx.fragment.app.Fragment;

public class InstagramFragment extends Fragment {
}
