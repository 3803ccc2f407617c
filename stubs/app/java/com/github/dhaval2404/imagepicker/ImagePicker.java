// Stand-in for com.github.dhaval2404.imagepicker.ImagePicker (the ImagePicker library, not served
// here). Only the builder the app calls; start() opens ImagePickerActivity with request code 2404.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, ImagePickerActivity.class);
        }

        // No crop screen here: the picked image is kept whole.
        public Builder crop() {
            return this;
        }

        // Largest file size in KB.
        public Builder compress(int maxSize) {
            intent.putExtra("maxSize", maxSize);
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            intent.putExtra("maxWidth", width);
            intent.putExtra("maxHeight", height);
            return this;
        }

        public Builder saveDir(String path) {
            intent.putExtra("saveDir", path);
            return this;
        }

        public void start() {
            activity.startActivityForResult(intent, 2404);
        }
    }
}
