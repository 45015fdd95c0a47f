/*
 * Public-field pairing of source and destination transaction ids, account ids and account names
 * for one transfer; all six start null.
 */
package com.obridex.object;

public class TransferIds {
    public String transactionIdFrom;
    public String transactionIdTo;
    public String accountIdFrom;
    public String accountIdTo;
    public String accountNameFrom;
    public String accountNameTo;
}
