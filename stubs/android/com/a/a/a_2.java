// Stand-in for the Crashlytics crash kit under its shrunk name (not served): handed to a.a.a.a.c.a and held there.
package com.a.a;

public class a_2 {
}
