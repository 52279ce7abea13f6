/*
 * Holds one integer and renders it unquoted as a JSON number, so a cycle of 5 gives {"cycle":5}.
 */
package com.example.pricetag;

/**
 * How often the tag queries its task server.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class QueryCycleParson {
    private int cycle;

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    @Override
    public String toString() {
        return "\"QueryCycle\":{\"cycle\":" + cycle + "}";
    }
}
