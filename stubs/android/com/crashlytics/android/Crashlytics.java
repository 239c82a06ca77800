// Stand-in for the Crashlytics crash kit under its shrunk name (not served): handed to a.a.a.a.c.a.
package com.a.a;

public class a_2 {
}
