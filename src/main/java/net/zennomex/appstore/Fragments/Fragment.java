/*
 * Empty subclass of the AndroidX Fragment, under the local name Fragment.
 */
package net.zennomex.appstore.Fragments;

public class Fragment extends androidx.fragment.app.Fragment {
}
