/*
 * Stand-in for the Instagram module's screen (com.selbero.social.instagram), which is not in this
 * repository and not served by any registry: the same empty state as InstagramGalleryFragment.
 */
package com.selbero.social.instagram;

public class InstagramFragment extends InstagramGalleryFragment {
}
