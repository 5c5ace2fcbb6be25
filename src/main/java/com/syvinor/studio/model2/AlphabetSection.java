/*
 * Section header for a sectioned list that holds one letter; isSection returns true so lists can
 * tell it apart from entry items.
 */
package com.syvinor.studio.model2;

import com.syvinor.studio.section.SectionItem;

public class AlphabetSection implements SectionItem {

    private final char alphabet;

    public AlphabetSection(char alphabet) {
        this.alphabet = alphabet;
    }

    public char getAlphabet() {
        return alphabet;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
