package com.veltenia.ed.domain;

/**
 * The suggestions of one refinement header, in the shape of a SuggestionList.
 */
public class RefineSuggestionList extends SuggestionList {
}
