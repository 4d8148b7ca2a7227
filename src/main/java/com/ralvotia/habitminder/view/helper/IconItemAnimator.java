/*
 * Extends RecyclerView's default item animator so that a row changed with a String payload plays a
 * pop animation on its tick view. recordPreLayoutInformation wraps the first String payload of a
 * change in a FeedItemHolderInfo, and animateChange reads it back as preInfo, starting the tick
 * animation when the action is action_like_image_button. Running animator sets are kept per view
 * holder in two maps. Each set removes its own entry when it ends and reports the change finished
 * only once no entry for that holder remains in either map. Added rows are reported finished at
 * once, with no animation.
 */
package com.ralvotia.habitminder.view.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.helper.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconItemAnimator extends DefaultItemAnimator {

    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * A tension of 4 makes the scale overshoot well past 1 before it settles.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * A holder's entry in either map means its change has not yet been reported finished.
     */
    Map<RecyclerView.ViewHolder, AnimatorSet> likeAnimationsMap = new HashMap<>();
    Map<RecyclerView.ViewHolder, AnimatorSet> heartAnimationsMap = new HashMap<>();

    @Override
    public ItemHolderInfo recordPreLayoutInformation(@NonNull RecyclerView.State state, @NonNull RecyclerView.ViewHolder viewHolder, int changeFlags, @NonNull List<Object> payloads) {
        // Compared with ==, so a change combined with other flags falls through to the default
        // info; for example, notifyItemChanged(pos, "action_like_image_button") yields
        // FLAG_CHANGED with that string as a payload. Only the first String payload is used and
        // payloads of other types are ignored.
        if (changeFlags == FLAG_CHANGED) {
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    return new FeedItemHolderInfo((String) payload);
                }
            }
        }

        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        // Reports the add finished immediately and returns false, so new rows appear without
        // animation and nothing waits on runPendingAnimations.
        dispatchAddFinished(holder);
        return false;
    }

    private void runEnterAnimation(final RecyclerView.ViewHolder holder) {
        // Starts the row one full screen height below its place and slides it up over 700 ms,
        // reporting the add finished only when the slide ends.
        int screenHeight = Utility.Companion.getScreenHeight(holder.itemView.getContext());

        holder.itemView.setTranslationY(screenHeight);
        holder.itemView.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(700)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dispatchAddFinished(holder);
                    }
                })
                .start();
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
        // Cancels any set still running on this holder so a quick second change restarts the pop
        // instead of overlapping it. Cancelling fires the set's end listener, which removes the
        // map entry first.
        cancelCurrentAnimationIfExists(newHolder);

        boolean animating = false;
        if (preInfo instanceof FeedItemHolderInfo) {
            FeedItemHolderInfo changeInfo = (FeedItemHolderInfo) preInfo;
            if (changeInfo.updateAction.equals("action_like_image_button")) {
                animatePhotoLike(newHolder);
                animating = true;
            }
        }
        // With a plain ItemHolderInfo or any other action string, the change ends at once. A
        // distinct old holder is released here because only newHolder is animated.
        if (!animating) {
            dispatchAnimationFinished(newHolder);
        }
        if (oldHolder != newHolder) {
            dispatchAnimationFinished(oldHolder);
        }

        // Returns false because the tick animation has already started directly and no work is
        // left for runPendingAnimations.
        return false;
    }

    private void cancelCurrentAnimationIfExists(RecyclerView.ViewHolder item) {
        if (likeAnimationsMap.containsKey(item)) {
            likeAnimationsMap.get(item).cancel();
        }

        if (heartAnimationsMap.containsKey(item)) {
            heartAnimationsMap.get(item).cancel();
        }
    }

    private void animateHeartButton(final RecyclerView.ViewHolder holder) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 0.2f, 1f);
        bounceAnimX.setDuration(100);
        bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 0.2f, 1f);
        bounceAnimY.setDuration(100);
        bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator bounceAnimXX = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 1f, 0.2f);
        bounceAnimX.setDuration(100);
        bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator bounceAnimYY = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 1f, 0.2f);
        bounceAnimY.setDuration(100);
        bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);

        // The listener sits on the Y grow animation, which runs last, so the entry is cleared and
        // the change reported only after the pop ends.
        bounceAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                heartAnimationsMap.remove(holder);
                dispatchChangeFinishedIfAllAnimationsEnded((RecyclerView.ViewHolder) holder);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });

        // Both shrink animations start together at the start of the set, and the grow pair plays
        // only after them, so the row shrinks to 20% and then springs back to full size.
        animatorSet.play(bounceAnimX).with(bounceAnimY).after(bounceAnimXX).after(bounceAnimYY);

        animatorSet.start();

        heartAnimationsMap.put(holder, animatorSet);
    }

    private void animatePhotoLike(final RecyclerView.ViewHolder holder) {
        // The row layout must contain an HMTick view. Its scale is set to 0.1 before the set
        // starts so no frame shows it at full size.
        View vTicker = holder.itemView.findViewById(R.id.HMTick);
        vTicker.setScaleY(0.1f);
        vTicker.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(vTicker, "scaleY", 0.1f, 1f);
        bounceAnimY.setDuration(100);
        bounceAnimY.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(vTicker, "scaleX", 0.1f, 1f);
        bounceAnimX.setDuration(100);
        bounceAnimX.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator bounceAnimYY = ObjectAnimator.ofFloat(vTicker, "scaleY", 1f, 0f);
        bounceAnimYY.setDuration(100);
        bounceAnimYY.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator bounceAnimXX = ObjectAnimator.ofFloat(vTicker, "scaleX", 1f, 0f);
        bounceAnimXX.setDuration(100);
        bounceAnimXX.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator bounceAnimY2 = ObjectAnimator.ofFloat(vTicker, "scaleY", 0.1f, 1f);
        bounceAnimY.setDuration(100);
        bounceAnimY.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator bounceAnimX2 = ObjectAnimator.ofFloat(vTicker, "scaleX", 0.1f, 1f);
        bounceAnimX.setDuration(100);
        bounceAnimX.setInterpolator(DECCELERATE_INTERPOLATOR);

        // Three steps run in order: the tick grows from 0.1 to 1, shrinks from 1 to 0 after the Y
        // grow ends, then grows from 0.1 to 1 again after the X shrink ends.
        animatorSet.playTogether(bounceAnimY, bounceAnimX);
        animatorSet.play(bounceAnimYY).with(bounceAnimXX).after(bounceAnimY);
        animatorSet.play(bounceAnimY2).with(bounceAnimX2).after(bounceAnimXX);

        // The listener is on the whole set, so the entry is removed and the change reported only
        // after the last grow ends, or on cancel.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimationsMap.remove(holder);
                dispatchChangeFinishedIfAllAnimationsEnded((RecyclerView.ViewHolder) holder);
            }
        });

        animatorSet.start();

        likeAnimationsMap.put(holder, animatorSet);
    }

    private void dispatchChangeFinishedIfAllAnimationsEnded(RecyclerView.ViewHolder holder) {
        // A holder can be in both maps; whichever set ends last reports the finish, so the holder
        // is reported once.
        if (likeAnimationsMap.containsKey(holder) || heartAnimationsMap.containsKey(holder)) {
            return;
        }

        dispatchAnimationFinished(holder);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancelling fires each set's end listener, which clears the holder's map entry and may
        // report it finished.
        super.endAnimation(item);
        cancelCurrentAnimationIfExists(item);
    }

    @Override
    public void endAnimations() {
        super.endAnimations();
        // Iterates over a copy because each cancel runs an end listener that removes entries from
        // likeAnimationsMap, which would otherwise throw ConcurrentModificationException during
        // the loop.
        for (AnimatorSet animator : new ArrayList<>(likeAnimationsMap.values())) {
            animator.cancel();
        }
    }

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning true reuses the same holder across a change, so oldHolder and newHolder are
        // normally the same and the tick animates on the row already on screen.
        return true;
    }

    /**
     * Carries the payload's action string from pre-layout to animateChange.
     */
    public static class FeedItemHolderInfo extends RecyclerView.ItemAnimator.ItemHolderInfo {
        public String updateAction;

        public FeedItemHolderInfo(String updateAction) {
            this.updateAction = updateAction;
        }
    }


}
