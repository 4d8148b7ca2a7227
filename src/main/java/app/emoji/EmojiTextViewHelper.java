/*
 * Keeps a TextView's input filters and transformation method in line with an emoji on/off flag.
 * The outer class picks one of two delegates at construction and forwards every call to it.
 * EnabledHelper appends its own EmojiInputFilter and wraps the transformation method in
 * EmojiTransformationMethod while the flag is on, and strips both when it is off.
 * EmojiUnavailableHelper checks EmojiCompat.isConfigured() on every call and returns inputs
 * unchanged until that is true, though it still records the flag.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import checks.Checks;

public final class EmojiTextViewHelper {
    /**
     * Fixed at construction, so behavior cannot switch between the two delegates later.
     */
    private final BaseHelper delegate;

    /**
     * With ignoreEmojiCompatState false the delegate waits for EmojiCompat to be configured; with
     * true it applies filters and wrapping straight away.
     */
    public EmojiTextViewHelper(TextView textView, boolean ignoreEmojiCompatState) {
        Checks.checkNotNull(textView, "textView cannot be null");
        if (!ignoreEmojiCompatState) {
            this.delegate = new EmojiUnavailableHelper(textView);
        } else {
            this.delegate = new EnabledHelper(textView);
        }
    }

    public InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        return this.delegate.getFilters(inputFilterArr);
    }

    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    public void setAllCaps(boolean allCaps) {
        this.delegate.setAllCaps(allCaps);
    }

    public void setEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }

    public TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
        return this.delegate.getTransformationMethod(transformationMethod);
    }

    /**
     * Shared type for the two delegates; both subclasses override all five methods, so these
     * bodies are never reached through the outer class.
     */
    static class BaseHelper {
        InputFilter[] getFilters(InputFilter[] inputFilterArr) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        void setAllCaps(boolean allCaps) {
            throw null;
        }

        void setEnabled(boolean enabled) {
            throw null;
        }

        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            throw null;
        }

        BaseHelper() {
        }
    }

    // Passes calls on to an EnabledHelper only once EmojiCompat has been configured.
    private static class EmojiUnavailableHelper extends BaseHelper {
        private final EnabledHelper enabledHelper;

        EmojiUnavailableHelper(TextView textView) {
            this.enabledHelper = new EnabledHelper(textView);
        }

        /**
         * Evaluated on every call, so the helper starts acting as soon as EmojiCompat is
         * configured without being rebuilt.
         */
        private boolean isEmojiCompatUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] getFilters(InputFilter[] inputFilterArr) {
            // Before configuration the caller's array comes back as the same instance.
            return isEmojiCompatUnavailable() ? inputFilterArr : this.enabledHelper.getFilters(inputFilterArr);
        }

        @Override
        public boolean isEnabled() {
            // Not gated, because setEnabled records the flag even before configuration.
            return this.enabledHelper.isEnabled();
        }

        @Override
        void setAllCaps(boolean allCaps) {
            if (isEmojiCompatUnavailable()) {
                return;
            }
            this.enabledHelper.setAllCaps(allCaps);
        }

        @Override
        void setEnabled(boolean enabled) {
            // Before configuration only the flag is stored and the view is untouched; once
            // EmojiCompat is configured, getFilters and getTransformationMethod follow the stored
            // value.
            if (isEmojiCompatUnavailable()) {
                this.enabledHelper.setEnabledUnsafe(enabled);
            } else {
                this.enabledHelper.setEnabled(enabled);
            }
        }

        @Override
        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            return isEmojiCompatUnavailable() ? transformationMethod : this.enabledHelper.getTransformationMethod(transformationMethod);
        }
    }

    private static class EnabledHelper extends BaseHelper {
        private boolean enabled;
        /**
         * One instance per helper, found by identity in addEmojiFilter, so repeated calls never
         * add a second copy.
         */
        private final EmojiInputFilter emojiFilter;
        private final TextView textView;

        EnabledHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * If this helper's own filter is already present, the input array is returned as is;
         * otherwise a copy one longer is made with the filter last. For [A, B] the result is [A,
         * B, emojiFilter]; an empty array gives [emojiFilter].
         */
        private InputFilter[] addEmojiFilter(InputFilter[] inputFilterArr) {
            int i = 0;
            while (true) {
                if (i >= inputFilterArr.length) {
                    InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length + 1];
                    System.arraycopy(inputFilterArr, 0, inputFilterArr2, 0, i);
                    inputFilterArr2[i] = this.emojiFilter;
                    return inputFilterArr2;
                } else if (inputFilterArr[i] == this.emojiFilter) {
                    return inputFilterArr;
                } else {
                    i++;
                }
            }
        }

        /**
         * Matches by type, so any EmojiInputFilter is collected, keyed by its position.
         */
        private SparseArray<InputFilter> collectEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            return sparseArray;
        }

        /**
         * Drops every EmojiInputFilter and keeps the rest in order. For [A, E1, B, E2] positions 1
         * and 3 are collected and the result is [A, B]; with no matches the same array is
         * returned.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray<InputFilter> collectEmojiFilters = collectEmojiFilters(inputFilterArr);
            if (collectEmojiFilters.size() == 0) {
                return inputFilterArr;
            }
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length - collectEmojiFilters.size()];
            int index = 0;
            for (int i = 0; i < inputFilterArr.length; i++) {
                if (collectEmojiFilters.indexOfKey(i) < 0) {
                    inputFilterArr2[index] = inputFilterArr[i];
                    index++;
                }
            }
            return inputFilterArr2;
        }

        /**
         * Removes one layer of wrapping; any other method comes back unchanged.
         */
        private TransformationMethod unwrapTransformation(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getWrappedMethod() : transformationMethod;
        }

        /**
         * Reads the view's current filters, adds or removes per the flag, and writes the result
         * back.
         */
        private void updateFilters() {
            this.textView.setFilters(getFilters(this.textView.getFilters()));
        }

        /**
         * An already wrapped method is returned as is so it is not wrapped twice, and a
         * PasswordTransformationMethod is never wrapped.
         */
        private TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? transformationMethod : transformationMethod instanceof PasswordTransformationMethod ? transformationMethod : new EmojiTransformationMethod(transformationMethod);
        }

        @Override
        InputFilter[] getFilters(InputFilter[] inputFilterArr) {
            return !this.enabled ? removeEmojiFilters(inputFilterArr) : addEmojiFilter(inputFilterArr);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        void setAllCaps(boolean allCaps) {
            // Passing false does nothing; true re-reads the view's transformation method and
            // reapplies wrapping or unwrapping per the flag.
            if (allCaps) {
                updateTransformationMethod();
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // Stored first because both updates below read it.
            this.enabled = enabled;
            updateTransformationMethod();
            updateFilters();
        }

        @Override
        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            return this.enabled ? wrapTransformation(transformationMethod) : unwrapTransformation(transformationMethod);
        }

        // Only stores the flag, without touching the view.
        void setEnabledUnsafe(boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformationMethod() {
            this.textView.setTransformationMethod(getTransformationMethod(this.textView.getTransformationMethod()));
        }
    }
}
