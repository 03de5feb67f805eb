/*
 * Stand-in for the support library's Fragment, which is served only as an AAR: the framework
 * Fragment under the support name.
 */
package android.support.v4.app;

/**
 * Extends the framework Fragment here, unlike the support library's, a separate class.
 */
public class Fragment extends android.app.Fragment {
}
