/*
 * Carries five string fields (narration, credit, debit, mode and datetime), set together by the
 * constructor and then read or replaced one at a time through getters and setters.
 */
package com.welsafen.bnsquickbuy.model;

/**
 * Has no no-argument constructor and does not implement Serializable, so each instance is created
 * with all five values supplied.
 */
public class Accounts {
    /**
     * The constructor overwrites these empty-string defaults, so a null argument leaves the field
     * null rather than empty.
     */
    private String narration = "";
    private String credit = "";
    private String debit = "";
    private String mode = "";
    private String datetime = "";

    public Accounts(String narration, String credit, String debit, String mode, String datetime) {
        this.narration = narration;
        this.credit = credit;
        this.debit = debit;
        this.mode = mode;
        this.datetime = datetime;
    }

    public String getNarration() {
        return narration;
    }

    public String getCredit() {
        return credit;
    }

    public String getDebit() {
        return debit;
    }

    public String getMode() {
        return mode;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
