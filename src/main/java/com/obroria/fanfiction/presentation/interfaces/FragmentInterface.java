/*
 * Fragment contract for downloading filters and content and reacting to filter changes.
 */
package com.obroria.fanfiction.presentation.interfaces;

public interface FragmentInterface {
    void downloadFilters ( ) throws NoSuchMethodException;
    void onFilterChange ( );
    void updateFilter ( );
    void downloadFragmentContent ( );
}
