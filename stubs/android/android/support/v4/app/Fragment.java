// Stand-in for the Android support library's Fragment (not served as a jar): the platform fragment does the work.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
