/*
 * Turns a GuideSlide into its GuideFragment, resolving the title and description strings through
 * the given Context.
 */
package com.dallaria.smokecenter.ui.activities.intro;

import android.content.Context;

public class GuideSlideFactory {

    public static GuideFragment create(Context context, GuideSlide slide) {
        return GuideFragment.newInstance(context.getString(slide.titleRes) ,
                context.getString(slide.descRes), slide.movieRes, slide.bgColor);

    }
}
