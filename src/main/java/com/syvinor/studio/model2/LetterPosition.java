/*
 * Immutable pair of a letter string and an int position, both fixed by the constructor and read
 * only through getters.
 */
package com.syvinor.studio.model2;

public class LetterPosition {

    private final String alphabet;
    private final int position;

    public LetterPosition(String alphabet, int position) {
        this.alphabet = alphabet;
        this.position = position;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public int getPosition() {
        return position;
    }
}
