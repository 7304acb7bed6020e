/*
 * Holds one task row of the account page: its texts, reward text, done flag, button label and
 * link, and the task code.
 */
package model;

/**
 * One task row of the account page, filled by MineFragment from the task list response.
 */
public class TaskItem {
    public String title = "";
    public String description = "";
    /** Reward already formatted, for example "+50". */
    public String amountText = "";
    /** 0 while the task is open; any other value means done. */
    public int isDone = 0;
    public String buttonLabel = "";
    public String buttonLink = "";
    /**
     * Defaults to "".
     */
    public String code = "";
}
