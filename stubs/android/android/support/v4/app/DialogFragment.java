// Stand-in for the Android support library's DialogFragment (not served as a jar): the platform dialog fragment does the work.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
