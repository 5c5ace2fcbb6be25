// Stands in for io.github.luizgrp.sectionedrecyclerviewadapter (not served by any registry here):
// the layouts a section inflates for its rows and its optional header.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {
    final int itemResourceId;
    final int headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private int headerResourceId = 0;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
