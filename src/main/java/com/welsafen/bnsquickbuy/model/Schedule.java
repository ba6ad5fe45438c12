/*
 * Holds a schedule id, name and timing as three strings with getters and setters.
 */
package com.welsafen.bnsquickbuy.model;

public class Schedule {
    /**
     * These fields have no initialisers, so unlike the other models they are null after the
     * no-argument constructor until set.
     */
    private String del_sch_id;
    private String schedule_name;
    /**
     * Timing is kept as raw text; nothing here parses or validates it.
     */
    private String schedule_timing;

    public Schedule() {}

    public Schedule(String del_sch_id, String schedule_name, String schedule_timing) {
        this.del_sch_id = del_sch_id;
        this.schedule_name = schedule_name;
        this.schedule_timing = schedule_timing;
    }

    public String getDel_sch_id() {
        return del_sch_id;
    }

    public String getSchedule_name() {
        return schedule_name;
    }

    public String getSchedule_timing() {
        return schedule_timing;
    }

    public void setDel_sch_id(String del_sch_id) {
        this.del_sch_id = del_sch_id;
    }

    public void setSchedule_name(String schedule_name) {
        this.schedule_name = schedule_name;
    }

    public void setSchedule_timing(String schedule_timing) {
        this.schedule_timing = schedule_timing;
    }
}
