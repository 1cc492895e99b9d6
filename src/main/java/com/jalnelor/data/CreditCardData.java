/*
 * The public fields carry the reply's key names so that Gson can fill them. The private type has a
 * getter but no setter, so nothing in this class sets it besides parsing.
 */
package com.jalnelor.data;

/**
 * One saved card of the passenger, as the card list call returns it: its id, the holder's name,
 * the masked number and the card type (1 Visa, 2 MasterCard, 3 American Express, others a plain
 * card; the numbering of the add-card screen's patterns).
 */
public class CreditCardData {
    public String id;
    public String name;
    public String card;
    private int type;

    public int getType() {
        return type;
    }
}
