package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment type. facebook-share 5.15.3 names it in the
 * overloads of ShareDialog.show and of ShareDialog's constructors, so javac needs the type to
 * choose the Activity overload the app calls; the support library itself is not served by Maven
 * Central. Nothing in the app creates or receives one.
 */
public class Fragment {
}
