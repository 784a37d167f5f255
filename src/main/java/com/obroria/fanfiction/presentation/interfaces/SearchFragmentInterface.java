/*
 * Search fragment contract for filters and content that adds reloadFilters; both filter-loading
 * methods may throw NoSuchMethodException.
 */
package com.obroria.fanfiction.presentation.interfaces;

public interface SearchFragmentInterface {
    void downloadFilters()throws NoSuchMethodException;
    void onFilterChange();
    void reloadFilters() throws NoSuchMethodException;
    void updateFilter();
    void downloadFragmentContent();
}
