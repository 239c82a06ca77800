// Stand-in for Picasso's Callback under its shrunk name (the app's shrunk copy is not served): a() loaded, b() failed.
package com.d.a;

public interface e {

    void a();

    void b();
}
