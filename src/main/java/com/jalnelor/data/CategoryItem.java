/*
 * A plain holder with a getter and a setter for a category name and its amount. Both are text, and
 * the adapter prints the amount as it stands.
 */
package com.jalnelor.data;

/** One category of a trip's additional fare (name and amount), listed in the receipt's info dialog. */
public class CategoryItem {

    private String category_name;
    private String amount;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
