/*
 * Keeps the current search query in LiveData and derives the results from it with switchMap. Each
 * new query starts a repository search, and observers of searchResult move to that search's
 * LiveData while the earlier one is dropped. resetSearch also goes through the repository, using
 * an empty string as the query.
 */
package at.orf.android.search.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import at.orf.android.api.Resource
import at.orf.android.search.models.SearchResponse
import at.orf.android.search.repository.SearchRepository

class SearchViewModel(private val searchRepository: SearchRepository) : ViewModel() {

    val searchQuery = MutableLiveData<String>()

    val searchResult: LiveData<Resource<SearchResponse>> = Transformations.switchMap(searchQuery) { query ->
        searchRepository.search(query)
    }

    fun search(query: String) {
        searchQuery.value = query
    }

    fun resetSearch() {
        searchQuery.value = ""
    }
}
