/*
 * Pairs a text label with a text value.
 */
package com.wellaren.data;

public class StatisticsItem {
    public String label;
    public String value;
}
