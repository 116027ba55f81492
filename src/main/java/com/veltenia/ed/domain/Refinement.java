/*
 * Plain data holder pairing a vertical header id with a list of refine groups and a last-modified
 * value kept as an unparsed string. Each accessor only reads or replaces its field, with no
 * checks.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class Refinement {
	private int verticalHeaderId;
	private String lastModifiedSince;
	private List<RefineGroups> refineGroups;
	
	public int getVerticalHeaderId() {
		return verticalHeaderId;
	}
	public void setVerticalHeaderId(int verticalHeaderId) {
		this.verticalHeaderId = verticalHeaderId;
	}
	public String getLastModifiedSince() {
		return lastModifiedSince;
	}
	public void setLastModifiedSince(String lastModifiedSince) {
		this.lastModifiedSince = lastModifiedSince;
	}
	public List<RefineGroups> getRefineGroups() {
		return refineGroups;
	}
	public void setRefineGroups(List<RefineGroups> refineGroups) {
		this.refineGroups = refineGroups;
	}	
}
