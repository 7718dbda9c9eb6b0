/*
 * Groups a report's score list with recommended jobs and majors in public fields.
 */
package com.mivivel.wish.model;

import java.util.List;

public class ReportInfo {


	public List<ScoresBean> scores;
	public JobsInfo recommendJobs;
	public MajorHotInfo recommendMajors;

}
