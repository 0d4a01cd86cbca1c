package com.SyleNex.course.advanced.list;

/**
 * One row of the teacher filters: a section header or an option of category (speciality, city,
 * rating, price, experience_level, education_level) with its teacher count; status 1 when chosen.
 * The carousel's first chip has type "total_filter".
 */
public class TeacherFilterItem {
    public String id;
    public String title;
    public String type;
    public String category;
    public int count;
    public int status;

    @Override
    public String toString() {
        return id + ":" + category + ":" + title + ":" + status;
    }
}
