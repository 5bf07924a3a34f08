/*
 * A fragment implementing this supplies its view-model class and layout resource, and handles back
 * presses.
 */
package net.zennomex.appstore.Fragments;

public interface InterfaceFragment {
    <V extends BaseViewModel> Class<V> getViewModelClass();

    int getLayout();

    boolean onBackPressed();
}
