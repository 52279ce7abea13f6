package com.example.pricetag;

/**
 * The price tag as a whole. The activity only declares a field of this type.
 */
public class PriceTagPerson {
}
