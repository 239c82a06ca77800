// Stand-in for the Crashlytics crash kit (not served): handed to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
