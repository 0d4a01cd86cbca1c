package com.SyleNex.job.JobItem;

/**
 * One job listing as the jobs list shows it. Empty fields are left out of its row.
 */
public class JobItem {

    public String role;
    public String title;
    public String companyName;
    public String address;
    public String salary;
    public String source;
    public String category;
    public String score;
    public String jobType;
    public String time;
    public String exp;
    public String qualification;
    public String misc;
    public String image;
}
