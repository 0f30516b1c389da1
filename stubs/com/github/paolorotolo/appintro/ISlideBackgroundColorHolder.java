// A stand-in for AppIntro's ISlideBackgroundColorHolder (com.github.paolorotolo:appintro; only
// 4.1.0, built on the old support library, is served): a slide that has a background colour.
package com.github.paolorotolo.appintro;

public interface ISlideBackgroundColorHolder {
    /** The colour AppIntro gives the slide when it is shown. */
    int getDefaultBackgroundColor();

    void setBackgroundColor(int backgroundColor);
}
