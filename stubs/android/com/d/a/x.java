// Stand-in for Picasso's RequestCreator under a shrunk name (the app's shrunk copy is not served; the code never
// names this class): hands on to Picasso 2.5.2. a(int) placeholder, b(int) error, b() fit, a(ImageView[, e]) into.
package com.d.a;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

public class x {

    private final RequestCreator creator;

    x(RequestCreator creator) {
        this.creator = creator;
    }

    public x a(int placeholderResId) {
        creator.placeholder(placeholderResId);
        return this;
    }

    public x b(int errorResId) {
        creator.error(errorResId);
        return this;
    }

    public x b() {
        creator.fit();
        return this;
    }

    public void a(ImageView target) {
        creator.into(target);
    }

    public void a(ImageView target, final e callback) {
        creator.into(target, callback == null ? null : new Callback() {
            @Override
            public void onSuccess() {
                callback.a();
            }

            @Override
            public void onError() {
                callback.b();
            }
        });
    }
}
