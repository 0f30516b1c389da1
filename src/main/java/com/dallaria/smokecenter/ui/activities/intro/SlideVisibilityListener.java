/*
 * Lets the intro activity tell a slide it has become shown or hidden.
 */
package com.dallaria.smokecenter.ui.activities.intro;

public interface SlideVisibilityListener {
    public void setSlideVisible(boolean slideVisible);
}
