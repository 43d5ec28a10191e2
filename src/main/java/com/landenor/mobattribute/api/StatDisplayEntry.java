package com.landenor.mobattribute.api;

/** Display metadata for one LandeNor stat. */
public record StatDisplayEntry(
        String id, String translationKey, String fallbackLabel, String formattedValue,
        int sortOrder, String category
) {}
