// Stand-in for the Picasso image loader under its shrunk name (the app's shrunk copy is not served): hands on to
// Picasso 2.5.2. a(Context) is Picasso.with, a(String) is load.
package com.d.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class t {

    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public x a(String path) {
        return new x(picasso.load(path));
    }
}
