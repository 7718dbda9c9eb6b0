/*
 * Wraps a list of JobDetailItem entries under the field jobs.
 */
package com.mivivel.wish.model;

import java.util.List;

public class TestTypeInfo {
	public List<JobDetailItem> jobs;
}
