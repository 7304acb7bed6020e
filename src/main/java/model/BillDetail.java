/*
 * Holds one wallet bill: its signed coin amount, whether it pays out a won bet, and the text and
 * time shown for it.
 */
package model;

/**
 * One wallet bill, filled by WalletBillsActivity from the bills-by-month response.
 */
public class BillDetail {
    /** Signed coin amount; positive for income, negative for spending. */
    public int amount = 0;
    /** 1 when the bill is the payout of a won bet. */
    public int isBetWin = 0;
    public String description = "";
    public String displayTime = "";
}
