/*
 * Groups several views so that one call sets visibility, a fade animation or a click listener on
 * all of them, in list order. The list is filled at construction or through addViews, and
 * getVisibility reports the first view's state as the state of the whole group.
 */
package es.selteria.projects.mods.playercore.audioplayer.model;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class CList {

    public final List<View> views;

    public CList(View... views) {
        this.views = new ArrayList<>();
        for (View view : views) {
            this.views.add(view);
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here and addViews writes into it.
     */
    public CList(List<View> views) {
        this.views = views;
    }

    public CList() {
        this.views = new ArrayList<>();
    }

    public void addViews(View... views) {
        for (View view : views) {
            this.views.add(view);
        }
    }

    public void setVisibility(int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Only GONE-to-VISIBLE fades in and only VISIBLE-to-GONE fades out. Any other pairing, such as
     * asking for INVISIBLE or a view already in the target state, leaves that view untouched. The
     * new state is applied in onAnimationEnd, after the 200 ms offset plus duration, so a duration
     * of 300 lands at about 500 ms.
     */
    public void setVisibilityWithAnimation(int visibility, int duration) {
        for (View view : views) {
            Animation animation = null;

            if (visibility == View.VISIBLE && view.getVisibility() == View.GONE) {
                view.setVisibility(View.INVISIBLE);
                animation = new AlphaAnimation(0.0f, 1.0f);
            } else if (visibility == View.GONE && view.getVisibility() == View.VISIBLE) {
                animation = new AlphaAnimation(1.0f, 0.0f);
            }

            if (animation != null) {
                animation.setDuration(duration);
                animation.setStartOffset(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(visibility);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(animation);
            }
        }
    }

    /**
     * On an empty group, get(0) throws IndexOutOfBoundsException.
     */
    public int getVisibility() {
        return views.get(0).getVisibility();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }
}
