package com.quanovik.gbr.http;

/**
 * Pair found by ParserHTML in a tag: the attribute's value as the key and the tag's text as the
 * value.
 */
public class Properti {

    private final String key;
    private final String value;

    public Properti(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
