/*
 * Wraps one list of Refinement objects, stored and returned as the same reference and null until
 * set.
 */
package com.veltenia.ed.domain;

import java.util.List;

/**
 * The refinement groups and options of each vertical header.
 */
public class RefinementsResponse {
	private List<Refinement> refinements;

	public List<Refinement> getRefinements() {
		return refinements;
	}

	public void setRefinements(List<Refinement> refinements) {
		this.refinements = refinements;
	}
}
