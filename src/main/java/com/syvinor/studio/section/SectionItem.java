/*
 * Lets mixed lists tell header rows, where isSection is true, apart from ordinary entries.
 */
package com.syvinor.studio.section;

public interface SectionItem {
    boolean isSection();
}
