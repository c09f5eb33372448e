package com.ixrovio.library.sortedrecycleview;

/**
 * One row of a sorted list: its value and the letter of the section it sorts into.
 */
public class ItemEntity<T> {
    private T value;
    private String sortLetters;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
