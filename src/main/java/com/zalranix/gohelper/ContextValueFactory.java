package com.zalranix.gohelper;

import android.content.Context;

public interface ContextValueFactory<T> extends ValueFactory<T> {
    T create(Context context);
}
