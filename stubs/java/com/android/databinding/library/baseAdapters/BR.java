// Replaces the data binding runtime's adapters module (com.android.databinding:adapters 3.x, not
// served here): its property ids; 0 stands for every property.
package com.android.databinding.library.baseAdapters;

public class BR {
    public static final int _all = 0;
}
