/*
 * Fixed list of the eight guide slides in the order the intro activity adds them, each tying
 * string resources, a raw video and a colour together.
 */
package com.dallaria.smokecenter.ui.activities.intro;

import com.dallaria.smokecenter.R;

/**
 * Each entry holds the title, the description, the raw video and the background colour of one
 * guide slide. The colour is parsed in GuideFragment.getDefaultBackgroundColor().
 */
public enum GuideSlide {
    /**
     * All eight entries share the same dark background colour.
     */
    MapNavigation(R.string.intro_slide_map_navigation_title, R.string.intro_slide_map_navigation_desc, R.raw.guide_map_navigation, "#222222"),
    ThrowingPlaces(R.string.intro_slide_throwing_places_title, R.string.intro_slide_throwing_places_desc, R.raw.guide_throwing_places, "#222222"),
    NadeFiltering(R.string.intro_slide_nade_filtering_title, R.string.intro_slide_nade_filtering_desc, R.raw.guide_nade_filtering, "#222222"),
    TagFiltering(R.string.intro_slide_tag_filtering_title, R.string.intro_slide_tag_filtering_desc, R.raw.guide_tag_filtering, "#222222"),
    MapSwap(R.string.intro_slide_map_swap_title, R.string.intro_slide_map_swap_desc, R.raw.guide_map_swap, "#222222"),
    SaveMovie(R.string.intro_slide_save_movies_title, R.string.intro_slide_save_movies_desc, R.raw.guide_save_movies, "#222222"),
    ExtendedView(R.string.intro_slide_extended_view_title, R.string.intro_slide_extended_view_desc, R.raw.guide_extended_view, "#222222"),
    DownloadAll(R.string.intro_slide_download_all_title, R.string.intro_slide_download_all_desc, R.raw.guide_download_all, "#222222");
    /**
     * These resource ids are read directly by GuideSlideFactory in this package: the two string
     * ids are resolved through a Context, while movieRes is passed on untouched and becomes part
     * of the video URI in GuideFragment.
     */
    int titleRes;
    int descRes;
    int movieRes;
    String bgColor;

    GuideSlide(int titleRes, int descRes, int movieRes, String bgColor) {

        this.titleRes = titleRes;
        this.descRes = descRes;
        this.movieRes = movieRes;
        this.bgColor = bgColor;
    }
}
